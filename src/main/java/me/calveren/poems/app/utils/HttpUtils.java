/*
 * Fetches a URL with one blocking GET: downloadBytes rejects any status but 200, reads the whole
 * body into memory and disconnects in every case, and httpGet decodes those bytes as UTF-8
 * whatever charset the server names.
 */
package me.calveren.poems.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET requests; callers run them off the main thread and catch the exceptions.
 */
public class HttpUtils {

    public static String httpGet(String url) throws IOException {
        return new String(downloadBytes(url), "UTF-8");
    }

    public static byte[] downloadBytes(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read waits are each capped at 10 s; a timeout surfaces as an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Reading the status sends the request; any other code, even 204, throws with the code
            // and URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
