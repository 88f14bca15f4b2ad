/*
 * Builds request contexts for legacy requests from a map of URI parameters and, optionally, a list
 * of body maps, turning each usable entry into a RequestParameter. URI entries with a reserved
 * name, including limit and offset, are skipped, and the rest keep only their non-empty values.
 * Body entries are taken whole. Once the parameters are set, the reserved site id and subsites
 * parameters are renamed to wh_id and client_filter, unless those names are already present. The
 * injected collaborators are read without null checks, so the setters must have run first.
 */
package com.belberen.moca.web.rest.request.builders;

import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.config.MocaWebFactory;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.request.parameters.RequestParameter.ReservedNames;
import com.belberen.moca.web.rest.request.utils.RequestParameterUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
* This class builds requests contexts for different
* scenarios where requests originate from the legacy rest 
* api and need a request context.
* 
* @see RequestContext
* 
*/
public class LegacyRequestContextBuilderImpl implements LegacyRequestContextBuilder {

    private MocaWebFactory webFactory;
    private ObjectFactory<RequestParameter> requestParameterFactory;
    private RequestParameterUtil requestParameterUtil;
    /**
     * Names skipped when reading URI parameters; unlike the reserved argument transformer's set,
     * this one also covers limit and offset.
     */
    private Set<String> uriParameterFilter =
        new HashSet<String>();
    
    public LegacyRequestContextBuilderImpl() {
        uriParameterFilter.add(ReservedNames.EXPAND.getName());
        uriParameterFilter.add(ReservedNames.INCL_FIELDS.getName());
        uriParameterFilter.add(ReservedNames.EXCL_FIELDS.getName());
        uriParameterFilter.add(ReservedNames.ORDER_BY.getName());
        uriParameterFilter.add(ReservedNames.TOP.getName());
        uriParameterFilter.add(ReservedNames.GROUP_BY.getName());
        uriParameterFilter.add(ReservedNames.LIMIT.getName());
        uriParameterFilter.add(ReservedNames.OFFSET.getName());
    }
    
    @Override
    public RequestContext createRequestContext(
        Map<String, String[]> uriParameters) {
        // Parameters are set before aliasing because the alias steps look parameters up in the
        // context and replace them there.
        RequestContext requestContext = webFactory.getRequestContext();
        requestContext.setRequestParameters(createRequestParametersFromUri(
            uriParameters));
        aliasSiteId(requestContext);
        aliasSubsites(requestContext);
        
        return requestContext;
    }

    @Override
    public List<RequestContext> createRequestContexts(
        Map<String, String[]> uriParameters,
        List<Map<String, Object>> bodyParametersList) {
        
        List<RequestContext> requestContexts = new ArrayList<RequestContext>();
        
        // Each body map yields one context, so an empty list gives an empty result. For two body
        // maps the URI parameters are built twice, once for each context.
        for (Map<String, Object> bodyParameters : bodyParametersList) {
            // Each context combines the URI and body parameters before the site aliases are applied.
            RequestContext requestContext = webFactory.getRequestContext();
            List<RequestParameter> parameters = createRequestParametersFromUri(uriParameters);
            // Body parameters are appended after the URI ones in the same list.
            parameters.addAll(createRequestParametersFromBody(bodyParameters));
            requestContext.setRequestParameters(parameters);
            aliasSiteId(requestContext);
            aliasSubsites(requestContext);
            requestContexts.add(requestContext);
        }
        
        return requestContexts;
    }
    
