/*
 * Supplies new empty LsRestrictionGroup instances through the GroupFactory interface, so nested
 * groups render in this same text syntax.
 */
package com.belberen.moca.common.search.query.restriction.builder.localsyntax;

import com.belberen.moca.common.search.query.restriction.RestrictionGroup;
import com.belberen.moca.common.search.query.restriction.builder.GroupFactory;

public class LsGroupFactory implements GroupFactory<String>
{
    @Override
    public RestrictionGroup<String> newGroup()
    {
        return new LsRestrictionGroup();
    }
}
