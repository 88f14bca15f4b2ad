/*
 * All public lookups end in select, which runs one query from a fixed where fragment and the named
 * binds colnam, colval and locale_id, then maps each row to a DescriptionImpl. Methods without a
 * locale argument use callerLocale. The code and column-name lookups are built from those same
 * rows, so they keep the query's "order by colnam, colval" order through LinkedHashSet or list
 * insertion.
 */
package com.belberen.moca.common.description;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaRuntimeException;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.util.MocaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reads the descriptions of code values from the table code_description, in the current
 * context's transaction. The caller's locale is the session's LOCALE_ID (US_ENGLISH when unset).
 * Nothing is cached, so changed rows are seen at once and invalidating has nothing to drop.
 */
public class DescriptionServiceImpl implements DescriptionService {

    @Override
    public Description getDescription(String groupName, String value) {
        // With column, value and locale all bound, this returns the first row in query order. No
        // match yields null, because select turns NotFoundException into an empty list.
        List<Description> found = select("colnam = :colnam and colval = :colval and locale_id = :locale_id",
            groupName, value, callerLocale());
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public Set<Description> getDescriptions(String groupName) {
        // The LinkedHashSet keeps the order that select returned.
        return new LinkedHashSet<Description>(getDescriptions(groupName, callerLocale()));
    }

    @Override
    public List<Description> getDescriptions(String groupName, String localeId) {
        // colval is bound as null, but this fragment never refers to it.
        return select("colnam = :colnam and locale_id = :locale_id", groupName, null, localeId);
    }

    @Override
    public List<String> getDescriptionColumnNames() {
        List<String> names = new ArrayList<String>();
        // "1 = 1" matches every row of every locale, and the null binds go unused. Because rows
        // arrive sorted by colnam, the names come out in that order with each one listed once.
        for (Description d : select("1 = 1", null, null, null)) {
            if (!names.contains(d.getColumnName())) {
                names.add(d.getColumnName());
            }
        }
        return names;
    }

    @Override
    public Set<String> getCodes(String groupType) {
        // The parameter is used as the group name, exactly as the two-argument overload expects.
        return getCodes(groupType, callerLocale());
    }

    @Override
    public Set<String> getCodes(String groupName, String localeId) {
        Set<String> codes = new LinkedHashSet<String>();
        for (Description d : getDescriptions(groupName, localeId)) {
            codes.add(d.getColumnValue());
        }
        return codes;
    }

    @Override
    public Set<String> getCodes(String groupName, Pattern pattern) {
        Set<String> codes = new LinkedHashSet<String>();
        for (Description d : getDescriptions(groupName, callerLocale())) {
            // A null long description is matched as an empty string, and the text is trimmed
            // first. find() accepts a match anywhere, so the pattern "Hold" keeps a row whose text
            // is " On Hold ".
            String text = d.getLongDescription() == null ? "" : d.getLongDescription().trim();
            // A null pattern keeps every code of the group.
            if (pattern == null || pattern.matcher(text).find()) {
                codes.add(d.getColumnValue());
            }
        }
        return codes;
    }

    @Override
    public void invalidateDescriptions(String groupName, String level) {
        // Descriptions are read from the table on every call: there is nothing to invalidate.
    }

    private static String callerLocale() {
        String locale = MocaUtils.currentContext().getSystemVariable("LOCALE_ID");
        // An empty LOCALE_ID also falls back to US_ENGLISH.
        return locale == null || locale.isEmpty() ? "US_ENGLISH" : locale;
    }

    /**
     * The where text is concatenated into the SQL, while values travel only as binds. The callers
     * in this class pass only fixed fragments.
     */
    private static List<Description> select(String where, String colnam, String colval, String localeId) {
        Map<String, Object> binds = new HashMap<String, Object>();
        binds.put("colnam", colnam);
        binds.put("colval", colval);
        binds.put("locale_id", localeId);
        List<Description> found = new ArrayList<Description>();
        MocaContext moca = MocaUtils.currentContext();
        MocaResults res = null;
        try {
            res = moca.executeSQL("select colnam, colval, locale_id, lngdsc, short_dsc, grp_nam"
                + " from code_description where " + where + " order by colnam, colval", binds);
            // Rows are copied out before finally closes the results, so the returned list does not
            // depend on an open cursor.
            while (res.next()) {
                DescriptionImpl d = new DescriptionImpl();
                d.setId(new DescriptionPK(res.getString("colnam"), res.getString("colval"), res.getString("locale_id")));
                d.setLongDescription(res.getString("lngdsc"));
                d.setShortDescription(res.getString("short_dsc"));
                d.setGroupName(res.getString("grp_nam"));
                found.add(d);
            }
        }
        catch (NotFoundException e) {
            // no rows
        }
        catch (MocaException e) {
            // The checked MocaException is wrapped so that the interface methods can stay free of
            // checked exceptions.
            throw new MocaRuntimeException(e);
        }
        finally {
            // res stays null when executeSQL itself threw, for example on NotFoundException.
            if (res != null) {
                res.close();
            }
        }
        return found;
    }

    /** One row of code_description. */
    private static class DescriptionImpl implements Description {
        /**
         * id starts non-null so the column setters work before setId is called.
         */
        private DescriptionPK id = new DescriptionPK();
        private String longDescription;
        private String shortDescription;
        private String groupName;

        @Override public DescriptionPK getId() { return id; }
        @Override public void setId(DescriptionPK id) { this.id = id; }
        @Override public String getColumnName() { return id.getColumnName(); }
        @Override public void setColumnName(String colnam) { id.setColumnName(colnam); }
        @Override public String getColumnValue() { return id.getColumnValue(); }
        @Override public void setColumnValue(String colval) { id.setColumnValue(colval); }
        @Override public String getLocaleId() { return id.getLocaleId(); }
        @Override public void setLocaleId(String localeId) { id.setLocaleId(localeId); }
        @Override public String getLongDescription() { return longDescription; }
        @Override public void setLongDescription(String lngdsc) { longDescription = lngdsc; }
        @Override public String getShortDescription() { return shortDescription; }
        @Override public void setShortDescription(String shortDsc) { shortDescription = shortDsc; }
        @Override public String getGroupName() { return groupName; }
        @Override public void setGroupName(String grpNam) { groupName = grpNam; }
    }
}
