/*
 * Describes a tariff with a title, subtitle, description, enabled flag and an array of int ids.
 * The description can be set as plain text, or as Base64 that setEncodedDescription decodes. The
 * ids come from an ampersand-separated string through parseIds.
 */
package com.torvaren.app.client.model;

import android.text.TextUtils;
import android.util.Base64;

public class Tariff {

    private String title;
    private String subtitle;
    private String description;
    private int[] ids;
    /**
     * A new Tariff starts disabled.
     */
    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Null or whitespace-only input clears the description without decoding. Otherwise the
     * untrimmed string is decoded with Base64.DEFAULT, which throws IllegalArgumentException on
     * bad input before the description is changed.
     */
    public void setEncodedDescription(String description) {
        if (description != null) {
            if (!TextUtils.isEmpty(description.trim())) {
                byte[] data = Base64.decode(description, Base64.DEFAULT);
                this.description = new String(data);
            }
            else {
                this.description = null;
            }
        }
        else {
            this.description = null;
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int[] getIds() {
        return ids;
    }

    /**
     * Splits on "&", so "3&x&7" yields [3, 0, 7]: a piece that fails to parse leaves its slot at
     * the array default of 0.
     */
    public void parseIds(String idList) {
        String[] idListArray = idList.split("&");
        if (idListArray.length > 1) {
            ids = new int[idListArray.length];
            for (int i = 0; i < idListArray.length; i++) {
                try {
                    ids[i] = Integer.parseInt(idListArray[i]);
                }
                catch (Exception e) {
                }
            }
        }
    }

}