    private List<RequestParameter> createRequestParametersFromUri(
        Map<String, String[]> uriParameters) {
        List<RequestParameter> parameters = new ArrayList<RequestParameter>();
        
        // A null or empty map returns an empty, modifiable list, which createRequestContexts can
        // still extend with body parameters.
        if (uriParameters != null && !uriParameters.isEmpty()) {
            logger.debug("BEGIN creating request parameters");
            
            for (Entry<String, String[]> entry : uriParameters.entrySet()) {
                if (uriParameterFilter.contains(entry.getKey())) continue;

                String[] values = entry.getValue();
                
                // A name with a null or empty value array is skipped before any parameter is
                // requested from the factory.
                if (values == null || values.length == 0) continue;
                
                logger.debug("Creating request parameter [" + entry.getKey() + "]");
                RequestParameter requestParameter = 
                    requestParameterFactory.getObject();
                requestParameter.setName(entry.getKey());
                
                for (String value : values) {
                    if (value != null && !value.isEmpty()) {
                        logger.debug("Adding parameter detail [" + value + "]");
                        requestParameter.addParameterDetail(value);
                    }
                }
                
                // A parameter is kept only if at least one non-null, non-empty value survived; for
                // a=["", null] nothing is added.
                if (!requestParameter.getParameterDetails().isEmpty()) {
                    parameters.add(requestParameter);
                }
            }
            
            // Inequalities are parsed in a second pass, and only over the parameters that were
            // kept.
            for (RequestParameter requestParam : parameters) {
                requestParameterUtil.parseInequalities(requestParam);
            }
            
            logger.debug("END creating request parameters");
        }
        return parameters;
    }
    
    private List<RequestParameter> createRequestParametersFromBody(
        Map<String, Object> bodyParameters) {
        List<RequestParameter> parameters = new ArrayList<RequestParameter>();
        
        if (bodyParameters != null && !bodyParameters.isEmpty()) {
            for (Entry<String, Object> entry : bodyParameters.entrySet()) {
                // Only null values are skipped. Empty strings and other objects are kept and added
                // as a single detail, without splitting.
                if (entry.getValue() == null) continue;
                
                RequestParameter requestParameter = 
                    requestParameterFactory.getObject();
                requestParameter.setName(entry.getKey());
                requestParameter.addParameterDetail(entry.getValue());
                parameters.add(requestParameter);
                
                // Parsing runs after the parameter is already in the list, so it acts on the same
                // object the list holds.
                requestParameterUtil.parseInequalities(requestParameter);
            }
        }
        
        return parameters;
    }
    
    private void aliasSiteId(RequestContext requestContext) {
        // The site id parameter is removed first, so it never stays in the context, even when
        // wh_id is already there.
        RequestParameter siteIdParm = 
            requestContext.removeRequestParameter(
                ReservedNames.SITE_ID.getName());

        // An explicit wh_id wins: when both are present, the site id value is dropped and wh_id is
        // left as it was.
        if (requestContext.getRequestParameter("wh_id") != null) return;

        if (siteIdParm != null) {
            // The alias receives the site id as a single string value.
            requestContext.addRequestParameter("wh_id", siteIdParm.getValueAsString());
        }
    }

    private void aliasSubsites(RequestContext requestContext) {
        // Handled the same way as the site id, except that client_filter receives the whole detail
        // collection instead of one string, so multiple subsite values carry over.
        RequestParameter subsitesParm = 
            requestContext.removeRequestParameter(
                ReservedNames.SUBSITES.getName());

        if (requestContext.getRequestParameter("client_filter") != null) return;

        if (subsitesParm != null) {
            requestContext.addRequestParameter("client_filter", subsitesParm.getParameterDetails());
        }
    }

    @Autowired
    @Qualifier("requestParameterUtil")
    public void setRequestParameterUtil(
        RequestParameterUtil requestParameterUtil) {
        this.requestParameterUtil = requestParameterUtil;
    }
    
    @Autowired
    public void setMocaWebFactory(MocaWebFactory webFactory) {
        this.webFactory = webFactory;
    }
    
    @Autowired
    @Qualifier("requestParameterFactory")
    public void setRequestParameterFactory(
        ObjectFactory<RequestParameter> requestParameterFactory) {
        this.requestParameterFactory = requestParameterFactory;
    }
    
    private static final Log logger = Log.getLogger();
}
