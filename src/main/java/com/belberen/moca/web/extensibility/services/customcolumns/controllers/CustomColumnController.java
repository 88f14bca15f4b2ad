/*
 * Serves a download of the custom column scripts as a zip archive. A GET on
 * /customColumnDefinitions/columnExport has ColumnScriptZip write the whole archive into an
 * in-memory buffer, sets a zip content type and an attachment file name, then writes the Base64
 * text of the archive bytes, encoded as UTF-8, as the body.
 */
package com.belberen.moca.web.extensibility.services.customcolumns.controllers;

import com.belberen.moca.db.extensibility.ColumnScriptZip;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.servlet.authorization.Authorization;
import com.belberen.moca.util.MocaUtils;
import com.belberen.moca.web.rest.controllers.AbstractController;
import com.belberen.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(CustomColumnController.BASE_RESOURCE_PATH)
@Authorization(options = "optMocaAdmin")
public class CustomColumnController extends AbstractController {

    protected final static String BASE_RESOURCE_PATH = "/customColumnDefinitions";
    
    @RequestMapping(method = RequestMethod.GET, value = "/columnExport")
    @ResponseStatus(HttpStatus.OK)
    public void generateCustomColumnScriptZip(HttpServletResponse httpResponse) throws Exception {
    	
    	// The name joins the MOCA_ENVNAME variable from the global server context with the
    	// formatted current date, so an environment named prod gives "columns-prod-" followed by
    	// the date and ".zip".
    	String zipName = "columns-"
    			+ ServerUtils.globalContext().getVariable("MOCA_ENVNAME") + "-"
    			+ MocaUtils.formatDate(new Date()) + ".zip";
    	
    	// The archive is built completely before any header is set, so nothing has reached the
    	// response body when the content type and disposition are applied below.
    	ByteArrayOutputStream zipFileBytes = new ByteArrayOutputStream();
		ColumnScriptZip.generateColumnScriptZip(zipFileBytes);
		
		httpResponse.setContentType("application/zip");
		httpResponse.setHeader("Content-Disposition", "attachment;filename=\""
                + zipName + "\"");
        // The body is Base64 text rather than raw zip bytes, so a client has to decode it before
        // opening the archive.
        httpResponse.getOutputStream().write(Base64.encode(
                zipFileBytes.toByteArray()).getBytes(Charset.forName("UTF-8")));
	}

}
