package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the device does for the tests: runs the main looper, waits for network answers, sends keys, starts activities. */
public final class Host {

	private Host() {
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds, giving network answers time to arrive. */
	public static void waitFor(String what, Condition condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the app asked the system to start last, or null. */
	public static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Builds and resumes the activity the app asked to start, as the system would; fails if it asked for another. */
	public static <T extends Activity> T startNext(Class<T> type) {
		Intent intent = nextStarted();
		if (intent == null || intent.getComponent() == null
				|| !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getName() + " to be started, was " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
