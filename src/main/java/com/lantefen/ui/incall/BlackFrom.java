/*
 * A black, titleless screen shown during a call: it keeps the display on at reduced brightness and
 * closes on a tap, the back key, or a proximity reading that is not zero. The static blankActivity
 * points to the live instance from onCreate/onResume until onStop, so CloseActivity can end it
 * from outside. The proximity listener is registered in onResume and unregistered in onStop,
 * finish and CloseActivity. Every way of closing goes through finish, which also clears
 * InCallActivity.m_intent_black_Activity.
 */
package com.lantefen.ui.incall;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrelin.R;

public class BlackFrom extends Activity {
	public static BlackFrom blankActivity = null;
	public ImageView UnlockImage;
	public SensorManager mSensor;
	public RelativeLayout black_Layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.setContentView(R.layout.entrity_black);

		black_Layout = (RelativeLayout) findViewById(R.id.black_Layout);
		black_Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		blankActivity = this;

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// The value ranges from 0 to 1 and dims only this window, not the system brightness
		// setting.
		layoutParams.screenBrightness = 0.3F;
		getWindow().setAttributes(layoutParams);

		try {
			mSensor = (SensorManager) getSystemService(SENSOR_SERVICE);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStop let go of both; the call's end closes this screen again through CloseActivity
		blankActivity = this;
		try {
			// If the sensor service lookup failed, mSensor is null and the screen simply works
			// without proximity closing.
			if (mSensor == null || slistener == null) {
				return;
			}
			mSensor.registerListener(slistener,
					mSensor.getDefaultSensor(Sensor.TYPE_PROXIMITY),
					SensorManager.SENSOR_DELAY_UI);
		} catch (Exception e) {

		}

	}


	public static void CloseActivity() {
		if (null != blankActivity) {
			blankActivity.unregSensor();
			blankActivity.finish();
			// Cleared after finish, so a second CloseActivity call finds null and does nothing.
			blankActivity = null;
		}

	}

	private void unregSensor() {
		try {
			if (mSensor == null || slistener == null) {
				return;
			}
			mSensor.unregisterListener(slistener);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		blankActivity = null;

		unregSensor();
	}

	@Override
	public void finish() {
		// Unregistering before super.finish stops later proximity events from calling finish again
		// while the activity winds down.
		unregSensor();
		InCallActivity.m_intent_black_Activity = null;
		super.finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	// Closes the black screen once the phone is moved away from the ear
	public SensorEventListener slistener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}


		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
					// Only a reading of exactly 0.0 keeps the screen; any other distance, such as
					// 5.0, counts as moved away and closes it.
					if (event.values[0] != 0.0F) {
						finish();
					}
				}
			} catch (Exception e) {
				// Any failure while reading the event also closes the screen rather than leaving
				// it black.
				finish();
			}
		}
	};


}
