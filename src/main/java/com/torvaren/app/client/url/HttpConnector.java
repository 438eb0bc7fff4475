/*
 * Builds request URLs for the a.php endpoint and attaches the application's SSL context to
 * connections, choosing HTTP or HTTPS from AppConfig.protocol each time.
 */
package com.torvaren.app.client.url;

import android.text.TextUtils;

import com.torvaren.app.client.application.AppConfig;
import com.torvaren.app.client.application.AppEnums;
import com.torvaren.app.client.application.RutaxiOnlineApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpConnector {

    public static URL buildUrl(String siteId, String townId, String query) throws MalformedURLException {
        String scheme = getScheme();

        return new URL(scheme + "://" + siteId + "/" + "a.php" + "?" + "city=" + (TextUtils.isEmpty(townId) ? "" : townId) + "&" + query);
    }

    /**
     * The host is fixed; with withTown false the query begins with a bare &, as in a.php?&q=1.
     */
    public static URL buildUrl(String query, boolean withTown) throws MalformedURLException {
        return new URL((AppConfig.protocol == AppEnums.Protocol.HTTPS
                ? "https://service.example/" : "http://service.example/")
                + "a.php"
                + "?"
                + (withTown ? "city=unknown" : "")
                + "&"
                + query);
    }

    private static String getScheme() {
        String scheme = "http";
        if (AppConfig.protocol == AppEnums.Protocol.HTTPS) {
            scheme = "https";
        }
        return scheme;
    }

    /**
     * Does nothing under HTTP or when no SSL context exists, leaving the default factory; under
     * HTTPS it casts to HttpsURLConnection and must be called before connecting.
     */
    public static void applySsl(URLConnection urlConnection) {
        if (AppConfig.protocol == AppEnums.Protocol.HTTPS) {
            SSLContext sslContext = RutaxiOnlineApplication.getInstance().getSslContext();

            if (sslContext != null) {
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
            }
        }
    }

}
