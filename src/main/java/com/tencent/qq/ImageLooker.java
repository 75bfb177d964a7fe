/*
 * Shows one picture full screen, and can also confirm it as a picture to send or copy it out.
 * onResume reads the intent extras and the data Uri, creates an ImageLoadTask, and runs it on a
 * two-thread executor; the same executor later runs EmoticonImportTask when Save is pressed.
 * Confirm is refused for groups and waits for the loaded flag. It can then copy the picture into
 * the user's photo folder and return its path, or the resend file ID, through setResult before
 * finishing. The executor is shut down in onDestroy.
 */
package com.tencent.qq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.QLog;
import com.tencent.qq.widget.ImageSwitcherTouch;
import com.tencent.qq.widget.ImageViewTouche;
import com.tencent.qq.widget.QqToast;
import com.tencent.qzone.util.ImageUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLooker extends Activity implements View.OnClickListener,ViewSwitcher.ViewFactory {

	ImageSwitcherTouch imageSwitcher;
	ImageViewTouche imageView;

	ImageButton confirmButton;
	ImageButton saveButton;
	ImageButton cancelButton;

	TextView titleText;
	TextView subtitleText;
	/**
	 * Starts true, becomes false in onStart and true again in onStop.
	 */
	public boolean paused = true;

	String path;
	String copiedPath;
	long timestamp;
	// Size in bytes of the shown picture file, set by ImageLoadTask.
	long fileLength;
	int type;
	long revUin; 
	ProgressBar progressBar;
	/**
	 * When false, the loader gets an explicit path and Save is shown. When true, the loader gets a
	 * mode from type instead.
	 */
	Boolean showOption = false;
	//重发的文件的ID
	int reSendFileId = -1;
	Boolean reSend = false;

	private static final SendRevFileAction fileAction = SendRevFileAction.getInstance();
	
	View toolbarTop;//上工具栏
	View toolbarBottom;//下工具栏
	
	Uri dataUri;//图片的Uri

	/**
	 * Shared by the load task and the save task, so both can run at once.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	ImageLoadTask loader;
	
	/**
	 * Stays 1.0 until onCreate reads the real display density. It is used to lift the group toast
	 * by 60 dp.
	 */
	float density = 1.0F;
	
	public static int offsetDp = 60;
	public static int sizeDp =80;
	
	int screenWidth;//图片实际可显示的最大宽
	int screenHeight;//图片实际可显示的最大高

	boolean loaded = false;//是否图片已经加载完成
	
	private void initViews() {
		//工具栏
		toolbarTop = findViewById(R.id.ll_toolbar);
		toolbarBottom = findViewById(R.id.ll_toolbar_bottom);
		
		confirmButton = (ImageButton) findViewById(R.id.imagebtn_comfirm);
		confirmButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.tv_title);
		subtitleText = (TextView) findViewById(R.id.tv_subtitle);
		//X按钮
		cancelButton = (ImageButton) findViewById(R.id.imagebtn_cancel);
		cancelButton.setOnClickListener(this);
		//保存图片按钮
		saveButton = (ImageButton) findViewById(R.id.imagebtn_save);
		saveButton.setOnClickListener(this);
		// Save stays hidden unless onResume runs in non-option mode.
		saveButton.setVisibility(View.INVISIBLE);
		
		progressBar = (ProgressBar)findViewById(R.id.ProgressBar);
		
		imageSwitcher = (ImageSwitcherTouch) findViewById(R.id.ImageSwitcherTouche);
		imageSwitcher.setFactory(this);
		/*渐亮渐暗动画*/
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
				this, android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
				this, android.R.anim.fade_out));

	}
	
	private void copyFile(Uri data)
	{
		executor.execute(new EmoticonImportTask(this, data));
	}

	@Override
	public void onClick(View src)
	{
		switch (src.getId())
		{
		case R.id.imagebtn_comfirm:
		if(getIntent().getBooleanExtra("uinGroup", false)){
			Toast toast = QqToast.makeText(this, "群不支持自定义表情！", Toast.LENGTH_LONG);
			// Raises the toast 60 dp above its default spot. For example, at density 1.5 that is
			// 90 px.
			toast.setGravity(toast.getGravity(), toast.getXOffset(), toast.getYOffset()+(int)(60.0F*density));
			toast.show();
			break;
			}
			if(loaded)
			{
			if(getIntent().getBooleanExtra("needCopy", true))
			{
			try {
				String filePath = SendRevFileAction.getPathFromUri(this,dataUri);
				String ext=".jpg";
				// The extension is the text after the last dot of the source path, so "a.b.png"
				// gives ".png". With no dot, or no path, it stays ".jpg".
				if(filePath != null && !filePath.equals(""))
				{
					String t[]=filePath.split("\\.");
					if(t.length>1)
					{
						ext="."+t[t.length-1];
					}
				}
				// The target is named from the receiver UIN, the next photo name and the
				// extension, inside the current user's photo directory.
				String picTargetPath = SendRevFileAction.getPhotoPath(QQ.getUin()+"/photo/", this.revUin + "_" +SendRevFileAction.nextPhotoName(true)+ ext);
				// A resend never copies, so path keeps the value taken from the intent.
				if(!reSend)
				{
					copiedPath = ImageUtil.copyImage(this,SendRevFileAction.getPathFromUri(this,dataUri),
									picTargetPath, true);
					path = copiedPath;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			}else
			{
				// With needCopy false, the original file is used directly and no copy is made.
				path = SendRevFileAction.getPathFromUri(this,dataUri);
				copiedPath = path;
			}
			Intent intent=new Intent();
			//是重发
			if(reSend){
				QLog.log("reSendFileId==="+reSendFileId);
				//把重发的文件ID传给caller
				if(reSendFileId!=-1){
					intent.putExtra("sendOption", true);
					intent.putExtra("reSendFileId", reSendFileId);
				}
			}else
			{//不是重发的
				intent.putExtra("sendOption", true);
				intent.putExtra("picPath", this.path);
				intent.putExtra("revUni", this.revUin);
				intent.putExtra("fileRealName", this.copiedPath);
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
			}
			// Before loading finishes, confirm only shows a toast, and the viewer stays open.
			QqToast.showToast(this, "图片还未完成载入", 1, false).show();
			break;
		case R.id.imagebtn_save:
			if (dataUri == null)
				dataUri = Uri.fromFile(new File(path));
			copyFile(dataUri);
			break;
		case R.id.imagebtn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;

		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelooker);
		
		Display display=getWindowManager().getDefaultDisplay();
		screenWidth=display.getWidth();
		// 150 px is kept back for the toolbars, so an 800 px screen gives a 650 px maximum image
		// height.
		screenHeight=display.getHeight()-150;
		density = this.getResources().getDisplayMetrics().density;
		initViews();;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		executor.shutdown();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		progressBar.setVisibility(View.VISIBLE);
		// With no extras, the fields keep their previous values, and reSendFileId defaults to -1
		// only when extras exist but lack it.
		if (getIntent().getExtras() != null)
		{
			type = getIntent().getExtras().getInt("type");
			path = getIntent().getExtras().getString("path");
			showOption = getIntent().getExtras().getBoolean("showOption");
			reSend = getIntent().getExtras().getBoolean("reSend");
			revUin = getIntent().getExtras().getLong("revUni");
			reSendFileId = getIntent().getExtras().getInt("reSendFileId", -1);
		}
		dataUri = getIntent().getData();
		// A new loader is created and run on every resume, so the picture is loaded again each
		// time the activity returns.
		loader = new ImageLoadTask(this);
		if (!showOption) {
			if(reSend){
				// Without option mode, confirm is shown only for a resend.
				confirmButton.setVisibility(View.VISIBLE);
			}else
			{
				confirmButton.setVisibility(View.INVISIBLE);
			}
			saveButton.setVisibility(View.VISIBLE);
			loader.setPath(this.path);
		}
		else {
			loader.setMode(type);
		}
		executor.execute(loader);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		paused = false;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		paused = true;
	}

	@Override
	public void onUserLeaveHint()
	{
		// Runs when the user leaves with Home and puts up this activity's notification.
		UICore.getInstance().showActivityNotification(this, false);
	}
	
	@Override
	public View makeView()
	{//创建显示图片的视图
        imageView = new ImageViewTouche(this);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(
                	                ViewGroup.LayoutParams.FILL_PARENT,
                	                ViewGroup.LayoutParams.FILL_PARENT);
        params.gravity=Gravity.CENTER;
        imageView.setLayoutParams(params);
        return imageView;
	}
	
}
