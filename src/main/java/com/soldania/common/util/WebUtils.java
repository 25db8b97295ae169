/*
 * Fetches a URL's body as text over HTTP: it opens the connection, sets both timeouts, checks the
 * status, reads the whole body and disconnects in the finally block.
 */
package com.soldania.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtils {
    /**
     * HTTP GET of url, the body decoded with charset; an error status is an IOException.
     */
    public static String fetch(String url, String charset, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            // getResponseCode sends the request, so the timeouts must be set before it; any status
            // of 400 or more fails without the body being read.
            int status = conn.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), charset);
            }
        }
        finally {
            conn.disconnect();
        }
    }
}
