/*
 * Lets the user compose a mood post with an optional picture. onCreate restores the draft and the
 * two sync toggles from preferences, prepares a capture path and may preview a picture passed in
 * the uri extra. Camera or gallery results come back through handleActivityResult, are filtered by
 * file extension and scaled into a small preview. A "widget" long extra drives a launch flow:
 * onResume turns 100 or 101 into 200 or 201 and opens the camera, and later steps remove it.
 * Data-model observers are registered on resume and cleared on pause, and the draft is saved on
 * every stop.
 */
package com.tencent.qzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gqq2010.core.comm.FileMsg;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.CameraCapture;
import com.tencent.qq.OffLineModeController;
import com.tencent.qq.QqActivity;
import com.tencent.qq.R;
import com.tencent.qq.SendRevFileAction;
import com.tencent.qq.UICore;
import com.tencent.qq.widget.QqToast;
import com.tencent.qzone.datamodel.QZAlbumData;
import com.tencent.qzone.datamodel.QZMoodData;
import com.tencent.qzone.datamodel.QZoneBlogData;
import com.tencent.qzone.datamodel.QZoneCheckData;
import com.tencent.qzone.datamodel.QZoneFeedData;
import com.tencent.qzone.datamodel.QZoneMessageData;
import com.tencent.qzone.datamodel.QZonePortraitData;
import com.tencent.qzone.datamodel.QZoneUserInfoData;
import com.tencent.qzone.util.ImageUtil;
import com.tencent.qzone.view.component.UploadPhotoDialog;

import java.io.File;
import java.util.UUID;

public class QZonePublishMoodActivity extends QZoneBaseActivity {
	
	/**
	 * Name of the private SharedPreferences file that holds the three sync flags.
	 */
	String prefsName = "qzonepublishmood";
	
    /**
     * Selectors for getSyncPreference and setSyncPreference; each picks one boolean key in the
     * prefsName file, and any other value is ignored.
     */
    private final int syncQqType = 1;
    private final int syncBlogType = 2;
    private final int syncQqToastType = 3;
    
    TextView counterView;
    ImageView qqSyncIcon, blogSyncIcon;
    Context context2;
    EditText contentEditText;
    private ImageView imagePreview;
    
    /**
     * Both start from the stored preferences in onCreate, where the matching selected or normal
     * icon image is chosen at the same time.
     */
    boolean syncToQq = false;
    boolean syncToBlog = false;
    
    UploadPhotoDialog photoDialog = null;
    
    // 拍照的地址。这里是一个预设地址。
    private String capturePath = null;
    
    private View.OnClickListener cancelClickListener = new DraftSaveListener(this);

    long pendingId = -1;
	private Button publishButton;
    
    /**
     * 发表说说Listener。
     */
    View.OnClickListener publishClickListener = new PostMoodListener(this);
    private Button cancelButton;
    String selectedImagePath;
    
    /**
     * 为EditText添加的TextWatcher。
     */
    private TextWatcher textWatcher = new TextLimitWatcher(this);
    
    /**
     * 注册所有的model类
     */
    private void registerObservers() {
        
        // Every model shares the base activity's dataObserver; onPause sets the same eight models
        // back to null, so the two lists must be kept in step.
        QZoneCheckData.getInstance().setObserver(dataObserver);

        QZoneFeedData.getInstance().setObserver(dataObserver);

        QZAlbumData.getInstance().setObserver(dataObserver);
        
        QZoneBlogData.getInstance().setObserver(dataObserver);
        
        QZonePortraitData.getInstance().setObserver(dataObserver);
        
        QZMoodData.getInstance().setObserver(dataObserver);
        
        QZoneMessageData.getInstance().setObserver(dataObserver);
        
        QZoneUserInfoData.getInstance().setObserver(dataObserver);        
        
    }

