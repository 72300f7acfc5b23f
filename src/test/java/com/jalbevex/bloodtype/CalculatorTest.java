/*
 * Drives the blood type calculator through Launcher and checks its buttons' frames. Each test
 * starts the app with storage granted and the network on, taps buttons one pixel inside their
 * top-left corner, and reads which child buttons show frame 1. ticks counts the MediaPlayer
 * instances created after start, which is how the tests tell whether a tap played a sound.
 */
package com.jalbevex.bloodtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.jalbevex.bloodtype.Widgets.ImageButton;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
	private BloodTypeView view;
	private int ticks;

	@Before
	public void start() throws Exception {
		view = Launcher.start(true, true).get().gameView;
		// Registered after start, so players created while the app starts up are not counted.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> ticks++);
	}

	private void tap(ImageButton button) throws Exception {
		// Launcher.tap sends the touch straight to the view and then settles, so the tap's effects
		// are in place when this returns.
		Launcher.tap(view, button.getX() + 1, button.getY() + 1);
	}

	/**
	 * Names of the lit children, in the order A, B, O, AB and joined by single spaces; with A and
	 * O on frame 1 this gives "A O".
	 */
	private String children() {
		StringBuilder lit = new StringBuilder();
		ImageButton[] children = { view.childA, view.childB, view.childO, view.childAB };
		String[] names = { "A", "B", "O", "AB" };
		for (int i = 0; i < 4; i++) {
			if (children[i].frames.currentFrame == 1) lit.append(lit.length() > 0 ? " " : "").append(names[i]);
		}
		return lit.toString();
	}

	@Test
	public void parentsLightTheirPossibleChildrenWithATick() throws Exception {
		tap(view.bloodTypeA);
		tap(view.parentB);
		assertEquals("A B O AB", children());
		assertEquals(2, ticks);

		tap(view.bloodTypeO);
		assertEquals(0, view.bloodTypeA.frames.currentFrame);
		assertEquals("B O", children());

		tap(view.bloodTypeO);
		assertEquals(0, view.bloodTypeO.frames.currentFrame);
		assertEquals("", children());
	}

	@Test
	public void everyPairOfParentsGivesTheTablesChildren() throws Exception {
		ImageButton[] first = { view.bloodTypeA, view.bloodTypeB, view.bloodTypeO, view.bloodTypeAB };
		ImageButton[] second = { view.parentA, view.parentB, view.parentO, view.parentAB };
		String[][] table = {
				{ "A O", "A B O AB", "A O", "A B AB" },
				{ "A B O AB", "B O", "B O", "A B AB" },
				{ "A O", "B O", "O", "A B" },
				{ "A B AB", "A B AB", "A B", "A B AB" } };
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				tap(first[i]);
				tap(second[j]);
				assertEquals(i + " x " + j, table[i][j], children());
				tap(first[i]);
				tap(second[j]);
			}
		}
	}

	@Test
	public void soundSwitchTurnsOffAtOnceAndOnThroughTheDialog() throws Exception {
		tap(view.soundToggle);
		assertEquals(1, view.soundToggle.frames.currentFrame);
		tap(view.bloodTypeA);
		assertEquals(0, ticks);

		tap(view.soundToggle);
		Launcher.pressButton("<소리(Sound) OFF(무음)>");
		assertEquals(1, view.soundToggle.frames.currentFrame);
		assertFalse(AppSettings.getInstance().soundEnabled);

		tap(view.soundToggle);
		Launcher.pressButton("<소리(Sound) ON>");
		assertEquals(0, view.soundToggle.frames.currentFrame);
		tap(view.bloodTypeB);
		assertEquals(1, ticks);
	}

	@Test
	public void licenceButtonShowsTheLicenceUntilClosed() throws Exception {
		int width = view.screenWidth;
		// The point is one pixel inside a button whose left edge sits at width minus a tenth minus
		// a hundredth, and whose top is at 86% of the height; a 1000-pixel width gives x 891.
		Launcher.tap(view, width - width / 10 - width / 100 + 1, view.screenHeight * 86 / 100 + 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().contains("Apache License, Version 2.0"));

		assertTrue(Launcher.pressButton("닫기(close)"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void optionPanelOpensAboveAndClosesWhenTapped() throws Exception {
		view.rebuildButtons();
		assertEquals(Arrays.asList(view.optionButton), view.mainButtons);
		assertEquals(Arrays.asList(view.optionButton), view.overlayButtons);

		tap(view.optionButton);
		ImageButton panel = view.mainButtons.get(1);
		assertEquals(view.screenWidth * 90 / 100, panel.getWidth());
		assertEquals(Arrays.asList(panel, view.optionButton), view.overlayButtons);

		tap(panel);
		assertFalse(panel.contains(1, 1));
		Launcher.screen(view);
		assertEquals(Arrays.asList(view.optionButton), view.mainButtons);
	}
}
