/*
 * Hibernate entity for one row of job_execution, with a composite key of three @Id getters and no
 * separate id class, so the entity itself serves as its identifier; that is why it is Serializable
 * and defines equals and hashCode. Code sets the key only through the public constructor, then
 * fills end date, status and message through the setters.
 */
package com.belberen.moca.job;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One run of a job on one node: when it started and ended, its status (0, or the error code of
 * the failure) and message. Keyed by job id, node URL and start date.
 */
@Entity
@Table(name = "job_execution")
public class JobExecution implements Serializable {

    /**
     * Lets Hibernate instantiate the entity when loading rows; the key fields are then written
     * through the private setters.
     */
    protected JobExecution() {
    }

    public JobExecution(String jobId, String nodeUrl, Date startDate) {
        _jobId = jobId;
        _nodeUrl = nodeUrl;
        _startDate = startDate;
    }

    @Id
    @Column(name = "job_id")
    public String getJobId() {
        return _jobId;
    }

    @Id
    @Column(name = "node_url")
    public String getNodeUrl() {
        return _nodeUrl;
    }

    @Id
    @Column(name = "start_dt")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getStartDate() {
        return _startDate;
    }

    @Column(name = "end_dt")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getEndDate() {
        return _endDate;
    }

    public void setEndDate(Date endDate) {
        _endDate = endDate;
    }

    @Column(name = "status")
    public Integer getStatus() {
        return _status;
    }

    public void setStatus(Integer status) {
        _status = status;
    }

    @Column(name = "message")
    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        _message = message;
    }

    @SuppressWarnings("unused")
    private void setJobId(String jobId) {
        _jobId = jobId;
    }

    @SuppressWarnings("unused")
    private void setNodeUrl(String nodeUrl) {
        _nodeUrl = nodeUrl;
    }

    @SuppressWarnings("unused")
    private void setStartDate(Date startDate) {
        _startDate = startDate;
    }

    @Override
    public int hashCode() {
        // Null id or node become the text "null" in the concatenation, matching equals: for job
        // "a" and node null the string hashed is "anull". A null start date adds 0.
        return (_jobId + _nodeUrl).hashCode() + (_startDate == null ? 0 : _startDate.hashCode());
    }

    /**
     * Runs are equal by key: job, node and start (to the millisecond).
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JobExecution)) {
            return false;
        }
        JobExecution other = (JobExecution) obj;
        // String.valueOf lets a null id or node equal another null. Start dates are compared by
        // getTime, so a Date and a Timestamp holding the same millisecond match. A null start date
        // on either side gives false.
        return String.valueOf(_jobId).equals(String.valueOf(other._jobId))
                && String.valueOf(_nodeUrl).equals(String.valueOf(other._nodeUrl))
                && _startDate != null && other._startDate != null
                && _startDate.getTime() == other._startDate.getTime();
    }

    private static final long serialVersionUID = 1L;

    private String _jobId;
    private String _nodeUrl;
    private Date _startDate;
    /**
     * Null until set, as for a run that has not ended.
     */
    private Date _endDate;
    private Integer _status;
    private String _message;
}
