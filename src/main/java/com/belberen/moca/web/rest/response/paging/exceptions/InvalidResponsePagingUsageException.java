package com.belberen.moca.web.rest.response.paging.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceException;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;

/**
 * Throw if the response paging query params,i.e [limit,offset] are used with
 *  the [group_by,top, order_by] sql query params    
 *
 */
public class InvalidResponsePagingUsageException extends
		WebServiceException {


	private static final long serialVersionUID = 1L;


	/**
     * Constructs a new <code>InvalidResponsePagingUsageException</code>.
     */
	public InvalidResponsePagingUsageException(){
		// This is a 400 error raised when limit or offset are combined with group_by, top or
		// order_by. Unlike the other paging exceptions, it extends the checked
		// WebServiceException.
		super("Response paging ["+RequestParameter.ReservedNames.LIMIT.getName()+" and "+ RequestParameter.ReservedNames.OFFSET.getName()+
				"] cannot be used in conjunction with the ["+RequestParameter.ReservedNames.GROUP_BY.getName()+"]," +
				" ["+RequestParameter.ReservedNames.TOP.getName()+"], or ["+RequestParameter.ReservedNames.ORDER_BY.getName()+
				"] request parameters.",400);
	}

}
