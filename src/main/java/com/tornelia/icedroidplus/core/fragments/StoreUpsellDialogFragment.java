/*
 * Offers store categories the guest has not yet ordered from, as an upsell dialog. onCreateView
 * sizes the window for tablet or phone. loadFragment wires up the views, then an AsyncTask posts
 * the language, the device id and the cart's order time to the categories service. The background
 * thread fills the shared categories field and removes categories already in the cart;
 * onPostExecute either shows the remaining categories or closes the dialog when there are none.
 * Tapping a category opens StoreCategoryItemsDialogFragment in upsell mode, and its completion
 * also closes this dialog.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.MenuAdapter;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.StoreCategory;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.List;

import org.joda.time.DateTimeZone;

public class StoreUpsellDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "StoreUpsellDialogFragment";

    /**
     * description and done are assigned only in loadFragment.
     */
    private TextView description;
    private Button done;
    private GridView categoryList;
    private LinearLayout content;
    private ProgressBar progress;
    /**
     * Written on the background thread and read in onPostExecute. It stays null when the service
     * call fails.
     */
    private List<GenericMenu> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads done and description, which are assigned only in loadFragment, so this method must run
     * after it.
     */
    @Override
    protected void setIceDescriptions() {
        done.setText(IceDescriptions.get("stores", "upsellDoneLabel"));
        description.setText(IceDescriptions.get("stores", "upsellText"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.store_upsell_dialog_fragment_layout);
        // Grab our window and fit the width/height based on resources
        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        // StoreUpsellDialog sizes differently depending on phone/tablet
        if (Utility.isTabletDevice(getActivity())) {
            // Tablets use the form dialog size with a dim value of 0.8
            int width = getResources()
                    .getInteger(R.integer.form_dialog_width);
            int height = getResources()
                    .getInteger(R.integer.form_dialog_height);
            // DIP converts the form size to pixels using the screen density, e.g. 600 at density
            // 2.0 gives 1200 px.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    width, getResources()
                            .getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    height, getResources()
                            .getDisplayMetrics());
            params.dimAmount = 0.8f;
        } else {
            // Phones need to fill the screen
            int width = getResources()
                    .getDisplayMetrics().widthPixels;
            int height = getResources()
                    .getDisplayMetrics().heightPixels;
            // PX leaves the value unchanged, so the dialog takes the full screen width and height
            // in pixels.
            params.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, width,
                    getResources()
                            .getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX, height,
                    getResources()
                            .getDisplayMetrics());
            params.dimAmount = 0.8f;
        }

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setCanceledOnTouchOutside(false);

        this.view.setLayoutParams(params);
        return this.view;
    }

    @Override
    protected void loadFragment() {
        view.findViewById(R.id.storeupselldialog_main).setBackground(mTheme.colorServicesBgGradient(context));
        view.findViewById(R.id.storeupselldialog_header).setBackground(mTheme.colorHeaderBgGradient(context));

        // Tablets get a close button in the header; phones instead give the done-button container
        // the header gradient.
        if (Utility.isTabletDevice(getActivity())) {
            ImageButton close = view.findViewById(R.id.storeupselldialog_close);
            close.setImageDrawable(mTheme.closePressedSelector(context));
            close.setOnClickListener(v -> dismissAllowingStateLoss());
        } else {
            view.findViewById(R.id.storeupselldialog_donecontainer).setBackground(mTheme.colorHeaderBgGradient(context));
        }

        done = view.findViewById(R.id.storeupselldialog_done);
        done.setBackground(mTheme.rectRoundCornerActiveColor(context));
        done.setOnClickListener(v -> completeUpsell());

        description = view.findViewById(R.id.storeupselldialog_description);

        categoryList = view.findViewById(R.id.storeupselldialog_categories);
        // Two columns on tablets, one on phones.
        categoryList.setNumColumns(Utility.isTabletDevice(getActivity()) ? 2 : 1);
        categoryList.setOnItemClickListener((parent, view, position, id) -> {
            //  when category tapped, load category items dialog
            GenericMenu category = (GenericMenu) parent.getItemAtPosition(position);

            Bundle args = new Bundle();
            args.putParcelable("category", category);
            args.putBoolean("upsell", true);

            StoreCategoryItemsDialogFragment catItemsDialog = new StoreCategoryItemsDialogFragment();
            catItemsDialog.setArguments(args);
            // When the category dialog completes, this upsell dialog is dismissed too.
            catItemsDialog.setOnStoreCategoryDialogCompletedListener(this::completeUpsell);
            catItemsDialog.show(getParentFragmentManager(), "StoreCategoryItemsDialogFragment");
        });

        content = view.findViewById(R.id.storeupselldialog_content);
        progress = view.findViewById(R.id.storeupselldialog_progress);

        // Runs on the thread pool executor rather than the default serial one, so it is not queued
        // behind other AsyncTasks.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // get categories for upsell
                JSONBuilder categoryRequest = new JSONBuilder();
                categoryRequest.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                categoryRequest.addField("device", GlobalSettings.getInstance().deviceId);
                // The cart's order time is converted to UTC before it is formatted into the
                // request.
                categoryRequest.addField("dateTime", IceCalendarManager.getDateTimeFormatICS("EH:m:s")
                        .print(StoreIceActivity.CART.orderDateTime.withZone(DateTimeZone.UTC)));

                ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl
                        + StoreIceActivity.STORE_TYPE.getStoreCategoriesUrl(), categoryRequest.toString());

                // On failure categories is left as it was, which on the first run is null, so
                // onPostExecute closes the dialog.
                if (response.success()) {
                    categories = StoreCategory.parseJsonList(response.mResponse);

                    // remove any categories with items in the cart
                    for (StoreItem item : StoreIceActivity.CART.getItems()) {
                        GenericMenu found = null;
                        for (GenericMenu category : categories) {
                            if (item.category.equals(category.name)) {
                                found = category;
                                break;
                            }
                        }

                        categories.remove(found);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // If the fragment is no longer attached to an activity when the task finishes, the
                // views are not updated.
                if (getActivity() != null) {
                    // An empty or null list means there is nothing to offer, so the dialog closes
                    // at once.
                    if (categories != null && categories.size() > 0) {
                        categoryList.setAdapter(new MenuAdapter(getActivity(), categories));
                        progress.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                    } else {
                        // nothing to upsell, so finish
                        completeUpsell();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The done button, completion of a category dialog and an empty category list all close the
     * dialog through this method.
     */
    private void completeUpsell() {
        dismissAllowingStateLoss();
    }
}
