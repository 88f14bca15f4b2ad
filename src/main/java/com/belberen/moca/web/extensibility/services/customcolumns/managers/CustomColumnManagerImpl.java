/*
 * Implements CustomColumnManager by running a single MOCA command per call, passing the table,
 * column, file name and path as arguments. The two methods differ only in the command they run.
 * The factory is set by setter injection after the constructor runs, so neither method works
 * before Spring has wired it.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.managers;

import com.belberen.moca.MocaException;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.web.rest.config.MocaWebFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class CustomColumnManagerImpl implements CustomColumnManager 
{

    /**
     * Null until setMocaWebFactory runs; both write methods dereference it to get a new command
     * builder.
     */
    private MocaWebFactory webFactory;

    private static final Logger logger = LogManager.getLogger();
    
    @Autowired
    public void setMocaWebFactory(MocaWebFactory webFactory) 
    {
        this.webFactory = webFactory;
    }

    public CustomColumnManagerImpl() 
    {
        logger.info("CustomColumnManagerImpl");
    }
    
    @Override
    public void writeDDLAddToTable(String columnName, String tableName, String fileName, String path) throws MocaException 
    {
        MocaCommandBuilder cmdBuilder = this.webFactory.getMocaCommandBuilder();
        cmdBuilder.setCommand("write ddl create custom column");
        cmdBuilder.addArgument("table_name", tableName);
        cmdBuilder.addArgument("column_name", columnName);
        // The file name is passed under the argument name filnam, while the other three arguments
        // use full names.
        cmdBuilder.addArgument("filnam", fileName);
        cmdBuilder.addArgument("path", path);
        // The returned results are not kept or closed; only a thrown MocaException tells the
        // caller that the command failed.
        cmdBuilder.execute();
    }

    @Override
    public void writeDDLDropFromTable(String columnName, String tableName, String fileName, String path) throws MocaException 
    {
        MocaCommandBuilder cmdBuilder = this.webFactory.getMocaCommandBuilder();
        cmdBuilder.setCommand("write ddl drop custom column");
        cmdBuilder.addArgument("table_name", tableName);
        cmdBuilder.addArgument("column_name", columnName);
        cmdBuilder.addArgument("filnam", fileName);
        cmdBuilder.addArgument("path", path);
        // Same arguments as the add script; only the command name differs.
        cmdBuilder.execute();
    }

}
