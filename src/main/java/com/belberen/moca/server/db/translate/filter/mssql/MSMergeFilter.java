/*
 * Passes the SQL element array through unchanged unless its first two tokens are the words MERGE
 * and INTO, matched case-insensitively, in which case it returns a copy with a semicolon element
 * appended after the last token.
 */
package com.belberen.moca.server.db.translate.filter.mssql;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;
import com.belberen.moca.server.db.translate.filter.TranslationFilter;

import org.apache.commons.lang3.ArrayUtils;

/**
 * This translation filter appends a semicolon to statements that start
 * with MERGE INTO.
 *
 */
public class MSMergeFilter implements TranslationFilter {

  @Override
  public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
      TranslationOptions options) throws TranslationException {
    
    // The length check runs first, so empty or one-token input yields false without indexing past
    // the end; "merge into t" matches, "merge t" does not.
    boolean mssqlBulkHack = input.length >= 2 &&
    input[0].getType() == TokenType.WORD &&
    input[0].getValue().equalsIgnoreCase("merge") &&
    input[1].getType() == TokenType.WORD &&
    input[1].getValue().equalsIgnoreCase("into");
    
    if (mssqlBulkHack) {           
      // Terminate the MERGE INTO statement with a semicolon.
      SQLElement[] newInput = ArrayUtils.add(input,
          new ReplacementElement(";"));
                 
      // ArrayUtils.add builds a new array one element longer, leaving the caller's input array as
      // it was.
      return newInput;
    } else {
      return input;
    }
  }  
}
