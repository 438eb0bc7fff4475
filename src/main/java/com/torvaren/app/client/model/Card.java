package com.torvaren.app.client.model;

/**
 * A saved bank card: its mask, which also identifies it to the server, and its type.
 */
public class Card {

    private String mask;
    private String type;

    public Card(String mask, String type) {
        this.mask = mask;
        this.type = type;
    }

    public String getMask() {
        return mask;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return mask;
    }
}
