package com.belberen.moca.components.base;

import com.belberen.mad.client.MadHealthCheckRegistry;
import com.belberen.mad.client.MadMetrics;
import com.belberen.mad.health.HealthCheck;
import com.belberen.mad.health.HealthCheckReport;
import com.belberen.mad.health.HealthCheckResult;
import com.belberen.mad.health.MultiHealthCheckResult;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.SimpleResults;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Component providing access to perform and view MOCA health check data. This uses MAD to register,
 * run and access health checks that are added to the JVM.
 */
public class HealthCheckService {
    private static final Logger _logger = LogManager.getLogger(HealthCheckService.class.getName());

    /**
     * Method that will run any health checks based on the criteria. if id is set we will run all health checks
     * with this id, followed by severity followed by group. A run of all checks will be cached in a reference so
     * that later we can retrieve it. The results are returned in a MOCA results object of the following structure,
     *
     * ```
     * id, severity, status, description, group, date
     * ```
     *
     * |id |String |Unique identifier of the health check. |
     * |Severity |String |Returns a Severity enumeration that identifies the criticality of the failure. |
     * |Status |String |Returns a Status enumeration that identifies whether the health check has passed or not. |
     * |Description |String |Optional health check message |
     * |Group |String |Will return a string based on the class name of the health check. |
     * |date |datetime |Returns a date time that specifies the point in time the report was generated. |
     *
     * @param id id of the health check
     * @param severity severity of the health check
     * @param group group (or class name) of the health checks based on the packages companies and project names
     *
     * @return results of the health check
     */
    public static MocaResults runChecks(String id, String severity, String group) {
        return convertReport(runChecksRaw(id, severity, group));
    }

    /**
     * Method that will run any health checks based on the criteria. if id is set we will run all health checks
     * with this id, followed by severity followed by group. A run of all checks will be cached in a reference so
     * that later we can retrieve it. The results are returned in a MAD {@link HealthCheckReport} object that can be
     * used to obtain the results.
     *
     * @param id id of the health check
     * @param severity severity of the health check
     * @param group group (or class name) of the health checks based on the packages companies and project names
     *
     * @return results of the health check
     */
    public static synchronized HealthCheckReport runChecksRaw(String id, String severity, String group) {
        MadHealthCheckRegistry healthCheckRegistry = MadMetrics.getFactory().getHealthCheckRegistry();
        // Filters apply in priority order, so only the first non-empty one among id, severity and
        // group is used.
        if (id != null && !id.isEmpty()) {
            return healthCheckRegistry.runChecks(Collections.singleton(id));
        } else if (severity != null && !severity.isEmpty()) {
            // Severity is matched case-insensitively against its enum name.
            return healthCheckRegistry.runChecks(t -> t.getSeverity().toString().equalsIgnoreCase(severity));
        } else if (group != null && !group.isEmpty()){
            // Group is a plain prefix of the class name, so "com.a" also matches "com.ab...".
            return healthCheckRegistry.runChecks(t -> t.getClass().getName().startsWith(group));
        } else {
            // Only a full run replaces the cached report; filtered runs leave the last full report
            // untouched.
            _report.set(healthCheckRegistry.runAllChecks());
            return _report.get();
        }
    }

    /**
     * Method that will list all the available health checks on this instance. The return will be a MOCA results with a
     * couple columns ID, severity and class. These are based on what was configured in the project.
     *
     * @return results of all health checks
     */
    public static MocaResults listChecks() {
        SimpleResults res = new SimpleResults();
        res.addColumn("id", MocaType.STRING);
        res.addColumn("severity", MocaType.STRING);
        res.addColumn("class", MocaType.STRING);

        // The listing order follows the registry map's own iteration order.
        for(HealthCheck healthCheck : MadMetrics.getFactory().getHealthCheckRegistry().getChecks().values()) {
            res.addRow();
            res.setStringValue("id", healthCheck.getId());
            res.setStringValue("severity", healthCheck.getSeverity().toString());
            res.setStringValue("class", healthCheck.getClass().getName());
        }

        return res;
    }

    /**
     * Method that will get the last report that was generated when all checks were last run. The results
     * are returned in a MOCA results object of the following structure,
     *
     * ```
     * id, severity, status, description, group, date
     * ```
     *
     * |id |String |Unique identifier of the health check. |
     * |Severity |String |Returns a Severity enumeration that identifies the criticality of the failure. |
     * |Status |String |Returns a Status enumeration that identifies whether the health check has passed or not. |
     * |Description |String |Optional health check message |
     * |Group |String |Will return a string based on the class name of the health check. |
     * |date |datetime |Returns a date time that specifies the point in time the report was generated. |
     *
     * If all checks were never run then there will be no results.
     *
     * @return health check report
     *
     */
    public static MocaResults getLastReport() {
        return convertReport(getLastReportRaw());
    }

