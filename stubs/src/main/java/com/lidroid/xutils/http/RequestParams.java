package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Replaces xUtils' request parameters (outside code that cannot be had): the body fields of a
 * request, in the order added. Text fields alone are sent as application/x-www-form-urlencoded
 * (UTF-8); once a stream is added the body is multipart/form-data, the stream being a part named by
 * its key with filename = the key and type application/octet-stream. Fields whose value is null are
 * left out.
 */
public class RequestParams {

    private final List<String[]> fields = new ArrayList<String[]>();
    private final List<Object[]> streams = new ArrayList<Object[]>();
    private final String boundary = "----xutils-" + UUID.randomUUID();

    public void addBodyParameter(String name, String value) {
        if (value != null) {
            fields.add(new String[] { name, value });
        }
    }

    /** Adds the stream's content (read to its end when sent) as a multipart file part. */
    public void addBodyParameter(String key, InputStream stream, long length) {
        streams.add(new Object[] { key, stream });
    }

    /** The fields as URL-encoded name=value pairs (for a body or a query string). */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] field : fields) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(field[0], "UTF-8")).append('=').append(URLEncoder.encode(field[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public String getContentType() {
        return streams.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + boundary;
    }

    /** Writes the request body in the form getContentType names. */
    public void writeBody(OutputStream out) throws IOException {
        if (streams.isEmpty()) {
            out.write(toQueryString().getBytes("UTF-8"));
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] field : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
        }
        for (Object[] part : streams) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"; filename=\""
                    + part[0] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = (InputStream) part[1];
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        body.writeTo(out);
    }
}
