package com.torvaren.app.client.application;

/**
 * The build's configuration. A build for the other brand or map provider changes only these lines.
 */
public class AppConfig {

    public static AppBrandHolder.Brand brand = AppBrandHolder.Brand.Rutaxi;

    public static AppEnums.Protocol protocol = AppEnums.Protocol.HTTP;

    public static AppEnums.MapProvider mapProvider = AppEnums.MapProvider.CITY_DEPENDS;
}
