/*
 * Base for resources identified by a primary key, without the web utility and factory fields;
 * equality, hashing and the string form all go through the protected pk.
 */
package com.belberen.moca.web.rest.resources;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public abstract class AbstractIdentifiableWebResource<ResourcePKType extends WebResourcePK> 
    implements IdentifiableWebResource<ResourcePKType> {

    protected ResourcePKType pk;

    @Override
    public int hashCode() {
        // Throws NullPointerException while pk is null, so set the pk before putting instances in
        // hashed collections.
        return this.pk.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (!(obj instanceof AbstractIdentifiableWebResource<?>)) {
            return false;
        } else {
            AbstractIdentifiableWebResource<?> other = (AbstractIdentifiableWebResource<?>)obj;
            // If a PK is missing they aren't equal
            if (this.pk == null || other.pk == null) {
                return false;
            } 
            
            return this.pk.equals(other.pk);
        }
    }
    
    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this);
        tsb.append("pk",
            ToStringBuilder.reflectionToString(this.getPk(), ToStringStyle.SHORT_PREFIX_STYLE));
        return tsb.toString();
    }

    @Override
    public ResourcePKType getPk() {
        return this.pk;
    }

    @Override
    public void setPk(ResourcePKType pk) {
        this.pk = pk;
    }

}
