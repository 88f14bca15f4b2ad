package com.belberen.util;

import java.util.regex.Pattern;

/**
 * Replaces variable references, {@code ${NAME}} or {@code $NAME} (letters, digits and
 * underscores), with the values of the lookup; unknown variables are left as written.
 */
public class VarStringReplacer extends StringReplacer {

    public VarStringReplacer(ReplacementStrategy strategy) {
        super(VAR_PATTERN, strategy);
    }

    /**
     * Inside braces any text except '}' is a name, so "${A-B}" looks up "A-B". "$1x" and a lone
     * "$" are not matched.
     */
    private static final Pattern VAR_PATTERN =
            Pattern.compile("\\$(?:\\{([^}]+)\\}|([A-Za-z_][A-Za-z0-9_]*))");
}
