/*
 * Each call builds the URL with buildUrl, opens a connection with fixed timeouts through open, and
 * hands it to readResponse. readResponse reads the body from the input or error stream,
 * disconnects, and turns a 401 or an empty error answer into exceptions. getWithHeaders adds the
 * caller's headers to a GET, while postMultipart first writes the params and an optional file as a
 * multipart body. IOExceptions from any step are wrapped in ConnectionException; FilmNetException
 * passes through to the caller.
 */
package com.minedor.tvnet.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.minedor.tvnet.FilmNetException;
import com.minedor.tvnet.activity.account.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;

/**
 * Calls the server's handlers at ServerConfig's base URL, adding the session key and the client
 * type, and returns the answer's body. A 401 answer is thrown as FilmNetException 401; a failed
 * connection as ConnectionException.
 */
public class HttpHelper {

    private static final String CHARSET = "UTF-8";
    /**
     * In milliseconds: 15 s to connect, 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public static String getRequest(String handler, List<NameValuePair> params) throws FilmNetException {
        return getWithHeaders(handler, params, null);
    }

    public static String getWithHeaders(String handler, List<NameValuePair> params, Map<String, String> headers) throws FilmNetException {
        try {
            // No method is set, so HttpURLConnection sends a GET.
            HttpURLConnection connection = open(buildUrl(handler, params));
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Caller headers are set after open and before readResponse sends the request;
                    // a null map adds none.
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return readResponse(connection);
        } catch (IOException e) {
            // ConnectionException is unchecked, so it reaches callers through methods that declare
            // only FilmNetException.
            throw new ConnectionException(e);
        }
    }

    /**
     * Posts the params as form fields and the file, when given, as the part named "file".
     */
    public static String postMultipart(String handler, File file, List<NameValuePair> params) throws FilmNetException {
        // A random boundary keeps the separator from appearing inside the file or the field
        // values.
        String boundary = "----" + UUID.randomUUID().toString();
        try {
            // The params go in the body here, so only key and Client_Type are in the URL.
            HttpURLConnection connection = open(buildUrl(handler, null));
            connection.setRequestMethod("POST");
            // Makes the request carry a body; the output stream must be fully written before the
            // response is read.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            if (params != null) {
                for (NameValuePair param : params) {
                    // One part per param; a null value is sent as an empty field.
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + param.getName() + "\"\r\n\r\n"
                            + (param.getValue() == null ? "" : param.getValue()) + "\r\n").getBytes(CHARSET));
                }
            }
            if (file != null) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
                InputStream in = new FileInputStream(file);
                try {
                    // The file is streamed in 8 KB chunks rather than read into memory.
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(CHARSET));
            }
            // The boundary with trailing dashes closes the multipart body after the last part.
            out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
            // Closed before readResponse so the body is complete when the response is awaited.
            out.close();
            return readResponse(connection);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * base URL + handler + "?" + the params, then key (when there is a token) and Client_Type=1.
     */
    private static String buildUrl(String handler, List<NameValuePair> params) throws UnsupportedEncodingException {
        // Example: params [ids=3,7] with token t1 give "ids=3%2C7&key=t1&Client_Type=1", placed
        // after the handler and "?".
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (NameValuePair param : params) {
                appendParam(query, param.getName(), param.getValue());
            }
        }
        // key is added only for a non-empty token, so requests made before login carry none.
        String token = UserSession.getInstance().getToken();
        if (token != null && token.length() > 0) {
            appendParam(query, "key", token);
        }
        appendParam(query, "Client_Type", "1");
        return ServerConfig.getInstance().getBaseUrl() + handler + "?" + query;
    }

    private static void appendParam(StringBuilder query, String name, String value) throws UnsupportedEncodingException {
        // The separator goes only between pairs, never before the first.
        if (query.length() > 0) {
            query.append('&');
        }
        // Form encoding turns a space into "+", and a null value becomes an empty one.
        query.append(URLEncoder.encode(name, CHARSET)).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, CHARSET));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    private static String readResponse(HttpURLConnection connection) throws IOException, FilmNetException {
        try {
            int status = connection.getResponseCode();
            // The error stream is used for status 400 and above, and it may be null, which leaves
            // the body empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = "";
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    copy(in, bytes);
                } finally {
                    in.close();
                }
                body = bytes.toString(CHARSET);
            }
            // Checked before the generic error case, so a 401 with a body still becomes
            // FilmNetException 401, carrying the envelope's message, which may be null.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new FilmNetException(HttpURLConnection.HTTP_UNAUTHORIZED, errorMessage(body));
            }
            // Other error codes with a body are returned as the body for the caller to parse. An
            // empty one becomes an IOException and then a ConnectionException.
            if (status >= 400 && body.length() == 0) {
                throw new IOException("HTTP " + status);
            }
            return body;
        } finally {
            // Runs on every path, including the throws above.
            connection.disconnect();
        }
    }

    /**
     * The envelope's error message of a 401 body, or null when the body is not an envelope.
     */
    private static String errorMessage(String body) {
        try {
            // Gson returns null for an empty body, hence the null check; the raw type is enough
            // because only errorMessage is read.
            ApiResponse response = new Gson().fromJson(body, ApiResponse.class);
            return response == null ? null : response.errorMessage;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Copies until the end of the stream; neither stream is closed here, so callers close
        // them.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
