/*
 * Plain holder for a phone number with its operator type, province and city, all as Strings;
 * LoginBean.phoneData and the phone callbacks carry it.
 */
package com.calsano.comx.login.model;

/**
 * 获取到的手机号码
 */
public class PhoneBean {
    //手机号码
    private String phone;
    //运营商类型
    private String operatorType;
    //省份
    private String province;
    //城市
    private String city;

    public String getCity() {
        return city;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Labelled "PhoneData"; prints phone, operatorType, province and city in declaration order,
     * quoting each value so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "PhoneData{" +
            "phone='" + phone + '\'' +
            ", operatorType='" + operatorType + '\'' +
            ", province='" + province + '\'' +
            ", city='" + city + '\'' +
            '}';
    }
}
