/*
 * ConfigDialog subclass whose getExtras returns the inherited extras bundle as it is.
 */
package com.tencent.gqq2010.utils.coreui;

import android.content.Context;
import android.os.Bundle;

public class Form extends ConfigDialog {
	private int flags = 0;
	private StringBuffer buffer =  new StringBuffer();
	public Form(Context context) {
		super(context);
	}
	@Override
	public Bundle getExtras() {
		return extras;
	}
	
}
