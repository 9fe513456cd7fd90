package links;

import android.net.Uri;

/**
 * The last link Uri handed to the app, or null before any.
 */
public final class UriHolder {
    public static Uri uri;
}
