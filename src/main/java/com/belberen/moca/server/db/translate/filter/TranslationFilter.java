package com.belberen.moca.server.db.translate.filter;

import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;

/**
 * This interface simply defines a way to filter or transform the SQL input before
 * or after it has been translated.
 */
public interface TranslationFilter {

  /**
   * Filters may return the same array or a new one; callers must use the returned value.
   */
  public SQLElement[] filter(SQLElement[] input, BindList fakeBindList,
      TranslationOptions options) throws TranslationException;

}
