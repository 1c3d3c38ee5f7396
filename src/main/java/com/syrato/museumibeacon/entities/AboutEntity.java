/*
 * Holds the museum's profile: name, address parts, contact details and social links, an overview
 * with a cleaned variant, directions, a founding date and two square photos. Every field is read
 * and written only through plain accessors, with no checks. Being Serializable lets one instance
 * travel whole in an Intent or Bundle.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class AboutEntity implements Serializable {
    private String museum_name;
    private String location;
    private String zip;
    private String city;
    private String state;
    private String address;
    private String country;
    private String overview;
    private String getting_here;
    /**
     * Stored beside overview as its own value. Nothing in this class derives one from the other.
     */
    private String cleaned_overview;
    /**
     * Kept as text. No date format is parsed or enforced.
     */
    private String date_founded;
    private String info_email;
    private String website_url;
    private String twitter_url;
    private String facebook_url;
    private String instagram_url;
    private String phone;
    /**
     * photo_1 and photo_2 are separate nullable images. Serializing this object also requires
     * SquareImageEntity to be serializable.
     */
    private SquareImageEntity photo_1;
    private SquareImageEntity photo_2;

    /**
     * All fields start null. They are filled one at a time through the setters.
     */
    public AboutEntity() {
    }

    public String getMuseum_name() {
        return museum_name;
    }

    public void setMuseum_name(String museum_name) {
        this.museum_name = museum_name;
    }

    /**
     * location, zip and state are stored separately from address, city and country. No composed
     * address string is built here.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getGetting_here() {
        return getting_here;
    }

    public void setGetting_here(String getting_here) {
        this.getting_here = getting_here;
    }

    public String getCleaned_overview() {
        return cleaned_overview;
    }

    public void setCleaned_overview(String cleaned_overview) {
        this.cleaned_overview = cleaned_overview;
    }

    public String getDate_founded() {
        return date_founded;
    }

    public void setDate_founded(String date_founded) {
        this.date_founded = date_founded;
    }

    public String getInfo_email() {
        return info_email;
    }

    public void setInfo_email(String info_email) {
        this.info_email = info_email;
    }

    /**
     * The website link is stored next to the three social links. None of them is checked to be a
     * valid URL.
     */
    public void setWebsite_url(String website_url) {
        this.website_url = website_url;
    }

    public String getTwitter_url() {
        return twitter_url;
    }

    public void setTwitter_url(String twitter_url) {
        this.twitter_url = twitter_url;
    }

    public String getFacebook_url() {
        return facebook_url;
    }

    public void setFacebook_url(String facebook_url) {
        this.facebook_url = facebook_url;
    }

    public String getInstagram_url() {
        return instagram_url;
    }

    public void setInstagram_url(String instagram_url) {
        this.instagram_url = instagram_url;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public SquareImageEntity getPhoto_1() {
        return photo_1;
    }

    public void setPhoto_1(SquareImageEntity photo_1) {
        this.photo_1 = photo_1;
    }

    public SquareImageEntity getPhoto_2() {
        return photo_2;
    }

    public void setPhoto_2(SquareImageEntity photo_2) {
        this.photo_2 = photo_2;
    }
}
