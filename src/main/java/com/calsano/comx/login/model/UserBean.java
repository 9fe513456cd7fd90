/*
 * Holds one user's profile, membership state and session tokens as plain mutable fields behind
 * getters and setters. Nothing is validated or converted on the way in. The only derived value is
 * the birthday text, which getBirthdayStr builds from the Date each time it is read. toString
 * joins every field into one labeled line.
 */
package com.calsano.comx.login.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserBean {

    private String openId;
    private Integer age;
    private String avatar;
    private Date birthday;
    /**
     * Kept as a raw integer code. This class gives no mapping for it and does not check it against
     * birthday.
     */
    private Integer constellation;
    private String country;
    /**
     * Integer code stored as given; it is null when never set.
     */
    private Integer gender;
    private String nickName;
    private String province;
    private String city;
    /**
     * Boxed, so it has three states: null until set, then true or false.
     * periodicDeductionMemberFlag is a primitive instead and starts as false.
     */
    private Boolean memberFlag;
    private String token;
    /**
     * Kept as text exactly as supplied and never parsed, so its format is whatever the caller
     * uses.
     */
    private String memberExpireDay;
    /**
     * Written only by setBirthdayStr and read only by toString; getBirthdayStr ignores it.
     */
    private String birthdayStr;
    private String wxRefreshToken;
    private String wxAccessToken;
    private String unionid;
    private boolean periodicDeductionMemberFlag;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getWxRefreshToken() {
        return wxRefreshToken;
    }

    public void setWxRefreshToken(String wxRefreshToken) {
        this.wxRefreshToken = wxRefreshToken;
    }

    public String getWxAccessToken() {
        return wxAccessToken;
    }

    public void setWxAccessToken(String wxAccessToken) {
        this.wxAccessToken = wxAccessToken;
    }

    public Boolean getMemberFlag() {
        return memberFlag;
    }

    public void setMemberFlag(Boolean memberFlag) {
        this.memberFlag = memberFlag;
    }

    public String getMemberExpireDay() {
        return memberExpireDay;
    }

    public void setMemberExpireDay(String memberExpireDay) {
        this.memberExpireDay = memberExpireDay;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    /**
     * The stored text has no effect on getBirthdayStr, which always formats the Date; it appears
     * only in toString.
     */
    public void setBirthdayStr(String birthdayStr) {
        this.birthdayStr = birthdayStr;
    }

    public Integer getConstellation() {
        return constellation;
    }

    public void setConstellation(Integer constellation) {
        this.constellation = constellation;
    }

    public String getBirthdayStr() {
        // An empty string, not null, is returned when birthday is null, so callers always get a
        // non-null value.
        String str = "";
        if (birthday !=null) {
            // A fresh formatter per call means no SimpleDateFormat instance is shared between
            // threads. The pattern gives a four-digit year and two-digit month and day joined by
            // hyphens, in the device's default time zone, so a Date near midnight can format as
            // different days in different zones.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            str = sdf.format(birthday);
        }
        return str;
    }

    @Override
    public String toString() {
        // The label reads UserInfo, and the birthday entry prints the birthdayStr field rather
        // than getBirthdayStr, so it shows null unless setBirthdayStr was called. The primitive
        // periodicDeductionMemberFlag is quoted like a string.
        return "UserInfo{" +
                "openId='" + openId + '\'' +
                ", token='" + token + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender=" + gender +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", age=" + age +
                ", constellation=" + constellation +
                ", memberFlag=" + memberFlag +
                ", memberExpireDay='" + memberExpireDay + '\'' +
                ", birthday='" + birthdayStr + '\'' +
                ", wxRefreshToken=" + wxRefreshToken +
                ", wxAccessToken='" + wxAccessToken + '\'' +
                ", unionid='" + unionid + '\'' +
                ", periodicDeductionMemberFlag='" + periodicDeductionMemberFlag + '\'' +
                '}';
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public boolean isPeriodicDeductionMemberFlag() {
        return periodicDeductionMemberFlag;
    }

    public void setPeriodicDeductionMemberFlag(boolean periodicDeductionMemberFlag) {
        this.periodicDeductionMemberFlag = periodicDeductionMemberFlag;
    }
}
