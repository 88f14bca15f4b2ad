package com.belberen.moca.server.db.translate.filter.functions;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TranslationException;

import java.util.List;

/**
 * Translates a SQL function call, given its prefix and arguments, into
 * a list of SQL elements.
 *
 */
public interface FunctionHandler {

  /**
   * Each argument is a separate element list; the result replaces the whole call including prefix.
   */
  public List<SQLElement> translate(String prefix,
      List<List<SQLElement>> arguments, BindList bindList)
      throws TranslationException;
  
}
