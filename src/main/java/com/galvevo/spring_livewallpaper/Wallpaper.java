/*
 * Hosts a live wallpaper whose engine draws a scrolling background and a swaying dandelion. By day
 * it adds a balloon and a bee steered by dragging; by night it adds rising seeds. While the
 * wallpaper is visible, a Handler posts drawFrame every 1000/FPS milliseconds. Each frame locks
 * the canvas, updates the wind and time, draws the layers back to front, unlocks the canvas and
 * reschedules. Settings are read from shared preferences, and any change rebuilds the sprites
 * through GenerateGraphics and the background through UpdateGraphics. CheckDay picks day or night
 * from the mode and the current hour.
 */
package com.galvevo.spring_livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Vector;

public class Wallpaper extends WallpaperService{


	public static final String SHARED_PREFS_NAME = "wallpaper_settings";
	public Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		public Canvas mCanvas;
		Bitmap dandelion, background;
		Paint paint;
		Matrix matrix;
		Vector<Seed> Seeds;
		Bumblebee bumblebee;
		Balloon balloon;
		float function;
		long starttime;
		float x, y, lw;

		private final Handler mHandler = new Handler();
		private boolean mVisible;
		private float xOffset = 0;
		private float yOffset = 0;
		private float mTouchX = -1;
		private float mTouchY = -1;
		public float mCenterX;
		public float mCenterY;
		public float mWidth = 0;
		public float mHeight = 0;
		/**
		 * These defaults are overwritten by the first onSharedPreferenceChanged call in the
		 * constructor.
		 */
		public float SETTINGS_FPS = 18;
		public float SETTINGS_ANIMATIONSPEED = 2;
		public boolean SETTINGS_ISDAY = true;
		public String SETTINGS_MODE = "Automatic";
		public int SETTINGS_STARTOFDAY = 8;
		public int SETTINGS_ENDOFDAY = 18;
		public boolean SETTINGS_SHOWSEEDS = true;
		public int SETTINGS_NUMBEROFSEEDS = 100;
		public boolean SETTINGS_SHOWBALLOON = true;
		public boolean SETTINGS_SHOWBUMBLEBEE = true;
		public boolean SETTINGS_ANIMATE_DANDELION = true;

		double time = 0;
		/**
		 * A random walk clamped to the range MinWind to MaxWind. It sets the dandelion's sway
		 * amplitude and the seeds' drift.
		 */
		float Wind = 0.025f;
		float MaxWind = 0.025f;
		float MinWind = 0.001f; 
		int N = 0;
		long stoptime = 0;


		private final Runnable mDrawWallpaper = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		private SharedPreferences mPrefs;

		WallpaperEngine() {
			mPrefs = Wallpaper.this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// A null key loads every setting. This also runs GenerateGraphics and UpdateGraphics,
			// but mWidth is still 0, so no backgrounds load yet.
			onSharedPreferenceChanged(mPrefs, null);

			paint = new Paint();
			paint.setFilterBitmap(true);
			matrix = new Matrix();

			Wind = MaxWind;
			GenerateGraphics();
			// SetGraphics loads the background and dandelion at the display width, because the
			// surface size is not known yet.
			SetGraphics();
		}


		public void SetGraphics() {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
			int width = display.getWidth();
			UpdateGraphics(width);
		}

		public void UpdateGraphics(float width) {


			// A width of 0 means the size is unknown, so the current bitmaps are kept.
			if ( width > 0 ) {
				if ( SETTINGS_ISDAY ) {
					background = LoadImage(getResources(), R.drawable.background, width);
					dandelion = LoadImage(getResources(), R.drawable.dandelion, width);
				} else {
					background = LoadImage(getResources(), R.drawable.background_night, width);
					dandelion = LoadImage(getResources(), R.drawable.dandelion_old, width);
				}
			}

		}

		public Bitmap LoadImage(Resources resources, int ResourceId, float width) {
			float adjust;
			Bitmap bitmap;
			Bitmap refbit = BitmapFactory.decodeResource(getResources(), R.drawable.reference);
			// This is the same width-to-reference ratio used by the sprites, so every layer scales
			// by one factor.
			adjust = width / refbit.getWidth();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			bitmap = BitmapFactory.decodeResource(resources, ResourceId, options);
			if ( adjust != 1 ) {
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (adjust * bitmap.getWidth()), 
						(int) (adjust  * bitmap.getHeight()),
						true);
			}

