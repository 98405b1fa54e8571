/*
 * Draws a red circular button carrying four letter outlines, and plays a sound and increments an
 * attached counter when a press is released inside it. onDraw recomputes the centre and radius
 * from the view size on every pass, but builds the letter paths and gradient shaders only on the
 * first draw. Touch events move isDown between pressed and released; only an ACTION_UP that ends a
 * press which stayed inside the circle plays the sound. The media player is created on a
 * background thread and shares the view's lock with releasePlayer.
 */
package doh.i.missed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class DohIMissedButton extends View {
	private Paint buttonPaint;
	private Paint outlinePaint;
	private Paint fillPaint;
	private Paint shadingPaint;
	private Paint pressedPaint;
	
	/**
	 * True from a down inside the circle until the next up, cancel or move outside; onDraw and
	 * ACTION_UP both read it.
	 */
	private boolean isDown;
	
	private float xCenter;
	private float yCenter;
	private float radius;
	/**
	 * Fraction of the largest radius that fits in the view.
	 */
	private float size;
	
	private Path [] paths;
	
	private DohIMissedCounter counter;
	
	/**
	 * Volatile because the creation thread writes it while the UI thread reads it.
	 */
	private volatile MediaPlayer player;
	/**
	 * Set by releasePlayer and read by the creation thread under the same lock.
	 */
	private boolean released;
	
	public DohIMissedButton (final Context context, AttributeSet attrs) {
		super (context, attrs);
		
		TypedArray a = context.obtainStyledAttributes (attrs, R.styleable.DohIMissedButton);
		size = a.getFloat (R.styleable.DohIMissedButton_size, 0.9f);
		a.recycle ();
		
		this.isDown = false;
		
		OnTouchListener touchListener = new OnTouchListener () {
			@Override
			public boolean onTouch (View v, MotionEvent event) {
				DohIMissedButton.this.onTouch (event, context);
				
				// Returning true keeps the following MOVE and UP events of the gesture coming to
				// this view.
				return true;
			}
		};
		
		setOnTouchListener (touchListener);
		
		// Creates the player off the UI thread. player stays null until creation finishes, so
		// every use checks for null. A player made after releasePlayer is released at once.
		new Thread () {
			@Override
			public void run () {
				MediaPlayer created = MediaPlayer.create (context, R.raw.dohimissed);
				synchronized (DohIMissedButton.this) {
					player = created;
					if (released) {
						releasePlayer ();
					}
				}
			}
		}.start ();
		
		buttonPaint = new Paint ();
		buttonPaint.setColor (0xFFC00000);
		buttonPaint.setStyle (Paint.Style.FILL);
		buttonPaint.setAntiAlias (true);
		
		DisplayMetrics dm = getResources ().getDisplayMetrics ();
		outlinePaint = new Paint ();
		outlinePaint.setColor (0xFF000000);
		outlinePaint.setStyle (Paint.Style.STROKE);
		// onDraw later replaces this width with 0.02 * radius.
		outlinePaint.setStrokeWidth (3 * dm.density);
		outlinePaint.setAntiAlias (true);
		
		fillPaint = new Paint ();
		fillPaint.setColor (0xFFFFFFFF);
		fillPaint.setStyle (Paint.Style.FILL);
		fillPaint.setAntiAlias (true);
		
		shadingPaint = new Paint ();
		shadingPaint.setColor (0xFFFFFFFF);
		shadingPaint.setStyle (Paint.Style.FILL);
		shadingPaint.setAntiAlias (true);
		
		pressedPaint = new Paint ();
		pressedPaint.setColor (0x60FFFFFF);
		pressedPaint.setStyle (Paint.Style.FILL);
		pressedPaint.setAntiAlias (true);
	}
	
	// Reads a closed polygon (x y pairs scaled by 1100) from a raw resource.
	private Path makePath (int resid) {
		InputStream stream = getResources ().openRawResource (resid);
		Scanner in = new Scanner (stream);
		// Only the first line is read, with the numbers separated by single spaces.
		String [] numStrings = in.nextLine ().split (" ");
		in.close ();
		try {
			stream.close ();
		} catch (IOException e) {
		}
		int [] nums = new int [numStrings.length];
		for (int i = 0; i < nums.length; i++) {
			nums [i] = Integer.parseInt (numStrings [i]);
		}
		
		Path ans = new Path ();
		// Starting at the last vertex means the lines through every vertex end back at it, which
		// closes the polygon; with radius 100, the pair 550 0 gives x = xCenter + 50.
		float xStart = xCenter + nums [nums.length-2] / 1100f * radius;
		float yStart = yCenter + nums [nums.length-1] / 1100f * radius;
		ans.moveTo (xStart, yStart);
		
		for (int i = 0; i < nums.length / 2; i++) {
			float xraw = nums [i*2+0] / 1100f;
			float yraw = nums [i*2+1] / 1100f;
			
			float x = xCenter + radius * xraw;
			float y = yCenter + radius * yraw;
			
			ans.lineTo (x, y);
		}
		
		return ans;
	}
	
	private boolean isInsideCircle (float x, float y) {
		float dx = xCenter - x;
		float dy = yCenter - y;
		
		// Compares squared distances; a point exactly on the rim counts as inside.
		return dx * dx + dy * dy <= radius * radius;
	}
	
	/**
	 * If player is still null here, the creation thread sees released and calls this again once it
	 * exists. The release thread spins until isPlaying is false, so a sound that is playing
	 * finishes before release.
	 */
	public synchronized void releasePlayer () {
		released = true;
		if (player != null) {
			new Thread () {
				public void run () {
					while (player.isPlaying ());
					player.release ();
				}
			}.start ();
		}
	}
	
	@Override
	public void onDraw (Canvas canvas) {
		super.onDraw (canvas);
		
		// Recomputed on every draw, so touch tests use the size from the last draw.
		xCenter = getWidth () / 2f;
		yCenter = getHeight () / 2f;
		
		float maxRadius = Math.min (xCenter, yCenter);
		radius = size * maxRadius;
		
		outlinePaint.setStrokeWidth (0.02f * radius);
		
		// Paths and shaders keep the centre and radius from the first draw; later size changes do
		// not rebuild them.
		if (paths == null) {
			paths = new Path [4];
			paths [0] = makePath (R.raw.letter_m);
			paths [1] = makePath (R.raw.letter_i);
			paths [2] = makePath (R.raw.letter_s1);
			paths [3] = makePath (R.raw.letter_s2);
			
			// A radial gradient from a point up and left of the centre, running from transparent
			// to translucent black across the button.
			shadingPaint.setShader (new RadialGradient (xCenter - 0.7f * radius, yCenter - 0.7f * radius, 2 * radius,
					0, 0x60000000, Shader.TileMode.MIRROR));
			
			fillPaint.setShader (new LinearGradient (xCenter, yCenter + radius * 0.3f, xCenter, yCenter - radius * 0.3f,
					0xFFFF0000, 0xFFFFFF00, Shader.TileMode.MIRROR));
		}
		
		canvas.drawCircle (xCenter, yCenter, radius, buttonPaint);
		for (Path p : paths) {
			canvas.drawPath (p, fillPaint);
			canvas.drawPath (p, outlinePaint);
		}
		canvas.drawCircle (xCenter, yCenter, radius, shadingPaint);
		if (isDown) {
			canvas.drawCircle (xCenter, yCenter, radius, pressedPaint);
		}
	}
	
	public void onTouch (MotionEvent event, Context context) {
		switch (event.getActionMasked ()) {
		case MotionEvent.ACTION_DOWN:
			if (isInsideCircle (event.getX (), event.getY ())) {
				buttonDown ();
			}
			
			break;
			
		case MotionEvent.ACTION_UP:
			// Plays only if the press is still held, so a drag outside and back in followed by a
			// release plays nothing.
			buttonUp (isDown);
			
			break;
			
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture drops the press silently.
			buttonUp (false);
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Leaving the circle ends the press; moving back in does not restore it, since only
			// ACTION_DOWN sets isDown.
			if (!isInsideCircle (event.getX (), event.getY ())) {
				buttonUp (false);
			}
			
			break;
			
		default:
			break;
		}
	}
	
	public void buttonDown () {
		isDown = true;
		postInvalidate ();
	}
	
	public void buttonUp (boolean playIt) {
		if (playIt) {
			// The player is created on a background thread and may not be ready yet.
			if (player != null) {
				// Rewinds so every press plays the sound from the start, even if it is already
				// playing.
				player.seekTo (0);
				player.start ();
			}
			
			if (counter != null) {
				counter.increment ();
			}
		}
		
		isDown = false;
		postInvalidate ();
	}
	
	public void setCounter (DohIMissedCounter dimc) {
		counter = dimc;
	}
	
	public void volumeDown (Context context) {
		AudioManager am = (AudioManager) context.getSystemService (Context.AUDIO_SERVICE);
		// Lowers the music stream by one step, never below 0; FLAG_SHOW_UI shows the system volume
		// panel.
		am.setStreamVolume (AudioManager.STREAM_MUSIC, Math.max (0, am.getStreamVolume (AudioManager.STREAM_MUSIC) - 1), AudioManager.FLAG_SHOW_UI);
	}
	
	public void volumeUp (Context context) {
		AudioManager am = (AudioManager) context.getSystemService (Context.AUDIO_SERVICE);
		int vol = am.getStreamVolume (AudioManager.STREAM_MUSIC);
		int volMax = am.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
		
		// Raises the volume by one step, capped at the stream maximum.
		am.setStreamVolume (AudioManager.STREAM_MUSIC, Math.min (volMax, vol + 1), AudioManager.FLAG_SHOW_UI);
	}
}
