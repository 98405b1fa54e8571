/*
 * Loads digit outlines from the raw resource digits_new into a static array indexed by type,
 * digit, stroke and point. All points are then moved and scaled together to unit height around the
 * origin. loadPoints must run before getPoints. XMIN and XMAX keep the normalized x range shared
 * by all glyphs, and OUTLINE, INSIDE and EMBOSS are the type indices 0 to 2.
 */
package doh.i.missed;

import android.content.res.Resources;
import android.graphics.PointF;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DigitFactory {
	
	public static int OUTLINE = 0;
	public static int INSIDE = 1;
	public static int EMBOSS = 2;
	
	public static float XMIN;
	public static float XMAX;
	
	private static PointF [][][][] points;
	
	private static PointF[][][][] parse (Resources res) {
		InputStream stream = res.openRawResource (R.raw.digits_new);
		try {
			PointF[][][][] ans = new PointF [3][10][][];
			
			// Each single-byte read skips one delimiter character around the lists; the d < 9 and
			// i < 2 checks skip a separator only between entries, not after the last one.
			stream.read ();
			for (int i = 0; i < 3; i++) {
				stream.read ();
				for (int d = 0; d < 10; d++) {
					ans [i][d] = extract(stream);
					stream.read ();
					if (d < 9) {
						stream.read ();
					}
				}
				stream.read ();
				if (i < 2) {
					stream.read ();
				}
			}
			
			return ans;
		}
		catch (IOException e) {
			return null;
		}
		finally {
			try {
				stream.close ();
			} catch (IOException e) {
			}
		}
	}
	
	private static PointF[][] extract (InputStream stream) throws IOException {
		ArrayList <PointF[]> ans = new ArrayList <PointF[]> ();
		
		// Seeded with two spaces so the two-character "]]" suffix test works from the first byte
		// read; reading stops at the first "]]".
		StringBuffer buffer = new StringBuffer ("  ");
		
		while (!buffer.substring (buffer.length() - 2).equals ("]]")) {
			buffer.append ((char) stream.read ());
		}
		
		// substring(4) drops the seed spaces and the leading "[[". For example, "[[(1, 2), (3,
		// 4)], [(5, 6)]]" yields the strokes {(1,2),(3,4)} and {(5,6)}.
		String [] arrays = buffer.substring (4, buffer.length() - 2).split ("\\], \\[");
		for (String array : arrays) {
			String [] points = array.substring (1, array.length() - 1).split ("\\), \\(");
			
			ArrayList <PointF> pointList = new ArrayList <PointF> ();
			
			for (String p : points) {
				String [] coords = p.split (", ");
				
				float x = Float.parseFloat (coords [0]);
				float y = Float.parseFloat (coords [1]);
				
				pointList.add (new PointF (x, y));
			}
			
			ans.add (pointList.toArray (new PointF [pointList.size ()]));
		}
		
		return ans.toArray (new PointF [ans.size ()][]);
	}
	
	public static void loadPoints (Resources res) {
		points = parse (res);
		
		// Bounds are taken over every point of every type and digit, so all glyphs share one
		// transform.
		float xmin = Float.MAX_VALUE;
		float xmax = Float.MIN_VALUE;
		float ymin = Float.MAX_VALUE;
		float ymax = Float.MIN_VALUE;
		
		for (PointF[][][] digit : points) {
			for (PointF[][] glyph : digit) {
				for (PointF[] stroke : glyph) {
					for (PointF p : stroke) {
						if (p.x < xmin) {
							xmin = p.x;
						}
						if (p.x > xmax) {
							xmax = p.x;
						}
						if (p.y < ymin) {
							ymin = p.y;
						}
						if (p.y > ymax) {
							ymax = p.y;
						}
					}
				}
			}
		}
		
		float dx = (xmin + xmax) / 2;
		float dy = (ymin + ymax) / 2;
		// Maps the full y range onto height 1: for y from 0 to 200, dy is 100 and scale is 0.005,
		// so y 0 becomes -0.5 and y 200 becomes 0.5.
		float scale = 1f / (ymax - ymin);
		
		for (PointF[][][] digit : points) {
			for (PointF[][] glyph : digit) {
				for (PointF[] stroke : glyph) {
					for (PointF p : stroke) {
						p.x = (p.x - dx) * scale;
						p.y = (p.y - dy) * scale;
					}
				}
			}
		}
		
		// Uses the same transform as the points, so XMAX - XMIN is the shared normalized glyph
		// width.
		XMIN = (xmin - dx) * scale;
		XMAX = (xmax - dx) * scale;
	}
	
	/**
	 * Expects type 0 to 2 and digit 0 to 9, and returns the shared arrays themselves.
	 */
	public static PointF[][] getPoints (int type, int digit) {
		return points [type][digit];
	}
}
