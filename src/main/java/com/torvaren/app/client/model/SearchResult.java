/*
 * Carries the outcome of a search: a success flag, a message and a list of Card items, all fixed
 * at construction. The list is stored and returned as given, so it may be null and is shared with
 * whoever passed it in.
 */
package com.torvaren.app.client.model;

import java.util.ArrayList;

public class SearchResult {

    private boolean success = false;
    private ArrayList<Card> items;
    private String message;

    public SearchResult(boolean success, ArrayList<Card> items, String message) {
        this.success = success;
        this.items = items;
        this.message = message;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getMessage() {
        return this.message;
    }

    public ArrayList<Card> getItems() {
        return items;
    }

}
