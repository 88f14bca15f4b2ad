package com.belberen.moca.client;

import com.belberen.moca.MocaResults;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Writes MocaResults back to the HTTP client in the format chosen by a numeric response type,
 * optionally wrapped in a JSON callback.
 */
public interface ResponseEncoder {

    /**
     * Writes response to HttpServletResponse based on response type specified
     * 
     * @param results The MocaResults to send
     * @param callback A callback to wrap JSON responses in (may be null)
     * @param responseType the response type requested
     * @throws IOException if an exception occurs writing the response
     * @throws ServletException if any other exception occurs
     */
    public abstract void writeResponse(MocaResults results,
            String callback,
            int responseType) throws ServletException,
            IOException;

}
