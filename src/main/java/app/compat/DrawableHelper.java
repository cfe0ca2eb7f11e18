/*
 * Static pass-throughs to Drawable and TypedArray methods. Each is marked @DoNotInline so a
 * shrinker keeps the call in its own method rather than inlining it into callers.
 */
package app.compat;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DrawableHelper {
    @DoNotInline
    @NonNull
    public static Drawable createFromXml(@NonNull Resources resources, @NonNull XmlPullParser xmlPullParser, @NonNull AttributeSet attributeSet, @Nullable Resources.Theme theme) throws XmlPullParserException, IOException {
        // The parser is expected to be on the drawable's start tag. Parse and I/O errors propagate
        // unchanged, and a null theme is forwarded as given.
        return Drawable.createFromXmlInner(resources, xmlPullParser, attributeSet, theme);
    }

    @DoNotInline
    public static int getChangingConfigurations(@NonNull TypedArray typedArray) {
        // Returns the bitmask of configuration changes that can affect the array's values.
        return typedArray.getChangingConfigurations();
    }

    @DoNotInline
    public static void inflate(@NonNull Drawable drawable, @NonNull Resources resources, @NonNull XmlPullParser xmlPullParser, @NonNull AttributeSet attributeSet, @Nullable Resources.Theme theme) throws XmlPullParserException, IOException {
        // Inflates the existing drawable in place, so nothing new is returned.
        drawable.inflate(resources, xmlPullParser, attributeSet, theme);
    }
}
