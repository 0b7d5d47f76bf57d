/*
 * Runs one store session (dining, spa, laundry, custom menu or item requests). It picks a root
 * fragment by store type, stacks child fragments and their titles, and on a thread-pool task loads
 * the store's info and optional delivery options. Session state lives in public static fields, so
 * fragments and dialogs can reach it. It is set in onCreate and the background task, and cleared
 * only when the activity is finishing. The cart listener keeps the order and change-delivery
 * buttons in step with the item count. Ordering may go through a signature dialog before the order
 * dialog, and leaving with a non-empty cart first asks for confirmation.
 */
package com.tornelia.icedroidplus.core.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.android.widget.IceDialog;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.StoreInfo;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.domain.StoreRemotePages;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.fragments.StoreESignatureDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreItemsFragment;
import com.tornelia.icedroidplus.core.fragments.StoreMenusFragment;
import com.tornelia.icedroidplus.core.fragments.StoreOrderDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryOptionDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreUpsellDialogFragment;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;
import com.tornelia.icedroidplus.core.utility.SnackBarUtils;

import java.util.Deque;
import java.util.LinkedList;

public class StoreIceActivity extends BaseIceActivity {
    public static final String TAG = "StoreIceActivity";
    /**
     * Set from the launching intent on each onCreate and nulled in onDestroy once finishing, so it
     * is only meaningful while a store activity exists.
     */
    public static StoreType STORE_TYPE;

    public static StoreInfo STORE_INFO;
    public static String CUSTOM_STORE_MENU_ID;
    public static StoreRemotePages STORE_DELIVERY_INFO;
    public static IceStoreCartManager CART;

    private TextView title;
    private Button order;
    private Button changeDelivery;
    private ImageButton close;
    private ImageButton back;
    private boolean overrideAuthentication;

    /**
     * Titles of the fragments on screen: push and peek both work on the head, so the head is the
     * title now shown and pops go back one level.
     */
    private final Deque<String> titleStack = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // STORE_TYPE and CART are set before super.onCreate because getViews reads
        // CART.getItemCount() when the views are bound.
        STORE_TYPE = (StoreType) intent.getSerializableExtra("storeType");
        CART = new IceStoreCartManager(this, STORE_TYPE);

        super.onCreate(savedInstanceState, R.layout.store_activity_layout);

        String title = intent.getStringExtra("title");
        // The title is pushed after super.onCreate, because pushTitle writes to the title view
        // that getViews looks up.
        pushTitle(title);

        overrideAuthentication = intent.getBooleanExtra("overrideAuthentication", false);

        BaseIceFragment rootFragment = null;

        switch (STORE_TYPE) {
            case CUSTOM:
                CUSTOM_STORE_MENU_ID = intent.getStringExtra("menuId");
                // falls through: custom stores also start at the menus list

            case DINING:
            case SPA:
            case LAUNDRY_VALET:
                rootFragment = new StoreMenusFragment();
                break;
            case REQUEST_ITEM:
                rootFragment = new StoreItemsFragment();

                break;
        }

        // Each fragment change replaces the container and adds a back-stack entry, so
        // onBackPressed can pop it. On tablets the close button is swapped for back, and the new
        // title is pushed to match.
        rootFragment.setChangeFragmentListener((newFragment, titleStr, reason, transitionArray) -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out);

            transaction.replace(R.id.storeactivity_fragment, newFragment)
                    .addToBackStack(null);

            transaction.commit();

