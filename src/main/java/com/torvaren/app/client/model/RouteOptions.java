/*
 * Holds one route option: an int id, a name, departure, arrival and note text, numeric time and
 * count fields, and boolean flags for road conditions and transport modes. The numeric fields are
 * set from strings. Each such setter parses with Integer.parseInt and, if parsing fails, keeps the
 * value it had before, which starts at 0. Route keeps these objects as steps, and RouteSummary
 * copies the id and name from one.
 */
package com.torvaren.app.client.model;

public class RouteOptions {

    /**
     * RouteSummary copies this together with name.
     */
    private int id;
    private String name;
    private String departure;
    private String arrival;
    private String note;
    /**
     * All time and count fields start at 0 until a setter parses a value for them.
     */
    private int minutes = 0;
    private int hours = 0;
    private int days = 0;
    private int weeks = 0;
    private int stops = 0;
    private int transfers = 0;
    /**
     * Every flag defaults to false and is set on its own; nothing here keeps the transport-mode
     * flags exclusive of one another.
     */
    private boolean highway;
    private boolean ferry;
    private boolean toll;
    private boolean unpaved;
    private boolean seasonal;
    private boolean bus;
    private boolean train;
    private boolean metro;
    private boolean tram;
    private boolean taxi;
    private boolean walking;
    private boolean cycling;
    private boolean bike;
    private boolean sharedRide;
    /**
     * Route.hasMovingStep reads this flag.
     */
    private boolean moving;
    private boolean privateRoad;
    /**
     * Stays false unless setValid(true) is called.
     */
    private boolean valid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHighway() {
        return highway;
    }

    public void setHighway(boolean highway) {
        this.highway = highway;
    }

    public boolean isFerry() {
        return ferry;
    }

    public void setFerry(boolean ferry) {
        this.ferry = ferry;
    }

    public boolean isToll() {
        return toll;
    }

    public void setToll(boolean toll) {
        this.toll = toll;
    }

    public boolean isUnpaved() {
        return unpaved;
    }

    public void setUnpaved(boolean unpaved) {
        this.unpaved = unpaved;
    }

    public boolean isSeasonal() {
        return seasonal;
    }

    public void setSeasonal(boolean seasonal) {
        this.seasonal = seasonal;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isBus() {
        return bus;
    }

    public void setBus(boolean bus) {
        this.bus = bus;
    }

    public boolean isTrain() {
        return train;
    }

    public void setTrain(boolean train) {
        this.train = train;
    }

    public boolean isMetro() {
        return metro;
    }

    public void setMetro(boolean metro) {
        this.metro = metro;
    }

    public boolean isTram() {
        return tram;
    }

    public void setTram(boolean tram) {
        this.tram = tram;
    }

    public boolean isTaxi() {
        return taxi;
    }

    public void setTaxi(boolean taxi) {
        this.taxi = taxi;
    }

    public boolean isWalking() {
        return walking;
    }

    public void setWalking(boolean walking) {
        this.walking = walking;
    }

    public boolean isCycling() {
        return cycling;
    }

    public void setCycling(boolean cycling) {
        this.cycling = cycling;
    }

    public boolean isBike() {
        return bike;
    }

    public void setBike(boolean bike) {
        this.bike = bike;
    }

    public int getTravelMinutes() {
        if (minutes != 0) {
            return minutes;
        }
        else if (days != 0) {
            return days * 24;
        }
        return 0;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such as
     * "12 min", and for text with surrounding spaces. The empty catch swallows it, so
     * setMinutes("15") followed by setMinutes("x") leaves minutes at 15.
     */
    public void setMinutes(String minutes) {
        try {
            this.minutes = Integer.parseInt(minutes);
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns the last value that setDays parsed, or 0 if none did.
     */
    public int getDays() {
        return days;
    }

    /**
     * Same parse rule as setMinutes, so " 2" leaves days unchanged while "-2" is stored as -2.
     */
    public void setDays(String days) {
        try {
            this.days = Integer.parseInt(days);
        }
        catch (Exception e) {
        }
    }

    public int getWeeks() {
        return weeks;
    }

    /**
     * Same parse rule as setMinutes: text that does not parse leaves weeks at its previous value.
     */
    public void setWeeks(String weeks) {
        try {
            this.weeks = Integer.parseInt(weeks);
        }
        catch (Exception e) {
        }
    }

    public void setSharedRide(boolean sharedRide) {
        this.sharedRide = sharedRide;
    }

    public boolean isSharedRide() {
        return sharedRide;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    public boolean isMoving() {
        return moving;
    }

    public void setPrivateRoad(boolean privateRoad) {
        this.privateRoad = privateRoad;
    }

    public boolean isPrivateRoad() {
        return privateRoad;
    }

    /**
     * Same parse rule as setMinutes, applied to hours.
     */
    public void setHours(String hours) {
        try {
            this.hours = Integer.parseInt(hours);
        }
        catch (Exception e) {
        }
    }

    public int getTravelTimeTotal() {
        if (hours != 0) {
            return hours;
        }
        else if (minutes != 0) {
            return minutes;
        }
        else if (days != 0) {
            return days * 24;
        }
        return 0;
    }

    /**
     * Same parse rule as setMinutes, applied to stops.
     */
    public void setStops(String stops) {
        try {
            this.stops = Integer.parseInt(stops);
        }
        catch (Exception e) {
        }
    }

    /**
     * Same parse rule as setMinutes, applied to transfers.
     */
    public void setTransfers(String transfers) {
        try {
            this.transfers = Integer.parseInt(transfers);
        }
        catch (Exception e) {
        }
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return this.name;
    }

}
