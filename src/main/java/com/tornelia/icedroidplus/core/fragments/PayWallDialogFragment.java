/*
 * Shows a premium paywall dialog that lists premium menu cards and offers an upgrade purchase,
 * then hands the requested menu on once the guest has premium access. loadFragment binds the views
 * and starts background tasks on the thread pool. One fetches the premium menus, and one re-runs
 * the session login to recheck access. The upgrade button's task posts the purchase and refreshes
 * the guest's info. Every access result, from the purchase or the recheck, ends in
 * onHasPremiumAccess, which either dismisses and forwards the menu or restores the upgrade button.
 * setIceDescriptions writes into views that loadFragment binds, so it must run after it.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.android.widget.ExpandedGridView;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.PremiumMenuAdapter;
import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.IMenuClickListener;
import com.tornelia.icedroidplus.core.utility.listeners.IMenuItemClickListener;

import org.json.JSONException;

import java.util.List;

public class PayWallDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "PayWallDialogFragment";

    /**
     * Both listeners are optional, and any one that is set gets the menu once access is granted.
     */
    public IMenuItemClickListener menuItemListener;
    public IMenuClickListener menuClickListener;

    public void setMenuListener(IMenuItemClickListener listener) {
        this.menuItemListener = listener;
    }
    public void setMenuListener(IMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    /**
     * Read from the "menu" argument. While it is null, onHasPremiumAccess dismisses the dialog
     * without calling either listener.
     */
    @Nullable
    public GenericMenu menu;

    ButtonPlus upgradeButton;
    ProgressBar upgradeProgress;

    private TextView title;
    private TextView description;
    private ExpandedGridView menuGrid;
    private ProgressBar progress;
    private ScrollView content;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            menu = getArguments().getParcelable("menu");
        }
    }

    @Override
    protected void setIceDescriptions() {
        // The price is shown only when the hotel has a non-empty unlock price. Otherwise the
        // button keeps the bare pay label.
        if (!Utility.isStringNullOrEmpty(HotelInformation.getInstance().premiumUnlockPrice)) {
            Money videoUnlockPrice = new Money(HotelInformation.getInstance().premiumUnlockPrice);
            this.upgradeButton.setText(IceDescriptions.get("premium", "payLabel") +  " - " + videoUnlockPrice.toCurrencyString());
        }
        else {
            this.upgradeButton.setText(IceDescriptions.get("premium", "payLabel"));
        }
        this.title.setText(IceDescriptions.get("premium", "titleText"));
        this.description.setText(IceDescriptions.get("premium", "descriptionText"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.pay_wall_dialog_fragment_layout);

        // Raising dimAmount to 0.90 on its own has no effect unless FLAG_DIM_BEHIND is also set,
        // which is why the flag is added right after the attributes are written back.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.dimAmount=0.90f;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //Make the backdrop of the dialog transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //Make it so the screen won't dismiss when touching outside of it
        getDialog().setCanceledOnTouchOutside(false);

        return this.view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ((ViewGroup) this.getView()).removeAllViewsInLayout();
        this.view = LayoutInflater.from(getActivity()).inflate(R.layout.pay_wall_dialog_fragment_layout, (ViewGroup)this.getView());
        this.loadFragment();
        this.setIceDescriptions();
    }

    @Override
    protected void loadFragment() {

        Button close = this.view.findViewById(R.id.paywall_close);
        // dismissAllowingStateLoss is used so closing still works when the state has already been
        // saved.
        close.setOnClickListener(v -> dismissAllowingStateLoss());

        this.upgradeButton = this.view.findViewById(R.id.paywall_upgrade);
        this.upgradeButton.setBackground(mTheme.rectRoundCornerActiveColor(context));
        // Each tap starts a new purchase task. Hiding the button in onPreExecute keeps further
        // taps off it until a result comes back.
        this.upgradeButton.setOnClickListener(v -> new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected void onPreExecute() {
                upgradeButton.setVisibility(View.INVISIBLE);
                upgradeProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Object[] objects) {
                JSONBuilder json = new JSONBuilder();
                json.addField("guestId", GuestUserInfo.getInstance().guestUserId);
                ServiceResponse serviceResponse;
                serviceResponse = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/GuestPurchasePremium",
                        json.toString());
                // When the purchase call succeeds, the guest's info is updated from the response.
                // If that JSON cannot be parsed, or the call fails, the session login is run again
                // instead. Either way, the returned value is whatever isPremiumAllowed reports
                // afterwards.
                if (serviceResponse.success()) {
                    try {
                        GuestUserInfo.getInstance().updateObjectFromJson(serviceResponse.mResponse);
                    } catch (JSONException ex) {
                        Session.getInstance().performLogin(context, PropertyLanguage.getInstance().getLanguageId(context));
                    }
                }
                else {
                    Session.getInstance().performLogin(context, PropertyLanguage.getInstance().getLanguageId(context));
                }
                return GuestUserInfo.getInstance().isPremiumAllowed();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                PayWallDialogFragment.this.onHasPremiumAccess(aBoolean);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));

        // Purchasing is offered only on an in-room device whose guest is not payment-blocked. In
        // every other case the button starts hidden.
        if (!GlobalSettings.getInstance().isInRoomDevice || GuestUserInfo.getInstance().paymentBlocked) {
            this.upgradeButton.setVisibility(View.INVISIBLE);
        }

        this.content = this.view.findViewById(R.id.paywall_content);
        this.menuGrid = this.view.findViewById(R.id.paywall_menus);
        this.progress = this.view.findViewById(R.id.paywall_progress);
        this.upgradeProgress = this.view.findViewById(R.id.paywall_upgradeprogress);
        this.title = this.view.findViewById(R.id.paywall_title);
        this.description = this.view.findViewById(R.id.paywall_description);

        AsyncTask<Object, Object, List<GenericMenu>> menus = new AsyncTask<Object, Object, List<GenericMenu>>() {
            @Override
            protected List<GenericMenu> doInBackground(Object[] objects) {
                // The request sends the guest, language and device IDs, and the response is parsed
                // down to the premium menu cards.
                JSONBuilder json = new JSONBuilder();
                json.addField("guestId", GuestUserInfo.getInstance().guestUserId);
                json.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                json.addField("device", GlobalSettings.getInstance().deviceId);

                ServiceResponse serviceResponse;
                serviceResponse = Utility.post(GlobalSettings.getInstance().icsUrl + "IceService.asmx/GetAllMenuCards",
                        json.toString());

                // A failed call returns null. onPostExecute then skips the update, so the spinner
                // stays up and the content stays hidden.
                List<GenericMenu> result = null;
                if (serviceResponse.success()) {
                    result = CardMenu.parseJsonForPremium(serviceResponse.mResponse);
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<GenericMenu> genericMenus) {
                // The getActivity() check avoids building the adapter after the fragment has lost
                // its activity. The content fades in from alpha 0 to 1 once the grid has its data.
                if (genericMenus != null && getActivity() != null) {
                    progress.setVisibility(View.GONE);
                    menuGrid.setAdapter(new PremiumMenuAdapter(getActivity(), genericMenus));
                    content.setAlpha(0);
                    content.setVisibility(View.VISIBLE);
                    content.animate().alpha(1);
                }
            }
        };
        menus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Rechecks access when the dialog opens by re-running the login on a background thread and
        // reading isPremiumAllowed. If the guest already has premium, onHasPremiumAccess closes
        // the dialog and proceeds to the menu without a purchase.
        AsyncTask<Object, Object, Boolean> prempremiumAcces = new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected void onPreExecute() {
                upgradeButton.setVisibility(View.INVISIBLE);
                upgradeProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Object[] objects) {
                Session.getInstance().performLogin(context, PropertyLanguage.getInstance().getLanguageId(context));
                return GuestUserInfo.getInstance().isPremiumAllowed();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                PayWallDialogFragment.this.onHasPremiumAccess(aBoolean);
            }
        };
        prempremiumAcces.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shared by the purchase task and the recheck task. On true, it dismisses first and then
     * forwards the menu to each listener that is set, with false as the second argument. On false,
     * it swaps the spinner back for the upgrade button.
     */
    final void onHasPremiumAccess(boolean access) {
        if (access) {
            dismissAllowingStateLoss();
            if (menuItemListener != null && menu != null) {
                menuItemListener.determineMenuAction(menu, false);
            }
            if (menuClickListener != null && menu != null) {
                menuClickListener.determineMenuAction(menu, false);
            }
        }
        else {
            this.upgradeProgress.setVisibility(View.GONE);
            this.upgradeButton.setVisibility(View.VISIBLE);
        }
    }
}
