/*
 * Holds one sprite's frames and their times, picks the frame to show from the uptime clock
 * measured since startImage, and draws that frame through a matrix built from the sprite's own
 * transform plus the engine's scale and offset. startImage, stopImage and removeAllImage share
 * frame and imageStartFlag with frame(). Both draw and contains call frame(), so just reading the
 * current frame can end a one-shot animation.
 */
package jp.co.fieldsystem.livewallpaper_lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * One sprite of the scene: a list of frames, each a drawable shown for its own time, drawn at
 * nowX, nowY (scene units) with its alpha, mirror and rotation. Made by MyEngine.set.
 */
public class MyContent {
	public float nowX, nowY;
	public float nowScaleX = 1;
	public float nowDegrees;
	public int nowAlpha = 255;
	public boolean imageStartFlag;

	private final Resources resources;
	private final List<Bitmap> images = new ArrayList<Bitmap>();
	private final List<Long> times = new ArrayList<Long>();
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private boolean loop;
	private long startTime;
	private int frame;

	MyContent(Resources resources) {
		this.resources = resources;
	}

	public void addImage(int resId) {
		// A frame of 0 ms is never shown while the clock runs, because frame() only returns index
		// i when t < times[i].
		addImage(resId, 0);
	}

	public void addImage(int resId, long ms) {
		images.add(BitmapFactory.decodeResource(resources, resId));
		times.add(ms);
	}

	public void removeAllImage() {
		images.clear();
		times.clear();
		frame = 0;
		imageStartFlag = false;
	}

	public void startImage(boolean loop) {
		this.loop = loop;
		startTime = SystemClock.uptimeMillis();
		frame = 0;
		// Starting with no images leaves the animation stopped.
		imageStartFlag = !images.isEmpty();
	}

	public void stopImage() {
		// The reached frame is read before the flag clears, because once the flag is off frame()
		// returns the stored frame unchanged.
		frame = frame();
		imageStartFlag = false;
	}

	/** The frame that the animation has reached; a one-shot past its end stops on its last. */
	private int frame() {
		if (!imageStartFlag) {
			return frame;
		}
		long t = SystemClock.uptimeMillis() - startTime;
		long total = 0;
		for (long ms : times) {
			total += ms;
		}
		if (loop && total > 0) {
			// With frames of 100 and 100 ms, looping, and t = 250, the total is 200, so t becomes
			// 50 and frame 0 is shown. A loop whose frames are all 0 ms skips this step and falls
			// through to the last frame.
			t %= total;
		}
		for (int i = 0; i < times.size(); i++) {
			if (t < times.get(i)) {
				return i;
			}
			t -= times.get(i);
		}
		// With a one-shot of 100 and 100 ms at t = 250, both frames are passed, so the animation
		// stops on frame 1.
		imageStartFlag = false;
		return frame = images.size() - 1;
	}

	/** Draws the current frame, the scene then scaled by scale and shifted by left, top. */
	void draw(Canvas canvas, float scale, float left, float top) {
		if (images.isEmpty()) {
			return;
		}
		Bitmap image = images.get(frame());
		matrix.reset();
		// The sprite is mirrored about its own vertical centre line, so nowScaleX = -1 flips it in
		// place. It is then rotated about its centre and placed at nowX, nowY in the scene, and
		// only then mapped to the screen.
		matrix.setScale(nowScaleX, 1, image.getWidth() / 2f, 0);
		matrix.postRotate(nowDegrees, image.getWidth() / 2f, image.getHeight() / 2f);
		matrix.postTranslate(nowX, nowY);
		matrix.postScale(scale, scale);
		matrix.postTranslate(left, top);
		paint.setAlpha(nowAlpha);
		canvas.drawBitmap(image, matrix, paint);
	}

	boolean contains(int x, int y) {
		if (images.isEmpty()) {
			return false;
		}
		Bitmap image = images.get(frame());
		// The hit box is the bitmap's unrotated, unmirrored rectangle in scene units, so callers
		// pass scene coordinates and not screen pixels.
		return x >= nowX && x <= nowX + image.getWidth() && y >= nowY && y <= nowY + image.getHeight();
	}
}
