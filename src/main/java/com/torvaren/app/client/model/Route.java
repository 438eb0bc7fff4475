/*
 * Describes a route with text fields, an int type, from/to/via strings, a tag list and an ordered
 * list of RouteOptions steps. This object owns both lists from the start. setTags refills the tag
 * list in place, and addStep appends a step. hasMovingStep scans the steps for any marked as
 * moving. toString returns the name, which is also the key CityNameComparator sorts on.
 */
package com.torvaren.app.client.model;

import java.util.ArrayList;

public class Route {

    private String title;
    private String name;
    private String description;
    private String comment;
    private String code;

    private int type;
    private int index = -1;

    private String from;
    private String to;
    private String via;

    private String url;

    private ArrayList<String> tags = new ArrayList<String>();
    private ArrayList<RouteOptions> steps = new ArrayList<RouteOptions>();

    public Route() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setDescription(String d) {
        this.description = d;
    }

    public String getDescription() {
        return this.description;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return this.from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getVia() {
        return this.via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getTo() {
        return this.to;
    }

    public void setComment(String c) {
        this.comment = c;
    }

    public String getComment() {
        return this.comment;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Clears first, so a null array leaves the tags empty rather than unchanged. The same list
     * object is kept, so a list obtained earlier from getTags sees the new contents.
     */
    public void setTags(String[] tags) {
        this.tags.clear();
        if (tags != null) {
            for (String s : tags) {
                this.tags.add(s);
            }
        }
    }

    public ArrayList<RouteOptions> getSteps() {
        return steps;
    }

    /**
     * Steps keep insertion order, and getStep indexes into that order.
     */
    public void addStep(RouteOptions step) {
        this.steps.add(step);
    }

    /**
     * Returns the same list object as getSteps.
     */
    public ArrayList<RouteOptions> getRouteOptions() {
        return getSteps();
    }

    /**
     * An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
     */
    public RouteOptions getStep(int index) {
        return steps.get(index);
    }

    /**
     * Null entries are skipped. An empty step list gives false, and the first moving step ends the
     * scan.
     */
    public boolean hasMovingStep() {
        if (steps != null) {
            for (RouteOptions step : steps) {
                if (step != null && step.isMoving()) return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return this.name;
    }

}
