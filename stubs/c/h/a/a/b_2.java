// Stand-in for the hashtag helper: colours every #tag in a TextView as its text changes; taps report the tag.
package c.h.a.a;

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

public class b_2 implements TextWatcher {
    private static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    /** Click listener: gets the tapped tag without '#'. */
    public interface c_2 {
        void a(String hashTag);
    }

    /** Creator */
    public static final class b_3 {
        private b_3() {
        }

        public static b_2 a(int colour, c_2 listener) {
            return new b_2(colour, listener);
        }
    }

    private final int colour;
    private final c_2 listener;
    private TextView view;

    private b_2(int colour, c_2 listener) {
        this.colour = colour;
        this.listener = listener;
    }

    /** handle: highlights the view's tags now and after every change. */
    public void a(TextView textView) {
        view = textView;
        textView.addTextChangedListener(this);
        if (listener != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(textView.getText());
    }

    /** The tags in the current text, without '#'. */
    public List<String> a() {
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
                listener.a(tag);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(colour);
        }
    }
}
