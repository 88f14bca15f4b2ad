package com.belberen.moca.web.rest.request.parameters;

import java.util.Locale;

/**
 * Comparison operators of a request parameter detail. The text form is the lower-case name, so the
 * name written into links (e.g. {"op":"GE"}) reads back case-insensitively; the SQL form is the
 * symbol (e.g. {"op":">="}).
 */
public enum RequestParameterOperator {
    EQ("="),
    NE("!="),
    LT("<"),
    GT(">"),
    LE("<="),
    GE(">=");

    private final String sqlForm;

    private RequestParameterOperator(String sqlForm) {
        this.sqlForm = sqlForm;
    }

    public String getTextForm() {
        // Locale.ENGLISH keeps the text form the same whatever the server's default locale is; GE
        // yields "ge" and LE yields "le".
        return name().toLowerCase(Locale.ENGLISH);
    }

    public String getSqlForm() {
        return sqlForm;
    }
}
