/*
 * Starts the app the way a launcher would and records what it shows. The start helper finds the
 * MAIN/LAUNCHER activity in the manifest and builds it through its full setup. The launch test
 * then prints the web view's last loaded URL and draws the window into a PNG. MainActivityTest
 * reuses start, so the launcher activity must be MainActivity or a subclass of it.
 */
package com.dalrabex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the app as the phone's launcher does, prints the URL that the web view was
 * given and writes the screen to target/screen.png. Run it with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/** Resolves the manifest's MAIN/LAUNCHER intent and starts that activity. */
	static ActivityController<? extends MainActivity> start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// resolveActivity returns null when no activity in the package matches, and reading
		// activityInfo would then throw a NullPointerException.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0).activityInfo;
		main.setClassName(info.packageName, info.name);
		// asSubclass throws ClassCastException if the launcher activity is not a MainActivity.
		// setup drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(Class.forName(info.name).asSubclass(MainActivity.class), main).setup();
	}

	@Test
	public void launch() throws Exception {
		MainActivity activity = start().get();
		WebView webView = activity.findViewById(R.id.webView);
		System.out.println(shadowOf(webView).getLastLoadedUrl());
		View screen = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this depends on setup having laid out
		// the decor view.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
