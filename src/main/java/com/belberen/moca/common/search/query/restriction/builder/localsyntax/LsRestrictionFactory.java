/*
 * Fixes RestrictionFactory's query type to String for these builders and adds no members.
 */
package com.belberen.moca.common.search.query.restriction.builder.localsyntax;

import com.belberen.moca.common.search.query.restriction.builder.RestrictionFactory;

public abstract class LsRestrictionFactory extends RestrictionFactory<String>
{

}
