// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.storage;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One condition of an OData filter: property, operator and value. LIKE and NOTLIKE take an
 * SQL pattern ('%' any run of characters, '_' one character) matched against the text of
 * the property value; ISNULL and NOTNULL ignore the value.
 */
public class ODataArgument {
    private final String _name;

    private final ODataOperator _oper;

    private final Object _value;

    private final Pattern _like;

    /**
     * @param name Property name
     * @param oper Operator
     * @param type The property's type; the value is converted to it
     * @param value The value to compare with
     * @throws InvalidTypeConversionException The value does not fit the type
     */
    public ODataArgument(String name, ODataOperator oper, ODataType type, Object value)
            throws InvalidTypeConversionException {
        _name = name;
        _oper = oper;
        boolean like = oper == ODataOperator.LIKE || oper == ODataOperator.NOTLIKE;
        if (oper == ODataOperator.ISNULL || oper == ODataOperator.NOTNULL) {
            _value = null;
        }
        else {
            _value = like ? (value == null ? null : value.toString()) : type.convert(value);
        }
        _like = like && _value != null ? likePattern((String) _value) : null;
    }

    private static Pattern likePattern(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /**
     * Tells whether an entity (property name to converted value) meets this condition.
     */
    boolean matches(Map<String, Object> entity) {
        Object v = entity.get(_name);
        switch (_oper) {
        case ISNULL:
            return v == null;
        case NOTNULL:
            return v != null;
        case EQ:
            return ODataType.same(v, _value);
        case NE:
            return !ODataType.same(v, _value);
        case LIKE:
        case NOTLIKE:
            return v != null && _like != null
                && _like.matcher(v.toString()).matches() == (_oper == ODataOperator.LIKE);
        default:
            Integer c = ODataType.compare(v, _value);
            return c != null && (_oper == ODataOperator.LT ? c < 0 : _oper == ODataOperator.LE
                ? c <= 0 : _oper == ODataOperator.GT ? c > 0 : c >= 0);
        }
    }

    /**
     * @return The condition as OData filter text
     */
    @Override
    public String toString() {
        switch (_oper) {
        case ISNULL:
            return _name + " eq null";
        case NOTNULL:
            return _name + " ne null";
        case NOTLIKE:
            return "not (" + _name + " like " + ODataType.literal(_value) + ")";
        default:
            return _name + " " + _oper.name().toLowerCase(Locale.ROOT) + " "
                + ODataType.literal(_value);
        }
    }
}
