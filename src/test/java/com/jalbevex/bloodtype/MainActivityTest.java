/*
 * Robolectric tests that start MainActivity through Launcher.start and check the calculator view,
 * the permission notice with its settings link, the back-key quit dialogs and the drawing thread
 * across pause and resume. In these tests the first flag of start pairs with the permission being
 * granted or refused, and the second with the device being online or offline. Launcher.settle runs
 * work posted to the main looper, such as the ad loads that AdRequest.deliver posts, before toasts
 * and dialogs are read. Each Launcher.pressButton call names a dialog button by its text and is
 * asserted to return true.
 */
package com.jalbevex.bloodtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void grantedStartShowsTheCalculatorInTheMainLayout() throws Exception {
		MainActivity activity = Launcher.start(true, true).get();
		assertSame(activity.mainLayout, activity.gameView.getParent());
		// The view having a parent is not enough here: childAB being among mainButtons shows that
		// the calculator's buttons were built as well.
		assertTrue(activity.gameView.mainButtons.contains(activity.gameView.childAB));
	}

	@Test
	public void refusedStartExplainsOpensSettingsAndStillShowsTheCalculator() throws Exception {
		MainActivity activity = Launcher.start(false, true).get();
		// The notice is read without Launcher.settle, so it has to be shown during start itself.
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("알림(Notice)", shadowOf(notice).getTitle());
		assertEquals("허용안함(Do not allow)", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// A refused permission still leaves the game view created.
		assertNotNull(activity.gameView);

		assertTrue(Launcher.pressButton("권한 설정(Set permissions)"));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The data is "package:" plus the application id, which is the form
		// ACTION_APPLICATION_DETAILS_SETTINGS takes to open this app's own settings page.
		assertEquals("package:com.jalbevex.bloodtype", settings.getDataString());
	}

	@Test
	public void backOnlineShowsTheAdQuitDialogOnceAndCancelReopensIt() throws Exception {
		MainActivity activity = Launcher.start(true, true).get();
		activity.onBackPressed();
		Launcher.settle();
		assertEquals("종료 준비중 입니다...", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("종료하시겠습니까?", shadowOf(dialog).getMessage());
		assertNotNull(dialog.findViewById(R.id.my_template));

		// A second back press while the dialog is open must not add a dialog, so the count of
		// shown dialogs stays the same.
		int shown = ShadowDialog.getShownDialogs().size();
		activity.onBackPressed();
		Launcher.settle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		assertTrue(Launcher.pressButton("취소(cancel)"));
		// Cancel clears exitRequested, and the next back press then shows a new dialog, which
		// makes the count shown + 1.
		assertFalse(activity.exitRequested);
		activity.onBackPressed();
		Launcher.settle();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void backOfflineShowsThePlainQuitDialog() throws Exception {
		MainActivity activity = Launcher.start(true, false).get();
		activity.onBackPressed();
		Launcher.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("종료(Quit)", shadowOf(dialog).getTitle());
		assertEquals("종료(Quit)", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

		assertTrue(Launcher.pressButton("취소(Cancel)"));
		assertFalse(activity.exitRequested);
	}

	@Test
	public void pauseStopsDrawingAndResumeMakesANewThread() throws Exception {
		ActivityController<MainActivity> controller = Launcher.start(true, true);
		BloodTypeView view = controller.get().gameView;
		controller.pause();
		// Pausing sets both thread and running off, and resuming sets running again and gives a
		// new thread object.
		assertNull(view.thread);
		assertFalse(view.running);

		controller.resume();
		assertTrue(view.running);
		assertNotNull(view.thread);
		// The activity is taken to its end so that the resumed drawing thread does not outlive
		// this test.
		controller.pause().stop().destroy();
	}
}
