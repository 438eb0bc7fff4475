/*
 * Holds a deep link's route as nine strings and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the fields in declaration order, and CREATOR rebuilds an
 * instance through the private Parcel constructor, which reads them back in that same order and
 * passes them to the public constructor. No field has a setter, so an instance keeps the values it
 * was built or unparcelled with.
 */
package com.torvaren.app.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The route of an "rto" deep link: the first and second stop (object id, title, house, entrance),
 * the order comment and the link's source tag.
 */
public class DeepLinkParams implements Parcelable {

    private String object1;
    private String title1;
    private String house1;
    private String entrance1;
    private String object2;
    private String title2;
    private String house2;
    private String comment;
    private String source;

    public DeepLinkParams(String object1, String title1, String house1, String entrance1,
                          String object2, String title2, String house2, String comment, String source) {
        this.object1 = object1;
        this.title1 = title1;
        this.house1 = house1;
        this.entrance1 = entrance1;
        this.object2 = object2;
        this.title2 = title2;
        this.house2 = house2;
        this.comment = comment;
        this.source = source;
    }

    /**
     * Reads nine strings by position, and Java evaluates arguments left to right, so the first
     * read fills object1 and the ninth fills source. Adding, removing or reordering a field
     * without the same change in writeToParcel would shift every later value into the wrong field.
     */
    private DeepLinkParams(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getObject1() {
        return object1;
    }

    public String getTitle1() {
        return title1;
    }

    public String getHouse1() {
        return house1;
    }

    public String getEntrance1() {
        return entrance1;
    }

    public String getObject2() {
        return object2;
    }

    public String getTitle2() {
        return title2;
    }

    public String getHouse2() {
        return house2;
    }

    public String getComment() {
        return comment;
    }

    public String getSource() {
        return source;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the constructor's parameter order that the Parcel constructor
        // relies on; a null field is written as null and read back as null.
        dest.writeString(object1);
        dest.writeString(title1);
        dest.writeString(house1);
        dest.writeString(entrance1);
        dest.writeString(object2);
        dest.writeString(title2);
        dest.writeString(house2);
        dest.writeString(comment);
        dest.writeString(source);
    }

    /**
     * Android looks up a public static field named CREATOR to unparcel this type, so renaming or
     * removing it stops DeepLinkParams from being read back out of an Intent or Bundle.
     */
    public static final Creator<DeepLinkParams> CREATOR = new Creator<DeepLinkParams>() {
        @Override
        public DeepLinkParams createFromParcel(Parcel in) {
            return new DeepLinkParams(in);
        }

        @Override
        public DeepLinkParams[] newArray(int size) {
            return new DeepLinkParams[size];
        }
    };
}
