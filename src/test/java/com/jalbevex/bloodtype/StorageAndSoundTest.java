/*
 * Robolectric tests covering three parts. StorageHelper.StorageTransfer runs against a temporary
 * folder named by storage.dir. SoundManager's MediaPlayer lifecycle is followed through
 * ShadowMediaPlayer states. EventHolder's choice between its two listener kinds is checked last.
 * Success and failure callbacks collect their CallbackResult objects in order, and every created
 * player is recorded, so state(i) reads the i-th player made. Launcher.settle runs posted
 * transfers and lets playback complete before results are checked.
 */
package com.jalbevex.bloodtype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class StorageAndSoundTest {
	@Rule
	public TemporaryFolder bucket = new TemporaryFolder();
	private final List<AppUtils.CallbackResult<Object>> successes = new ArrayList<>();
	private final List<AppUtils.CallbackResult<Object>> failures = new ArrayList<>();
	private StorageHelper.StorageTransfer transfer;
	private final Context context = RuntimeEnvironment.getApplication();
	private final SoundManager sounds = SoundManager.getInstance();
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		System.setProperty("storage.dir", bucket.getRoot().getPath());
		transfer = new StorageHelper.StorageTransfer();
		transfer.successCallback = successes::add;
		transfer.failureCallback = failures::add;
		// Every source reports 40 ms of media and no preparation delay, so the players finish by
		// the time Launcher.settle returns.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Sound is switched on before each test because the singleton keeps the value a previous
		// test set.
		AppSettings.getInstance().soundEnabled = true;
	}

	@After
	public void tearDown() {
		System.clearProperty("storage.dir");
		// clearPlayers drops the players the singleton still tracks, so they do not carry into the
		// next test.
		sounds.clearPlayers();
	}

	private State state(int player) {
		return shadowOf(players.get(player)).getState();
	}

	@Test
	public void uploadStoresEncodedBytesThatDownloadDecodesBack() throws Exception {
		byte[] original = "blood type".getBytes();
		// The upload encodes the array it is given in place: afterwards sent equals the stored
		// bytes and differs from the text, while original keeps the plain bytes to compare with
		// the download.
		byte[] sent = original.clone();
		transfer.successData = new AppUtils.CallbackResult<>();
		StorageReference reference = transfer.getStorageReference().child("backup").child("data.bin");
		transfer.upload(sent, reference);
		Launcher.settle();
		// The success callback receives the transfer's own successData object.
		assertSame(transfer.successData, successes.get(0));
		byte[] stored = Files.readAllBytes(new File(bucket.getRoot(), "backup/data.bin").toPath());
		assertArrayEquals(sent, stored);
		assertFalse(new String(stored).equals("blood type"));

		transfer.download(reference);
		Launcher.settle();
		// The download hands back the decoded bytes as argument 0 and sets successData as the
		// result's listener.
		assertArrayEquals(original, (byte[]) successes.get(1).get(0));
		assertSame(transfer.successData, successes.get(1).listener);
	}

	@Test
	public void missingLargeAndUnreachableObjectsReachTheFailureCallback() throws Exception {
		StorageReference root = transfer.getStorageReference();
		transfer.download(root.child("missing.bin"));
		// The file is one byte over 1 MiB. Of the four calls that follow, two reach the failure
		// callback, the second of them carrying an Exception.
		Files.write(new File(bucket.getRoot(), "big.bin").toPath(), new byte[1024 * 1024 + 1]);
		transfer.download(root.child("big.bin"));
		transfer.upload(null, root.child("x"));
		transfer.download(null);
		Launcher.settle();
		assertEquals(2, failures.size());
		assertTrue(failures.get(1).get(0) instanceof Exception);

		// With storage.dir cleared, even a valid upload fails, giving the third failure and no
		// success.
		System.clearProperty("storage.dir");
		transfer.upload(new byte[] { 1 }, root.child("x"));
		Launcher.settle();
		assertEquals(3, failures.size());
		assertTrue(successes.isEmpty());
	}

	@Test
	public void playedSoundsAreTrackedAndReleasedOnceFinished() throws Exception {
		sounds.playSound(R.raw.tick, context, false);
		assertEquals(State.STARTED, state(0));
		Launcher.settle();
		sounds.startPlayer(sounds.createPlayer(R.raw.tick, context, false));
		// Player 0 finished during settle, and by the time player 1 has started it is released
		// (END).
		assertEquals(State.END, state(0));
		assertEquals(State.STARTED, state(1));

		sounds.stopAll();
		// stopAll releases the running player instead of only stopping it.
		assertEquals(State.END, state(1));

		sounds.setCurrentPlayer(sounds.createPlayer(R.raw.tick, context, true));
		sounds.getCurrentPlayer().start();
		sounds.stopCurrent();
		// stopCurrent only stops the current player, leaving it in STOPPED rather than released.
		assertEquals(State.STOPPED, state(2));
	}

	@Test
	public void playOnceReleasesAndPlayOnceThenCallsBackOnCompletion() throws Exception {
		MediaPlayer once = sounds.playOnce(R.raw.tick, context, false);
		AppUtils.ListenerHolder then = new AppUtils.ListenerHolder();
		int[] calls = { 0 };
		then.listener = args -> calls[0]++;
		sounds.playOnceThen(R.raw.tick, context, false, then);
		assertTrue(once.isPlaying());
		// The then-listener has not run while the sound still plays, and it runs exactly once
		// after completion, by which time both players are released.
		assertEquals(0, calls[0]);
		Launcher.settle();
		assertEquals(State.END, state(0));
		assertEquals(State.END, state(1));
		assertEquals(1, calls[0]);
	}

	@Test
	public void nothingPlaysWhileSoundIsOff() {
		AppSettings.getInstance().soundEnabled = false;
		assertNull(sounds.playOnce(R.raw.tick, context, false));
		sounds.playOnceThen(R.raw.tick, context, false, null);
		sounds.playSound(R.raw.tick, context, false);
		// With sound off, the three calls create one player in all, already released, and the null
		// listener holder causes no error.
		assertEquals(1, players.size());
		assertEquals(State.END, state(0));
	}

	@Test
	public void eventHolderPrefersThePlainListener() {
		EventHolder event = new EventHolder();
		List<String> heard = new ArrayList<>();
		// The cast picks which listener kind is set.
		event.setListener((EventHolder.ParamEventListener) data -> heard.add("param"));
		event.fire();
		event.setListener((EventHolder.EventListener) () -> heard.add("plain"));
		event.fire();
		// With only the parameter listener set, fire calls it. Once a plain listener is set, fire
		// calls only the plain one.
		assertEquals(List.of("param", "plain"), heard);
	}
}
