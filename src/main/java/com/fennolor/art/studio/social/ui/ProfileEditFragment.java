/*
 * Lets the signed-in user edit display name, gender and avatar, and writes the changes into the
 * shared AppSession.currentUser. onCreateView fills the form from that user and wires the buttons.
 * Tapping the avatar starts an image pick; its result goes through onActivityResult to a square
 * crop, and a successful crop stores avatarUri. The done button then either uploads the avatar
 * together with the profile or only updates the profile. Every exit goes through finishWithResult,
 * which tells the listener whether anything changed before close removes the fragment.
 */
package com.fennolor.art.studio.social.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.adapter.SpinnerArrayAdapter;
import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.social.util.ProfileUploader;
import com.fennolor.art.studio.util.DisplayUtils;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileEditFragment extends Fragment {

    /**
     * Captured in onCreateView and used later by the click, result and upload callbacks.
     */
    private FragmentActivity activity;
    private EditText displayNameEdit;
    private ProfileEditListener resultListener;
    /**
     * Null until a crop succeeds; when set, the done button uploads it with the profile instead of
     * only updating the profile.
     */
    private Uri avatarUri;
    private ImageView avatarView;

    /**
     * The layout id is stored as a Serializable Integer; getInt in onCreateView still reads it
     * back, since the Bundle holds the boxed Integer.
     */
    public static ProfileEditFragment newInstance(int layout) {
        Bundle args = new Bundle();
        args.putSerializable("layoutid", layout);

        ProfileEditFragment fragment = new ProfileEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        activity = getActivity();

        int currentLayout = getArguments().getInt("layoutid");
        String currentUserAvatar = AppSession.currentUser.avatarUrl;

        ImageView imageView;
        // With no avatar URL the layout's own image stays in place; otherwise Picasso fits the
        // loaded image to the view and shows the placeholder colour while loading and on error.
        if (currentUserAvatar!=null && !currentUserAvatar.equals("")) {
            imageView = view.findViewById(R.id.imv_profile_edit_avatar);
            RequestCreator creator = Picasso.with(getActivity()).load(AppSession.currentUser.avatarUrl);
            creator.placeholder(R.color.place_holder_even);
            creator.error(R.color.place_holder_even);
            creator.fit();
            creator.into(imageView);
        }

        displayNameEdit = view.findViewById(R.id.edt_profile_edit_display_name);
        if(AppSession.currentUser.getDisplayName()!=null)
            displayNameEdit.setText(AppSession.currentUser.getDisplayName());

        //**********Spinner for Gender**********//
        final Spinner spinGender = view.findViewById(R.id.spn_profile_edit_gender);
        // Order matters: positions 0 and 1 map to gender codes 1 and 2 in saveGender. The last
        // entry is a placeholder that must stay last, because the preselection and the no-change
        // check both test for size()-1.
        final List<String> genderList = new ArrayList<>();
        genderList.add("Male");
        genderList.add("Female");
        genderList.add("Gender");
        ArrayAdapter<String> spinnerArrayAdapter = new SpinnerArrayAdapter(activity, android.R.layout.simple_spinner_item, genderList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinGender.setAdapter(spinnerArrayAdapter);

        // Any stored code other than 1 or 2, such as 0, selects the placeholder entry.
        if (AppSession.currentUser.gender == 1) spinGender.setSelection(0); //Male
        else if (AppSession.currentUser.gender == 2) spinGender.setSelection(1); //Female
        else spinGender.setSelection(genderList.size()-1); //Gender as default

        view.findViewById(R.id.imb_profile_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayNameEdit.setError(null);
                final String displayName = displayNameEdit.getText().toString();
                // An empty name blocks saving and leaves the fragment open with the field error
                // shown.
                if (TextUtils.isEmpty(displayName)) {
                    displayNameEdit.setError(getString(R.string.error_field_required));
                    displayNameEdit.requestFocus();
                }else{
                    if (activity instanceof MainActivity) ((MainActivity)activity).showProgress();
                    // Session fields are changed before the upload so ProfileUploader sends the
                    // new values; the old ones are kept so a failed upload can restore them.
                    if(avatarUri!=null){
                        final String oldName = AppSession.currentUser.displayName;
                        final int oldGender = AppSession.currentUser.gender;
                        AppSession.currentUser.displayName = displayName;
                        saveGender(spinGender.getSelectedItemPosition());
                        ProfileUploader.upload(activity,AppSession.currentUser,avatarUri,new ProfileUploader.ProfileUploadListener() {
                            @Override
                            public void onUploadSuccess(){
                                // close hides the progress that was shown before the upload
                                // started.
                                finishWithResult(true);
                            }

                            @Override
                            public void onUploadFailed() {
                                // Restoring the values puts the session back as it was and keeps
                                // the fragment open so the user can try again.
                                AppSession.currentUser.displayName = oldName;
                                AppSession.currentUser.gender = oldGender;
                                if (activity instanceof MainActivity) ((MainActivity)activity).hideProgress();
                                Toast.makeText(activity,"Upload Failed. Please try again",Toast.LENGTH_LONG).show();
                            }
                        });
                    }else{
                        // Nothing changed when the name matches and the gender code equals
                        // position+1, or the placeholder (which keeps the stored code) is picked.
                        if(displayName.equals(AppSession.currentUser.getDisplayName())&&(AppSession.currentUser.gender == (spinGender.getSelectedItemPosition()+1) || spinGender.getSelectedItemPosition() == genderList.size()-1))
                            finishWithResult(false);
                        else {
                            // The fragment closes right after updateProfile is called and reports
                            // a change; the update's outcome is not awaited here.
                            AppSession.currentUser.displayName = displayName;
                            saveGender(spinGender.getSelectedItemPosition());
                            ProfileUploader.updateProfile(AppSession.currentUser);
                            finishWithResult(true);
                        }
                    }

                }
            }
        });

        avatarView = view.findViewById(R.id.imv_profile_edit_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen image comes back in onActivityResult under this same request code.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 9162);
            }
        });

        view.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });

        return view;
    }

    /**
     * The listener is told before close removes the fragment; the return value is always true.
     */
    private boolean finishWithResult(boolean hasChanged) {
        if (resultListener != null) {
            resultListener.onFinished(hasChanged);
        }
        close();
        return true;
    }

    public boolean close(){
        // Hides the keyboard and any progress indicator the done button showed before removing
        // this fragment.
        DisplayUtils.hideKeyboard(activity);

        if (activity instanceof MainActivity) ((MainActivity)activity).hideProgress();

        // Assumes activity is set; if it were null, the progress check above is skipped but this
        // line would throw. An avatar upload may finish after the activity saved its state.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
        return true;
    }

    //**********Save User Gender**********//
    private void saveGender(int position) {
        // Any other position, such as the placeholder at 2, leaves the stored gender unchanged;
        // for example, a stored 2 stays 2.
        if (position == 0) //Male
            AppSession.currentUser.gender = 1;
        else if (position == 1) //Female
            AppSession.currentUser.gender = 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick does nothing, and an image URI that DisplayUtils rejects skips the
        // crop.
        if (requestCode == 9162 && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            if (DisplayUtils.isImageUriValid(selectedImage, activity)) {
                startCrop(selectedImage);
            }
        }
        else if (requestCode == Crop.REQUEST_CROP){
            handleCropResult(resultCode, data);
        }
    }

    //**********Crop lib**********//
    private void startCrop(Uri source) {
        // The crop always writes to the same cache file, so each new crop overwrites the previous
        // one; an aspect of 1 by 1 makes the avatar square.
        Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
        Intent intent = new Intent();
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);
        intent.setClass(activity, CropImageActivity.class);
        startActivityForResult(intent, Crop.REQUEST_CROP);
    }

    private void handleCropResult(int resultCode,Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            avatarUri = Crop.getOutput(result);
            // The destination URI is the same every time, so clearing it first makes ImageView
            // reload the file instead of skipping an unchanged URI.
            avatarView.setImageURI(null);
            avatarView.setImageURI(avatarUri);
        }else if(resultCode == Crop.RESULT_ERROR){
            Toast.makeText(activity, "Cannot crop image", Toast.LENGTH_SHORT).show();
        }
    }

    public void setResultListener(ProfileEditListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface ProfileEditListener {
        void onFinished(boolean hasChanged);
    }
}
