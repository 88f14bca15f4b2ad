/*
 * Handles return values of controller methods annotated with WebResourceResponseBody. It checks
 * the reserved query parameters against each other, reshapes the value along one of three paths,
 * wraps it in a response body wrapper and passes the wrapper to a delegate handler. The path is
 * the paged one when the PagedResponseService marks the endpoint as paged, the aggregated one when
 * a group-by parameter is present, and the standard one otherwise. Sorting and limiting change the
 * returned List in place, while aggregation, filtering and expansion replace the value with
 * whatever their service returns. Services are injected through setters; the delegate is set
 * separately and must be present before any value is handled.
 */
package com.belberen.moca.web.rest.spring.returnvaluehandlers;

import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;
import com.belberen.moca.web.rest.response.ResponseBodyWrapper;
import com.belberen.moca.web.rest.response.aggregation.AggregationUtil;
import com.belberen.moca.web.rest.response.aggregation.exceptions.InvalidGroupByUsageException;
import com.belberen.moca.web.rest.response.exceptions.UnsupportedDataTypeException;
import com.belberen.moca.web.rest.response.expansion.WebResourcePropertyExpansionService;
import com.belberen.moca.web.rest.response.ordering.ReturnValueSortingUtil;
import com.belberen.moca.web.rest.response.paging.PagedList;
import com.belberen.moca.web.rest.response.paging.PagedResponseBodyWrapper;
import com.belberen.moca.web.rest.response.paging.PagedResponseService;
import com.belberen.moca.web.rest.response.paging.exceptions.InvalidResponsePagingUsageException;
import com.belberen.moca.web.rest.response.propertyfiltering.WebResourcePropertyFilteringService;
import com.belberen.moca.web.rest.response.returnvaluehandlers.annotations.WebResourceResponseBody;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.MethodParameter;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Applies paging, aggregation, sorting, limiting, filtering and expansion to
 * WebResource responses before handing them to the delegate handler.
 */
public class WebResourceReturnValueHandler implements HandlerMethodReturnValueHandler {
    
    /**
     * Decides whether an endpoint is paged, supplies the request limit and builds the next,
     * previous, first and last links.
     */
    private PagedResponseService pagedResponseService;
    
    private WebResourcePropertyExpansionService propertyExpansionService;

    private WebResourcePropertyFilteringService propertyFilteringService;

    private AggregationUtil aggregationUtil;

    private ReturnValueSortingUtil returnValueSortingUtil;

    /**
     * A wrapper is taken from this factory for each paged response.
     */
    private ObjectFactory<PagedResponseBodyWrapper> pagedResponseBodyWrapperFactory;

    private ObjectFactory<ResponseBodyWrapper> responseBodyWrapperFactory;
    
    /**
     * Not autowired; it receives every wrapped value, and it is set through setHandlerDelegate.
     */
    private HandlerMethodReturnValueHandler handlerDelegate;

    @Override
    public boolean supportsReturnType(MethodParameter returnType) {
        // Selection depends only on the method annotation; the actual runtime type of the return
        // value is checked later, step by step.
        return returnType.getMethodAnnotation(WebResourceResponseBody.class) != null;
    }

    @Override
    public void handleReturnValue(Object returnValue, 
            MethodParameter returnType,
            ModelAndViewContainer mavContainer, 
            NativeWebRequest webRequest) throws Exception {
        
        // Validation runs before any processing, so a conflicting parameter set fails before the
        // data is touched.
        validateParameterCompatibility(webRequest, returnType);
        
        // The paged check comes first, so a paged endpoint never takes the aggregated path, and
        // validation has already rejected group-by there.
        if (isPagedResponse(returnType)) {
            returnValue = handlePagedResponse(returnValue, webRequest, returnType);
        } else if (isAggregatedResponse(webRequest)) {
            returnValue = handleAggregatedResponse(returnValue, webRequest);
        } else {
            returnValue = handleStandardResponse(returnValue, webRequest);
        }
        
        handlerDelegate.handleReturnValue(returnValue, returnType, mavContainer, webRequest);
    }
    
    private void validateParameterCompatibility(NativeWebRequest webRequest,
            MethodParameter returnType) 
                    throws InvalidGroupByUsageException, InvalidResponsePagingUsageException {
        
        if (isPagedResponse(returnType)) {
            // On a paged endpoint, any request carrying the group-by, top or order-by parameter is
            // rejected, because paging supplies its own offset and limit handling.
            if (isAggregatedResponse(webRequest)
                    || webRequest.getParameter(RequestParameter.ReservedNames.TOP.getName()) != null
                    || webRequest.getParameter(RequestParameter.ReservedNames.ORDER_BY.getName()) != null) {

                throw new InvalidResponsePagingUsageException();
            }
        } else if (isAggregatedResponse(webRequest) && 
                (webRequest.getParameter(RequestParameter.ReservedNames.EXPAND.getName()) != null
                    || webRequest.getParameter(RequestParameter.ReservedNames.INCL_FIELDS.getName()) != null
                    || webRequest.getParameter(RequestParameter.ReservedNames.EXCL_FIELDS.getName()) != null)) {

            throw new InvalidGroupByUsageException();
        }
    }

