/*
 * Builds the real activity with native graphics, runs its pending main-looper work and draws the
 * decor view once into an ARGB bitmap the size of the window. It then writes that bitmap as a PNG
 * under target.
 */
package doh.i.missed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the real activity in Robolectric, which stands in for the device, and writes
 * what its window shows to target/screen.png. Run by name (see the README); it asserts nothing.
 */
@RunWith (RobolectricTestRunner.class)
@GraphicsMode (GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void showScreen () throws Exception {
		DohIMissedActivity activity = Robolectric.buildActivity (DohIMissedActivity.class).setup ().get ();
		shadowOf (Looper.getMainLooper ()).idle ();
		
		// Robolectric never draws by itself, so the window is drawn once here as a device would.
		View window = activity.getWindow ().getDecorView ();
		// The decor view's size comes from the layout done during setup; createBitmap throws if
		// either side is 0.
		Bitmap bitmap = Bitmap.createBitmap (window.getWidth (), window.getHeight (), Bitmap.Config.ARGB_8888);
		window.draw (new Canvas (bitmap));
		
		// FileOutputStream does not create folders, so the target directory must already exist or
		// this throws.
		try (FileOutputStream out = new FileOutputStream ("target/screen.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress (Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println ("Wrote target/screen.png");
	}
}
