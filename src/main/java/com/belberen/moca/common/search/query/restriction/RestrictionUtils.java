package com.belberen.moca.common.search.query.restriction;

import com.belberen.moca.common.description.DescriptionService;
import com.belberen.moca.common.util.DateUtils;
import com.belberen.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is class full of utility methods and constants that are useful for every
 * restriction and restriction type.
 * 
 * 
 */
public class RestrictionUtils {

    /**
     * Optional config entry to get the column information for something.
     */
    public final static String COLUMNS = "columns";
    
    public final static String TYPE = "type";

    public final static String WINDOW = "window";

    /**
     * Static method to get a window from a Map
     * 
     * @param columnConfig The column configuration that we're using to get from
     * @return Pair with the String values in it or null if it's not there
     */
    public static Pair<String, String> getWindow(
            Map<String, Object> columnConfig) {
        // A null config or a missing "window" entry gives null; otherwise the list needs at least
        // two entries, and only the first two are used.
        if (columnConfig != null) {
            @SuppressWarnings("unchecked")
            List<String> window = (List<String>) columnConfig.get(WINDOW);
            if (window != null) {
                return new Pair<String, String>(window.get(0), window.get(1));
            }
        }
        return null;

    }

    public static Pattern prepareCodeDescription(String desc) {
        StringBuilder sb = new StringBuilder();
        // A lone wildcard matches every description. With wildcards the pattern is anchored at
        // both ends; without them the text may occur anywhere, so "ab" finds "xaby".
        if (desc.contains(Restriction.WILDCARD_CHAR)) {
            if (desc.equals(Restriction.WILDCARD_CHAR)) {
                return Pattern.compile(".*", Pattern.CASE_INSENSITIVE
                        | Pattern.UNICODE_CASE);
            }
            // If we have wildcards we want to match these values to be AFTER the
            // start and the END of the line, so we'll be using find and matches
            // with the $, ^ chars respectively
            sb.append('^').append(prepareCodeDescriptionWithWildcards(desc))
                    .append('$');
        }
        else {
            // If we don't have any wildcards, then we can pretty much throw
            // whatever we want in front and back, so that we find all code
            // descriptions that match whatever string we have
            sb.append("^.*").append(Pattern.quote(desc)).append(".*$");
        }
        return Pattern.compile(sb.toString(),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /**
     * Each literal piece is quoted so regex characters in it match themselves. With * as the
     * wildcard, "*ab**c*" splits into "", "ab", "", "c", "" and becomes .*\Qab\E.*\Qc\E.* ; empty
     * pieces from doubled or edge wildcards add nothing.
     */
    private static String prepareCodeDescriptionWithWildcards(String desc) {
        StringBuilder sb = new StringBuilder();
        // Split with a limit of -1 so that trailing empty parts caused by
        // ending "*"'s are kept
        String[] parts = desc.split(Pattern.quote(Restriction.WILDCARD_CHAR),
                -1);
        if (parts.length > 1) {
            // If we don't start with "*" we'll want to quote what ever is at
            // the beginning... We will also try quoting for the other sections
            // where they have text in them
            if (!desc.startsWith("*")) {
                sb.append(Pattern.quote(parts[0]));
            }
            for (int i = 1; i < parts.length; i++) {
                // Only append the .*Item Escaped if they don't put 2 or more "*"
                // together
                if (!parts[i].isEmpty()) {
                    sb.append(".*").append(Pattern.quote(parts[i]));
                }
            }
            // If we end with a wildcard then we will do a .*
            if (desc.endsWith("*")) {
                sb.append(".*");
            }
        }
        else {
            // Without a wildcard there is only a single part, so quote it whole
            sb.append(Pattern.quote(desc));
        }
        return sb.toString();
    }

    /**
     * Builds a case-insensitive pattern that matches the whole description
     * literally
     *
     * @param desc The string to turn into the regexp pattern
     * @return Pattern used for matching exact code description lookups
     */
    public static Pattern prepareCodeDescriptionExactMatchPattern(String desc) {
        // The capacity is only a sizing hint; the anchors force the whole description to match,
        // ignoring case.
        final String regex = new StringBuilder(desc.length() + 8)
                .append('^').append(Pattern.quote(desc)).append('$')
                .toString();
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /**
     * The set from the service is changed in place, so it must accept add. desc itself is always
     * added so the typed text also counts as a code.
     */
    public static Set<String> getCodes(String column, String desc,
            DescriptionService service, boolean fuzzyMatch) {
        Set<String> codes;
        if (fuzzyMatch) {
            codes = service.getCodes(column, prepareCodeDescription(desc));
        } else {
            codes = service.getCodes(column, prepareCodeDescriptionExactMatchPattern(desc));
        }
        codes.add(desc);
        return codes;
    }

    public static final Map<String, String> OPERATOR_MAP = initOperatorMap();

    /**
     * Operators are padded with spaces so they can sit directly between column and value; keys not
     * listed here yield null on lookup.
     */
    private static Map<String, String> initOperatorMap() {
        Map<String, String> map = new HashMap<String, String>();
        // We currently support these operators.
        // NULL and NOT NULL are not supported.
        map.put(Restriction.EQUAL, " = ");
        map.put(Restriction.NOT_EQUAL, " != ");
        map.put(Restriction.LESS_THAN, " < ");
        map.put(Restriction.GREATER_THAN, " > ");
        map.put(Restriction.LESS_THAN_EQ, " <= ");
        map.put(Restriction.GREATER_THAN_EQ, " >= ");
        return map;
    }

    public static final Map<String, String> RANGE_OPERATOR_MAP =
            initRangeOperatorMap();

    /**
     * Unlike OPERATOR_MAP, both greater-than keys map to " >= " and both less-than keys map to " <
     * ".
     */
    private static Map<String, String> initRangeOperatorMap() {
        Map<String, String> map = new HashMap<String, String>();
        // We currently support these operators.
        // NULL and NOT NULL are not supported.
        map.put(Restriction.EQUAL, " = ");
        map.put(Restriction.NOT_EQUAL, " != ");
        map.put(Restriction.LESS_THAN, " < ");
        map.put(Restriction.GREATER_THAN, " >= ");
        map.put(Restriction.LESS_THAN_EQ, " < ");
        map.put(Restriction.GREATER_THAN_EQ, " >= ");
        return map;
    }

    /**
     * This method should take in an object, check to see if it's a string, and
     * if it is a string it replaces all ' with '' and quotes the object with
     * ''. It should be used to keep from sql injection from the user input
     * 
     * @param value Object to quote
     * @return quoted value of the objects string
     */
    public static Object quote(Object value) {
        // Each apostrophe is doubled and the result wrapped in quotes: O'Brien becomes 'O''Brien'.
        // Non-strings, null included, are returned unchanged.
        if (value instanceof String) {
            String s = ((String)value).replaceAll("'", "''");
            return "'" + s + "'";
        }
        return value;
    }

    public static boolean isAliasedBoolean(String value) {
        return value.matches("\\ufffe.*\\ufffe");
    }

    // This controls what kind of values we will allow for single restrictions
    public static boolean isValidForBaseRestriction(Object value) {
        // A value accepted as a date range is rejected; only an IllegalArgumentException from
        // parsing leads to the checks below.
        try {
            // A value that parses as a date range is not valid for a single
            // restriction
            dateUtils.parseDateRange(value, null);
            return false;
        }
        catch (IllegalArgumentException e) {
            // A start/end map is accepted only when both ends share one class that is String or
            // Number.
            Pair<Object, Object> range = RestrictionUtils.getValueRange(value);
            if (range != null) {
                Object start = range.getFirst();
                Object end = range.getSecond();
                return start != null && end != null
                        && start.getClass().equals(end.getClass())
                        && (start instanceof String || start instanceof Number);
            }
            // Aliased boolean values are wrapped in marker characters and are
            // not valid here. Strings and numbers should be fine.
            return (value instanceof String
                    && !isAliasedBoolean(value.toString())) ||
                    value instanceof Number;
        }
    }

    /**
     * Both "start" and "end" must be non-null; any other object, null included, is not a range.
     */
    public static boolean valueIsRange(Object value) {
        if (value instanceof Map<?, ?>) {
            @SuppressWarnings("unchecked")
            Map<String, Object> range = (Map<String, Object>) value;
            Object start = range.get("start");
            Object end = range.get("end");
            return start != null && end != null;
        }
        return false;
    }

    public static Pair<Object, Object> getValueRange(Object value) {
        if (value instanceof Map<?, ?>) {
            @SuppressWarnings("unchecked")
            Map<String, Object> range = (Map<String, Object>) value;
            Object start = range.get("start");
            Object end = range.get("end");
            return (start != null && end != null) ? new Pair<Object, Object>(
                    start, end) : null;
        }
        return null;
    }
    
    /**
     * "exact" is a list of up to two flags. Each true flag turns off wildcards at that position;
     * extra entries are ignored and missing ones leave wildcards on. E.g. [true] gives (false,
     * true).
     */
    public static Pair<Boolean, Boolean> allowWildcards(Map<String, Object> options) {
        Boolean[] settings = new Boolean[]{true,true};
        
        if (options != null) {
            Object exact = options.get("exact");
            if (exact instanceof List<?>) {
                @SuppressWarnings("unchecked")
                List<Boolean> bools = (List<Boolean>) exact;
                for (int i = 0, length = Math.min(bools.size(), 2); i < length; i++) {
                    settings[i] = !bools.get(i);
                }
            }
        }
        
        return new Pair<Boolean, Boolean>(settings[0], settings[1]);
    }

    public static String invertQuery(String query, String column){
        return invertQuery(query, column, null);
    }

    public static String invertQuery(String query, String column, Pair<String, String> window) {
        // Rows where the column is null are added back explicitly, since NOT over a comparison
        // with null is not true in SQL. E.g. ("x = 5", "x") gives "(x is null OR not x = 5)"; with
        // a window both columns are checked.
        query = "not " + query;
        // If we don't have a window, then the column is by itself, otherwise we have both parts
        // of the window
        if (window == null) {
            return "(" + column + " is null OR " + query + ")";
        }
        else {
            return "(" + window.getFirst() + " is null OR " + window.getSecond() + " is null OR " + query + ")";
        }
    }

    // These are used for characters that shouldn't ever really be possible
    private final static Pattern boolStringPattern = Pattern
            .compile("\\ufffe(.*)\\ufffe");

    private static final DateUtils dateUtils = new DateUtils();

    /**
     * Gets the alias from a column config if a columnConfig object has the
     * aliasTrueAs option on it
     * 
     * @param columnConfig Column Configuration to pull the aliases from
     * @return pair of aliases where first is trueAlias, second is falseAlias
     */
    public static Pair<String, String> getBooleanAliases(Map<String, Object> columnConfig) {

        String aliasTrueAs;

        // columnConfig must not be null. A missing or empty "aliasTrueAs" means no aliases;
        // otherwise the false alias is "not_" plus the true one, e.g. active and not_active.
        Object obj = columnConfig.get("aliasTrueAs");
        if (obj == null) {
            return null;
        }
        else {
            aliasTrueAs = obj.toString();
            if (aliasTrueAs.isEmpty()) {
                return null;
            }
        }

        return new Pair<String,String>(aliasTrueAs, "not_" + aliasTrueAs);
    }

    public static Pair<Boolean, String> parseBooleanString(String text, Map<String, Object> columnConfig) {

        Pair<String, String> aliases = RestrictionUtils.getBooleanAliases(columnConfig);
        if (aliases == null) {
            return null;
        }

        String trueAlias = aliases.getFirst();
        String falseAlias = aliases.getSecond();

        Matcher m = boolStringPattern.matcher(text);
        if (m.find()) {
            String group = m.group(1);
            if (trueAlias.equals(group)) {
                return new Pair<Boolean, String>(true, trueAlias);
            }
            else if (falseAlias.equals(group)) {
                return new Pair<Boolean, String>(false, falseAlias);
            }
        }
        return null;
    }
}
