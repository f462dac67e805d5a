/*
 * Sends GET requests and returns the body as one string. Both initializeClient overloads open a
 * connection through initializeConnection and attach the key-value pairs as HTTP request headers,
 * not as query parameters. They then read the reply through getResponse.
 */
package com.lanretec.nview.utils;

import com.meltatix.cmxsdk.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each call opens its own connection, so calls may run at the same time from different threads.
 */
public class ServiceCall {

    private static final String TAG = "ServiceCall";

    private static HttpURLConnection initializeConnection(String urlString) throws IOException {
        Logger.debug(TAG, urlString);
        URL url = new URL(urlString);
        HttpURLConnection conn;
        // Both branches keep the connection returned by openConnection; the https cast only checks
        // its type and adds no TLS settings.
        if (new URL(urlString).getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
            conn = httpsConn;
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        // The read timeout is 20 s and the connect timeout 25 s; exceeding either surfaces as an
        // IOException from getResponse.
        conn.setReadTimeout(20000 /* milliseconds */);
        conn.setConnectTimeout(25000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0");
        return conn;
    }

    public static String initializeClient(String urlString, String key, String value) throws IOException {
        HttpURLConnection conn = initializeConnection(urlString);
        conn = setParamsAndValues(conn, key, value);
        return getResponse(conn);
    }

    public static String initializeClient(String urlString, String[] keys, String[] values) throws IOException {
        HttpURLConnection conn = initializeConnection(urlString);
        conn = setParamsAndValues(conn, keys, values);
        return getResponse(conn);
    }

    private static HttpURLConnection setParamsAndValues(HttpURLConnection conn, String key, String value) {
        try {
            Logger.debug(TAG, "**Key**" + key + "=" + value);
            conn.setRequestProperty(key, value);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return conn;
    }

    private static HttpURLConnection setParamsAndValues(HttpURLConnection conn, String[] keys, String[] values) {
        // keys drives the loop, and a missing value or rejected header is logged and that pair
        // skipped, so later pairs are still sent.
        for (int index = 0; index < keys.length; index++) {
            try {
                Logger.debug(TAG, "**Key**" + keys[index] + "=" + values[index]);
                conn.setRequestProperty(keys[index], values[index]);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        return conn;
    }

    private static String getResponse(HttpURLConnection conn) throws IOException {
        // getResponseCode sends the request, so connection and timeout failures are thrown from
        // here to the caller.
        int responseCode = conn.getResponseCode();
        String responseString = "";
        // Only an HTTP 200 reply has its body read; any other status, such as 404 or 201, returns
        // an empty string.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Line breaks are dropped when the lines are joined.
                responseString = responseString + line;
            }
            in.close();
        }
        conn.connect();
        return responseString;
    }
}
