package com.taldalix.vibejot.core.util;

/**
 * Receives the OAID that OaidHelper found ("" when none was found).
 */
public interface OaidResultListener {
    void onResult(String oaid);
}
