// Plain stand-in of the MSA OAID SDK's IIdentifierListener (MSA oaid_sdk, served by no registry here).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
