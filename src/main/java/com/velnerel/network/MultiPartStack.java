/*
 * Turns a MultiPartRequest into a hand-written multipart/form-data POST over HttpURLConnection,
 * then wraps the reply in an Apache HttpResponse so Volley handles it like any other. Text parts
 * are written first, then file parts, then the closing delimiter, and the body is closed before
 * the response code is read. The file field name is a static shared by all requests.
 */
package com.velnerel.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Volley HttpStack that sends requests implementing MultiPartRequest as a multipart/form-data
 * POST: each text field as a part under its own name, and every file as a part under the field
 * name set by setParams. Other requests go through HurlStack unchanged.
 */
public class MultiPartStack extends HurlStack {
    /**
     * Separates the parts; the server splits the body wherever this exact string appears, so it
     * must not occur inside a value or a file.
     */
    private static final String BOUNDARY = "----VelnerelFormBoundary7MA4YWxkTrZu0gW";
    private static final String LINE_END = "\r\n";
    // 文件表单字段名
    private static String fileParamName = "picture";

    /**
     * Affects every request sent after the call, because the field is static.
     */
    public static void setParams(String paramName) {
        fileParamName = paramName;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Only MultiPartRequest instances are rewritten; every other request keeps HurlStack's
        // handling.
        if (!(request instanceof MultiPartRequest)) {
            return super.performRequest(request, additionalHeaders);
        }
        MultiPartRequest multiPartRequest = (MultiPartRequest) request;
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Request headers go in first and additionalHeaders are applied over them, so on a
        // duplicate key the additional value wins.
        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        // Set after the header loop so it replaces any Content-Type supplied earlier; this
        // boundary must match the one written in the body.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        Map<String, String> strings = multiPartRequest.getStringUploads();
        if (strings != null) {
            for (Map.Entry<String, String> entry : strings.entrySet()) {
                // Each part is the delimiter line, its headers, a blank line, the content and
                // CRLF; a field shop=A gives --boundary, a name="shop" disposition, the content
                // type, an empty line, then A.
                out.writeBytes("--" + BOUNDARY + LINE_END);
                out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                // Encoded as UTF-8 to match the charset declared in the part header.
                out.write(entry.getValue().getBytes("UTF-8"));
                out.writeBytes(LINE_END);
            }
        }
        Map<String, File> files = multiPartRequest.getFileUploads();
        if (files != null) {
            for (File file : files.values()) {
                out.writeBytes("--" + BOUNDARY + LINE_END);
                // Built as UTF-8 bytes so a non-ASCII file name keeps its encoding; the file map's
                // key is not used as the field name.
                out.write(("Content-Disposition: form-data; name=\"" + fileParamName + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
                out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
                InputStream in = new FileInputStream(file);
                // The file is streamed in 4096-byte chunks, so it is never held whole in memory.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.writeBytes(LINE_END);
            }
        }
        // The closing delimiter adds two hyphens after the boundary; without it the body ends
        // unfinished.
        out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
        out.flush();
        out.close();

        int responseCode = connection.getResponseCode();
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), responseCode, connection.getResponseMessage()));
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            // getInputStream throws for error statuses such as 404 or 500, so the error stream is
            // used and the server's error body stays readable.
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        // The status line comes back under a null key and is skipped; for a repeated header only
        // the first value is kept.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return response;
    }
}
