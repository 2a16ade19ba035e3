/*
 * Checks that the settings activity the wallpaper declares toggles the fish group on a running
 * engine. The activity is found through the package manager's entry for the wallpaper service. tap
 * clicks the real ListView row for a preference key; this flips the switch and writes the shared
 * preference, and through the engine's listener it changes what the following frames draw.
 */
package uistore.fieldsystem.beach_time;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionSettingsTest {

	/** A tap on the row of that switch. */
	private static void tap(PreferenceActivity settings, String key) {
		ListView list = settings.getListView();
		// Every row is scanned, so a key that appears on two rows would be clicked twice and end
		// up unchanged.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void theFishSwitchOfTheWallpapersSettingsDropsAndBringsBackTheFish() throws Exception {
		Action.ActionEngine engine = RunWallpaper.attach(false);
		ActionTest.idle(500);
		assertTrue(RunWallpaper.lastFrame(engine).contains("drawable/fish"));

		Application app = RuntimeEnvironment.getApplication();
		Intent wallpaper = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
		ResolveInfo service = app.getPackageManager().resolveService(wallpaper, PackageManager.GET_META_DATA);
		// The class name comes from the service's wallpaper meta-data, so this also checks that
		// the manifest and xml/wallpaper.xml name the activity.
		String name = new WallpaperInfo(app, service).getSettingsActivity();
		PreferenceActivity settings = (PreferenceActivity) Robolectric
				.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		ActionTest.idle(100);

		tap(settings, "fish_key");
		// Half a second gives the engine about fifteen 33 ms frames after the change.
		ActionTest.idle(500);
		assertFalse(RunWallpaper.lastFrame(engine).contains("drawable/fish"));
		tap(settings, "fish_key");
		ActionTest.idle(500);
		assertTrue(RunWallpaper.lastFrame(engine).contains("drawable/fish"));
	}
}
