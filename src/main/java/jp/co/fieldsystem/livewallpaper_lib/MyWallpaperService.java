/*
 * Runs a frame loop on the main looper: while the engine is visible, drawFrame calls the
 * subclass's roopAction, maps a fixed-size scene onto the surface, draws every MyContent in
 * insertion order and reposts itself every 33 ms. The life-cycle callbacks start and stop this
 * loop. onCreate opens the preferences named by prefName and listens to them, and touches are
 * turned from screen pixels back into scene units using the scale and offsets of the last frame.
 * setViewSize supplies the scene size from which that scale is taken.
 */
package jp.co.fieldsystem.livewallpaper_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A live wallpaper whose engine draws a scene of MyContent sprites, one frame every 33 ms while
 * visible, and hands its life, frames, touches and preference changes to the subclass.
 */
public abstract class MyWallpaperService extends WallpaperService {

	public abstract class MyEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private static final long FRAME_MS = 33;

		private final Context context;
		private final Handler handler = new Handler(Looper.getMainLooper());
		/**
		 * drawFrame removes any pending post before it runs, so at most one frame is ever queued.
		 */
		private final Runnable frameRunnable = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		/**
		 * Insertion order is draw order, so keys set later are drawn on top. Setting an existing
		 * key again keeps that key's place in the order.
		 */
		private final Map<String, MyContent> contents = new LinkedHashMap<String, MyContent>();
		private SharedPreferences prefs;
		private boolean visible;
		private int surfaceWidth, surfaceHeight;
		private float viewWidth, viewHeight, viewY;
		private float xOffset, yOffset, shownX;
		/**
		 * A value of -1 means unset. Any value of 0 or more replaces the launcher's offset, but
		 * only in preview.
		 */
		private float previewX = -1;
		private boolean easing;
		private int bgColor;
		/**
		 * This is 0 until the first frame, so that frame gets the whole uptime as its oneTime and
		 * is drawn without easing.
		 */
		private long lastTime;
		private float scale, left, top;

		public MyEngine(Context context) {
			this.context = context;
		}

		public abstract void startAction();

		public abstract void reStartAction(int width, int height);

		public abstract void roopAction(long nowTime, long oneTime, float xOffset, float yOffset);

		public abstract void touchAction(int tag, int x, int y);

		public abstract String prefName();

		public abstract void prefChangeAction(String key);

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			// The preferences are opened before startAction, so the subclass can already read them
			// there.
			prefs = context.getSharedPreferences(prefName(), Context.MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
			startAction();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			stop();
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			prefChangeAction(key);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			surfaceWidth = width;
			surfaceHeight = height;
			// The scale and offsets for the new size are worked out again on the next frame.
			reStartAction(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			stop();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Restarts the loop. Repeated visible calls are harmless, since drawFrame first
				// removes any queued frame.
				drawFrame();
			} else {
				stop();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			this.xOffset = xOffset;
			this.yOffset = yOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// This is the inverse of the drawing transform. For example, with scale 470/1024 and
			// left -75, a screen x of 269.2 maps back to scene x 750. The action code is passed
			// through unchanged as the tag.
			touchAction(event.getAction(), (int) ((event.getX() - left) / scale), (int) ((event.getY() - top) / scale));
		}

		private void stop() {
			// A frame already posted still checks visible, so clearing the flag here is enough to
			// end the loop.
			visible = false;
			handler.removeCallbacks(frameRunnable);
		}

		private void drawFrame() {
			handler.removeCallbacks(frameRunnable);
			if (!visible) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			float x = isPreview() && previewX >= 0 ? previewX : xOffset;
			// With easing on, the shown offset moves a quarter of the remaining way each frame:
			// from 0 towards 1 it goes 0.25, 0.4375, 0.578 and so on.
			shownX = easing && lastTime != 0 ? shownX + (x - shownX) / 4 : x;
			roopAction(now, now - lastTime, shownX, yOffset);
			lastTime = now;

			// The scale covers the surface with the scene. A 1024x1024 view on a 320x470 surface
			// gives max(0.3125, 0.459) = 0.459, making the scene 470 px wide, 150 px wider than
			// the surface.
			scale = Math.max(surfaceWidth / viewWidth, surfaceHeight / viewHeight);
			// As shownX runs from 0 to 1, left runs from 0 to minus the overflow (-150 in the
			// example above). viewY places the scene vertically in the same way.
			left = -shownX * (viewWidth * scale - surfaceWidth);
			top = -viewY * (viewHeight * scale - surfaceHeight);
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = holder.lockCanvas();
			// lockCanvas can return null while no surface is ready; that frame is skipped, but the
			// loop is still reposted below.
			if (canvas != null) {
				canvas.drawColor(bgColor);
				for (MyContent content : contents.values()) {
					content.draw(canvas, scale, left, top);
				}
				holder.unlockCanvasAndPost(canvas);
			}
			handler.postDelayed(frameRunnable, FRAME_MS);
		}

		public void set(String key) {
			contents.put(key, new MyContent(context.getResources()));
		}

		public MyContent get(String key) {
			return contents.get(key);
		}

		public void unsetAll() {
			contents.clear();
		}

		public boolean isTouch(String key, int x, int y) {
			MyContent content = contents.get(key);
			// An unknown key gives false.
			return content != null && content.contains(x, y);
		}

		public boolean readBooleanData(String key) {
			return prefs.getBoolean(key, false);
		}

		public void saveBooleanData(String key, boolean value) {
			// This engine's own writes also reach onSharedPreferenceChanged and so reach
			// prefChangeAction.
			prefs.edit().putBoolean(key, value).commit();
		}

		public void allDeletePrefData() {
			prefs.edit().clear().commit();
		}

		public void setViewSize(int width, int height, float y) {
			viewWidth = width;
			viewHeight = height;
			// y is a fraction of the vertical overflow, as drawFrame uses it: 0 shows the top of
			// the scene and 1 shows the bottom.
			viewY = y;
		}

		public void setPreviewX(float x) {
			previewX = x;
		}

		public void setAllEasing() {
			easing = true;
		}

		public void setBgColor(int color) {
			bgColor = color;
		}
	}
}
