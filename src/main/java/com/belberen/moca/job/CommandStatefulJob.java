/*
 * Runs the command job unchanged under Quartz's StatefulJob marker interface, adding no behaviour.
 */
package com.belberen.moca.job;

import com.belberen.moca.server.dispatch.CommandDispatcher;

import org.quartz.StatefulJob;

public class CommandStatefulJob extends CommandJob implements StatefulJob
{
    public CommandStatefulJob(CommandDispatcher dispatcher)
    {
        super(dispatcher);
    }
}
