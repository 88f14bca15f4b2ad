/*
 * Builds HQL for a date or time-of-day range, either on one column or on a pair of start and end
 * columns called a window. buildQuery parses the value into a start and end Date through DateUtils
 * and binds both as named parameters. It then chooses a range, window or single-bound operator
 * clause, and for NE it hands the result to RestrictionUtils.invertQuery. Time ranges compare each
 * column converted in HQL to seconds of the day, and a start later than the end is treated as a
 * range that wraps past midnight. An IllegalArgumentException raised anywhere in building yields
 * the placeholder query.
 */
package com.belberen.moca.common.search.query.restriction.builder.hql;

import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.moca.common.util.DateUtils;
import com.belberen.util.Pair;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * HQL restriction for date ranges.  HQL is lame, so this implementation
 * is running in java first.
 */
public class HqlDateRangeRestriction extends AbstractHqlRestriction {
    /**
     * Used only to report the reversed-time case just before it is thrown.
     */
    private static final Logger logger =
            LogManager.getLogger(HqlDateRangeRestriction.class);

    /**
     * The configuration key for the optional "window" parameter to be found
     * in the "config" of the field to be searched. The window can be used
     * for date ranges.
     */
    public static final String WINDOW = "window";
    /**
     * Starts as a new instance that setDateUtils can replace; buildQuery uses it on every call for
     * parsing, the time check and the time conversion.
     */
    private DateUtils dateUtils = new DateUtils();

    /**
     * Set the date utilities provider
     * @param utils
     */
    public void setDateUtils(DateUtils utils) {
        this.dateUtils = utils;
    }

