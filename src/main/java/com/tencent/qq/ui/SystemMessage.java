/*
 * Activity that shows the text from the "sysMsg" intent extra in the message layout, under a fixed
 * 系统消息 title and the default bottom bar.
 */
package com.tencent.qq.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.qq.QqActivity;
import com.tencent.qq.R;

public class SystemMessage extends QqActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restoreState handles the saved state, the view is not built again here.
		if (restoreState(savedInstanceState)) {
			return;
		}

		String msg = this.getIntent().getStringExtra("sysMsg");
		// cnt is kept so that its text view can be filled after it has been placed into the
		// composed layout.
		View cnt = getLayoutInflater().inflate(R.layout.message, null);

		this.setContentView(this.composeLayout(-1, this.createTitleView("系统消息"), -1, cnt, -1, this.createDefaultBar()));
		((TextView) cnt.findViewById(R.id.sysmsg_text)).setText(msg);
	}
}
