package com.belberen.moca.common.search.query;

/**
 * Thrown if a query configuration sets a column as a sort parameter
 * that does not exist within the underlying search document. It is treated
 * like any other search query parse exception except it is identifiable
 * for special cases if need be.
 */
public class InvalidQuerySortParameterParseException extends SearchQueryParseException {

  private static final long serialVersionUID = -3304929806247609287L;
  public static final int SERVER_CODE = 934;

  /**
   * The column placeholder is filled from the argument added in the constructor.
   */
  private static final String MESSAGE = "Invalid sort column requested [^column^]";

  public InvalidQuerySortParameterParseException(final String column) {
    this(column, null);
  }

  public InvalidQuerySortParameterParseException(final String column, final Throwable cause) {
    super(SERVER_CODE, MESSAGE, cause);
    addArg("column", column);
  }

}
