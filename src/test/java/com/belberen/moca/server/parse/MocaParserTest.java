/*
 * Checks that MocaParser turns command text into a tree whose text form is a normalized copy of
 * the input, and checks the side results the parser collects. Each input gets a fresh parser. The
 * command references and warnings are read only after parse() has run. Errors are checked through
 * the line and column that MocaParseException carries, both counted from 1.
 */
package com.belberen.moca.server.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.Test;

/**
 * The rules of the local syntax parser, checked through the parsed tree's text form.
 */
public class MocaParserTest {

    /**
     * Returns only the tree's text, for the tests that need no references or warnings.
     */
    private static String parse(String text) throws MocaParseException {
        return new MocaParser(text).parse().toString();
    }

    @Test
    public void testPipesSequencesAndReferences() throws MocaParseException {
        MocaParser p = new MocaParser("publish data where a = 1 | { list x where b = @a; ^list y }\n; list z");
        assertEquals("{publish data where a = 1 | {list x where b = @a; ^list y}; list z}", p.parse().toString());
        assertEquals("[list x (1:30), ^list y (1:51), list z (2:3)]", p.getCommandReferences().toString());
        assertTrue(p.getCommandReferences().get(1).isOverride());
    }

    @Test
    public void testWhereArguments() throws MocaParseException {
        // Expected output collapses the extra spaces, spaces out "a=@a" and lowercases WHERE and
        // AND, but keeps the verb LIST as written.
        assertEquals("{LIST x where a = @a and @+col and c like 'x%' and d is not null and e = dbtype() and f = 'it''s'}",
            parse("LIST  x WHERE a=@a AND @+col and c like 'x%' and d is not null and e = dbtype() and f = 'it''s'"));
        // A string may touch the next keyword, as LsQuery builds it.
        assertEquals("{publish data where f = 'a' and g = 2}", parse("publish data where f = 'a'and g = 2"));
    }

    @Test
    public void testIfElseAndCatch() throws MocaParseException {
        // The catch after an if covers the whole if; a catch inside braces covers its own unit.
        assertEquals("{if (dbtype = 'ORACLE') {[select 1 from dual] catch(-1403)} else if (@? != 0) {x y} catch(-1403, 510)}",
            parse("if (dbtype = 'ORACLE') { [select 1 from dual] catch(-1403) } else if (@? != 0) { x y } catch(-1403, 510)"));
        // Expected output puts parentheses around each side of "and", so "not" covers the whole
        // comparison "@b = 'x'".
        assertEquals("{[select a] catch(-1) | if ((@a > 1) and not (@b = 'x')) c d else e f}",
            parse("[select a] catch(-1) | if (@a > 1 and not @b = 'x') c d else e f"));
    }

    @Test
    public void testBlocksKeepTheirText() throws MocaParseException {
        // Hints, nested brackets and quoted brackets stay in the SQL; "]]" in a Groovy string does not end the script.
        String sql = "/*#limit=@offset,@limit,true*/ select [a], ']' from t where @+ut.table_name and @w:raw"
            + " and x = cast(1 as varchar(/*#nobind*/5/*#bind*/))";
        assertEquals("{[" + sql + "]}", parse("[ " + sql + " ]"));
        assertEquals("{[[return \"]]\" + job_ids]] where job_ids = 'a,b'}",
            parse("[[return \"]]\" + job_ids]] where job_ids = 'a,b'"));
    }

    @Test
    public void testErrorsCarryTheirPosition() {
        // Column 7 of "  and = 2" is the "=" where an argument name should be.
        assertError("list x where a = 1\n  and = 2", 2, 7);
        // The missing "}" is reported one column past the last character of the 8-character line.
        assertError("{ list x\n| list y", 2, 9);
        assertError("list x catch(abc)", 1, 14);
        // An unclosed string is reported at its opening quote.
        assertError("list x where a = 'b", 1, 18);
        assertError("\n  [select 1", 2, 3);
    }

    @Test
    public void testRepeatedArgumentIsAWarning() throws MocaParseException {
        // "a" and "A" count as the same argument. Column 6 is where "A" falls in " and A = 2".
        MocaParser p = new MocaParser("list x where a = 1\n and A = 2");
        p.parse();
        assertEquals("[line 2, column 6: Argument A is given more than once]", p.getWarnings().toString());
    }

    @Test
    public void testParsedTreeIsSerializable() throws MocaParseException {
        String text = "publish data where a = 1 | { list x where b = @a; ^list y }";
        assertEquals(parse(text), SerializationUtils.roundtrip(new MocaParser(text).parse()).toString());
    }

    /**
     * fail() throws AssertionError, which the catch below does not take, so input that parses
     * fails the test.
     */
    private static void assertError(String text, int line, int pos) {
        try {
            parse(text);
            fail("parsed: " + text);
        }
        catch (MocaParseException e) {
            assertEquals(e.getMessage(), line, e.getLine());
            assertEquals(e.getMessage(), pos, e.getPos());
        }
    }
}
