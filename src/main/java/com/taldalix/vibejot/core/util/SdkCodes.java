/*
 * Holds three fixed Integer constants; codeOne and numberVersion both equal 104.
 */
package com.taldalix.vibejot.core.util;

public final class SdkCodes {
    public static final Integer codeOne = 104;
    public static final Integer codeTwo = 4;
    public static final Integer numberVersion = 104;
}
