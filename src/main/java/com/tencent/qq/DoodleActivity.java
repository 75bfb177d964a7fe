/*
 * Builds both canvases in code and stacks them in one frame above a bar of four equal-width
 * buttons, with only the canvas for the current mode visible. One ButtonListener tells the buttons
 * apart by reference and sends undo and clear to whichever canvas drawingMode selects.
 * DoodleHelper receives the handwriting view's callbacks and keeps the cursor blinking by posting
 * to itself again, until onDestroy removes its messages. On confirm, the visible canvas's bitmap
 * is written to a file named after the current time, and the result carries that path and an id
 * taken from it.
 */
package com.tencent.qq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.gqq2010.core.im.QQ;
import com.tencent.qq.widget.DoodlePicView;
import com.tencent.qq.widget.DoodleTextView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Doodle screen: free drawing over an optional picture (extra "picPath"), or handwriting that is
 * laid out glyph by glyph. The confirm button saves the result as a JPEG under the account's
 * photo directory and returns its path ("picPath") and id ("fileId") to the caller.
 */
public class DoodleActivity extends QqActivity {
    /** Paper colour behind the strokes; the handwriting crop uses the same. */
    private static final int PAPER_COLOR = 0xfff8f5ee;

    protected DoodlePicView drawingView;
    protected DoodleTextView editView;
    /** true while drawing, false while handwriting. */
    protected boolean drawingMode = true;
    protected Button confirmButton;
    protected Button modeButton;
    protected Button undoButton;
    protected Button clearButton;
    /**
     * Created in onCreate before initViews, because initViews hands it to editView as the callback
     * handler.
     */
    protected DoodleHelper helper;

    /**
     * Callbacks of the handwriting view: 0 commits the strokes of a glyph, 2 blinks the cursor.
     */
    protected static class DoodleHelper extends Handler {
        final DoodleActivity activity;

        public DoodleHelper(DoodleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    activity.editView.commitStroke();
                    break;
                case 2:
                    activity.editView.toggleCursor();
                    // Posting message 2 again keeps the blink going every 600 ms; only
                    // removeMessages in onDestroy ends this loop.
                    sendEmptyMessageDelayed(2, 600L);
                    break;
                default:
                    break;
            }
        }
    }

    private class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            UICore.vibrateOnClick(v);
            // The buttons are compared by reference, so initViews must have assigned these fields
            // before any click can arrive.
            if (v == confirmButton) {
                if (!drawingMode) {
                    // The glyph being written is finished before the bitmap is taken.
                    editView.finishStroke();
                }
                saveAndSendDoodle();
            } else if (v == modeButton) {
                setDrawingMode(!drawingMode);
            } else if (v == undoButton) {
                if (drawingMode) {
                    drawingView.undo();
                } else {
                    editView.undo();
                }
            } else if (v == clearButton) {
                if (drawingMode) {
                    drawingView.clear();
                } else {
                    editView.clear();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new DoodleHelper(this);
        // Must run before setPicture, because drawingView exists only after initViews.
        initViews();
        String picPath = getIntent().getStringExtra("picPath");
        if (picPath != null) {
            // When the caller sets no "orientation" extra, 0 is used.
            drawingView.setPicture(picPath, getIntent().getIntExtra("orientation", 0));
        }
    }

    @Override
    protected void onDestroy() {
        // helper is null only if onCreate did not reach its assignment.
        if (helper != null) {
            helper.removeMessages(0);
            // Removing message 2 stops the cursor blink, which would otherwise keep posting itself
            // and touching editView.
            helper.removeMessages(2);
        }
        super.onDestroy();
    }

    protected void initViews() {
        // The tile is 8 px wide and as tall as the screen, filled with the paper colour; this one
        // bitmap is passed as both tiles to both views.
        int height = getResources().getDisplayMetrics().heightPixels;
        Bitmap tile = Bitmap.createBitmap(8, height, Bitmap.Config.ARGB_8888);
        tile.eraseColor(PAPER_COLOR);

        drawingView = new DoodlePicView(this);
        drawingView.setTiles(tile, tile);
        drawingView.init();
        drawingView.setColor(0xff000000);
        drawingView.setStrokeWidth(4);

        editView = new DoodleTextView(this);
        editView.setTiles(tile, tile);
        editView.init();
        editView.setColor(0xff000000);
        editView.setCallbackHandler(helper);

        FrameLayout canvasFrame = new FrameLayout(this);
        canvasFrame.addView(drawingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so it lies on top of drawingView; setDrawingMode hides whichever canvas is
        // not in use.
        canvasFrame.addView(editView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ButtonListener listener = new ButtonListener();
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        modeButton = addButton(bar, "手写", listener);
        undoButton = addButton(bar, "撤销", listener);
        clearButton = addButton(bar, "清除", listener);
        confirmButton = addButton(bar, "发送", listener);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the canvas frame take all the height left after the
        // bar's wrapped height.
        root.addView(canvasFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // Starts in drawing mode, which also sets the mode button's label.
        setDrawingMode(true);
    }

    private Button addButton(LinearLayout bar, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        // A width of 0 with weight 1 gives the four buttons equal shares of the bar.
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0F));
        return button;
    }

    protected void setDrawingMode(boolean drawing) {
        drawingMode = drawing;
        drawingView.setVisibility(drawing ? View.VISIBLE : View.GONE);
        editView.setVisibility(drawing ? View.GONE : View.VISIBLE);
        // The label names the mode that the button switches to.
        modeButton.setText(drawing ? "手写" : "涂鸦");
    }

    /** An id for the picture file, derived from its path. */
    protected long createFileId(String path) {
        // Masking with 0xffffffffL turns the signed hash into an unsigned value from 0 to
        // 4294967295; for example, a hash of -1 gives 4294967295. Equal paths give equal ids, and
        // different paths can share an id.
        return path.hashCode() & 0xffffffffL;
    }

    /** Saves the doodle and returns its path to the caller. */
    protected void saveAndSendDoodle() {
        // If the bitmap is null, the method returns without saving and the screen stays open.
        Bitmap bm = drawingMode ? drawingView.exportBitmap() : editView.cropBitmap();
        if (bm == null) {
            return;
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        String picPath = DoodleUtil.getImagePath(this, QQ.getAccount(), fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(picPath);
            // JPEG quality 80 out of 100.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            QqActivity.showToast(this, 1, "存储卡不可用，无法保存涂鸦");
            return;
        } finally {
            // The stream is closed whether or not the write worked; fos stays null when the open
            // failed, and an error on close is ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        // Reached only after the file was written; the caller gets RESULT_OK with both extras, and
        // the screen closes.
        Intent intent = new Intent();
        intent.putExtra("fileId", createFileId(picPath));
        intent.putExtra("picPath", picPath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
