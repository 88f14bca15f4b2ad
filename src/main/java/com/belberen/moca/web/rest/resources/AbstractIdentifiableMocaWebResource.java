/*
 * A web resource whose identity is its primary key: equality and hashing delegate to the pk, and
 * toString prints the pk's fields by reflection.
 */
package com.belberen.moca.web.rest.resources;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class AbstractIdentifiableMocaWebResource<ResourcePKType extends WebResourcePK> 
            extends AbstractMocaWebResource implements IdentifiableWebResource<ResourcePKType> {

    public ResourcePKType _pk;

    @Override
    public ResourcePKType getPk() {
        return this._pk;
    }

    @Override
    public void setPk(ResourcePKType pk) {
        this._pk = pk;
    }

    @Override
    public int hashCode() {
        // The pk must be set before hashing, because a null pk makes this throw
        // NullPointerException even though equals accepts a null pk.
        return this._pk.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this == obj) {
            return true;
        } else if (!(obj instanceof AbstractIdentifiableMocaWebResource<?>)) {
            return false;
        } else {
            AbstractIdentifiableMocaWebResource<?> other = (AbstractIdentifiableMocaWebResource<?>)obj;
            // If a PK is missing they aren't equal
            if (this._pk == null || other._pk == null) {
                return false;
            } 
            
            return this._pk.equals(other._pk);
        }
    }
    
    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this);
        tsb.append("pk",
            ToStringBuilder.reflectionToString(this.getPk(), ToStringStyle.SHORT_PREFIX_STYLE));
        return tsb.toString();
    }

}
