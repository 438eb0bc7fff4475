package com.google.android.gms.measurement.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Checks network availability and opens HTTP connections for measurement requests.
 */
public final class x extends ec {

    /**
     * Custom Socket Factory for SSL, only used before KitKat.
     */
    private final SSLSocketFactory b;

    public x(ed host) {
        super(host);
        // Only below KitKat does b hold a socket factory. From KitKat on it stays null, so HTTPS
        // connections keep the platform default.
        b = (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? new eo() : null);
    }

    @Override
    protected final boolean e() {
        return false;
    }

    /**
     * Reads a response from an HttpUrlConnection
     * 
     * @param connection
     *            http connection (assume open and positive response)
     * 
     * @return the response body
     * @throws IOException
     */
    private static byte[] a(HttpURLConnection connection) throws IOException {
        InputStream inputStream = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inputStream = connection.getInputStream();

            byte[] buf = new byte[1024];
            int len;
            // Copies the body in chunks of at most 1024 bytes until read reports end of stream
            // with -1.
            while ((len = inputStream.read(buf)) > 0) {
                bytes.write(buf, 0, len);
            }
            return bytes.toByteArray();
        } finally {
            // inputStream is still null if getInputStream threw, so close only what was actually
            // opened.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Given a url returns back an http connection
     * 
     * @param url
     *            to create a connection to
     * 
     * @return {HttpUrlConnection}
     * @throws IOException
     */
    protected final HttpURLConnection a(URL url) throws IOException {
        URLConnection generic = url.openConnection();
        // Schemes such as file: yield a non-HTTP connection. These are rejected, so callers only
        // ever get an HttpURLConnection.
        if (!(generic instanceof HttpURLConnection)) {
            throw new IOException("Failed to obtain HTTP connection");
        }
        // Use the custom socket factory on older platforms
        if (b != null && generic instanceof HttpsURLConnection) {
            ((HttpsURLConnection) generic).setSSLSocketFactory(b);
        }
        HttpURLConnection connection = (HttpURLConnection) generic;
        // This sets the default for all later URLConnections, not just this one.
        connection.setDefaultUseCaches(false);
        // Both timeouts are in milliseconds: 60 s to connect and 61 s per read.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(61000);
        // Redirects are not followed, so a 3xx response reaches the caller unchanged.
        connection.setInstanceFollowRedirects(false);
        connection.setDoInput(true);
        return connection;
    }

    public final boolean f() {
        k();
        boolean networkAvailable = false;
        ConnectivityManager connectivity = (ConnectivityManager) n().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            // This throws SecurityException when the network-state permission is missing; that
            // case is reported as no network.
            info = connectivity.getActiveNetworkInfo();
        } catch (SecurityException se) {
            // Assume no net.
            return false;
        }
        if (info != null && info.isConnected()) {
            networkAvailable = true;
        }
        return networkAvailable;
    }
}
