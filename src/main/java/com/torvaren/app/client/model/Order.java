package com.torvaren.app.client.model;

import android.content.Context;

/**
 * A favourite place: the object (street, station, ...) with house and entrance, the user's title and
 * comment. The request builders name the same fields by their query keys.
 */
public class Order {

    private int type;
    private String id;
    private String origin;
    private String destination;
    private String destinationHouse;
    private String destinationDetails;
    private String title;
    private String comment;

    public Order(int type, String id, String origin, String destination, String destinationHouse,
                 String destinationDetails, String title, String comment) {
        this.type = type;
        this.id = id;
        this.origin = origin;
        this.destination = destination;
        this.destinationHouse = destinationHouse;
        this.destinationDetails = destinationDetails;
        this.title = title;
        this.comment = comment;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /** The object id. */
    public String getOrigin() {
        return origin;
    }

    /** The object's name. */
    public String getDestination() {
        return destination;
    }

    public String getDestinationHouse() {
        return destinationHouse;
    }

    public String getDestinationDetails() {
        return destinationDetails;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    /** Sent as "i". */
    public String getCarId() {
        return id;
    }

    /** Sent as "o". */
    public String getOrderId() {
        return origin;
    }

    /** Sent as "h". */
    public String getStartAddress() {
        return destinationHouse;
    }

    /** Sent as "e". */
    public String getEndAddress() {
        return destinationDetails;
    }

    /** Sent as "n": the title the user gave the place. */
    public String getNote() {
        return title;
    }

    public String describe(Context context, boolean addDetails) {
        return new Address(type, origin, destination, destinationHouse, destinationDetails).describe(context, addDetails);
    }
}
