/*
 * Start: stands in for Android's wallpaper host and the device's screen. Under Robolectric it
 * starts the real Wallpaper service and its engine, chooses the settings asked for in the
 * WallpaperSettings screen, runs the engine's own redraw loop and saves the last frame as a PNG.
 *
 *   mvn -q test -Dtest=Start [-Dsize=480x800] [-Dframes=300] [-Dprefs=KEY=value,...]
 *       [-Dtouch=x,y] [-Doffset=0.5]
 */
package com.galvevo.spring_livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.Surface;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.Screen.class)
public class Start {

	/** The device's screen: every surface draws on one bitmap. */
	@Implements(Surface.class)
	public static class Screen {
		static Bitmap bitmap;

		@Implementation
		protected Canvas lockCanvas(Rect dirty) {
			return new Canvas(bitmap);
		}

		@Implementation
		protected void unlockCanvasAndPost(Canvas canvas) {
		}
	}

	/** Plays Android's part: an engine from the service, given a surface of this size. */
	static Wallpaper.WallpaperEngine attach(Wallpaper service, int width, int height) {
		Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		// Android allows drawing once the wallpaper's window has its surface.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, width, height);
		return engine;
	}

	/** Chooses a value for a preference in the settings screen, as a user taps it. */
	static void choose(PreferenceActivity screen, String key, String value) {
		Preference preference = screen.findPreference(key);
		if (!(preference instanceof CheckBoxPreference)
				|| ((CheckBoxPreference) preference).isChecked() != Boolean.parseBoolean(value)) {
			preference.performClick(screen.getPreferenceScreen());
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (preference instanceof ListPreference) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog())
					.clickOnItem(((ListPreference) preference).findIndexOfValue(value));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		String[] size = System.getProperty("size", "480x800").split("x");
		int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
		Screen.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Wallpaper.WallpaperEngine engine = attach(Robolectric.setupService(Wallpaper.class), width, height);

		PreferenceActivity screen = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		for (String setting : System.getProperty("prefs", "").split(",")) {
			if (!setting.isEmpty()) {
				choose(screen, setting.split("=")[0], setting.split("=")[1]);
			}
		}

		engine.onVisibilityChanged(true);
		if (System.getProperty("offset") != null) {
			float offset = Float.parseFloat(System.getProperty("offset"));
			engine.onOffsetsChanged(offset, 0, 0.5f, 0, 0, 0);
		}
		if (System.getProperty("touch") != null) {
			String[] touch = System.getProperty("touch").split(",");
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
					Float.parseFloat(touch[0]), Float.parseFloat(touch[1]), 0));
		}
		int frames = Integer.parseInt(System.getProperty("frames", "300"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frames * (long) (1000f / engine.SETTINGS_FPS)));

		File picture = new File("target/wallpaper.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wallpaper saved to " + picture.getAbsolutePath());
	}
}
