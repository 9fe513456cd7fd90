package links;

import android.net.Uri;

/**
 * The last deep link the app received; null until one is set.
 */
public final class LinkState {
    public static Uri lastUri;

    private LinkState() {
    }
}
