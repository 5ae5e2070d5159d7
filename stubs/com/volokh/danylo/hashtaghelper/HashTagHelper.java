// Stand-in for the hashtag helper: colours every #tag in a TextView as its text changes; taps report the tag.
package com.volokh.danylo.hashtaghelper;

import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Re-spans the whole text after each edit, taking a tag to be # followed by letters, digits or
 * underscores; unlike the library's Creator, create takes no extra characters to allow in tags.
 */
public class HashTagHelper implements TextWatcher {
    private static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    /** Gets the tapped tag without '#'. */
    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {
        private Creator() {
        }

        public static HashTagHelper create(int colour, OnHashTagClickListener listener) {
            return new HashTagHelper(colour, listener);
        }
    }

    private final int colour;
    private final OnHashTagClickListener listener;
    private TextView view;

    private HashTagHelper(int colour, OnHashTagClickListener listener) {
        this.colour = colour;
        this.listener = listener;
    }

    /** Highlights the view's tags now and after every change. */
    public void handle(TextView textView) {
        view = textView;
        textView.addTextChangedListener(this);
        if (listener != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(textView.getText());
    }

    /** The tags in the current text, without '#'. */
    public List<String> getAllHashTags() {
        List<String> tags = new ArrayList<>();
        Matcher m = TAG.matcher(view.getText());
        while (m.find()) {
            tags.add(m.group(1));
        }
        return tags;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (Tag old : s.getSpans(0, s.length(), Tag.class)) {
            s.removeSpan(old);
        }
        Matcher m = TAG.matcher(s);
        while (m.find()) {
            s.setSpan(new Tag(m.group(1)), m.start(), m.end(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private class Tag extends ClickableSpan {
        private final String tag;

        Tag(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onHashTagClicked(tag);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(colour);
        }
    }
}
