package com.belberen.moca.db.hibernate;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.TransactionHook;
import com.belberen.moca.server.db.DBType;
import com.belberen.moca.util.MocaUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.mapping.PersistentClass;

/**
 * Joins Hibernate to the command engine. The mapped entities are those named by the
 * <code>mapping</code> elements (<code>class</code> for an annotated entity, <code>resource</code>
 * for an hbm.xml file) of every {@value #CONFIG_FILE} on the class path. Sessions run on the
 * database connection of the current context's transaction: one session per transaction, flushed
 * before the commit and closed when the transaction ends.
 */
public class HibernateTools {

    public static final String CONFIG_FILE = "hibernate.cfg.xml";

    /**
     * @return the session of the current context's transaction, opened on the first call
     */
    public static Session getSession() {
        MocaContext moca = MocaUtils.currentContext();
        // The session is stored as a transaction attribute, so each transaction gets its own
        // session and a new one is opened after a commit or rollback.
        Session session = (Session) moca.getTransactionAttribute(SESSION_ATTRIBUTE);
        if (session == null) {
            // Final so the hook below can capture it. The session runs on the engine's connection,
            // not one from Hibernate.
            final Session opened = getSessionFactory(moca).withOptions()
                .connection(moca.getDb().getConnection())
                .interceptor(_interceptors.newInstance(moca))
                .openSession();
            // A Hibernate transaction lets queries flush pending changes first; it ends after
            // the engine's commit (committing nothing more on the connection) or is dropped with
            // the session after a rollback.
            final Transaction transaction = opened.beginTransaction();
            moca.setTransactionAttribute(SESSION_ATTRIBUTE, opened);
            moca.addTransactionHook(new TransactionHook() {
                @Override
                public void beforeCommit(MocaContext context) throws MocaException {
                    // Pending changes are written on the shared connection before the engine
                    // commits, so they are part of that commit.
                    opened.flush();
                    _flushed = true;
                }

                @Override
                public void afterCompletion(MocaContext context, boolean success) {
                    try {
                        // A failed flush leaves _flushed false and a rollback gives success false,
                        // so nothing is committed here in either case; the session is closed
                        // either way.
                        if (_flushed && success) {
                            transaction.commit();
                        }
                    }
                    finally {
                        opened.close();
                    }
                }

                private boolean _flushed;
            });
            session = opened;
        }
        return session;
    }

    /**
     * @return the session factory, built on the first call with the dialect of the context's
     *         database
     */
    public static synchronized SessionFactory getSessionFactory(MocaContext moca) {
        // Built only once. The dialect comes from the database of the first caller's context and
        // is kept for all later calls.
        if (_sessionFactory == null) {
            HibernateConfiguration cfg = getConfiguration();
            String dbType = moca.getDb().getDbType();
            // MSSQL and H2 are matched by name; any other type gets the Oracle dialect.
            cfg.setProperty(AvailableSettings.DIALECT,
                DBType.MSSQL.name().equals(dbType) ? UnicodeSQLServerDialect.class.getName()
                : DBType.H2.name().equals(dbType) ? H2Dialect.class.getName()
                : Oracle10gDialect.class.getName());
            _sessionFactory = cfg.buildSessionFactory(
                new StandardServiceRegistryBuilder().applySettings(cfg.getProperties()).build());
        }
        return _sessionFactory;
    }

    /**
     * Adds an interceptor to the sessions opened from now on.
     */
    public static void registerInterceptor(MocaContextAwareInterceptor interceptor) {
        _interceptors.registerInterceptor(interceptor);
    }

    /**
     * @return each mapped class with the name of its table
     */
    public static Map<PersistentClass, String> getClassToTableMap() {
        // Linked, so the map keeps the order in which the configuration lists the mappings.
        Map<PersistentClass, String> map = new LinkedHashMap<PersistentClass, String>();
        @SuppressWarnings("unchecked")
        Iterator<PersistentClass> classes = getConfiguration().getClassMappings();
        while (classes.hasNext()) {
            PersistentClass persistentClass = classes.next();
            map.put(persistentClass, persistentClass.getTable().getName());
        }
        return map;
    }

    /**
     * @return the hbm.xml resources of the mapping
     */
    public static List<String> getResources() {
        return getConfiguration().getResources();
    }

    /**
     * Shares the class lock with getSessionFactory; the nested call from there reenters it.
     */
    private static synchronized HibernateConfiguration getConfiguration() {
        if (_configuration == null) {
            HibernateConfiguration cfg = new HibernateConfiguration();
            // Connections come from the engine's transactions, never from Hibernate.
            cfg.setProperty(AvailableSettings.CONNECTION_PROVIDER,
                NoWarnConnectionProvider.class.getName());
            // Keeps Hibernate from opening a connection at build time to read JDBC metadata, since
            // it has no connections of its own.
            cfg.setProperty("hibernate.temp.use_jdbc_metadata_defaults", "false");
            try {
                // Every matching file on the class path is applied to one configuration, in class
                // loader order.
                for (URL url : Collections.list(Thread.currentThread().getContextClassLoader()
                        .getResources(CONFIG_FILE))) {
                    cfg.configure(url);
                }
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cfg.buildMappings();
            _configuration = cfg;
        }
        return _configuration;
    }

    private static final String SESSION_ATTRIBUTE = HibernateTools.class.getName() + ".session";
    private static final DelegatingMocaInterceptorFactory _interceptors =
        new DelegatingMocaInterceptorFactory();
    private static HibernateConfiguration _configuration;
    private static SessionFactory _sessionFactory;
}
