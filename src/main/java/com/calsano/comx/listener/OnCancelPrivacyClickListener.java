/*
 * Listener with a single argument-free method for a cancel-privacy click.
 */
package com.calsano.comx.listener;

public interface OnCancelPrivacyClickListener {
    void onCancelPrivacy();
}
