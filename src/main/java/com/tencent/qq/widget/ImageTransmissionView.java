/*
 * A composite RelativeLayout that shows one image-transfer entry: a thumbnail, an overlay icon, a
 * title and four text actions, all inflated from a layout resource. The view registers itself as
 * the click listener for the image and for the first and third actions, and as the touch listener
 * for the second and fourth. It then forwards each event to the external listener set through the
 * matching setter, and an unset listener turns the event into a no-op. Callers choose which
 * actions appear through setActionVisibility. They supply the picture either as a Drawable or as a
 * file path that loadScaledImage fits into a small box.
 */
package com.tencent.qq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ImageTransmissionView extends RelativeLayout
  implements View.OnClickListener, View.OnTouchListener
{
  private LayoutInflater inflater;
  private RelativeLayout rootView;
  private ImageView imageView;
  private ImageView overlayImage;
  private TextView titleView;
  private TextView firstAction;
  private TextView secondAction;
  private TextView thirdAction;
  private TextView fourthAction;
  /**
   * All listeners start null and every dispatch checks for null, so setting none is allowed and
   * passing null clears one.
   */
  private View.OnClickListener firstClickListener = null;
  private View.OnClickListener secondClickListener = null;
  private View.OnClickListener imageClickListener = null;
  private View.OnTouchListener secondTouchListener = null;
  private View.OnTouchListener fourthTouchListener = null;
  private Context context;

  public ImageTransmissionView(Context context)
  {
    // Passes a null attribute set so that instances created in code go through the same inflation
    // as XML-inflated ones.
    this(context, null);
  }

  public ImageTransmissionView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    this.context = paramContext;
    initViews();
  }

  private void initViews() {
    this.inflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
    // The layout is inflated with attachToRoot false and then added by addView below, so this view
    // ends up with a single child RelativeLayout. findViewById returns null for an id absent from
    // that layout, which would then fail at the first method call on it.
    this.rootView = ((RelativeLayout)this.inflater.inflate(R.layout.image_transmission, this, false));

    this.imageView = ((ImageView)this.rootView.findViewById(R.id.trans_image));

    this.overlayImage = ((ImageView)this.rootView.findViewById(R.id.level_image));

    this.titleView = ((TextView)this.rootView.findViewById(R.id.title_text_view));
    this.firstAction = ((TextView)this.rootView.findViewById(R.id.trans_action_1));
    // LinkMovementMethod makes link spans in the action text respond to taps.
    this.firstAction.setMovementMethod(LinkMovementMethod.getInstance());
    this.secondAction = ((TextView)this.rootView.findViewById(R.id.trans_action_2));
    this.secondAction.setMovementMethod(LinkMovementMethod.getInstance());
    this.thirdAction = ((TextView)this.rootView.findViewById(R.id.trans_action_3));
    this.thirdAction.setMovementMethod(LinkMovementMethod.getInstance());
    this.fourthAction = ((TextView)this.rootView.findViewById(R.id.trans_action_4));
    this.fourthAction.setMovementMethod(LinkMovementMethod.getInstance());
    addView(this.rootView);
    // This split must match the dispatchers: onClick handles only the first action, third action
    // and image, and onTouch handles only the second and fourth actions.
    this.firstAction.setOnClickListener(this);
    this.secondAction.setOnTouchListener(this);
    this.thirdAction.setOnClickListener(this);
    this.fourthAction.setOnTouchListener(this);
    this.imageView.setOnClickListener(this);
  }

  public void resetImageBackground() {
    // Restores the frame background only; the image content set by setImage or loadScaledImage is
    // left as it is.
    this.imageView.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.image_trans_bg));
  }

  public void setImage(Drawable image) {
    this.imageView.setImageDrawable(image);
  }

  public void setOnFirstClickListener(View.OnClickListener firstClickListener) {
    this.firstClickListener = firstClickListener;
  }

  /**
   * Despite its name, this listener receives clicks on the third action view (see onClick). The
   * second action is dispatched through touch instead.
   */
  public void setOnSecondClickListener(View.OnClickListener secondClickListener) {
    this.secondClickListener = secondClickListener;
  }

  public void setOnSecondTouchListener(View.OnTouchListener secondTouchListener) {
    this.secondTouchListener = secondTouchListener;
  }

  /**
   * Skips setText when the text already equals the current content, which avoids a needless
   * update. newText must not be null because equals is called on it.
   */
  public void setTextIfChanged(TextView textView, CharSequence newText) {
    if (!newText.equals(textView.getText()))
      textView.setText(newText);
  }

  public void loadScaledImage(String filename) {
    // decodeFile loads the full-size bitmap. It returns null for a missing or undecodable file,
    // and that case falls back to the default drawable.
    Bitmap bmp = BitmapFactory.decodeFile(filename);
    if (bmp == null) {
      this.imageView.setImageResource(R.drawable.image_trans_default);
    } else {
      int width = bmp.getWidth();
      int height = bmp.getHeight();
      float density = getContext().getResources().getDisplayMetrics().scaledDensity;
      // The target box is 72 by 58 scaled-density pixels. The smaller factor is applied to both
      // axes, so the whole image fits and keeps its aspect ratio. Example: at density 1.5, a
      // 200x100 bitmap gives 108/200 = 0.54 and 87/100 = 0.87, so 0.54 is used and the result is
      // 108x54. Images smaller than the box are enlarged, since the factor can exceed 1.
      float scalewidth = 72.0F * density / width;
      float scaleheight = 58.0F * density / height;
      Matrix matrix = new Matrix();
      if (scalewidth < scaleheight)
        matrix.postScale(scalewidth, scalewidth);
      else {
        matrix.postScale(scaleheight, scaleheight);
      }
      // The true argument turns on filtering, which smooths the resampled pixels.
      Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
      this.imageView.setImageBitmap(newbmp);
    }
  }

  public void setOverlayVisible(boolean value)
  {
    if (value) {
      // 0 is View.VISIBLE and 8 is View.GONE. GONE also releases the overlay's layout space.
      this.overlayImage.setVisibility(0);
    }
    else
      this.overlayImage.setVisibility(8);
  }

  public void setActionVisibility(boolean firstVisible, boolean secondVisible, boolean thirdVisible, boolean fourthVisible)
  {
    // Every action is first hidden and made non-clickable, so each call fully replaces the
    // previous state instead of adding to it.
    this.firstAction.setVisibility(8);
    this.secondAction.setVisibility(8);
    this.thirdAction.setVisibility(8);
    this.fourthAction.setVisibility(8);
    this.firstAction.setClickable(false);
    this.secondAction.setClickable(false);
    this.thirdAction.setClickable(false);
    this.fourthAction.setClickable(false);
    if ((firstVisible) || (secondVisible) || (thirdVisible) || (fourthVisible)) {
      if (firstVisible) {
        this.firstAction.setVisibility(0);
        this.firstAction.setClickable(true);
      }
      if (secondVisible) {
        this.secondAction.setVisibility(0);
        this.secondAction.setClickable(true);
      }
      if (thirdVisible) {
        this.thirdAction.setVisibility(0);
        this.thirdAction.setClickable(true);
      }
      if (fourthVisible) {
        this.fourthAction.setVisibility(0);
        this.fourthAction.setClickable(true);
      }
    } else {
      // When no action is visible, the title is set to a single space instead of keeping its old
      // text.
      setTextIfChanged(this.titleView, " ");
    }
  }

  public void setOnImageClickListener(View.OnClickListener imageClickListener) {
    this.imageClickListener = imageClickListener;
  }

  public void setOnFourthTouchListener(View.OnTouchListener fourthTouchListener) {
    this.fourthTouchListener = fourthTouchListener;
  }

  public void onClick(View v)
  {
    // Identity comparison against the inflated children selects which external listener receives
    // the click.
    if (v == this.firstAction) {
      if (this.firstClickListener != null)
        this.firstClickListener.onClick(v);
    }
    else if (v == this.thirdAction) {
      if (this.secondClickListener != null)
        this.secondClickListener.onClick(v);
    }
    else if (v == this.imageView)
      if (this.imageClickListener != null)
        this.imageClickListener.onClick(v);
  }

  public boolean onTouch(View v, MotionEvent event)
  {
    // 1 is MotionEvent.ACTION_UP, so the external touch listeners see only the release, not the
    // press or any movement.
    if (event.getAction() == 1) {
      if (v == this.secondAction) {
        if (this.secondTouchListener != null)
          this.secondTouchListener.onTouch(v, event);
      }
      else if (v == this.fourthAction)
        if (this.fourthTouchListener != null)
          this.fourthTouchListener.onTouch(v, event);
    }
    // Returning true consumes every touch on the second and fourth actions. As a result, their own
    // onTouchEvent, including click and link handling, never runs, and the forwarded listener's
    // return value is ignored.
    return true;
  }
}