    private boolean isAggregatedResponse(NativeWebRequest webRequest) {
        // Only presence counts here, so an empty group-by value still chooses the aggregated path.
        return webRequest.getParameter(RequestParameter.ReservedNames.GROUP_BY.getName()) != null;
    }

    private boolean isPagedResponse(MethodParameter returnType) {
        // Depends on the handler method alone, not on request parameters.
        return pagedResponseService.isPagedResponseEndpoint(returnType.getMethod());
    }
    
    private Object handlePagedResponse(Object returnValue, NativeWebRequest webRequest,
            MethodParameter returnType) throws Exception {
        
        log.debug("Processing paged web service response");
        
        // Filtering and expansion work on the whole paged value. The result is then cast to
        // PagedList, so on paged endpoints both services must return a PagedList.
        returnValue = filterProperties(returnValue, webRequest);
        returnValue = expandProperties(returnValue, webRequest);
        
        PagedList<?> pagedListReturnValue = (PagedList<?>) returnValue;
        
        // The link base is the servlet path info, which requires the request to be a
        // ServletRequestAttributes. Offset, limit and total count come from the PagedList itself,
        // while the request limit comes from the parameters and the endpoint.
        return createPagedResponseBodyWrapper(returnValue, 
                pagedResponseService.getRequestLimit(webRequest.getParameterMap(), returnType.getMethod()), 
                pagedListReturnValue.getOffset(), 
                pagedListReturnValue.getLimit(), 
                pagedListReturnValue.getTotalCount(), 
                ((ServletRequestAttributes)webRequest).getRequest().getPathInfo(), 
                webRequest.getParameterMap(), 
                pagedListReturnValue.size());
    }

    private Object handleAggregatedResponse(Object returnValue, NativeWebRequest webRequest) throws Exception {
        log.debug("Processing aggregated web service response");
        
        // the order of these method calls is important
        returnValue = aggregateValues(returnValue, webRequest);
        sortValues(returnValue, webRequest);
        limitRecords(returnValue, webRequest);
        
        return createResponseBodyWrapper(returnValue);
    }
    
    private Object handleStandardResponse(Object returnValue, NativeWebRequest webRequest) throws Exception {
        log.debug("Processing standard web service response");
        
        // the order of these method calls is important
        sortValues(returnValue, webRequest);
        limitRecords(returnValue, webRequest);
        returnValue = filterProperties(returnValue, webRequest);
        returnValue = expandProperties(returnValue, webRequest);
        
        return createResponseBodyWrapper(returnValue);
    }
    
    private Object expandProperties(Object object, 
            NativeWebRequest webRequest) throws Exception {

        // A null value passes through without calling the service.
        if (object == null) {
            return null;
        }
        return propertyExpansionService.expand(object, webRequest);
    }
    
    private Object filterProperties(Object object, 
            NativeWebRequest webRequest) throws Exception {
        
        // A null value passes through without calling the service.
        if (object == null) {
            return null;
        }
        return propertyFilteringService.filter(object, webRequest);
    }
    
    private Object aggregateValues(Object object, NativeWebRequest webRequest) throws Exception {
        String groupByClause = webRequest.getParameter(RequestParameter.ReservedNames.GROUP_BY
                .getName());
        
        // Without group-by, or with a null value, the value comes back unchanged.
        if (object == null || groupByClause == null) {
            return object;
        }
        
        // Grouping needs a Collection: a single WebResource with group-by raises
        // UnsupportedDataTypeException naming the parameter.
        if (!Collection.class.isAssignableFrom(object.getClass())) {
            throw new UnsupportedDataTypeException(RequestParameter.ReservedNames.GROUP_BY.getName());
        }

        object = aggregationUtil.aggregateResources((Collection) object, groupByClause);

        return object;
    }
    
    private void sortValues(Object object, NativeWebRequest webRequest) throws Exception {
        String sortClause = webRequest.getParameter(RequestParameter.ReservedNames.ORDER_BY
                .getName());
        
        if (object == null || sortClause == null) {
            return;
        }
        
        // Sorting in place needs a List, so a Set is rejected here even though aggregation accepts
        // any Collection.
        if (!List.class.isAssignableFrom(object.getClass())) {
            throw new UnsupportedDataTypeException(RequestParameter.ReservedNames.ORDER_BY.getName());
        }

        returnValueSortingUtil.sortList((List<?>) object, sortClause);
    }
    
