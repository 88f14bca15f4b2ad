/*
 * Opens a daemon on an H2 database built from the shipped schema and adds the audited_item table.
 * It builds the Spring configuration once so the audit interceptor is registered, then exercises
 * Hibernate through a GenericHibernateDAO and two concrete DAOs. The tests cover audit stamping
 * from the USR_ID system variable, one session per transaction and rollback, the NOUSER default,
 * the user-authentication DAO, and the role DAO's star filter and row lock. Each test ends with a
 * commit or rollback, so the next starts in a new transaction on the shared static context.
 */
package com.belberen.moca.db.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaResults;
import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.cluster.dao.hibernate.RoleDefinitionHibernateDAO;
import com.belberen.moca.common.config.MocaHibernateDAOConfiguration;
import com.belberen.moca.dao.hibernate.GenericHibernateDAO;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.session.UserAuthentication;
import com.belberen.moca.server.session.dao.hibernate.UserAuthenticationHibernateDAO;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Entities read and written through Hibernate with the audit interceptor,
 * on the engine's connection to an H2 database made from the shipped schema, and the session and
 * DAO rules it rests on.
 */
public class HibernateToolsTest {

    @BeforeClass
    public static void setUpDaemonContext() throws Exception {
        _moca = DaemonDatabase.open("HIB", DaemonDatabase.SCHEMA);
        // Created by SQL here, with columns matching AuditedItem's fields.
        _moca.executeSQL("create table audited_item (item_id varchar2(20) primary key, "
            + "item_name varchar2(40), vc_label varchar2(20), ins_dt date, ins_user_id varchar2(40), "
            + "last_upd_dt date, last_upd_user_id varchar2(40))");
        // the program's Spring configuration registers the audit interceptor
        new AnnotationConfigApplicationContext(MocaHibernateDAOConfiguration.class).close();
    }

    @AfterClass
    public static void restoreGlobalFactory() {
        DaemonDatabase.close();
    }

    @Test
    public void testAuditedEntitySavedThroughDaoGetsAuditColumnsAndReadsBack() throws Exception {
        // USR_ID is lower-case jdoe; the stored JDOE shows the stamp is upper-cased.
        _moca.putSystemVariable("USR_ID", "jdoe");
        AuditedItem item = new AuditedItem();
        item.setItemId("A1");
        item.setName("first");
        _items.persist(item);
        _moca.commit();

        MocaResults res = _moca.executeSQL(
            "select item_name, ins_user_id, last_upd_user_id, ins_dt from audited_item where item_id = 'A1'");
        assertTrue(res.next());
        assertEquals("first", res.getString("item_name"));
        assertEquals("JDOE", res.getString("ins_user_id"));
        assertEquals("JDOE", res.getString("last_upd_user_id"));
        assertNotNull(res.getValue("ins_dt"));
        // Ends the transaction, so the read below runs in a new session and returns a different
        // object.
        _moca.commit();

        _moca.putSystemVariable("USR_ID", "asmith");
        AuditedItem read = _items.read("A1");
        assertNotSame(item, read);
        assertEquals("first", read.getName());
        Calendar insDt = Calendar.getInstance();
        insDt.setTime(read.getInsDt());
        // The insert date reads back with 0 milliseconds, so it is stored without them.
        assertEquals(0, insDt.get(Calendar.MILLISECOND));
        // Only the loaded object changes; the commit writes it, stamping last update with ASMITH
        // while the insert user stays JDOE.
        read.setName("second");
        _moca.commit();

        AuditedItem changed = _items.read("A1");
        assertEquals("second", changed.getName());
        assertEquals("JDOE", changed.getInsUserId());
        assertEquals("ASMITH", changed.getLastUpdUserId());
        _moca.commit();
        // Cleared so no user name carries into other tests, such as the one expecting NOUSER.
        _moca.removeSystemVariable("USR_ID");
    }

    @Test
    public void testOneSessionPerTransactionAndRollbackDiscardsIt() throws Exception {
        AuditedItem item = new AuditedItem();
        item.setItemId("R1");
        _items.persist(item);
        // Two calls within one transaction return the same session.
        assertSame(HibernateTools.getSession(), HibernateTools.getSession());
        // The criteria query in the same session already sees the persisted item before any
        // commit.
        assertEquals(1, _items.createEmptyCriteria().eq("itemId", "R1").list().size());
        _moca.rollback();

        // After rollback the session in use no longer holds item, and the row is gone.
        assertFalse(HibernateTools.getSession().contains(item));
        assertNull(_items.read("R1"));
        _moca.commit();
    }

    @Test
    public void testUnknownUserIsStampedNoUser() throws Exception {
        AuditedItem item = new AuditedItem();
        item.setItemId("N1");
        _items.persist(item);
        _moca.commit();
        // No USR_ID is set, so the insert user is stamped NOUSER.
        assertEquals("NOUSER", _items.read("N1").getInsUserId());
        _moca.commit();
    }

    @Test
    public void testUserAuthenticationDao() throws Exception {
        UserAuthenticationHibernateDAO dao = new UserAuthenticationHibernateDAO();
        UserAuthentication auth = new UserAuthentication();
        auth.setSessionId("S1");
        auth.setUserId("JDOE");
        dao.persist(auth);
        _moca.commit();

        assertTrue(dao.exists("S1"));
        assertEquals("JDOE", dao.readAll().get(0).getUserId());
        dao.delete("S1");
        // S2 never existed; deleting it does not throw, and the commit still goes through.
        dao.delete("S2");
        _moca.commit();
        assertFalse(dao.exists("S1"));
        assertTrue(dao.readAll().isEmpty());
        _moca.commit();
    }

    @Test
    public void testRoleDefinitionDaoSkipsStarAndLocksRows() throws Exception {
        // The star role plus two named roles; readAllWithoutStar must leave the star out.
        for (String role : Arrays.asList("*", "alpha", "beta")) {
            _moca.executeSQL("insert into role_definition (role_id) values (:role)",
                Collections.singletonMap("role", role));
        }
        _moca.commit();
        final RoleDefinitionHibernateDAO dao = new RoleDefinitionHibernateDAO();
        List<RoleDefinition> roles = dao.readAllWithoutStar();
        // Sorted before comparing, so the order the DAO returns does not matter.
        Collections.sort(roles);
        assertEquals(Arrays.asList(new RoleDefinition("alpha"), new RoleDefinition("beta")), roles);

        assertTrue(dao.lockRow(new RoleDefinition("alpha"), true));
        // Locking returns false for gamma, which has no row.
        assertFalse(dao.lockRow(new RoleDefinition("gamma"), true));
        // another context cannot take the lock without waiting
        boolean lockedElsewhere = Executors.newSingleThreadExecutor().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The other thread sets up its own daemon context, HIB2, so its lock attempt runs
                // in a separate transaction; the finally block closes that context.
                ServerUtils.setupDaemonContext("HIB2", true, true);
                try {
                    return dao.lockRow(new RoleDefinition("alpha"), true);
                }
                finally {
                    ServerUtils.getCurrentContext().close();
                }
            }
        }).get();
        // While this thread holds alpha's lock, the other context gets false.
        assertFalse(lockedElsewhere);
        // Committing ends the transaction that held the lock on alpha.
        _moca.commit();
    }

    private static MocaContext _moca;
    /**
     * A DAO over AuditedItem keyed by String, made as an anonymous subclass; as an instance field
     * it is created for each test instance.
     */
    private final GenericHibernateDAO<AuditedItem, String> _items =
        new GenericHibernateDAO<AuditedItem, String>(AuditedItem.class) {
        };
}
