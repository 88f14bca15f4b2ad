package com.belberen.moca.web.rest.request.resolvers;

import com.belberen.moca.web.rest.controllers.MocaRestController;
import com.belberen.moca.web.rest.request.annotations.RequestParameterDefinition;
import com.belberen.moca.web.rest.request.annotations.RequestParameterDefinitionUtil;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.resources.WebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;
import com.belberen.moca.web.rest.resources.utils.WebResourceUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * <p>
 * This resolver handles referenced classes' properties, and in it's current form
 * returns the first alternative name found. Or if no corresponding alternative name
 * was found, it returns with the parameter name.
 * </p>
 * <p>
 * Important note:
 * In case of overlap between methods' referenced classes' properties and method
 * specific parameters`, it can produce collisions, unless method specific
 * parameter definitions have aliases defined. Or if aliases are equal to original names.
 * </p>
 */
public class ReferenceClassBasedNameResolver implements RequestParameterNameResolver {

    private WebResourceUtil webResourceUtil;
    private RequestParameterDefinitionUtil requestParameterDefinitionUtil;

    @Override
    public String getName(RequestParameter requestParameter) {
        // With no reference classes there is nothing to map against, so the name passes through
        // unchanged.
        List<Class<?>> referenceClasses = requestParameter.getRequestContext().getReferenceClasses();
        if (referenceClasses == null || referenceClasses.isEmpty())
            return requestParameter.getName();

        // Order matters: the first reference class that gives an answer wins, so earlier classes
        // shadow later ones for the same parameter name.
        for (Class<?> referenceClass : referenceClasses) {
            if (WebResource.class.isAssignableFrom(referenceClass) || WebResourcePK.class.isAssignableFrom(referenceClass)) {
                // Looks up the parameter name in the resource's column cross reference; if there
                // is no entry, the search goes on to the next reference class.
                String alternativeName = webResourceUtil.getColumnAnnotationCrossReferenceMap(referenceClass).get(requestParameter.getName());
                if (alternativeName != null)
                    return alternativeName;
            }
            else if (MocaRestController.class.isAssignableFrom(referenceClass)) {
                RequestParameterDefinition parameterDefinition = requestParameterDefinitionUtil.getRequestParameterDefinition(referenceClass, requestParameter.getName());
                // A controller without a definition for this parameter does not end the search.
                if (parameterDefinition == null)
                    continue;
                String alias = parameterDefinition.alias();
                // A definition with an empty alias still ends the search and returns the original
                // name, and later reference classes are not tried.
                if (alias.isEmpty())
                    return requestParameter.getName();
                else
                    return alias;
            }
        }

        // Reached when no reference class gave a mapping or a definition.
        return requestParameter.getName();
    }

    @Autowired
    public void setWebResourceUtil(WebResourceUtil webResourceUtil) {
        this.webResourceUtil = webResourceUtil;
    }

    @Autowired
    public void setRequestParameterDefinitionUtil(RequestParameterDefinitionUtil requestParameterDefinitionUtil) {
        this.requestParameterDefinitionUtil = requestParameterDefinitionUtil;
    }

}
