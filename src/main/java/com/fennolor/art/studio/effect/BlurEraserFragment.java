/*
 * Scales a source bitmap to fit the screen and shows it in a BlurImageView. A seek bar sets the
 * blur level, and the result is the blurred bitmap, or a cancel, sent to a BlurEraserListener.
 * setSourceBitmap must be called before the view is created, since onCreateView scales and
 * displays that bitmap. The chosen level is kept in blurLevel, which the apply button checks
 * before asking the view for its result. onDetach drops the listener, the blur view and the root
 * view.
 */
package com.fennolor.art.studio.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.widget.BlurImageView;

public class BlurEraserFragment extends Fragment implements View.OnClickListener {

  private View           rootView;
  private BlurEraserListener listener;
  private Bitmap sourceBitmap;
  private BlurImageView  blurView;
  private SeekBar blurSeekBar;
  private TextView blurValueText;
  LinearLayout.LayoutParams mParam;
  /**
   * Last level chosen, from 0 to 25. Zero means no blur has been chosen yet, and apply then only
   * shows a message.
   */
  int blurLevel = 0;

  public BlurEraserFragment() {}

  @Override public void onDetach() {
    super.onDetach();

    this.listener = null;
    this.blurView = null;
    this.rootView = null;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public static BlurEraserFragment newInstance() {
    BlurEraserFragment frag = new BlurEraserFragment();
    Bundle args = new Bundle();
    frag.setArguments(args);
    return frag;
  }

  /**
   * Requires a listener set through setListener.
   */
  public void cancel() {
    listener.onCancel();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_apply_action: {
        if (blurLevel == 0) {
          Toast.makeText(v.getContext(), getResources().getText(R.string.message_not_change_blur),
              Toast.LENGTH_SHORT).show();
        } else {
          // The listener must already be set through setListener when apply is tapped with a
          // non-zero level.
          listener.onApply(blurView.getBlurredBitmap());
        }
        break;
      }
      case R.id.button_cancel_action: {
        if (listener != null) {
          listener.onCancel();
        }
        break;
      }
    }
  }

  public void setSourceBitmap(Bitmap source) {
    this.sourceBitmap = source;
  }

  public void setListener(BlurEraserListener listener) {
    this.listener = listener;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Retaining the instance keeps the fragment, with its source bitmap and listener, across
    // configuration changes.
    setRetainInstance(true);

    rootView = inflater.inflate(R.layout.fragment_blur_eraser, container, false);
    rootView.findViewById(R.id.button_apply_action).setOnClickListener(this);
    rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);

    LinearLayout linear = rootView.findViewById(R.id.linear);
    FrameLayout applyHeader = rootView.findViewById(R.id.apply_header);
    LinearLayout footer = rootView.findViewById(R.id.footer);

    blurSeekBar = rootView.findViewById(R.id.pip_blur_seek_bar);
    blurValueText = rootView.findViewById(R.id.pip_blur_text_view);
    blurSeekBar.setOnSeekBarChangeListener(seekBarListener);

    // The container's context must be an Activity, whose display size bounds the scaled bitmap.
    Activity activity = (Activity) container.getContext();
    int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

    sourceBitmap = scaleToFit(sourceBitmap, screenWidth, screenHeight);
    // Equal top and bottom margins centre the bitmap vertically: a 540 pixel tall image on a 1920
    // pixel screen gets 690 pixels above and below.
    int space = (screenHeight - sourceBitmap.getHeight()) / 2;

    blurView = new BlurImageView(getContext(), sourceBitmap);

    mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    mParam.setMargins(0, space, 0, space);
    linear.addView(blurView, mParam);

    // The header and footer are raised above the blur view, which was added after them, so they
    // stay visible and clickable.
    applyHeader.bringToFront();
    footer.bringToFront();
    return rootView;
  }

  /**
   * Scales with the aspect ratio kept so the bitmap fills one side of the box. A 2000x1000 bitmap
   * (ratio 2) in a 1080x1920 box (ratio 0.5625) takes the else branch and becomes 1080x540. A zero
   * or negative box returns the original bitmap unscaled.
   */
  public Bitmap scaleToFit(Bitmap original, int width, int height) {
    if (width > 0 && height > 0) {
      int finalHeight;
      int finalWidth;

      float ratioBitmap = (float) original.getWidth() / original.getHeight();
      float ratioMax = (float) width / height;

      if (ratioMax > ratioBitmap) {
        finalWidth = (int) (height * ratioBitmap);
        finalHeight = height;
      } else {
        finalHeight = (int) (width / ratioBitmap);
        finalWidth = width;
      }

      return Bitmap.createScaledBitmap(original, finalWidth, finalHeight, true);
    } else {
      return original;
    }
  }

  SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
      // The blur is recomputed only when the touch ends. Progress is divided by 4 and clamped to
      // 0..25, so progress 50 gives 12.5, which is stored as 12.
      float level = seekBar.getProgress() / 4f;

      if (level > 25) {
        level = 25;
      } else if (level < 0) {
        level = 0;
      }

      blurLevel = (int) level;
      blurValueText.setText(String.valueOf((int) level));

      if (blurView != null) {
        blurView.setBlurBitmap((int) level);
      }
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {

    }
  };

  public interface BlurEraserListener {
    void onCancel();

    void onApply(Bitmap resultBitmap);
  }
}
