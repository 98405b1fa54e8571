/*
 * Drives the real activity through Robolectric, with a fake 400 ms media entry for the app's sound
 * and a create listener that catches the player the app makes. start seeds the stored count,
 * builds the activity, runs the main looper, draws the button and then polls until a player
 * exists. The tests press the button with synthetic touch events, read the counter's private
 * number by reflection and poll the preferences for the stored string, because storing happens off
 * the test thread. Later tests cover resizing of long counts, volume keys, the About dialog and
 * release of the player.
 */
package doh.i.missed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith (RobolectricTestRunner.class)
public class DohIMissedActivityTest {
	// Written by the create listener and read inside await's polling loop; volatile makes that
	// write visible across threads.
	private volatile MediaPlayer player;
	private ActivityController <DohIMissedActivity> controller;
	private DohIMissedActivity activity;
	private DohIMissedButton button;
	private DohIMissedCounter counter;
	
	@Before
	public void giveSound () {
		// Stands for the device's decoder: a 400 ms sound under the app's own resource.
		ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource ("android.resource://doh.i.missed/" + R.raw.dohimissed),
				new ShadowMediaPlayer.MediaInfo (400, 0));
		// Each new player overwrites the field, so it always holds the most recently created one.
		ShadowMediaPlayer.setCreateListener ((created, shadow) -> player = created);
	}
	
	/** Starts the activity with a stored count (or none), then draws the button once as a device would. */
	private void start (String stored) throws Exception {
		controller = Robolectric.buildActivity (DohIMissedActivity.class);
		if (stored != null) {
			// Written before setup so that the activity's creation already finds the count; commit
			// writes synchronously, so the value is in place before setup runs.
			controller.get ().getPreferences (Context.MODE_PRIVATE).edit ().putString ("count", stored).commit ();
		}
		activity = controller.setup ().get ();
		// Runs the tasks the activity posted to the main looper while it started.
		shadowOf (getMainLooper ()).idle ();
		button = activity.findViewById (R.id.button);
		counter = activity.findViewById (R.id.counter);
		draw (button);
		// If no player appears within 5 s this returns without failing; the later player
		// assertions then fail instead.
		await (() -> player != null);
	}
	
	private static ShadowCanvas draw (View view) {
		Canvas canvas = new Canvas ();
		view.draw (canvas);
		return shadowOf (canvas);
	}
	
	private static void await (BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms until the condition holds or 5 s pass; it never throws on timeout, so
		// callers assert afterwards.
		for (long end = System.currentTimeMillis () + 5000; !condition.getAsBoolean () && System.currentTimeMillis () < end; ) {
			Thread.sleep (10);
		}
	}
	
	private BigInteger shown () throws Exception {
		// Reflection on the private field "number"; renaming that field breaks every test that
		// calls shown.
		Field number = DohIMissedCounter.class.getDeclaredField ("number");
		number.setAccessible (true);
		return (BigInteger) number.get (counter);
	}
	
	/** Waits for the counter's background store, then checks what it stored. */
	private void assertStored (String expected) throws InterruptedException {
		await (() -> expected.equals (activity.getPreferences (Context.MODE_PRIVATE).getString ("count", null)));
		// Repeats the read so that a timed-out wait still fails with the expected and actual
		// values.
		assertEquals (expected, activity.getPreferences (Context.MODE_PRIVATE).getString ("count", null));
	}
	
	private void touch (int action, float x, float y) {
		// Down time and event time are both 0 and the meta state is 0; only the action and the
		// position vary.
		button.dispatchTouchEvent (MotionEvent.obtain (0, 0, action, x, y, 0));
	}
	
	private void press (float x, float y) {
		touch (MotionEvent.ACTION_DOWN, x, y);
		touch (MotionEvent.ACTION_UP, x, y);
	}
	
	private void pressCentre () {
		press (button.getWidth () / 2f, button.getHeight () / 2f);
	}
	
	private float radius () {
		// The tests treat this as the button's circle radius: 0.9 of half the shorter side, e.g.
		// 180 px for a 400 × 600 button.
		return 0.9f * Math.min (button.getWidth (), button.getHeight ()) / 2f;
	}
	
	@Test
	public void startShowsStoredCountAndAboutItem () throws Exception {
		start ("1234");
		
		assertEquals (new BigInteger ("1234"), shown ());
		// Four digits drawn as four paths each gives 16, the same per-digit count that
		// outlineBounds divides by.
		assertEquals (4 * 4, draw (counter).getPathPaintHistoryCount ());
		assertEquals ("About", shadowOf (activity).getOptionsMenu ().findItem (R.id.menu_about).getTitle ());
	}
	
	@Test
	public void pressCountsStoresAndRewindsTheSound () throws Exception {
		start (null);
		
		pressCentre ();
		assertEquals (BigInteger.ONE, shown ());
		assertStored ("1");
		assertEquals (ShadowMediaPlayer.State.STARTED, shadowOf (player).getState ());
		
		// 200 ms is half of the 400 ms sound, so the second press arrives while playback is still
		// running.
		shadowOf (getMainLooper ()).idleFor (Duration.ofMillis (200));
		pressCentre ();
		assertStored ("2");
		shadowOf (getMainLooper ()).idle ();
		// Position 0 while still playing shows that the press rewound the running sound instead of
		// letting it finish.
		assertEquals (0, shadowOf (player).getCurrentPositionRaw ());
		assertTrue (player.isPlaying ());
		
		pressCentre ();
		assertEquals (BigInteger.valueOf (3), shown ());
		assertStored ("3");
	}
	
	@Test
	public void missedPressesCountNothingAndDropTheTint () throws Exception {
		start (null);
		float x = button.getWidth () / 2f, y = button.getHeight () / 2f;
		
		// (2, 2) lies in the button's corner, outside the circle.
		press (2, 2);
		
		touch (MotionEvent.ACTION_DOWN, x, y);
		// Three circles are drawn while the press is inside; after moving off, one fewer is drawn,
		// which is the tint being dropped.
		assertEquals (3, draw (button).getCirclePaintHistoryCount ());
		touch (MotionEvent.ACTION_MOVE, 2, 2);
		assertEquals (2, draw (button).getCirclePaintHistoryCount ());
		touch (MotionEvent.ACTION_UP, x, y);
		
		assertEquals (BigInteger.ZERO, shown ());
		// PREPARED rather than STARTED means the sound was never played.
		assertEquals (ShadowMediaPlayer.State.PREPARED, shadowOf (player).getState ());
	}
	
	@Test
	public void onlyTheCircleCounts () throws Exception {
		start (null);
		float x = button.getWidth () / 2f, y = button.getHeight () / 2f, r = radius ();
		
		// Inside the circle's bounding square but beyond its rim.
		press (x + 0.75f * r, y + 0.75f * r);
		assertEquals (BigInteger.ZERO, shown ());
		
		// 0.98 r on one axis stays just inside the rim.
		press (x + 0.98f * r, y);
		assertEquals (BigInteger.ONE, shown ());
	}
	
	@Test
	public void countSurvivesRestart () throws Exception {
		start ("39");
		pressCentre ();
		pressCentre ();
		// 39 plus two presses gives 41.
		assertStored ("41");
		
		// A null argument only skips seeding, so the new activity reads the 41 that the first one
		// stored.
		start (null);
		assertEquals (BigInteger.valueOf (41), shown ());
	}
	
	/** The union of the outlines that the counter draws (layer 0, after the shadows). */
	private RectF outlineBounds () {
		ShadowCanvas canvas = draw (counter);
		// Each digit adds four path draws, so a quarter of the total is the digit count; for 30
		// digits the outlines are draws 30 to 59.
		int digits = canvas.getPathPaintHistoryCount () / 4;
		RectF all = new RectF (), one = new RectF ();
		for (int i = digits; i < 2 * digits; i++) {
			Path p = canvas.getDrawnPath (i);
			p.computeBounds (one, true);
			all.union (one);
		}
		return all;
	}
	
	@Test
	public void wideCountShrinksToFitAndNarrowOneKeepsItsSize () throws Exception {
		start (null);
		// A fresh counter shows the single digit 0, and its outline is expected at 80% of the
		// view's height within 1 px.
		float height = 0.8f * counter.getHeight ();
		
		RectF one = outlineBounds ();
		assertEquals (height, one.height (), 1);
		
		counter.setCounter (new BigInteger ("123456789012345678901234567890"));
		RectF wide = outlineBounds ();
		// Half a pixel of slack on each side allows for anti-aliased bounds; the 30-digit outline
		// must also be shorter than half the height of a single digit.
		assertTrue (wide.left >= -0.5f && wide.right <= counter.getWidth () + 0.5f);
		assertTrue (wide.height () < height / 2);
	}
	
	private int keyAndVolume (AudioManager audio, int keyCode) {
		// Only the key-down event is sent; the volume is read straight after it.
		activity.dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_DOWN, keyCode));
		return audio.getStreamVolume (AudioManager.STREAM_MUSIC);
	}
	
	@Test
	public void volumeKeysMoveMusicVolumeByOneWithinItsRange () throws Exception {
		start (null);
		AudioManager audio = (AudioManager) activity.getSystemService (Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
		
		// A volume-down key press at volume 0 leaves it at 0, which is the lower bound.
		assertEquals (0, keyAndVolume (audio, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals (1, keyAndVolume (audio, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals (2, keyAndVolume (audio, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals (1, keyAndVolume (audio, KeyEvent.KEYCODE_VOLUME_DOWN));
		
		audio.setStreamVolume (AudioManager.STREAM_MUSIC, max, 0);
		// At the maximum, volume up leaves the volume unchanged.
		assertEquals (max, keyAndVolume (audio, KeyEvent.KEYCODE_VOLUME_UP));
	}
	
	@Test
	public void aboutShowsCredits () throws Exception {
		start (null);
		
		assertTrue (shadowOf (activity).clickMenuItem (R.id.menu_about));
		
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
		assertNotNull (dialog);
		assertEquals (activity.getString (R.string.credits), shadowOf (dialog).getTitle ());
		assertEquals (activity.getString (R.string.credits_body), shadowOf (dialog).getMessage ());
	}
	
	@Test
	public void closeReleasesThePlayer () throws Exception {
		start (null);
		pressCentre ();
		// One second outlasts the 400 ms sound, so playback has ended before the activity closes.
		shadowOf (getMainLooper ()).idleFor (Duration.ofSeconds (1));
		
		controller.pause ().stop ().destroy ();
		
		// Polled because the release is not assumed to happen synchronously with destroy.
		await (() -> shadowOf (player).getState () == ShadowMediaPlayer.State.END);
		assertEquals (ShadowMediaPlayer.State.END, shadowOf (player).getState ());
	}
	
	@Test
	public void counterCallsShowAndStore () throws Exception {
		start ("5");
		
		counter.setCounter (BigInteger.valueOf (7));
		assertEquals (BigInteger.valueOf (7), shown ());
		assertStored ("7");
		
		counter.increment ();
		assertEquals (BigInteger.valueOf (8), shown ());
		assertStored ("8");
		
		counter.resetCounter ();
		assertEquals (BigInteger.ZERO, shown ());
		assertStored ("0");
		// A count of zero is one digit, so four paths.
		assertEquals (4, draw (counter).getPathPaintHistoryCount ());
	}
}
