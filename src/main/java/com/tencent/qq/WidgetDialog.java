/*
 * Shows the prompt that Widget opens when no usable account is present. OK goes to
 * OpenSplashClickListener and Cancel to DialogCloseClickListener.
 */
package com.tencent.qq;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

public class WidgetDialog extends Activity {
	Button okButton = null, cancelButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The left-icon feature must be requested before setContentView; setting its drawable
		// depends on that.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.widget_dialog);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.mini_qq);
		
		okButton = (Button)findViewById(R.id.widget_dialog_ok);
		okButton.setOnClickListener(new OpenSplashClickListener(this));
		cancelButton = (Button)findViewById(R.id.widget_dialog_cancel);
		cancelButton.setOnClickListener(new DialogCloseClickListener(this));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The centre key and Back are routed through the buttons' own listeners, and both count as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && okButton != null) {
			okButton.performClick();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && cancelButton != null) {
			cancelButton.performClick();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
