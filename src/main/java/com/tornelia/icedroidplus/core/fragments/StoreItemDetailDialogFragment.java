/*
 * Shows one store item in a dialog where the guest sets quantity, notes and option-set modifiers,
 * plus date, time, therapist gender and upgrade for spa stores, and a reservation name and email
 * when the spa store is integrated. onCreate reads the item from the arguments. loadFragment binds
 * views and fetches missing option sets in the background, after which loadDynamicViews lays out
 * the option rows and enables add. Add runs valid(), then either posts an availability check or
 * commits straight to the shared cart or an edit listener. Pickers share state through
 * selectedDateTime, selectedOption and the item itself.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tornelia.android.widget.ActiveLinearLayout;
import com.tornelia.android.widget.DatePicker;
import com.tornelia.android.widget.IceScrollView;
import com.tornelia.android.widget.OptionsPicker;
import com.tornelia.android.widget.PopupWindowPlus;
import com.tornelia.android.widget.TimePicker;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.OptionsListAdapter;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.OptionSet;
import com.tornelia.icedroidplus.core.domain.OptionSetModifier;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.domain.StoreItemAvailability;
import com.tornelia.icedroidplus.core.domain.StoreItemUpgrade;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.IceValidator;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceTimeoutManager;
import com.tornelia.icedroidplus.core.utility.listeners.SimpleTextWatcher;
import com.squareup.picasso.Callback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;

/**
 * Reads store type and store info from static fields on StoreIceActivity throughout, so those must
 * be set before the dialog is shown; the layout differs between tablet (close button, two columns
 * per row) and phone (title bar, scroll view, one column).
 */
public class StoreItemDetailDialogFragment extends BaseIceDialogFragment {
    public static final String TAG = "StoreItemDetailDialogFragment";

    /**
     * True when the dialog edits an item already in the cart: the result is reported through
     * onStoreItemUpdatedListener instead of being added to the cart.
     */
    boolean editMode;
    /**
     * The item every selection is written into; option sets, upgrades and the spa gender are
     * changed on it directly while the dialog is open, and quantity, notes and date are copied in
     * when add succeeds.
     */
    StoreItem storeItem;
    private String title;
    boolean isUpSell;
    View content;
    LinearLayout errorLayout;
    private TextView errorLabel;
    ProgressBar progress;
    Button add;
    private TextView quantityHeader;
    private TextView quantity;
    private EditText specialInstructions;
    private ActiveLinearLayout minusQuantity;
    private LayoutInflater inflater;
    private TextView calories;
    private TextView fat;
    private TextView carbs;
    private LinearLayout nutritionInfo;
    private PopupWindow optionsPw;
    private PopupWindow datePickerPw;
    private PopupWindow timePickerPw;
    /**
     * The chosen spa appointment. It is seeded by calculateFirstAvailableDateTime, replaced by the
     * date picker, the time picker and the availability dialog, copied into itemDateTime on add,
     * and printed with format for the availability request.
     */
    DateTime selectedDateTime;
    private TextView dateHeader;
    private TextView dateError;
    private TextView date;
    private TextView timeHeader;
    private TextView timeError;
    TextView time;
    private TextView specialInstructionsHeader;
    private TextView price;

    //spa fields
    String selectedOption;
    /**
     * Prints the appointment in UTC as weekday, month, day, 24-hour time, year and zone for the
     * SelectDateTime field of the availability request.
     */
    final DateTimeFormatter format = IceCalendarManager.getDateTimeFormatICS("E MMM d H:mm:ss yyyy z").withZoneUTC();
    private TextView reservationEmailHeader;
    /**
     * Bound only for integrated spa stores and null otherwise; each read sits behind the same
     * integrated check.
     */
    EditText reservationEmail;
    private TextView reservationEmailError;
    private TextView reservationNameHeader;
    EditText reservationName;
    private TextView reservationNameError;

    private OnUpSellItemAddedListener onUpSellItemAddedListener;
    /**
     * Called only in edit mode, after validation and, for integrated spa stores, after a
     * reservation id comes back.
     */
    OnStoreItemUpdatedListener onStoreItemUpdatedListener;

    /**
     * Vertical offsets of fields that failed validation, refilled by each valid() call;
     * scrollToRequired sorts them and scrolls to the smallest, which is the topmost error.
     */
    private ArrayList<Integer> scrollablePositions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments supply the item and the flags; without arguments storeItem stays null and
        // later view binding cannot proceed.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            editMode = getArguments().getBoolean("edit");
            storeItem = getArguments().getParcelable("item");
            title = getArguments().getString("title");
            isUpSell = getArguments().getBoolean("upsell");
            // In add mode the dialog works on storeItem.clone() rather than the parceled instance,
            // and that clone is what goes into the cart. Edit mode keeps the parceled instance.
            if (!editMode) {
                storeItem = storeItem.clone();
            }
            // Reports the selection only on first creation, so recreating the dialog after a
            // configuration change does not report the same item again.
            if (savedInstanceState == null) {
                ActivityAccess.getInstance().onItemSelected(storeItem);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports closing with the same storeItem instance given to onItemSelected, whether the
        // dialog ended by add, close or system dismissal.
        ActivityAccess.getInstance().onItemClosed(storeItem);
    }

