package com.vallenix.smartcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import standin.cloud.CloudServer;

/**
 * Runs the app in Robolectric the way the launcher does: the package's launch intent, then every
 * activity the app starts, each brought up in turn. Shared by the tests and the start command.
 */
public final class App {

	private App() {
	}

	/** The cloud stand-in server of this class loader, started on first use; the app reaches it through the proxy settings. */
	public static CloudServer cloud() {
		try {
			// A test class with another Robolectric configuration runs in its own class loader with its own
			// server: point the proxies back at this loader's one.
			CloudServer server = CloudServer.startForThisJvm();
			server.useFromThisJvm();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs what the main looper has now. Robolectric may fail a frame on the sync barrier of a window that
	 * is already gone (as after a pop-up's dismissal in the middle of a frame); the looper goes on with the rest.
	 */
	private static void idleMain() {
		for (int i = 0; ; i++) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			} catch (IllegalStateException e) {
				if (i > 10 || !String.valueOf(e.getMessage()).contains("synchronization")) {
					throw e;
				}
			}
		}
	}

	/** Lets worker threads run and the main looper deliver what they posted, for ms of real time. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			idleMain();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		idleMain();
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			STARTED.add(c);
			idleMain();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final java.util.List<ActivityController<? extends Activity>> STARTED = new java.util.ArrayList<>();

	/**
	 * Destroys the started activities that finished, as Android does after finish(): their broadcast
	 * receivers (BaseActivity unregisters them in onDestroy) stop getting the app's results.
	 */
	public static void closeFinished() {
		for (java.util.Iterator<ActivityController<? extends Activity>> it = STARTED.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> c = it.next();
			if (c.get().isFinishing()) {
				it.remove();
				try {
					c.pause().stop().destroy();
				} catch (RuntimeException e) {
					// an activity of an earlier test's application: nothing left to stop
				}
			}
		}
	}

	/** The launcher's start: the activity of the package's launch intent. */
	public static Activity launch() {
		Context ctx = context();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		return start(intent);
	}

	/**
	 * The launcher's start for a user who logged in before: the app remembers the account (the prefs
	 * LoginActivity saves) and LodingActivity logs in by itself; returns the activity it settles on.
	 */
	public static Activity launchLoggedIn(String user, String password) {
		cloud();
		com.vallenix.smartcam.base.AceApplication app = (com.vallenix.smartcam.base.AceApplication) context();
		app.saveBooleanPreference("islogin", true);
		app.savePreference("user_name", user);
		app.savePreference("password", password);
		return settle(launch(), 3000);
	}

	/** Waits up to ms for the app to start another activity, and brings it up; null when none came. */
	public static Activity next(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			idleMain();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				if (intent.getComponent() == null) {
					return null;
				}
				return start(intent);
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			idle(30);
		}
	}

	/** Follows started activities until the app settles on one that starts no other for ms. */
	public static Activity settle(Activity current, long ms) {
		Activity next;
		while ((next = next(ms)) != null) {
			current = next;
		}
		return current;
	}

	public static String dump(View v) {
		StringBuilder sb = new StringBuilder();
		dump(v, 0, sb);
		return sb.toString();
	}

	private static void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() == View.GONE) {
			return;
		}
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		sb.append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception e) {
				sb.append(" #").append(v.getId());
			}
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(" \"").append(t).append('"');
			}
		}
		sb.append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), depth + 1, sb);
			}
		}
	}
}
