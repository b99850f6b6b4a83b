/*
 * Serializable holder for one phone-app user's profile: id, name, gender, age, portrait, member
 * level, description, points and a VIP flag. It is filled either by the all-arguments constructor
 * or by BeaconManager.initAppUser through the setters, then passed to
 * BeaconManager.bindAppAccount. That method compares getUserId with the id it last stored to
 * decide whether a network request is needed.
 */
package com.galronor.beacon.sdk;

import java.io.Serializable;

public class AppUser implements Serializable {
    /**
     * Stored by bindAppAccount as the bound id. A value of zero or below never counts as already
     * bound, so every bind with such an id goes to registration.
     */
    private long userId;//手机用户ID
    private String userName;//手机用户名
    private int gender;//性别
    private int age;//表示使用者的年龄信息
    private String portrait;//用户头像
    private String memberLevel;//会员级别
    private String description;//描述
    private int points;
    /**
     * Kept as an int flag rather than a boolean, and passed through unchanged.
     */
    private int isVip;//是否为会员

    /**
     * Leaves every field at its Java default (0 or null) until the setters fill it, which is how
     * initAppUser builds a user.
     */
    public AppUser() {
    }

    /**
     * Copies each argument as given, with no range or null checks.
     */
    public AppUser(long userId, String userName, int gender, int age, String portrait, String memberLevel, String description, int points, int isVip) {
        this.userId = userId;
        this.userName = userName;
        this.gender = gender;
        this.age = age;
        this.portrait = portrait;
        this.memberLevel = memberLevel;
        this.description = description;
        this.points = points;
        this.isVip = isVip;
    }

    public int getAge() {
        return age;
    }

    public String getDescription() {
        return description;
    }

    public int getGender() {
        return gender;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getMemberLevel() {
        return memberLevel;
    }

    public int getPoints() {
        return points;
    }

    public String getPortrait() {
        return portrait;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setMemberLevel(String memberLevel) {
        this.memberLevel = memberLevel;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
