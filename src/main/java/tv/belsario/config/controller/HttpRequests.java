/*
 * Opens a fresh HttpURLConnection for each request through open, which sets 5-second connect and
 * read timeouts and turns off caches. get returns the body decoded as UTF-8. post writes a UTF-8
 * JSON body of known length. Both turn any non-2xx status into StatusException and disconnect in
 * finally. StatusException is an IOException, so a catch of IOException also receives status
 * failures unless StatusException is caught first.
 */
package tv.belsario.config.controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking JSON requests to the backend, with short timeouts. Call them off the main thread.
 */
public final class HttpRequests {

    public static final int CONNECT_TIMEOUT_MS = 5000;
    public static final int READ_TIMEOUT_MS = 5000;

    /** The backend answered with a status other than 2xx. */
    public static class StatusException extends IOException {
        public StatusException(String url, int status) {
            super("HTTP " + status + " from " + url);
        }
    }

    private HttpRequests() {
    }

    /**
     * GETs the url and returns the body as text.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 / 100 = 2 passes, while 301 / 100 = 3
            // and 404 / 100 = 4 throw.
            if (status / 100 != 2) {
                throw new StatusException(url, status);
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * POSTs a JSON body to the url.
     */
    public static void post(String url, String json) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Content-Length comes from the byte count, not the char count: é is one char but two
            // UTF-8 bytes.
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream ends the body before getResponseCode waits for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new StatusException(url, status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }

    private static String readAll(InputStream in) throws IOException {
        // The stream is closed whether reading succeeds or fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // All bytes are gathered first and decoded once, so a multibyte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
