/*
 * Abstract base for simple dialogs that hold a title, body text and an extras bundle. showDialog
 * hands the title and body to ConfigManager.showAlert, and each subclass decides what getExtras
 * returns.
 */
package com.tencent.gqq2010.utils.coreui;

import android.content.Context;
import android.os.Bundle;

import com.tencent.gqq2010.core.config.ConfigManager;

public abstract class ConfigDialog {
	public static String TITLE_KEY = "TITLE";
	public static String CONTENT_KEY = "CONTENT";
	public static int DIALOG_ID_FIRST = 10000+1;
	public static int DIALOG_ID_SECOND = 10000+2;
	protected String title;
	protected String content;
	protected Bundle extras;
	/**
	 * The context is not stored, so subclasses must fill title and content themselves before
	 * showDialog is called.
	 */
	public ConfigDialog(Context context){
	}
	public abstract Bundle getExtras();

	/** Shows the title and content through the configuration's user interface. */
	public void showDialog() {
		ConfigManager.showAlert(title, content, null, null, true);
	}
}
