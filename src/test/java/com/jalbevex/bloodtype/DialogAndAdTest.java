/*
 * Exercises AlertDialogHelper on a bare Activity and AdController on a full MainActivity, pressing
 * dialog buttons through Launcher.pressButton. Each listener made by listening appends the result
 * it is handed to heard, so the size of heard counts how many listeners have fired so far in the
 * test, across all of them.
 */
package com.jalbevex.bloodtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogAndAdTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own activity and an empty
	 * heard.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final List<Object> heard = new ArrayList<>();

	/**
	 * A holder whose listener records its argument in heard.
	 */
	private AppUtils.ListenerHolder listening() {
		AppUtils.ListenerHolder holder = new AppUtils.ListenerHolder();
		holder.listener = args -> heard.add(args);
		return holder;
	}

	private AlertDialogHelper helper() {
		return new AlertDialogHelper(activity);
	}

	@Test
	public void everyShowDialogFormShowsADialog() throws Exception {
		String[] options = { "one", "two" };
		View[] views = { new EditText(activity) };
		helper().showDialog(true, "title", "ok");
		helper().showDialog(true, "message", "title", "ok");
		helper().showDialog(true, "message", "title", "ok", new TemplateView(activity, null));
		helper().showDialog(true, "message", "title", "ok", "no");
		helper().showDialog(true, "message", "title", "ok", "no", "later");
		helper().showDialog(true, "message", "title", "ok", options);
		helper().showDialog(true, 0, "message", "title", "ok", "no", "later", options);
		helper().showDialog(true, 0, "message", "ok", "no", "later", views);
		helper().showDialog(false, 0, "message", "title", "ok", "no", "later", options, options, null);
		helper().showDialogImmediate(true, 0, "message", "title", "ok", "no", null, null, null, new TemplateView(activity, null));
		Launcher.settle();
		assertEquals(10, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void optionsLandInTheFirstTwoSlotsOfThePositiveResult() throws Exception {
		AlertDialogHelper dialog = helper();
		dialog.positiveCallback = listening();
		dialog.showDialog(true, 0, "message", "title", "ok", null, null, new String[] { "a", "b" }, new String[] { "x" }, null);
		Launcher.settle();
		assertTrue(Launcher.pressButton("ok"));
		AppUtils.CallbackResult<?> result = (AppUtils.CallbackResult<?>) heard.get(0);
		assertEquals(2, ((CheckBox[]) result.get(0)).length);
		assertEquals("x", ((RadioButton[]) result.get(1))[0].getText());
		assertNull(dialog.positiveCallback);

		dialog = helper();
		dialog.positiveCallback = listening();
		dialog.showDialog(true, "message", "title", "ok", new String[] { "c" });
		Launcher.settle();
		assertTrue(Launcher.pressButton("ok"));
		assertEquals(1, ((CheckBox[]) ((AppUtils.CallbackResult<?>) heard.get(1)).get(0)).length);
	}

	@Test
	public void buttonsHandTheViewsValuesToTheirCallback() throws Exception {
		DatePicker date = new DatePicker(activity);
		date.updateDate(2024, 2, 5);
		EditText text = new EditText(activity);
		text.setText("Kim");
		RadioGroup group = new RadioGroup(activity);
		CheckBox check = new CheckBox(activity);
		AlertDialogHelper dialog = helper();
		dialog.negativeCallback = listening();
		dialog.showDialog(true, 0, "message", "ok", "no", null, new View[] { date, null, text, group, check });
		Launcher.settle();
		List<Object> values = Arrays.asList("2024.3.5", "Kim", group, check);
		assertEquals(values, dialog.getInputValues());

		assertTrue(Launcher.pressButton("no"));
		assertEquals(values, heard.get(0));
		assertNull(dialog.negativeCallback);
	}

	@Test
	public void bannerHidesShowsAndClears() throws Exception {
		MainActivity main = Launcher.start(true, true).get();
		AdController ads = main.adController;
		RelativeLayout layout = main.mainLayout;
		View banner = layout.getChildAt(layout.getChildCount() - 1);
		assertTrue(banner instanceof AdView);

		ads.hideBanner();
		assertTrue(ads.isBannerRemoved());
		assertNull(banner.getParent());
		ads.showBanner();
		assertFalse(ads.isBannerRemoved());
		assertSame(layout, banner.getParent());
		ads.clearBanner();
		assertNull(banner.getParent());
		assertFalse(ads.isBannerRemoved());
	}

	@Test
	public void interstitialShowsNowOrAfterLoadingAndReportsFailure() throws Exception {
		AdController ads = Launcher.start(true, true).get().adController;
		ads.interstitialOpenedListener = listening();
		ads.interstitialClosedListener = listening();
		ads.loadInterstitial();
		ads.showInterstitial();
		assertTrue(ads.showInterstitialWhenLoaded);
		Launcher.settle();
		assertEquals(2, heard.size());
		assertNull(ads.interstitialClosedListener);

		ads.showInterstitial();
		Launcher.settle();
		assertEquals(3, heard.size());

		Launcher.goOffline();
		ads.interstitialFailedListener = listening();
		ads.loadInterstitial();
		Launcher.settle();
		assertEquals(4, heard.size());
	}
}
