/*
 * Takes a caller from possibly signed out to a loaded community session, then calls back with
 * onLoggedIn or onLoginFailed. When an account is already present it goes straight to loadSession.
 * Otherwise it adds a SocialFragment over the activity's content, and a successful sign-in there
 * re-enters loadSession with a forced reload. loadSession reads the database's config node and
 * then the signed-in user's node, stores both in AppSession and, on MainActivity, attaches a user
 * listener. A progress view is shown during the reads and hidden on every outcome.
 */
package com.fennolor.art.studio.community.utils;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.community.ui.SocialFragment;
import com.fennolor.art.studio.helper.FullscreenLauncher;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** Makes sure somebody is signed in and the community session is loaded before a community screen opens. */
public class LoginChecker {

    public interface Callback {
        void onLoggedIn();

        void onLoginFailed();
    }

    /**
     * Signs in first when nobody is (the SocialFragment screen, its result handed back as requestCode; with
     * showSignIn false this fails at once), then loads AppSession.config and AppSession.currentUser (null without
     * a profile), progressView shown meanwhile. reload false keeps a session already loaded.
     */
    public void requireLogin(final Activity activity, int requestCode, boolean showSignIn, final View progressView,
                             final boolean reload, final Callback callback) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            loadSession(activity, progressView, reload, callback);
            return;
        }
        // The cast holds only when the activity is a FragmentActivity, and it is needed only on
        // the signed-out path.
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (!showSignIn) {
            callback.onLoginFailed();
        } else if (FullscreenLauncher.getSocialFragment(fragmentActivity) == null) {
            SocialFragment fragment = SocialFragment.newInstance(requestCode, new SocialFragment.Callback() {
                @Override
                public void onCancel() {
                    callback.onLoginFailed();
                }

                @Override
                public void onSuccess() {
                    // Passes reload true, so any session already held in AppSession is read again
                    // after the new sign-in.
                    loadSession(activity, progressView, true, callback);
                }
            });
            // The fragment is tagged with its class's simple name and laid over
            // android.R.id.content, the activity's whole content area.
            fragmentActivity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, SocialFragment.class.getSimpleName()).commit();
        }
    }

    private void loadSession(final Activity activity, final View progressView, boolean reload, final Callback callback) {
        // Config serves as the loaded marker: with reload false and a config present, nothing is
        // read and onLoggedIn comes at once.
        if (!reload && AppSession.config != null) {
            callback.onLoggedIn();
            return;
        }
        final FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
        final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        showProgress(progressView, true);
        root.child("config").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot config) {
                // The user node is read only after config has arrived, so both values are stored
                // together in one callback.
                root.child("users").child(account.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot user) {
                        showProgress(progressView, false);
                        AppSession.config = config.getValue(Config.class);
                        // A missing profile gives a null currentUser, which still counts as logged
                        // in.
                        AppSession.currentUser = user.getValue(User.class);
                        // Without a config the login fails, although currentUser has already been
                        // set.
                        if (AppSession.config == null) {
                            callback.onLoginFailed();
                            return;
                        }
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).attachUserListener(account.getUid());
                        }
                        callback.onLoggedIn();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        showProgress(progressView, false);
                        callback.onLoginFailed();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                showProgress(progressView, false);
                callback.onLoginFailed();
            }
        });
    }

    private static void showProgress(View progressView, boolean show) {
        if (progressView != null) {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
