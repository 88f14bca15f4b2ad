/*
 * Inserts five sessions into moca_user_auth with last-access times ten minutes apart. It then runs
 * "expire database sessions" twice and reads the survivors back through sessions(). The first
 * run's timeout removes the idle sessions and the second run's maximum trims the rest to the
 * newest. A maximum of 0 is refused with the InvalidArgumentException code.
 */
package com.belberen.moca.components.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.db.hibernate.DaemonDatabase;
import com.belberen.moca.exceptions.InvalidArgumentException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Session expiry through the command "expire database sessions": idle sessions go, then
 * the oldest beyond the maximum count.
 */
public class DatabaseSessionExpirationTest {

    @BeforeClass
    public static void setUp() throws Exception {
        _moca = DaemonDatabase.open("EXPIRY", DaemonDatabase.SCHEMA);
    }

    @AfterClass
    public static void tearDown() {
        DaemonDatabase.close();
    }

    @Test
    public void idleSessionsThenSurplusSessionsAreRemoved() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("id", "S" + i);
            // i * 600000 ms is i * 10 minutes, so S0 is the newest and S4 the oldest.
            args.put("dt", new Date(now - i * 600000L)); // idle 0, 10, 20, 30, 40 minutes
            _moca.executeSQL("insert into moca_user_auth (session_id, user_id, last_acc_dt) "
                + "values (:id, 'U', :dt)", args);
        }
        _moca.commit();

        // The timeout of 1500 works out as seconds (25 minutes): S3 at 30 and S4 at 40 minutes go,
        // S2 at 20 stays. A maximum of 10 is above the five sessions and removes none.
        _moca.executeCommand("expire database sessions where max_user_sessions = 10 "
            + "and user_session_timeout = 1500");
        assertEquals("S0 S1 S2", sessions());

        // Three sessions remain and the maximum is 2, so the oldest, S2, goes.
        _moca.executeCommand("expire database sessions where max_user_sessions = 2");
        assertEquals("S0 S1", sessions());
    }

    @Test
    public void aMaximumBelowOneIsRefused() throws Exception {
        try {
            _moca.executeCommand("expire database sessions where max_user_sessions = 0");
            fail();
        }
        catch (MocaException e) {
            assertEquals(InvalidArgumentException.CODE, e.getErrorCode());
        }
    }

    /**
     * Session ids in session_id order, joined with single spaces; an empty table gives "".
     */
    private static String sessions() throws Exception {
        StringBuilder ids = new StringBuilder();
        MocaResults res = _moca.executeSQL("select session_id from moca_user_auth order by session_id");
        while (res.next()) {
            ids.append(ids.length() == 0 ? "" : " ").append(res.getString(0));
        }
        return ids.toString();
    }

    private static MocaContext _moca;
}
