/*
 * Binds adapter data to checkable views by setting their text. For any other view or non-string
 * data it returns false, so SimpleAdapter applies its default binding.
 */
package com.tencent.qq.widget;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;

public class QqViewBinder implements SimpleAdapter.ViewBinder  {

	@Override
	public boolean setViewValue(View view, Object data, String val) {
		if( view instanceof CompoundButton && data instanceof String) {
			CompoundButton checkbox = (CompoundButton) view;
			checkbox.setText(val);
			
			return true;
		} else {
			return false;
		}
	}

}
