/*
 * Wraps single framework calls in static helpers: building ContentInfo, shaping text, copying
 * fonts and creating a MediaRecorder. It also holds an unchecked cast to OutcomeReceiver and an
 * empty method. Callers create a ContentInfo.Builder with one of the two factories, then set the
 * clip, source, flags, extras or link URI through void setters.
 */
package app.plugin.support;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;
import android.graphics.text.TextRunShaper;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;

public abstract class PlatformApiWrapper {

    public static OutcomeReceiver toOutcomeReceiver(Object obj) {
        // Unchecked cast: an argument that is not an OutcomeReceiver throws ClassCastException
        // here.
        return (OutcomeReceiver) obj;
    }

    public static void noOp() {}

    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static Font getGlyphFont(PositionedGlyphs positionedGlyphs) {
        // Reads glyph index 0, so the shaped run must hold at least one glyph.
        return positionedGlyphs.getFont(0);
    }

    public static Font.Builder newFontBuilder(Font font) {
        return new Font.Builder(font);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static MediaRecorder newMediaRecorder(Context context) {
        return new MediaRecorder(context);
    }

    public static PositionedGlyphs shapeSpaceGlyphs(Paint paint) {
        // Shapes one space: text range 0–1 with the same context range, origin 0,0, left to right,
        // using the paint's typeface and size.
        return TextRunShaper.shapeTextRun(" ", 0, 1, 0, 1, 0.0f, 0.0f, false, paint);
    }

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static ContentInfo.Builder newContentInfoBuilderFrom(ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }

    public static void setContentClip(ContentInfo.Builder builder, ClipData clipData) {
        builder.setClip(clipData);
    }

    public static void setContentSource(ContentInfo.Builder builder, int source) {
        builder.setSource(source);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int source) {
        return new ContentInfo.Builder(clipData, source);
    }
}
