package cn.mellerex.apptest;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host part: Android makes a toast without text (ToastUtils does, then sets its own view);
 * Robolectric's ShadowToast.makeText fails on a null text. Same toast, empty text.
 */
@Implements(Toast.class)
public class ShadowToastNoText extends ShadowToast {

    /**
     * Only a null text changes, becoming ""; any other text passes through. Reading such a toast's
     * text gives "".
     */
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
