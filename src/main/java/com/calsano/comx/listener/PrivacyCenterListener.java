/*
 * Listener with two argument-free actions, one for logout and one for cancelPrivacy.
 */
package com.calsano.comx.listener;

public interface PrivacyCenterListener {
    void logout();
    void cancelPrivacy();
}
