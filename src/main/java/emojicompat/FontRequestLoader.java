package emojicompat;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

/**
 * Loads the emoji font named by a FontRequest from a font provider. loadCallback is read and
 * cleared under lock.
 */
public final class FontRequestLoader {
    public final Object lock = new Object();
    public EmojiCompat.MetadataRepoLoaderCallback loadCallback;
    public FontRequestEmojiCompatConfig.FontProviderHelper fontProviderHelper;
    public Context context;
    public FontRequest request;

    /**
     * Asks the provider for the font. Throws when the provider cannot be found or answers with no
     * font; a font the provider could not give comes back with a nonzero result code.
     */
    public FontsContractCompat.FontInfo retrieveFontInfo() throws PackageManager.NameNotFoundException {
        FontsContractCompat.FontFamilyResult result = fontProviderHelper.fetchFonts(context, request);
        if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return fonts[0];
    }

    /** Drops the callback once a load has ended, so it is answered only once. */
    public void cleanUp() {
        synchronized (lock) {
            loadCallback = null;
        }
    }
}
