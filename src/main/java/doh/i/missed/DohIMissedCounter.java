/*
 * A custom View that draws a persisted BigInteger counter as layered digit shapes: outline, fill,
 * gradient emboss and an offset shadow. The count is read from the host Activity's preferences on
 * layout. Each setCounter call saves the count on a background thread, rebuilds one Path per digit
 * and layer, scaled to fit the view width, and asks for a redraw. onDraw only paints those
 * prebuilt paths. setCounter reads the view size, so it gives useful results only after layout.
 */
package doh.i.missed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.math.BigInteger;

public class DohIMissedCounter extends View {
	
	/**
	 * HEIGHT is the character height as a fraction of the view height, SEP is the centre-to-centre
	 * step as a fraction of the character height, and SHADOW is the shadow offset as a fraction of
	 * the character height.
	 */
	private static final float HEIGHT = 0.8f;
	private static final float SEP = 0.75f;
	private static final float SHADOW = 0.075f;
	/**
	 * These are indexes into paints and paths; layer 3, the shadow, comes first so the outline,
	 * fill and emboss cover it.
	 */
	private static final int[] DRAW_ORDER = new int[] {3, 0, 1, 2};
	
	private BigInteger number;
	private Digit[] digitOutlines, digitFills, digitEmbosses;
	/**
	 * The extra gap between each ordered pair of digits; it is filled with zeros, so spacing comes
	 * from SEP alone.
	 */
	private float[][] digitDistances;
	/**
	 * Indexed as [layer][digit position], with layers matching paints.
	 */
	private Path[][] paths;
	private Paint numberOutlinePaint, numberFillPaint,
										numberEmbossPaint, shadowPaint;
	private Paint[] paints;

