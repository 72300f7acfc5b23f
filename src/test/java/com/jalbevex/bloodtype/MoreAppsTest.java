/*
 * Tests for the more-apps board, with a temporary folder as remote storage (selected by the
 * storage.dir property) and the app's external data folder as the local cache. MoreAppsManager
 * compares the remote update.txt number with the cached moreappsupdatedate.dat number and then
 * downloads moreapps.dat, keeps its cached copy, or shows no board. board builds the binary file
 * that parseBoardData reads, cache seeds the local side and upload seeds the remote side. Each
 * test starts with an emptied data folder and ends with storage.dir cleared.
 */
package com.jalbevex.bloodtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalbevex.bloodtype.Widgets.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
	private static final String PLAY = "https://play.google.com/store/apps/details?id=";
	private static final String ONE = "https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=";

	@Rule
	public TemporaryFolder bucket = new TemporaryFolder();
	/**
	 * AppSettings is a singleton, so every test and the started activities share this folder.
	 */
	private final String dataDir = AppSettings.getInstance().externalDataDir;

	@Before
	public void emptyTheDataFolder() {
		File[] files = new File(dataDir).listFiles();
		// listFiles gives null when the folder does not exist yet, and the loop condition covers
		// that case.
		for (int i = 0; files != null && i < files.length; i++) files[i].delete();
	}

	@After
	public void forgetTheBucket() {
		// Clearing the property leaves tests that never call upload without storage, as the
		// default-board test needs.
		System.clearProperty("storage.dir");
	}

	/** moreapps.dat as MoreAppsManager.parseBoardData reads it; each app a description, then its two links ("" for none). */
	private static byte[] board(int count, String... apps) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The path is relative to the working directory, so the tests must run from the module
		// folder.
		byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/icon_blood.png"));
		// The count is written as given and is not taken from apps, so board(0) and mismatched
		// counts can be built on purpose.
		out.writeInt(count);
		// Apps are read three strings at a time (description, first link, second link), so a
		// length that is not a multiple of three throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < apps.length; i += 3) {
			text(out, "app");
			out.writeInt(1);
			for (int j = i; j < i + 3; j++) text(out, apps[j]);
			out.writeInt(image.length);
			out.write(image);
		}
		return bytes.toByteArray();
	}

	private static void text(DataOutputStream out, String text) throws IOException {
		// The length is a count of chars and writeChars writes two bytes per char, so "app" takes
		// 4 + 6 = 10 bytes.
		out.writeInt(text.length());
		out.writeChars(text);
	}

	private void upload(String update, byte[] moreApps) throws IOException {
		// The property points storage at the temporary folder, so update.txt and moreapps.dat
		// there are what the app downloads at start.
		System.setProperty("storage.dir", bucket.getRoot().getPath());
		Files.write(bucket.getRoot().toPath().resolve("update.txt"), update.getBytes());
		if (moreApps != null) Files.write(bucket.getRoot().toPath().resolve("moreapps.dat"), moreApps);
	}

	private void cache(int number, byte[] moreApps) {
		// Seeds the data folder with firstrun.dat set to 1, the cached update number and, when
		// given, a cached board, before the next start.
		AppUtils.writeByte((byte) 1, dataDir, "firstrun.dat", 0);
		AppUtils.writeInt(number, dataDir, "moreappsupdatedate.dat", 0);
		if (moreApps != null) AppUtils.writeBytes(moreApps, dataDir, "moreapps.dat", 0);
	}

	/** Taps the button, then the first entry of the board that opens, and gives the link it opened. */
	private static String openFirstApp(MainActivity activity, ImageButton button) throws Exception {
		// The tap lands one pixel inside the button's top-left corner. Tapping opens the board,
		// whose first entry is then overlayButtons' element 0.
		Launcher.tap(activity.gameView, button.getX() + 1, button.getY() + 1);
		ImageButton first = activity.gameView.overlayButtons.get(0);
		Launcher.tap(activity.gameView, first.getX() + 1, first.getY() + 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		return opened.getDataString();
	}

	@Test
	public void downloadedBoardOpensTheAppsLink() throws Exception {
		upload("3", board(1, "blood", PLAY + "blood", ONE + "7"));
		MainActivity activity = Launcher.start(true, true).get();
		ImageButton button = activity.gameView.appListManager.otherAppsItem;
		assertTrue(activity.gameView.overlayButtons.contains(button));
		assertEquals(0, button.children.size());
		// With nothing cached, the remote number 3 is stored and the board is saved locally.
		assertEquals(3, AppUtils.readInt(dataDir + "moreappsupdatedate.dat", 0));
		assertTrue(AppUtils.fileExists(dataDir + "moreapps.dat"));

		// usePlayStore is false here, so the entry opens its second link (ONE + "7"), not its Play
		// link.
		assertEquals(ONE + "7", openFirstApp(activity, button));
	}

	@Test
	public void withoutStorageTheDefaultBoardOpensAStorePageAndClosesOnItsBackground() throws Exception {
		MainActivity activity = Launcher.start(true, true).get();
		ImageButton button = activity.gameView.appListManager.otherAppsItem;
		assertEquals("다른앱 소개", button.label.getLine(0));
		assertEquals(ONE + "0000742570", openFirstApp(activity, button));

		BloodTypeView view = activity.gameView;
		// The board adds seven overlay buttons, and the seventh is its full-width background.
		int boardParts = 7;
		ImageButton background = view.overlayButtons.get(boardParts - 1);
		assertEquals(view.screenWidth, background.getWidth());
		// The tap goes one pixel above the background's bottom edge, below the entries. Afterwards
		// the background no longer takes the point at its old corner, and the more-apps button is
		// back among overlayButtons.
		Launcher.tap(view, background.getX() + 1, background.frames.getBottom() - 1);
		assertFalse(background.contains(background.getX() + 1, background.getY() + 1));
		assertTrue(view.overlayButtons.contains(button));
	}

	@Test
	public void updateNumberDecidesBetweenDownloadCacheAndNothing() throws Exception {
		byte[] oneApp = board(1, "blood", PLAY + "blood", ONE + "7");
		byte[] twoApps = board(2, "blood", PLAY + "blood", ONE + "7", "chat", PLAY + "chat", ONE + "8");

		cache(2, oneApp);
		upload("3", twoApps);
		MoreAppsManager newer = Launcher.start(true, true).get().gameView.appListManager;
		// Cache 2 and remote 3 cause a download: of the two downloaded apps, index 1 is selected
		// and becomes the button's only child.
		assertEquals(Arrays.asList(1), newer.selectedIndices);
		assertEquals(1, newer.otherAppsItem.children.size());
		assertEquals(3, AppUtils.readInt(dataDir + "moreappsupdatedate.dat", 0));

		// With the remote board gone and both numbers at 3, nothing is downloaded and the two-app
		// cached board loads.
		new File(bucket.getRoot(), "moreapps.dat").delete();
		MoreAppsManager same = Launcher.start(true, true).get().gameView.appListManager;
		assertEquals(2, same.loadedData.count);

		cache(5, null);
		// A cached number of 5 above the remote 3 leaves no more-apps button at all.
		assertNull(Launcher.start(true, true).get().gameView.appListManager.otherAppsItem);

		cache(2, null);
		// An empty remote board fails to parse, so loadedData is null, yet the button is still
		// made.
		upload("3", new byte[0]);
		MoreAppsManager empty = Launcher.start(true, true).get().gameView.appListManager;
		assertNull(empty.loadedData);
		assertNotNull(empty.otherAppsItem);
	}

	@Test
	public void boardDataRules() throws Exception {
		// Parsing needs no context, so null is passed for the first argument.
		MoreAppsManager manager = new MoreAppsManager(null, new AppUtils.CallbackResult<>(), new AppUtils.CallbackResult<>());
		assertNull(manager.parseBoardData(board(0)));
		byte[] whole = board(1, "blood", PLAY + "blood", ONE + "7");
		// Both a zero count and a board cut short by one byte give null instead of a partial
		// board.
		assertNull(manager.parseBoardData(Arrays.copyOf(whole, whole.length - 1)));

		// The first entry has no second link. With usePlayStore false it is dropped, leaving one
		// description and one bitmap. With usePlayStore true both entries are kept.
		byte[] mixed = board(2, "play only", PLAY + "p", "", "both", PLAY + "b", ONE + "b");
		MoreAppsManager.BoardData kept = manager.parseBoardData(mixed);
		assertEquals(1, kept.count);
		assertEquals("both", kept.descriptions.get(0).getLine(0));
		assertEquals(1, kept.bitmaps.length);

		AppSettings.getInstance().usePlayStore = true;
		try {
			assertEquals(2, manager.parseBoardData(mixed).count);
		} finally {
			// The singleton flag is restored even if the assertion fails, so other tests still see
			// false.
			AppSettings.getInstance().usePlayStore = false;
		}
	}
}
