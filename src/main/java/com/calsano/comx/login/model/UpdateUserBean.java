/*
 * Mutable holder for profile changes. Every field is a String or a boxed Integer, so any field
 * never set stays null.
 */
package com.calsano.comx.login.model;

/**
 * 修改用户信息的入参，未设置的字段为 null，不会提交。
 */
public class UpdateUserBean {
    //头像
    private String avatar;
    //昵称
    private String nickName;
    //性别
    private Integer gender;
    //星座
    private Integer constellation;
    //年龄
    private Integer age;
    /**
     * Province, city and country are free text, and nothing here checks them.
     */
    private String province;
    private String city;
    private String country;
    //生日 yyyy-MM-dd
    private String birthday;

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Gender, constellation and age are Integer, so these getters can return null, and unboxing a
     * null into an int throws.
     */
    public Integer getGender() {
        return gender;
    }

    public Integer getConstellation() {
        return constellation;
    }

    public Integer getAge() {
        return age;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public void setConstellation(Integer constellation) {
        this.constellation = constellation;
    }

    /**
     * Age is stored apart from birthday, and nothing here keeps the two consistent.
     */
    public void setAge(Integer age) {
        this.age = age;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Stores the string as given; the yyyy-MM-dd format is not checked here.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
