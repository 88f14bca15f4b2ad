/*
 * Wraps typed bind variables in DB2 cast expressions during SQL translation. The string size
 * buckets are loaded once, when the class is initialized. For each bind token, filter tracks
 * parenthesis depth and whether a VALUES clause has started, and it checks the preceding tokens to
 * decide whether to cast. The element array is copied to a new array, and only the cast binds are
 * replaced.
 */
package com.belberen.moca.server.db.translate.filter.db2;

import com.belberen.moca.MocaInterruptedException;
import com.belberen.moca.MocaType;
import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.translate.ReplacementElement;
import com.belberen.moca.server.db.translate.SQLElement;
import com.belberen.moca.server.db.translate.TokenType;
import com.belberen.moca.server.db.translate.TranslationException;
import com.belberen.moca.server.db.translate.TranslationOptions;
import com.belberen.moca.server.db.translate.filter.TranslationFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This filter wraps bind variables of a known type in cast expressions,
 * except where they follow a comparison operator, are already cast, or are
 * directly inside a VALUES list.  String binds are cast to a size bucket read
 * from the {@code BindCastFilter.stringBuckets} property in the filter
 * properties, which should be a comma separated list of integer sizes.
 */
public class BindCastFilter implements TranslationFilter
{
    /**
     * The buckets to use for casting string data for DB2 syntax
     */
    private static final int[] _STRING_BUCKETS;
    
    /**
     * Any failure here aborts class initialization, so the filter cannot be used at all. A missing
     * resource, a missing key or an unreadable file gives IllegalArgumentException, and an
     * interrupted read gives MocaInterruptedException.
     */
    static
    {
        // The resource path is relative to this class's package.
        InputStream in = BindCastFilter.class.getResourceAsStream(
                "resources/filter.properties");
        Properties buildProperties = new Properties();
        
        if (in == null)
        {
            throw new IllegalArgumentException(
                    "Unable to load filter properties");
        }

        try
        {
            buildProperties.load(in);
            
            String bucketList = buildProperties
                    .getProperty("BindCastFilter.stringBuckets");
            
            if (bucketList == null)
            {
                throw new IllegalArgumentException(
                        "Unable to read string casting parameter");
            }
            
            String[] buckets = bucketList.split(",");
            
            _STRING_BUCKETS = new int[buckets.length];
                
            for (int i = 0; i < buckets.length; i++)
            {
                // Integer.parseInt accepts no spaces, so a list such as "10, 50" fails with
                // NumberFormatException.
                _STRING_BUCKETS[i] = Integer.parseInt(buckets[i]);
            }
        }
        catch (InterruptedIOException e)
        {
            throw new MocaInterruptedException(e);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException(
                    "Unable to read filter properties", e);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException(
                    "Illegal string casting size", e);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException ignore)
            {
                /**
                 * Checkstyle: IGNORE check
                 */
            }
        }
    }
    
    public SQLElement[] filter(SQLElement[] input, BindList args,
            TranslationOptions options)
        throws TranslationException
    {
        List<SQLElement> output = new ArrayList<SQLElement>();
        
        // Depth rises at each left parenthesis and falls at each right one, so depth 1 after
        // VALUES means a bind sits directly in the value list.
        int parenCount = 0;
        boolean inValuesClause = false;
        
        for (int i = 0; i < input.length; i++)
        {
            SQLElement element = input[i];
            
            if (element.getType() == TokenType.SEMICOLON)
            {
                // A semicolon ends the VALUES state so the next statement starts without it.
                inValuesClause = false;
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
                element.getValue().equalsIgnoreCase("VALUES"))
            {
                inValuesClause = true;
            }
            else if (element.getType() == TokenType.BIND_VARIABLE)
            {
                // A bind is cast only outside a top-level VALUES list, when not right after a
                // comparison operator, when not already written as cast(:x, and when bind types
                // are available.
                if (!(inValuesClause && parenCount == 1)
                        && input[i-1].getType() != TokenType.LT
                        && input[i-1].getType() != TokenType.GT
                        && input[i-1].getType() != TokenType.LE
                        && input[i-1].getType() != TokenType.GE
                        && input[i-1].getType() != TokenType.NE
                        && input[i-1].getType() != TokenType.EQ
                        && args != null && (i <= 2 ||
                            !(input[i-2].getType() == TokenType.WORD &&
                            input[i-2].getValue().equalsIgnoreCase("cast") &&
                            input[i-1].getType() == TokenType.LEFTPAREN)))
                {
                    // The first character, the bind prefix, is removed so the name matches the
                    // BindList key.
                    String bindName = element.getValue().substring(1);
                    MocaType type = args.getType(bindName);
                    String castType = null;
                    
                    if (type == MocaType.INTEGER)
                    {
                        castType = "INTEGER";
                    }
                    else if (type == MocaType.DOUBLE)
                    {
                        castType = "DOUBLE";
                    }
                    else if (type == MocaType.DATETIME)
                    {
                        // Datetime binds are cast to a 30-character string.
                        castType = "VARCHAR(30)";
                    }
                    else if (type == MocaType.STRING)
                    {
                        int size = args.getSize(bindName);
                        int castSize = 1;
                        
                        // Smallest bucket that fits, or the last one
                        for (int s = 0; s < _STRING_BUCKETS.length; s++)
                        {
                            castSize = _STRING_BUCKETS[s];
                                    
                            if (size <= castSize)
                            {
                                break;
                            }
                        }
                        
                        castType = "VARCHAR(" + castSize + ")";
                    }
                    
                    // Binds of other or unknown types pass through unchanged.
                    if (castType != null)
                    {
                        // For an integer bind :qty, this produces "cast(:qty as INTEGER)".
                        element = new ReplacementElement(
                                "cast(" + element.getValue() + " as " +
                                castType + ")");
                    }
                }
            }
            
            output.add(element);
        }
        
        return output.toArray(new SQLElement[output.size()]);
    }

}
