/*
 * Holds the Brand enum, whose two values AppConfig.brand chooses between.
 */
package com.torvaren.app.client.application;

public class AppBrandHolder {

    public enum Brand {
        Rutaxi, Jetax
    }
}
