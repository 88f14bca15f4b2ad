package com.belberen.moca.common.search;

import com.belberen.moca.MocaInterruptedException;
import com.belberen.moca.common.service.exception.ServiceSaveException;
import com.belberen.moca.db.hibernate.HibernateTools;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.util.DaemonThreadFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.search.FullTextSession;
import org.hibernate.search.Search;

/**
 * Rebuilds the search index of every indexed entity with the Hibernate Search
 * mass indexer, at once or repeatedly on a schedule.
 */
public final class IndexService {

    private IndexService() {
    }

    /**
     * Rebuilds the index of each indexed entity in turn.
     *
     * @return per entity: "entity" (class name) and "time" (milliseconds taken)
     * @throws ServiceSaveException when an entity's index could not be rebuilt;
     *         the entities before it are rebuilt
     */
    public static List<Map<String, String>> rebuild() throws ServiceSaveException {
        FullTextSession session = Search.getFullTextSession(HibernateTools.getSession());
        List<Map<String, String>> results = new ArrayList<Map<String, String>>();
        List<IndexHistory> history = new ArrayList<IndexHistory>();
        try {
            // Entities are rebuilt one at a time, in the order the search factory returns them. A
            // failure ends the loop, so the entities after it keep their old index.
            for (Class<?> type : session.getSearchFactory().getIndexedTypes()) {
                long start = System.currentTimeMillis();
                try {
                    session.createIndexer(type).startAndWait();
                }
                catch (InterruptedException e) {
                    // This interruption comes from shutdown() stopping a scheduled rebuild. The
                    // interrupted entity gets no history entry.
                    throw new MocaInterruptedException(e);
                }
                catch (RuntimeException e) {
                    // The entry is recorded before throwing, so getStatus() names the entity that
                    // failed.
                    history.add(new Rebuild(type.getName(), start, "failed: " + e.getMessage()));
                    throw new ServiceSaveException("The index of " + type.getName() + " could not be rebuilt", e);
                }
                Rebuild rebuild = new Rebuild(type.getName(), start, "rebuilt");
                history.add(rebuild);
                Map<String, String> result = new LinkedHashMap<String, String>();
                result.put("entity", rebuild.getEntity());
                result.put("time", String.valueOf(rebuild.getDuration()));
                results.add(result);
            }
        }
        finally {
            // The list is published even on failure or interruption. It replaces the previous
            // run's list whole, so readers never see a list still being filled.
            _lastRebuild = Collections.unmodifiableList(history);
        }
        return results;
    }

    /**
     * @return the entities of the last rebuild, the one that failed included
     */
    public static List<IndexHistory> getStatus() {
        return _lastRebuild;
    }

    /**
     * Rebuilds the index every delay milliseconds (counted from the end of
     * one rebuild), the first time after delay; replaces an earlier schedule.
     */
    public static synchronized ScheduledIndexStatus schedule(long delay) {
        // Only one schedule runs at a time. The old executor is stopped first, interrupting any
        // rebuild it has under way.
        shutdown();
        _delay = delay;
        _scheduler = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory("IndexService", false));
        // Fixed delay rather than fixed rate, so two rebuilds never overlap. The executor rejects
        // a delay of zero or less.
        _next = _scheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                scheduledRebuild();
            }
        }, delay, delay, TimeUnit.MILLISECONDS);
        return getSchedule();
    }

    /**
     * Stops scheduled rebuilds; a rebuild under way is interrupted.
     */
    public static synchronized ScheduledIndexStatus shutdown() {
        if (_scheduler != null) {
            _scheduler.shutdownNow();
            _scheduler = null;
            _next = null;
        }
        return getSchedule();
    }

    public static synchronized ScheduledIndexStatus getSchedule() {
        // The next run is now plus the future's remaining delay; for example, 15000 ms left gives
        // now + 15 s. While a rebuild runs, the remaining delay can be negative.
        return _next == null ? new ScheduledIndexStatus(false, 0, null)
            : new ScheduledIndexStatus(true, _delay,
                new Date(System.currentTimeMillis() + _next.getDelay(TimeUnit.MILLISECONDS)));
    }

    private static void scheduledRebuild() {
        ServerContext context = null;
        try {
            context = ServerUtils.setupDaemonContext("IndexService", true, true);
            rebuild();
        }
        catch (Exception e) {
            _logger.error("Scheduled rebuild of the search index failed", e);
        }
        finally {
            if (context != null) {
                context.close();
            }
            // This runs even when setup failed, so the pooled thread carries no context into its
            // next run.
            ServerUtils.removeCurrentContext();
        }
    }

    /**
     * The rebuild of one entity's index, as listed by {@link IndexService#getStatus()}.
     */
    public static class Rebuild implements IndexHistory {

        Rebuild(String entity, long start, String status) {
            _entity = entity;
            _start = new Date(start);
            // The duration is taken at construction, so a Rebuild must be built as soon as
            // indexing ends.
            _duration = System.currentTimeMillis() - start;
            _status = status;
        }

        public String getEntity() {
            return _entity;
        }

        public Date getStart() {
            return _start;
        }

        /**
         * @return milliseconds
         */
        public long getDuration() {
            return _duration;
        }

        /**
         * @return "rebuilt", or "failed: " and the reason
         */
        public String getStatus() {
            return _status;
        }

        private final String _entity;
        private final Date _start;
        private final long _duration;
        private final String _status;
    }

    private static final Logger _logger = LogManager.getLogger(IndexService.class);
    /**
     * Volatile because the scheduler thread writes it while request threads read it without a
     * lock.
     */
    private static volatile List<IndexHistory> _lastRebuild = Collections.emptyList();
    /**
     * These three fields are read and written only under the class lock.
     */
    private static ScheduledExecutorService _scheduler;
    private static ScheduledFuture<?> _next;
    private static long _delay;
}
