/*
 * A package-private holder of string constants, reached through the singleton INSTANCE; its
 * private constructor prevents any other instance.
 */
package com.taldalix.vibejot;

final class PrivacyCenterWebConfigFallback {
    public static final PrivacyCenterWebConfigFallback INSTANCE = new PrivacyCenterWebConfigFallback();
    public static final String BOOK_KEEP = "BookKeep";
    public static final String API_BASE = "https://api.service.example";
    public static final String THEONE = "YOUR_SECRET_KEY";

    private PrivacyCenterWebConfigFallback() {
    }
}
