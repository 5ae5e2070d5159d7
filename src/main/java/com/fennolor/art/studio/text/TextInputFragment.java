/*
 * Shows the text editor's input field, filled with the edited sticker's text, and passes the
 * result on through TextEditor. The fields can be set by bind either before or after the view is
 * built, so bind and onCreateView both fill the field, and whichever runs last decides what it
 * shows. Done hands this fragment and the typed text to editor.apply. Cancel asks
 * editor.closeEditor to close the editor for the hosting activity. The editor must be bound before
 * either button is tapped.
 */
package com.fennolor.art.studio.text;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import cas.winter.photo.editor.R;

/** The text editor's input: a field with Done and Cancel. */
public class TextInputFragment extends Fragment {
    /**
     * Set by bind; the Done and Cancel listeners call into it.
     */
    TextEditor editor;
    FrameLayout container;
    int containerId;
    /** The text being edited, or null for a new one. */
    TextStickerView target;
    private EditText input;

    /**
     * Called by the editor to point this fragment at a sticker. Passing a null target clears the
     * field for a new text.
     */
    void bind(TextEditor editor, FrameLayout container, int containerId, TextStickerView target) {
        this.editor = editor;
        this.container = container;
        this.containerId = containerId;
        this.target = target;
        // The field exists only after onCreateView has run. Before that, onCreateView copies the
        // target's text itself.
        if (input != null) {
            input.setText(target == null ? "" : target.getTextData().text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_text_editor, parent, false);
        input = v.findViewById(R.id.frame_text_input);
        // This repeats bind's fill so a bind made before the view existed still shows the
        // sticker's text.
        input.setText(target == null ? "" : target.getTextData().text);
        v.findViewById(R.id.frame_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at tap time, so every edit made since binding is passed on.
                editor.apply(TextInputFragment.this, input.getText().toString());
            }
        });
        v.findViewById(R.id.frame_text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.closeEditor(getActivity());
            }
        });
        return v;
    }
}
