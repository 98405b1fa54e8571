/*
 * Builds glyph outlines as Android Path objects and measures how closely two glyphs can sit side
 * by side. makeDigit reads a raw resource of whitespace-separated tokens, records the coordinates
 * and their bounding box, then replays the tokens in postfix order: numbers go on a stack and each
 * m, l, c or h command pops its operands. getDigitFromFactory instead turns DigitFactory's
 * normalized point lists into polylines. distanceTo uses halving steps to find a horizontal offset
 * at which the next glyph's filled region no longer overlaps this one.
 */
package doh.i.missed;

import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Stack;

public class Digit {
	private float width;
	private Path path;
	
	/**
	 * Pops the top items values into the array from its end backwards, so the array keeps push
	 * order; pushing x then y returns {x, y}.
	 */
	private static float [] popStack (Stack <Float> stack, int items) {
		float [] ans = new float [items];
		for (int i = items - 1; i >= 0; i--) {
			ans[i] = stack.pop();
		}
		return ans;
	}
	
	public static Digit makeDigit (Resources res, int resid, float height, boolean fill) {
		Path path = new Path ();
		
		InputStream stream = res.openRawResource (resid);
		Scanner in = new Scanner (stream);
		
		Stack <Float> stack = new Stack <Float> ();
		
		List <String> tokenList = new ArrayList <String> ();
		
		float xmin = Float.MAX_VALUE;
		float xmax = Float.MIN_VALUE;
		float ymin = Float.MAX_VALUE;
		float ymax = Float.MIN_VALUE;
		
		int countH = 0;
		
		while (in.hasNext ()) {
			String token = in.next ();
			
			if (token.equals ("h")) {
				countH++;
			}
			
			// Tokens whose first character sorts below 'a' (digits, '-', '.') are numbers, and
			// each one is paired with the following token as its y coordinate.
			if (token.charAt (0) < 'a') {
				float xCoord = Float.parseFloat (token);
				float yCoord = Float.parseFloat (in.next ());
				
				if (xCoord < xmin) {
					xmin = xCoord;
				}
				if (xCoord > xmax) {
					xmax = xCoord;
				}
				if (yCoord < ymin) {
					ymin = yCoord;
				}
				if (yCoord > ymax) {
					ymax = yCoord;
				}
				
				tokenList.add (xCoord+"");
				tokenList.add (yCoord+"");
			}
			else {
				// In fill mode, commands up to and including the first h are dropped, so only
				// subpaths after the first closed one are drawn; their coordinates are still
				// pushed later but never popped.
				if (!fill || 
						(countH != 0 && !(countH == 1 && token.equals ("h")))) {
					tokenList.add (token);
				}
			}
		}
		// Closes the stream too.
		in.close ();
		
		// The box midpoint becomes the origin, so the glyph is centred on (0, 0).
		float xmid = (xmin + xmax) / 2;
		float ymid = (ymin + ymax) / 2;
		
		// Source units per output pixel: 32 source units map to height, e.g. height 64 gives 0.5,
		// so a point 10 units from the middle lands 20 pixels out.
		float yscale = 32 / height;
		
		for (String token : tokenList) {
			switch (token.charAt (0)) {
			case 'm':
				float [] coords0 = popStack (stack, 2);
				float xCoord0 = (coords0 [0] - xmid) / yscale;
				// The y coordinate is negated, which flips the vertical axis.
				float yCoord0 = -(coords0 [1] - ymid) / yscale;
				
				path.moveTo (xCoord0, yCoord0);
				
				break;
				
			case 'l':
				float [] coords1 = popStack (stack, 2);
				float xCoord1 = (coords1 [0] - xmid) / yscale;
				float yCoord1 = -(coords1 [1] - ymid) / yscale;
				
				path.lineTo (xCoord1, yCoord1);
				
				break;
				
			case 'c':
				float [] coords2 = popStack (stack, 6);
				float xCoord2 = (coords2 [0] - xmid) / yscale;
				float yCoord2 = -(coords2 [1] - ymid) / yscale;
				float xCoord3 = (coords2 [2] - xmid) / yscale;
				float yCoord3 = -(coords2 [3] - ymid) / yscale;
				float xCoord4 = (coords2 [4] - xmid) / yscale;
				float yCoord4 = -(coords2 [5] - ymid) / yscale;
				
				path.cubicTo (xCoord2, yCoord2, xCoord3, yCoord3, xCoord4, yCoord4);
				
				break;
				
			case 'h':
				path.close ();
				
				break;
				
			default:
				stack.add (Float.parseFloat (token));
				
				break;
			}
		}
		
		
		
		// Width is the source x extent under the same scale as the points.
		return new Digit (((xmax - xmin) / yscale), path);
	}
	
	private Digit (float width, Path path) {
		this.width = width;
		this.path = path;
	}
	
	public float distanceTo (Digit next, float eps) {
		// Covers both paths at every offset tested (each below width + next.width) so that setPath
		// keeps every part of them. A clip over the whole int range overflows its width and is empty.
		RectF bounds = new RectF (), nextBounds = new RectF ();
		path.computeBounds (bounds, true);
		next.path.computeBounds (nextBounds, true);
		bounds.union (nextBounds.left, nextBounds.top, nextBounds.right + width + next.width, nextBounds.bottom);
		Region clip = new Region ((int) Math.floor (bounds.left), (int) Math.floor (bounds.top), (int) Math.ceil (bounds.right), (int) Math.ceil (bounds.bottom));
		
		// The search starts at half the summed widths.
		float dx = (width + next.width) / 2;
		
		float lastGood = dx;
		
		// inc halves each pass and the loop stops once 2 * inc drops below eps; with widths 10 and
		// 10 and eps 1, inc runs 10, 5, 2.5, 1.25, 0.625, which is five passes.
		for (float inc = dx; 2 * inc >= eps; inc /= 2) {
			// Both regions are rebuilt every pass because op below overwrites r1 with the
			// intersection.
			Region r1 = new Region ();
			r1.setPath (path, clip);
			
		
			Region r2 = new Region ();
			Path pNext = new Path ();
			// Shifts the next glyph right by the offset under test.
			pNext.addPath (next.path, dx, 0);
			r2.setPath (pNext, clip);
			
			float ddx = inc / 2;
			// An empty intersection means the offset is clear, so it is kept and the next step
			// moves left; an overlap moves the next step right.
			if (!r1.op (r2, Region.Op.INTERSECT)) {
				ddx *= -1;
				lastGood = dx;
			}
			
			dx += ddx;
		}
		
		
		
		// This is the last clear offset tested, or the starting offset if every tested offset
		// overlapped.
		return lastGood;
	}
	
	public float getWidth () {
		return width;
	}
	
	public Path getPath () {
		return path;
	}
	
	/**
	 * Each point list becomes an open polyline scaled by height. The width comes from the shared
	 * XMIN/XMAX range, so every factory digit of a given height has the same width.
	 * DigitFactory.loadPoints must have run first.
	 */
	public static Digit getDigitFromFactory (int n, int type, float height) {
		PointF [][] points = DigitFactory.getPoints (type, n);
		
		Path path = new Path ();
		
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < points [i].length; j++) {
				if (j == 0) {
					path.moveTo (points [i][j].x * height, points [i][j].y * height);
				}
				else {
					path.lineTo (points [i][j].x * height, points [i][j].y * height);
				}
			}
		}
		
		return new Digit ((DigitFactory.XMAX - DigitFactory.XMIN) * height, path);
	}
}
