package com.fennolor.art.studio.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;

/** The meme popup of the home screen: "make a meme" starts a plain edit from the gallery. */
public class MemeFragment extends Fragment {
    private static final int PICK_IMAGE_REQUEST_CODE = 123;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_fragment_meme, container, false);
        root.findViewById(R.id.home_btn_meme_make).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                close();
                activity.requestLogin(PICK_IMAGE_REQUEST_CODE);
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

    private void close() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
