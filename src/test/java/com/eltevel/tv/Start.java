/*
 * Plays the device around the app under Robolectric. An activity stack of controllers, a map from
 * each pushed controller to the intent that asked for it, and one created service per class name
 * take the system's part. start registers every declared service for binding, launches the
 * resolved launcher activity, then alternates sendKey and settle for each key name. settle alone
 * drains the shadow application's queues of started services and activities, pops finished ones
 * and calls report; step, reported and toasts carry over between steps so numbering, the splash
 * check and toast printing continue.
 */
package com.eltevel.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.lib.focuslayer.FocusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.ContentServer;

/**
 * The start driver (README "The start"): the device's part and no more. It starts the content
 * server stand-in, launches the activity the manifest declares MAIN/LAUNCHER with that intent,
 * runs the main looper while network answers arrive, starts each activity and service the app
 * asks the system for (pausing the one below, resuming it when the top one finishes), sends the
 * keys of -Dkeys (e.g. -Dkeys=DPAD_DOWN,DPAD_CENTER,BACK) to the window in front, and after each
 * step prints the front activity, the focused view and the visible text, and writes
 * target/screens/NN-step.png. Not part of the test suite: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Real time allowed for a step before it is shown as it stands. */
	private static final long STEP_MS = 60000;
	/** A step has ended when the screen has not changed for this much looper time. */
	private static final int STILL_ROUNDS = 50;

	/**
	 * Bottom to top; the last controller is the front activity, and those below it have been
	 * paused and stopped.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Keeps the intent as the app sent it, before an implicit one is made explicit, so the screen
	 * below can be handed a result when this one finishes.
	 */
	private final Map<ActivityController<? extends Activity>, Intent> requests = new HashMap<ActivityController<? extends Activity>, Intent>();
	/**
	 * Keyed by class name, so bind registration and later start commands reach the same instance.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private Application app;
	/**
	 * Numbers both the printed steps and the PNG file names.
	 */
	private int step;
	/**
	 * The front activity at the last report; settle uses it to tell whether a screen about to be
	 * covered was ever shown.
	 */
	private Activity reported;
	/**
	 * Index of the first toast not yet printed, so each toast is printed once.
	 */
	private int toasts;

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.startForTests();
		// Registers the server's media URL with a 10 * 60 * 1000 ms duration and a 500 ms
		// preparation delay so the shadow media player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getMediaURL()),
				new ShadowMediaPlayer.MediaInfo(10 * 60 * 1000, 500));
		app = RuntimeEnvironment.getApplication();
		new File("target/screens").mkdirs();
		// A TV: keys, not touch.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(false);
		// The device runs the app's services when the app binds to them.
		for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			// Every declared service is created and its binder registered up front, before any
			// activity can bind.
			service(new Intent().setClassName(app.getPackageName(), service.name));
		}

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		// Made explicit because startActivity loads the class named by the component.
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launcher);
		settle("start");

		// With no keys property the empty default splits into one empty entry, which is skipped,
		// so only the start is shown.
		String keys = System.getProperty("keys", "");
		for (String key : keys.split(",")) {
			key = key.trim();
			if (key.length() == 0) {
				continue;
			}
			if (front() == null) {
				System.out.println("no activity left for " + key);
				break;
			}
			// Accepts both DPAD_DOWN and KEYCODE_DPAD_DOWN; any other name gives KEYCODE_UNKNOWN
			// and ends the run with an exception.
			int code = KeyEvent.keyCodeFromString(key.startsWith("KEYCODE_") ? key : "KEYCODE_" + key);
			if (code == KeyEvent.KEYCODE_UNKNOWN) {
				throw new IllegalArgumentException("unknown key " + key);
			}
			sendKey(code);
			settle(key);
		}
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) throws ClassNotFoundException {
		Activity below = front();
		// The activity below is paused and stopped before the new one is set up, in the device's
		// order.
		if (below != null) {
			top().pause().stop();
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the new activity through create, start, resume and visible, so it is in
		// front once this returns.
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	/** The created service of the intent's component, created and made bindable on first use. */
	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> service(Intent intent) throws ClassNotFoundException {
		// Only the class name is the key, so intents that differ in action or extras still reach
		// the one created service.
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> service = services.get(name);
		if (service == null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
			service = Robolectric.buildService(type, intent).create();
			services.put(name, service);
			// The binding is registered for an intent carrying only the component and hands out
			// what onBind returned for the first intent.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(intent.getComponent()),
					intent.getComponent(), service.get().onBind(intent));
		}
		return service;
	}

	private void startService(Intent intent) {
		try {
			// A service that cannot be loaded or throws on start is printed, and the step goes on.
			service(intent).withIntent(intent).startCommand(0, 1);
		} catch (Exception e) {
			System.out.println("service " + intent.getComponent() + " did not start: " + e);
		}
	}

	private ActivityController<? extends Activity> top() {
		// null when the stack is empty, which front, sendKey's callers and settle's loops treat as
		// no activity left.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	private Activity front() {
		return top() == null ? null : top().get();
	}

	/** Runs the looper, follows started activities and services and finished ones, until the screen stays still. */
	private void settle(String what) throws Exception {
		String last = null;
		int still = 0;
		// A step ends when the screen text has stayed the same for STILL_ROUNDS rounds or when
		// STEP_MS of wall time has passed, whichever comes first.
		long end = System.currentTimeMillis() + STEP_MS;
		while (still < STILL_ROUNDS && System.currentTimeMillis() < end) {
			// Each round moves looper time on by 100 ms and sleeps 15 ms of real time so
			// background threads can post answers; 50 still rounds are thus 5 s of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(15);
			boolean moved = false;
			Intent next;
			// Drains every started service first; those of other packages are dropped.
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					startService(next);
				}
			}
			// Every started activity is pushed, so a chain such as splash then home is followed
			// within one round.
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				Intent request = next;
				if (next.getComponent() == null) {
					// An implicit intent goes where the device would resolve it.
					ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
					if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
						System.out.println("outside the app: " + next);
						continue;
					}
					next = new Intent(next).setClassName(target.activityInfo.packageName, target.activityInfo.name);
				}
				// A screen that leaves before any step showed it (the splash) is shown first.
				if (front() != null && front() != reported) {
					report(what, screen());
				}
				startActivity(next);
				// Stored under the new top so the pop loop can hand a result to the controller
				// below it.
				requests.put(top(), request);
				String name = next.getComponent().getClassName();
				// what keeps its first word and gains the new screen's simple name: "start"
				// becomes "start > MainActivity", and a second launch in the same step turns that
				// into "start > DetailActivity".
				what = what.replaceAll(" .*", "") + " > " + name.substring(name.lastIndexOf('.') + 1);
				moved = true;
			}
			// Pops the top one at a time while it is finishing or destroyed; destroy is only
			// driven for those not yet destroyed.
			while (top() != null && (top().get().isFinishing() || top().get().isDestroyed())) {
				ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
				if (!gone.get().isDestroyed()) {
					gone.pause().stop().destroy();
				}
				// The one below is only resumed if it is not finishing itself; otherwise the next
				// pass of this loop pops it as well.
				if (top() != null && !top().get().isFinishing()) {
					try {
						// A screen started for a result hands it back, as on the device.
						shadowOf(top().get()).receiveResult(requests.remove(gone), shadowOf(gone.get()).getResultCode(),
								shadowOf(gone.get()).getResultIntent());
					} catch (RuntimeException notForResult) {
						// started with startActivity
					}
					// restart then resume, because startActivity left this activity paused and
					// stopped.
					top().restart().resume();
				}
				moved = true;
			}
			String now = screen();
			// Any push, pop or text change resets the count, so a step does not end while the app
			// is still moving between screens.
			still = moved || !now.equals(last) ? 0 : still + 1;
			last = now;
		}
		// Reports the last text read, even when STEP_MS ended the loop before the screen had been
		// still.
		report(what, last);
	}

	private List<View> windows() {
		// A LinkedHashSet keeps the activity window first and shown dialogs after it, with no
		// duplicates; sendKey takes the last entry as the window in front.
		Set<View> roots = new LinkedHashSet<View>();
		Activity activity = front();
		if (activity != null) {
			roots.add(activity.getWindow().getDecorView());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				roots.add(dialog.getWindow().getDecorView());
			}
		}
		return new ArrayList<View>(roots);
	}

	private String screen() {
		// This text is what settle compares: the front activity class, then for each window its
		// focused view and all visible text.
		StringBuilder text = new StringBuilder();
		Activity activity = front();
		text.append("activity: ").append(activity == null ? "none" : activity.getClass().getName()).append('\n');
		for (View root : windows()) {
			View focused = root.findFocus();
			if (focused != null) {
				text.append("focus: ").append(describe(focused)).append('\n');
			}
			collect(root, text);
		}
		return text.toString();
	}

	private String describe(View view) {
		String name = view.getClass().getSimpleName();
		// The id's resource entry name is preferred; an id with no resource entry falls back to
		// its hex value.
		if (view.getId() != View.NO_ID) {
			try {
				name += " " + view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				name += " #" + Integer.toHexString(view.getId());
			}
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof AdapterView) {
			// For a list or grid the focus sits on the AdapterView itself, so only its selected
			// child's text is shown, not every row.
			View selected = ((AdapterView<?>) view).getSelectedView();
			if (selected != null) {
				collect(selected, text);
			}
		} else {
			collect(view, text);
		}
		if (text.length() > 0) {
			// Collected lines "  A\n  B\n" are trimmed and joined with " / ", giving "A / B".
			name += " \"" + text.toString().trim().replaceAll("\\s*\n\\s*", " / ") + "\"";
		}
		return name;
	}

	private void collect(View view, StringBuilder text) {
		// Views that are hidden or have no part on screen are skipped, along with all their
		// children.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence s = ((TextView) view).getText();
			if (s != null && s.toString().trim().length() > 0) {
				text.append("  ").append(s.toString().trim().replace('\n', ' ')).append('\n');
			}
		} else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
			text.append("  [").append(view.getContentDescription()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	/** A toast's view is not laid out: all of its text. */
	private void toastText(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(' ').append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				toastText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private void report(String what, String screen) throws Exception {
		step++;
		reported = front();
		System.out.println("== " + step + ": " + what);
		System.out.print(screen);
		List<Toast> shown = shadowOf(app).getShownToasts();
		// Prints only the toasts shown since the previous report.
		for (; toasts < shown.size(); toasts++) {
			StringBuilder text = new StringBuilder();
			toastText(shown.get(toasts).getView(), text);
			System.out.println("toast:" + text);
		}
		// A 1280x720 black frame with each window root drawn centred: a 600x400 dialog is moved by
		// (340, 160).
		Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (View root : windows()) {
			int save = canvas.save();
			canvas.translate((1280 - root.getWidth()) / 2f, (720 - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restoreToCount(save);
		}
		// Two-digit step plus what, with each run of other characters turned into one dash: step 1
		// "start > MainActivity" gives 01-start-MainActivity.png.
		File file = new File("target/screens", String.format("%02d-%s.png", step, what.replaceAll("[^A-Za-z0-9_]+", "-")));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file.getPath());
	}

	/**
	 * A remote-control key as the device delivers it: to the window in front, and when no view
	 * takes an arrow key, the focus moves to the next view that way.
	 */
	private void sendKey(int code) {
		List<View> roots = windows();
		// start only calls sendKey while front() is not null, so the list has the activity window
		// at least; the last entry is a shown dialog if there is one.
		View root = roots.get(roots.size() - 1);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			// Down and up share one down time and event time, with repeat count 0.
			KeyEvent event = new KeyEvent(now, now, action, code, 0);
			boolean handled = root.dispatchKeyEvent(event);
			if (!handled && action == KeyEvent.ACTION_DOWN) {
				// A direction of 0 skips the focus move, as does having no focused view.
				int direction = FocusUtil.focusDirection(code);
				View focused = root.findFocus();
				if (direction != 0 && focused != null) {
					View next = focused.focusSearch(direction);
					if (next != null && next != focused) {
						next.requestFocus(direction);
					}
				}
			}
			// Idling after the down lets anything it posted run before the up is delivered.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
