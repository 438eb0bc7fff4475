/*
 * Light copy of a RouteOptions object's id and name, plus a selection flag for lists where options
 * are picked. The copying constructor reads routeOptions once, so later changes to that object do
 * not show here.
 */
package com.torvaren.app.client.model;

public class RouteSummary {

    private int id;
    private String name;
    private boolean selected;

    public RouteSummary() {
    }

    /**
     * A null routeOptions throws NullPointerException on the first getter call.
     */
    public RouteSummary(RouteOptions routeOptions) {
        this.id = routeOptions.getId();
        this.name = routeOptions.getName();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return this.name;
    }

}
