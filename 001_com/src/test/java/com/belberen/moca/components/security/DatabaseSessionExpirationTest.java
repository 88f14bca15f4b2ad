package com.belberen.moca.components.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.exceptions.InvalidArgumentException;
import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.db.JDBCAdapter;
import com.belberen.moca.server.exec.DefaultServerContextFactory;
import com.belberen.moca.server.exec.RegistrySystemContext;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.util.MocaUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Session expiry (J11) through the command "expire database sessions": idle sessions go, then
 * the oldest beyond the maximum count.
 */
public class DatabaseSessionExpirationTest {

    @BeforeClass
    public static void setUp() throws Exception {
        File registry = File.createTempFile("expirytest", ".registry");
        registry.deleteOnExit();
        Files.write(registry.toPath(), ("[database]\nurl=jdbc:h2:mem:expiry;MODE=Oracle;DB_CLOSE_DELAY=-1\n"
            + "username=sa\nschema=prod/db/schema.sql\n").getBytes(StandardCharsets.UTF_8));
        SystemContext sys = new RegistrySystemContext(registry);
        _globalFactory = ServerUtils.globalAttribute(ServerContextFactory.class);
        ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(),
            new DefaultServerContextFactory(sys, new JDBCAdapter(sys), null));
        ServerUtils.setupDaemonContext("EXPIRY", true, true);
        _moca = MocaUtils.currentContext();
    }

    @AfterClass
    public static void tearDown() {
        ServerUtils.getCurrentContext().close();
        if (_globalFactory == null) {
            ServerUtils.globalContext().removeAttribute(ServerContextFactory.class.getName());
        }
        else {
            ServerUtils.globalContext().putAttribute(ServerContextFactory.class.getName(), _globalFactory);
        }
    }

    @Test
    public void idleSessionsThenSurplusSessionsAreRemoved() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("id", "S" + i);
            args.put("dt", new Date(now - i * 600000L)); // idle 0, 10, 20, 30, 40 minutes
            _moca.executeSQL("insert into moca_user_auth (session_id, user_id, last_acc_dt) "
                + "values (:id, 'U', :dt)", args);
        }
        _moca.commit();

        _moca.executeCommand("expire database sessions where max_user_sessions = 10 "
            + "and user_session_timeout = 1500");
        assertEquals("S0 S1 S2", sessions());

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

    private static String sessions() throws Exception {
        StringBuilder ids = new StringBuilder();
        MocaResults res = _moca.executeSQL("select session_id from moca_user_auth order by session_id");
        while (res.next()) {
            ids.append(ids.length() == 0 ? "" : " ").append(res.getString(0));
        }
        return ids.toString();
    }

    private static ServerContextFactory _globalFactory;
    private static MocaContext _moca;
}
