package com.belberen.moca.common.search.query.restriction;

import com.belberen.moca.common.search.Operator;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Created to hold Authorization values to correctly perform cross-database,
 * cross-type, and multi-value queries
 * 
 *
 */
public class AuthorizationRestriction {

    private String path;
    private Class<?> type;
    private List<Object> values;
    /**
     * A single cursor shared by every caller of next(); reset() starts it over.
     */
    private Iterator<Object> it;
    private Operator operator;

    /**
     *
     * @param path The path of the column that we are restricting by
     * @param type The Java type of the values that we are comparing
     * @param values The values that we are restricting for
     */
    public AuthorizationRestriction(String path, Class<?> type, List<?> values) {
        this(path, type, Operator.Equals, values);
    }

    /**
     *
     * @param path The path of the column that we are restricting by
     * @param type The Java type of the values that we are comparing
     * @param values The values that we are restricting for
     *
     * This takes in an array of objects instead of a list and then turns around
     * and creates a list from the varargs. It is nice to have this available,
     * but you need to realize that it is doing the creation of the list, so if
     * you are trying to do something that doesn't require a list you might want
     * to create an object specifically for the change you want to make
     */
    public AuthorizationRestriction(String path, Class<?> type, Object... values) {
        // Arrays.asList gives a fixed-size list backed by the varargs array; the call chain ends
        // in the four-argument constructor with Operator.Equals.
        this(path, type, Arrays.asList(values));
    }

    /**
     * Creates a restriction that compares with the given operator.
     * 
     * @param relation The path of the column that we are restricting by
     * @param type The Java type of the values that we are comparing
     * @param operator The operator used to compare the values
     * @param values The values that we are restricting for
     */
    public AuthorizationRestriction(String relation, Class<?> type,
            Operator operator, List<?> values) {
        setPath(relation);
        setType(type);
        // The raw cast lets a list of any element type be stored as List<Object>; values must not
        // be null.
        setValues((List) values);
        setOperator(operator);
    }

    /**
     * Creates a restriction that compares with the given operator.
     * 
     * This takes in an array of objects instead of a list and then turns around
     * and creates a list from the varargs. It is nice to have this available,
     * but you need to realize that it is doing the creation of the list, so if
     * you are trying to do something that doesn't require a list you might want
     * to create an object specifically for the change you want to make
     */
    public AuthorizationRestriction(String relation, Class<?> type,
            Operator operator, Object... values) {
        this(relation, type, operator, Arrays.asList(values));
    }

    public String getPath() {
        return this.path;
    }

    private void setPath(String path) {
        this.path = path;
    }

    public Class<?> getType() {
        return this.type;
    }

    private void setType(Class<?> type) {
        this.type = type;
    }

    private void setValues(List<Object> values) {
        // Callers get a read-only view, but it wraps the given list itself, so later changes to
        // that list show through. The cursor is taken from that same list.
        this.values = Collections.unmodifiableList(values);
        this.it = values.iterator();
    }

    public Operator getOperator() {
        return this.operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * @return the next value in the array or null if done iterating over all
     *         the values
     */
    public Object next() {
        // Null is returned both at the end and for a null element, so a caller stopping at the
        // first null also stops at a null value.
        if (this.it.hasNext()) {
            return this.it.next();
        }
        else {
            return null;
        }
    }

    /**
     * Resets the iterator so that you can iterate over the values again
     */
    public void reset() {
        // Needed before a second pass, because next() keeps returning null once the cursor is
        // exhausted.
        this.it = this.values.iterator();
    }

}
