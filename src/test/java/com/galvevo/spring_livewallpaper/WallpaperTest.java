/*
 * Robolectric tests that run the real Wallpaper service and attach its engine to a 480x800 surface
 * through Start.attach, after writing the day mode under DAYCHOOSER. The tests read a drawn frame
 * as the shadow canvas's text record of drawing calls, and read redraw scheduling from the main
 * looper's next task time. They also cover day and night chosen by clock or setting, panning,
 * touch targets, and settings made in WallpaperSettings reaching a running engine. The last three
 * tests draw single sprites on a spare canvas. setHour changes the JVM's default time zone for the
 * test that calls it.
 */
package com.galvevo.spring_livewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * JUnit makes a new test instance per test method, so each test gets a fresh service and
	 * preferences.
	 */
	Wallpaper service = Robolectric.setupService(Wallpaper.class);
	SharedPreferences prefs = service.getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	/** A screen-sized canvas for drawing single sprites. */
	Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

	/** Starts the wallpaper in the given day mode on a 480x800 screen. */
	Wallpaper.WallpaperEngine start(String mode) {
		// commit writes synchronously, so the mode is stored before the engine is created and
		// attached.
		prefs.edit().putString("DAYCHOOSER", mode).commit();
		return Start.attach(service, 480, 800);
	}

	/**
	 * Clears the holder canvas's recorded calls, then draws one frame, so the returned description
	 * holds only that frame's drawing calls.
	 */
	static String frame(Wallpaper.WallpaperEngine engine) {
		Canvas canvas = engine.getSurfaceHolder().lockCanvas();
		shadowOf(canvas).resetCanvasHistory();
		engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
		engine.drawFrame();
		return shadowOf(canvas).getDescription();
	}

	/**
	 * This is an absolute uptime, compared below with SystemClock.uptimeMillis() plus 55; the
	 * tests expect Duration.ZERO when nothing is queued.
	 */
	static Duration nextFrame() {
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
	}

	/** Makes Calendar's hour of day the given one by moving the default time zone. */
	static void setHour(int hour) {
		// Example: if the UTC hour is 5 and 8 is wanted, (8 - 5 + 24) % 24 = 3 picks GMT+03:00;
		// the +24 keeps the result from going negative when the wanted hour is below the UTC hour.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (hour - utc + 24) % 24)));
	}

	@Test
	public void startsAndDrawsTheDayScene() {
		Wallpaper.WallpaperEngine engine = start("Day");
		assertEquals(20, engine.SETTINGS_ENDOFDAY);
		assertEquals(20, engine.Seeds.size());
		String frame = frame(engine);
		assertTrue(frame, frame.startsWith("Bitmap for resource:com.galvevo.spring_livewallpaper:drawable/background\n"));
		assertTrue(frame, frame.contains("drawable/dandelion transformed"));
		// On the 480x800 surface, the dandelion is placed at (120, 306).
		assertTrue(frame, frame.contains("post=[translate 120.0 306.0]"));
		assertTrue(frame, frame.contains("drawable/balloon"));
		assertTrue(frame, frame.matches("(?s).*drawable/b[123] .*"));
		// Seeds are only drawn at night.
		assertFalse(frame, frame.contains("drawable/seed"));

		// A surface twice as wide scales everything by two.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 960, 1600);
		// At 960 wide, the background is 1920 pixels, twice the surface width.
		assertEquals(1920, engine.background.getWidth());
		assertEquals(160, engine.balloon.objects.get(0).getWidth());
	}

	@Test
	public void redrawsWhileVisible() {
		Wallpaper.WallpaperEngine engine = start("Day");
		engine.onVisibilityChanged(true);
		// Becoming visible queues the next redraw 55 ms ahead.
		assertEquals(SystemClock.uptimeMillis() + 55, nextFrame().toMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(55));
		// Running that frame queues another one 55 ms later, so the loop keeps going.
		assertEquals(SystemClock.uptimeMillis() + 55, nextFrame().toMillis());

		engine.onVisibilityChanged(false);
		assertEquals(Duration.ZERO, nextFrame());
		// The engine is made visible again before each stop, so the loop is running when hiding,
		// losing the surface and onDestroy are each shown to clear it.
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals(Duration.ZERO, nextFrame());
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertEquals(Duration.ZERO, nextFrame());
		assertTrue(engine.background.isRecycled() && engine.dandelion.isRecycled());
	}

	@Test
	public void daysAndNights() {
		// Hour 8 is before SETTINGS_ENDOFDAY (20), so Automatic starts in day mode.
		setHour(8);
		Wallpaper.WallpaperEngine engine = start("Automatic");
		assertTrue(engine.SETTINGS_ISDAY);

		// Passing the end of the day shows the night once the wallpaper is seen again.
		setHour(20);
		engine.onVisibilityChanged(true);
		assertFalse(engine.SETTINGS_ISDAY);
		String frame = frame(engine);
		// At night the scene switches backgrounds and dandelion sprites, draws seeds and drops the
		// balloon.
		assertTrue(frame, frame.startsWith("Bitmap for resource:com.galvevo.spring_livewallpaper:drawable/background_night\n"));
		assertTrue(frame, frame.contains("drawable/dandelion_old transformed"));
		assertTrue(frame, frame.contains("drawable/seed"));
		assertFalse(frame, frame.contains("drawable/balloon"));

		// A fixed mode overrides the clock, and the engine follows the preference change without a
		// visibility change: Day at hour 20 and Night at hour 12.
		prefs.edit().putString("DAYCHOOSER", "Day").commit();
		assertTrue(engine.SETTINGS_ISDAY);
		setHour(12);
		prefs.edit().putString("DAYCHOOSER", "Night").commit();
		assertFalse(engine.SETTINGS_ISDAY);
	}

	@Test
	public void scrollingPansTheScene() {
		Wallpaper.WallpaperEngine engine = start("Day");
		// With an x pixel offset of 240, both the background and the dandelion (120 to -120) shift
		// 240 pixels left.
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 240, 0);
		String frame = frame(engine);
		assertTrue(frame, frame.contains("drawable/background at (-240,0)"));
		assertTrue(frame, frame.contains("post=[translate -120.0 306.0]"));
	}

	@Test
	public void draggingSendsTheBumblebee() {
		Wallpaper.WallpaperEngine engine = start("Day");
		// A down event at (100, 200) gives an x target of 50; only the move event sets the target
		// to the touch point itself.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		frame(engine);
		assertEquals(50, engine.bumblebee.xTarget, 0);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
		frame(engine);
		assertEquals(100, engine.bumblebee.xTarget, 0);
		assertEquals(200, engine.bumblebee.yTarget, 0);
	}

	@Test
	public void settingsScreenChangesTheRunningEngine() throws Exception {
		Wallpaper.WallpaperEngine engine = start("Day");
		// The manifest's wallpaper metadata must name WallpaperSettings as the settings activity.
		ResolveInfo picker = service.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		assertEquals(WallpaperSettings.class.getName(), new WallpaperInfo(service, picker).getSettingsActivity());

		PreferenceActivity screen = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		assertEquals("Settings", screen.getTitle());
		assertEquals(10, screen.getPreferenceScreen().getPreferenceCount());
		Start.choose(screen, "DAYCHOOSER", "Night");
		assertFalse(engine.SETTINGS_ISDAY);
		Start.choose(screen, "NUMBEROFSEEDS", "50");
		assertEquals(50, engine.Seeds.size());
		// An animation speed of 4 gives the balloon a globalspeed of 2.
		Start.choose(screen, "ANIMATIONSPEED", "4");
		assertEquals(2, engine.balloon.globalspeed, 0);
		Start.choose(screen, "SHOWSEEDS", "false");
		assertFalse(engine.SETTINGS_SHOWSEEDS);
	}

	@Test
	public void balloonFloatsToTargetsInTheTopOfTheScreen() {
		Balloon balloon = start("Day").balloon;
		// Draws until the balloon leaves its first target x of 100, at most 250 times. Once it has
		// arrived within 2 pixels of (100, 100), it picks a new target in the top 30% of the
		// screen (y at most 240).
		for (int ii = 0; ii < 250 && balloon.xTarget == 100; ii++) {
			balloon.draw(canvas, 0);
		}
		assertEquals(100, balloon.xPos, 2);
		assertEquals(100, balloon.yPos, 2);
		assertNotEquals(100, balloon.xTarget, 0);
		assertTrue(balloon.xTarget <= 480 && balloon.yTarget <= 0.3f * 800);
	}

	@Test
	public void bumblebeeClosesTheGapFacingItsWayAndFlapsAllFrames() {
		Bumblebee bee = start("Day").bumblebee;
		bee.SetPosition(200, 100);
		bee.SetTarget(100, 300);
		Set<Integer> frames = new HashSet<Integer>();
		bee.draw(canvas);
		// The gap to the target is (-100, 200), and one draw covers a tenth of it: 200 - 10 = 190
		// and 100 + 20 = 120.
		assertEquals(190, bee.xPos, 0.001);
		assertEquals(120, bee.yPos, 0.001);
		assertTrue(bee.MovesLeft);
		for (int ii = 0; ii < 6; ii++) {
			frames.add((int) bee.frame);
			bee.draw(canvas);
		}
		// Six draws show three distinct wing frames.
		assertEquals(3, frames.size());
	}

	@Test
	public void seedsRiseWrapAndComeBackFromBelow() {
		Seed seed = start("Night").Seeds.get(0);
		float y = seed.yPos;
		// With no pan or touch input, one draw moves the seed up.
		seed.draw(canvas, 0, 0, 0);
		assertTrue(seed.yPos < y);

		int width = seed.drawObject.getWidth();
		// Setting xSpeed to 0 means only the wrap moves x. A seed more than its width past the
		// right edge reappears at -width, and one past -width reappears at 480 + width.
		seed.xSpeed = 0;
		seed.xPos = 480 + width + 1;
		seed.draw(canvas, 0, 0, 0);
		assertEquals(-width, seed.xPos, 0);
		seed.xPos = -width - 1;
		seed.draw(canvas, 0, 0, 0);
		assertEquals(480 + width, seed.xPos, 0);

		// A seed that has risen more than its height above the top restarts at or below the bottom
		// edge (800).
		seed.yPos = -seed.drawObject.getHeight() - 10;
		seed.draw(canvas, 0, 0, 0);
		assertTrue(seed.yPos >= 800);
	}
}