            if (Utility.isTabletDevice(StoreIceActivity.this)) {
                close.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
            }
            pushTitle(titleStr);
        });
        // The root fragment is not added to the back stack, so a back-stack count of zero means
        // the root is showing again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.storeactivity_fragment, rootFragment);
        transaction.commit();

        // Store info is fetched off the main thread. A failed POST, or a body StoreInfo cannot
        // parse, leaves STORE_INFO null, which onPostExecute turns into an error dialog that
        // leaves the store.
        new AsyncTask<StoreType, Void, Void>() {
            @Override
            protected Void doInBackground(StoreType[] params) {
                StoreType storeType = params[0];

                if (storeType == null) return null;

                JSONBuilder builder = new JSONBuilder();
                builder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                builder.addField("device", GlobalSettings.getInstance().deviceId);

                if (storeType == StoreType.CUSTOM) {
                    builder.addField("mainMenuId", CUSTOM_STORE_MENU_ID);
                }

                ServiceResponse response;
                StoreInfo info;

                // The request body has the language id and device id, plus mainMenuId for custom
                // stores, and is posted to the ICS base URL joined with the store type's path.
                response = Utility.post(GlobalSettings.getInstance().icsUrl + storeType.getStoreUrl(), builder.toString());

                if (response.success()) {
                    STORE_INFO = StoreInfo.parseJson(response.mResponse);

                    info = StoreIceActivity.STORE_INFO;
                    if (info == null) {
                        IceLogger.e(TAG, storeType.toString() + " StoreInfo invalid\nresponse:" + response.mResponse);
                        return null;
                    }

                    // A delivery-options link is optional. Without one, STORE_DELIVERY_INFO is set
                    // to null, which keeps the change-delivery button hidden. If that fetch fails,
                    // the method returns with STORE_INFO already set.
                    if (info.deliveryOptionsLink != null) {
                        response = Utility.get(info.deliveryOptionsLink);
                        if (!response.success()) return null;

                        StoreIceActivity.STORE_DELIVERY_INFO = StoreRemotePages.parseJson(response.mResponse);
                    } else {
                        IceLogger.d(TAG, "No poolside delivery :(");
                        StoreIceActivity.STORE_DELIVERY_INFO = null;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // CART can be null here if the activity finished and was destroyed before the task
                // completed.
                if (STORE_INFO != null && CART != null) {
                    CART.leadTime = STORE_INFO.leadTime;
                }
                if (STORE_INFO == null) {
                    showMessageDialog(getString(R.string.sorry_exclamation), getString(R.string.store_error_message), null, StoreIceActivity.this::onBackPressed);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, STORE_TYPE);

        CART.addOnItemsChangedListeners(onCartChangedListener);
    }

    /**
     * Refreshes the order label and count on every cart change. It only enables the order button,
     * never disables it; finish's clear handler and getViews do the disabling.
     */
    private final IceStoreCartManager.OnItemsChangedListener onCartChangedListener = new IceStoreCartManager.OnItemsChangedListener() {
        @Override
        public void onItemsChanged(StoreItem item, boolean added) {
            order.setText(getString(R.string.cart_order,
                    IceDescriptions.get("stores", "orderLabel"),
                    IceNumberManager.formatNumber(CART.getItemCount())));

            changeDelivery.setText(IceDescriptions.get("stores", "changeDeliveryLabel"));

            int itemCount = CART.getItemCount();
            if (itemCount > 0) {
                order.setEnabled(true);
            }

            updateChangeDeliveryVisibility();

            // The snackbar is shown only for an add with a known item, not for removals or bulk
            // changes that pass a null item.
            if (added && item != null) {
                SnackBarUtils.showStoreItemAddedSnackbar(findViewById(R.id.main_Content), StoreIceActivity.this);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Only tablets have the back button, and it is shown only after a child fragment was
        // pushed. Otherwise back is left to the base class, and through it to finish and the
        // clear-cart check.
        if (Utility.isTabletDevice(this) && back.getVisibility() == View.VISIBLE) {
            getSupportFragmentManager().popBackStackImmediate();
            popTitle();
            // Once the last child is popped, the close button comes back in place of back.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                back.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Leaving with items asks first. Cancel keeps the activity open; confirm reports the
        // cancelled order, empties the cart and then calls the base finish directly, so this check
        // does not run again.
        if (CART != null && CART.getItemCount() > 0) {
            IceDialog dialog = new IceDialog(this);
            dialog.setMessage(IceDescriptions.get("stores", "clearCartConfirmationText"));
            dialog.setGrayButton(IceDescriptions.get("stores", "cancelLabel"));
            dialog.setGrayButtonClickListener(view -> dialog.dismiss());
            dialog.setRedButton(IceDescriptions.get("stores", "clearOrderLabel"));
            dialog.setRedButtonClickListener(view -> {
                ActivityAccess.getInstance().onOrderCanceled(CART);
                CART.clearCart();

                if (CART.getItemCount() == 0) {
                    order.setEnabled(false);
                }

                updateChangeDeliveryVisibility();

                dialog.dismiss();

                StoreIceActivity.super.finish();
            });
            dialog.show();
        } else {
            super.finish();
        }
    }

    @Override
    protected void getViews() {
        findViewById(R.id.storeactivity_header).setBackground(mTheme.colorHeaderBgGradient(context));
        findViewById(R.id.storeactivity_fragment).setBackground(mTheme.colorServicesBgGradient(context));

        title = findViewById(R.id.storeactivity_title);

        order = findViewById(R.id.storeactivity_order);
        order.setBackground(mTheme.rectRoundCornerActiveColor(context));

        changeDelivery = findViewById(R.id.storeactivity_change_delivery);
        changeDelivery.setBackground(mTheme.rectRoundCornerActiveColor(context));

        // A new or reused cart with no items starts with the order button disabled.
        if (CART.getItemCount() == 0) {
            order.setEnabled(false);
        }

        updateChangeDeliveryVisibility();

        // The close and back buttons are only looked up on tablets, so on phones those fields stay
        // null and every use of them is guarded by the same tablet check.
        if (Utility.isTabletDevice(this)) {
            close = findViewById(R.id.storeactivity_close);
            close.setImageDrawable(mTheme.closePressedSelector(context));
            back = findViewById(R.id.storeactivity_back);
            back.setImageDrawable(mTheme.navBackButtonSelector(context));
        } else {
            findViewById(R.id.storeactivity_ordercontainer).setBackground(mTheme.colorHeaderBgGradient(context));
        }
    }

    @Override
    protected void setListeners() {
        order.setOnClickListener(view -> doneWithOrder());
        changeDelivery.setOnClickListener(view -> {
            // The dialog is only offered when more than one delivery option exists. The button is
            // hidden otherwise, but the check guards the click as well.
            if (areRemoteDeliveryOptionsAvailable()) {
                IceDialog dialog = new IceDialog(this);
                dialog.setMessage(IceDescriptions.get("stores", "changeDeliveryAlertLabel"));
                dialog.setGrayButton(IceDescriptions.get("stores", "cancelLabel"));
                dialog.setGrayButtonClickListener(view1 -> dialog.dismiss());
                dialog.setRedButton(IceDescriptions.get("global", "okLabel"));
                dialog.setRedButtonClickListener(view1 -> {
                    StoreRemoteDeliveryOptionDialogFragment fragment = new StoreRemoteDeliveryOptionDialogFragment();
                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                    dialog.dismiss();
                });
                dialog.show();
            }
        });

        if (Utility.isTabletDevice(this)) {
            close.setOnClickListener(view -> onBackPressed());
            back.setOnClickListener(view -> onBackPressed());
        }
    }

    @Override
    protected void setIceDescriptions() {
        // CART is null after a finishing destroy, so labels are only set while a session exists.
        if (CART != null) {
            order.setText(getString(R.string.cart_order,
                    IceDescriptions.get("stores", "orderLabel"),
                    IceNumberManager.formatNumber(CART.getItemCount())));

            changeDelivery.setText(IceDescriptions.get("stores", "changeDeliveryLabel"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed on every destroy, but the shared store state is kept unless the
        // activity is really finishing.
        CART.removeOnItemsChangedListeners(onCartChangedListener);

        if (isFinishing()) {
            STORE_TYPE = null;
            STORE_INFO = null;
            CUSTOM_STORE_MENU_ID = null;
            STORE_DELIVERY_INFO = null;
            CART = null;
        }
    }

    private void pushTitle(String titleStr) {
        // A null title repeats the current one: with stack [A], pushing null shows A and leaves
        // [A, A], so popping the child still shows A. With an empty stack, peek gives null and
        // null is pushed.
        if (titleStr == null) {
            titleStr = titleStack.peek();
            IceLogger.d(TAG, "value was null, using: " + titleStr);
        }

        IceLogger.d(TAG, "pushing value: " + titleStr);
        title.setText(IceHtmlRenderer.fromHtml(titleStr));
        titleStack.push(titleStr);
    }

    private void popTitle() {
        IceLogger.d(TAG, "popping value: " + titleStack.pop());
        title.setText(titleStack.peek());
    }

    public void popToBaseTitle() {
        String titleStr = titleStack.peekFirst();

        titleStack.clear();
        titleStack.push(titleStr);

        title.setText(titleStr);
    }

    /**
     * Does nothing until store info has loaded. When a separate signature dialog is configured,
     * the order dialog is opened from its signed callback; otherwise it opens at once.
     */
    public void doneWithOrder() {
        if (STORE_INFO != null) {
            final boolean showESignature = getResources().getBoolean(R.bool.display_separate_e_signature_dialog) &&
                    (GlobalSettings.getInstance().storesESignatureEnabled || GlobalSettings.getInstance().storesHotelInstructionsEnabled);
            // The order dialog gets skip_e_signature as true exactly when the separate signature
            // dialog was shown, so it does not ask for a signature again.
            final boolean skipESignature = showESignature;
            StoreESignatureDialogFragment.OnOrderSignedListener listener = () -> {
                Bundle args = new Bundle();
                args.putBoolean("skip_e_signature", skipESignature);
                // Anonymous pickup, when enabled and the cart's delivery option is "pickup" in any
                // case, sets overrideAuthentication to true; otherwise the value from the
                // launching intent is passed on.
                if(GlobalSettings.getInstance().storesAnonymousPickupEnabled && "pickup".equalsIgnoreCase(CART.deliveryOption)) {
                    args.putBoolean("overrideAuthentication", true);
                } else {
                    args.putBoolean("overrideAuthentication", overrideAuthentication);
                }
                StoreOrderDialogFragment fragment = new StoreOrderDialogFragment();
                fragment.setArguments(args);
                fragment.setOnIceDialogDismissListener(() -> {
                    // Order Dialog flags completion with this boolean.
                    if (fragment.orderComplete) {
                        // The cart is cleared before finish(), so with an empty cart finish's
                        // clear-cart confirmation does not appear after a completed order.
                        CART.clearCart();
                        finish();
                    }
                });
                fragment.show(getSupportFragmentManager(), "StoreOrderDialogFragment");

                // Offer upsell items for dining orders.
                if (CART.getItemCount() > 0 && STORE_TYPE.equals(StoreType.DINING)) {
                    new StoreUpsellDialogFragment().show(getSupportFragmentManager(), "StoreUpsellDialogFragment");
                }
            };
            if (showESignature) {
                StoreESignatureDialogFragment dialog = new StoreESignatureDialogFragment();
                dialog.setOnOrderSignedListener(listener);
                dialog.show(getSupportFragmentManager(), "StoreESignatureDialogFragment");
            } else {
                listener.onOrderSigned();
            }
        }
    }

    private void updateChangeDeliveryVisibility() {
        if (changeDelivery != null) {
            // The button shows only when the cart has items and there is more than one delivery
            // option to choose from.
            if (CART != null && CART.getItemCount() > 0 && areRemoteDeliveryOptionsAvailable()) {
                changeDelivery.setVisibility(View.VISIBLE);
            } else {
                changeDelivery.setVisibility(View.GONE);
            }
        }
    }

    private boolean areRemoteDeliveryOptionsAvailable() {
        return STORE_DELIVERY_INFO != null &&
                STORE_DELIVERY_INFO.deliverySelection != null &&
                STORE_DELIVERY_INFO.deliverySelection.options.size() > 1;
    }
}
