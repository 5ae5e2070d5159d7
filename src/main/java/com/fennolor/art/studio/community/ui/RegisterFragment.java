/*
 * Creates a community profile for the account signed in to Firebase Auth, from a display name
 * typed by the user. The done button checks the trimmed name, disables itself and calls
 * register(), which writes a new User through ProfileUploader and, when the data comes back,
 * stores it as AppSession.currentUser, closes and reports success. close() hides the keyboard,
 * removes the fragment and reports a cancel unless a profile was made, so the callback gets
 * exactly one of onSuccess or onCancel per close.
 */
package com.fennolor.art.studio.community.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.util.ProfileUploader;
import com.fennolor.art.studio.util.DisplayUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/** Creates the signed-in account's community profile from a display name. */
public class RegisterFragment extends Fragment {
    private SocialFragment.Callback callback;
    private FragmentActivity activity;
    /**
     * Set before closing after a successful write, so close() does not also report a cancel.
     */
    private boolean registered;

    public static RegisterFragment newInstance(SocialFragment.Callback callback) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        activity = getActivity();
        final EditText nameEdit = view.findViewById(R.id.edt_register_display_name);
        final View done = view.findViewById(R.id.btn_register_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped, so a name of only spaces counts as
                // empty.
                String name = nameEdit.getText().toString().trim();
                nameEdit.setError(null);
                // An empty name shows the required-field error and keeps the button enabled.
                if (TextUtils.isEmpty(name)) {
                    nameEdit.setError(getString(R.string.error_field_required));
                    nameEdit.requestFocus();
                    return;
                }
                // Disabled during the write so repeated taps do not start more registrations.
                done.setEnabled(false);
                register(name);
            }
        });
        view.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        return view;
    }

    private void register(String name) {
        User user = new User();
        // Needs a signed-in Firebase user; the profile is keyed by that account's uid.
        user.userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        user.displayName = name;
        ProfileUploader.updateUser(user, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The session user is taken from the data returned by the write.
                AppSession.currentUser = snapshot.getValue(User.class);
                registered = true;
                close();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A failed write only re-enables the button so the user can try again.
                getView().findViewById(R.id.btn_register_done).setEnabled(true);
            }
        });
    }

    /** Leaves; without a profile made that is a cancel. */
    public void close() {
        DisplayUtils.hideKeyboard(activity);
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        // Back without a profile is reported as a cancel.
        if (!registered && callback != null) {
            callback.onCancel();
        }
    }
}
