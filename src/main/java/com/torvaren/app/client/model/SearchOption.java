/*
 * Holds a title, a subtitle and a checked flag. The constructor fixes all three, since there are
 * no setters.
 */
package com.torvaren.app.client.model;

public class SearchOption {

    private String title;
    private String subtitle;
    private boolean checked = false;

    public SearchOption(boolean checked, String title, String subtitle) {
        this.checked = checked;
        this.title = title;
        this.subtitle = subtitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

}
