package scan.bcr.ch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import local.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: launches the app in Robolectric from the launcher activity
 * that the manifest declares, through App, and prints each screen it reaches
 * (the activity and the texts shown), once as a first run and once as a later run,
 * with the local server stand-in (stubs/local/server) answering the app's calls.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Opens the launcher, then follows each screen the app starts; tap names the view to click on a screen. */
	public static List<Activity> run(String... taps) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<Activity> screens = new ArrayList<>();
		int tap = 0;
		while (intent != null) {
			Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			screens.add(screen);
			print(screen);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			intent = shadowOf(app).getNextStartedActivity();
			if (intent == null && tap < taps.length) {
				View view = screen.findViewById(screen.getResources().getIdentifier(taps[tap++], "id", app.getPackageName()));
				view.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
		return screens;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity screen) {
		List<String> texts = new ArrayList<>();
		texts(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
	}

	private static void texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void start() throws Exception {
		LocalServer.start();
		System.out.println("-- first run");
		run("tv_agree", "go_btn");
		System.out.println("-- later run");
		run();
	}
}
