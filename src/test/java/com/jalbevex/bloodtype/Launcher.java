/*
 * Runs either from the command line, through main and session, or as a helper for the other tests,
 * which call start, tap, settle, pressButton and screen. session replays commands line by line,
 * and after each one it settles and reports. dialogsSeen and toastsSeen mark how far reporting has
 * got, so each dialog is printed only once.
 */
package com.jalbevex.bloodtype;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The host: starts MainActivity under Robolectric, answers the storage permission (granted, or
 * denied with the argument deny; offline takes the network away), then reads commands from standard
 * input and after each prints the dialogs, toasts and activities that appeared:
 * tap X Y, back, menu TITLE, button TEXT, screen FILE.PNG, pause, resume.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public static void main(String[] args) {
		// JUnitCore runs the class with no arguments, so session reads them back from this
		// property; the exit code is 0 only when session passed.
		System.setProperty("launcher.args", String.join(" ", args));
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private MainActivity activity;
	private int dialogsSeen;
	private int toastsSeen;

	@Test
	public void session() throws Exception {
		List<String> args = Arrays.asList(System.getProperty("launcher.args", "").split(" "));
		// The word "deny" refuses the permission and "offline" removes the network; any other word
		// is ignored.
		ActivityController<MainActivity> controller = start(!args.contains("deny"), !args.contains("offline"));
		activity = controller.get();
		// Reports once before reading input, so dialogs and activities from startup are printed
		// first.
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null; ) {
			// Splits off the command word only; "menu Some Title" keeps the title's spaces in
			// rest.
			String[] words = line.trim().split(" ", 2);
			String rest = words.length > 1 ? words[1].trim() : "";
			switch (words[0]) {
				case "tap":
					// One or more spaces may separate the coordinates; fewer than two numbers
					// throws.
					String[] xy = rest.split(" +");
					tap(activity.gameView, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
					break;
				case "back":
					// Back goes to the latest dialog while it is showing, otherwise to the
					// activity.
					android.app.Dialog top = ShadowDialog.getLatestDialog();
					if (top != null && top.isShowing()) top.onBackPressed();
					else activity.onBackPressed();
					break;
				case "menu":
					// A fresh menu is filled on each command, and every item whose title matches
					// the text is selected.
					RoboMenu menu = new RoboMenu(activity);
					activity.onCreateOptionsMenu(menu);
					for (int i = 0; i < menu.size(); i++) {
						MenuItem item = menu.getItem(i);
						if (rest.contentEquals(item.getTitle())) activity.onOptionsItemSelected(item);
					}
					break;
				case "button":
					if (!pressButton(rest)) System.out.println("no button: " + rest);
					break;
				case "screen":
					try (OutputStream out = new FileOutputStream(rest)) {
						screen(activity.gameView).compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					System.out.println("screen: " + rest);
					break;
				case "pause":
					controller.pause();
					break;
				case "resume":
					controller.resume();
					break;
				// A blank line runs no command but still settles and reports.
				case "":
					break;
				default:
					System.out.println("unknown command: " + words[0]);
			}
			settle();
			report();
		}
		// When input ends, the activity goes through pause, stop and destroy in that order.
		controller.pause().stop().destroy();
	}

	/**
	 * Starts the app on a device whose media play for 40 ms, online or not, and answers the storage
	 * permission request.
	 */
	static ActivityController<MainActivity> start(boolean granted, boolean online) throws InterruptedException {
		// Every media source reports a 40 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40, 0));
		// Taken offline before the activity is built, so the app never sees a network.
		if (!online) goOffline();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Drains one started-activity intent, so report does not print it later.
		shadowOf(activity).getNextStartedActivity();
		// The permission answer is delivered straight to the activity with request code 1.
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		settle();
		return controller;
	}

	static void goOffline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Waits for the view's background loader, then runs the main thread's due work. */
	static void settle() throws InterruptedException {
		// Joins, for up to 5 seconds each, the threads whose class is an anonymous class of
		// BloodTypeView; then it idles the main looper for 100 ms.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().matches("com\\.jalbevex\\.bloodtype\\.BloodTypeView\\$\\d+")) thread.join(5000);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void tap(BloodTypeView view, float x, float y) throws InterruptedException {
		// Only ACTION_DOWN is sent, with times and meta state of 0; no up event follows.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		settle();
	}

	/** Presses the button with this text on the dialog on top. */
	static boolean pressButton(String text) throws InterruptedException {
		android.app.Dialog top = ShadowDialog.getLatestDialog();
		// Only a showing AlertDialog counts. Buttons are tried in the order positive, negative,
		// neutral, and the first one whose text matches is clicked.
		if (!(top instanceof AlertDialog) || !top.isShowing()) return false;
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			Button button = ((AlertDialog) top).getButton(which);
			if (button != null && text.contentEquals(button.getText())) {
				button.performClick();
				settle();
				return true;
			}
		}
		return false;
	}

	/**
	 * What the game view draws, through its own draw loop's drawButtons: two frames, as the first
	 * one drops recycled buttons.
	 */
	static Bitmap screen(BloodTypeView view) {
		Bitmap bitmap = Bitmap.createBitmap(view.screenWidth, view.screenHeight, Bitmap.Config.ARGB_8888);
		// The thread is never started; drawButtons runs here on the calling thread, onto the
		// bitmap's canvas.
		BloodTypeView.DrawThread loop = view.new DrawThread(view.getHolder());
		loop.drawButtons(new Canvas(bitmap));
		loop.drawButtons(new Canvas(bitmap));
		return bitmap;
	}

	private void report() {
		List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Prints only the dialogs shown since the last report. Each appears as, for example,
		// "dialog: [Title] text <OK>", with newlines in the message turned into " / ".
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			android.app.Dialog dialog = dialogs.get(dialogsSeen);
			StringBuilder line = new StringBuilder("dialog:");
			if (dialog instanceof AlertDialog) {
				ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
				if (shadow.getTitle() != null && shadow.getTitle().length() > 0) line.append(" [").append(shadow.getTitle()).append("]");
				if (shadow.getMessage() != null) line.append(" ").append(shadow.getMessage().toString().replace("\n", " / "));
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.getText().length() > 0) line.append(" <").append(button.getText()).append(">");
				}
			}
			System.out.println(line);
		}
		// Only the latest toast's text is printed, even when several appeared since the last
		// report.
		if (toastsSeen < ShadowToast.shownToastCount()) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast().replace("\n", " / "));
		}
		// Drains every started-activity intent, printing its action and data.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			System.out.println("activity: " + intent.getAction() + " " + intent.getData());
		}
	}
}
