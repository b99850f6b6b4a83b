/*
 * A serializable bean for a shop entry with a name, logo, description, activities, telephone,
 * address, portrait strings, and an age and gender. It has only getters and setters, and nothing
 * validates or normalizes any value, so empty or null strings pass straight through.
 */
package com.galronor.beacon.model;

import java.io.Serializable;

public class Shops implements Serializable {
    /**
     * gender stays null until setGender is called, and UNKNOWN_GENDER_SHOPPER is a separate
     * explicit value, so readers have to handle both null and that constant.
     */
    public enum SHOPPER_GENDER_E {
        UNKNOWN_GENDER_SHOPPER,

        FEMALE_SHOPPER,

        MALE_SHOPPER;
    }

    /**
     * index is a long and id an int; they are independent, and no constructor sets either, so both
     * start at 0.
     */
    private long index;

    private int id;

    private String name;

    private String logo;

    private String description;

    private String activities;

    private SHOPPER_GENDER_E gender;

    /**
     * An int defaulting to 0, with no range check on negative values.
     */
    private int age;

    private String telephone;

    private String address;

    /**
     * portrait, portraitURL and portaritPath are three independent strings; no method derives one
     * from another or keeps them consistent.
     */
    private String portrait;

    private String portraitURL;

    private String portaritPath;

    public String getActivities() {
        return activities;
    }

    public String getAddress() {
        return address;
    }

    public int getAge() {
        return age;
    }

    public String getDescription() {
        return description;
    }

    public SHOPPER_GENDER_E getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public long getIndex() {
        return index;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getPortaritPath() {
        return portaritPath;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPortraitURL() {
        return portraitURL;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setActivities(String activities) {
        this.activities = activities;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGender(SHOPPER_GENDER_E gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortaritPath(String portaritPath) {
        this.portaritPath = portaritPath;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setPortraitURL(String portraitURL) {
        this.portraitURL = portraitURL;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

}