	/**
	 * Consumes the widget extra once the camera flow is over. 200 removes it and, outside offline
	 * mode, sends the task to the back. 201 only removes it. Any other value, including the 0
	 * default, leaves the intent as it is.
	 */
	final void handleWidgetIntent() {
		Intent widgetIntent = getIntent();
		if (widgetIntent != null) {
			long widgetType = widgetIntent
					.getLongExtra("widget", 0L);
			if (widgetType == 200L) {
				widgetIntent.removeExtra("widget");

				if (widgetType == 200L
						&& !UICore.getInstance().isOffLineMode()) {
					QZonePublishMoodActivity act = this;
					// Runs the leave-hint callback that Android normally calls when the user
					// leaves, then moves the whole task to the back.
					act.onUserLeaveHint();
					act.moveTaskToBack(true);
				}
			} else if (widgetType == 201L) {
				widgetIntent.removeExtra("widget");
			}
		}
	}
	
    
    /**
     * 显示预览的图片。
     * @param imagePath 图片存储所在的位置
     */
    private void showImagePreview(String imagePath) {
        Bitmap orignBitmap = null;
        // The path is remembered even when decoding fails; in that case a short toast is shown and
        // the method returns before the preview or button state changes.
        selectedImagePath = imagePath;
        orignBitmap = BitmapFactory.decodeFile(imagePath);
            if (orignBitmap == null) {
                QqToast.makeStyledText(this,"\u56fe\u7247\u4e0d\u5b58\u5728\u6216\u8bfb\u53d6\u9519\u8bef,\u8bf7\u7a0d\u540e\u6253\u5f00\u3002",Toast.LENGTH_SHORT).show();
                return;
            }
        	// 创建操作图片用的matrix对象   
            Matrix matrix = new Matrix();  
            // 计算缩放比例   
            int bitmapWidth = orignBitmap.getWidth();
            int bitmapHeight = orignBitmap.getHeight();   
            // The factors stretch the whole bitmap to exactly 40x30 pixels whatever its aspect. An
            // 800x600 image gives sx 0.05 and sy 0.05, while 400x600 gives sx 0.1 and sy 0.05.
            float sx = (float) 40 / bitmapWidth;
            float sy = (float) 30 / bitmapHeight;
            // 设置缩放比例   
            matrix.postScale(sx, sy);
            
            // 建立新的bitmap，其内容是对原bitmap的缩放后的图   
            Bitmap bmap = Bitmap  
                    .createBitmap(orignBitmap, 0, 0, bitmapWidth, bitmapHeight,  
                            matrix, true);
        imagePreview.setImageBitmap(bmap);

        imagePreview.setVisibility(View.VISIBLE);
        // Runs after the preview becomes visible, so the button state takes the new picture into
        // account.
        updatePublishButton();
    }
    
    /**
     * 设置同步信息的发布设置。
     * @param syncType 同步类型
     * @param syncFlag 是否允许同步
     */
    public void setSyncPreference(int syncType, boolean syncFlag) {
        // Each call writes and commits at most one key; an unknown syncType still commits an edit
        // with no changes.
        SharedPreferences.Editor editor = getSharedPreferences(prefsName,
                MODE_PRIVATE).edit();
        switch (syncType) {
        case syncQqType:
            editor.putBoolean("SynchronizeToQQ", syncFlag);
            break;
        case syncQqToastType:
            editor.putBoolean("SynchronizeToQQToast", syncFlag);
            break;
        case syncBlogType:
            editor.putBoolean("SynchronizeToBlog", syncFlag);
            break;
        default:
        }
        editor.commit();
    }
    
