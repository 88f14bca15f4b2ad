/*
 * Replaces bare null literals with a shared :_null bind variable for DB2 and registers that bind
 * as a null string in the bind list. filter walks the tokens once. It tracks parenthesis depth, a
 * VALUES flag, and an inhibit flag that CREATE or ALTER sets until the next semicolon. A null
 * stays literal after IS or NOT, inside cast(, or directly in a VALUES list.
 */
package com.belberen.moca.server.db.translate.filter.db2;

import com.belberen.moca.MocaType;
import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;
import com.belberen.moca.server.db.translate.filter.TranslationFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * This filter will convert any instance of the text "null" that is not part
 * of an IS or an IS NOT statement into a bind variable holding a null string
 * so that DB2 won't throw an error if there would be a compare with null.
 */
public class NullCastFilter implements TranslationFilter
{
    public SQLElement[] filter(SQLElement[] input, BindList args,
            TranslationOptions options)
        throws TranslationException
    {
        List<SQLElement> output = new ArrayList<SQLElement>();
        
        // Depth 1 while inValuesClause is set marks a null directly in the value list, which stays
        // literal.
        int parenCount = 0;
        boolean inValuesClause = false;
        // After CREATE or ALTER, nulls in column definitions stay literal until a semicolon ends
        // the statement.
        boolean inhibit = false;
        // Every replaced null in one call refers to the same bind, so it is added to args at most
        // once per call.
        boolean addedNullArg = false;
        
        for (int i = 0; i < input.length; i++)
        {
            SQLElement element = input[i];
            
            if (element.getType() == TokenType.SEMICOLON)
            {
                inValuesClause = false;
                inhibit = false;
            }
            else if (element.getType() == TokenType.LEFTPAREN)
            {
                parenCount++;
            }
            else if (element.getType() == TokenType.RIGHTPAREN)
            {
                parenCount--;
            }
            else if (element.getType() == TokenType.WORD &&
                    (element.getValue().equalsIgnoreCase("CREATE") ||
                            element.getValue().equalsIgnoreCase("ALTER")))
            {
                inhibit = true;
            }
            else if (element.getType() == TokenType.WORD &&
                element.getValue().equalsIgnoreCase("VALUES"))
            {
                inValuesClause = true;
            }
            else if (element.getType() == TokenType.WORD &&
                    element.getValue().equalsIgnoreCase("null") &&
                !inhibit && !(i > 1 &&
                    input[i-1].getType() == TokenType.WORD &&
                    input[i-1].getValue().equalsIgnoreCase("is")) &&
                !(i > 2 && input[i-1].getType() == TokenType.WORD &&
                    input[i-1].getValue().equalsIgnoreCase("not")) &&
                !(i > 2 && (input[i-2].getType() == TokenType.WORD &&
                    input[i-2].getValue().equalsIgnoreCase("cast") &&
                    input[i-1].getType() == TokenType.LEFTPAREN)) &&
                !(inValuesClause && parenCount == 1))
            {
                // Leading whitespace is kept, so "x = null" becomes "x = :_null" with the original
                // spacing.
                element = new ReplacementElement(TokenType.BIND_VARIABLE,
                        ":_null", element.getLeadingWhitespace());
                
                if (!addedNullArg)
                {
                    // args must be non-null whenever a replacement happens. The bind gets STRING
                    // type and a null value.
                    args.add("_null", MocaType.STRING, null);
                    
                    addedNullArg = true;
                }
            }
            
            output.add(element);
        }
        
        return output.toArray(new SQLElement[output.size()]);
    }

}
