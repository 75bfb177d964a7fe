/*
 * ConfigDialog subclass that shows a title and body through the inherited showDialog.
 */
package com.tencent.gqq2010.utils.coreui;

import android.content.Context;
import android.os.Bundle;

import com.tencent.gqq2010.core.config.struct.ADMsg;
import com.tencent.gqq2010.core.im.QQ;

public class TextBox extends ConfigDialog {
	/**
	 * Takes its context from QQ.getContext() instead of a parameter, and stores title and content
	 * so that showDialog can display them.
	 */
	public TextBox(String title, String content,int textId){
		super(QQ.getContext());
		this.title = title;
		this.content = content;
	}
	public TextBox(Context context) {
		super(context);
	}
	@Override
	public Bundle getExtras() {
		return extras;
	}
	public void showAd(ADMsg admsg){
	}
	public void dispatchCommand(Command command) {
	}
}
