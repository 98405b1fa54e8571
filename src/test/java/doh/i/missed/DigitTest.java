/*
 * Builds Digit shapes from raw resources with Robolectric's native graphics, turns each shape's
 * path into a Region and checks which points an outlined and a filled 8 cover. It also checks the
 * spacing that distanceTo reports between two copies of the same digit.
 */
package doh.i.missed;

import android.content.res.Resources;
import android.graphics.Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith (RobolectricTestRunner.class)
@GraphicsMode (GraphicsMode.Mode.NATIVE)
public class DigitTest {
	// Region.setPath needs a clip region, so the path is clipped to a 2000 px square centred on
	// the origin; any part of a digit beyond ±1000 would be dropped from the test region.
	private static Region region (Digit digit) {
		Region r = new Region ();
		r.setPath (digit.getPath (), new Region (-1000, -1000, 1000, 1000));
		return r;
	}
	
	@Test
	public void makeDigitWithAndWithoutFillAndTheirSpacing () {
		Resources res = RuntimeEnvironment.getApplication ().getResources ();
		// Source units are 32 to the height, so 64 px makes one unit 2 px.
		Digit outlined = Digit.makeDigit (res, R.raw.digit8, 64, false);
		// The same 64 px height and resource as the outlined digit, so the two differ only by the
		// fill flag.
		Digit filled = Digit.makeDigit (res, R.raw.digit8, 64, true);
		
		// The centre lies on the middle bar, the corner in the outline box beside every bar.
		assertFalse (region (outlined).contains (0, 0));
		assertTrue (region (outlined).contains (-20, 30));
		assertTrue (region (filled).contains (0, 0));
		assertFalse (region (filled).contains (-20, 30));
		
		// Outline boxes touch at a full width; the bars of a filled 1 are 4 units wide.
		assertEquals (outlined.getWidth (), outlined.distanceTo (outlined, 0.25f), 1);
		Digit one = Digit.makeDigit (res, R.raw.digit1, 64, true);
		// With one unit at 2 px, bars 4 units wide give 4 × 2 = 8 px.
		assertEquals (8, one.distanceTo (one, 0.25f), 1);
	}
}
