/*
 * Declares one call that supplies the current authorization restrictions as a list.
 */
package com.belberen.moca.common.search;

import com.belberen.moca.common.search.query.restriction.AuthorizationRestriction;

import java.util.List;

public interface AuthorizationProvider {
    List<AuthorizationRestriction> getAuthorizations();
}
