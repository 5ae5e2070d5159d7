/*
 * Shows a sign-in screen whose button starts the account sign-in through the host activity, and
 * the activity must pass its results on to handleActivityResult. A successful result removes the
 * fragment and calls onSuccess. The cancel button, or handleBack called by the activity, removes
 * it and calls onCancel. The request code and callback are set only by newInstance.
 */
package com.fennolor.art.studio.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.google.firebase.auth.FirebaseAuth;

/** The sign-in screen: its button starts the account sign-in for a result the activity hands back. */
public class SocialFragment extends Fragment {
    private int requestCode;
    private Callback callback;

    public interface Callback {
        void onCancel();

        void onSuccess();
    }

    /**
     * Both values are stored in plain fields and read later by the click handler,
     * handleActivityResult and handleBack.
     */
    public static SocialFragment newInstance(int requestCode, Callback callback) {
        SocialFragment fragment = new SocialFragment();
        fragment.requestCode = requestCode;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);
        view.findViewById(R.id.btn_social_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started by the activity, so the result comes back through its onActivityResult.
                getActivity().startActivityForResult(FirebaseAuth.getInstance().getSignInIntent(getActivity()), requestCode);
            }
        });
        view.findViewById(R.id.btn_social_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        return view;
    }

    /** The sign-in result: success closes this screen and reports; otherwise it stays for another try. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes pass through untouched, so the activity can forward
        // every result here.
        if (requestCode != this.requestCode) {
            return;
        }
        if (FirebaseAuth.getInstance().signIn(resultCode, data) != null) {
            // The removal is committed before onSuccess runs.
            close();
            callback.onSuccess();
        } else {
            Toast.makeText(getActivity(), R.string.social_sign_in_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used by the cancel button and by the activity on back; after removing the screen it always
     * reports onCancel.
     */
    public void handleBack() {
        close();
        callback.onCancel();
    }

    private void close() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
