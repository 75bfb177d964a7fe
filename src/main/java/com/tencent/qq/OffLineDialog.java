/*
 * Builds a full-screen dialog that shows a prompt text over the offline_progress layout. It drives
 * the layout's progress animation by sending message 0 to a new ProgressAnimationHandler, both on
 * construction and on every refresh call.
 */
package com.tencent.qq;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

public class OffLineDialog extends Dialog {   
   
   public OffLineDialog(Context context,String text) {   

		super(context, R.style.OffLineDialogStyle);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.offline_progress, null);
		
		TextView t = (TextView)contentView.findViewById(R.id.prompt);
		t.setText(text);
		this.getWindow().setContentView(contentView);
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ProgressAnimationHandler hdl = new ProgressAnimationHandler(contentView);
		hdl.sendEmptyMessage(0);
		
	}   
	
	/**
	 * The null initializer runs right after super() and before the rest of the constructor body,
	 * so the inflated view assigned there is kept.
	 */
	View contentView = null;
  
   public void refresh()
   {
	   if(contentView != null)
	   {
		   ProgressAnimationHandler hdl = new ProgressAnimationHandler(contentView);
		   hdl.sendEmptyMessage(0);
	   }
   }
}
