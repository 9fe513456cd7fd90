package com.taldalix.vibejot.core.web;

/**
 * Stand-in for the SDK's string decoder. The project decodes no hidden string, so decode returns
 * its input unchanged.
 */
public final class EncodedStrings {
    private EncodedStrings() {
    }

    public static String decode(String text) {
        return text;
    }
}
