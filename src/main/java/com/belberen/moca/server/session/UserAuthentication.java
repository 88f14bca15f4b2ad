/*
 * JPA entity for one persisted session row in the moca_user_auth table. The mapping annotations
 * sit on the getters, so the persistence provider reads and writes the columns through these
 * accessors. Date values go through DateUtils.copyDate on both get and set. Identity is the
 * session ID alone, and it is used for both equality and hashing.
 */
package com.belberen.moca.server.session;

import com.belberen.moca.util.DateUtils;
import com.belberen.moca.web.console.Authentication;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="moca_user_auth")
public class UserAuthentication implements Serializable {

    private String sessionId;
    private String userId;
    private Date createdDate;
    private Date lastAccessedDate;
    private Authentication.Role role;
    /**
     * Holds the session environment map as a JSON string, written and read by
     * UserAuthenticationConversionUtil.
     */
    private String environment;
    
    @Id
    @Column(name="session_id")
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    @Column(name="user_id")
    public String getUserId() {
        return userId;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    @Column(name="create_dt")
    public Date getCreatedDate() {
        return DateUtils.copyDate(createdDate);
    }
    
    public void setCreatedDate(Date createdDate) {
        this.createdDate = DateUtils.copyDate(createdDate);
    }
    
    @Column(name="last_acc_dt")
    public Date getLastAccessedDate() {
        return DateUtils.copyDate(lastAccessedDate);
    }
    
    public void setLastAccessedDate(Date lastAccessedDate) {
        this.lastAccessedDate = DateUtils.copyDate(lastAccessedDate);
    }
    
    /**
     * The role is stored as the enum constant's name, so reordering Role's constants does not
     * change values already stored.
     */
    @Enumerated(EnumType.STRING)
    @Column(name="auth_role")
    public Authentication.Role getRole() {
        return role;
    }
    
    public void setRole(Authentication.Role role) {
        this.role = role;
    }
    
    @Column(name="env")
    public String getEnvironment() {
        return environment;
    }
    
    public void setEnvironment(String environment) {
        this.environment = environment;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof UserAuthentication)) {
            return false;
        }
        // An entity with a null or empty session ID equals only itself, through the identity check
        // above, and never another instance.
        if (this.sessionId == null || this.sessionId.isEmpty()) {
            return false;
        }
        UserAuthentication other = (UserAuthentication) obj;
        // The other side is read through its getter rather than its field, so subclasses or
        // proxies that populate the value through the accessor compare correctly.
        if (other.getSessionId() == null || other.getSessionId().isEmpty()) {
            return false;
        }
        return this.sessionId.equals(other.getSessionId());
    }

    @Override
    public final int hashCode() {
        int hashVal = 0;
        // Since hashVal starts at 0, the result is just the session ID's hash, or 0 when it is
        // null. Objects that are equal share a session ID, so they also share a hash.
        hashVal = hashVal * 37 + (this.sessionId == null ? 0 : this.sessionId.hashCode());
        return hashVal;
    }

    private static final long serialVersionUID = -263281468842414348L;
}
