/*
 * Drives the Action wallpaper through RunWallpaper and reads the canvas's text record to check
 * what was drawn and where. idle advances the main looper's clock, which runs the engine's 33 ms
 * frames and moves SystemClock.uptimeMillis too, so movement and frame animation follow it. The
 * tests cover the first-start reset, stored switches, movement, touch handling in preview and on
 * the home screen, eased scrolling, visibility and frame timing.
 */
package uistore.fieldsystem.beach_time;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperEngine;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.fieldsystem.livewallpaper_lib.MyContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {
	/**
	 * The scale is max(320/1024, 470/1024), the same cover scale that drawFrame computes.
	 */
	private static final float SCALE = 470f / 1024; // the 1024-unit scene on Robolectric's 320x470 screen

	static void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Action.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Where the last frame put the background's left edge on the screen. */
	private static float bgLeft(Action.ActionEngine engine) {
		// The pattern takes the x translation from the matrix of the first bg draw in the last
		// frame.
		Matcher m = Pattern.compile("drawable/bg .*translate (\\S+) \\S+]]").matcher(RunWallpaper.lastFrame(engine));
		assertTrue(m.find());
		return Float.parseFloat(m.group(1));
	}

	@Test
	public void firstStartSwitchesEveryGroupOnAndDrawsThemAll() throws Exception {
		Action.ActionEngine engine = RunWallpaper.attach(true);
		for (String key : new String[] {"reset", "airplane_key", "bird_key", "fish_key", "swim_key", "dog_key"}) {
			assertTrue(key, prefs().getBoolean(key, false));
		}
		idle(1000);
		String frame = RunWallpaper.lastFrame(engine);
		for (String group : new String[] {"bg", "kusa", "yasi", "wave", "fish", "him_a", "him_b", "dog", "seamew", "airplane"}) {
			assertTrue(group, frame.contains("drawable/" + group));
		}
	}

	@Test
	public void aLaterStartKeepsTheStoredSwitches() throws Exception {
		// A stored reset of true makes this a later start, so the stored switches are used as they
		// are.
		prefs().edit().putBoolean("reset", true).putBoolean("fish_key", false).putBoolean("dog_key", true).commit();
		Action.ActionEngine engine = RunWallpaper.attach(false);
		idle(500);
		String frame = RunWallpaper.lastFrame(engine);
		assertFalse(frame.contains("drawable/fish"));
		assertTrue(frame.contains("drawable/dog"));
		// A switch never stored stays unset; a later start does not write the defaults again.
		assertFalse(prefs().getBoolean("bird_key", false));
	}

	@Test
	public void fishAndSwimmersMoveAndFishStayInTheirBand() throws Exception {
		Action.ActionEngine engine = RunWallpaper.attach(false);
		float[] start = new float[7];
		for (int i = 0; i < 5; i++) {
			start[i] = engine.myFish[i].nowX;
		}
		start[5] = engine.myHim[6].nowX;
		start[6] = engine.myHim[7].nowX;
		for (int t = 0; t < 30; t++) {
			idle(100);
			for (MyContent fish : engine.myFish) {
				assertTrue(fish.nowY >= 0 && fish.nowY <= 100);
			}
		}
		for (int i = 0; i < 5; i++) {
			assertTrue(Math.abs(engine.myFish[i].nowX - start[i]) > 1);
		}
		assertTrue(Math.abs(engine.myHim[6].nowX - start[5]) > 1);
		assertTrue(Math.abs(engine.myHim[7].nowX - start[6]) > 1);
		// A slow device's 50 ms frame still moves every fish.
		for (int i = 0; i < 5; i++) {
			start[i] = engine.myFish[i].nowX;
		}
		// roopAction is called directly with a 50 ms step, outside the frame loop.
		engine.roopAction(SystemClock.uptimeMillis(), 50, 0.5f, 0f);
		for (int i = 0; i < 5; i++) {
			assertTrue(Math.abs(engine.myFish[i].nowX - start[i]) > 0.5f);
		}
	}

	/** A finger on beach person 7 (scene 730,612, 40x80), given in screen pixels. */
	private static void touchPersonSeven(Action.ActionEngine engine, int action, float xOffset) throws Exception {
		// This is the same formula as drawFrame's left: -75 at xOffset 0.5 and 0 at xOffset 0.
		float left = -xOffset * (1024 * SCALE - 320);
		IWallpaperEngine wrapper = ReflectionHelpers.getField(engine, "mIWallpaperEngine");
		// The point is the centre of the person's box, (750, 652) in the scene, scaled to the
		// screen and shifted by left.
		wrapper.dispatchPointer(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 750 * SCALE + left, 652 * SCALE, 0));
		// Runs the dispatched event, which is handled on the main looper.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void inPreviewAFingerDownPausesAndResumesPersonSeven() throws Exception {
		Action.ActionEngine engine = RunWallpaper.attach(true);
		idle(500);
		touchPersonSeven(engine, MotionEvent.ACTION_DOWN, 0.5f);
		// In preview the first down pauses the person and a second down 50 ms later resumes it.
		assertFalse(engine.myHimB[7].imageStartFlag);
		idle(50);
		touchPersonSeven(engine, MotionEvent.ACTION_DOWN, 0.5f);
		assertTrue(engine.myHimB[7].imageStartFlag);
	}

	@Test
	public void onTheHomeScreenOnlyACancelOutside100msReaches() throws Exception {
		Action.ActionEngine engine = RunWallpaper.attach(false);
		idle(500);
		// On the home screen the down starts the person and the first cancel stops it. A cancel 50
		// ms later has no effect, but one a further 100 ms on starts it again.
		touchPersonSeven(engine, MotionEvent.ACTION_DOWN, 0);
		assertTrue(engine.myHimB[7].imageStartFlag);
		touchPersonSeven(engine, MotionEvent.ACTION_CANCEL, 0);
		assertFalse(engine.myHimB[7].imageStartFlag);
		idle(50);
		touchPersonSeven(engine, MotionEvent.ACTION_CANCEL, 0);
		assertFalse(engine.myHimB[7].imageStartFlag);
		idle(100);
		touchPersonSeven(engine, MotionEvent.ACTION_CANCEL, 0);
		assertTrue(engine.myHimB[7].imageStartFlag);
	}

	@Test
	public void theHomeScreenScrollsEasedAndThePreviewStaysCentred() throws Exception {
		Action.ActionEngine engine = RunWallpaper.attach(false);
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		idle(2000);
		// At offset 0 the background's left edge sits at the screen's left edge.
		assertEquals(0, bgLeft(engine), 0.5);
		engine.onOffsetsChanged(1, 0, 0, 0, 0, 0);
		idle(40);
		float between = bgLeft(engine);
		// After 40 ms, one or two eased frames have run, so the edge is part way to its target.
		assertTrue(between < -1 && between > -149);
		idle(2000);
		// The target is -(470 - 320) = -150.
		assertEquals(-150, bgLeft(engine), 0.5);
		// Hides the first engine so that its frames stop adding to the clock's work.
		engine.onVisibilityChanged(false);

		Action.ActionEngine preview = RunWallpaper.attach(true);
		preview.onOffsetsChanged(1, 0, 0, 0, 0, 0);
		idle(2000);
		// The preview ignores the offset of 1 and settles at -75, the centre.
		assertEquals(-75, bgLeft(preview), 0.5);
	}

	@Test
	public void noFrameIsDrawnWhileInvisible() throws Exception {
		Action.ActionEngine engine = RunWallpaper.attach(true);
		idle(300);
		engine.onVisibilityChanged(false);
		int frames = RunWallpaper.frames(RunWallpaper.drawn(engine));
		idle(1000);
		assertEquals(frames, RunWallpaper.frames(RunWallpaper.drawn(engine)));
		engine.onVisibilityChanged(true);
		idle(1000);
		// 1000 ms of 33 ms frames is about 30, so more than 25 shows the loop came back.
		assertTrue(RunWallpaper.frames(RunWallpaper.drawn(engine)) > frames + 25);
	}

	@Test
	public void contentsPlayHoldAndLoopTheirFramesByTheClock() throws Exception {
		Action.ActionEngine engine = RunWallpaper.attach(true);
		engine.set("probe");
		MyContent probe = engine.get("probe");
		probe.addImage(R.drawable.him_b9_0, 100);
		probe.addImage(R.drawable.him_b9_1, 100);
		probe.startImage(false);
		idle(150);
		// 150 ms into two 100 ms frames falls in the second frame.
		assertEquals("him_b9_1", lastDraw(engine));
		assertTrue(probe.imageStartFlag);
		idle(100);
		assertEquals("him_b9_1", lastDraw(engine));
		// At 250 ms the 200 ms one-shot is over, so it stays on its last frame and has stopped.
		assertFalse(probe.imageStartFlag);

		probe.startImage(true);
		idle(250);
		// Looping at 250 ms gives 250 % 200 = 50, which is frame 0.
		assertEquals("him_b9_0", lastDraw(engine));
		idle(120);
		// At 370 ms, 370 % 200 = 170, so the stop freezes on frame 1.
		probe.stopImage();
		assertFalse(probe.imageStartFlag);
		idle(300);
		assertEquals("him_b9_1", lastDraw(engine));
	}

	/** The drawable that the last frame drew last: the probe's, as the engine draws in set order. */
	private static String lastDraw(Action.ActionEngine engine) {
		String frame = RunWallpaper.lastFrame(engine);
		// The offset 9 is the length of "drawable/", and the name ends at the next space.
		return frame.substring(frame.lastIndexOf("drawable/") + 9, frame.indexOf(" ", frame.lastIndexOf("drawable/")));
	}
}
