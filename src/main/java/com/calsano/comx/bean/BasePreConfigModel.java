package com.calsano.comx.bean;

/**
 * getConfig.do 返回的前置配置。FactoryConfigLoader keeps its key material in AwsCredentialSource.
 */
public class BasePreConfigModel {
    //签名密钥 awsK，经 vest key 编码（AES/ECB，Base64）
    private String awsK;
    //密钥组编号 awsNum，同样编码
    private String awsNum;
    //该组 RSA 公钥（X.509，Base64），用于加密发往后台的数据
    private String publicKey;
    //该组 RSA 私钥（PKCS#8，Base64），用于解密 isEncrypt 的返回
    private String privateKey;

    public String getAwsK() {
        return awsK;
    }

    public String getAwsNum() {
        return awsNum;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