    /**
     * override.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        
        // A cancelled result drops the widget extra, so a later onResume will not reopen the
        // camera, and still reports the result as handled.
        if (resultCode == Activity.RESULT_CANCELED) {
            getIntent().removeExtra("widget");
            return true;
        }
        switch (requestCode) {
            // Request 600 is the one startCamera uses; 605 takes the same path.
            case 600:
            case 605:
            getIntent().removeExtra("widget");
            
            Uri uri = null;
            try {
                
                if (data != null) {
                    uri = data.getData();
                    if(uri != null) {
                        // The path from the returned uri is lower-cased and matched by suffix
                        // against the images array. With no match, a tip is shown and the break
                        // leaves the switch without showing a preview.
                        String pathString = SendRevFileAction.getPathFromUri(QZonePublishMoodActivity.this, uri).toLowerCase();
                        String types[] = (String[]) getResources().getStringArray(R.array.images);
                        boolean needBreak = true;
                        for (int j = 0; j < types.length; j++) {
                            if (pathString.endsWith(types[j])) {
                                needBreak = false;
                                break;
                            }
                        }
                        if (needBreak) {
                            showToast(this, 6, getResources().getString(R.string.QQ_FileTransfer_Tip_Check_PF_1));
                            break;
                        }
                    }
                }
                
                // A returned uri takes priority; otherwise capturePath, the file startCamera
                // passed as EXTRA_OUTPUT, is used. A toast is shown only when both are null.
                if (uri != null) {
                    showImagePreview(ImageUtil.resolveImagePath(getApplicationContext(), uri));
                } else if (capturePath != null) {
                    showImagePreview(ImageUtil.resolveImagePath(getApplicationContext(), capturePath));
                } else {
                    QqToast.makeStyledText(this,"\u56fe\u7247\u8bfb\u53d6\u9519\u8bef\u3002",Toast.LENGTH_SHORT).show();
                }
                
            } catch (NullPointerException ex) {
                
                QqToast.makeStyledText(this,"\u56fe\u7247\u8bfb\u53d6\u9519\u8bef\u3002",Toast.LENGTH_SHORT).show();
                
            }
            break;
        }
        // Every request code, including ones not listed and the cancelled case above, counts as
        // handled.
        return true;
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
        // 心情发表返回成功消息
        case 1001:
        	// On success the keyboard is hidden and the text box emptied, and the now-empty text
        	// is stored as the draft, so onCreate will not restore the posted text. The result
        	// code 1001 goes back to the caller before the activity finishes.
        	dismissLoadingToast();
            inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(),0);
            String postedText = contentEditText.getText().toString();            
            if (syncToQq) {
                UICore.getQQ().setPassword(postedText);
            }
            QqActivity.showToast(this, Toast.LENGTH_SHORT, "\u8bf4\u8bf4\u53d1\u8868\u6210\u529f\uff01");
            contentEditText.setText("");
            String draft = contentEditText.getText().toString();
            preferences.edit().putString("draft", draft).commit();
            setResult(1001);
            this.finish();  
            break;
        default:
            // Every other message goes to the base handler, and its return value is passed
            // through.
            result = super.handleMessage(msg);
            break;
        }
        return result;
    }
    
    /**
     * 获得同步信息的发布设置。
     *
     * @param syncType 同步类型，是否发表到不同的应用中。包括QQ，BLOG
     * @return 是否允许同步到对应的发布应用中。
     */
    public boolean getSyncPreference(int syncType) {
        // Missing keys and unknown types both read as false.
        boolean result = false;
        SharedPreferences sp = getSharedPreferences(prefsName, MODE_PRIVATE);
        switch (syncType) {
        case syncQqType:
            result = sp.getBoolean("SynchronizeToQQ", false);
            break;
        case syncQqToastType:
            result = sp.getBoolean("SynchronizeToQQToast", false);
            break;
        case syncBlogType:
            result = sp.getBoolean("SynchronizeToBlog", false);
            break;
        default:
        }
        return result;
    }
    
    /**
     * 没有文字也没有图片时禁用发表按钮，否则启用。
     */
    protected void updatePublishButton() {
        // The button is disabled only when the trimmed text is empty and the preview is INVISIBLE.
        // For example, "  " with no picture disables it, while "hi" or a shown preview enables it.
        if (contentEditText.getText().toString().trim().length() == 0 
                && imagePreview.getVisibility() == View.INVISIBLE) {
            publishButton.setEnabled(false);
        } else {
            publishButton.setEnabled(true);
        }
        
    }
    
