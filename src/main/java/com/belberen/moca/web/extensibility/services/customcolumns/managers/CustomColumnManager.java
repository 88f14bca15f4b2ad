/*
 * Contract for writing DDL scripts that add a custom column to a table or drop it from one; each
 * call names the column, the table, the output file name and the path, and failures surface as
 * MocaException.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.managers;

import com.belberen.moca.MocaException;

public interface CustomColumnManager 
{
	void writeDDLAddToTable(String columnName, String tableName, String fileName, String path) throws MocaException;
	void writeDDLDropFromTable(String columnName, String tableName, String fileName, String path) throws MocaException;

}
