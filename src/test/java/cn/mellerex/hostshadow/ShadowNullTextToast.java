// Host part, not the app's: Android's Toast.makeText takes a null text (ToastUtils passes null and sets its own
// view), Robolectric's ShadowToast.makeText calls text.toString(); here a null text is kept as "".
package cn.mellerex.hostshadow;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowNullTextToast extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		return ShadowToast.makeText(context, text == null ? "" : text, duration);
	}
}
