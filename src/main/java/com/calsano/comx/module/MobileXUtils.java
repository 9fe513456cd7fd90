package com.calsano.comx.module;

import com.taldalix.vibejot.core.util.ConfigValueReader;

public class MobileXUtils {

    /**
     * RSA-encrypts text for the backend (for example the phone number of a login) with the public
     * key of the current key set. Null until the pre-config has delivered that key.
     */
    public static String rsaEncryptByPublicKey(String plain) {
        return ConfigValueReader.encrypt(plain);
    }
}
