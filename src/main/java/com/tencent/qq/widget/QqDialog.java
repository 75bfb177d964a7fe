/*
 * Custom dialog with a framed layout, an optional title and icon, a message and up to two buttons.
 * Every constructor delegates down to the View constructor, which inflates the frame, sizes the
 * window and inserts the given content. The others then look up the message and buttons in the
 * layout they inflated. Button clicks go to onClick, which may dismiss the dialog and then
 * forwards to that button's listener. QqDialogBuilder assembles the same frame from resource ids
 * and handles its buttons itself. The input-field variant posts to a handler after showing and
 * hides the soft keyboard on dismiss.
 */
package com.tencent.qq.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qq.LoginActivity;
import com.tencent.qq.R;
import com.tencent.qq.UICore;

public class QqDialog extends Dialog implements View.OnClickListener {
	private Button positiveButton;

	private Button negativeButton;

	private View.OnClickListener positiveListener;

	private View.OnClickListener negativeListener;

	private ViewGroup contentView = null;

	/**
	 * When false, the positive button leaves the dialog open; the negative button dismisses either
	 * way.
	 */
	private boolean dismissOnClick;

	/**
	 * Fills the dialog_builder layout from chained setters; create() clears the context, so every
	 * setter that reads resources has to come before it, and it keeps the built dialog for click
	 * handling.
	 */
	public static class QqDialogBuilder implements View.OnClickListener {

		private Context context;

		private View.OnClickListener positiveListener;

		private View contentView;
		
		private String positiveText;

		private String negativeText;

		private View.OnClickListener negativeListener;
		
		private QqDialog dialog;
		
		private CharSequence titleText;
		
		private boolean hasTitle;
		
		private int iconRes;
		
		private Button positiveButton;

		private Button negativeButton;
		
		private View customView;
		
		public QqDialogBuilder(Context context) {
			super();
			this.context = context;
		}
		
		/**
		 * Inflated with no parent; create() then gives it fill-width, wrap-height params. It
		 * replaces any earlier setCustomView value, and setCustomView likewise replaces it.
		 */
		public QqDialogBuilder setCustomLayout( int res ) {
			customView = LayoutInflater.from(context).inflate(res, null);
			return this;
		}
		
		/**
		 * The text is resolved right away. The icon is a drawable resource id, not one of
		 * setIconType's codes.
		 */
		public QqDialogBuilder setTitle(int titleTextRes , int iconRes ) {
			hasTitle = true;
			this.titleText = context.getResources().getString( titleTextRes );
			this.iconRes = iconRes;
			return this;
		}
		
		public QqDialogBuilder setPositiveButton( int positiveText , View.OnClickListener listener ) {
			this.positiveText = context.getResources().getString( positiveText );
			this.positiveListener = listener;
			return this;
		}
		
		public QqDialogBuilder setNegativeButton( int negativeText , View.OnClickListener listener) {
			this.negativeText = context.getResources().getString( negativeText );
			this.negativeListener = listener;
			return this;
		}
		
		public QqDialogBuilder setCustomView( View customView ) {
			this.customView = customView;
			return this;
		}
		
		/**
		 * Title and icon are applied only if setTitle was called. A button whose text was never
		 * set is hidden, and the button bar is hidden when neither button was set.
		 */
		public QqDialog create() {
			QqDialog dialog = new QqDialog( context , R.layout.dialog_builder );
			if(hasTitle) { 
				TextView textView = (TextView) dialog.findViewById( R.id.dialog_title );
				if(textView != null) {
					textView.setText(titleText);
				}
				ImageView icon = (ImageView) dialog.findViewById( R.id.icon );
				if(icon != null) {
					icon.setImageResource(iconRes);
				} 
			} else if(contentView != null) {
				ViewGroup group = (ViewGroup) dialog.findViewById(R.id.dummy_title);
				group.removeAllViews();
				group.addView(contentView);
			}
			
			if(customView != null) {
				ViewGroup customContainer = (ViewGroup) dialog.findViewById( R.id.custom_content_container );
				// Custom content spans the container's width and keeps its own height.
				ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				customContainer.addView(customView, layout);
			}
			 
			Button positiveButton = (Button) dialog.findViewById(R.id.ok);
			if (positiveText != null) {
				this.positiveButton = positiveButton;
				positiveButton.setOnClickListener(this);
				positiveButton.setText(positiveText);
			} else
				positiveButton.setVisibility(View.GONE);

			Button negativeButton = (Button) dialog.findViewById(R.id.cancel);
			if (negativeText != null) {
				this.negativeButton = negativeButton;
				negativeButton.setText(negativeText);
				negativeButton.setOnClickListener(this);
			} else {
				negativeButton.setVisibility(View.GONE);
			}

			// These fields are set only for buttons that were shown, so both being null means the
			// dialog has no buttons.
			if (this.positiveButton == null && this.negativeButton == null) {
				dialog.findViewById(R.id.dialog_btnbar).setVisibility(
						View.GONE);
			}
			this.dialog = dialog;
			context = null;
			return dialog;
		}
		
