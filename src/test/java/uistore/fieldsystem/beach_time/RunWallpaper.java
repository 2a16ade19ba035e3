/*
 * Plays the system's side of a live wallpaper under Robolectric. attach binds the Action service
 * and calls attach on its IWallpaperService binder with a 320x470 size and a connection that
 * captures the engine's binder. It then reaches the engine object by reflection and makes it
 * visible. Robolectric's shadow canvas records each draw as text; the helpers read that record and
 * split it into frames at each "draw color", which drawFrame issues first. run prints the frame
 * count and the last frame for a chosen preview mode, offset and length.
 */
package uistore.fieldsystem.beach_time;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, as the system plays it under Robolectric: binds Action, attaches an engine as
 * a preview or on the home screen, shows it, scrolls it and lets it draw. Not a test; run it with
 * mvn -q test -Dtest=RunWallpaper [-Dpreview=true|false] [-Dxoffset=0..1] [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class RunWallpaper {

	/** Binds the service, attaches an engine through its IWallpaperService binder and shows it. */
	static Action.ActionEngine attach(boolean preview) throws Exception {
		Action service = Robolectric.setupService(Action.class);
		IWallpaperEngine[] attached = new IWallpaperEngine[1];
		IWallpaperConnection connection = new IWallpaperConnection.Stub() {
			// Keeps the engine binder that the service hands back when it attaches.
			public void attachEngine(IWallpaperEngine engine, int displayId) {
				attached[0] = engine;
			}
			public void engineShown(IWallpaperEngine engine) {}
			// No wallpaper file is offered to the engine.
			public ParcelFileDescriptor setWallpaper(String name) { return null; }
			public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {}
			public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {}
		};
		// The preview flag decides which of the engine's preview paths runs. The tests take the
		// requested 320x470 as the surface size.
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
				.attach(connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 320, 470,
						new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
		// The service posts the engine's creation to the main looper, so attached[0] is only set
		// after this idle.
		shadowOf(getMainLooper()).idle();
		Action.ActionEngine engine = ReflectionHelpers.getField(attached[0], "mEngine");
		// Calling this directly starts the frame loop.
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** The surface's canvas: the same one every frame, recording what is drawn on it. */
	static Canvas canvas(Action.ActionEngine engine) {
		// The lock and unlock pair is only used to fetch the canvas and draws nothing.
		Canvas canvas = engine.getSurfaceHolder().lockCanvas();
		engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
		return canvas;
	}

	/** Everything the surface has been given, frame after frame. */
	static String drawn(Action.ActionEngine engine) {
		return shadowOf(canvas(engine)).getDescription();
	}

	/** How many frames a record holds: one "draw color" each. */
	static int frames(String drawn) {
		// The limit of -1 keeps trailing empty pieces, so the count equals the number of
		// occurrences: "draw color a draw color b" splits into 3 pieces, giving 2.
		return drawn.split("draw color", -1).length - 1;
	}

	/** What the last frame drew: the description after its last "draw color". */
	static String lastFrame(Action.ActionEngine engine) {
		String drawn = drawn(engine);
		// Throws if no frame has been drawn yet, because lastIndexOf then returns -1.
		return drawn.substring(drawn.lastIndexOf("draw color"));
	}

	@Test
	public void run() throws Exception {
		Action.ActionEngine engine = attach(Boolean.parseBoolean(System.getProperty("preview", "true")));
		engine.onOffsetsChanged(Float.parseFloat(System.getProperty("xoffset", "0.5")), 0, 0, 0, 0, 0);
		int frames = 0;
		String drawn = "";
		for (long s = Long.parseLong(System.getProperty("seconds", "5")); s > 0; s--) {
			// a second at a time, the record cleared after each, so that a long run stays quick
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			drawn = drawn(engine);
			frames += frames(drawn);
			// Clears the record, so the next second counts only its own frames.
			shadowOf(canvas(engine)).resetCanvasHistory();
		}
		System.out.println("frames drawn: " + frames);
		// This is the last frame of the final second only, since the record was cleared after each
		// second.
		System.out.println("last frame:\n" + drawn.substring(drawn.lastIndexOf("draw color")));
	}
}
