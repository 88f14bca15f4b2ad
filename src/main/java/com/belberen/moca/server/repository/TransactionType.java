package com.belberen.moca.server.repository;

/**
 * The type of transaction a command should run in.
 */

public enum TransactionType {

    /**
     * Run the command in the transaction that contains the parent command,
     * if there is no such transaction, a transaction will be created.
     */
    REQUIRED,

    /**
     * Run the command in its own transaction.  If the command is nested within
     * another command, the parent command will be paused until it fully
     * executes.
     */
    REQUIRES_NEW,

    /**
     * Changes made inside of this command are made inside the transaction
     * that contained the parent command, if there is none,
     * no commit will be issued at command exit.
     */
    NONE
}
