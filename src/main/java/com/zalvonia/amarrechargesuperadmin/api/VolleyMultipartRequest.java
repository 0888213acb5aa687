/*
 * Builds a multipart/form-data body for a Volley request and hands the raw NetworkResponse to a
 * listener. getBody writes each text field from getParams and then each file from getFiles,
 * opening every part with the shared boundary, and ends with the closing delimiter.
 * getBodyContentType announces that same boundary so the server can split the parts.
 * parseNetworkResponse passes the response on unchanged with its cache headers parsed, and
 * deliverResponse forwards it to the listener given at construction.
 */
package com.zalvonia.amarrechargesuperadmin.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A multipart/form-data request. Subclasses give the text fields through getParams and the files
 * through getFiles; each file part is named by its map key and carries the file's own name.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Fixed once per instance from the clock, so getBodyContentType and getBody always use the
     * same value; if the header and the body disagreed, the server could not find the parts.
     */
    private final String boundary = "VolleyBoundary" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Files to send, keyed by part name. None by default.
     */
    protected Map<String, File> getFiles() {
        // A null result makes getBody skip the file section, so the body holds only the text
        // fields and the closing delimiter.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, and in that case no text parts are written.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(bos, TWO_HYPHENS + boundary + LINE_END);
                    writeText(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeText(bos, LINE_END);
                    // A null value is sent as an empty field rather than as the text null, and a
                    // CRLF always ends the value before the next boundary.
                    writeText(bos, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }

            Map<String, File> files = getFiles();
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    writeText(bos, TWO_HYPHENS + boundary + LINE_END);
                    writeText(bos, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    // Every file is labelled application/octet-stream, whatever its extension.
                    writeText(bos, "Content-Type: application/octet-stream" + LINE_END);
                    writeText(bos, LINE_END);
                    // The whole file is read into memory, and the complete body is held in the
                    // byte stream before Volley sends it.
                    writeFile(bos, file);
                    writeText(bos, LINE_END);
                }
            }

            // The boundary followed by two hyphens is the terminating delimiter; without it the
            // multipart body is incomplete.
            writeText(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // Volley's dispatcher turns this into a VolleyError for the error listener, so a file
            // that cannot be read is never sent half-written.
            throw new IllegalStateException("Cannot build multipart body: " + e.getMessage(), e);
        }
        return bos.toByteArray();
    }

    private void writeText(ByteArrayOutputStream bos, String text) throws UnsupportedEncodingException {
        // Encodes with getParamsEncoding, which Volley sets to UTF-8 by default, so non-ASCII
        // field names and values go out as UTF-8 bytes.
        byte[] bytes = text.getBytes(getParamsEncoding());
        bos.write(bytes, 0, bytes.length);
    }

    private void writeFile(ByteArrayOutputStream bos, File file) throws IOException {
        // Try-with-resources closes the stream even when a read throws, and the IOException then
        // reaches getBody's catch.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8192-byte chunks until read returns -1; a 20000-byte file takes reads of
            // 8192, 8192 and 3616 bytes.
            while ((read = in.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