		/**
		 * Either button gives click feedback, always dismisses the dialog, and then runs its
		 * listener if one was given.
		 */
		@Override
		public void onClick(View v) {
			UICore.vibrateOnClick(v);
			if(v == positiveButton) {
				dialog.dismiss();
				if (positiveListener != null) {
					positiveListener.onClick(v);
				}
			} else if(v == negativeButton) {
				dialog.dismiss();
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
			} 
		}
		
	}
	 
	
	/**
	 * When set, the Back key clicks this button instead of using the default dialog handling.
	 */
	private Button keyBackButton;

	/**
	 * layoutRes must contain dialog_msg, ok and cancel views. The positive button is always shown,
	 * and a null negativeText hides the negative one.
	 */
	public QqDialog(Context context, int layoutRes , int titleTextRes , int iconRes , String msg , String positiveText , String negativeText) {
		this(context , layoutRes);
		((TextView) findViewById( R.id.dialog_msg )).setText(msg);
		
		
		positiveButton = (Button) findViewById(R.id.ok);
		positiveButton.setOnClickListener(this);
		positiveButton.setText(positiveText);
		
		
			negativeButton = (Button) findViewById(R.id.cancel);
			if(negativeText != null) {
				negativeButton.setText(negativeText);
				negativeButton.setOnClickListener(this);
			}
			else
				negativeButton.setVisibility(View.GONE);
		
		
		setTitle(titleTextRes);
		setIconType(iconRes);
		dismissOnClick = true;
	}
	
	
	
	/**
	 * Same as the layout-taking constructor, but always uses R.layout.dialog.
	 */
	public QqDialog(Context context, int titleTextRes , int iconRes , String msg , String positiveText , String negativeText) {
		this( context , R.layout.dialog );
		((TextView) findViewById( R.id.dialog_msg )).setText(msg);
		
		
		positiveButton = (Button) findViewById(R.id.ok);
		positiveButton.setOnClickListener(this);
		positiveButton.setText(positiveText);
		
		
			negativeButton = (Button) findViewById(R.id.cancel);
			if(negativeText != null) {
				negativeButton.setText(negativeText);
				negativeButton.setOnClickListener(this);
			}
			else
				negativeButton.setVisibility(View.GONE);
		
		
		setTitle(titleTextRes);
		setIconType(iconRes);
		dismissOnClick = true;
	}
	
	
	public QqDialog(Context context, int layoutId) {
		this(context, LayoutInflater.from(context).inflate(layoutId, null));
		dismissOnClick = true;
	}

	
	/**
	 * -1 means no input field; any other value is a view id in the layout, and that field's
	 * keyboard is hidden on dismiss.
	 */
	int inputId = -1;
	/**
	 * inputMethodManager is obtained only when an input id is given; dismiss() relies on that same
	 * condition.
	 */
	public QqDialog(Context context, int layoutId , int inputId ) {
		this( context , layoutId );
		this.inputId = inputId;
		if(inputId != -1) {
			inputField = (EditText) findViewById( inputId );
			inputMethodManager = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
		}
		dismissOnClick = true;
	}
	
	
	
