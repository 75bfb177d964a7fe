/*
 * Doodle screen variant that, on confirm, saves either the drawing or the cropped image as a JPEG
 * under the account's image path and hands its details back to the calling activity. It opens a
 * timestamped file, exports the bitmap from whichever view is active and compresses it. If the
 * result exceeds 1 MiB, it resizes the image into a second file. It then builds a preview sized
 * from the display density and finishes with RESULT_OK and an intent carrying the paths, an id and
 * the size.
 */
package com.tencent.qzone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.DoodleActivity;
import com.tencent.qq.DoodleUtil;
import com.tencent.qq.QqActivity;
import com.tencent.qzone.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QzoneMoodDoodleActivity extends DoodleActivity {
	@Override
	protected void initViews() {
		super.initViews();
		confirmButton.setText("完成");
	}

	protected void saveAndSendDoodle() {
		FileOutputStream fos;

		String picPath="";
		// 生成文件名
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";

		picPath = DoodleUtil.getImagePath(this, QQ.getAccount(), fileName);

		try {
			// If the file cannot be opened, the toast and finish happen only when external storage
			// is not writable. Otherwise the method just returns and the screen stays open.
			fos = new FileOutputStream(picPath);
		} catch (FileNotFoundException e1) {
			// 如果存储卡为read模式，无法创建文件流，提示用户检查存储卡
			if (!Environment.getExternalStorageDirectory().canWrite()) {
				QqActivity.showToast(this, 2, this.getResources().getStringArray(R.array.doodle_sdcard_readonly)[0]);
				QzoneMoodDoodleActivity.this.finish();
			}
			e1.printStackTrace();
			return;
		}

		Bitmap bm = null;
		if (drawingMode)
			bm = drawingView.exportBitmap();
		else
			bm = editView.cropBitmap();

		// With no bitmap there is nothing to save, so the empty file just created is closed and
		// deleted, leaving no zero-byte image behind.
		if (bm == null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			new File(picPath).delete();
			return;
		}

		bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		long size = 0;
		File saveFile = new File(picPath);
		size = saveFile.length();
		long maxSize = 1024 * 1024L;
		// maxSize is 1,048,576 bytes. A 1.2 MB result triggers a resize with bounds 800 and 600
		// into a new timestamped file, and picPath moves to it. size is re-read afterwards so that
		// fileSize describes the file actually returned.
		boolean isTooLarge = size > maxSize;
		// 压缩图片
		if (isTooLarge) {
			fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			String newPicPath = DoodleUtil.getImagePath(this, QQ.getAccount(), fileName);
			ImageUtil.resizeImage(this, picPath, newPicPath, 800, 600);
			picPath = newPicPath;
			saveFile = new File(picPath);
		}
		final Uri uri = Uri.parse(picPath);
		size = saveFile.length();

		final long fileId = createFileId(picPath);
		float density = this.getResources().getDisplayMetrics().density;
		int toWidth = (int) (180*density);
		int toHeight = (int) (240*density);

		// After a resize, fileName names the resized file, so the preview shares the final image's
		// name. At density 2.0 the preview bounds are 360 by 480.
		String previewPath = DoodleUtil.getPreviewPath(this, QQ.getAccount(), fileName);
		ImageUtil.resizeImage(this, picPath, previewPath, toWidth, toHeight);
		Intent intent = new Intent();
		intent.putExtra("fileId", fileId);
		intent.putExtra("picPath", picPath);
		// fileRealName carries the full path, the same value as picPath.
		intent.putExtra("fileRealName", picPath);
		intent.putExtra("previewPath", previewPath);
		intent.putExtra("sendadd", true);
		intent.putExtra("fileSize", size);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// helper is assigned only after super.onCreate has returned.
		helper=new DoodleHelper(this);
	}
}
