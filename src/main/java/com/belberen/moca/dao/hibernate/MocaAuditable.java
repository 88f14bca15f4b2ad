package com.belberen.moca.dao.hibernate;

/**
 * This interface is only meant for hibernate persistent entities.
 * This auditable specifics do not apply to JPA entities.
 * <p>
 * MocaAuditable - Marker interface for hibernate entities implementing the moca idiom.
 * 
 * <pre>
 * &lt;property name="insDt" column="INS_DT" not-null="true" type="timestamp"/&gt;
 * &lt;property name="insUserId" column="INS_USER_ID" not-null="true" type="string"/&gt;
 * &lt;property name="lastUpdDt" column="LAST_UPD_DT" not-null="true" type="timestamp" insert="false" update="false"/&gt;
 * &lt;property name="lastUpdUserId" column="LAST_UPD_USER_ID" not-null="true" type="string" insert="false" update="false"/&gt;
 * &lt;version name="lastUpdDt" column="LAST_UPD_DT" type="timestamp"/&gt;
 * </pre>
 * 
 * This interface is implemented by any hibernate entity implementing the moca idiom.
 */
public interface MocaAuditable {
}
