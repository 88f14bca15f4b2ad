package com.belberen.moca.common.search.query.restriction;

import com.belberen.moca.common.description.DescriptionService;

/**
 * Implemented by restrictions that resolve codes through a DescriptionService; CODE_TYPE is the
 * column config key naming the code type.
 */
public interface CodeRestriction {

    /**
     * Optional config entry to get the name of the code type.
     */
    public final static String CODE_TYPE = "codeType";
    
    /**
     * @return  Return the description service
     */
    public DescriptionService getDescriptionService();

    public void setDescriptionService(DescriptionService serviceBuilder);
}