    /**
     * Build a date range restriction based on operator, column and value
     * @return the constructed query string
     * @throws BadRestrictionException when the restriction's configuration is
     *                                 invalid
     */
    @Override
    public String buildQuery() throws BadRestrictionException {
        String query = "";
        try {
            // An IllegalArgumentException from here or any later step lands in the catch below and
            // produces the placeholder; other runtime exceptions are not caught.
            Pair<Date, Date> range = this.dateUtils.parseDateRange(this.value,
                    this.options);
            Pair<String, String> window = getWindow();
            Boolean isTimeRange = this.dateUtils.isTime(this.options);

            // Both parameters are bound before the clause is chosen, so both ids exist even when
            // the chosen clause refers to only one of them.
            Pair<String, String> ids = addRangeParameters(range, isTimeRange);
            String startId = ids.getFirst();
            String endId = ids.getSecond();

            // A start after the end marks a wrapping range, for example 17:00 to 04:00; only the
            // time path uses this flag, and date ranges ignore it.
            boolean inverted = range.getFirst().after(range.getSecond());

            if (isTimeRange) {
                query = buildTimeQuery(startId, endId, window, inverted);
            } else {
                query = buildDateQuery(startId, endId, window);
            }

            // NE is first built as the positive EQ form and then negated as a whole; the window is
            // passed along too.
            if ("NE".equals(this.operator)) {
                query = RestrictionUtils.invertQuery(query, this.column, window);
            }
        } catch (IllegalArgumentException e) {
            // Covers both parse errors and the reversed-time case thrown by buildTimeQuery.
            query = buildPlaceholderQueryForInvalid();
        }
        return query;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildNullQuery() throws BadRestrictionException {
        // With a window, null means both window columns are null; without a window, or for other
        // operators, the base single-column behavior applies, which rejects anything but EQ and
        // NE.
        Pair<String, String> window = getWindow();
        if (null != window &&
                ("EQ".equals(this.operator) || "NE".equals(this.operator))) {

            String startColumn = window.getFirst();
            String endColumn = window.getSecond();

            StringBuilder sb = new StringBuilder().append("(");
            if ("EQ".equals(this.operator)) {
                // For a window of startCol and endCol, EQ gives (startCol is null AND endCol is
                // null), while NE gives its De Morgan negation: either column is not null.
                sb.append(startColumn).append(" is null AND ")
                        .append(endColumn).append(" is null)");
            } else {
                sb.append(startColumn).append(" is not null OR ")
                        .append(endColumn).append(" is not null)");
            }

            return sb.toString();
        }

        return super.buildNullQuery();
    }

    protected String buildTimeQuery(String startId, String endId,
            Pair<String, String> window, boolean invert) {
        String query;
        // EQ and NE both build the positive range form here; NE is negated later in buildQuery.
        if ("NE".equals(this.operator) || "EQ".equals(this.operator)) {
            query = (null == window) ?
                    buildTimeRangeQuery(startId, endId, invert) :
                        buildTimeWindowQuery(startId, endId, window, invert);
        } else if (invert) {
            // A single bound such as "before 04:00" has no linear meaning in a range that wraps,
            // so ordered operators are rejected; the exception reaches buildQuery's catch and
            // yields the placeholder.
            String msg = "There is no good way to handle a case with reversed "
                    + "times and an operator that is not '=' or '!=' since time "
                    + "is circular. Sorry... I don't know what to do with this "
                    + "range.";

            logger.debug(msg);
            throw new IllegalArgumentException(msg);
        } else {
            query = (null == window) ?
                    buildOperatorTimeQuery(this.operator, startId, endId) :
                        buildOperatorTimeWindowQuery(window, this.operator, startId, endId);
        }
        return query;
    }

    /**
     * Build a date range query that takes into account the presence of a date
     * restriction (either one column or multiple columns),  or multiple columns
     * which represent a "window" in time.
     * @param startId the id of the date range restriction value that represents the
     * start of the window
     * @param endId the id of the date range restriction value that represents the
     * end of the window
     * @param window the "start" and "end" columns.
     *
     * @return a String that represents the specified date range
     */
    protected String buildDateQuery(String startId, String endId, Pair<String, String> window) {
        String query;
        // Date ranges never wrap, so no invert flag is passed down this path.
        if ("NE".equals(this.operator) || "EQ".equals(this.operator)) {
            query = (null == window) ? buildDateRangeQuery(startId, endId) : buildDateWindowQuery(window, startId, endId);
        } else {
            query = null == window ? buildOperatorDateQuery(this.operator, startId, endId) :
                buildOperatorDateWindowQuery(window, this.operator, startId, endId);
        }
        return query;
    }

    protected String buildOperatorTimeQuery(String operator, String startId,
            String endId) {

        // The time path compares seconds of the day instead of the raw timestamp.
        String convertedColumn = convertColumn(this.column);
        return buildOperatorQuery(operator, convertedColumn, startId, endId);
    }

    protected String buildOperatorDateQuery(String operator, String startId,
            String endId) {

        return buildOperatorQuery(operator, this.column, startId, endId);
    }

    protected String buildOperatorQuery(String operator, String column,
            String startId, String endId) {

        StringBuilder sb = new StringBuilder();
        // LT and GE compare against the range start, while GT and LE compare against the range
        // end; EQ and NE never reach this method because they take the range or window path.
        String valueId = endId;
        if ("LT".equals(operator) || "GE".equals(operator)) {
            valueId = startId;
        }

        // The result has the form (column<op>:valueId), with the operator text taken from
        // RANGE_OPERATOR_MAP and no spacing added here.
        sb.append('(').append(column)
                .append(RestrictionUtils.RANGE_OPERATOR_MAP.get(operator))
                .append(':').append(valueId).append(')');

        return sb.toString();
    }

    protected String buildOperatorTimeWindowQuery(Pair<String, String> window,
            String operator, String startId, String endId) {

        String startColumn = window.getFirst();
        String endColumn = window.getSecond();
        // The converted expressions are used in the comparisons, but the raw names are still
        // needed for the is-null check.
        String convertedStartColumn = convertColumn(startColumn);
        String convertedEndColumn = convertColumn(endColumn);

        return buildOperatorWindowQuery(operator, startColumn,
                convertedStartColumn, startId, endColumn, convertedEndColumn,
                endId);
    }

    protected String buildOperatorDateWindowQuery(Pair<String, String> window,
            String operator, String startId, String endId) {

        String startColumn = window.getFirst();
        String endColumn = window.getSecond();

        // For dates the raw and compared column names are the same.
        return buildOperatorWindowQuery(operator, startColumn, startColumn,
                startId, endColumn, endColumn, endId);
    }

    protected String buildOperatorWindowQuery(String operator,
            String startColumn, String startColumnConv, String startId,
            String endColumn, String endColumnConv, String endId) {

        String op = RestrictionUtils.RANGE_OPERATOR_MAP.get(operator);
        StringBuilder sb = new StringBuilder();
        // A row is judged by its start column, or by its end column when the start is null. For
        // example, GE gives (startConv op :start or (startCol is null and endConv op :start)), and
        // GT and LE do the same against :end.
        if ("LT".equals(operator) || "GE".equals(operator)) {
            sb.append('(').append(startColumnConv).append(op).append(':')
                    .append(startId).append(" or (").append(startColumn)
                    .append(" is null and ").append(endColumnConv).append(op)
                    .append(':').append(startId).append("))");
        } else {
            sb.append('(').append(endColumnConv).append(op).append(':')
                    .append(endId).append(" or (").append(endColumn)
                    .append(" is null and ").append(startColumnConv).append(op)
                    .append(':').append(endId).append("))");
        }

        return sb.toString();
    }

    protected String buildTimeRangeQuery(String startId, String endId, boolean invert) {
        String column = convertColumn(this.column);
        return buildRangeQuery(column, startId, endId, invert);
    }

    protected String buildDateRangeQuery(String startId, String endId) {
        return buildRangeQuery(this.column, startId, endId, false);
    }

    /**
     * For example, 17:00 to 04:00 inverted gives (col >= :start or col < :end), which keeps times
     * after the start or before the end. A non-inverted range is half-open: the start is included
     * and the end is excluded.
     */
    protected String buildRangeQuery(String column, String startId,
            String endId, boolean invert) {
        // if the range is inverted, we want to use or instead of and
        return "(" + column + " >= :" + startId + (invert ? " or " : " and ")
                + column + " < :" + endId + ")";
    }

    protected String buildTimeWindowQuery(String startId, String endId,
            Pair<String, String> window, boolean invert) {
        String startColumn = window.getFirst();
        String endColumn = window.getSecond();

        String convertedStartColumn = convertColumn(startColumn);
        String convertedEndColumn = convertColumn(endColumn);
        // With a window of openAt and closeAt, the result is ((openAt + 1 <= closeAt) or (...)),
        // so the seconds-of-day test only decides rows that fail this raw comparison.
        String query = buildWindowQuery(convertedStartColumn, startId,
                convertedEndColumn, endId, invert);

        // if the window is legit (not zero length) we don't want to mess with
        // the query for non-zero length records
        return "((" + startColumn + " + 1 <= " + endColumn + ") or " +
                query + ")";
    }

    protected String buildDateWindowQuery(Pair<String, String> window,
            String startId, String endId) {
        return buildWindowQuery(window.getFirst(), startId,
                window.getSecond(), endId, false);
    }

    /**
     * In the non-inverted case a window row matches when it covers the range start, when it starts
     * before the range end and ends at or after it, when it lies inside the range, or when it
     * spans the whole range.
     */
    protected String buildWindowQuery(String startColumn, String startId,
            String endColumn, String endId, boolean invert) {

        StringBuilder sb = new StringBuilder();
        // For a wrapping range a row is excluded only when it lies wholly in the gap, starting at
        // or after the range end and ending before the range start; for example, 17:00 to 04:00
        // rejects a window from 05:00 to 16:00.
        if (invert) {
            // this handles the rare case of an inverted (wrapping) time range
            sb.append("(not (").append(startColumn).append(" >= :").append(endId)
                    .append(" and ").append(endColumn).append(" < :")
                    .append(startId).append("))");
        } else {
            sb.append('(')
                    .append('(').append(startColumn).append(" <= :")
                    .append(startId).append(" and ").append(endColumn)
                    .append(" >= :").append(startId).append(") or (")

                    .append(startColumn).append(" < :").append(endId)
                    .append(" and ").append(endColumn).append(" >= :")
                    .append(endId).append(") or (")

                    .append(startColumn).append(" >= :").append(startId)
                    .append(" and ").append(endColumn).append(" < :")
                    .append(endId).append(") or (")

                    .append(startColumn).append(" <= :").append(startId)
                    .append(" and ").append(endColumn).append(" >= :")
                    .append(endId).append("))");

        }

        return sb.toString();
    }

    // time column comes in as a timestamp, so convert it to seconds of the day
    protected String convertColumn(String column) {
        // For example, a value at 01:02:03 becomes 1*3600 + 2*60 + 3 = 3723.
        return new StringBuilder()
                .append("((hour(cast(").append(column).append(" as timestamp))")
                .append(" * 3600) + ")
                .append("(minute(cast(").append(column).append(" as timestamp))")
                .append(" * 60) + ")
                .append("(second(cast(").append(column).append(" as timestamp)))")
                .append(')').toString();
    }

    protected Pair<String, String> addRangeParameters(Pair<Date, Date> range,
            Boolean isTimeRange) {

        // Ids are taken from the builder as start, then end, and returned so that the clause text
        // names exactly the parameters bound below.
        String startId = this.builder.nextId("start");
        String endId = this.builder.nextId("end");

        // cases: 5pm - 4am
        // 5am - 4am
        // 5pm - 6pm
        // range = start(ms) - end(ms)
        Date start = range.getFirst();
        Date end = range.getSecond();

        Object startObj = start;
        Object endObj = end;

        // Time ranges bind DateUtils.timeAsInt values, which are compared against the
        // convertColumn expressions; date ranges bind the Date objects directly.
        if (isTimeRange) {
            startObj = this.dateUtils.timeAsInt(start);
            endObj = this.dateUtils.timeAsInt(end);
        }

        addParameter(startId, startObj);
        addParameter(endId, endObj);

        return new Pair<String, String>(startId, endId);
    }

    /**
     * Reads the window config entry as a list whose first two elements are the start and end
     * column names. It returns null when there is no column config or no window entry, and every
     * caller treats null as a single-column restriction.
     */
    public Pair<String, String> getWindow() {
        if(null != this.columnConfig) {
            List<String> window = (List<String>) this.columnConfig.get(WINDOW);
            if(null != window) {
                return new Pair<String, String>(window.get(0), window.get(1));
            }
        }
        return null;
    }
}
