/*
 * The popup's two buttons both remove the fragment from the activity's support fragment manager.
 * "Make" then calls the host's makeMeme, so the host must be a MainActivity or the cast throws.
 */
package com.fennolor.art.studio.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;

/** The meme popup of the home screen: "make a meme" picks a photo for the editor in meme mode. */
public class MemeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_fragment_meme, container, false);
        root.findViewById(R.id.home_btn_meme_make).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is taken before close, so the makeMeme call does not rely on the
                // fragment still being attached once its removal is requested.
                MainActivity activity = (MainActivity) getActivity();
                close();
                activity.makeMeme();
            }
        });
        root.findViewById(R.id.home_btn_meme_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return root;
    }

    /**
     * commit only schedules the removal; the fragment is detached later, when the manager runs
     * pending transactions.
     */
    private void close() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
