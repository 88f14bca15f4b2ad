package com.belberen.moca.common.search.query.parameter;

/**
 * One field of an order-by clause and its direction. The translated flag marks a field already
 * mapped to its configured column name.
 */
public class SortParameter {

    public enum SortDirection {
        ASC, DESC
    }

    private final String field;
    private final SortDirection direction;
    private final boolean translated;

    /**
     * Fields made with this constructor count as not yet translated to their configured column
     * name.
     */
    public SortParameter(String field, SortDirection direction) {
        this(field, direction, false);
    }

    public SortParameter(String field, SortDirection direction, boolean translated) {
        this.field = field;
        this.direction = direction;
        this.translated = translated;
    }

    public String getField() {
        return field;
    }

    public SortDirection getDirection() {
        return direction;
    }

    public boolean isTranslated() {
        return translated;
    }

    /**
     * Only the field name is printed; the direction is left out.
     */
    @Override
    public String toString() {
        return field;
    }
}
