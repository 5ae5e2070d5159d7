package com.fennolor.art.studio.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/** A text over the photo: white letters with a dark outline, laid out centred in lines. */
public class MemeText extends DecorateData {
    public String text = "";
    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Asset path of the typeface, kept for saving; null while the default typeface is used.
     */
    String font;

    public MemeText(float textSize) {
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
    }

    public void setFont(String assetPath, Context context) {
        font = assetPath;
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
    }

    /** True while the text was never placed. */
    public boolean hasDefaultMatrix() {
        return matrix.isIdentity();
    }

    /** The lines, at most maxWidth wide. */
    StaticLayout layout(int maxWidth) {
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        // Empty text measures 0 wide, so the width is raised to 1; a 2000 px line with maxWidth
        // 1080 wraps at 1080.
        width = Math.max(1, Math.min(width, maxWidth));
        // Built anew on each call from the current text and paint.
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }
}