			return bitmap;
		}

		public void GenerateGraphics() {

			Seeds = new Vector<Seed>();

			// Prepare Seed Graphics
			BitmapFactory.decodeResource(getResources(), R.drawable.seed);

			// New seeds are built at the 480x854 default, and each already loads and scales its
			// own bitmap.
			for (int ii = 0; ii < SETTINGS_NUMBEROFSEEDS; ii++) {
				Seed newSeed = new Seed(getResources());
				newSeed.SetAnimationSpeed(SETTINGS_ANIMATIONSPEED);
				Seeds.add(newSeed);
			}

			bumblebee = new Bumblebee(getResources());
			bumblebee.SetAnimationSpeed(SETTINGS_ANIMATIONSPEED);

			balloon = new Balloon(getResources());
			balloon.SetAnimationSpeed(SETTINGS_ANIMATIONSPEED);

			// Only once the surface size is known are all sprites rebuilt at the real size. This
			// also re-randomizes the seeds and moves the bee to a new random spot.
			if ( mWidth > 0 ) {
				for (int ii = 0; ii < Seeds.size(); ii++) {
					Seeds.get(ii).updateDimension(mWidth, mHeight);
				}

				bumblebee.UpdateDimensions(mWidth, mHeight);
				balloon.UpdateDimensions(mWidth, mHeight);
			}
		}


		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

			SETTINGS_ANIMATE_DANDELION = prefs.getBoolean("ANIMATEDANDELION", true);
			SETTINGS_SHOWBALLOON = prefs.getBoolean("SHOWBALLOON", true);
			SETTINGS_SHOWBUMBLEBEE = prefs.getBoolean("SHOWBUMBLEBEE", true);
			SETTINGS_MODE = prefs.getString("DAYCHOOSER", "Automatic");
			// Integer.parseInt throws NumberFormatException if the stored string is not a whole
			// number.
			SETTINGS_STARTOFDAY = Integer.parseInt(prefs.getString("DAYSTART", "8"));
			SETTINGS_ENDOFDAY = Integer.parseInt(prefs.getString("DAYEND", "20"));
			// This must follow the reads of mode, start and end, because CheckDay uses those
			// fields.
			SETTINGS_ISDAY = CheckDay();
			SETTINGS_SHOWSEEDS = prefs.getBoolean("SHOWSEEDS", true);
			if ( SETTINGS_SHOWSEEDS ) {
				// When seeds are hidden, the previous count is kept and those seeds are still
				// built.
				SETTINGS_NUMBEROFSEEDS = Integer.parseInt(prefs.getString("NUMBEROFSEEDS", "20"));
			}
			SETTINGS_ANIMATIONSPEED = Float.parseFloat(prefs.getString("ANIMATIONSPEED", "2"));
			SETTINGS_FPS = Float.parseFloat(prefs.getString("FPS", "18"));


			// Any single preference change rebuilds every sprite, so all positions restart.
			GenerateGraphics();
			UpdateGraphics(mWidth);

		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mHandler.removeCallbacks(mDrawWallpaper);
			// Recycling frees the pixel memory, so these bitmaps must not be drawn again.
			background.recycle();
			dandelion.recycle();
			System.gc();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				// Rechecking the hour here switches between day and night art if the boundary
				// passed while the wallpaper was hidden.
				SETTINGS_ISDAY = CheckDay();
				UpdateGraphics(mWidth);
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawWallpaper);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			mCenterX = width / 2.0f;
			mCenterY = height / 2.0f;
			mWidth = width;
			mHeight = height;
			// The sprites are rebuilt for the new surface size before the first frame.
			GenerateGraphics();
			UpdateGraphics(mWidth);

			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawWallpaper);
		}

		// Called when the home screen is scrolled
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// xOffset runs from 0 on the leftmost home page to 1 on the rightmost; drawFrame turns
			// it into a pixel shift.
			this.xOffset = xOffset;
			this.yOffset = yOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only drag moves record a point. Down, up and other actions clear it, so a tap alone
			// sets no target.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mTouchX = event.getX();
				mTouchY = event.getY();
			} else {
				mTouchX = -1;
				mTouchY = -1;
			}
			super.onTouchEvent(event);
		}

		void drawFrame() {

			final SurfaceHolder holder = getSurfaceHolder();
			
			Canvas c = null;


			try {
				c = holder.lockCanvas();
				if (c != null) {

					// xOffset 0 shows the background's left edge and 1 its right edge. For
					// example, a background 960 wide on a 480 screen at xOffset 0.5 gives -240.
					float offset = -xOffset * (background.getWidth()-mWidth);


					// Each frame the wind changes by up to ±0.0005 before it is clamped.
					Wind += 0.001 * (Math.random()-0.5);
					if ( Wind < MinWind) {
						Wind = MinWind;
					} else if (Wind > MaxWind) {
						Wind = MaxWind;
					}


					// Time advances by one nominal frame period, so 18 FPS adds about 0.0556 per
					// frame.
					time += 1.f/SETTINGS_FPS;
					if ( time == Double.MAX_VALUE ) {
						time = 0;
					}


					// Draw background
					c.drawBitmap(background, offset, 0, null);

					matrix.reset();
					x = 0.25f*mWidth + offset;
					// The dandelion sits a quarter of the width in, with 5% of its height below
					// the bottom edge.
					y = mHeight-(dandelion.getHeight()*0.95f);

					matrix = Sway(matrix, time, dandelion, 1, 0.718f);
					matrix.postTranslate(x, y);
					c.drawBitmap(dandelion, matrix, paint);

					if ( !SETTINGS_ISDAY && SETTINGS_SHOWSEEDS ) {
						// Draw seedbag
						for (int ii = 0; ii < Seeds.size(); ii++) {
							Seeds.get(ii).draw(c, time, Wind, offset);
						}							
					}

					// A pending drag point is applied once and then cleared, so the bee's target
					// updates only on new drag events.
					if ( mTouchX != -1 ) {
						bumblebee.SetTarget(mTouchX, mTouchY);
						mTouchX = -1;
						mTouchY = -1;
					}

					if ( SETTINGS_ISDAY ) {
						if ( SETTINGS_SHOWBALLOON ) {
							balloon.draw(c, offset);
						}
						if ( SETTINGS_SHOWBUMBLEBEE ) {
							bumblebee.draw(c);
						}
					}
				}	
			} finally {

				// Unlocking in finally releases the canvas even if drawing throws.
				if (c != null) holder.unlockCanvasAndPost(c);
			}

			// Reschedule the next redraw
			mHandler.removeCallbacks(mDrawWallpaper);
			// Removing the callback first keeps only one post pending when drawFrame is called
			// directly from onVisibilityChanged or onSurfaceChanged. No new post is made once the
			// wallpaper is hidden.
			if (mVisible) {
				mHandler.postDelayed(mDrawWallpaper, (long) (1000f/SETTINGS_FPS));
			}
		}

		public Matrix Sway(Matrix matrix, double time, Bitmap bitmap, float speed, float pivot) {

			if ( SETTINGS_ANIMATE_DANDELION ) {
				// The amplitude equals the current Wind and the frequency is ANIMATIONSPEED*speed
				// radians per time unit. For example, Wind 0.025 gives a value between -0.025 and
				// 0.025.
				float function = (float) (Wind*Math.sin(SETTINGS_ANIMATIONSPEED*speed*time));
				matrix.preRotate(function, bitmap.getWidth()*pivot, 
						bitmap.getHeight());

				// setSkew pivots at pivot*width (0.718 from drawFrame) on the bottom edge, so the
				// base stays fixed while the top sways. The caller resets the matrix before and
				// translates it after.
				matrix.setSkew(function, -0.5f*function, 
						bitmap.getWidth()*pivot,
						bitmap.getHeight());
			}
			return matrix;
		}

		public boolean CheckDay() {
			Calendar calendar = Calendar.getInstance();
			int TimeOfDay = calendar.get(Calendar.HOUR_OF_DAY);

			boolean Response = true;
			// Any mode other than Automatic, Day or Night leaves the result as day.
			if ( SETTINGS_MODE.compareTo("Automatic") == 0 ) {

				// The start counts as day, the end does not: with start 8 and end 20, hours 8 to 19
				// are day.
				if ( TimeOfDay >= SETTINGS_STARTOFDAY && SETTINGS_ENDOFDAY > TimeOfDay) { // If right between start and end
					Response =  true;
				} else {
					Response =  false;
				}			
			} else if ( SETTINGS_MODE.compareTo("Day") == 0 ) {
				Response = true;
			} else if ( SETTINGS_MODE.compareTo("Night") == 0 ) {
				Response = false;
			}
			return Response;
		}

	}
}
