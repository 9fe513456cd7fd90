/*
 * Listener that receives one boolean flag describing the push state.
 */
package com.calsano.comx.listener;

public interface PersonalListener {
    void pushState(boolean isPush);
}
