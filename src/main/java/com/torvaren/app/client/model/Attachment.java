/*
 * Holds a named, indexed attachment whose text content arrives Base64-encoded and is decoded on
 * the way in.
 */
package com.torvaren.app.client.model;

import android.util.Base64;

public class Attachment {

    private int index;
    private String name;
    private String content;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    /**
     * Decodes with Base64.DEFAULT, which throws IllegalArgumentException on malformed input before
     * content is changed. The bytes become text in the platform default charset.
     */
    public void setEncodedContent(String content) {
        byte[] data = Base64.decode(content, Base64.DEFAULT);
        this.content = new String(data);
    }

}
