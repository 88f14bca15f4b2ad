/*
 * Checks the SQL rewrites of single translation filters, and of small groups of them, by running
 * each statement through an anonymous filter translator built for that call. Bind variables and
 * pre/post statements that the filters produce end up in the shared binds and options fields,
 * which tests check after translating. A statement run with no filters must come back character
 * for character, and statements that cannot be parsed or rewritten must raise
 * TranslationException.
 */
package com.belberen.moca.server.db.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaType;
import com.belberen.moca.server.db.BindList;
import com.belberen.moca.server.db.DBType;
import com.belberen.moca.server.db.nodb.PoolListener;
import com.belberen.moca.server.db.translate.filter.AutoBindFilter;
import com.belberen.moca.server.db.translate.filter.CommentFilter;
import com.belberen.moca.server.db.translate.filter.CommentHintFilter;
import com.belberen.moca.server.db.translate.filter.TranslationFilter;
import com.belberen.moca.server.db.translate.filter.UnbindFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2EmptyStringFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2ForUpdateFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2FunctionFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2RownumFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2SimpleFunctionFilter;
import com.belberen.moca.server.db.translate.filter.db2.DB2SimpleWordFilter;
import com.belberen.moca.server.db.translate.filter.db2.NullCastFilter;
import com.belberen.moca.server.db.translate.filter.mssql.MSOrderedJoinHintFilter;

import org.junit.Test;

/**
 * The rewrites of the translation filters, run through a filter chain as a dialect runs them.
 */
public class TranslationFiltersTest {

    /**
     * JUnit 4 creates a new test instance for every test method, so each test starts with empty
     * binds and empty options.
     */
    private final BindList _binds = new BindList();
    private final TranslationOptions _options = new TranslationOptions();

    /**
     * The given filters become the first filter array and the second array is empty. The pool
     * listener is never asked for here, so the override returns null.
     */
    private String translate(String sql, TranslationFilter... filters) throws TranslationException {
        AbstractFilterTranslator dialect = new AbstractFilterTranslator(filters, new TranslationFilter[0], DBType.ORACLE) {
            public PoolListener getPoolListener(String isolationLevel) {
                return null;
            }
        };
        return dialect.translateStatement(sql, _binds, true, _options);
    }

    @Test
    public void testUntouchedStatementIsWrittenBackAsItWas() throws TranslationException {
        // This statement covers doubled quotes, a bind, an exponent number, both kinds of comment,
        // a quoted identifier, two-character operators and trailing blanks. With no filters, each
        // of these has to be written back exactly.
        String sql = "select a.b, 'it''s', :x, 1.5e3 /* c */ from \"T\" -- end\n where a<>1 and b>=2 || 'x';  ";
        assertEquals(sql, translate(sql));
        try {
            // A string literal that is never closed cannot be tokenized, so translation is
            // expected to fail.
            translate("select 'open from t");
            fail();
        }
        catch (TranslationException expected) {
        }
    }

    @Test
    public void testFunctionRewrites() throws TranslationException {
        // decode pairs become WHEN clauses, where null compares with IS NULL and a leftover last
        // argument becomes ELSE. round without a scale gets 0, and to_date without a format gets
        // 'YYYYMMDDHH24MISS'. The moca_util date helpers become DAYS arithmetic.
        assertEquals("select CASE WHEN a IS NULL THEN 'n' WHEN a = 1 THEN RTRIM(CHAR(d)) ELSE 'z' END,"
                + " round(x, 0), trunc(x, 2), TIMESTAMP_FORMAT('20240101', 'YYYYMMDDHH24MISS'),"
                + " d + (3) DAYS, (DAYS(d1) - DAYS(d2)) from t",
            translate("select decode(a, null, 'n', 1, to_char(d), 'z'), round(x), trunc(x, 2),"
                + " to_date('20240101'), d + moca_util.days(3), moca_util.date_diff_days(d1,d2) from t",
                new DB2FunctionFilter()));
        try {
            // decode with a single search value and no result has no valid CASE form, so the
            // filter rejects it.
            translate("select decode(a, 1) from t", new DB2FunctionFilter());
            fail();
        }
        catch (TranslationException expected) {
        }
    }

