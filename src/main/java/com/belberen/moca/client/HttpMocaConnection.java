package com.belberen.moca.client;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.exceptions.UnexpectedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * A connection to the server at a URL: the command text is posted to the
 * server's remote path with a remote session ID in the {@link #SESSION_HEADER}
 * header. The answer holds the command's status (0 or its error code) in the
 * {@link #STATUS_HEADER} header and, on success, the results in the flat
 * results format ({@link FlatResultsEncoder}), else the error's message.
 */
public class HttpMocaConnection implements MocaConnection {

    public static final String PATH = "/remote";
    public static final String SESSION_HEADER = "moca-session-id";
    public static final String STATUS_HEADER = "moca-status";
    public static final String CHARSET = "UTF-8";

    public HttpMocaConnection(String url, String sessionId) {
        // Removes one trailing slash so that PATH is not preceded by two slashes.
        _url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        _sessionId = sessionId;
    }

    @Override
    public MocaResults executeCommand(String command) throws MocaException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(_url + PATH).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty(SESSION_HEADER, _sessionId);
            conn.setRequestProperty("Content-Type", "text/plain; charset=" + CHARSET);
            try (OutputStream out = conn.getOutputStream()) {
                // The bytes are UTF-8 to match the charset named in the Content-Type header.
                out.write(command.getBytes(StandardCharsets.UTF_8));
            }
            // For an HTTP error status, getInputStream throws an IOException, which ends up as an
            // UnexpectedException.
            try (InputStream in = conn.getInputStream()) {
                // A missing status header makes parseInt throw NumberFormatException, which is
                // wrapped below.
                int status = Integer.parseInt(conn.getHeaderField(STATUS_HEADER));
                if (status != 0) {
                    // On failure, the body is the error's message as plain text.
                    throw new MocaException(status, IOUtils.toString(in, StandardCharsets.UTF_8));
                }
                return new FlatResultsDecoder(in, CHARSET).decode();
            }
        }
        catch (IOException | ProtocolException | RuntimeException e) {
            // Transport errors, malformed results and runtime failures all become an
            // UnexpectedException.
            throw new UnexpectedException(e);
        }
    }

    private final String _url;
    private final String _sessionId;
}