	public DohIMissedCounter(Context context, AttributeSet attrs) {
		super(context, attrs);
		DigitFactory.loadPoints(getResources());

		numberOutlinePaint = new Paint();
		numberOutlinePaint.setColor(Color.BLACK);
		numberOutlinePaint.setStyle(Paint.Style.FILL);
		numberOutlinePaint.setAntiAlias(true);

		numberFillPaint = new Paint();
		numberFillPaint.setColor(0xFFB0B0FF);
		numberFillPaint.setStyle(Paint.Style.FILL);
		numberFillPaint.setAntiAlias(true);

		numberEmbossPaint = new Paint();
		numberEmbossPaint.setColor(Color.WHITE);
		numberEmbossPaint.setStyle(Paint.Style.FILL);
		numberEmbossPaint.setAntiAlias(true);

		shadowPaint = new Paint();
		shadowPaint.setColor(0xFF303030);
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setAntiAlias(true);

		paints = new Paint[]{numberOutlinePaint, numberFillPaint, numberEmbossPaint, shadowPaint};

		// add the callback
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    public void onGlobalLayout() {
			    // Runs on every layout pass. The stored count is loaded on the first one only, as a
			    // later pass may come before the last count is stored; the context must be an Activity.
			    SharedPreferences pref = ((Activity)getContext()).getPreferences(Context.MODE_PRIVATE);
			    setCounter(number != null ? number : new BigInteger(pref.getString("count", "0")));
		    }
		});
	}

	/**
	 * Needs number to be set already, which happens on the first layout pass.
	 */
	public void increment() {
		setCounter(number.add(BigInteger.ONE));
	}
	
	public void resetCounter() {
		setCounter(BigInteger.ZERO);
	}
	
	public void setCounter(BigInteger n) {
		float width = getWidth(), height = getHeight();
		number = n;
		// The thread reads the field when it runs, so it writes whatever count is current at that
		// moment.
		new Thread() {
			public void run() {
			    // One store at a time, each of the latest count, so the last commit holds it.
			    synchronized (DohIMissedCounter.this) {
				    SharedPreferences pref = ((Activity)getContext()).getPreferences(Context.MODE_PRIVATE);
				    SharedPreferences.Editor edit = pref.edit();
				    edit.putString("count", number.toString());
				    edit.commit();
			    }
			}
		}.start();
		
		String numString = number + "";
		
		// Example: a view height of 500 gives charHeight 400 and a 300 step; for "123", the two
		// steps start totalCharWidth at 600.
		float charHeight = HEIGHT * height;
		float totalCharWidth = (numString.length()-1) * SEP * charHeight;
			
			// Shapes are built once, at the first charHeight, and are not rebuilt if the view size
			// changes later.
			if (digitOutlines == null) {
				digitOutlines = new Digit[10];
				for (int i = 0; i < 10; i++)
					digitOutlines[i] = Digit.getDigitFromFactory(i, DigitFactory.OUTLINE, charHeight);
				
				digitFills = new Digit[10];
				for (int i = 0; i < 10; i++)
					digitFills[i] = Digit.getDigitFromFactory(i, DigitFactory.INSIDE, charHeight);
				
				digitEmbosses = new Digit[10];
				for (int i = 0; i < 10; i++)
					digitEmbosses[i] = Digit.getDigitFromFactory(i, DigitFactory.EMBOSS, charHeight);
				
				digitDistances = new float[10][10];
				for (int i = 0; i < 10; i++) {
					for (int j = 0; j < 10; j++) {
						digitDistances[i][j] = 0;
					}
				}

				numberEmbossPaint.setShader(new LinearGradient(0, (HEIGHT - 0.6f) * getHeight() / 2.0f,
						0, (HEIGHT + 1.0f) * getHeight() / 2.0f, 0xFF2020FF, 0xFFB0B0FF, Shader.TileMode.MIRROR));
			}
			
			float[] widths = new float[numString.length()];
			for (int i = 0; i < numString.length(); i++) {
				// Subtracting 48 turns a character from '0' to '9' into an array index from 0 to
				// 9.
				widths[i] = digitOutlines[numString.charAt(i)-48].getWidth();
				if (i < numString.length()-1) {
					totalCharWidth += digitDistances[numString.charAt(i)-48][numString.charAt(i+1)-48];
				} else {
					// Positions are digit centres, so half the first and half the last digit width
					// are added to span the outer edges.
					totalCharWidth += (widths[i] + widths[0]) / 2.0f;
				}
			}
			
			float scale = 1.0f;
			// Scaling only shrinks: a 900-wide number in a 600-wide view gets scale 0.667, while a
			// narrower one stays at 1.
			if (totalCharWidth > getWidth()) {
				scale = getWidth() / totalCharWidth;
			}
			float xc = width / 2.0f - totalCharWidth * scale / 2.0f,
				yc = height / 2.0f;
				
			Matrix shadow = new Matrix();
			shadow.postTranslate(SHADOW*charHeight, SHADOW*charHeight);
			
			paths = new Path[4][numString.length()];
			
			// Moves from the left edge of the centred number to the centre of the first digit.
			xc += widths[0] / 2.0f * scale;
						
			for (int i = 0; i < paths[0].length; i++) {
				Matrix m = new Matrix();
				m.postScale(scale, scale);
				m.postTranslate(xc, yc);
			
				paths[0][i] = new Path();
				paths[0][i].addPath(digitOutlines[numString.charAt(i)-48].getPath(), m);
				
				paths[1][i] = new Path();
				paths[1][i].addPath(digitFills[numString.charAt(i)-48].getPath(), m);
				
				paths[2][i] = new Path();
				paths[2][i].addPath(digitEmbosses[numString.charAt(i)-48].getPath(), m);
				
				// Added after the scale step, so the shadow offset is scaled by hand.
				m.postTranslate(SHADOW * charHeight * scale, SHADOW * charHeight * scale);
				paths[3][i] = new Path();
				paths[3][i].addPath(digitOutlines[numString.charAt(i)-48].getPath(), m);
				
				if (i < paths[0].length-1) {
					xc += (digitDistances[numString.charAt(i)-48][numString.charAt(i+1)-48] + SEP * charHeight) * scale;
				}
			}
		// postInvalidate can be called from any thread.
		postInvalidate();
	}
	
	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		
		// Nothing is drawn until the first setCounter builds the paths.
		if (digitOutlines != null) {
			for (int n : DRAW_ORDER) {
				for (Path p : paths[n])
					c.drawPath(p, paints[n]);
			}
		}
	}

}