    @Override
    protected void setIceDescriptions() {
        // Reads views such as add and quantityHeader that loadFragment assigns, so those must be
        // bound before this runs.
        add.setText(IceDescriptions.get("stores", "addItemLabel"));
        quantityHeader.setText(IceDescriptions.get("stores", "quantityLabel"));
        specialInstructionsHeader.setText(IceDescriptions.get("stores", "specialInstructionsLabel"));
        // Nutrition lines are built as bold label, dash, value; items without nutrition data hide
        // the whole block.
        if (storeItem.nutritional) {
            calories.setText(IceHtmlRenderer.fromHtml("<b>" + IceDescriptions.get("stores", "caloriesLabel") + "</b> - " + storeItem.calories));
            fat.setText(IceHtmlRenderer.fromHtml("<b>" + IceDescriptions.get("stores", "fatLabel") + "</b> - " + storeItem.fat));
            carbs.setText(IceHtmlRenderer.fromHtml("<b>" + IceDescriptions.get("stores", "carbsLabel") + "</b> - " + storeItem.carbs));
        } else {
            nutritionInfo.setVisibility(View.GONE);
        }
        dateHeader.setText(IceDescriptions.get("stores", "dateHeaderLabel"));
        timeHeader.setText(IceDescriptions.get("stores", "timeHeaderLabel"));
        // The reservation headers are bound only under this same spa-and-integrated condition in
        // loadFragment, so the guard keeps their setText calls from touching unbound views.
        if (StoreType.SPA.equals(StoreIceActivity.STORE_TYPE) && StoreIceActivity.STORE_INFO != null && StoreIceActivity.STORE_INFO.integrated) {
            reservationNameHeader.setText(IceDescriptions.get("stores", "reservationNameHeaderLabel"));
            reservationEmailHeader.setText(IceDescriptions.get("stores", "reservationEmailHeaderLabel"));
        }
        errorLabel.setText(IceDescriptions.get("request", "errorText"));
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflates this layout through the base class; the window sizing below then adjusts the
        // dialog that hosts it.
        super.onCreateView(inflater, R.layout.store_item_detail_dialog_fragment_layout);
        // Retrieve layout parameters
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Tablet or phone
        if (Utility.isTabletDevice(getActivity())) {
            // Size the dialog from the configured dimensions
            int dialogWidth = getActivity().getResources().getInteger(R.integer.form_dialog_width);
            // Tablet size comes from integer resources in dp. For example 600 dp on a screen with
            // density 2.0 becomes 1200 px.
            int dialogHeight = getActivity().getResources().getInteger(R.integer.form_dialog_height);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialogWidth, getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialogHeight, getActivity().getResources().getDisplayMetrics());
            params.dimAmount =  0.8f;
        } else {
            // Phone mode
            int dialogWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            // Phone size is the full display in pixels; applyDimension with COMPLEX_UNIT_PX
            // returns the value unchanged, so the dialog fills the screen.
            int dialogHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dialogWidth, getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dialogHeight, getActivity().getResources().getDisplayMetrics());
            params.dimAmount =  0.8f;
        }
        // Apply the new attributes to the dialog.
        getDialog().getWindow().setAttributes(params);
        // Dims the activity behind at the 0.8 level set above on both device types.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Outside touches do not cancel, so the dialog ends only through add, the tablet close
        // button, back or code.
        getDialog().setCanceledOnTouchOutside(false);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    protected void loadFragment() {
        // Binds header styling, the add button and its submit flow, static item text, quantity and
        // notes controls, spa date, time and reservation fields, then loads the image and starts
        // the option-set fetch.
        view.findViewById(R.id.storeitemdetaildialog_header).setBackground(mTheme.colorHeaderBgGradient(context));
        view.findViewById(R.id.storeitemdetaildialog_imagegradient).setBackground(mTheme.blackTransGradient(context));
        final ImageView image = (ImageView) view.findViewById(R.id.storeitemdetaildialog_image);
        final RelativeLayout imageContainer = (RelativeLayout) view.findViewById(R.id.storeitemdetaildialog_imagecontainer);

        errorLayout = (LinearLayout) view.findViewById(R.id.storeitemdetaildialog_error);
        errorLabel = (TextView) view.findViewById(R.id.storeitemdetaildialog_errorlabel);

        add = (Button) view.findViewById(R.id.storeitemdetaildialog_add);
        add.setBackground(mTheme.rectRoundCornerActiveColor(context));
        // Stays disabled until the option-set task's onPostExecute has built the option fields, so
        // valid() never runs against option sets whose views do not exist yet.
        add.setEnabled(false);
        add.setOnClickListener(v -> {
            // Disabling on each tap keeps repeated taps from adding the item twice; the invalid
            // path and the delayed restore after an availability answer enable it again.
            add.setEnabled(false);
            if (valid()) {
                // Quantity is read back from the label that the plus and minus buttons keep
                // updated, not from storeItem, so unsaved taps only take effect here.
                storeItem.quantity = Integer.parseInt(quantity.getText().toString());
                storeItem.setUserInstructions(specialInstructions.getText().toString());
                storeItem.itemDateTime = selectedDateTime;
                // The gender code is copied only for spa stores, where addGenderField and the
                // gender picker keep selectedOption in step.
                if (StoreIceActivity.STORE_TYPE.equals(StoreType.SPA)) {
                    storeItem.selectedSpaGender = selectedOption;
                }
                // Integrated spa stores must have the server confirm the slot before the item is
                // committed; other stores commit at once in the else branch.
                if (StoreIceActivity.STORE_TYPE.equals(StoreType.SPA) && StoreIceActivity.STORE_INFO.integrated) {
                    new AsyncTask<Object, Object, StoreItemAvailability>() {
                        @Override
                        protected void onPreExecute() {
                            // Hides the form behind the progress bar while the request runs; every
                            // non-null result restores it through the delayed post below.
                            content.setVisibility(View.GONE);
                            progress.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected StoreItemAvailability doInBackground(Object[] params) {
                            // Posts charge code, guest id, UTC time, gender code, name and email;
                            // a non-OK status gives null, which onPostExecute treats as an error.
                            JSONBuilder builder = new JSONBuilder();
                            builder.addField("ChargeCode", storeItem.chargeCode);
                            builder.addField("guestId", GuestUserInfo.getInstance().guestUserId);
                            builder.addField("SelectDateTime", format.print(selectedDateTime));
                            // "N" is sent when no gender was chosen, the same code addGenderField
                            // uses for no preference.
                            builder.addField("Therapist", selectedOption != null ? selectedOption : "N");
                            builder.addField("GuestName", reservationName.getText().toString());
                            builder.addField("Email", reservationEmail.getText().toString());

                            ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSSpaService.asmx/CheckActivityAvailabilityInfo", builder.toString());
                            return response.isStatusOk() ? StoreItemAvailability.parseJson(response.mResponse) : null;
                        }

                        @Override
                        protected void onPostExecute(StoreItemAvailability result) {
                            // A failed request shows the error panel and hides add. The early
                            // return skips the delayed restore, so the form stays hidden and add
                            // stays disabled.
                            if (result == null) {
                                progress.setVisibility(View.GONE);
                                add.setVisibility(View.INVISIBLE);
                                errorLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                            // A non-empty reservation id means the slot was booked: name and email
                            // are stored joined by a newline, the item is committed as an edit or
                            // a cart add, and the dialog closes.
                            if (!Utility.isStringNullOrEmpty(result.reservationId)) {
                                storeItem.extraReservationInfo = reservationName.getText().toString();
                                storeItem.extraReservationInfo += "\n";
                                storeItem.extraReservationInfo += reservationEmail.getText().toString();
                                storeItem.reservationId = result.reservationId;
                                if (editMode) {
                                    if (onStoreItemUpdatedListener != null) {
                                        onStoreItemUpdatedListener.onItemUpdated();
                                    }
                                } else {
                                    StoreIceActivity.CART.addItem(storeItem, isUpSell);
                                }
                                dismissAllowingStateLoss();
                            } else if (getActivity() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("storeItem", storeItem);
                                bundle.putParcelable("availability", result);
                                final StoreItemAvailabilityDialogFragment detail = new StoreItemAvailabilityDialogFragment();
                                detail.setArguments(bundle);
                                detail.setOnAvailableTimeSelectedListener(dateTime -> {
                                    time.setText(IceCalendarManager.printTimeWithLocale(context, dateTime));
                                    selectedDateTime = dateTime;
                                });
                                detail.show(getActivity().getSupportFragmentManager(), "StoreItemAvailabilityDialogFragment");
                            }
                            // Runs after both the booked and the not-booked branches, restoring
                            // the form half a second later so the guest can press add again with
                            // the new time.
                            view.postDelayed(() -> {
                                progress.setVisibility(View.GONE);
                                content.setVisibility(View.VISIBLE);
                                add.setEnabled(true);
                            }, 500);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Non-integrated stores commit without a server check: edits go to the
                    // listener, and new items are added to the cart.
                    if (editMode) {
                        if (onStoreItemUpdatedListener != null) {
                            onStoreItemUpdatedListener.onItemUpdated();
                        }
                    } else {
                        StoreIceActivity.CART.addItem(storeItem, isUpSell);
                        if (StoreIceActivity.STORE_TYPE.equals(StoreType.SPA)) {
                            StoreIceActivity.CART.getItemCount();
                        }
                        // The upsell listener fires only for new upsell items on this path, not
                        // for edits or integrated spa bookings.
                        if (isUpSell && onUpSellItemAddedListener != null) {
                            onUpSellItemAddedListener.onUpSellItemAdded();
                        }
                    }
                    dismissAllowingStateLoss();
                }
            } else {
                // On failure, scrolls to the topmost error and re-enables add so the guest can
                // correct it and retry.
                scrollToRequired();
                add.setEnabled(true);
            }

        });

        TextView name = (TextView) view.findViewById(R.id.storeitemdetaildialog_name);
        name.setText(storeItem.name);

        TextView description = (TextView) view.findViewById(R.id.storeitemdetaildialog_description);
        description.setText(storeItem.description);
        // The untrimmed text set above is replaced by a trimmed copy when there is a description,
        // and the view is hidden when it is null or empty.
        if (storeItem.description != null && !storeItem.description.isEmpty()) {
            description.setText(storeItem.description.trim());
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }

        price = (TextView) view.findViewById(R.id.storeitemdetaildialog_price);
        // A price above zero is shown as currency; zero or a negative value shows the
        // complimentary label instead.
        if (storeItem.price.value.compareTo(BigDecimal.ZERO) > 0) {
            price.setText(storeItem.price.toCurrencyString());
        } else {
            price.setText(IceDescriptions.get("currency", "complimentaryItemLabel"));
        }


        content = view.findViewById(R.id.storeitemdetaildialog_content);
        progress = (ProgressBar) view.findViewById(R.id.storeitemdetaildialog_progress);

        quantityHeader = (TextView) view.findViewById(R.id.storeitemdetaildialog_quantityheader);
        quantity = (TextView) view.findViewById(R.id.storeitemdetaildialog_quantity);
        quantity.setBackground(mTheme.rectGradientForm(context));
        quantity.setText(IceNumberManager.formatNumber(storeItem.quantity));

        specialInstructionsHeader = (TextView) view.findViewById(R.id.storeitemdetaildialog_specialinstructionsheader);
        specialInstructions = (EditText) view.findViewById(R.id.storeitemdetaildialog_specialinstructions);
        specialInstructions.setBackground(mTheme.rectRoundCornerGradientForm(context));
        specialInstructions.setText(storeItem.getUserInstructions());
        // Reports the starting notes once so the listener has a value even if the guest never
        // edits them.
        ActivityAccess.getInstance().onNotesChanged(storeItem, storeItem.getUserInstructions());
        specialInstructions.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reports the new notes and restarts the inactivity timers at dim level
                // 2, so typing keeps the screen from timing out.
                super.afterTextChanged(s);
                ActivityAccess.getInstance().onNotesChanged(storeItem, s);
                IceTimeoutManager.getInstance().setDimLevel(requireActivity(), requireActivity().getWindow(), 2);
                IceTimeoutManager.getInstance().startTimer(requireActivity());
                IceTimeoutManager.getInstance().startWindowTimer(requireActivity(), requireActivity().getWindow());
            }
        });

        ActiveLinearLayout plusQuantity = (ActiveLinearLayout) view.findViewById(R.id.storeitemdetaildialog_plusquantity);
        plusQuantity.setBackground(mTheme.buttonBgRightPressedFormSelector(context));
        // Plus has no upper limit. Going from 1 to 2 re-enables minus, which is disabled at 1.
        plusQuantity.setOnClickListener(v -> {
            int qty = Integer.parseInt(quantity.getText().toString());
            if (qty == 1) {
                minusQuantity.setAlpha(1.0f);
                minusQuantity.setEnabled(true);
            }
            quantity.setText(IceNumberManager.formatNumber(qty + 1));
        });

        minusQuantity = (ActiveLinearLayout) view.findViewById(R.id.storeitemdetaildialog_minusquantity);
        minusQuantity.setBackground(mTheme.buttonBgLeftPressedFormSelector(context));
        // Minus starts enabled only when the stored quantity is above 1.
        minusQuantity.setAlpha(storeItem.quantity > 1 ? 1.0f : 0.5f);
        minusQuantity.setEnabled(storeItem.quantity > 1);
        // Going from 2 to 1 disables minus, so these buttons never take quantity below 1. From 3
        // it drops to 2 and minus stays enabled.
        minusQuantity.setOnClickListener(v -> {
            int qty = Integer.parseInt(quantity.getText().toString());
            if (qty == 2) {
                minusQuantity.setAlpha(0.5f);
                minusQuantity.setEnabled(false);
            }
            quantity.setText(IceNumberManager.formatNumber(qty - 1));
        });

        // Non-item entries keep their stored quantity: the label and both buttons are dimmed and
        // the buttons disabled.
        if (!storeItem.isItem) {
            quantity.setAlpha(0.25f);
            plusQuantity.setAlpha(0.25f);
            plusQuantity.setEnabled(false);
            minusQuantity.setAlpha(0.25f);
            minusQuantity.setEnabled(false);
        }

        nutritionInfo = (LinearLayout) view.findViewById(R.id.storeitemdetaildialog_nutritioninfo);
        calories = (TextView) view.findViewById(R.id.storeitemdetaildialog_calories);
        fat = (TextView) view.findViewById(R.id.storeitemdetaildialog_fat);
        carbs = (TextView) view.findViewById(R.id.storeitemdetaildialog_carbs);

        LinearLayout dateTimeFields = (LinearLayout) view.findViewById(R.id.storeitemdetaildialog_datetimefields);
        view.findViewById(R.id.storeitemdetaildialog_datebg).setBackground(mTheme.fieldBgSelector(context));

        dateHeader = (TextView) view.findViewById(R.id.storeitemdetaildialog_dateheader);
        dateError = (TextView) view.findViewById(R.id.storeitemdetaildialog_dateerror);
        date = (TextView) view.findViewById(R.id.storeitemdetaildialog_date);
        date.setHintTextColor(mTheme.textHintSelector(context));
        // The date label and its icon share one listener, so either opens the date picker.
        date.setOnClickListener(dateFieldClickListener);
        ((ImageView) view.findViewById(R.id.storeitemdetaildialog_imgDatePicker)).setOnClickListener(dateFieldClickListener);

        view.findViewById(R.id.storeitemdetaildialog_timebg).setBackground(mTheme.fieldBgSelector(context));
        timeHeader = (TextView) view.findViewById(R.id.storeitemdetaildialog_timeheader);
        timeError = (TextView) view.findViewById(R.id.storeitemdetaildialog_timeerror);
        time = (TextView) view.findViewById(R.id.storeitemdetaildialog_time);
        time.setHintTextColor(mTheme.textHintSelector(context));
        // The time label and its icon share one listener, so either opens the time picker.
        time.setOnClickListener(timeClickFieldListener);
        ((ImageView) view.findViewById(R.id.imgTimePicker)).setOnClickListener(timeClickFieldListener);
        // Only tablets get the close button. Phones set the title and hand the scroll view and
        // image to the base class; on tablets iceScrollView stays unset, so getRelativeTop returns
        // 0 and scrollToRequired does nothing.
        if (Utility.isTabletDevice(getActivity())) {
            ImageButton close = view.findViewById(R.id.storeitemdetaildialog_close);
            close.setImageDrawable(mTheme.closePressedSelector(context));
            close.setOnClickListener(v -> dismissAllowingStateLoss());
        } else {
            view.findViewById(R.id.storeitemdetaildialog_addcontainer).setBackground(mTheme.colorHeaderBgGradient(context));
            ((TextView)view.findViewById(R.id.storeitemdetaildialog_title)).setText(title);
            this.iceScrollView = (IceScrollView) view.findViewById(R.id.storeitemdetaildialog_scrollview);
            baseImage = image;
        }

        // Spa stores show the date and time fields and prefill them with the first slot that fits
        // lead time and opening hours.
        if (StoreIceActivity.STORE_TYPE.equals(StoreType.SPA)) {
            dateTimeFields.setVisibility(View.VISIBLE);
            calculateFirstAvailableDateTime();
            // Reservation name and email fields exist only for integrated spa stores; valid() and
            // the availability request read them under the same check.
            if (StoreIceActivity.STORE_INFO.integrated) {
                view.findViewById(R.id.storeitemdetaildialog_reservationfields).setVisibility(View.VISIBLE);
                view.findViewById(R.id.storeitemdetaildialog_reservationbg).setBackground(mTheme.fieldBgSelector(context));
                reservationNameHeader = (TextView) view.findViewById(R.id.storeitemdetaildialog_reservationnameheader);
                reservationName = (EditText) view.findViewById(R.id.storeitemdetaildialog_reservationname);
                reservationName.setHintTextColor(mTheme.textHintSelector(context));
                reservationNameError = (TextView) view.findViewById(R.id.storeitemdetaildialog_reservationnameerror);
                view.findViewById(R.id.storeitemdetaildialog_reservationemailbg).setBackground(mTheme.fieldBgSelector(context));
                reservationEmailHeader = (TextView) view.findViewById(R.id.storeitemdetaildialog_reservationemailheader);
                reservationEmail = (EditText) view.findViewById(R.id.storeitemdetaildialog_reservationemail);
                reservationEmail.setHintTextColor(mTheme.textHintSelector(context));
                reservationEmailError = (TextView) view.findViewById(R.id.storeitemdetaildialog_reservationemailerror);
            }
        }

        // The image container is shown only when the large image loads and is hidden on error, so
        // items without a usable image show no empty frame.
        IceImageManager.getInstance().loadImage(context, storeItem.imageXLarge, image, false, new ColorDrawable(mTheme.getStyleColor(context, R.attr.image_bg)),  new Callback() {
            @Override
            public void onSuccess() {
                imageContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                imageContainer.setVisibility(View.GONE);
            }
        });

        //load option sets
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object[] objects) {
                // The network is used only when the item has no option sets yet, so an item edited
                // with its sets already loaded skips it. Each store type posts the language and
                // the item id under its own key; a failed response leaves optionSets as it was,
                // and other store types post nothing.
                if (storeItem.optionSets == null || storeItem.optionSets.size() == 0) {
                    JSONBuilder builder;
                    ServiceResponse response;
                    switch (StoreIceActivity.STORE_TYPE) {
                        case DINING:
                            builder = new JSONBuilder();
                            builder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                            builder.addField("DiningItemId", storeItem.id);
                            response = Utility.post(GlobalSettings.getInstance().icsUrl + StoreIceActivity.STORE_TYPE.getStoreOptionSetsUrl(), builder.toString());
                            if (response.success()) {
                                storeItem.optionSets = OptionSet.parseJsonList(response.mResponse, StoreIceActivity.STORE_TYPE);
                            }
                            break;
                        case LAUNDRY_VALET:
                            builder = new JSONBuilder();
                            builder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                            builder.addField("LaundryItemId", storeItem.id);
                            response = Utility.post(GlobalSettings.getInstance().icsUrl + StoreIceActivity.STORE_TYPE.getStoreOptionSetsUrl(), builder.toString());
                            if (response.success()) {
                                storeItem.optionSets = OptionSet.parseJsonList(response.mResponse, StoreIceActivity.STORE_TYPE);
                            }
                            break;
                        case SPA:
                            builder = new JSONBuilder();
                            builder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                            builder.addField("SpaItemId", storeItem.id);
                            response = Utility.post(GlobalSettings.getInstance().icsUrl + StoreIceActivity.STORE_TYPE.getStoreOptionSetsUrl(), builder.toString());
                            if (response.success()) {
                                storeItem.optionSets = OptionSet.parseJsonList(response.mResponse, StoreIceActivity.STORE_TYPE);
                            }
                            break;
                        case CUSTOM:
                            builder = new JSONBuilder();
                            builder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                            builder.addField("StoreItemId", storeItem.id);
                            response = Utility.post(GlobalSettings.getInstance().icsUrl + StoreIceActivity.STORE_TYPE.getStoreOptionSetsUrl(), builder.toString());
                            if (response.success()) {
                                storeItem.optionSets = OptionSet.parseJsonList(response.mResponse, StoreIceActivity.STORE_TYPE);
                            }
                            break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The only place add is first enabled, after loadDynamicViews has created the
                // option fields that valid() looks up by id.
                loadDynamicViews();
                progress.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                add.setEnabled(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void calculateFirstAvailableDateTime() {
        // The earliest slot is now plus lead time, moved forward to the next 5-minute mark, and
        // never before today's start time.
        DateTime now = IceCalendarManager.getTrimmedInstance();
        now = now.plusMinutes(storeItem.leadTime);
        final int MINUTES_INTERVAL = 5;
        // Always moves forward, even on a boundary: minute 2 gives 10:05, and minute 5 gives
        // 10:10, because 5 - 0 adds five minutes.
        DateTime roundedNow = now.plusMinutes(MINUTES_INTERVAL - (now.getMinuteOfHour() % MINUTES_INTERVAL));
        final DateTime parsedStartTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseDateTime(storeItem.startTime);
        // Start and end are read as clock times in h:mm a form and placed on today's date from
        // getTrimmedInstance.
        DateTime firstStartTime = IceCalendarManager.getTrimmedInstance().withHourOfDay(parsedStartTime.getHourOfDay()).withMinuteOfHour(parsedStartTime.getMinuteOfHour());
        final DateTime parsedEndTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseDateTime(storeItem.endTime);
        DateTime finalEndTime = IceCalendarManager.getTrimmedInstance().withHourOfDay(parsedEndTime.getHourOfDay()).withMinuteOfHour(parsedEndTime.getMinuteOfHour());
        DateTime defaultDateTime = firstStartTime.isBefore(roundedNow) ? roundedNow : firstStartTime;
        // When the candidate is past today's end, tomorrow's start is used. For example, with
        // hours 9:00 AM to 6:00 PM, 30 minutes lead and the time 5:50 PM, the candidate is 6:25
        // PM, so the slot becomes 9:00 AM tomorrow.
        if (finalEndTime.getMillis() < defaultDateTime.getMillis()) {
            selectedDateTime = firstStartTime.plusDays(1);
            ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
            date.setText(IceCalendarManager.printDateWithLocale(selectedDateTime));
            time.setText(IceCalendarManager.printTimeWithLocale(context, selectedDateTime));
        } else {
            date.setText(IceCalendarManager.printDateWithLocale(defaultDateTime));
            time.setText(IceCalendarManager.printTimeWithLocale(context, defaultDateTime));
            selectedDateTime = defaultDateTime;
            ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
        }
    }

    /**
     * Without an attached activity nothing is built. Tablet rows are horizontal with weight-1
     * columns, so two fields share a row; phone rows are vertical with full-width fields. New rows
     * go before the last child of fieldsLayout, keeping that child at the bottom.
     */
    private void loadDynamicViews() {
        Activity activity = getActivity();
        if (activity != null) {
            int orientation = Utility.isTabletDevice(activity) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
            boolean isTablet = Utility.isTabletDevice(activity);
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View fieldView;
            LinearLayout fieldsLayout = (LinearLayout) view.findViewById(R.id.storeitemdetaildialog_fields);

            LinearLayout fieldsRow = (LinearLayout) fieldsLayout.findViewById(R.id.storeitemdetaildialog_fieldsfirstrow);
            // A 10 dp margin converted to pixels for the current density, applied to every field.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams columnParams;
            if (Utility.isTabletDevice(activity)) {
                //tablet
                columnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            } else {
                //phone
                columnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            columnParams.setMargins(margin, margin, margin, margin);
            LinearLayout rowLayout;
            OptionSet optionSet;
            TextView fieldText;
            // Set 0 goes in the existing first row; the loop then fills new rows two sets at a
            // time (1 and 2, 3 and 4, and so on), and gender and upgrade fields take any free slot
            // after the last set.
            if (storeItem.optionSets.size() > 0) {
                // add first option
                optionSet = storeItem.optionSets.get(0);
                fieldView = layoutInflater.inflate(R.layout.store_option_set_field_layout, null);
                // The view id is the option set's hash, which valid() uses with findViewById to
                // find this field and show its minimum-selection error.
                fieldView.setId(optionSet.getIdHash());
                // set header name
                ((TextView) fieldView.findViewById(R.id.storeoptionsetfield_header)).setText(optionSet.name);
                // set clickable text
                fieldText = (TextView) fieldView.findViewById(R.id.storeoptionsetfield_field);
                fieldText.setBackground(mTheme.rectRoundCornerGradientForm(context));
                fieldText.setText(generateOptionSetString(0));
                // set onClick to open a new screen with all the options
                fieldText.setOnClickListener(getOptionSetClickListener(0, fieldView));
                // add view to the first row
                fieldsRow.addView(fieldView, columnParams);

                // add rows for other options
                for (int i = 1; i < storeItem.optionSets.size(); i += 2) {
                    rowLayout = new LinearLayout(activity);
                    rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    rowLayout.setOrientation(orientation);
                    fieldsLayout.addView(rowLayout, fieldsLayout.getChildCount() - 1);
                    optionSet = storeItem.optionSets.get(i);
                    fieldView = layoutInflater.inflate(R.layout.store_option_set_field_layout, null);
                    fieldView.setId(optionSet.getIdHash());
                    // set header name
                    ((TextView) fieldView.findViewById(R.id.storeoptionsetfield_header)).setText(optionSet.name);
                    // set clickable text
                    fieldText = (TextView) fieldView.findViewById(R.id.storeoptionsetfield_field);
                    fieldText.setBackground(mTheme.rectRoundCornerGradientForm(context));
                    fieldText.setText(generateOptionSetString(i));
                    // set onClick to open a new screen with all the options
                    fieldText.setOnClickListener(getOptionSetClickListener(i, fieldView));
                    // add view to the row
                    rowLayout.addView(fieldView, columnParams);
                    // A second set fits in this row when index i+1 exists.
                    if (i + 1 < storeItem.optionSets.size()) {
                        // There are more fields to add
                        int optionIndex = i + 1;
                        optionSet = storeItem.optionSets.get(optionIndex);
                        fieldView = layoutInflater.inflate(R.layout.store_option_set_field_layout, null);
                        fieldView.setId(optionSet.getIdHash());
                        // set header name
                        ((TextView) fieldView.findViewById(R.id.storeoptionsetfield_header)).setText(optionSet.name);
                        // set clickable text
                        fieldText = (TextView) fieldView.findViewById(R.id.storeoptionsetfield_field);
                        fieldText.setBackground(mTheme.rectRoundCornerGradientForm(context));
                        fieldText.setText(generateOptionSetString(optionIndex));
                        // set onClick to open a new screen with all the options
                        fieldText.setOnClickListener(getOptionSetClickListener(optionIndex, fieldView));
                        // add view to the row
                        rowLayout.addView(fieldView, columnParams);
                        // was the next index the last one in the array: add gender and upgrade
                        if (i + 2 == storeItem.optionSets.size()) {
                            //this is the last option and is even number, add gender and upgrades fields on a new row
                            IceLogger.d(TAG, "add gender and upgrade on new row");
                            LinearLayout lastRow = new LinearLayout(activity);
                            lastRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            lastRow.setOrientation(orientation);
                            // Both fields are tried; each returns false and adds nothing when it
                            // does not apply to this item or store.
                            boolean genderAdded = addGenderField(lastRow, columnParams);
                            boolean upgradeAdded = addUpgradeField(lastRow, columnParams);

                            // The row is attached only when it got at least one field, so no empty
                            // row is left in the layout.
                            if (genderAdded || upgradeAdded) {
                                fieldsLayout.addView(lastRow, fieldsLayout.getChildCount() - 1);
                                //In case we only added one field (tablet) fill the row with a dummy
                                if (isTablet && (!genderAdded || !upgradeAdded)) {
                                    IceLogger.d(TAG, "only added one, filling with dummy");
                                    View dummyView = layoutInflater.inflate(R.layout.store_option_set_field_layout, null);
                                    dummyView.findViewById(R.id.storeoptionsetfield_header).setVisibility(View.INVISIBLE);
                                    dummyView.findViewById(R.id.storeoptionsetfield_field).setVisibility(View.INVISIBLE);
                                    dummyView.findViewById(R.id.storeoptionsetfield_field).setBackground(mTheme.rectRoundCornerGradientForm(context));
                                    lastRow.addView(dummyView, columnParams);
                                }

                            }
                        }
                    } else {
                        //there isn't another field available, try to add a gender
                        IceLogger.d(TAG, "options need filling, filling with gender");
                        // The row holds a single set, so gender takes the free slot; the upgrade
                        // then gets its own row.
                        boolean genderAdded = addGenderField(rowLayout, columnParams);
                        if (genderAdded) {
                            //we were able to add the gender, add upgrade on a new row
                            IceLogger.d(TAG, "gender added, add upgrade on new row");
                            LinearLayout newRow = new LinearLayout(activity);
                            newRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            newRow.setOrientation(orientation);
                            boolean upgradeAdded = addUpgradeField(newRow, columnParams);
                            // The new row is attached only if the upgrade field was added; on
                            // tablets it is padded with an invisible placeholder.
                            if (upgradeAdded) {
                                IceLogger.d(TAG, "couldn't add upgrade, adding dummy");
                                fieldsLayout.addView(newRow, fieldsLayout.getChildCount() - 1);
                                // fill the rest of the row with a dummy if tablet
                                if (isTablet) {
                                    View dummyView = layoutInflater.inflate(R.layout.store_option_set_field_layout, null);
                                    dummyView.findViewById(R.id.storeoptionsetfield_header).setVisibility(View.INVISIBLE);
                                    dummyView.findViewById(R.id.storeoptionsetfield_field).setVisibility(View.INVISIBLE);
                                    dummyView.findViewById(R.id.storeoptionsetfield_field).setBackground(mTheme.rectRoundCornerGradientForm(context));
                                    newRow.addView(dummyView, columnParams);
                                }
                            }
                        } else {
                            IceLogger.d(TAG, "couldn't add gender, filling with upgrade");
                            //We were unable to add the gender on the last row, but we could be able to fill the row with upgrade
                            boolean upgradeAdded = addUpgradeField(rowLayout, columnParams);
                            if (isTablet && !upgradeAdded) {
                                //couldn't add the upgrade, add dummy option if tablet
                                IceLogger.d(TAG, "couldn't add upgrade, fill with dummy");
                                View dummyView = layoutInflater.inflate(R.layout.store_option_set_field_layout, null);
                                dummyView.findViewById(R.id.storeoptionsetfield_header).setVisibility(View.INVISIBLE);
                                dummyView.findViewById(R.id.storeoptionsetfield_field).setVisibility(View.INVISIBLE);
                                dummyView.findViewById(R.id.storeoptionsetfield_field).setBackground(mTheme.rectRoundCornerGradientForm(context));
                                rowLayout.addView(dummyView, columnParams);
                            }
                        }
                    }
                }
                // With a single set the loop never ran, so gender and upgrade go on a new row
                // below the first.
                if (storeItem.optionSets.size() == 1) {
                    LinearLayout lastRow = new LinearLayout(activity);
                    lastRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    lastRow.setOrientation(orientation);
                    IceLogger.d(TAG, "one option added, filling with gender on new row");
                    // When gender is added the row is attached at once; the upgrade then shares it
                    // or is replaced by a tablet placeholder.
                    boolean genderAdded = addGenderField(lastRow, columnParams);
                    if (genderAdded) {
                        fieldsLayout.addView(lastRow, fieldsLayout.getChildCount() - 1);
                        //we successfully added gender, fill the row with an upgrade field
                        IceLogger.d(TAG, "gender added, filling row with upgrade");
                        boolean upgradeAdded = addUpgradeField(lastRow, columnParams);
                        if (isTablet && !upgradeAdded){
                            //Check if dummy should be added
                            IceLogger.d(TAG, "couldn't add upgrade, adding dummy");
                            View dummyView = layoutInflater.inflate(R.layout.store_option_set_field_layout, null);
                            dummyView.findViewById(R.id.storeoptionsetfield_header).setVisibility(View.INVISIBLE);
                            dummyView.findViewById(R.id.storeoptionsetfield_field).setVisibility(View.INVISIBLE);
                            dummyView.findViewById(R.id.storeoptionsetfield_field).setBackground(mTheme.rectRoundCornerGradientForm(context));
                            lastRow.addView(dummyView, columnParams);
                        }
                    } else {
                        //we were unable to add the gender fill the row with upgrade
                        IceLogger.d(TAG, "one option added, filling with upgrade on new row");
                        // Without gender the row is attached only if the upgrade was added, with a
                        // placeholder after it on tablets.
                        boolean upgradeAdded = addUpgradeField(lastRow, columnParams);
                        if (upgradeAdded) {
                            //add the new row
                            fieldsLayout.addView(lastRow, fieldsLayout.getChildCount() - 1);
                            //check if we need a dummy
                            if (isTablet){
                                IceLogger.d(TAG, "adding dummy");
                                View dummyView = layoutInflater.inflate(R.layout.store_option_set_field_layout, null);
                                dummyView.findViewById(R.id.storeoptionsetfield_header).setVisibility(View.INVISIBLE);
                                dummyView.findViewById(R.id.storeoptionsetfield_field).setVisibility(View.INVISIBLE);
                                dummyView.findViewById(R.id.storeoptionsetfield_field).setBackground(mTheme.rectRoundCornerGradientForm(context));
                                lastRow.addView(dummyView, columnParams);
                            }
                        }
                    }
                }
            } else {
                // no options, Try to fill the row with gender
                IceLogger.d(TAG, "no options added, filling with gender");
                // With no option sets, gender tries the existing first row and the upgrade goes on
                // a second row.
                boolean genderAdded = addGenderField(fieldsRow, columnParams);
                if (genderAdded) {
                    //we were able to add the gender
                    LinearLayout secondRow = new LinearLayout(activity);
                    secondRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    secondRow.setOrientation(orientation);
                    IceLogger.d(TAG, "gender added, adding upgrade on new row");
                    boolean upgradeAdded = addUpgradeField(secondRow, columnParams);
                    // The second row is attached only if the upgrade was added; on tablets a
                    // placeholder fills its other column.
                    if (upgradeAdded){
                        // upgrade have been added, fill with dummy
                        fieldsLayout.addView(secondRow, fieldsLayout.getChildCount() - 1);
                        if (isTablet) {
                            IceLogger.d(TAG, "couldn't add upgrade, adding dummy");
                            View dummyView = layoutInflater.inflate(R.layout.store_option_set_field_layout, null);
                            dummyView.findViewById(R.id.storeoptionsetfield_header).setVisibility(View.INVISIBLE);
                            dummyView.findViewById(R.id.storeoptionsetfield_field).setVisibility(View.INVISIBLE);
                            dummyView.findViewById(R.id.storeoptionsetfield_field).setBackground(mTheme.rectRoundCornerGradientForm(context));
                            secondRow.addView(dummyView, columnParams);
                        }
                    }
                } else {
                    //we couldn't add the gender on the first row, let's fill the row with an upgrade option if available
                    IceLogger.d(TAG, "couldn't add gender, filling with upgrade");
                    // Without gender the upgrade tries the first row instead; on tablets, if
                    // neither was added, a placeholder fills the row.
                    boolean upgradeAdded = addUpgradeField(fieldsRow, columnParams);
                    if (upgradeAdded) {
                        // When the first row is a direct child of fieldsLayout it is detached and
                        // reattached just before the last child.
                        if (fieldsRow.getParent() != null) {
                            if (fieldsRow.getParent().equals(fieldsLayout)) {
                                fieldsLayout.removeView(fieldsRow);
                            }
                        }
                        fieldsLayout.addView(fieldsRow, fieldsLayout.getChildCount() - 1);
                    } else {
                        if (isTablet) {
                            IceLogger.d(TAG, "couldn't add upgrade, filling with dummy");
                            View dummyView = layoutInflater.inflate(R.layout.store_option_set_field_layout, null);
                            dummyView.findViewById(R.id.storeoptionsetfield_header).setVisibility(View.INVISIBLE);
                            dummyView.findViewById(R.id.storeoptionsetfield_field).setVisibility(View.INVISIBLE);
                            dummyView.findViewById(R.id.storeoptionsetfield_field).setBackground(mTheme.rectRoundCornerGradientForm(context));
                            fieldsRow.addView(dummyView, columnParams);
                        }

                    }
                }
            }
        }
        view.invalidate();
    }

    private boolean addUpgradeField(LinearLayout newRow, LinearLayout.LayoutParams columnParams) {
        // No upgrade field is built when store info is missing, the store is integrated, or the
        // item has no upgrades.
        if (StoreIceActivity.STORE_INFO == null || StoreIceActivity.STORE_INFO.integrated || storeItem.upgrades == null || storeItem.upgrades.size() <= 0){
            //do not add upgrades
            return false;
        }
        final List<String> options = new ArrayList<>();
        // Index 0 is the none label and index k+1 is upgrade k; getUpgradeClickListener relies on
        // this offset to map a picked label back to its upgrade.
        options.add(IceDescriptions.get("stores", "upgradeItemNoneText"));
        for (StoreItemUpgrade upgrade : storeItem.upgrades) {
            options.add(upgrade.name + " - " + upgrade.price.toCurrencyString());
        }
        TextView fieldText;
        View fieldView = inflater.inflate(R.layout.store_option_set_field_layout, null);

        // set header name
        ((TextView) fieldView.findViewById(R.id.storeoptionsetfield_header)).setText(IceDescriptions.get("stores", "upgradeLabel"));

        // set clickable text
        fieldText = (TextView) fieldView.findViewById(R.id.storeoptionsetfield_field);
        fieldText.setBackground(mTheme.rectRoundCornerGradientForm(context));
        fieldText.setOnClickListener(getUpgradeClickListener(options, fieldText));
        fieldText.setText(options.get(0));
        // The label shows the first upgrade flagged selected, or the none label when no upgrade is
        // flagged.
        for (StoreItemUpgrade upgrade : storeItem.upgrades) {
            if (!upgrade.selected) {
                continue;
            }
            fieldText.setText(upgrade.name + " - " + upgrade.price.toCurrencyString());
            break;
        }
        // add view to the row
        newRow.addView(fieldView, columnParams);
        return true;
    }

    private boolean addGenderField(LinearLayout firstRow, LinearLayout.LayoutParams columnParams) {
        // Only spa stores build a gender field, and only for non-item entries.
        if (!StoreIceActivity.STORE_TYPE.equals(StoreType.SPA) || storeItem.isItem) {
            return false;
        }
        View fieldView = inflater.inflate(R.layout.store_option_set_field_layout, null);
        // set header name
        ((TextView) fieldView.findViewById(R.id.storeoptionsetfield_header)).setText(IceDescriptions.get("stores", "genderLabel"));
        // set clickable text
        final TextView fieldText = (TextView) fieldView.findViewById(R.id.storeoptionsetfield_field);
        fieldText.setBackground(mTheme.rectRoundCornerGradientForm(context));
        final List<String> options = new ArrayList<>();
        options.add(IceDescriptions.get("stores", "genderMaleLabel"));
        options.add(IceDescriptions.get("stores", "genderFemaleLabel"));
        options.add(IceDescriptions.get("stores", "genderNoPreferenceLabel"));
        // An empty gender defaults to "N" and is written into the item, so an item with no gender
        // chosen still carries the no-preference code.
        if (TextUtils.isEmpty(storeItem.selectedSpaGender)) {
            storeItem.selectedSpaGender = "N";
        }
        // Seeds selectedOption from the item, so the add handler keeps the stored gender when the
        // picker is never opened.
        selectedOption = storeItem.selectedSpaGender;
        // Codes M, F and N map to options 0, 1 and 2; any other code leaves the label blank while
        // selectedOption keeps the code.
        switch (storeItem.selectedSpaGender) {
            case "M":
                fieldText.setText(options.get(0));
                break;
            case "F":
                fieldText.setText(options.get(1));
                break;
            case "N":
                fieldText.setText(options.get(2));
                break;
            default:
                fieldText.setText("");
                break;
        }
        // set onClick to open a new screen with all the options
        fieldText.setOnClickListener(getGenderClickListener(options, fieldText));
        // add view to the row
        firstRow.addView(fieldView, columnParams);
        return true;
    }

    private View.OnClickListener getOptionSetClickListener(final int optionSetIndex, final View fieldView) {
        // Opens the selection dialog for one option set. When it completes, the label is rebuilt
        // from storeItem.optionSets and any minimum-selection error under the field is hidden.
        return v -> {
            final Bundle bundle = new Bundle();
            bundle.putParcelable("optionSet", storeItem.optionSets.get(optionSetIndex));
            bundle.putString("title", storeItem.name);
            final StoreOptionSelectionDialogFragment detail = new StoreOptionSelectionDialogFragment();
            detail.setArguments(bundle);
            detail.setOnOptionSetCompletedListener(() -> {
                TextView fieldText = (TextView) fieldView.findViewById(R.id.storeoptionsetfield_field);
                TextView errorText = (TextView) fieldView.findViewById(R.id.storeoptionsetfield_error);
                fieldText.setBackground(mTheme.rectRoundCornerGradientForm(context));
                fieldText.setText(generateOptionSetString(optionSetIndex));
                errorText.setVisibility(View.GONE);
            });
            detail.show(getParentFragmentManager(), "StoreOptionSelectionDialogFragment");
        };
    }

    private View.OnClickListener getGenderClickListener(final List<String> options, final TextView label) {
        // The popup size comes from dp integer resources; the adapter gets the current label text
        // so it can preselect the matching row.
        return view -> {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View optionsView = inflater.inflate(R.layout.options_picker_popup_layout, null, false);

            final int option_picker_popup_width = getActivity().getResources().getInteger(R.integer.option_picker_popup_width);
            final int option_picker_popup_height = getActivity().getResources().getInteger(R.integer.option_picker_popup_height);

            final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, option_picker_popup_width, getActivity().getResources().getDisplayMetrics());
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, option_picker_popup_height, getActivity().getResources().getDisplayMetrics());
            // optionsPw is shared with the upgrade popup, so it always refers to the most recently
            // opened one.
            optionsPw = new PopupWindowPlus(optionsView, width, height, true);

            final OptionsPicker optionsPicker = (OptionsPicker) optionsView.findViewById(R.id.optionspicker_picker);
            OptionsListAdapter adapter = new OptionsListAdapter(getActivity(), options, label.getText().toString());
            optionsPicker.setListAdapter(adapter, adapter.getSelectedPosition());
            // The picked label is compared with the localized labels to get the code; text that
            // matches none leaves selectedOption unchanged while the label still shows the text.
            optionsPicker.setOnOptionSelectedListenerListener(option -> {
                if (option.equals(IceDescriptions.get("stores", "genderMaleLabel"))) {
                    selectedOption = "M";
                } else if (option.equals(IceDescriptions.get("stores", "genderFemaleLabel"))) {
                    selectedOption = "F";
                } else if (option.equals(IceDescriptions.get("stores", "genderNoPreferenceLabel"))) {
                    selectedOption = "N";
                }
                label.setText(option);
                optionsPw.dismiss();
            });
            optionsPw.setClippingEnabled(false);
            optionsPw.showAtLocation(label, Gravity.CENTER, 0, 0);
        };
    }

    private View.OnClickListener getUpgradeClickListener(final List<String> options, final TextView label) {
        return view -> {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View optionsView = inflater.inflate(R.layout.options_picker_popup_layout, null, false);

            final int option_picker_popup_width = getActivity().getResources().getInteger(R.integer.option_picker_popup_width);
            final int option_picker_popup_height = getActivity().getResources().getInteger(R.integer.option_picker_popup_height);

            final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, option_picker_popup_width, getActivity().getResources().getDisplayMetrics());
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, option_picker_popup_height, getActivity().getResources().getDisplayMetrics());
            optionsPw = new PopupWindowPlus(optionsView, width, height, true);

            final OptionsPicker optionsPicker = (OptionsPicker) optionsView.findViewById(R.id.optionspicker_picker);
            OptionsListAdapter adapter = new OptionsListAdapter(getActivity(), options, label.getText().toString());
            optionsPicker.setListAdapter(adapter, adapter.getSelectedPosition());
            optionsPicker.setOnOptionSelectedListenerListener(option -> {
                // All upgrade flags are cleared first, so at most one upgrade is flagged selected
                // after a pick.
                for (StoreItemUpgrade upgrade : storeItem.upgrades) {
                    upgrade.selected = false;
                }
                // The upgrade is found by the label's position minus one. For example, with
                // options [None, A - $5, B - $8], picking B gives index 2 and upgrade 1, and the
                // price label shows $8. With duplicate labels indexOf returns the first one.
                if (options.indexOf(option) != 0) {
                    storeItem.upgrades.get(options.indexOf(option) - 1).selected = true;
                    price.setText(storeItem.upgrades.get(options.indexOf(option) - 1).price.toCurrencyString());
                }else{
                    // Choosing none restores the base item price on the price label.
                    price.setText(storeItem.price.toCurrencyString());
                }
                label.setText(option);

                optionsPw.dismiss();
            });
            optionsPw.setClippingEnabled(false);
            optionsPw.showAtLocation(label, Gravity.CENTER, 0, 0);
        };
    }

    /**
     * Joins selected modifier names with ", " and then drops the trailing separator, so Cheese and
     * Onion become "Cheese, Onion".
     */
    private CharSequence generateOptionSetString(int set) {
        StringBuilder options = new StringBuilder();
        for (OptionSetModifier modifier : storeItem.optionSets.get(set).modifiers) {
            if (modifier.selected) {
                options.append(modifier.name);
                options.append(", ");
            }
        }
        String optionSet = options.toString();
        // With nothing selected the localized pick text is shown in the light field color; the
        // span is skipped when that text is empty.
        if (optionSet.isEmpty()) {
            SpannableString string = new SpannableString(IceDescriptions.get("stores", "pickText"));
            if (string.length() > 0) {
                string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.field_bg_font_light)), 0, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return string;
        }
        return optionSet.endsWith(", ") ? optionSet.substring(0, optionSet.length() - 2) : optionSet;
    }

    /**
     * Adds each view's top to its parent's offset until the parent's class name matches the scroll
     * view's, then subtracts 56 px. For example, a field at 20 inside a layout at 300 gives 20 +
     * (300 - 56) = 264.
     */
    private int getRelativeTop(View view) {
        if (iceScrollView != null){
            if (view.getParent().getClass().getName().equals(iceScrollView.getClass().getName()))
                return view.getTop() - 56;
            else
                return (view.getTop() + getRelativeTop((View)view.getParent()));
        } else {
            return 0;
        }

    }

    private void scrollToRequired() {
        // Sorting puts the smallest offset, the topmost error, first. The scroll is posted so it
        // runs after the current click handling has finished showing the error labels.
        if (iceScrollView != null && scrollablePositions.size() > 0) {
            Collections.sort(scrollablePositions);
            final Handler handler = new Handler();
            handler.post(() -> {
                iceScrollView.smoothScrollTo(0, scrollablePositions.get(0));
            });
        }
    }
    private boolean valid() {
        // Every check runs instead of stopping at the first failure, so all errors are shown
        // together. Offsets are cleared first so stale entries from an earlier tap are not reused.
        boolean valid = true;
        scrollablePositions.clear();
        TextView errorText;
        if (StoreIceActivity.STORE_TYPE.equals(StoreType.SPA)) {
            // check required fields
            if (date.getText() == null || date.getText().toString().isEmpty()) {
                scrollablePositions.add(getRelativeTop(date));
                dateError.setText(IceDescriptions.get("stores", "requiredLabel"));
                dateError.setVisibility(View.VISIBLE);
                valid = false;
            }
            if (time.getText() == null || time.getText().toString().isEmpty()) {
                scrollablePositions.add(getRelativeTop(time));
                IceLogger.d(TAG, "Spa store time error 1");
                timeError.setText(IceDescriptions.get("stores", "requiredLabel"));
                timeError.setVisibility(View.VISIBLE);
                valid = false;
            }
            // For integrated spa stores both reservation fields are required, and the email must
            // also pass the format check; errors are hidden again when a field passes.
            if (StoreIceActivity.STORE_INFO.integrated) {
                //spa item integrated, check for name and email required fields
                if (reservationName.getText() == null || reservationName.getText().toString().isEmpty()) {
                    scrollablePositions.add(getRelativeTop(reservationName));
                    reservationNameError.setText(IceDescriptions.get("stores", "requiredLabel"));
                    reservationNameError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    reservationNameError.setVisibility(View.GONE);
                }

                if (IceValidator.isFieldEmpty(reservationEmail)) {
                    scrollablePositions.add(getRelativeTop(reservationEmail));
                    reservationEmailError.setText(IceDescriptions.get("stores", "requiredLabel"));
                    reservationEmailError.setVisibility(View.VISIBLE);
                    valid = false;
                } else if (!IceValidator.isEmailValid(reservationEmail)) {
                    scrollablePositions.add(getRelativeTop(reservationEmail));
                    reservationEmailError.setText(IceDescriptions.get("stores", "invalidLabel"));
                    reservationEmailError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    reservationEmailError.setVisibility(View.GONE);
                }
            }

            // The opening-hours and lead-time check runs only when the field checks passed, and it
            // shows its own invalid message on the time field.
            if (valid) {
                valid = validDateTime(selectedDateTime, true);
            }
        }
        // These minimum checks run for every store type. For example, a set with minimum 2 and one
        // modifier selected shows the required label followed by 2 under its field.
        for (OptionSet optionSet : storeItem.optionSets) {
            if (optionSet.minimumModifiers > 0) {
                int selectedCount = 0;
                for (OptionSetModifier modifier : optionSet.modifiers) {
                    if (modifier.selected) {
                        selectedCount++;
                    }
                }
                if (selectedCount < optionSet.minimumModifiers) {
                    View set = view.findViewById(optionSet.getIdHash());
                    errorText = (TextView) set.findViewById(R.id.storeoptionsetfield_error);
                    scrollablePositions.add(getRelativeTop(set));
                    errorText.setText(IceDescriptions.get("stores", "requiredLabel") + " " + IceNumberManager.formatNumber(optionSet.minimumModifiers));
                    errorText.setVisibility(View.VISIBLE);
                    valid = false;
                }
            }
        }
        return valid;
    }

    private boolean validDateTime(final DateTime dateTime, final boolean validateOnly) {
        // A null value is invalid. Only the time of day is checked against the item's hours, and
        // both ends are inclusive: with hours 9:00 AM to 6:00 PM, 6:00 PM passes and 6:05 PM
        // fails.
        boolean valid = false;
        if (dateTime != null) {
            LocalTime startTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(storeItem.startTime);
            LocalTime endTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(storeItem.endTime);
            LocalTime dateTimeTime = dateTime.toLocalTime();
            valid = !(startTime.isAfter(dateTimeTime) || endTime.isBefore(dateTimeTime));
            IceLogger.d(TAG, "comparing: " + startTime + " <= " + dateTimeTime + " <= " + endTime + " valid=" + valid);
            // The full date and time must also be no earlier than now plus lead time; exactly
            // equal passes.
            if (valid) {
                DateTime now = IceCalendarManager.getTrimmedInstance();
                final int leadTime = storeItem.leadTime;
                now = now.plusMinutes(leadTime);
                valid = !now.isAfter(dateTime);
                IceLogger.d(TAG, "comparing: " + now + " <= " + dateTime + " valid=" + valid);
            }
        }
        // With validateOnly true a failure shows the invalid message on the time field; the time
        // picker passes false and handles a failure by keeping its popup open.
        if (!valid && validateOnly) {
            timeError.setText(IceDescriptions.get("stores", "invalidLabel"));
            timeError.setVisibility(View.VISIBLE);
        }
        return valid;
    }

    private View.OnClickListener dateFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final View datePickerView = inflater.inflate(R.layout.date_picker_popup_layout, null, false);

            final int date_picker_popup_width = getActivity().getResources().getInteger(R.integer.date_picker_popup_width);
            final int date_picker_popup_height = getActivity().getResources().getInteger(R.integer.date_picker_popup_height);

            final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, date_picker_popup_width, getActivity().getResources().getDisplayMetrics());
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, date_picker_popup_height, getActivity().getResources().getDisplayMetrics());
            // The popup takes the configured size but is clamped to the dialog's window, so it
            // never exceeds the dialog.
            final int datePickerPwWidth = Math.min(width, getDialog().getWindow().getDecorView().getWidth());
            final int datePickerPwHeight = Math.min(height, getDialog().getWindow().getDecorView().getHeight());
            datePickerPw = new PopupWindowPlus(datePickerView, datePickerPwWidth, datePickerPwHeight, true);

            final DatePicker datePicker = (DatePicker) datePickerView.findViewById(R.id.datePickerPopupLayout_datePicker);
            datePicker.build();
            // The picker starts on the current selection only when the date label has text.
            if (date.getText().toString().length() != 0){
                datePicker.setDate(selectedDateTime);
            }

            datePicker.outsideArea.setOnClickListener(v1 -> datePickerPw.dismiss());
            datePickerPw.setClippingEnabled(false);
            datePickerPw.showAtLocation(view, Gravity.CENTER, 0, 0);
            // Both dismissing and reopening hide the date error.
            datePickerPw.setOnDismissListener(() -> {
                dateError.setVisibility(View.GONE);
            });
            dateError.setVisibility(View.GONE);
            datePicker.setOnDateChangedListener(() -> {
                // The picked date replaces selectedDateTime. The popup is dismissed before
                // validation, so the time error that validDateTime may show is left visible.
                selectedDateTime = datePicker.selectedDate;
                ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
                date.setText(IceCalendarManager.printDateWithLocale(selectedDateTime));
                datePickerPw.dismiss();
                validDateTime(selectedDateTime, true);
            });
        }
    };

    private View.OnClickListener timeClickFieldListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final View timePickerView = inflater.inflate(R.layout.time_picker_popup_layout, null, false);

            final int timePickerPwWidth = getActivity().getResources().getInteger(R.integer.time_picker_popup_width);
            final int timePickerPwHeight = getActivity().getResources().getInteger(R.integer.time_picker_popup_height);

            final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, timePickerPwWidth, getActivity().getResources().getDisplayMetrics());
            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, timePickerPwHeight, getActivity().getResources().getDisplayMetrics());
            // Like the date popup, the time popup is clamped to the dialog window's size.
            final int timePickerWidth = Math.min(width, getDialog().getWindow().getDecorView().getWidth());
            final int timePickerHeight = Math.min(height, getDialog().getWindow().getDecorView().getHeight());
            timePickerPw = new PopupWindowPlus(timePickerView, timePickerWidth, timePickerHeight, true);

            TimePicker timePicker = (TimePicker) timePickerView.findViewById(R.id.timePickerPopupLayout_timePicker);
            timePicker.build();
            final LocalDate selectedDate;
            // The picker starts on the current selection, or on now plus lead time when none is
            // set; its lead time is set in both cases.
            if (selectedDateTime != null) {
                selectedDate = selectedDateTime.toLocalDate();
                timePicker.setTime(selectedDateTime);
                timePicker.leadTime = storeItem.leadTime;
            } else {
                DateTime dateTime = IceCalendarManager.getTrimmedInstance();
                selectedDate = dateTime.plusMinutes(storeItem.leadTime).toLocalDate();
                timePicker.leadTime = storeItem.leadTime;
                timePicker.setTime(dateTime.plusMinutes(storeItem.leadTime));
            }
            timePicker.outsideArea.setOnClickListener(v1 -> timePickerPw.dismiss());

            // The allowed range is the item's start and end clock times placed on the selected
            // date in the app's time zone.
            DateTime startTime = selectedDate.toDateTime(IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(storeItem.startTime), IceCalendarManager.getDateTimeZone());
            DateTime endTime = selectedDate.toDateTime(IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(storeItem.endTime), IceCalendarManager.getDateTimeZone());
            timePicker.restrictedStartTime = startTime;
            timePicker.restrictedEndTime = endTime;
            timePicker.setTimeRestrictions();

            timePicker.doneButton.setOnClickListener(v1 -> {
                // Done only accepts a time within hours and lead time; an invalid time leaves the
                // popup open with no message.
                if (validDateTime(timePicker.dateTime, false)) {
                    selectedDateTime = timePicker.dateTime;
                    ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
                    time.setText(IceCalendarManager.printTimeWithLocale(context, selectedDateTime));
                    timeError.setVisibility(View.GONE);
                    timePickerPw.dismiss();
                }

            });
            timePickerPw.setClippingEnabled(false);
            timePickerPw.showAtLocation(view, Gravity.CENTER, 0, 0);
            // Closing the popup by any route hides the time error.
            timePickerPw.setOnDismissListener(() -> {
                timeError.setVisibility(View.GONE);
            });
            timeError.setVisibility(View.GONE);
        }
    };

    public void setOnUpSellItemAddedListener(OnUpSellItemAddedListener onUpSellItemAddedListener) {
        this.onUpSellItemAddedListener = onUpSellItemAddedListener;
    }

    /**
     * Needed only in edit mode; if it is unset, an edit is saved without notifying anyone.
     */
    public void setOnStoreItemUpdatedListener(OnStoreItemUpdatedListener onStoreItemUpdatedListener) {
        this.onStoreItemUpdatedListener = onStoreItemUpdatedListener;
    }

    /**
     * Called after a new upsell item is added to the cart on the non-integrated path.
     */
    public interface OnUpSellItemAddedListener  {
        void onUpSellItemAdded();
    }

    /**
     * Called in place of a cart add when the dialog edits an existing item.
     */
    public interface OnStoreItemUpdatedListener  {
        void onItemUpdated();
    }
}