	InputMethodManager inputMethodManager = null;
	
	/**
	 * Wraps the given view in the dialog_frame layout and hides the platform title, so setTitle
	 * targets the frame's own title view.
	 */
	public QqDialog(Context context, View view) {
		super( context , R.style.Dialog );
		dismissOnClick = true;
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = (ViewGroup) li.inflate(R.layout.dialog_frame, null);
		getWindow().setContentView(contentView);
		findViewById(android.R.id.title).setVisibility(View.GONE);
		// 计算自适应尺寸
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Target width is 280dp in pixels. On a narrower screen it becomes the screen width minus
		// 32dp. At density 1.5 with a 320px screen, 280dp is 420px, which is too wide, so the
		// width is 320 - 48 = 272px.
		int padding = (int) (280 * scale + 0.5f);
		final int phoneWidth = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();
		if (phoneWidth < padding) {
			padding = (int) (32 * scale + 0.5f);
			padding = phoneWidth - padding;
		}
		getWindow().setLayout(padding, ViewGroup.LayoutParams.WRAP_CONTENT);
		((ViewGroup) contentView.findViewById(R.id.dialog_content))
				.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

	}

	/**
	 * 设置icon类型
	 */
	public void setIconType(int type) {
		ImageView ic = (ImageView) findViewById(R.id.icon);
		if (ic == null)
			return;
		// Codes: 0 error, 1 info, 2 alert, 3 hides the icon; any other value leaves the icon as it
		// is.
		if (type == 0) {
			ic.setImageResource(R.drawable.ic_dialog_error);
		} else if (type == 1) {
			ic.setImageResource(R.drawable.ic_dialog_info);
		} else if (type == 2) {
			ic.setImageResource(R.drawable.ic_dialog_alert);
		} else if (type == 3) {
			ic.setVisibility(View.GONE);
		}
	}

	public void setPositiveListener(View.OnClickListener positiveListener) {
		this.positiveListener = positiveListener;
	}
	
	public void setKeyBackButton(Button keyBackButton) {
		this.keyBackButton = keyBackButton;
	}

	public void setDismissOnClick(boolean dismissOnClick) {
		this.dismissOnClick = dismissOnClick;
	}

	public Button getNegativeButton() {
		return negativeButton;
	}
	 

	public void setNegativeListener(View.OnClickListener negativeListener) {
		this.negativeListener = negativeListener;
	}

	public Button getPositiveButton() {
		return positiveButton;
	}
	
	private EditText inputField = null;
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Looks the field up again by id and hides the keyboard from its window after the dialog
		// is gone.
		if(inputId != -1) {
			EditText view = (EditText) findViewById( inputId );
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		UICore.vibrateOnClick(v);
		// The positive button honours dismissOnClick, while the negative button always dismisses;
		// in both cases the listener runs after the dismiss.
		if (v == positiveButton) {
			if (dismissOnClick)
				dismiss();

			if (positiveListener != null)
				positiveListener.onClick(v);
		} else if (v == negativeButton) {
			dismiss();
			if (negativeListener != null)
				negativeListener.onClick(v);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Search key is consumed and ignored; Back is redirected only when keyBackButton is
		// set.
		if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		else if( keyCode == KeyEvent.KEYCODE_BACK && keyBackButton != null) {
			keyBackButton.performClick();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		TextView textView = (TextView) contentView.findViewById(R.id.dialog_title);
		if(textView  != null) {
			textView.setText( title );
		}
		
	}
	/**
	 * Receives message 10 from show() when an input field is configured.
	 */
	private Handler handler = new DialogFocusHandler( this );
	
	/**
	 * 有输入框时显示后通知Handler
	 */
	@Override
	public void show() {
		// If showing throws, the error is not propagated; the login activity is started with
		// CLEAR_TOP instead.
		try {
			super.show();
			if(this.inputId != -1) {
				handler.sendEmptyMessage(10);
			}
		} catch( Throwable  t) {
			//显示失败时重新打开登录界面
			Intent intent = new Intent( getContext() , LoginActivity.class );
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getContext().startActivity(intent);
		}
	}
}