    @Test
    public void testWordAndFunctionRenames() throws TranslationException {
        // nvl is renamed to COALESCE, sysdate becomes a timestamp built from the current date and
        // time, and dual becomes SYSIBM.SYSDUMMY1.
        assertEquals("select COALESCE(a, 0), TIMESTAMP(CURRENT DATE, CURRENT TIME) from SYSIBM.SYSDUMMY1",
            translate("select nvl(a, 0), sysdate from dual", new DB2SimpleFunctionFilter(), new DB2SimpleWordFilter()));
    }

    @Test
    public void testRownumBecomesRowLimitOfItsQuery() throws TranslationException {
        // The value 3 bound to n lets the outer rownum <= :n turn into a constant row limit.
        _binds.add("n", MocaType.INTEGER, 3);
        // Each rownum condition becomes 1 = 1, and its own query gets a FETCH FIRST clause. The
        // strict rownum < 6 becomes 5 rows and rownum <= 3 becomes 3, with the inner limit placed
        // after the inner order by.
        assertEquals("select * from (select a from t where 1 = 1 order by a FETCH FIRST 5 ROWS ONLY) x"
                + " where b = 1 and 1 = 1 FETCH FIRST 3 ROWS ONLY",
            translate("select * from (select a from t where rownum < 6 order by a) x where b = 1 and rownum <= :n",
                new DB2RownumFilter()));
    }

    @Test
    public void testLiteralsBoundExceptInNobindRegion() throws TranslationException {
        // String literals are bound, so 'x' becomes :_ab0, while the number 5 stays literal.
        // Between the nobind markers, :b is replaced by its value quoted with the apostrophe
        // doubled and 'y' stays as written. After the bind marker, :b stays a bind. CommentFilter
        // then removes both markers and leaves their spaces behind.
        _binds.add("b", MocaType.STRING, "o'k");
        assertEquals("select * from t where a = :_ab0 and n = 5 and  b = 'o''k' and c = 'y'  and d = :b",
            translate("select * from t where a = 'x' and n = 5 and /*#nobind*/ b = :b and c = 'y' /*#bind*/ and d = :b",
                new AutoBindFilter(false), new UnbindFilter(false), new CommentFilter()));
        assertEquals("x", _binds.getValue("_ab0"));
    }

    @Test
    public void testHintsAndComments() throws TranslationException {
        // The line hint becomes a block hint. ORDERED_ALL is taken out of it and expressed as the
        // trailing OPTION (FORCE ORDER) clause.
        assertEquals("select /*+ FIRST_ROWS */\n a from t  OPTION (FORCE ORDER) ",
            translate("select --+ ORDERED_ALL FIRST_ROWS\n a from t", new CommentHintFilter(), new MSOrderedJoinHintFilter()));
        // The block comment between two words becomes one space. The line comment is removed but
        // its newline stays.
        assertEquals("select a \nfrom t", translate("select/*x*/a -- c\nfrom t", new CommentFilter()));
    }

    @Test
    public void testDB2NullsAndLocking() throws TranslationException {
        // Both the empty string and = null become the bind :_null, and the next assertion shows it
        // is typed as STRING. The is null test is left as it is.
        assertEquals("update t set a = :_null where b is null and c = :_null",
            translate("update t set a = '' where b is null and c = null", new DB2EmptyStringFilter(), new NullCastFilter()));
        assertEquals(MocaType.STRING, _binds.getType("_null"));
        // nowait becomes WITH RS and adds a lock timeout of 0 before the statement, plus a
        // statement after it that sets the timeout back to NULL.
        assertEquals("select a from t for update of a WITH RS",
            translate("select a from t for update of a nowait", new DB2ForUpdateFilter()));
        // Both lists print in their toString form, so the expected text is the two bracketed lists
        // joined together.
        assertEquals("[SET CURRENT LOCK TIMEOUT 0][SET CURRENT LOCK TIMEOUT NULL]",
            _options.getPreStatements().toString() + _options.getPostStatements());
    }
}
