package com.torvaren.app.client.application;

public class AppEnums {

    public enum Protocol {
        HTTP, HTTPS
    }

    /**
     * GoogleMaps shows the Google map screens; CITY_DEPENDS the OSM screens with the town's tiles.
     */
    public enum MapProvider {
        GoogleMaps, CITY_DEPENDS
    }
}
