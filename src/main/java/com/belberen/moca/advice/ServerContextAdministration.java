package com.belberen.moca.advice;

/**
 * The administration view of one server context, to which the context
 * proxies report what the context runs.
 */
public interface ServerContextAdministration {

    /**
     * @param object the context administered, null once it is closed
     */
    public void setObject(Object object);

    public void setLastCommand(String command);

    /**
     * DBAdapterProxy calls this with the SQL text before each executeSQL call reaches the adapter.
     */
    public void setLastSqlStatement(String sql);

    public void setLastScript(String script);
}
