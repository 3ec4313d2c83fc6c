/*
 * Report entity that adds report-specific data to the shared address and contact fields: post
 * date, status, category, description, location text, address, contact flag, image and two map
 * positions. String setters trim their input, so none of them accepts null. The location setters
 * store detached copies of the Location objects they receive.
 */
package com.elvetec.burgerconnect.entities;

import android.graphics.Bitmap;
import android.location.Location;

public final class Report extends AbstractReport {
    private String	postDate;
    private String 	status;
    private String 	category;
    private String 	description;
    private String 	locationDescription;

    private String 	address;

    /**
     * Kept as a plain int with no range check. Any value given to setContact is stored.
     */
    private int		contact;
    /**
     * Tells whether an image exists, separately from the image itself. A report can have this set
     * while image is still null until something such as obtainReportImage loads it.
     */
    private boolean	hasImage;
    private Bitmap 	image;

    private Location gpsLocation;
    private Location mapCenterLocation;

    public Report() {
        super();
    }

    public String getPostDate() {
        return postDate;
    }

    public String getStatus() {
        return status;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public Location getGPSLocation() {
        return gpsLocation;
    }

    public Location getMapCenterLocation() {
        return mapCenterLocation;
    }

    public String getAddress() {
        return address;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public int getContact() {
        return contact;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Trims before storing, so a null argument throws NullPointerException. The other trimming
     * setters below behave the same way.
     */
    public void setPostDate(String postDate) {
        this.postDate = postDate.trim();
    }

    public void setStatus(String status) {
        this.status = status.trim();
    }

    public void setCategory(String category) {
        this.category = category.trim();
    }

    public void setDescription(String description) {
        this.description = description.trim();
    }

    /**
     * Builds a new Location with the same provider, copying only latitude and longitude; accuracy,
     * time and altitude are dropped. Later changes to the caller's object do not reach the report.
     * A null argument leaves the previous value in place.
     */
    public void setGPSLocation(Location gpsLocation) {
        if (gpsLocation != null) {
            String locationProvider = gpsLocation.getProvider();
            this.gpsLocation = new Location(locationProvider);
            this.gpsLocation.setLatitude(gpsLocation.getLatitude());
            this.gpsLocation.setLongitude(gpsLocation.getLongitude());
        }
    }

    /**
     * Same copying rule as setGPSLocation: a fresh Location holding only the provider, latitude
     * and longitude, and null is ignored.
     */
    public void setMapCenterLocation(Location mapCenterLocation) {
        if (mapCenterLocation != null) {
            String locationProvider = mapCenterLocation.getProvider();
            this.mapCenterLocation = new Location(locationProvider);
            this.mapCenterLocation.setLatitude(mapCenterLocation.getLatitude());
            this.mapCenterLocation.setLongitude(mapCenterLocation.getLongitude());
        }
    }

    public void setAddress(String address) {
        this.address = address.trim();
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription.trim();
    }

    public void setContact(int contact) {
        this.contact = contact;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
