package com.belberen.moca;

/**
 * This represents a transaction hook that can be run by MOCA services. This transaction
 * hook is designed to allow services to clean up resources after a service has been completed.
 * In most cases the service can handle this within it's own finally block, but when creating
 * resources that need to be pieced together with multiple commands or cannot be contained
 * to a single service, this can become quite complex to handle all exceptional cases.
 * 
 * This transaction hook can be added to any services context by calling 
 * {@link MocaContext#addTransactionHook(TransactionHook)}. Keep in mind, that if multiple service
 * use the same context, the same transaction hook may show up several times. It is up to the
 * client to determine if the hook has already been created or if it causes a problem that it
 * is running two times.
 * 
 * Keep in mind that this hook will be run in the context of the transaction started for the
 * service.
 * 
 * 
 */
public interface TransactionHook {

    /**
     * This is called before the service is committed. If this method throws an exception it will
     * cause the transaction to be rolled back.
     * 
     * @param context The currently executing {@link MocaContext}
     * @throws MocaException Exception thrown caused by some kind of failure, this will cause it to roll back.
     */
    public void beforeCommit(MocaContext context) throws MocaException;
    
    /**
     * This is called after the service has been successfully completed. This is always called even if there
     * is a rollback caused by an exception.
     * <br>
     * NOTE: Any exceptions thrown by this method will be trapped, and only logged.
     * 
     * @param context The currently executing {@link MocaContext}
     * @param success Whether the service succeeded or not (If it was rolled back true = rollback was successful).
     * @throws MocaException If an exception is thrown when executing it is trapped/ignored.
     */
    public void afterCompletion(MocaContext context, boolean success) throws MocaException;
}
