/*
 * An empty final class with no fields or methods.
 */
package com.taldalix.vibejot;

public final class OaidPlatformBridgeKt {}
