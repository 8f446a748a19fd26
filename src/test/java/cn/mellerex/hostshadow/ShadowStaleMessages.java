// Host part, not the app's: Robolectric runs the main looper once in each test's set-up, before that test's Application
// exists. What an earlier test's threads sent to the main looper since (a banner's turn, a late reply, a frame for an
// old window) would run there and fail the new test, so it is dropped, and the main Choreographer forgets a frame that
// it dropped.
package cn.mellerex.hostshadow;
import static org.robolectric.util.reflector.Reflector.reflector;
import android.os.Handler; import android.os.Looper; import android.os.Message;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation; import org.robolectric.annotation.Implements; import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPausedChoreographer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct; import org.robolectric.util.reflector.ForType;
@Implements(Handler.class)
public class ShadowStaleMessages {
  @RealObject private Handler real;
  @Implementation protected void dispatchMessage(Message msg) {
    // No ActivityThread yet means the set-up before a new test's Application; only messages for
    // the main looper are dropped then.
    if (RuntimeEnvironment.getActivityThread() == null && real.getLooper() == Looper.getMainLooper()) {
      // A dropped frame message would leave the Choreographer waiting for it, so its state is
      // reset.
      ReflectionHelpers.callStaticMethod(ShadowPausedChoreographer.class, "resetChoreographers");
      return;
    }
    // Every other message runs Handler's own dispatchMessage; @Direct skips this shadow, which
    // would otherwise call itself.
    reflector(HandlerReflector.class, real).dispatchMessage(msg);
  }
  @ForType(Handler.class) interface HandlerReflector { @Direct void dispatchMessage(Message msg); }
}
