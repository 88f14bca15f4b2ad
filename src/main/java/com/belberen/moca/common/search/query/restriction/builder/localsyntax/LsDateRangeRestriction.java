/*
 * Builds date and time-of-day filter text from a value that DateUtils parses into a start/end
 * pair. buildQuery picks time mode, where columns go through to_char with HH24MISS and are
 * compared with quoted time strings, or date mode, where values are wrapped in to_date. Each mode
 * then has a single-column form and a window form, used when columnConfig holds a "window" list
 * naming a start and an end column. = and != are treated as ranges, with != inverted afterwards by
 * RestrictionUtils; other operators compare against one bound. Any IllegalArgumentException raised
 * while building turns into the placeholder clause.
 */
package com.belberen.moca.common.search.query.restriction.builder.localsyntax;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.moca.common.util.DateUtils;
import com.belberen.util.Pair;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LsDateRangeRestriction extends AbstractLsRestriction
{
    private static final Logger logger = LogManager.getLogger(LsDateRangeRestriction.class);

    // Key in columnConfig holding the names of the start and end
    // columns of a window.
    public static final String WINDOW = "window";

    /**
     * Used for every parse and format call; replaced through setDateUtils.
     */
    private DateUtils dateUtils;

    public LsDateRangeRestriction()
    {
        this.dateUtils = new DateUtils();
    }

    public void setDateUtils(DateUtils utils)
    {
        this.dateUtils = utils;
    }

    @Override
    public String buildQuery() throws BadRestrictionException
    {
        String query = "";
        try
        {
            // An IllegalArgumentException from here, or from the reversed-time case in
            // buildTimeQuery, is caught below.
            Pair<Date, Date> range = dateUtils.parseDateRange(value, options);
            Pair<String, String> window = getWindow();

            if (dateUtils.isTime(options))
            {
                query = buildTimeQuery(range, window);
            }
            else
            {
                query = buildDateQuery(range, window);
            }

            // For != the positive range clause is built first and then passed, with the column and
            // the window, to RestrictionUtils.invertQuery.
            if (NE.equals(operator))
            {
               query = RestrictionUtils.invertQuery(query, column, window);
            }
        }
        catch (IllegalArgumentException e)
        {
            query = buildPlaceholderQueryForInvalid();
        }

        return query;
    }

    @Override
    public String buildNullQuery() throws BadRestrictionException
    {
        Pair<String, String> window = getWindow();
        // With a window, "null" means both ends are null; != is the complement, true when either
        // end is not null. Without a window, or for other operators, the base single-column test
        // applies, which rejects any operator other than = and !=.
        if (window != null && (EQ.equals(operator) || NE.equals(operator)))
        {
            String startColumn = window.getFirst();
            String endColumn = window.getSecond();

            StringBuilder sb = new StringBuilder().append('(');

            if (EQ.equals(operator))
            {
                sb.append(startColumn)
                  .append(" is null AND ")
                  .append(endColumn)
                  .append(" is null)");
            }
            else
            {
                sb.append(startColumn)
                  .append(" is not null OR ")
                  .append(endColumn)
                  .append(" is not null)");
            }

            return sb.toString();
        }

        return super.buildNullQuery();
    }

    protected String buildTimeQuery(Pair<Date, Date> range, Pair<String, String> window)
    {
        String query;

        String start = quoteTime(range.getFirst());
        String end = quoteTime(range.getSecond());

        // Times are compared as quoted strings, so their order follows the text that dateToTime
        // produces. A start of 22:00 and an end of 06:00 is reversed, meaning the range crosses
        // midnight.
        boolean reversed = (start.compareTo(end) > 0);

        // Handle "ranges"
        if (NE.equals(operator) || EQ.equals(operator))
        {
            // For a reversed single-column range, buildRangeQuery joins the two bounds with "or"
            // (col >= start or col < end), which covers the span across midnight.
            query = window == null ?
                buildTimeRangeQuery(start, end, reversed) :
                buildTimeWindowQuery(start, end, window, reversed);
        }
        else if (start.compareTo(end) < 0)
        {
            query = window == null ?
                    buildOperatorTimeQuery(operator, start, end) :
                    buildOperatorTimeWindowQuery(window, operator, start, end);
        }
        else
        // There is no good way to handle a case with reversed times and an
        // operator that is not '=' or '!=' since time is circular.
        {
            String msg = String.format("There is no good way to handle a " +
                    "case with reversed times and an operator that is not " +
                    "'=' or '!=' since time is circular. Sorry... I " +
                    "don't know what to do with this: [%s %s - %s]", operator,
                    start, end);
            logger.debug(msg);
            // Caught in buildQuery, which returns the placeholder clause instead.
            throw new IllegalArgumentException(msg);
        }

        return query;
    }

    protected String buildDateQuery(Pair<Date, Date> range, Pair<String, String> window)
    {
        String query;

        String start = quoteAndWrapDate(range.getFirst());
        String end = quoteAndWrapDate(range.getSecond());

        // If the operator is equals or not equals,
        // treat it as a range (greater than or equal and less than)
        if (NE.equals(operator) || EQ.equals(operator))
        {
            // The single-column date range includes the start and excludes the end: col >=
            // to_date(start) and col < to_date(end).
            query = window == null ?
                buildDateRangeQuery(start, end) :
                buildDateWindowQuery(window, start, end);
        }
        else
        {
            query = window == null ?
                buildOperatorDateQuery(operator, start, end) :
                buildOperatorDateWindowQuery(window, operator, start, end);
        }

        return query;
    }

    // Build a simple operator query
    protected String buildOperatorTimeQuery(String operator, String start, String end)
    {
        return buildOperatorQuery(operator, convertColumn(column), start, end);
    }

    protected String buildOperatorDateQuery(String operator, String start, String end)
    {
        return buildOperatorQuery(operator, column, start, end);
    }

    // Builds a simple operator query which determines which operator to
    // use for selecting the comparison value and for the operator used.
    protected String buildOperatorQuery(String operator, String column,  String startValue, String endValue)
    {
        StringBuilder sb = new StringBuilder();

        // LT and GE compare with the start value; GT and LE compare with the end value, using the
        // symbol that RANGE_OPERATOR_MAP gives for the operator. For a range from the 1st to the
        // 2nd, LT picks the 1st and GT picks the 2nd.
        String value = endValue;
        if (LT.equals(operator) || GE.equals(operator))
        {
            value = startValue;
        }
        sb.append('(')
          .append(column)
          .append(RestrictionUtils.RANGE_OPERATOR_MAP.get(operator))
          .append(value)
          .append(')');

       return sb.toString();
    }

    // Build a simple start/end time fields window operator query
    protected String buildOperatorTimeWindowQuery(Pair<String, String> window,
                                                  String operator,
                                                  String start, String end)
    {
        String startColumn = window.getFirst();
        String endColumn = window.getSecond();

        String convertedStartColumn = convertColumn(startColumn);
        String convertedEndColumn = convertColumn(endColumn);

        // The raw column names are passed as well, because the null checks in
        // buildOperatorWindowQuery use the raw columns while the comparisons use the to_char
        // forms.
        return buildOperatorWindowQuery(startColumn, convertedStartColumn, start,
                                        endColumn, convertedEndColumn, end);
    }

    protected String buildOperatorDateWindowQuery(Pair<String, String> window,
                                                  String operator,
                                                  String start, String end)
    {
        String startColumn = window.getFirst();
        String endColumn = window.getSecond();

        return buildOperatorWindowQuery(startColumn, startColumn, start,
                                        endColumn, endColumn, end);
    }

    protected String buildOperatorWindowQuery(String startColumn, String startColumnConv, String startValue,
                                              String endColumn, String endColumnConv, String endValue)
    {
        // Uses the instance's operator field, not an operator parameter of the callers.
        String op = RestrictionUtils.RANGE_OPERATOR_MAP.get(operator);

        StringBuilder sb = new StringBuilder();

        // LT and GE compare the window's start column with the start value, falling back to the
        // end column when the start is null. The other operators compare the end column with the
        // end value, falling back to the start column when the end is null.
        if (LT.equals(operator) || GE.equals(operator))
        {            
            sb.append('(')
              .append(startColumnConv)
              .append(op)
              .append(startValue)
              .append(" or (")
              .append(startColumn)
              .append(" is null and ")
              .append(endColumnConv)
              .append(op)
              .append(startValue)
              .append("))");
        }
        else
        {
            sb.append('(')
              .append(endColumnConv)
              .append(op)
              .append(endValue)
              .append(" or (")
              .append(endColumn)
              .append(" is null and ")
              .append(startColumnConv)
              .append(op)
              .append(endValue)
              .append("))");
        }

        return sb.toString();
    }

    // Build a start/end time field range query
    protected String buildTimeRangeQuery(String start, String end, boolean invertConjunctions)
    {
        return buildRangeQuery(convertColumn(column), start, end, invertConjunctions);
    }

    protected String buildDateRangeQuery(String start, String end)
    {
        return buildRangeQuery(column, start, end, false);
    }

    protected String buildRangeQuery(String column, String start, String end,
            boolean invertConjunctions)
    {
        // Example: column c, start 'a', end 'b', not inverted give "(c >= 'a' and c < 'b')";
        // inverted, "and" becomes "or".
        return "(" + column + " >= " + start + (invertConjunctions ? " or " :
                " and ") + column + " < " + end + ")";
    }

    // Build a start/end time field window query
    protected String buildTimeWindowQuery(String start, String end,
                                          Pair<String, String> window, boolean invert)
    {
        String startColumn = window.getFirst();
        String endColumn = window.getSecond();

        String query = buildWindowQuery(
            convertColumn(startColumn), start,
            convertColumn(endColumn), end,
            invert);

        // Rows where the start column plus 1 is at most the end column match whatever the times
        // are; only the other rows go through the time-of-day test.
        return "((" + startColumn + " + 1 <= " + endColumn + ") or " + query + ")";
    }

    // Build a start/end date field window query
    protected String buildDateWindowQuery(Pair<String, String> window,
                                          String start, String end)
    {
        return buildWindowQuery(
            window.getFirst(), start,
            window.getSecond(), end, false);
    }

    // Build a window query
    protected String buildWindowQuery(String startColumn, String startValue,
                                      String endColumn, String endValue,
                                      boolean invert)
    {
        StringBuilder sb = new StringBuilder();

        // For a reversed range, exclude windows lying entirely between
        // the end value and the start value.
        if (invert)
        {
            sb.append("(not (")
              .append(startColumn)
              .append(" >= ")
              .append(endValue)
              .append(" and ")
              .append(endColumn)
              .append(" < ")
              .append(startValue)
              .append("))");
        }
        else
        {
           // Not inverted, the clause ORs four cases: the window covers the start value, the
           // window covers the end value, the window lies inside the range, or the window spans
           // the whole range.
           sb.append('(')
             .append('(')
             .append(startColumn)
             .append(" <= ")
             .append(startValue)
             .append(" and ")
             .append(endColumn)
             .append(" >= ")
             .append(startValue)
             .append(") or (")
             .append(startColumn)
             .append(" < ")
             .append(endValue)
             .append(" and ")
             .append(endColumn)
             .append(" >= ")
             .append(endValue)
             .append(") or (")
             .append(startColumn)
             .append(" >= ")
             .append(startValue)
             .append(" and ")
             .append(endColumn)
             .append(" < ")
             .append(endValue)
             .append(") or (")
             .append(startColumn)
             .append(" <= ")
             .append(startValue)
             .append(" and ")
             .append(endColumn)
             .append(" >= ")
             .append(endValue)
             .append("))");
        }

        return sb.toString();
    }

    // Get a pair of columns representing a window of time
    @SuppressWarnings("unchecked")
    public Pair<String, String> getWindow()
    {
        // The "window" list must hold at least two names, start column first and end column
        // second. A missing config or key returns null, which selects single-column mode.
        if (this.columnConfig != null)
        {
            List<String> window =
                    (List<String>)this.columnConfig.get(WINDOW);

            if (window != null)
            {
                return new Pair<String, String>(
                    window.get(0), window.get(1));
            }
        }

        return null;
    }

    protected String quoteAndWrapDate(Date d)
    {
        // The date is formatted by mocaDateFormat and quoted, giving to_date('...').
        String quoted = (String) RestrictionUtils.quote(dateUtils.mocaDateFormat(d));

        return "to_date(" + quoted + ")";
    }

    // Format the time portion of the date and quote it
    protected String quoteTime(Date time)
    {
        String timeString = dateUtils.dateToTime(time);

        return (String) RestrictionUtils.quote(timeString);
    }

    // Convert the column to a character field using to_char using
    // a 24hr format
    protected String convertColumn(String colnam)
    {
        // Example: convertColumn("st") gives "to_char(st, 'HH24MISS')", so times stored in columns
        // are compared as strings against the quoted time values.
        return "to_char(" + colnam + ", 'HH24MISS')";
    }

}
