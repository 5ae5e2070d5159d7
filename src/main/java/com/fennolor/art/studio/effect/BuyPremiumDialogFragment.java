/*
 * Shows a premium offer in the activity's fragment manager, with a yearly subscription button, a
 * cancel button and a banner with rounded top corners. The billing client and yearly price come
 * from MainApplication, and the user's premium state is recorded when the view is made.
 * closeDialog compares that snapshot with the current state. A user who became premium while the
 * offer was open is sent to MainActivity with CLEAR_TOP. In every case the fragment then removes
 * itself.
 */
package com.fennolor.art.studio.effect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.android.billingclient.api.BillingFlowParams;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.community.utils.PremiumChecker;
import com.fennolor.art.studio.util.DisplayUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class BuyPremiumDialogFragment extends Fragment {
    private FragmentActivity activity;
    private MainApplication app;
    /**
     * Premium state captured in onCreateView. closeDialog compares it with the current state to
     * detect a purchase made while the offer was shown.
     */
    private boolean isPremium;

    public BuyPremiumDialogFragment() {
    }

    public static BuyPremiumDialogFragment newInstance() {
        return new BuyPremiumDialogFragment();
    }

    /**
     * Must run after onCreateView, which sets activity and isPremium. It always returns true.
     */
    public boolean closeDialog() {
        if (!this.isPremium && PremiumChecker.isPremium(this.activity)) {
            Intent intent = new Intent(this.activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
        return true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buy_premium_dialog, container, false);
        this.activity = getActivity();
        this.app = (MainApplication) this.activity.getApplication();
        this.isPremium = PremiumChecker.isPremium(this.activity);
        // Without a billing client, the buy button keeps its layout text and gets no click
        // listener.
        if (this.app.billingClient == null) {
            Toast.makeText(this.activity, "Cannot connect to Google Play Billing. Please try again!", Toast.LENGTH_LONG).show();
        } else {
            Button buyYearly = rootView.findViewById(R.id.btn_buy_premium_dialog_yearly);
            buyYearly.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Builds flow parameters from the yearly product id and the subs type, then
                    // passes them with the activity to the application's billing client.
                    BillingFlowParams.Builder flowBuilder = BillingFlowParams.a();
                    flowBuilder.a("remove_ad_yearly_pay");
                    flowBuilder.b("subs");
                    BuyPremiumDialogFragment.this.app.billingClient.a(BuyPremiumDialogFragment.this.activity, flowBuilder.a());
                }
            });
            // An empty or missing price keeps the label defined in the layout.
            if (!TextUtils.isEmpty(this.app.yearlyPrice)) {
                buyYearly.setText(this.app.yearlyPrice);
            }
        }

        rootView.findViewById(R.id.btn_buy_premium_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuyPremiumDialogFragment.this.closeDialog();
            }
        });

        // A tap on the root outside the card closes the dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuyPremiumDialogFragment.this.closeDialog();
            }
        });

        // The empty listener consumes clicks on the card, so they do not reach the root listener
        // and close the dialog.
        rootView.findViewById(R.id.ll_buy_premium_dialog).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        TextView titleView = rootView.findViewById(R.id.txt_buy_premium_dialog_title);
        DisplayUtils.applyFont(getActivity(), titleView);

        // The radius dimension rounds only the banner's top corners; fit and centerCrop size the
        // image to its ImageView.
        int radius = (int) this.getResources().getDimension(R.dimen.radius_item_main_list);
        ImageView imvBackground = rootView.findViewById(R.id.imv_buy_premium_dialog_banner);
        RequestCreator requestCreator = Picasso.with(this.getActivity()).load(R.drawable.buy_premium_bg);
        requestCreator.transform(new RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.TOP));
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.into(imvBackground);

        return rootView;
    }
}
