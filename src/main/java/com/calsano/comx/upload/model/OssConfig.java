/*
 * Settings and credentials for one cloud storage provider, held as one entry of FileConfig's
 * cloudStorageConfigList. It covers a numeric id, type and acl, an expiration value, a security
 * token and access key pair, bucket, endpoint and domain, a list of integer functions, watermark
 * text, and domain, protocol and URL-lifetime settings. All fields are plain values with getters
 * and setters, and toString is the only method with logic.
 */
package com.calsano.comx.upload.model;

import java.util.List;

public class OssConfig {

    /**
     * id, type and acl are primitives and read as 0 until their setters run.
     */
    private int id;

    private int type;

    private int acl;

    private long expirationLong;

    /**
     * Held as given; only toString replaces it with a fixed mask.
     */
    private String securityToken;

    private String accessKeyId;

    /**
     * Kept in plain text in this object; toString is the only place it is hidden.
     */
    private String accessKeySecret;

    private String bucketName;

    private String endpoint;

    private String domain;

    /**
     * The setter stores the caller's list reference without copying it, so later changes to that
     * list show up here and in the getter.
     */
    private List<Integer> functions;

    private String watermark;

    private String amKey;

    private String pmKey;

    private String domainType;

    private String protocolType;

    private int urlEffectiveSecond;

    @Override
    public String toString() {
        // Prints securityToken and accessKeySecret as a fixed '***', so their values never appear
        // in the string, while accessKeyId and every other field print as stored; a new secret
        // field would print unmasked unless it is handled the same way here.
        return "OssConfig{" +
                "id=" + id +
                ", type=" + type +
                ", acl=" + acl +
                ", expirationLong=" + expirationLong +
                ", securityToken='***'" +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", accessKeySecret='***'" +
                ", bucketName='" + bucketName + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", domain='" + domain + '\'' +
                ", functions=" + functions +
                ", watermark='" + watermark + '\'' +
                ", amKey='" + amKey + '\'' +
                ", pmKey='" + pmKey + '\'' +
                ", domainType='" + domainType + '\'' +
                ", protocolType='" + protocolType + '\'' +
                ", urlEffectiveSecond='" + urlEffectiveSecond + '\'' +
                '}';
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    /**
     * Unlike toString, returns the secret unmasked.
     */
    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public int getAcl() {
        return acl;
    }

    public String getAmKey() {
        return amKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getDomain() {
        return domain;
    }

    public String getDomainType() {
        return domainType;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public long getExpirationLong() {
        return expirationLong;
    }

    public List<Integer> getFunctions() {
        return functions;
    }

    public int getId() {
        return id;
    }

    public String getPmKey() {
        return pmKey;
    }

    public String getProtocolType() {
        return protocolType;
    }

    /**
     * Returns the raw token; only toString masks it.
     */
    public String getSecurityToken() {
        return securityToken;
    }

    public int getType() {
        return type;
    }

    public int getUrlEffectiveSecond() {
        return urlEffectiveSecond;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setAcl(int acl) {
        this.acl = acl;
    }

    public void setAmKey(String amKey) {
        this.amKey = amKey;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setExpirationLong(long expirationLong) {
        this.expirationLong = expirationLong;
    }

    public void setFunctions(List<Integer> functions) {
        this.functions = functions;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPmKey(String pmKey) {
        this.pmKey = pmKey;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrlEffectiveSecond(int urlEffectiveSecond) {
        this.urlEffectiveSecond = urlEffectiveSecond;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }
}
