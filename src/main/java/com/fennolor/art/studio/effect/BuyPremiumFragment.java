/*
 * Shows a full-screen premium offer with yearly and monthly subscription buttons, a close icon,
 * and a description built from string resources. The billing client and prices come from
 * MainApplication. If the client is missing, a toast appears and neither buy button gets a
 * listener. closeFragment restarts MainActivity with CLEAR_TOP if the user became premium after
 * the view was created, and then the fragment removes itself.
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
import android.widget.TextView;
import android.widget.Toast;

import cas.winter.photo.editor.R;

import com.android.billingclient.api.BillingFlowParams;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.community.utils.PremiumChecker;
import com.fennolor.art.studio.util.DisplayUtils;

public class BuyPremiumFragment extends Fragment {
    private FragmentActivity activity;
    private MainApplication app;
    /**
     * Snapshot taken in onCreateView, which closeFragment compares with the current state to spot
     * a purchase made while this screen was open.
     */
    private boolean isPremium;

    public BuyPremiumFragment() {
    }

    /**
     * Must run after onCreateView, since activity and isPremium are set there. It always returns
     * true.
     */
    public boolean closeFragment() {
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
        View rootView = inflater.inflate(R.layout.fragment_buy_premium, container, false);
        this.activity = getActivity();
        this.app = (MainApplication) this.activity.getApplication();
        this.isPremium = PremiumChecker.isPremium(this.activity);
        if (this.app.billingClient == null) {
            Toast.makeText(this.activity, "Cannot connect to Google Play Billing. Please try again!", Toast.LENGTH_LONG).show();
        } else {
            Button buy_yearly = rootView.findViewById(R.id.btn_buy_premium_yearly);
            buy_yearly.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Builds flow parameters from the yearly product id and the subs type and
                    // passes them with the activity to the application's billing client.
                    BillingFlowParams.Builder flowBuilder = BillingFlowParams.a();
                    flowBuilder.a("remove_ad_yearly_pay");
                    flowBuilder.b("subs");
                    BuyPremiumFragment.this.app.billingClient.a(BuyPremiumFragment.this.activity, flowBuilder.a());
                }
            });
            // An empty or missing price leaves the layout's own label on the button.
            if (!TextUtils.isEmpty(this.app.yearlyPrice)) {
                buy_yearly.setText(this.app.yearlyPrice);
            }

            // The monthly button follows the same steps with its own product id and price.
            Button buy_monthly = rootView.findViewById(R.id.btn_buy_premium_monthly);
            buy_monthly.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BillingFlowParams.Builder flowBuilder = BillingFlowParams.a();
                    flowBuilder.a("remove_ad_monthly");
                    flowBuilder.b("subs");
                    BuyPremiumFragment.this.app.billingClient.a(BuyPremiumFragment.this.activity, flowBuilder.a());
                }
            });
            if (!TextUtils.isEmpty(this.app.monthlyPrice)) {
                buy_monthly.setText(this.app.monthlyPrice);
            }
        }

        TextView titleView = rootView.findViewById(R.id.txt_fragment_buy_premium_title);
        DisplayUtils.applyFont(getActivity(), titleView);

        rootView.findViewById(R.id.imv_buy_premium_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BuyPremiumFragment.this.closeFragment();
            }
        });

        TextView txtBuyPremiumDescription = rootView.findViewById(R.id.txt_buy_premium_description);
        // The description resource is a format string whose placeholder is filled with the app
        // title resource.
        txtBuyPremiumDescription.setText(String.format(getString(R.string.buy_premium_description),
                getString(R.string.main_title)));

        return rootView;
    }
}
