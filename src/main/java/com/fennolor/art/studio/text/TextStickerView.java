/*
 * Draws a MemeText as a movable decoration and opens the text editor when an edit is requested.
 * Its size and its drawing both go through the MemeText laid out at the screen width, so the
 * bounds match what is painted. TextEditor links itself in through setEditor, and without that
 * call an edit request does nothing. Opening the editor needs the view's context to be a
 * FragmentActivity and its parent to be a FrameLayout, because both are cast.
 */
package com.fennolor.art.studio.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.text.StaticLayout;
import android.widget.FrameLayout;

/** A text over the photo; a tap on it while selected opens the text editor on it. */
public class TextStickerView extends DecorateView {
    /**
     * Returned both as the text data and as the decoration data, so changes made through either
     * reach the same object.
     */
    private final MemeText text;
    private TextEditor editor;
    private int editorContainerId;

    public TextStickerView(Context context, MemeText text, Bitmap removeIcon, Bitmap scaleIcon) {
        super(context, removeIcon, scaleIcon);
        this.text = text;
    }

    public MemeText getTextData() {
        return text;
    }

    void setEditor(TextEditor editor, int containerId) {
        this.editor = editor;
        editorContainerId = containerId;
    }

    @Override
    public DecorateData getData() {
        return text;
    }

    @Override
    protected RectF getContentBounds() {
        // This uses the same width as drawContent, so the measured box fits the drawn text. The
        // box's origin is at 0,0.
        StaticLayout l = text.layout(getResources().getDisplayMetrics().widthPixels);
        return new RectF(0, 0, l.getWidth(), l.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        TextEditor.drawText(canvas, text, getResources().getDisplayMetrics().widthPixels);
    }

    @Override
    protected void onEditRequested() {
        if (editor != null) {
            // The editor is placed in this view's own parent layout, at the container id given to
            // setEditor.
            editor.open((FragmentActivity) getContext(), (FrameLayout) getParent(), editorContainerId, this);
        }
    }
}
