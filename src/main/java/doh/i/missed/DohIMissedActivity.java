/*
 * Hosts the main layout and connects the button to the counter, so that played presses are
 * counted. Volume keys are forwarded to the button's music-stream helpers. The menu resource is
 * chosen by platform version, and the about item opens a credits dialog. onDestroy hands the
 * button's media player over for release.
 */
package doh.i.missed;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public class DohIMissedActivity extends Activity {
	private DohIMissedButton button;
	private DohIMissedCounter counter;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		setContentView (R.layout.main);
		
		button = (DohIMissedButton) findViewById (R.id.button);
		counter = (DohIMissedCounter) findViewById (R.id.counter);
		
		// Without this call presses still play the sound but are not counted, because the button
		// checks counter for null.
		button.setCounter (counter);
	}
	
	@Override
	public void onDestroy () {
		super.onDestroy ();
		button.releasePlayer ();
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Honeycomb and later inflate one menu resource, older versions the other.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getMenuInflater ().inflate (R.menu.main_menu_3_x, menu);
		}
		else {
			getMenuInflater ().inflate (R.menu.main_menu_2_x, menu);
		}
		
		return super.onCreateOptionsMenu (menu);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean handled;
		
		switch (item.getItemId ()) {
		case R.id.menu_about:
			showCredits ();
			handled = true;
			
			break;
			
		default:
			handled = super.onOptionsItemSelected (item);
			
			break;
		}
		
		return handled;
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Volume keys report handled whatever the default handling returned; other keys keep its
		// result.
		boolean handled = super.onKeyDown (keyCode, event);
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			button.volumeDown (this);
			handled = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			button.volumeUp (this);
			handled = true;
		}
		
		return handled;
	}
	
	private void showCredits () {
		AlertDialog.Builder builder = new AlertDialog.Builder (this);
		
		builder.setMessage (R.string.credits_body);
		builder.setTitle (R.string.credits);
		
		builder.create ().show ();
	}
}
