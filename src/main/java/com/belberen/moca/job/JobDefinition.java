/*
 * Hibernate entity read and written through its getters (the @Id sits on a getter), one
 * job_definition row per job. The environment is a name-to-value map kept in job_env_definition
 * rows joined by job_id. The getters marked @Override also implement the MXBean interface, so JMX
 * shows the mapped values. Identity is the job id alone.
 */
package com.belberen.moca.job;

import com.belberen.moca.cluster.RoleDefinition;
import com.belberen.moca.probes.jobs.JobDefinitionMXBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

/**
 * A scheduled job: a command run on a cron schedule (type "cron") or every timer seconds after a
 * start delay (type "timer"), with its environment, log file and trace level. Role "*" runs on
 * every node of a cluster, any other role on the node the role is allocated to.
 */
@Entity
@Table(name = "job_definition")
public class JobDefinition implements JobDefinitionMXBean, Serializable {

    public static final String TYPE_CRON = "cron";
    public static final String TYPE_TIMER = "timer";
    public static final String ALL_ROLES = "*";

    @Override
    @Id
    @Column(name = "job_id")
    public String getJobId() {
        return _jobId;
    }

    public void setJobId(String jobId) {
        _jobId = jobId;
    }

    @Column(name = "role_id")
    public String getRoleId() {
        return _roleId;
    }

    public void setRoleId(String roleId) {
        _roleId = roleId;
    }

    @Override
    @Transient
    public RoleDefinition getRole() {
        // @Transient keeps this out of the mapping; a null role id becomes role "*", so a job
        // without a role counts as one for every node. A new RoleDefinition is built on each call.
        return new RoleDefinition(_roleId == null ? ALL_ROLES : _roleId);
    }

    @Override
    @Column(name = "name")
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    @Override
    @Column(name = "command")
    public String getCommand() {
        return _command;
    }

    public void setCommand(String command) {
        _command = command;
    }

    @Override
    @Column(name = "log_file")
    public String getLogFile() {
        return _logFile;
    }

    public void setLogFile(String logFile) {
        _logFile = logFile;
    }

    @Override
    @Column(name = "trace_level")
    public String getTraceLevel() {
        return _traceLevel;
    }

    public void setTraceLevel(String traceLevel) {
        _traceLevel = traceLevel;
    }

    @Override
    @Column(name = "schedule")
    public String getSchedule() {
        return _schedule;
    }

    public void setSchedule(String schedule) {
        _schedule = schedule;
    }

    /**
     * Integer columns allow null; JobManager rejects a timer job whose timer is null or not above
     * zero, and treats a null start delay as 0 seconds.
     */
    @Override
    @Column(name = "timer")
    public Integer getTimer() {
        return _timer;
    }

    public void setTimer(Integer timer) {
        _timer = timer;
    }

    @Override
    @Column(name = "start_delay")
    public Integer getStartDelay() {
        return _startDelay;
    }

    public void setStartDelay(Integer startDelay) {
        _startDelay = startDelay;
    }

    /**
     * numeric_boolean stores the flag as 1 or 0 in a numeric column.
     */
    @Override
    @Column(name = "overlap")
    @Type(type = "numeric_boolean")
    public boolean isOverlap() {
        return _overlap;
    }

    public void setOverlap(boolean overlap) {
        _overlap = overlap;
    }

    @Override
    @Column(name = "enabled")
    @Type(type = "numeric_boolean")
    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    @Override
    @Column(name = "type")
    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    /**
     * Eager loading reads the environment together with the definition, so the map is usable after
     * the session that loaded it has closed.
     */
    @Override
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "job_env_definition", joinColumns = @JoinColumn(name = "job_id"))
    @MapKeyColumn(name = "name")
    @Column(name = "env_value")
    public Map<String, String> getEnvironment() {
        return _environment;
    }

    public void setEnvironment(Map<String, String> environment) {
        _environment = environment;
    }

    @Override
    public int hashCode() {
        // Built from the job id alone, matching equals; a null id hashes to 0.
        return _jobId == null ? 0 : _jobId.hashCode();
    }

    /**
     * Definitions are equal by job id.
     */
    @Override
    public boolean equals(Object obj) {
        // Only the job ids are compared, so two objects with different schedules or environments
        // but the same id are equal; a null id on this object makes the result false.
        return obj instanceof JobDefinition && _jobId != null
                && _jobId.equals(((JobDefinition) obj)._jobId);
    }

    @Override
    public String toString() {
        // Returns the id itself, which is null until set.
        return _jobId;
    }

    private static final long serialVersionUID = 1L;

    private String _jobId;
    private String _roleId;
    private String _name;
    private String _command;
    private String _logFile;
    private String _traceLevel;
    private String _schedule;
    private Integer _timer;
    private Integer _startDelay;
    private boolean _overlap;
    private boolean _enabled;
    private String _type;
    /**
     * Starts as an empty map, so a new definition has no environment rather than a null one until
     * setEnvironment replaces it.
     */
    private Map<String, String> _environment = new HashMap<String, String>();
}
