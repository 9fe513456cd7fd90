// Plain stand-in of the MSA OAID SDK's IdSupplier (MSA oaid_sdk, served by no registry here).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    boolean isSupported();

    boolean isLimited();

    String getOAID();
}
