/*
 * Walks the app from its launcher activity to the logged-in main launcher, printing to stdout the
 * name of each screen it reaches. Each startNext builds the activity the previous screen started,
 * so the screens are chained in the order the app opens them. On the way it registers user1/pass1
 * through the registration fragments and skips the optional step.
 */
package com.fenvovo.obvaren.ipmediamobile;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvovo.obvaren.iseema.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): runs the app from its launcher against the stand-in server and
 * prints each screen it reaches. Not part of the normal test run.
 */
public class StartApp extends AppTestBase {

	/**
	 * Prints "screen: <class name>", adding " - <detail>" only when the detail is not empty.
	 */
	private static void print(Activity screen, String sDetail) {
		System.out.println("screen: " + screen.getClass().getSimpleName() + (sDetail.isEmpty() ? "" : " - " + sDetail));
	}

	/**
	 * The simple class name of the fragment in the registration container, or "" when that
	 * container holds none.
	 */
	private static String fragment(Activity screen) {
		Fragment level = screen.getFragmentManager().findFragmentById(R.id.RegisterationLevelsFragment);
		return level == null ? "" : level.getClass().getSimpleName();
	}

	private static void click(Activity screen, int iViewID) {
		screen.findViewById(iViewID).performClick();
		// Advances the main looper by one second of clock time, so delayed posts up to a second
		// after the click also run, not only the tasks already due.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		print(screen, "launcher");
		screen = startNext(screen);
		print(screen, "splash");
		Activity splash = screen;
		// peekNextStartedActivity looks without consuming the intent, so the following startNext
		// can still take it.
		waitFor("the splash to move on", () -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		screen = startNext(screen);
		print(screen, fragment(screen));

		// A new install registers the catalogue's first user, as a person would.
		click(screen, R.id.btnStart);
		print(screen, fragment(screen));
		// The provider button is clicked only if the current layout has one.
		if (screen.findViewById(R.id.btnServiceProvider1) != null) {
			click(screen, R.id.btnServiceProvider1);
			print(screen, fragment(screen));
		}
		((EditText) screen.findViewById(R.id.txtUserName)).setText("user1");
		((EditText) screen.findViewById(R.id.txtPassword)).setText("pass1");
		click(screen, R.id.btnActivate);
		Activity registration = screen;
		// Activation answers after a delay; the skip button appears only once it has succeeded.
		waitFor("activation", () -> registration.findViewById(R.id.btnSkip) != null);
		print(screen, fragment(screen));
		click(screen, R.id.btnSkip);
		print(screen, fragment(screen));
		click(screen, R.id.btnFinish);

		screen = startNext(screen);
		Activity launcher = screen;
		// Login is complete when the launcher's items panel becomes visible.
		waitFor("login", () -> launcher.findViewById(R.id.LauncherItemsPanel).getVisibility() == View.VISIBLE);
		// Prints the labels of the six launcher items in one line.
		print(screen, "items: " + ((TextView) screen.findViewById(R.id.lblTv)).getText() + ", "
				+ ((TextView) screen.findViewById(R.id.lblVod)).getText() + ", "
				+ ((TextView) screen.findViewById(R.id.lblRadio)).getText() + ", "
				+ ((TextView) screen.findViewById(R.id.lblAudio)).getText() + ", "
				+ ((TextView) screen.findViewById(R.id.lblSettings)).getText() + ", "
				+ ((TextView) screen.findViewById(R.id.lblAbout)).getText());
	}
}