    private void limitRecords(Object object, NativeWebRequest webRequest) throws Exception {
        String top = webRequest.getParameter(RequestParameter.ReservedNames.TOP.getName());

        // Unlike group-by, an empty top value is ignored. limitResults must trim the list in
        // place, since its result is not used.
        if (object == null || top == null || top.isEmpty()) {
            return;
        }
        
        if (!List.class.isAssignableFrom(object.getClass())) {
            throw new UnsupportedDataTypeException(RequestParameter.ReservedNames.TOP.getName());
        }

        returnValueSortingUtil.limitResults((List<?>) object, top);
    }
    
    private PagedResponseBodyWrapper createPagedResponseBodyWrapper(Object data, Integer requestLimit,
            int offset, int limit, int totalCount, String pathInfo, 
            Map<String, String[]> parameters, int currentCount) {        
        
        // Each call fills a wrapper from the factory.
        PagedResponseBodyWrapper pagedResponseBodyWrapper = pagedResponseBodyWrapperFactory.getObject();

        pagedResponseBodyWrapper.setData(data);
        // The wrapper reports the request limit; the PagedList's own limit is only passed on for
        // building links.
        pagedResponseBodyWrapper.setLimit(requestLimit);
        pagedResponseBodyWrapper.setOffset(offset);

        // Total results unknown
        if (totalCount == -1) {
            pagedResponseBodyWrapper.setNext(pagedResponseService.createNextLink(pathInfo, parameters, 
                    requestLimit, limit, offset, totalCount, currentCount));

            pagedResponseBodyWrapper.setPrevious(pagedResponseService.createPreviousLink(pathInfo,
                    parameters, requestLimit, limit, offset));

            pagedResponseBodyWrapper.setFirst(pagedResponseService.createFirstLink(pathInfo,
                    parameters, requestLimit, offset));
        }
        // We have a total of results > 0
        else if (totalCount > 0) {
            pagedResponseBodyWrapper.setTotalCount(totalCount);
            pagedResponseBodyWrapper.setNext(pagedResponseService.createNextLink(pathInfo, parameters,
                    requestLimit, limit, offset, totalCount, currentCount));

            pagedResponseBodyWrapper.setPrevious(pagedResponseService.createPreviousLink(pathInfo,
                    parameters, requestLimit, limit, offset));
            
            pagedResponseBodyWrapper.setFirst(pagedResponseService.createFirstLink(pathInfo,
                    parameters, requestLimit, offset));
            
            pagedResponseBodyWrapper.setLast(pagedResponseService.createLastLink(pathInfo,
                    parameters, requestLimit, limit, offset, totalCount));
        }
        // We have a total of 0 records
        else if (totalCount == 0) {
            pagedResponseBodyWrapper.setTotalCount(totalCount);
        }

        return pagedResponseBodyWrapper;
    }
    
    private ResponseBodyWrapper createResponseBodyWrapper(Object data) {
        // Aggregated and standard responses are wrapped the same way, with no paging fields.
        ResponseBodyWrapper responseBodyWrapper = responseBodyWrapperFactory.getObject();
        responseBodyWrapper.setData(data);
        
        return responseBodyWrapper;
    }
    
    @Autowired
    public void setWebResourcePropertyExpansionService(WebResourcePropertyExpansionService webResourcePropertyExpansionService) {
        this.propertyExpansionService = webResourcePropertyExpansionService;
    }
    
    @Autowired
    public void setWebResourcePropertyFilteringService(WebResourcePropertyFilteringService webResourcePropertyFilteringService) {
        this.propertyFilteringService = webResourcePropertyFilteringService;
    }

    @Autowired
    public void setAggregationUtil(AggregationUtil aggregationUtil) {
        this.aggregationUtil = aggregationUtil;
    }

    @Autowired
    public void setReturnValueSortingUtil(ReturnValueSortingUtil returnValueSortingUtil) {
        this.returnValueSortingUtil = returnValueSortingUtil;
    }
    
    @Autowired
    public void setPagedResponseService(PagedResponseService pagedResponseService) {
        this.pagedResponseService = pagedResponseService;
    }
    
    @Autowired
    @Qualifier("pagedResponseBodyWrapperFactory")
    public void setPagedResponseBodyWrapperFactory(ObjectFactory<PagedResponseBodyWrapper> factory) {
        this.pagedResponseBodyWrapperFactory = factory;
    }
    
    @Autowired
    @Qualifier("responseBodyWrapperFactory")
    public void setResponseBodyWrapperFactory(ObjectFactory<ResponseBodyWrapper> factory) {
        this.responseBodyWrapperFactory = factory;
    }

    /**
     * Not autowired; WebResourceReturnValueHandlerPostProcessor calls this with the
     * mocaReturnValueHandler bean.
     */
    public void setHandlerDelegate(HandlerMethodReturnValueHandler handlerDelegate) {
        this.handlerDelegate = handlerDelegate;
    }
    
    private static final Log log = Log.getLogger();

}
