/*
 * Shows the store items of one category in a dialog and lets the user close it with Done or, on
 * tablets, a back button. onCreate reads the category and an upsell flag from the arguments, and
 * onCreateView sizes and dims the dialog window. loadFragment themes the views, wires the buttons
 * and starts a background request for the category's items, built from the language, the category
 * id and the cart's order time in UTC. Items that come back are stamped with the category as their
 * menu ancestor, then shown in a grid through StoreItemsAdapter. If none come back, the dialog
 * dismisses itself.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.StoreItemsAdapter;
import com.tornelia.icedroidplus.core.domain.StoreCategory;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;
import com.tornelia.icedroidplus.core.utility.SnackBarUtils;

import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

public class StoreCategoryItemsDialogFragment extends BaseIceDialogFragment {
    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     * Constants
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     */
    public static final String TAG = "StoreCategoryItemsDialogFragment";

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     * Members
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     */
    private StoreCategory selectedCategory;
    /**
     * Assigned in loadFragment, and setIceDescriptions calls setText on it, so that label call
     * only works once loadFragment has run.
     */
    private ButtonPlus done;
    private GridView categoryItemList;
    private LinearLayout content;
    private ProgressBar progress;
    /**
     * Written on the background thread and read in onPostExecute. It stays null when the cart is
     * missing or the request fails, and either case closes the dialog.
     */
    private List<StoreItem> storeItems;
    /**
     * Optional. While null, Done only dismisses the dialog.
     */
    private OnStoreCategoryDialogCompletedListener onStoreCategoryDialogCompletedListener;
    /**
     * Read from the "upsell" argument, which is false when absent, and handed to the adapter.
     */
    private boolean isUpSell;

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     * Listeners
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     */
    private final StoreItemDetailDialogFragment.OnUpSellItemAddedListener onUpSellItemAddedListener = () -> {
        // show snackbar indicating successfully added to cart
        SnackBarUtils.showStoreItemAddedSnackbar(view.findViewById(R.id.storecategoryitemsdialog_mainContent), requireActivity());
    };

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     * Super Handlers
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "category" argument has to be supplied, because loadFragment reads its title, id and
        // name with no null check.
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            selectedCategory = getArguments().getParcelable("category");
            isUpSell = getArguments().getBoolean("upsell");
        }
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     * Init
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     */
    @Override
    protected void setIceDescriptions() {
        // Done Label
        done.setText(IceDescriptions.get("stores", "upsellDoneLabel"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call inflates the layout into the inherited view field, which is what this
        // method returns.
        super.onCreateView(inflater, R.layout.store_category_items_dialog_fragment_layout);

        // style dialog according to the device
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // On tablets the dialog gets a fixed size from integer resources in dp. For example, a
        // width of 600 at a density of 2.0 gives 1200 px.
        if (Utility.isTabletDevice(getActivity())) {
            int optimalWidth = getActivity().getResources().getInteger(R.integer.form_dialog_width);
            int optimalHeight = getActivity().getResources().getInteger(R.integer.form_dialog_height);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, optimalWidth, getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, optimalHeight, getActivity().getResources().getDisplayMetrics());
            params.dimAmount = 0.8f;
        } else {
            // On phones the raw display size in pixels is used. Converting from COMPLEX_UNIT_PX
            // leaves the value unchanged, so the dialog fills the screen.
            int optimalWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            int optimalHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, optimalWidth, getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, optimalHeight, getActivity().getResources().getDisplayMetrics());
            params.dimAmount = 0.8f;
        }

        // FLAG_DIM_BEHIND is what makes the 0.8 dimAmount darken the activity behind the dialog.
        // Outside touches are ignored, so only Done, back or an empty result closes it.
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setCanceledOnTouchOutside(false);
        view.setLayoutParams(params);

        return view;
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     * Listener Registration
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     */
    public void setOnStoreCategoryDialogCompletedListener(OnStoreCategoryDialogCompletedListener onStoreCategoryDialogCompletedListener) {
        // Only the most recently set listener is kept.
        this.onStoreCategoryDialogCompletedListener = onStoreCategoryDialogCompletedListener;
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     * Abstract Methods
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     */
    @Override
    protected void loadFragment() {
        // The backgrounds come from the inherited theme, so they follow the active colour scheme.
        view.findViewById(R.id.storecategoryitemsdialog_main).setBackground(mTheme.colorServicesBgGradient(context));
        view.findViewById(R.id.storecategoryitemsdialog_header).setBackground(mTheme.colorHeaderBgGradient(context));

        // Only the tablet path wires the back button. It closes the dialog without notifying the
        // completion listener.
        if (Utility.isTabletDevice(getActivity())) {
            ImageButton back = (ImageButton) view.findViewById(R.id.storecategoryitemsdialog_back);
            back.setImageDrawable(mTheme.navBackButtonSelector(context));

            back.setOnClickListener(v -> dismissAllowingStateLoss());
        } else {
            // Phones get the header gradient on the Done container instead.
            view.findViewById(R.id.storecategoryitemsdialog_donecontainer).setBackground(mTheme.colorHeaderBgGradient(context));
        }

        // done button handling
        done = view.findViewById(R.id.storecategoryitemsdialog_done);
        done.setBackground(mTheme.rectRoundCornerActiveColor(context));
        // The listener is notified before dismissal, so it runs while the fragment is still
        // attached.
        done.setOnClickListener(v -> {
            if (onStoreCategoryDialogCompletedListener != null) {
                onStoreCategoryDialogCompletedListener.onStoreCategoryDialogCompleted();
            }

            // dismissAllowingStateLoss avoids the exception a plain dismiss raises after the
            // activity has saved its state.
            dismissAllowingStateLoss();
        });

        // link asset(s)
        categoryItemList = view.findViewById(R.id.storecategoryitemsdialog_categoryitems);

        // set title
        ((TextView) view.findViewById(R.id.storecategoryitemsdialog_title)).setText(selectedCategory.title);

        // link content view
        content = (LinearLayout) view.findViewById(R.id.storecategoryitemsdialog_content);
        // The progress bar stays visible until onPostExecute swaps in the content.
        progress = (ProgressBar) view.findViewById(R.id.storecategoryitemsdialog_progress);

        // fetch the store items available in specified category
        new AsyncTask<StoreType, Void, Void>() {
            // params[0] is StoreIceActivity.STORE_TYPE, passed at execution, and it selects both
            // the endpoint path and how the response is parsed.
            @Override
            protected Void doInBackground(StoreType... params) {
                // ensure the cart is initialized
                IceStoreCartManager cart = StoreIceActivity.CART;
                // Without a cart there is no order time to send, so no request is made and
                // storeItems stays null, which leads to dismissal.
                if (cart == null) {
                    return null;
                }

                // construct the request body
                JSONBuilder requestBody = new JSONBuilder();
                requestBody.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                requestBody.addField("categoryId", selectedCategory.id);
                // The order time is converted to UTC before it is formatted, so the server
                // receives a zone-independent timestamp.
                DateTimeFormatter dateTimeFormatter = IceCalendarManager.getDateTimeFormatICS("EH:m:s");
                String orderDateTime = dateTimeFormatter.print(cart.orderDateTime.withZone(DateTimeZone.UTC));
                requestBody.addField("dateTime", orderDateTime);

                // create the correct url for the call
                String url = GlobalSettings.getInstance().icsUrl + params[0].getStoreItemsByCategoryUrl();

                // post the request
                ServiceResponse response = Utility.post(url, requestBody.toString());

                // On a failed response storeItems is left untouched, so on the first load it is
                // still null.
                if (response.success()) {
                    // parse the response accordingly
                    storeItems = StoreItem.parseJsonList(response.mResponse, params[0]);

                    // assign ancestor(s) to items
                    for (StoreItem item : storeItems) {
                        // Both menu ids are set to the same category id because this dialog
                        // browses a single category rather than a menu tree.
                        item.topMenuId = selectedCategory.id;
                        item.subMenuId = selectedCategory.id;
                        item.subMenuName = selectedCategory.name;
                        // Every item fetched here is flagged upsell.
                        item.upsell = true;
                    }
                }

                // Returning null is all that Void needs; results travel through the storeItems
                // field instead.
                return null;
            }

            // Runs on the main thread after the request, so views can be touched here.
            @Override
            protected void onPostExecute(Void aVoid) {
                // The fragment may have been detached while the request ran. In that case
                // getActivity is null and no views are updated.
                if (StoreCategoryItemsDialogFragment.this.getActivity() == null) {
                    return;
                }

                // A null list (no cart or a failed call) and an empty list are treated alike:
                // there is nothing to pick, so the dialog closes.
                if (storeItems == null || storeItems.size() <= 0) {
                    // close the dialog if no items exist to display
                    dismissAllowingStateLoss();
                } else {
                    // set the adapter for the list
                    categoryItemList.setAdapter(new StoreItemsAdapter(StoreCategoryItemsDialogFragment.this.getActivity(), storeItems, isUpSell, onUpSellItemAddedListener));
                    // show content
                    progress.setVisibility(View.GONE);
                    // The progress bar is hidden and the content shown only after the adapter is
                    // set, so the grid never appears empty.
                    content.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, StoreIceActivity.STORE_TYPE);
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     * Interfaces
     * - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
     */
    public interface OnStoreCategoryDialogCompletedListener {
        /**
         * Called only when Done is tapped, never through back or an empty result.
         */
        void onStoreCategoryDialogCompleted();
    }
}
