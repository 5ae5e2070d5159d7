/*
 * Shows a CropView over a bitmap set by the caller and lets the user pick one of eleven crop modes
 * from a button row. It reports the chosen bounds, or a cancel, through CropListener. setBitmap
 * and setCropListener must be called before the fragment starts, since onStart builds the CropView
 * from the bitmap and the buttons call the listener. onAttach stores the context, onCreateView
 * inflates the layout and schedules a scroll of the button row, and onStart adds the CropView,
 * wires every button to one shared click listener and selects mode 0.
 */
package com.fennolor.art.studio.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cas.winter.photo.editor.R;

public class CropFragment extends Fragment {


    /**
     * Receives the result: onApply gets the bounds read from the CropView's four position getters,
     * and onCancel gets the user's cancel.
     */
    public interface CropListener {
        void onCancel();
        void onApply(int left, int top, int right, int bottom);
    }

    Context context;
    Button modeButtons[];
    Bitmap bitmap;
    CropListener cropListener;
    CropView cropView;
    String path;
    /**
     * Guards apply and cancel so the listener is only called once onStart() has built the crop view;
     * before that, both buttons do nothing.
     */
    boolean ready = false;

    private void cancelIfReady() {
        if(ready)
            cropListener.onCancel();
    }

    private void applyCrop() {
        // Reads the CropView's positions at click time and passes them in left, top, right, bottom
        // order.
        if(ready)
            cropListener.onApply(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
    }

    // Builds the crop view and wires up the mode and action buttons
    @Override
    public void onStart() {
        // The button lookups below go through getView(), so they only work once the fragment's view
        // exists in the activity.
        super.onStart();
        path = null;
        ready = true;
        // The new CropView is sized from the screen's width and height in pixels and draws the
        // stored bitmap. The rules below center it in the container.
        cropView = new CropView(context, path, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, bitmap, 1);
        RelativeLayout relativeLayout = getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        relativeLayout.addView(cropView, lp);

        // Each array index matches the mode number passed to setMode and selectMode, so button1 is
        // mode 0 and button11 is mode 10.
        modeButtons = new Button[11];
        modeButtons[0] = getView().findViewById(R.id.button1);
        modeButtons[1] = getView().findViewById(R.id.button2);
        modeButtons[2] = getView().findViewById(R.id.button3);
        modeButtons[3] = getView().findViewById(R.id.button4);
        modeButtons[4] = getView().findViewById(R.id.button5);
        modeButtons[5] = getView().findViewById(R.id.button6);
        modeButtons[6] = getView().findViewById(R.id.button7);
        modeButtons[7] = getView().findViewById(R.id.button8);
        modeButtons[8] = getView().findViewById(R.id.button9);
        modeButtons[9] = getView().findViewById(R.id.button10);
        modeButtons[10] = getView().findViewById(R.id.button11);
        for(Button button : modeButtons)
            button.setOnClickListener(clickListener);

        ((Button)getView().findViewById(R.id.button_ok)).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
        // Highlights the first button and puts the CropView in the matching mode, so both start in
        // sync.
        selectMode(0);
        cropView.setMode(0);
    }

    public void setCropListener(CropListener aCropListener) {
        cropListener = aCropListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Resets every button to the unselected look, then marks only aMode. aMode must be 0 to 10, or
     * the array index throws.
     */
    void selectMode(int aMode) {
        for(int i = 0; i<modeButtons.length; i++) {
            modeButtons[i].setBackgroundResource(R.drawable.crop_border);
            modeButtons[i].setTextColor(ContextCompat.getColor(getActivity(),R.color.black_50));
        }
        modeButtons[aMode].setBackgroundResource(R.drawable.crop_border_selected);
        modeButtons[aMode].setTextColor(ContextCompat.getColor(getActivity(),R.color.white_fa));
    }

    /**
     * Unlike the cancel button, this skips the ready check. It needs a listener to be set and
     * calls it even before onStart.
     */
    public void cancel() {
        cropListener.onCancel();
    }


    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            myClickHandler(view);
        }
    }

    /**
     * One shared instance serves all fourteen buttons, and myClickHandler tells them apart by view
     * id.
     */
    View.OnClickListener clickListener = new ButtonClickListener();

    public void myClickHandler(View view) {
        // Each mode button sets the CropView mode first and then updates the highlight; for
        // example, button4 gives mode 3.
        switch (view.getId()) {
            case R.id.button1:
                cropView.setMode(0);
                selectMode(0);
                break;
            case R.id.button2:
                cropView.setMode(1);
                selectMode(1);
                break;
            case R.id.button3:
                cropView.setMode(2);
                selectMode(2);
                break;
            case R.id.button4:
                cropView.setMode(3);
                selectMode(3);
                break;
            case R.id.button5:
                cropView.setMode(4);
                selectMode(4);
                break;
            case R.id.button6:
                cropView.setMode(5);
                selectMode(5);
                break;
            case R.id.button7:
                cropView.setMode(6);
                selectMode(6);
                break;
            case R.id.button8:
                cropView.setMode(7);
                selectMode(7);
                break;
            case R.id.button9:
                cropView.setMode(8);
                selectMode(8);
                break;
            case R.id.button10:
                cropView.setMode(9);
                selectMode(9);
                break;
            case R.id.button11:
                cropView.setMode(10);
                selectMode(10);
                break;
            case R.id.button_ok:
                // OK applies the crop as well
            case R.id.button_apply_action:
                applyCrop();
                break;
            case R.id.button_cancel_action:
                // Goes through the ready check, so a cancel before onStart is ignored.
                cancelIfReady();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setRetainInstance(true);
        // Because the fragment object itself is retained, its bitmap, listener and context fields
        // survive configuration changes.
        View v = inflater.inflate(R.layout.fragment_crop, container, false);

        // Scroll past the first footer item, then back to the start
        final HorizontalScrollView scrollView = v.findViewById(R.id.horizontalScrollView);
        final LinearLayout footer = v.findViewById(R.id.ll_fragment_crop_footer);
        // The delay lets the row finish layout first, since before measurement getMeasuredWidth
        // returns 0 and the scroll would not move.
        scrollView.postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                       scrollView.scrollTo(footer.getChildAt(0).getMeasuredWidth(), 0);
                                   }
                               }, 500L);
        // Runs a second after the first scroll and returns the row to its left edge.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            }
        }, 1500L);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context is stored here because the CropView built in onStart() needs it.
        context = getActivity();
    }

    /**
     * Must be set before onStart, which hands this bitmap to the new CropView.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