    /**
     * 处理menu创建时相关事件。
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        View view = findViewById(R.id.mood_edit_area);
        // The edit area's current pixel height goes to the base class before the menu is built; it
        // is 0 if layout has not yet run.
        int height = view.getHeight() ;
        
        super.setMode(height);
        super.setMenuPending(false);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onPause() {
        QZoneCheckData.getInstance().setObserver(null);
        QZoneFeedData.getInstance().setObserver(null);
        QZAlbumData.getInstance().setObserver(null);
        QZoneBlogData.getInstance().setObserver(null);
        QZonePortraitData.getInstance().setObserver(null);
        QZMoodData.getInstance().setObserver(null);
        QZoneMessageData.getInstance().setObserver(null);
        QZoneUserInfoData.getInstance().setObserver(null);    
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Observers are registered and resumed is set before super.onResume runs.
        dismissLoadingToast();
        
        registerObservers();        
        resumed = true;
        super.onResume();
        
        Intent intent = this.getIntent();
		intent.getExtras();

		if (intent != null) {

			long widgetType = intent.getLongExtra("widget", 0);

			// 100 becomes 200 and 101 becomes 201 before the camera opens, so a later resume does
			// not start the camera again and handleWidgetIntent can tell the two launches apart.
			if (widgetType == 100 || widgetType == 101) {
				if (widgetType == 100) {
					intent.putExtra("widget", 200L);
				} else {
					intent.putExtra("widget", 201L);
				}
				startCamera(capturePath);
			}
		}
    }
    
    public void startCamera(String filePath) {
		
		QZoneFeedData.getInstance().consumeMoodPosted();
		// filePath must be non-null for new File; onResume passes capturePath, which onCreate
		// always fills. The capture goes there through EXTRA_OUTPUT, setClass sends the intent to
		// CameraCapture, and request code 600 brings the result back to handleActivityResult.
		File imgPath = new File(filePath);
		final Uri uri = Uri.fromFile(imgPath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	
		intent.setClass(QZonePublishMoodActivity.this, CameraCapture.class);
		
		startActivityForResult(intent,
				600);

		// Passing zero for both animations makes the switch to the camera screen instant.
		overridePendingTransition(0, 0);
	}
    
    @Override
    public void onCreate(Bundle icicle) {
    	
    	Intent intent = getIntent();
    	capturePath = intent.getStringExtra("imagePath");
		long widgetType = intent.getLongExtra("widget",
				0L);
		
		// Any of the four widget values makes the activity use setupActivity instead of
		// super.onCreate.
		if(widgetType == 200L ||
				widgetType == 100L ||
				widgetType == 201L ||
				widgetType == 101L)
		{
        	super.setupActivity(icicle);
			}
		else
		{
    		super.onCreate( icicle );
		}

        
       context2 = getApplicationContext();        
       setContentView(R.layout.qzone_publish_mood);
       
       imagePreview = (ImageView) findViewById(R.id.ID_ICON_PREVIEW);
       this.contentEditText = (EditText) findViewById(R.id.ID_EDIT_POST);
       counterView = (TextView) findViewById(R.id.ID_LEAVE_COUNT);
       publishButton = (Button) findViewById(R.id.ID_TEXT_SEND);
       contentEditText.addTextChangedListener(textWatcher);
       // The watcher is attached before the saved draft is restored, so it also sees the restored
       // text.
       contentEditText.setText(preferences.getString("draft", ""));
       publishButton.setOnClickListener(publishClickListener);
       cancelButton = (Button) findViewById(R.id.ID_BUTTO_CANCEL);
       cancelButton.setOnClickListener(cancelClickListener);
       qqSyncIcon = (ImageView) findViewById(R.id.ID_QQ_PRESED);
       if (getSyncPreference(syncQqType)) {
           qqSyncIcon.setImageResource(R.drawable.qz_publish_mood_off_sync_to_qq_selected);
           syncToQq = true;
       } else {
           qqSyncIcon.setImageResource(R.drawable.qz_publish_mood_off_sync_to_qq_normal);
           syncToQq = false;
       }
       qqSyncIcon.setOnClickListener(new MoodPublishToggleListener(this));
    // 获取是否同步至空间
       blogSyncIcon = (ImageView) findViewById(R.id.ID_BLOG_PRESED);
       if (getSyncPreference(syncBlogType)) {
           blogSyncIcon.setImageResource(R.drawable.qz_publish_mood_off_sync_to_blog_selected);
           syncToBlog = true;
       } else {
           blogSyncIcon.setImageResource(R.drawable.qz_publish_mood_off_sync_to_blog_normal);
           syncToBlog = false;
       }
       blogSyncIcon.setOnClickListener(new SyncToggleListener(this));
       final ImageView imageReturnIcon = (ImageView) findViewById(R.id.top_button);    
       // 没有传入图片路径时生成一个新的拍照路径
       String path = FileMsg.tencentDir + QQ.getUin() + "/photo";
       if(capturePath == null)
       {
    	   capturePath = path + UUID.randomUUID().toString();
       }
       File file = new File(path);
       if (!file.exists()) {
           file.mkdirs();
       }
       
       // The dialog receives the same capturePath that is used for camera output.
       photoDialog = new UploadPhotoDialog(this, capturePath);
       
       imageReturnIcon.setOnClickListener(new ShowPickerListener(this));
       
       Bundle bundle = getIntent().getExtras();
       // The uri extra may be a Uri, a String or a Bitmap; each goes through the matching
       // ImageUtil overload to get a file path, and any other type is ignored.
       if (bundle != null && bundle.containsKey("uri")) {
           Object oData = bundle.get("uri");
           if (oData instanceof Uri) {
               showImagePreview(ImageUtil.resolveImagePath(this, (Uri) oData));
           } else if (oData instanceof String) {
               showImagePreview(ImageUtil.resolveImagePath(this, (String) oData));
           } else if (oData instanceof Bitmap) {
               showImagePreview(ImageUtil.resolveImagePath(this, (Bitmap) oData));
           }
       }    
       // Runs again so the button matches the restored draft even when no picture was passed in.
       updatePublishButton();
       
       // restoreSession is called only while the controller's loaded flag is false.
       if (!OffLineModeController.getInstance().loaded) {
           OffLineModeController.getInstance().restoreSession();
       }
            
    }
    
    @Override
	protected void onStop() {
		super.onStop();
		 // Saving on every stop keeps unsent text. After a successful post the box was emptied
		 // first, so an empty draft is stored.
		 String draft = contentEditText.getText().toString();
		 preferences.edit().putString("draft", draft).commit();
	}
    
  

}
