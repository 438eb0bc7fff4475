/*
 * Mutable holder for a place: an id, title, street, city, phone and website, an int rank, a list
 * of photo strings and a list of Address entries. entries starts as an empty list and grows only
 * through addEntry. photos stays null until setPhotos.
 */
package com.torvaren.app.client.model;

import java.util.ArrayList;

public class Place {

    private String id;
    private String title;
    private String street;
    private String city;
    private String phone;
    private String website;
    /**
     * Defaults to 0 until setRank is called.
     */
    private int rank;
    private ArrayList<String> photos;
    private ArrayList<Address> entries = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    /**
     * Stores the caller's list itself, not a copy, and null is accepted.
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Returns the live list, so a caller's adds or removes change this Place directly.
     */
    public ArrayList<Address> getEntries() {
        return entries;
    }

    /**
     * Appends without checking for duplicates; Address.equals is not used here.
     */
    public void addEntry(Address address) {
        entries.add(address);
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

}
