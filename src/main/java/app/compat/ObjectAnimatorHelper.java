/*
 * Wraps ObjectAnimator.setAutoCancel in a @DoNotInline static method; when enabled, starting the
 * animator cancels others running on the same target and properties.
 */
package app.compat;

import android.animation.ObjectAnimator;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;

public abstract class ObjectAnimatorHelper {
    @DoNotInline
    public static void setAutoCancel(@NonNull ObjectAnimator objectAnimator, boolean autoCancel) {
        objectAnimator.setAutoCancel(autoCancel);
    }
}
