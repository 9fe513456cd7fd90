// Plain stand-in of the MSA OAID SDK's IdSupplierImpl (MSA oaid_sdk, served by no registry here).
package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

/** The supplier of a device without the OAID service: not supported, no OAID. */
public class IdSupplierImpl implements IdSupplier {

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isLimited() {
        return false;
    }

    @Override
    public String getOAID() {
        return "";
    }
}