    /**
     * Method that will get the last report that was generated when all checks were last run. The results
     * are returned in a MAD {@link HealthCheckReport} object that can be used to obtain the results.
     *
     * If all checks were never run then there will be no results.
     *
     * @return health check report
     *
     */
    public static HealthCheckReport getLastReportRaw() {
        // Before any full run this returns an empty report dated now, not null.
        if (_report.get() == null) {
            return new HealthCheckReport(new HashMap<>(), new Date());
        } else {
            return _report.get();
        }
    }

    /**
     * Given a MAD {@link HealthCheckReport} object this will convert this into a MOCA results object of the following
     * structure,
     *
     * ```
     * id, severity, status, description, group, date
     * ```
     *
     * |id |String |Unique identifier of the health check. |
     * |Severity |String |Returns a Severity enumeration that identifies the criticality of the failure. |
     * |Status |String |Returns a Status enumeration that identifies whether the health check has passed or not. |
     * |Description |String |Optional health check message |
     * |Group |String |Will return a string based on the class name of the health check. |
     * |date |datetime |Returns a date time that specifies the point in time the report was generated. |
     *
     * @param report MAD health check report
     * @return MOCA results representation of the report
     */
    public static MocaResults convertReport(HealthCheckReport report) {
        SimpleResults r = new SimpleResults();
        r.addColumn("id", MocaType.STRING);
        r.addColumn("severity", MocaType.STRING);
        r.addColumn("status", MocaType.STRING);
        r.addColumn("description", MocaType.STRING);
        r.addColumn("group", MocaType.STRING);
        r.addColumn("date", MocaType.DATETIME);

        // Any failure stops conversion and returns the rows added so far, logging a warning
        // instead of throwing.
        try {
            Date date = report.getDate();
            for(Map.Entry<HealthCheck, HealthCheckResult> entry : report.getResults().entrySet()) {
                HealthCheck healthCheck = entry.getKey();
                HealthCheckResult result = entry.getValue();
                String group = getGroup(healthCheck.getClass().getName());

                addResultRow(r, date, result, healthCheck.getId(), healthCheck.getSeverity(), group);

                // If this is a multi-check we'll add results below with a descriptive id
                if(result instanceof MultiHealthCheckResult) {
                    MultiHealthCheckResult mr = (MultiHealthCheckResult)result;
                    for(Map.Entry<String, HealthCheckResult> subEntry : mr.getResults().entrySet()) {
                        HealthCheckResult subRes = subEntry.getValue();
                        String subCheckKey = subEntry.getKey();

                        // Sub-results inherit the parent's severity and group, with an id such as
                        // "db > pool".
                        addResultRow(r, date, subRes, healthCheck.getId() + " > " + subCheckKey, healthCheck.getSeverity(), group);
                    }
                }
            }
        } catch(Exception e) {
            _logger.warn("Problem creating health check report.", e);
        }

        return r;
    }

    /**
     * Method that will add a row in the moca results with the details provided.
     * @param r results object to add the row to
     * @param date data of the health check was executed
     * @param result result of executing the health check
     * @param id unique id of the health check
     * @param severity severity of the health check
     * @param group group that the health check belongs to
     */
    protected static void addResultRow(SimpleResults r, Date date, HealthCheckResult result, String id, HealthCheck.Severity severity, String group) {
        r.addRow();
        r.setStringValue("id", id);
        r.setStringValue("severity", severity.toString());
        r.setStringValue("status", result.getStatus().toString());
        // A result with no message gets a null description.
        r.setStringValue("description", prettifyMessage(result.getMessage() != null ? result.getMessage().getMessage() : null));
        r.setStringValue("group", group);
        r.setDateValue("date", date);
    }

    /**
     * Method that will return the group based on the class name, takes first 3 segments separated by a dot "."
     * @param name class name of the health check
     * @return group that the health check belongs to
     */
    protected static String getGroup(String name) {
        // The longest prefix comes first: "a.b.c.d.E" gives "a.b.c", "a.b.C" gives "a.b", and a
        // name with no dot is returned whole.
        for(int i = 3; i > 0; i--) {
            int nthDot = StringUtils.ordinalIndexOf(name, ".", i);

            if(nthDot != -1) {
                return name.substring(0, nthDot);
            }
        }

        return name;
    }

    /**
     * Method that will return a health check message, it will escape any carriage returns and new lines
     * @param message message from the health check
     * @return converted health check message
     */
    protected static String prettifyMessage(String message) {
        if(message == null) {
            return null;
        } else {
            // CRLF pairs are escaped before lone LFs, so a pair becomes the four characters \r\n
            // and is not escaped twice; a lone CR is left as is.
            return message.replaceAll("\\r\\n", "\\\\r\\\\n").replaceAll("\\n", "\\\\n");
        }
    }

    /**
     * Report object used for caching
     */
    private static final AtomicReference<HealthCheckReport> _report = new AtomicReference<>();
}
