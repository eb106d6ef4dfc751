/*
 * Starts ApplicationMain through Robolectric's full setup, checks that the dial tab is the one
 * shown, and draws the window's decor view into a bitmap saved as a PNG. The class runs in
 * Robolectric's native graphics mode so that drawing the view renders real pixels.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.lantefen.main.DialFrom;

/** The start: the app as its host creates it, with a picture of the first screen in target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

	@Test
	public void startsOnTheDialTabAndSavesTheScreen() throws Exception {
		ApplicationMain main = Robolectric.buildActivity(ApplicationMain.class).setup().get();
		// Runs the work that setup posted to the main looper, so the current tab is read only
		// after that work has finished.
		ShadowLooper.idleMainLooper();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof DialFrom);
		assertEquals(1, main.getTabHost().getCurrentTab());

		View root = main.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view; createBitmap throws on a zero
		// width or height, so setup must already have laid out the window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		// Creates target when it is absent, because FileOutputStream fails if the parent directory
		// is missing.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}
}
