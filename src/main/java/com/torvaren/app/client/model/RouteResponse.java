/*
 * Wraps the outcome of a route request: a success flag, a message and a list of TripRequest
 * objects. Only the list has a getter. The no-argument constructor leaves success false and the
 * list null.
 */
package com.torvaren.app.client.model;

import java.util.ArrayList;

public class RouteResponse {

    private boolean success = false;
    private String message;
    private ArrayList<TripRequest> routes;

    public RouteResponse() {
    }

    public RouteResponse(boolean success, ArrayList<TripRequest> routes, String message) {
        this.success = success;
        this.routes = routes;
        this.message = message;
    }

    public ArrayList<TripRequest> getRoutes() {
        return routes;
    }

}
