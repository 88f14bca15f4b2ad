package com.belberen.moca.server.db.translate.filter.db2;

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
 * This filter adjusts "for update" clauses of select statements for DB2.
 */
public class DB2ForUpdateFilter implements TranslationFilter
{
    /**
     * This filter will check to see if we have a for update and if
     * so will ensure it is followed by "with RS" to allow DB2 to do minimal
     * locking.  Any "of" column list is kept in front of it, and a NOWAIT is
     * replaced by setting the lock timeout to zero around the statement.
     */
    public SQLElement[] filter(SQLElement[] input, BindList args,
            TranslationOptions options)
        throws TranslationException
    {
        // FOR UPDATE is rewritten only once a select has been seen; later statements in the same
        // input stay in select mode.
        List<SQLElement> output = new ArrayList<SQLElement>();
        boolean isSelect = false;
        
        for (int i = 0; i < input.length; i++)
        {
            SQLElement element = input[i];
            
            if (matchWord(element, "select"))
            {
                isSelect = true;
            }
            else if (isSelect && matchWord(element, "for") &&
                matchWord(input[i+1], "update"))
            {
                output.add(element);
                
                i++;
                
                element = input[i];
                output.add(element);

                i++;
                
                element = input[i];
                
                if (matchWord(element, "of"))
                {
                    do
                    {
                        output.add(element);
                        
                        i++;
                        
                        element = input[i];
                        
                        output.add(element);
                        
                        i++;
                        
                        element = input[i];
                    }
                    while (element.getType() == TokenType.COMMA);
                }
                
                // NOWAIT is dropped and turned into a zero lock timeout set before the statement
                // and reset afterwards.
                if (matchWord(element, "NOWAIT"))
                {
                    // Blow away the element we are looking at, since this
                    // is the same concept
                    i++;
                    
                    element = input[i];
                    
                    options.addPreStatement("SET CURRENT LOCK TIMEOUT 0");
                    options.addPostStatement("SET CURRENT LOCK TIMEOUT NULL");
                }
                
                // WITH RS is placed before the current element, which still goes into the output
                // below.
                output.add(new ReplacementElement("WITH RS"));                
            }
            
            output.add(element);
        }
        
        return (output.toArray(new SQLElement[output.size()]));
    }

    private boolean matchWord(SQLElement element, String word)
    {
        return (element.getType() == TokenType.WORD &&
                element.getValue().equalsIgnoreCase(word));
    }
}
