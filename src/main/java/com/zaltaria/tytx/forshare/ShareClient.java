/*
 * Three entry points share one request helper, which sends a POST when there is a body and a GET
 * otherwise; uploadFile sends a multipart form by itself. Every connection made through open gets
 * the shared timeouts from ConnectServerObject.
 */
package com.zaltaria.tytx.forshare;

import com.zaltaria.tytx.total.network.ConnectServerObject;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls to the share and digest servers (UTF-8); each returns the reply text, or null on failure.
 */
public class ShareClient {

    public static String Uploadjson(String url, String json) {
        return request(url, "application/json; charset=UTF-8", json);
    }

    public static String SetIndex(String url, String body) {
        return request(url, "text/plain; charset=UTF-8", body);
    }

    public static String getbackdata(String url) {
        return request(url, null, null);
    }

    /**
     * Sends the file as a multipart part named "data". The reply is not read and any failure is
     * only logged, so callers cannot tell whether the upload arrived.
     */
    public static void uploadFile(File file, String url) {
        try {
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("data", new FileBody(file));
            HttpURLConnection c = open(url);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", entity.getContentType().getValue());
            OutputStream out = c.getOutputStream();
            entity.writeTo(out);
            out.close();
            // Reading the response code sends the request and waits for the server's answer before
            // disconnecting.
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** GET when body is null, else POST of the body; the reply text of a 200 answer. */
    private static String request(String url, String contentType, String body) {
        HttpURLConnection c = null;
        try {
            c = open(url);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", contentType);
                OutputStream out = c.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any other status, including other 2xx codes such as 201 or 204, gives null just as a
            // network error does.
            if (c.getResponseCode() != 200) {
                return null;
            }
            InputStream in = c.getInputStream();
            // The reply is collected as bytes and decoded once at the end, so a multi-byte UTF-8
            // character split across two reads still decodes correctly.
            byte[] buf = new byte[4096];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int len;
            while ((len = in.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /** Spaces (e.g. the ping's detailtime) are sent as %20, as Android's HttpURLConnection does; the JDK's sends them raw. */
    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        c.setConnectTimeout(ConnectServerObject.ConnectTimeout);
        c.setReadTimeout(ConnectServerObject.ReadTimeout);
        return c;
    }
}
