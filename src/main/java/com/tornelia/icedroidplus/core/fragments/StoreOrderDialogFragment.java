/*
 * Collects the guest details, schedule and consent that a store cart order needs, checks them, and
 * sends the order held in StoreIceActivity.CART. loadFragment builds the form from global
 * settings, store type and cart state, and wires pickers whose listeners update selectedDateTime,
 * selectedArrivalDate, selectedProvider and selectedDeliveryMethod. Tapping submit runs valid(),
 * which shows errors and records scroll offsets, and then submitOrder(). That method either checks
 * name and access code on a background task and continues through evaluateTime and
 * finalizeRequest, or sends the order at once. A cart listener, added in onViewCreated and removed
 * in onDestroyView, keeps the price breakdown current, and orderComplete switches the submit and
 * close actions to clearing the cart and finishing the activity.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.android.widget.ActiveLinearLayout;
import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.android.widget.DatePicker;
import com.tornelia.android.widget.EditTextPlus;
import com.tornelia.android.widget.IceDialog;
import com.tornelia.android.widget.OptionsPicker;
import com.tornelia.android.widget.PopupWindowPlus;
import com.tornelia.android.widget.TextViewPlus;
import com.tornelia.android.widget.TimePicker;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.OptionsListAdapter;
import com.tornelia.icedroidplus.core.adapters.StoreOrderItemListAdapter;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.SMSProvider;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.DayOfWeek;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.IceValidator;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on view, inflater, context and mTheme from BaseIceDialogFragment. The form views are
 * bound in loadFragment, and many stay null when their feature or order kind is off, so code that
 * reads such a field sits behind the setting or path that created it, as in valid() and
 * finalizeRequest().
 */
public class StoreOrderDialogFragment extends BaseIceDialogFragment {

	public static final String TAG = "StoreOrderDialogFragment";
	/**
	 * Argument key. When true and global-user authentication is on, the form asks for a full name
	 * and an arrival date instead of last name, room and access code, and submitOrder sends
	 * without the server credentials check.
	 */
	public static final String ARG_OVERRIDE_AUTHENTICATION = "overrideAuthentication";
	/**
	 * Argument key, false when absent. When true, the e-signature and hotel instructions sections
	 * are hidden, the checkbox is left checked so valid() passes it, and the soft-input pan mode
	 * in onCreateView is not set.
	 */
	public static final String ARG_SKIP_E_SIGNATURE = "skip_e_signature";

	/**
	 * Serves count shown at the start and the floor the minus button stops at. A dining order
	 * still at this value fails valid().
	 */
	private static final int NO_SERVES = 0;

	private EditTextPlus smsField;
	/**
	 * Filled by loadProviders on a background thread. It stays null if that request fails, which
	 * keeps the provider field disabled and makes findProviderByName return an empty id.
	 */
	private List<SMSProvider> providers;
	/**
	 * Provider names in the same order as providers, shown by the provider picker. The chosen name
	 * is matched back to its id by findProviderByName.
	 */
	private List<String> providerNames;
	/**
	 * Name picked in the provider popup. With SMS provider mode on, a valid SMS number without
	 * this fails valid().
	 */
	private String selectedProvider;
	private EditTextPlus smsProviderField;
	private TextViewPlus emailHeader;
	private EditTextPlus emailField;
	private TextViewPlus emailError;
	private EditTextPlus nameField;
	private EditTextPlus roomField;
	private EditTextPlus accessCodeField;
	private ButtonPlus submit;
	private LinearLayout content;
	private LinearLayout innerContent;
	private LinearLayout fieldLayout;
	private boolean overrideAuthentication;
	private boolean useAuthentication;
	/**
	 * Starts as the global setting and is narrowed in loadFragment by order kind and store type.
	 * valid() and the delivery method row both read the narrowed value.
	 */
	private boolean storesDeliveryMethodsEnabled;
	/**
	 * True when the cart's delivery option equals pickup, ignoring case. It moves date, time, name
	 * and email to the pickup block, and it turns off delivery methods.
	 */
	private boolean isPickUpOrder;
	private TextView empty;
	private TextView nameError;
	private TextView roomError;
	private TextView eSignatureError;
	private TextView accessCodeError;
	private TextView dateError;
	private TextView timeError;
	private TextView smsError;
	private TextView smsProviderError;
	private TextView confirmation;
	private TextView date;
	private TextView time;
	private TextView arrivalDate;
	private TextView arrivalDateError;
	private LinearLayout arrivalDateBg;
	private TextView nameHeader;
	private TextView roomHeader;
	private TextView accessCodeHeader;
	private TextView dateHeader;
	private TextView timeHeader;
	private TextView arrivalDateHeader;
	private TextView servesHeader;
	private TextView serves;
	private TextView servesError;
	private ActiveLinearLayout minusQuantity;
	private TextView cancellationHeader;
	private ButtonPlus viewTermsButton;
	private ListView itemsList;
	private TextView totalLabel;
	private TextView total;
	private ProgressBar progress;
	private TextView orderTitle;
	private TextView gratuityLabel;
	private TextView gratuity;
	private LinearLayout gratuityLayout;
	/**
	 * Order date and time chosen so far. It is seeded from CART.orderDateTime, changed by the date
	 * and time pickers and by evaluateTime, and checked in valid(). It stays null when the cart
	 * has no time and nothing has been picked, and valid() then skips the date check.
	 */
	private DateTime selectedDateTime;
	/**
	 * Arrival date for override mode. prePopulateDateAndTime seeds it from GuestUserInfo or today,
	 * the arrival picker changes it, and the submit path formats it into the guest name.
	 */
	private DateTime selectedArrivalDate;
	private TextView taxLabel;
	private TextView tax;
	private LinearLayout taxLayout;
	private TextView serviceFeeLabel;
	private TextView serviceFee;
	private LinearLayout serviceFeeLayout;
	/**
	 * Kept in a field so the done and outside-area listeners created with it can dismiss it.
	 */
	private PopupWindow timePickerPw;
	private PopupWindow datePickerPw;
	private LinearLayout breakdown;
	private LinearLayout dropShadowLayout;
	private LinearLayout extraChargesLayout;

	/**
	 * Written by the background submit paths. Once true, the submit and close actions clear the
	 * cart and finish the activity, and cart change events no longer touch the view.
	 */
	public boolean orderComplete;
	private ScrollView storeOrderScrollView;
	private CheckBox eSignatureField;
	private TextView hotelInstructionsField;
	private boolean skipEsignature;
	private LinearLayout guestPhoneWrapper;
	private TextView guestPhoneError;
	private EditTextPlus guestPhoneField;
	private LinearLayout dummyLayout;
	private LinearLayout smsWrapper;
	private LinearLayout smsProviderWrapper;
	private TextView deliveryMethodError;
	private TextView deliveryMethodField;
	private TextView deliveryMethodHeader;
	private String selectedDeliveryMethod;

	private LinearLayout locationWrapper;
	private TextView locationHeader;
	private TextView location;
	private ImageView locationIcon;

	/**
	 * Scroll offsets of the fields that failed, rebuilt on each valid() call. scrollToRequired
	 * scrolls to the smallest one, and 0 stands for the top of the form, which the e-signature
	 * check uses.
	 */
	private final ArrayList<Integer> scrollablePositions = new ArrayList<>();

	/**
	 * While the order is still open, emptying the cart swaps the whole form for the empty message.
	 * Any other change rebuilds the item list and the charges through populateBreakdown.
	 */
	private final IceStoreCartManager.OnItemsChangedListener onCartChangedListener = new IceStoreCartManager.OnItemsChangedListener() {
		@Override
		public void onItemsChanged(StoreItem item, boolean addOrRemove) {
			if (!orderComplete) {
				if (StoreIceActivity.CART.getItemCount() == 0) {
					content.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				} else {
					populateBreakdown();
					breakdown.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Opens a centered list of provider names with the current field text handed to the adapter,
	 * so its selected position is passed to the picker. Choosing a name records it in
	 * selectedProvider, writes it to the field, clears the error and closes the popup.
	 */
	private final View.OnClickListener smsProviderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View popupView = inflater.inflate(R.layout.options_picker_popup_layout, null, false);
			// Width and height come from integer resources in dp and are converted to pixels
			// below. For example, 300 dp on a screen with density 2 gives 600 px. This popup is
			// not clamped to the dialog size, unlike the date and time popups.
			int width = (int) getActivity().getResources().getInteger(R.integer.option_picker_popup_width);
			int height = (int) getActivity().getResources().getInteger(R.integer.option_picker_popup_height);
			int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
			int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());

			final PopupWindow popupWindow = new PopupWindowPlus(popupView, popupWidth, popupHeight, true);
			OptionsPicker optionsPicker = popupView.findViewById(R.id.optionspicker_picker);
			final OptionsListAdapter adapter = new OptionsListAdapter(
					getActivity(),
					providerNames,
					smsProviderField.getText().toString());
			optionsPicker.setListAdapter(adapter, adapter.getSelectedPosition());
			optionsPicker.setOnOptionSelectedListenerListener(option -> {
				selectedProvider = option;
				smsProviderField.setText(option);
				smsProviderError.setVisibility(View.GONE);
				smsProviderField.setActivated(false);
				popupWindow.dismiss();
			});

			popupWindow.setClippingEnabled(false);
			popupWindow.showAtLocation(smsProviderField, Gravity.CENTER, 0, 0);
			popupWindow.setOnDismissListener(() -> {
				smsProviderError.setVisibility(View.GONE);
				smsProviderField.setActivated(false);
			});
			// Clears any provider error at once when the list opens, before a choice is made.
			smsProviderError.setVisibility(View.GONE);
		}
	};

	/**
	 * Opens a date picker, preset to selectedDateTime only when a date is already shown. Opening
	 * re-enables the time field and hides the date error. Picking a date stores it, reports it to
	 * ActivityAccess, shows it and revalidates with errors shown, which can disable time again if
	 * no dining menu covers that weekday.
	 */
	private final View.OnClickListener dateFieldClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View popupView = inflater.inflate(R.layout.date_picker_popup_layout, null, false);
			int width = getActivity().getResources().getInteger(R.integer.date_picker_popup_width);
			int height = getActivity().getResources().getInteger(R.integer.date_picker_popup_height);
			int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
			int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
			// Clamped to the dialog's decor view. For example, 600 px requested in a dialog 540 px
			// wide gives 540 px, so the popup stays inside the dialog.
			popupWidth = Math.min(popupWidth, getDialog().getWindow().getDecorView().getWidth());
			popupHeight = Math.min(popupHeight, getDialog().getWindow().getDecorView().getHeight());
			datePickerPw = new PopupWindowPlus(popupView, popupWidth, popupHeight, true);

			final DatePicker datePicker = popupView.findViewById(R.id.datePickerPopupLayout_datePicker);
			datePicker.build();
			// An empty date field leaves the picker on its own default date instead of
			// selectedDateTime.
			boolean dateSelected = date.getText().toString().length() != 0;
			if (dateSelected) {
				datePicker.setDate(selectedDateTime);
			}
			datePickerPw.setClippingEnabled(false);
			datePickerPw.showAtLocation(view, Gravity.CENTER, 0, 0);
			time.setEnabled(true);
			dateError.setVisibility(View.GONE);

			datePicker.setOnDateChangedListener(() -> {
				selectedDateTime = datePicker.selectedDate;
				ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
				date.setText(IceCalendarManager.printDateWithLocale(selectedDateTime));
				datePickerPw.dismiss();
				// Called with updateUI true, so a failing day shows the date or time error. A
				// passing date also becomes CART.orderDateTime inside validateOrderDateAndTime.
				validateOrderDateAndTime(selectedDateTime, true);
			});
		}
	};

	/**
	 * Opens a time picker on selectedDateTime, using the cart lead time and the window from
	 * setTimePickerTimeRestrictions. Done takes the time only when validateOrderDateAndTime
	 * accepts it with updateUI false; otherwise the popup stays open. Tapping the outside area or
	 * any dismissal clears the time error.
	 */
	private final View.OnClickListener timeFieldClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View popupView = inflater.inflate(R.layout.time_picker_popup_layout, null, false);
			int width = getActivity().getResources().getInteger(R.integer.time_picker_popup_width);
			int height = getActivity().getResources().getInteger(R.integer.time_picker_popup_height);
			int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
			int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
			popupWidth = Math.min(popupWidth, getDialog().getWindow().getDecorView().getWidth());
			popupHeight = Math.min(popupHeight, getDialog().getWindow().getDecorView().getHeight());
			timePickerPw = new PopupWindowPlus(popupView, popupWidth, popupHeight, true);
			TimePicker timePicker = popupView.findViewById(R.id.timePickerPopupLayout_timePicker);

			timePicker.build();
			// setTimePickerTimeRestrictions reads selectedDateTime's weekday, so this listener
			// relies on a date having been set first, from the cart or from the date picker.
			timePicker.setTime(selectedDateTime);
			timePicker.leadTime = StoreIceActivity.CART.leadTime;
			setTimePickerTimeRestrictions(timePicker);
			timePicker.doneButton.setOnClickListener(view -> {
				// A passing check also stores the time in CART.orderDateTime. The field and the
				// error are only updated here after that.
				if (validateOrderDateAndTime(timePicker.dateTime, false)) {
					selectedDateTime = timePicker.dateTime;
					ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
					time.setText(IceCalendarManager.printTimeWithLocale(context, selectedDateTime));
					timeError.setVisibility(View.GONE);
					timePickerPw.dismiss();
				}
			});

			timePicker.outsideArea.setOnClickListener(view -> timePickerPw.dismiss());
			timePickerPw.setClippingEnabled(false);
			timePickerPw.showAtLocation(view, Gravity.CENTER, 0, 0);
			timePickerPw.setOnDismissListener(() -> timeError.setVisibility(View.GONE));
			timeError.setVisibility(View.GONE);
		}
	};

	/**
	 * Offers the two localized delivery method options, with the current field text preselected.
	 * The chosen string itself, not an index, is kept in selectedDeliveryMethod and later sent
	 * through contactlessDeliveryInstructions.
	 */
	private final View.OnClickListener deliveryMethodClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View popupView = inflater.inflate(R.layout.options_picker_popup_layout, null, false);
			int width = getResources().getInteger(R.integer.option_picker_popup_width);
			int height = getResources().getInteger(R.integer.option_picker_popup_height);
			int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
			int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());

			final PopupWindow popupWindow = new PopupWindowPlus(popupView, popupWidth, popupHeight, true);
			OptionsPicker optionsPicker = popupView.findViewById(R.id.optionspicker_picker);
			// Capacity 2 matches the two options added below. The labels come from the
			// descriptions for the view's context, so the stored choice is in the display
			// language.
			List<String> deliveryMethodOptions = new ArrayList<>(2);
			deliveryMethodOptions.add(IceDescriptions.get(v.getContext(), "stores", "deliveryMethodOptionPersonal"));
			deliveryMethodOptions.add(IceDescriptions.get(v.getContext(), "stores", "deliveryMethodOptionContactless"));
			final OptionsListAdapter adapter = new OptionsListAdapter(
					getActivity(),
					deliveryMethodOptions,
					deliveryMethodField.getText().toString());
			optionsPicker.setListAdapter(adapter, adapter.getSelectedPosition());
			optionsPicker.setOnOptionSelectedListenerListener(option -> {
				selectedDeliveryMethod = option;
				deliveryMethodField.setText(option);
				deliveryMethodError.setVisibility(View.GONE);
				popupWindow.dismiss();
			});

			popupWindow.setClippingEnabled(false);
			popupWindow.showAtLocation(deliveryMethodField, Gravity.CENTER, 0, 0);
			popupWindow.setOnDismissListener(() -> {
				// Closing without a choice shows the required error again, because the field text
				// is still empty.
				deliveryMethodError.setVisibility((deliveryMethodField.getText().toString().isEmpty()) ? View.VISIBLE : View.GONE);
			});

			deliveryMethodError.setVisibility((deliveryMethodField.getText().toString().isEmpty()) ? View.VISIBLE : View.GONE);
		}
	};

	/**
	 * Opens a date picker for the arrival date in override mode. It is preset to
	 * selectedArrivalDate when set, and the field background is marked active while the popup is
	 * open.
	 */
	private final View.OnClickListener arrivalDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			arrivalDateBg.setActivated(true);
			View popupView = inflater.inflate(R.layout.date_picker_popup_layout, null, false);
			int width = getActivity().getResources().getInteger(R.integer.date_picker_popup_width);
			int height = getActivity().getResources().getInteger(R.integer.date_picker_popup_height);
			int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
			int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
			popupWidth = Math.min(popupWidth, getDialog().getWindow().getDecorView().getWidth());
			popupHeight = Math.min(popupHeight, getDialog().getWindow().getDecorView().getHeight());

			final PopupWindow popupWindow = new PopupWindowPlus(popupView, popupWidth, popupHeight, true);
			final DatePicker datePicker = popupView.findViewById(R.id.datePickerPopupLayout_datePicker);
			datePicker.build();
			if (selectedArrivalDate != null) {
				datePicker.setDate(selectedArrivalDate);
			}

			popupWindow.setClippingEnabled(false);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

			// Clears the active background on any dismissal. The pick path also clears it before
			// calling dismiss.
			popupWindow.setOnDismissListener(() -> arrivalDateBg.setActivated(false));
			arrivalDateError.setVisibility(View.GONE);

			datePicker.setOnDateChangedListener(() -> {
				// Stores the picked arrival date. The submit path formats it into the guest name,
				// and it is saved to GuestUserInfo after success.
				selectedArrivalDate = datePicker.selectedDate;
				arrivalDate.setText(IceCalendarManager.printDateWithLocale(selectedArrivalDate));
				arrivalDateBg.setActivated(false);
				popupWindow.dismiss();
			});
		}
	};

	/**
	 * One watcher is shared by the name, room and email fields, so it works out which error to
	 * update from the field that has focus. Text set from code while none of them has focus
	 * changes no error.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (nameField != null && nameField.hasFocus()) {
				manageErrorVisibility(nameError, s.toString());
			} else if (roomField != null && roomField.hasFocus()) {
				manageErrorVisibility(roomError, s.toString());
			} else if (emailField != null && emailField.hasFocus()) {
				// A non-empty valid email hides the error through manageErrorVisibility. A
				// non-empty invalid one only swaps the label to the invalid text and leaves its
				// visibility as it is. An empty one shows the required label.
				if (s.length() > 0) {
					if (IceValidator.isEmailValid(s.toString())) {
						manageErrorVisibility(emailError, s.toString());
					} else {
						emailError.setText(IceDescriptions.get("stores", "invalidLabel"));
					}
				} else {
					manageErrorVisibility(emailError, s.toString());
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			this.overrideAuthentication = getArguments().getBoolean(ARG_OVERRIDE_AUTHENTICATION);
			this.skipEsignature = getArguments().getBoolean(ARG_SKIP_E_SIGNATURE, false);
		}

		this.useAuthentication = GlobalSettings.getInstance().isGlobalUser;
		this.storesDeliveryMethodsEnabled = GlobalSettings.getInstance().storesDeliveryMethodsEnabled;
		// Reads StoreIceActivity.CART without a null check, so the cart must exist before this
		// dialog is created.
		this.isPickUpOrder = "pickup".equalsIgnoreCase(StoreIceActivity.CART.deliveryOption);

		// The initiated event is reported only on first creation, not when the fragment is
		// restored with saved state, so one order is not counted twice.
		if (savedInstanceState == null) {
			ActivityAccess.getInstance().onOrderInitiated(StoreIceActivity.CART);
		}
	}

	@Override
	protected void setIceDescriptions() {
		if (this.useAuthentication) {
			if (this.overrideAuthentication) {
				nameHeader.setText(IceDescriptions.get("request", "guestFullNameHeaderLabel"));
				nameField.setHint(IceDescriptions.get("request", "guestFullNameHintLabel"));
				nameError.setText(IceDescriptions.get("stores", "requiredLabel"));
				arrivalDateHeader.setText(IceDescriptions.get("request", "guestArrivalDateHeaderLabel"));
			} else {
				nameHeader.setText(IceDescriptions.get("request", "guestLastNameHeaderLabel"));
				nameField.setHint(IceDescriptions.get("request", "guestLastNameHintLabel"));
				roomHeader.setText(IceDescriptions.get("request", "guestRoomNumberHeaderLabel"));
				roomField.setHint(IceDescriptions.get("request", "guestRoomNumberHintLabel"));
				if (GlobalSettings.getInstance().useAccessCodeAuthentication) {
					accessCodeHeader.setText(IceDescriptions.get("request", "accessCodeHeaderLabel"));
					accessCodeField.setHint(IceDescriptions.get("request", "accessCodeHintLabel"));
				}
			}
		}
		if (emailField != null) {
			emailHeader.setText(IceDescriptions.get("request", "guestEmailHeaderLabel"));
			emailField.setHint(IceDescriptions.get("request", "guestEmailHintLabel"));
			emailError.setText(IceDescriptions.get("stores", "requiredLabel"));
		}
		if (!Utility.isStringNullOrEmpty(StoreIceActivity.CART.deliverLocation)) {
			locationHeader.setText(IceDescriptions.get("stores", "alternateLocation"));
		}
		orderTitle.setText(IceDescriptions.get("stores", "cartTitleLabel"));
		submit.setText(IceDescriptions.get("stores", "submitOrderLabel"));
		dateHeader.setText(IceDescriptions.get("stores", "dateHeaderLabel"));
		timeHeader.setText(IceDescriptions.get("stores", "timeHeaderLabel"));
		if (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING)) {
			servesHeader.setText(IceDescriptions.get("stores", "servesLabel"));
		}
		if (StoreIceActivity.STORE_TYPE.equals(StoreType.SPA)) {
			cancellationHeader.setText(IceDescriptions.get("stores", "cancellationPolicyLabel"));
		}
		viewTermsButton.setText(IceDescriptions.get("stores", "viewTermsLabel"));
		totalLabel.setText(IceDescriptions.get("stores", "totalLabel"));
		gratuityLabel.setText(IceDescriptions.get("stores", "gratuityLabel"));
		taxLabel.setText(IceDescriptions.get("stores", "taxLabel"));
		serviceFeeLabel.setText(IceDescriptions.get("stores", "serviceFeeLabel"));
		empty.setText(IceDescriptions.get("stores", "emptyOrderText"));
		hotelInstructionsField.setText(IceDescriptions.get("stores", "hotelInstructionsText"));
		eSignatureField.setText(IceDescriptions.get("stores", "eSignatureLabel"));
		eSignatureError.setText(IceDescriptions.get("stores", "requiredLabel"));
		deliveryMethodHeader.setText(IceDescriptions.get("stores", "deliveryMethod"));
		deliveryMethodError.setText(IceDescriptions.get("stores", "requiredLabel"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, R.layout.store_order_dialog_fragment_layout);

		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		if (Utility.isTabletDevice(getActivity())) {
			int width = (int) getResources().getInteger(R.integer.form_dialog_width);
			int height = (int) getResources().getInteger(R.integer.form_dialog_height);
			params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
		} else {
			int width = (int) getResources().getDisplayMetrics().widthPixels;
			int height = (int) getResources().getDisplayMetrics().heightPixels;
			params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, getResources().getDisplayMetrics());
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, getResources().getDisplayMetrics());
		}
		params.dimAmount = 0.8f;
		getDialog().getWindow().setAttributes(params);
		getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().setCanceledOnTouchOutside(false);
		// When the e-signature or hotel instructions sections can appear, the window pans so the
		// focused field stays visible above the keyboard.
		if (!skipEsignature && (GlobalSettings.getInstance().storesESignatureEnabled || GlobalSettings.getInstance().storesHotelInstructionsEnabled)) {
			requireDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		view.setLayoutParams(params);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (StoreIceActivity.CART != null) {
			StoreIceActivity.CART.addOnItemsChangedListeners(onCartChangedListener);
		}
	}

	@Override
	protected void loadFragment() {
		LinearLayout storeOrderDialog = view.findViewById(R.id.storeorderdialog);
		LinearLayout remoteorderdialog_pickuporder = view.findViewById(R.id.storeorderdialog_remotepickuporder);
		LinearLayout storeorderdialog_globalusercredentials = view.findViewById(R.id.storeorderdialog_globalusercredentials);
		LinearLayout storeorderdialog_accesscodewrapper = view.findViewById(R.id.storeorderdialog_accesscodewrapper);
		LinearLayout storeorderdialog_roomwrapper = view.findViewById(R.id.storeorderdialog_roomwrapper);
		LinearLayout storeorderdialog_arrivaldatewrapper = view.findViewById(R.id.storeorderdialog_arrivaldatewrapper);
		LinearLayout timeBg;
		LinearLayout timeWrapper;
		LinearLayout dateWrapper;

		storeOrderDialog.requestFocus();
		view.findViewById(R.id.storeorderdialog_main).setBackground(mTheme.colorServicesBgGradient(context));
		view.findViewById(R.id.storeorderdialog_header).setBackground(mTheme.colorHeaderBgGradient(context));
		// Runs before CART.orderDateTime is read further down to seed selectedDateTime and the
		// date and time fields.
		StoreIceActivity.CART.updateOrderDateTime();

		storeOrderScrollView = view.findViewById(R.id.storeorderdialog_scrollview);
		timeBg = view.findViewById(R.id.storeorderdialog_timebg);
		timeWrapper = view.findViewById(R.id.storeorderdialog_timewrapper);
		dateWrapper = view.findViewById(R.id.storeorderdialog_datewrapper);

		emailHeader = view.findViewById(R.id.storeorderdialog_emailheader);
		emailField = view.findViewById(R.id.storeorderdialog_email);
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailError = view.findViewById(R.id.storeorderdialog_emailerror);

		fieldLayout = view.findViewById(R.id.storeorderdialog_fieldlayout);
		// Invisible placeholder that fills the second half of the last tablet row when the count
		// of variable rows is odd. INVISIBLE, unlike GONE, keeps its space, so the last real row
		// keeps half the width.
		dummyLayout = (LinearLayout) inflater.inflate(R.layout.request_field_layout, null);
		final EditText field = dummyLayout.findViewById(R.id.requestfield_text);
		field.setBackground(mTheme.fieldBgSelector(context));
		field.setHintTextColor(mTheme.textHintSelector(context));
		dummyLayout.setVisibility(View.INVISIBLE);

		// A cart with a delivery location hides date and time and adds a location row instead.
		// Tapping that row opens the location chooser only when more than one option exists, and
		// this dialog is then dismissed.
		if (!Utility.isStringNullOrEmpty(StoreIceActivity.CART.deliverLocation)) {
			timeWrapper.setVisibility(View.GONE);
			dateWrapper.setVisibility(View.GONE);
			locationWrapper = (LinearLayout) inflater.inflate(R.layout.store_delivery_location_field_layout, null);
			locationWrapper.findViewById(R.id.store_delivery_location_field_bg).setBackground(mTheme.fieldBgSelector(context));
			locationHeader = locationWrapper.findViewById(R.id.store_delivery_location_field_header);
			location = locationWrapper.findViewById(R.id.store_delivery_location_field_location);
			locationIcon = locationWrapper.findViewById(R.id.store_delivery_location_field_Icon);
			locationWrapper.setOnClickListener(v -> {
				if (StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.size() > 1) {
					StoreRemoteDeliveryLocationDialogFragment dialogFragment = new StoreRemoteDeliveryLocationDialogFragment();
					dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), dialogFragment.getTag());
					dismissAllowingStateLoss();
				}
			});
			this.populateDeliveryLocation();
		} else if (GlobalSettings.getInstance().scheduleOrdersAutomatically) {
			timeWrapper.setVisibility(View.GONE);
			dateWrapper.setVisibility(View.GONE);
		}

		// SMS rows are only inflated here. buildAndDisplayVariableContactFields later sets their
		// texts and adds them to fieldLayout, and it checks the same settings.
		if (GlobalSettings.getInstance().useSMSNotification) {
			smsWrapper = (LinearLayout) inflater.inflate(R.layout.store_order_field_layout, null);
			smsError = smsWrapper.findViewById(R.id.storeorderfield_error);
			smsField = smsWrapper.findViewById(R.id.storeorderfield_text);
			smsField.setBackground(mTheme.fieldBgSelector(context));
			smsField.setHintTextColor(mTheme.textHintSelector(context));
			smsField.setInputType(InputType.TYPE_CLASS_PHONE);
			// Focusing the SMS field hides its error. The error only reappears on the next valid()
			// call.
			smsField.setOnFocusChangeListener((view1, b) -> {
				if (b) {
					smsError.setVisibility(View.GONE);
				}
			});

			if (GlobalSettings.getInstance().useSMSProvider) {
				smsProviderWrapper = (LinearLayout) inflater.inflate(R.layout.store_order_field_layout, null);
				smsProviderError = smsProviderWrapper.findViewById(R.id.storeorderfield_error);
				smsProviderField = smsProviderWrapper.findViewById(R.id.storeorderfield_text);
				// The provider field takes no typing and starts disabled. Its value comes only
				// from the provider popup, and loadProviders enables it once providers have
				// loaded.
				smsProviderField.setFocusable(false);
				smsProviderField.setBackground(mTheme.fieldBgSelector(context));
				smsProviderField.setHintTextColor(mTheme.textHintSelector(context));
				smsProviderField.setEnabled(false);
				smsProviderField.setOnClickListener(smsProviderClickListener);
				smsProviderField.setOnFocusChangeListener((view1, b) -> {
					if (b) {
						smsProviderError.setVisibility(View.GONE);
					}
				});
				loadProviders();
			}
		}

		// Guest phone row, added to the layout by buildAndDisplayVariableContactFields. Whether it
		// must be filled is decided in valid() by isGuestPhoneRequired.
		if (StoreIceActivity.STORE_INFO.isGuestPhoneActive) {
			guestPhoneWrapper = (LinearLayout) inflater.inflate(R.layout.store_order_field_layout, null);
			guestPhoneError = guestPhoneWrapper.findViewById(R.id.storeorderfield_error);
			guestPhoneField = guestPhoneWrapper.findViewById(R.id.storeorderfield_text);
			guestPhoneField.setBackground(mTheme.fieldBgSelector(context));
			guestPhoneField.setHintTextColor(mTheme.textHintSelector(context));
			guestPhoneField.setInputType(InputType.TYPE_CLASS_PHONE);

			guestPhoneField.setOnFocusChangeListener((view1, b) -> {
				if (b) {
					guestPhoneError.setVisibility(View.GONE);
				}
			});
		}

		if (useAuthentication) {
			// For an anonymous pickup, the name comes from the username views inside the pickup
			// block; otherwise the main name views are used. Either way, the required error shows
			// at once when the field starts empty.
			if (this.isPickUpOrder && GlobalSettings.getInstance().storesAnonymousPickupEnabled) {
				view.findViewById(R.id.storeorderdialog_usernamebg).setBackground(mTheme.fieldBgSelector(context));
				nameHeader = view.findViewById(R.id.storeorderdialog_usernameheader);
				nameField = view.findViewById(R.id.storeorderdialog_username);
				nameError = view.findViewById(R.id.storeorderdialog_usernameerror);
			} else {
				view.findViewById(R.id.storeorderdialog_namebg).setBackground(mTheme.fieldBgSelector(context));
				nameHeader = view.findViewById(R.id.storeorderdialog_nameheader);
				nameError = view.findViewById(R.id.storeorderdialog_nameerror);
				nameField = view.findViewById(R.id.storeorderdialog_name);
			}
			nameField.setHintTextColor(mTheme.textHintSelector(context));
			nameError.setText(IceDescriptions.get("stores", "requiredLabel"));
			nameError.setVisibility(nameField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
			nameField.addTextChangedListener(textWatcher);

			// Override mode asks for an arrival date, hides room and access code, and prefills the
			// full name saved by the last successful override order.
			if (this.overrideAuthentication) {
				arrivalDateHeader = view.findViewById(R.id.storeorderdialog_arrivaldateheader);
				arrivalDateError = view.findViewById(R.id.storeorderdialog_arrivaldateerror);
				arrivalDateBg = view.findViewById(R.id.storeorderdialog_arrivaldatebg);
				arrivalDateBg.setBackground(mTheme.fieldBgSelector(context));
				arrivalDate = view.findViewById(R.id.storeorderdialog_arrivaldate);
				arrivalDate.setHintTextColor(mTheme.textHintSelector(context));
				arrivalDate.setOnClickListener(arrivalDateClickListener);

				ImageView imgArrivalDatePicker = view.findViewById(R.id.arrivaldate_imgDatePicker);
				imgArrivalDatePicker.setOnClickListener(arrivalDateClickListener);

				storeorderdialog_roomwrapper.setVisibility(View.GONE);
				storeorderdialog_accesscodewrapper.setVisibility(View.GONE);
				nameField.setText(GuestUserInfo.getInstance().mAuthFullName);
			} else {
				// Standard mode binds room and, if enabled, access code, and hides the arrival
				// date. Last name and room are prefilled from GuestUserInfo, which the success
				// handlers write, so a returning guest sees the errors already cleared.
				view.findViewById(R.id.storeorderdialog_roombg).setBackground(mTheme.fieldBgSelector(context));
				roomHeader = view.findViewById(R.id.storeorderdialog_roomheader);
				roomError = view.findViewById(R.id.storeorderdialog_roomerror);
				roomError.setText(IceDescriptions.get("stores", "requiredLabel"));
				roomField = view.findViewById(R.id.storeorderdialog_room);
				roomField.setHintTextColor(mTheme.textHintSelector(context));
				roomField.addTextChangedListener(textWatcher);

				if (GlobalSettings.getInstance().useAccessCodeAuthentication) {
					view.findViewById(R.id.storeorderdialog_accesscodebg).setBackground(mTheme.fieldBgSelector(context));
					accessCodeHeader = view.findViewById(R.id.storeorderdialog_accesscodeheader);
					accessCodeError = view.findViewById(R.id.storeorderdialog_accesscodeerror);
					accessCodeField = view.findViewById(R.id.storeorderdialog_accesscode);
					accessCodeField.setHintTextColor(mTheme.textHintSelector(context));
				} else {
					storeorderdialog_accesscodewrapper.setVisibility(View.GONE);
				}
				storeorderdialog_arrivaldatewrapper.setVisibility(View.GONE);
				nameField.setText(GuestUserInfo.getInstance().mAuthLastName);
				nameError.setVisibility(nameField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
				roomField.setText(GuestUserInfo.getInstance().mAuthRoomNumber);
				roomError.setVisibility(roomField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
			}
		} else {
			// Without authentication the credential section is hidden, and nameField and roomField
			// stay null unless the anonymous pickup block binds the name below. valid() skips them
			// in this case.
			storeorderdialog_globalusercredentials.setVisibility(View.GONE);
		}

		submit = view.findViewById(R.id.storeorderdialog_submit);
		submit.setBackground(mTheme.rectRoundCornerActiveColor(context));
		// A failed check scrolls to the topmost failing field and re-enables the button.
		// submitOrder disables it itself when the checks pass.
		submit.setOnClickListener(view1 -> {
			if (valid()) {
				submitOrder();
			} else {
				scrollToRequired();
				submit.setEnabled(true);
			}
		});

		dateHeader = view.findViewById(R.id.storeorderdialog_dateheader);
		date = view.findViewById(R.id.storeorderdialog_date);
		dateError = view.findViewById(R.id.storeorderdialog_dateerror);
		date.setHintTextColor(mTheme.textHintSelector(context));

		ImageView imgDatePicker = view.findViewById(R.id.storeorderdialog_imgDatePicker);
		view.findViewById(R.id.storeorderdialog_datebg).setBackground(mTheme.fieldBgSelector(context));

		timeHeader = view.findViewById(R.id.storeorderdialog_timeheader);
		time = view.findViewById(R.id.storeorderdialog_time);
		timeError = view.findViewById(R.id.storeorderdialog_timeerror);
		time.setHintTextColor(mTheme.textHintSelector(context));

		ImageView imgTimePicker = view.findViewById(R.id.storeorderdialog_imgTimePicker);
		timeBg.setBackground(mTheme.fieldBgSelector(context));
		// Seeds the picker state and both fields from the cart's time when one exists. Otherwise
		// the fields stay empty and selectedDateTime stays null.
		if (StoreIceActivity.CART.orderDateTime != null) {
			selectedDateTime = StoreIceActivity.CART.orderDateTime;
			date.setText(IceCalendarManager.printDateWithLocale(selectedDateTime));
			time.setText(IceCalendarManager.printTimeWithLocale(context, selectedDateTime));
		}

		// Spa stores never get date or time pickers, and their rows are hidden further down.
		if (!StoreIceActivity.STORE_TYPE.equals(StoreType.SPA)) {
			time.setOnClickListener(timeFieldClickListener);
			imgTimePicker.setOnClickListener(timeFieldClickListener);
			date.setOnClickListener(dateFieldClickListener);
			imgDatePicker.setOnClickListener(dateFieldClickListener);
		}

		LinearLayout servesContent = view.findViewById(R.id.storeorderdialog_servescontent);
		LinearLayout cancellationContent = view.findViewById(R.id.storeorderdialog_cancellationcontent);

		// Dining stores ask for a serves count that starts at 0 with a required error. Plus from 0
		// enables minus and hides the error. Minus from 1 disables itself and shows the invalid
		// error. For example, 0 plus gives 1 with minus enabled, and 1 minus gives 0 with minus
		// disabled again. The count is parsed back from the displayed text each time.
		if (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING)) {
			servesHeader = view.findViewById(R.id.storeorderdialog_servesheader);
			serves = view.findViewById(R.id.storeorderdialog_servesquantity);
			serves.setBackground(mTheme.rectGradientForm(context));
			serves.setText(IceNumberManager.formatNumber(NO_SERVES));
			servesError = view.findViewById(R.id.storeorderdialog_servesquantityerror);
			servesError.setText(IceDescriptions.get("stores", "requiredLabel"));
			servesError.setVisibility(View.VISIBLE);

			ActiveLinearLayout plusQuantity = view.findViewById(R.id.storeorderdialog_plusquantity);
			plusQuantity.setBackground(mTheme.buttonBgRightPressedFormSelector(context));
			plusQuantity.setOnClickListener(view1 -> {
				int servQuantity = Integer.parseInt(serves.getText().toString());
				if (servQuantity == NO_SERVES) {
					minusQuantity.setAlpha(1f);
					minusQuantity.setEnabled(true);
					servesError.setVisibility(View.INVISIBLE);
				}
				serves.setText(IceNumberManager.formatNumber(servQuantity + 1));
			});

			minusQuantity = view.findViewById(R.id.storeorderdialog_minusquantity);
			minusQuantity.setBackground(mTheme.buttonBgLeftPressedFormSelector(context));
			minusQuantity.setAlpha(0.5f);
			minusQuantity.setEnabled(false);
			minusQuantity.setOnClickListener(view1 -> {
				int servQuantity = Integer.parseInt(serves.getText().toString());
				if (servQuantity == NO_SERVES + 1) {
					minusQuantity.setAlpha(0.5f);
					minusQuantity.setEnabled(false);
					servesError.setText(IceDescriptions.get("stores", "invalidLabel"));
					servesError.setVisibility(View.VISIBLE);
				}
				serves.setText(IceNumberManager.formatNumber(servQuantity - 1));
			});
			servesContent.setVisibility(View.VISIBLE);
		} else {
			servesContent.setVisibility(View.GONE);
			// Spa stores show the cancellation section and hide the date and time headers and
			// rows.
			if (StoreIceActivity.STORE_TYPE.equals(StoreType.SPA)) {
				cancellationHeader = view.findViewById(R.id.storeorderdialog_cancellationheader);
				cancellationContent.setVisibility(View.VISIBLE);
				timeHeader.setVisibility(View.GONE);
				timeBg.setVisibility(View.GONE);
				dateHeader.setVisibility(View.GONE);
				dateWrapper.setVisibility(View.GONE);
			} else {
				cancellationContent.setVisibility(View.GONE);
			}
		}

		viewTermsButton = view.findViewById(R.id.storeorderdialog_viewtermsbutton);
		viewTermsButton.setBackground(mTheme.buttonBgPressedFormSelector(context));
		viewTermsButton.setTextColor(mTheme.buttonTextPressedSelector(context));
		viewTermsButton.setOnClickListener(v -> new TermsAndConditionsDialogFragment().show(getParentFragmentManager(), TermsAndConditionsDialogFragment.class.getSimpleName()));

		itemsList = view.findViewById(R.id.storeorderdialog_items);
		totalLabel = view.findViewById(R.id.storeorderdialog_totallabel);
		total = view.findViewById(R.id.storeorderdialog_total);
		breakdown = view.findViewById(R.id.storeorderdialog_breakdown);
		dropShadowLayout = view.findViewById(R.id.storeorderdialog_drop_shadow);

		extraChargesLayout = view.findViewById(R.id.storeorderdialog_ExtraCharges);
		gratuityLayout = view.findViewById(R.id.storeorderdialog_gratuitylayout);
		gratuityLabel = view.findViewById(R.id.storeorderdialog_gratuitylabel);
		gratuity = view.findViewById(R.id.storeorderdialog_gratuity);
		taxLayout = view.findViewById(R.id.storeorderdialog_taxlayout);
		taxLabel = view.findViewById(R.id.storeorderdialog_taxlabel);
		tax = view.findViewById(R.id.storeorderdialog_tax);
		serviceFeeLayout = view.findViewById(R.id.storeorderdialog_servicefeelayout);
		serviceFeeLabel = view.findViewById(R.id.storeorderdialog_servicefeelabel);
		serviceFee = view.findViewById(R.id.storeorderdialog_servicefee);

		content = view.findViewById(R.id.storeorderdialog_content);
		innerContent = view.findViewById(R.id.storeorderdialog_innercontent);
		confirmation = view.findViewById(R.id.storeorderdialog_confirmation);
		confirmation.setText(StoreIceActivity.STORE_TYPE.getConfirmation());

		empty = view.findViewById(R.id.storeorderdialog_empty);
		progress = view.findViewById(R.id.storeorderdialog_progress);
		orderTitle = view.findViewById(R.id.storeorderdialog_title);

		// Only tablets have a close button. After a completed order it clears the cart and
		// finishes the activity; before that it just dismisses the dialog. Phones instead style
		// the submit container with the header gradient.
		if (Utility.isTabletDevice(getActivity())) {
			ImageButton close = view.findViewById(R.id.storeorderdialog_close);
			close.setImageDrawable(mTheme.closePressedSelector(context));
			close.setOnClickListener(v -> {
				if (orderComplete) {
					StoreIceActivity.CART.clearCart();
					getActivity().finish();
				} else {
					dismissAllowingStateLoss();
				}
			});
		} else {
			view.findViewById(R.id.storeorderdialog_submitcontainer).setBackground(mTheme.colorHeaderBgGradient(context));
		}

		ViewGroup containerEsignature = view.findViewById(R.id.storeorderdialog_esignature_wrapper);
		eSignatureField = view.findViewById(R.id.storeorderdialog_esignature);
		eSignatureError = view.findViewById(R.id.storeorderdialog_esignature_error);
		// E-signature must be ticked before submitting. The error shows until it is checked and
		// comes back if it is unchecked.
		if (!skipEsignature && GlobalSettings.getInstance().storesESignatureEnabled) {
			eSignatureError.setVisibility(View.VISIBLE);
			eSignatureField.setChecked(false);
			eSignatureField.setEnabled(true);
			eSignatureField.setOnCheckedChangeListener((button, isChecked) -> {
				if (isChecked) {
					eSignatureError.setVisibility(View.INVISIBLE);
				} else {
					eSignatureError.setVisibility(View.VISIBLE);
				}
			});
			containerEsignature.setVisibility(View.VISIBLE);
		} else {
			// When e-signature is not used, the box is checked and disabled, so the check in
			// valid() always passes.
			eSignatureField.setChecked(true);
			eSignatureField.setEnabled(false);
			containerEsignature.setVisibility(View.GONE);
		}

		ViewGroup containerHotelInstructions = view.findViewById(R.id.storeorderdialog_hotel_instructions_wrapper);
		hotelInstructionsField = view.findViewById(R.id.storeorderdialog_hotel_instructions);
		if (!skipEsignature && GlobalSettings.getInstance().storesHotelInstructionsEnabled) {
			containerHotelInstructions.setVisibility(View.VISIBLE);
		} else {
			containerHotelInstructions.setVisibility(View.GONE);
		}

		deliveryMethodError = view.findViewById(R.id.storeorderdialog_deliverymethoderror);
		deliveryMethodError.setVisibility(View.VISIBLE);
		deliveryMethodField = view.findViewById(R.id.storeorderdialog_deliverymethod);
		deliveryMethodHeader = view.findViewById(R.id.storeorderdialog_deliverymethodheader);
		View deliveryMethodContent = view.findViewById(R.id.storeorderdialog_deliverymethodcontent);
		// Delivery methods apply only to non-pickup orders in dining, custom and request-item
		// stores. For example, a spa order or any pickup order turns the flag off here even when
		// the global setting is on.
		if (this.storesDeliveryMethodsEnabled) {
			this.storesDeliveryMethodsEnabled = !this.isPickUpOrder && (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING)
					|| StoreIceActivity.STORE_TYPE.equals(StoreType.CUSTOM)
					|| StoreIceActivity.STORE_TYPE.equals(StoreType.REQUEST_ITEM));
		}
		if (this.storesDeliveryMethodsEnabled) {
			View deliveryMethodBg = view.findViewById(R.id.storeorderdialog_deliverymethodbg);
			deliveryMethodBg.setBackground(mTheme.fieldBgSelector(context));
			deliveryMethodBg.setOnClickListener(deliveryMethodClickListener);
			// Without the serves section beside it, the delivery method field wraps its content
			// instead of using the height the layout gives it.
			if (servesContent.getVisibility() != View.VISIBLE) {
				ViewGroup.LayoutParams layoutParams = deliveryMethodField.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				deliveryMethodField.setLayoutParams(layoutParams);
			}
			deliveryMethodContent.setVisibility(View.VISIBLE);
		} else {
			deliveryMethodContent.setVisibility(View.GONE);
		}

		// Adds the optional contact rows, fills the items and charges, and seeds the arrival date.
		// The content and empty switch runs after them.
		this.buildAndDisplayVariableContactFields();
		this.populateBreakdown();
		this.prePopulateDateAndTime();
		if (StoreIceActivity.CART.getItemCount() == 0) {
			content.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
		}

		// Pickup orders rebind date, time, their headers and their errors to the pickup block's
		// views. From here on, the picker listeners, validateOrderDateAndTime and valid() read and
		// write these views, while the main date and time views are hidden.
		if (isPickUpOrder) {
			remoteorderdialog_pickuporder.setVisibility(View.VISIBLE);
			timeWrapper.setVisibility(View.GONE);
			dateWrapper.setVisibility(View.GONE);

			dateError = view.findViewById(R.id.storeorderdialog_remotearrivaldaterror);

			dateHeader = view.findViewById(R.id.storeorderdialog_remotearrivaldatelabel);
			dateHeader.setText(IceDescriptions.get("request", "dateHeaderLabel"));

			date = view.findViewById(R.id.storeorderdialog_remotearrivaldate);
			date.setEnabled(true);
			date.setOnClickListener(dateFieldClickListener);

			View ivDatePicker = view.findViewById(R.id.remotearrivaldate_imgDatePicker);
			ivDatePicker.setOnClickListener(dateFieldClickListener);

			timeError = view.findViewById(R.id.storeorderdialog_remotearrivaltimeerror);

			timeHeader = view.findViewById(R.id.storeorderdialog_remotearrivaltimelabel);
			timeHeader.setText(IceDescriptions.get("request", "timeHeaderLabel"));

			time = view.findViewById(R.id.storeorderdialog_remotearrivaltime);
			time.setEnabled(true);
			time.setOnClickListener(timeFieldClickListener);

			View ivTimePicker = view.findViewById(R.id.remotearrivaldate_imgTimePicker);
			ivTimePicker.setOnClickListener(timeFieldClickListener);

			// Seeds the pickup date and time from the cart's time, just as the main fields were
			// seeded above.
			if (StoreIceActivity.CART.orderDateTime != null) {
				selectedDateTime = StoreIceActivity.CART.orderDateTime;
				date.setText(IceCalendarManager.printDateWithLocale(selectedDateTime));
				time.setText(IceCalendarManager.printTimeWithLocale(context, selectedDateTime));
			}

			view.findViewById(R.id.storeorderdialog_remotearrivaldatebg).setBackground(mTheme.fieldBgSelector(context));
			view.findViewById(R.id.storeorderdialog_remotearrivaltimebg).setBackground(mTheme.fieldBgSelector(context));

			// Anonymous pickup collects name and email in the pickup block and hides the
			// credential section. Both errors start visible when their fields are empty, and
			// valid() later requires a valid email. Otherwise the pickup name and email rows are
			// hidden.
			if (GlobalSettings.getInstance().storesAnonymousPickupEnabled) {
				view.findViewById(R.id.storeorderdialog_emailbg).setBackground(mTheme.fieldBgSelector(context));
				view.findViewById(R.id.storeorderdialog_usernamebg).setBackground(mTheme.fieldBgSelector(context));
				nameHeader = view.findViewById(R.id.storeorderdialog_usernameheader);
				nameField = view.findViewById(R.id.storeorderdialog_username);
				nameError = view.findViewById(R.id.storeorderdialog_usernameerror);
				nameHeader.setText(IceDescriptions.get("request", "guestFullNameHeaderLabel"));
				nameField.setHint(IceDescriptions.get("request", "guestFullNameHintLabel"));
				nameField.setHintTextColor(mTheme.textHintSelector(context));

				nameError.setText(IceDescriptions.get("stores", "requiredLabel"));
				nameError.setVisibility(nameField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
				nameField.addTextChangedListener(textWatcher);

				emailField.setHintTextColor(mTheme.textHintSelector(context));
				emailError.setVisibility(emailField.getText().toString().isEmpty() ? View.VISIBLE : View.GONE);
				emailField.addTextChangedListener(textWatcher);
				storeorderdialog_globalusercredentials.setVisibility(View.GONE);
			} else {
				remoteorderdialog_pickuporder.findViewById(R.id.storeorderdialog_usernamewrapper).setVisibility(View.GONE);
				remoteorderdialog_pickuporder.findViewById(R.id.storeorderdialog_emailwrapper).setVisibility(View.GONE);
			}
		} else {
			remoteorderdialog_pickuporder.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the optional rows for delivery location, guest phone, SMS number and SMS provider,
	 * in that order, and adds them to fieldLayout. Tablets place them two per horizontal row with
	 * weight 1 each and pad an odd last row with dummyLayout; phones stack them. For example,
	 * location, phone and SMS give the rows location with phone, then SMS with the placeholder.
	 */
	private void buildAndDisplayVariableContactFields() {
		List<LinearLayout> variableLayouts = new ArrayList<>();
		// Margin of 10 dp in pixels. For example, density 2 gives 20 px on each side.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());
		LinearLayout.LayoutParams layoutParams = Utility.isTabletDevice(getActivity()) ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1) : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Check if we need to show Delivery Location
		if (!Utility.isStringNullOrEmpty(StoreIceActivity.CART.deliverLocation)) {
			locationWrapper.setLayoutParams(layoutParams);
			variableLayouts.add(locationWrapper);
		}
		// Check if we need to show guest phone number
		if (StoreIceActivity.STORE_INFO.isGuestPhoneActive) {
			TextView phoneNumberHeader = guestPhoneWrapper.findViewById(R.id.storeorderfield_header);
			phoneNumberHeader.setText(IceDescriptions.get("stores", "phoneNumberHeaderLabel"));
			guestPhoneField.setHint(IceDescriptions.get("stores", "phoneNumberHint"));
			guestPhoneWrapper.setLayoutParams(layoutParams);
			variableLayouts.add(guestPhoneWrapper);
		}
		// Check if we need to include SMS fields
		if (GlobalSettings.getInstance().useSMSNotification) {
			TextView smsHeader = smsWrapper.findViewById(R.id.storeorderfield_header);
			smsHeader.setText(IceDescriptions.get("stores", "smsHeaderLabel"));
			smsField.setHint(IceDescriptions.get("stores", "smsHintLabel"));
			smsWrapper.setLayoutParams(layoutParams);
			variableLayouts.add(smsWrapper);

			// Check if we need to include SMS Provider field
			if (GlobalSettings.getInstance().useSMSProvider) {
				TextView smsProviderHeader = smsProviderWrapper.findViewById(R.id.storeorderfield_header);
				smsProviderHeader.setText(IceDescriptions.get("stores", "smsProviderHeaderLabel"));
				smsProviderField.setHint(IceDescriptions.get("stores", "smsProviderHintLabel"));
				smsProviderWrapper.setLayoutParams(layoutParams);
				variableLayouts.add(smsProviderWrapper);
			}
		}
		// The rows and dummyLayout were all given this one params instance above, and its margins
		// are set here after those assignments.
		layoutParams.setMargins(margin, margin, margin, margin);
		if (Utility.isTabletDevice(getActivity())) {
			for (int i = 0; i < variableLayouts.size(); i += 2) {
				LinearLayout horizontalContainer = new LinearLayout(getActivity());
				horizontalContainer.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				horizontalContainer.setOrientation(LinearLayout.HORIZONTAL);
				horizontalContainer.addView(variableLayouts.get(i));
				// Pairs row i with row i+1. When i is the last index, the placeholder takes the
				// second slot instead.
				if ((i + 1) != variableLayouts.size()) {
					horizontalContainer.addView(variableLayouts.get(i + 1));
				} else {
					dummyLayout.setLayoutParams(layoutParams);
					horizontalContainer.addView(dummyLayout);
				}
				fieldLayout.addView(horizontalContainer);
			}
		} else {
			for (int i = 0; i < variableLayouts.size(); i++) {
				fieldLayout.addView(variableLayouts.get(i));
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (StoreIceActivity.CART != null) {
			StoreIceActivity.CART.removeOnItemsChangedListeners(onCartChangedListener);
		}
	}

	/**
	 * Fetches SMS providers on the thread pool by posting the language id to the provider service
	 * under the configured base URL. On success it fills providers and providerNames in the
	 * background. Afterwards, the provider field is enabled on the UI thread only if providers
	 * loaded.
	 */
	private void loadProviders() {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				JSONBuilder jsonBuilder = new JSONBuilder();
				jsonBuilder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
				ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getSMSProviders", jsonBuilder.toString());
				// A failed response leaves both lists as they were, null on first load, so the
				// field stays disabled.
				if (response.success()) {
					providers = SMSProvider.parseJsonList(response.mResponse);
					providerNames = new ArrayList<>();
					for (SMSProvider provider : providers) {
						providerNames.add(provider.name);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object obj) {
				if (providers != null) {
					smsProviderField.setEnabled(true);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows the cart's delivery location text, with the same poolside icon for any location.
	 */
	private void populateDeliveryLocation() {
		if (!Utility.isStringNullOrEmpty(StoreIceActivity.CART.deliverLocation)) {
			locationIcon.setImageResource(R.drawable.store_remote_location_poolside);
			location.setText(StoreIceActivity.CART.deliverLocation);
		}
	}

	/**
	 * Only override mode uses the arrival date. It shows the date saved by the last successful
	 * override order, or today from getTrimmedInstance when none was saved.
	 */
	private void prePopulateDateAndTime() {
		if (useAuthentication && overrideAuthentication) {
			if (GuestUserInfo.getInstance().mAuthArrivalDate == null) {
				selectedArrivalDate = IceCalendarManager.getTrimmedInstance();
			} else {
				selectedArrivalDate = GuestUserInfo.getInstance().mAuthArrivalDate;
			}

			arrivalDate.setText(IceCalendarManager.printDateWithLocale(selectedArrivalDate));
		}
	}

	/**
	 * Rebuilds the item list and the gratuity, tax, service fee and total rows from the cart. Each
	 * charge row follows the same rule: it is hidden when hideIfZero is on and the amount is zero,
	 * it shows the free label when hideIfZero is off and the amount is zero, and otherwise it
	 * shows the currency amount.
	 */
	private void populateBreakdown() {
		boolean hideGratuity;
		boolean hideTax;
		boolean hideServiceFee;

		// Populate list
		itemsList.setAdapter(new StoreOrderItemListAdapter(getActivity(), StoreIceActivity.CART.getItems(), true, true));

		// Populate breakdown
		double gratuityAmount = Double.parseDouble(StoreIceActivity.CART.getCartGratuity().toExactString());
		// The zero test parses each exact string as a double. For example, 0.00 becomes 0.0 and
		// counts as zero, while 1.50 shows the currency string.
		double taxAmount = Double.parseDouble(StoreIceActivity.CART.getCartTax().toExactString());
		double serviceFeeAmount = Double.parseDouble(StoreIceActivity.CART.getCartServiceFee().toExactString());
		boolean hideIfZero = StoreIceActivity.STORE_INFO.hideIfZero;

		if (hideIfZero && gratuityAmount == 0) {
			gratuityLayout.setVisibility(View.GONE);
			hideGratuity = true;
		} else {
			hideGratuity = false;
			if (!hideIfZero && gratuityAmount == 0) {
				gratuity.setText(IceDescriptions.get("currency", "freeLabel"));
			} else {
				gratuity.setText(StoreIceActivity.CART.getCartGratuity().toCurrencyString());
			}
		}

		if (hideIfZero && taxAmount == 0) {
			taxLayout.setVisibility(View.GONE);
			hideTax = true;
		} else {
			hideTax = false;
			if (!hideIfZero && taxAmount == 0) {
				tax.setText(IceDescriptions.get("currency", "freeLabel"));
			} else {
				tax.setText(StoreIceActivity.CART.getCartTax().toCurrencyString());
			}
		}

		if (hideIfZero && serviceFeeAmount == 0) {
			serviceFeeLayout.setVisibility(View.GONE);
			hideServiceFee = true;
		} else {
			hideServiceFee = false;
			if (!hideIfZero && serviceFeeAmount == 0) {
				serviceFee.setText(IceDescriptions.get("currency", "freeLabel"));
			} else {
				serviceFee.setText(StoreIceActivity.CART.getCartServiceFee().toCurrencyString());
			}
		}

		// When all three charge rows were hidden in this call, the breakdown block, the extra
		// charges layout and the drop shadow are hidden too.
		if (hideGratuity && hideTax && hideServiceFee) {
			breakdown.setVisibility(View.GONE);
			extraChargesLayout.setVisibility(View.GONE);
			dropShadowLayout.setVisibility(View.GONE);
		}

		Money totalAmount = StoreIceActivity.CART.getCartTotal();
		// Only a total above zero shows a currency amount. Zero, or anything below, shows the
		// complimentary label.
		if (totalAmount.value.compareTo(new BigDecimal(0)) > 0) {
			total.setText(totalAmount.toCurrencyString());
		} else {
			total.setText(IceDescriptions.get("currency", "complimentaryItemLabel"));
		}
	}

	/**
	 * Adds up getTop of the view and each ancestor until reaching the scroll view's direct child,
	 * then subtracts the toolbar height. For example, a field at 20 inside a block at 300 gives
	 * 300 minus 56 plus 20, which is 264. The view must sit inside storeOrderScrollView, as each
	 * step casts the parent to View.
	 */
	private int getRelativeTop(View view) {
		if (view.getParent() == storeOrderScrollView) {
			final int TOOLBAR_HEIGHT = 56; // In Pixels
			return view.getTop() - (TOOLBAR_HEIGHT);
		} else
			return view.getTop() + getRelativeTop((View) view.getParent());
	}

	/**
	 * Sorts the recorded offsets so the topmost failing field comes first. The scroll is posted to
	 * run after pending UI work, such as error labels just made visible.
	 */
	private void scrollToRequired() {
		if (scrollablePositions.size() > 0) {
			Collections.sort(scrollablePositions);
			storeOrderScrollView.post(() -> storeOrderScrollView.smoothScrollTo(0, scrollablePositions.get(0)));
		}
	}

	/**
	 * Runs every check in turn without stopping at the first failure, so all failing fields show
	 * their errors. Each failure records a scroll offset, except the serves count. A passing date
	 * check also commits the time to the cart, and with automatic scheduling a failing one closes
	 * this dialog and shows a clear-order prompt.
	 */
	private boolean valid() {
		scrollablePositions.clear();
		boolean valid = true;

		// Offset 0 scrolls to the top of the form for the e-signature.
		if (!eSignatureField.isChecked()) {
			valid = false;
			scrollablePositions.add(0);
		}

		// Uses the flag as narrowed in loadFragment, so pickup and other store types never require
		// a delivery method.
		if (this.storesDeliveryMethodsEnabled && TextUtils.isEmpty(this.selectedDeliveryMethod)) {
			valid = false;
			deliveryMethodError.setVisibility(View.VISIBLE);
			scrollablePositions.add(getRelativeTop(this.deliveryMethodField));
		}

		if (useAuthentication) {
			// Name is required whenever authentication is on. Room, and the access code if
			// enabled, are required only outside override mode. The access code failure records
			// its own scroll offset and error text.
			if (nameField.getText() == null || nameField.getText().toString().isEmpty()) {
				valid = false;
				scrollablePositions.add(getRelativeTop(nameField));
				nameError.setText(IceDescriptions.get("stores", "requiredLabel"));
				nameError.setVisibility(View.VISIBLE);
			} else {
				nameError.setVisibility(View.GONE);
			}

			if (!overrideAuthentication) {
				if (roomField.getText() == null || roomField.getText().toString().isEmpty()) {
					valid = false;
					scrollablePositions.add(getRelativeTop(roomField));
					roomError.setText(IceDescriptions.get("stores", "requiredLabel"));
					roomError.setVisibility(View.VISIBLE);
				} else {
					roomError.setVisibility(View.GONE);
				}

				if (GlobalSettings.getInstance().useAccessCodeAuthentication) {
					if (accessCodeField.getText() == null || accessCodeField.getText().toString().isEmpty()) {
						valid = false;
						scrollablePositions.add(getRelativeTop(accessCodeField));
						roomError.setText(IceDescriptions.get("stores", "requiredLabel"));
						accessCodeError.setVisibility(View.VISIBLE);
						accessCodeError.setText(IceDescriptions.get("stores", "requiredLabel"));
					}
				}
			}
		}

		if (GlobalSettings.getInstance().useSMSNotification) {
			if (smsField.getText() == null || smsField.getText().toString().isEmpty()) {
				// SMS is optional, therefore field can be empty
			} else {
				// A non-empty SMS number must match the whole of at least one of the two patterns.
				// A mismatch shows the invalid label on the SMS error.
				if (!Pattern.matches("^(?:\\+?1[-. ]?)?\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$", smsField.getText()) &&
						!Pattern.matches("^\\+((?:9[679]|8[035789]|6[789]|5[90]|42|3[578]|2[1-689])|9[0-58]|8[1246]|6[0-6]|5[1-8]|4[013-9]|3[0-469]|2[70]|7|1)(?:\\W*\\d){0,13}\\d$", smsField.getText())) {
					valid = false;
					scrollablePositions.add(getRelativeTop(smsField));
					smsError.setText(IceDescriptions.get("stores", "invalidLabel"));
					smsError.setVisibility(View.VISIBLE);
				} else if (GlobalSettings.getInstance().useSMSProvider && Utility.isStringNullOrEmpty(selectedProvider)) {
					valid = false;
					scrollablePositions.add(getRelativeTop(smsField));
					smsProviderError.setText(IceDescriptions.get("stores", "requiredLabel"));
					smsProviderError.setVisibility(View.VISIBLE);
				}
			}
		}

		if (StoreIceActivity.STORE_INFO.isGuestPhoneActive) {
			// A required but empty phone shows the required label. A filled phone that
			// IceValidator rejects shows the invalid label, whether or not the phone is required.
			if (StoreIceActivity.STORE_INFO.isGuestPhoneRequired && IceValidator.isFieldEmpty(guestPhoneField)) {
				valid = false;
				scrollablePositions.add(getRelativeTop(guestPhoneField));
				guestPhoneError.setText(IceDescriptions.get("stores", "requiredLabel"));
				guestPhoneError.setVisibility(View.VISIBLE);
			} else if (!Utility.isStringNullOrEmpty(guestPhoneField.getText().toString()) && !IceValidator.isPhoneNumberValid(guestPhoneField)) {
				valid = false;
				scrollablePositions.add(getRelativeTop(guestPhoneField));
				guestPhoneError.setText(IceDescriptions.get("stores", "invalidLabel"));
				guestPhoneError.setVisibility(View.VISIBLE);
			}
		}

		// Spa stores do not require date and time to be entered
		if (selectedDateTime != null && !StoreIceActivity.STORE_TYPE.equals(StoreType.SPA) && !validateOrderDateAndTime(selectedDateTime, true)) {
			// With automatic scheduling, a failing time closes this dialog and shows a prompt to
			// dismiss or to clear the cart. Otherwise the form scrolls to the date.
			// validateOrderDateAndTime has already retried with the cart's updated time when the
			// only problem was lead time.
			if (GlobalSettings.getInstance().scheduleOrdersAutomatically) {
				dismissAllowingStateLoss();
				final IceDialog dialog = new IceDialog(context);
				dialog.setMessage(IceDescriptions.get("stores", "menuUnavailableText"));
				dialog.setGrayButton(IceDescriptions.get("stores", "dismissLabel"));
				dialog.setGrayButtonClickListener(button -> dialog.dismiss());
				dialog.setRedButton(IceDescriptions.get("stores", "clearOrderLabel"));
				dialog.setRedButtonClickListener(button -> {
					StoreIceActivity.CART.clearCart();
					dialog.dismiss();
				});
				dialog.show();
			} else {
				scrollablePositions.add(getRelativeTop(date));
			}
			valid = false;
		}

		if (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING)) {
			// A dining order with serves still at 0 fails, but records no scroll offset.
			if (Integer.parseInt(serves.getText().toString()) == NO_SERVES) {
				servesError.setText(IceDescriptions.get("stores", "invalidLabel"));
				servesError.setVisibility(View.VISIBLE);
				valid = false;
			}
		}

		if (isPickUpOrder && GlobalSettings.getInstance().storesAnonymousPickupEnabled) {
			// Anonymous pickup needs an email that IceValidator accepts. An empty email fails here
			// too.
			if (IceValidator.isEmailValid(emailField.getText().toString())) {
				emailError.setVisibility(View.GONE);
			} else {
				scrollablePositions.add(getRelativeTop(emailField));
				emailError.setVisibility(View.VISIBLE);
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Sends the checked order through one of two paths. Authenticated guests outside override mode
	 * are first checked on the server, then evaluateTime and finalizeRequest send the order.
	 * Everyone else sends at once with details from GuestUserInfo or the form. After a completed
	 * order, the same call clears the cart and closes the activity.
	 */
	private void submitOrder() {
		// Disabled first to block repeat taps while a request runs. The outcomes below re-enable
		// it once they settle.
		submit.setEnabled(false);

		// After a completed order, the submit button reads done, and this tap clears the cart and
		// finishes the activity.
		if (orderComplete) {
			StoreIceActivity.CART.clearCart();
			getActivity().finish();
		} else {
			if (StoreIceActivity.CART.getItemCount() > 0) {
				// Dining sends the serves count. For example, 3 shown becomes numPeopleServed 3,
				// while other store types always send 1.
				if (StoreIceActivity.STORE_TYPE.equals(StoreType.DINING)) {
					StoreIceActivity.CART.numPeopleServed = Integer.parseInt(serves.getText().toString());
				} else {
					StoreIceActivity.CART.numPeopleServed = 1;
				}

				if (useAuthentication && !overrideAuthentication) {
					new AsyncTask<Object, Object, Boolean>() {
						// Default true, so a check that is not configured counts as passed, and
						// onPostExecute leaves its error untouched.
						boolean accessNameResult = true;
						boolean accessCodeResult = true;

						@Override
						protected void onPreExecute() {
							content.setVisibility(View.GONE);
							progress.setVisibility(View.VISIBLE);
						}

						@Override
						protected Boolean doInBackground(Object... params) {
							boolean authenticated = true;

							// Sends last name and room, and reads the boolean Result from the
							// reply. A failed request or a reply that cannot be parsed leaves the
							// result false.
							if (GlobalSettings.getInstance().useNameAuthentication) {
								accessNameResult = false;
								JSONBuilder jsonBuilder = new JSONBuilder();
								jsonBuilder.addField("lastName", nameField.getText().toString());
								jsonBuilder.addField("roomNo", roomField.getText().toString());
								ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getAccessLastName", jsonBuilder.toString());
								if (response != null && response.success()) {
									try {
										JSONObject jsonObject = new JSONObject(response.mResponse);
										accessNameResult = jsonObject.getBoolean("Result");
									} catch (JSONException e) {
										IceLogger.e("Store", "Parsing failed", e);
									}
								}
								authenticated = accessNameResult;
							}

							// Sends the access code and reads Result the same way. The overall
							// result is true only when every enabled check passed.
							if (GlobalSettings.getInstance().useAccessCodeAuthentication) {
								accessCodeResult = false;
								JSONBuilder jsonBuilder = new JSONBuilder();
								jsonBuilder.addField("AccessCode", accessCodeField.getText().toString());
								ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getAccess", jsonBuilder.toString());
								if (response != null && response.success()) {
									try {
										JSONObject jsonObject = new JSONObject(response.mResponse);
										accessCodeResult = jsonObject.getBoolean("Result");
									} catch (JSONException e) {
										IceLogger.e("Store", "Parsing failed", e);
									}
								}
								authenticated = authenticated && accessCodeResult;
							}

							return authenticated;
						}

						@Override
						protected void onPostExecute(Boolean authenticated) {
							// On failure, each enabled check that failed shows the
							// validation-invalid label, the form replaces the progress bar, the
							// error is reported, and submit is enabled again.
							if (!authenticated) {
								if (GlobalSettings.getInstance().useAccessCodeAuthentication) {
									if (accessCodeResult) {
										accessCodeError.setVisibility(View.GONE);
									} else {
										accessCodeError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
										accessCodeError.setVisibility(View.VISIBLE);
									}
								}

								if (GlobalSettings.getInstance().useNameAuthentication) {
									if (accessNameResult) {
										nameError.setVisibility(View.GONE);
										roomError.setVisibility(View.GONE);
									} else {
										nameError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
										nameError.setVisibility(View.VISIBLE);
										roomError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
										roomError.setVisibility(View.VISIBLE);
									}
								}

								progress.setVisibility(View.GONE);
								content.setVisibility(View.VISIBLE);
								ActivityAccess.getInstance().onOrderError(StoreIceActivity.CART);
								submit.setEnabled(true);
							} else {
								// The submitted event fires here, once the credentials pass and
								// before evaluateTime sends the order.
								ActivityAccess.getInstance().onOrderSubmitted(StoreIceActivity.CART);
								evaluateTime(authenticated);
							}
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// Path for guests without authentication and for override mode. It sends at
					// once, sets orderComplete in the background and updates the view in
					// onPostExecute.
					new AsyncTask<Object, Object, Boolean>() {
						@Override
						protected void onPreExecute() {
							content.setVisibility(View.GONE);
							progress.setVisibility(View.VISIBLE);
						}

						@Override
						protected Boolean doInBackground(Object... params) {
							try {
								// Defaults to the name and room already held in GuestUserInfo.
								// Email, SMS, provider and phone default to empty strings.
								String guestName = GuestUserInfo.getInstance().guestName;
								String email = "";
								String room = GuestUserInfo.getInstance().roomNo;
								String smsNumber = "";
								String providerId = "";
								String guestPhone = "";

								if (useAuthentication && overrideAuthentication) {
									// Override mode sends the typed name followed by the arrival
									// date in MMM.dd.yy form in parentheses, and room Unknown.
									guestName = nameField.getText().toString() + " (" + IceCalendarManager.getDateTimeFormatICS("MMM.dd.yy").print(selectedArrivalDate) + ")";
									room = "Unknown";
								}

								// Anonymous pickup sends the typed name and email with room
								// Pickup. It runs after the override block, so its values win if
								// both apply.
								if (isPickUpOrder && GlobalSettings.getInstance().storesAnonymousPickupEnabled) {
									guestName = nameField.getText().toString();
									email = emailField.getText().toString();
									room = "Pickup";
								}

								if (GlobalSettings.getInstance().useSMSNotification) {
									smsNumber = smsField.getText().toString();
								}

								if (GlobalSettings.getInstance().useSMSProvider) {
									providerId = findProviderByName();
								}

								if (StoreIceActivity.STORE_INFO.isGuestPhoneActive) {
									guestPhone = guestPhoneField.getText().toString();
								}

								// Any exception while building or sending the order is logged and
								// counts as a failed submit.
								orderComplete = StoreIceActivity.CART.submitOrder(email, guestName, room, smsNumber, providerId, guestPhone,
										contactlessDeliveryInstructions());
							} catch (Exception e) {
								IceLogger.e("StoreOrderDialogFragment", "Failed to submit an order", e);
								orderComplete = false;
							}

							return orderComplete;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							// On success the form is replaced by the confirmation and submit turns
							// into done. The typed details are saved to GuestUserInfo to prefill
							// the next order.
							if (result) {
								submit.setText(IceDescriptions.get("stores", "doneLabel"));
								progress.setVisibility(View.GONE);
								innerContent.setVisibility(View.GONE);
								confirmation.setVisibility(View.VISIBLE);
								content.setVisibility(View.VISIBLE);

								if (useAuthentication) {
									if (overrideAuthentication) {
										GuestUserInfo.getInstance().mAuthFullName = nameField.getText().toString();
										GuestUserInfo.getInstance().mAuthArrivalDate = selectedArrivalDate;
									} else {
										GuestUserInfo.getInstance().mAuthLastName = nameField.getText().toString();
										GuestUserInfo.getInstance().mAuthRoomNumber = roomField.getText().toString();
									}
								}

								// Caches the delivery location with an expiry time 4 hours after
								// getTrimmedInstance. For example, an order at 2:00 PM writes 6:00
								// PM.
								IceCache.put(context, "deliveryLocation", StoreIceActivity.CART.deliverLocation);
								DateTime expireTime = IceCalendarManager.getTrimmedInstance().plusHours(4);
								IceLogger.d(TAG, "Writing expireTime :" + expireTime);
								IceCache.put(context, "deliveryExpiration", expireTime.toString());
								ActivityAccess.getInstance().onOrderSubmitted(StoreIceActivity.CART);
							} else {
								progress.setVisibility(View.GONE);
								confirmation.setVisibility(View.GONE);
								innerContent.setVisibility(View.VISIBLE);
								content.setVisibility(View.VISIBLE);
								ActivityAccess.getInstance().onOrderError(StoreIceActivity.CART);
							}

							submit.setEnabled(true);
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else {
				submit.setEnabled(true);
			}
		}
	}

	/**
	 * Checks a candidate time against the cart and, when it passes, stores it as
	 * CART.orderDateTime. Dining needs each non-upsell item to have a DAILY or same-weekday menu
	 * time that checkMenuTimeValid accepts. Other non-spa stores need the time within each item's
	 * start and end. Then the time must not be before now plus the lead time. updateUI controls
	 * whether the menu and window failures show errors.
	 */
	private boolean validateOrderDateAndTime(DateTime orderDateTime, boolean updateUI) {
		// A null time fails with no UI change.
		if (orderDateTime == null) return false;

		if (StoreIceActivity.STORE_TYPE == StoreType.DINING) {
			DayOfWeek dow = DayOfWeek.fromValue(orderDateTime.getDayOfWeek());
			for (StoreItem item : StoreIceActivity.CART.getItems()) {
				boolean dineInMenuTimeValid = false;
				boolean dineInMenuTimeActive = false;
				for (StoreMenuTime menuTime : item.itemAvailability) {
					// Stops at the first matching menu time that passes. A failing match still
					// marks the item as active for that day.
					if (dineInMenuTimeValid) break;
					if (menuTime.period.equals("DAILY") || dow.getName().equals(menuTime.period)) {
						dineInMenuTimeValid = StoreIceActivity.CART.checkMenuTimeValid(orderDateTime, menuTime);
						dineInMenuTimeActive = true;
					}
				}

				// An upsell item is skipped, and the items after it are still checked. An upsell
				// item's own menu times are read above but can never fail the order.
				if (item.upsell) {
					continue;
				}

				// No matching period marks the date as wrong and disables time. A period that
				// matched but did not pass marks the time as wrong. Either way, the first such
				// item ends the check with false.
				if (!dineInMenuTimeActive || !dineInMenuTimeValid) {
					if (updateUI) {
						if (!dineInMenuTimeActive) {
							dateError.setText(IceDescriptions.get("stores", "invalidLabel"));
							dateError.setVisibility(View.VISIBLE);
							time.setEnabled(false);
						}
						if (!dineInMenuTimeValid) {
							timeError.setText(IceDescriptions.get("stores", "invalidLabel"));
							timeError.setVisibility(View.VISIBLE);
						}
					}
					return false;
				}
			}
		} else if (StoreIceActivity.STORE_TYPE != StoreType.SPA) {
			for (StoreItem item : StoreIceActivity.CART.getItems()) {
				// Both ends are inclusive. For example, for an item from 11:00 AM to 2:00 PM, 2:00
				// PM passes and 2:01 PM fails.
				LocalTime startTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(item.startTime);
				LocalTime endTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(item.endTime);
				LocalTime selectedTime = orderDateTime.toLocalTime();
				if (selectedTime.isBefore(startTime) || selectedTime.isAfter(endTime)) {
					if (updateUI) {
						timeError.setText(IceDescriptions.get("stores", "invalidLabel"));
						timeError.setVisibility(View.VISIBLE);
					}
					return false;
				}
			}
		}
		// Lead time check. For example, with now at 12:00 and a lead of 30 minutes, 12:35 passes
		// and 12:20 fails. With automatic scheduling, the check is retried on the cart's updated
		// time instead of failing.
		if (orderDateTime.isBefore(IceCalendarManager.getTrimmedInstance().plusMinutes(StoreIceActivity.CART.leadTime))) {
			if (GlobalSettings.getInstance().scheduleOrdersAutomatically) {
				return validateOrderDateAndTime(StoreIceActivity.CART.updateOrderDateTime(), updateUI);
			} else {
				timeError.setText(IceDescriptions.get("stores", "invalidLabel"));
				timeError.setVisibility(View.VISIBLE);
				return false;
			}
		} else {
			// A passing time clears both errors, re-enables time and commits the value to the
			// cart, so a successful check also changes the order.
			time.setEnabled(true);
			dateError.setVisibility(View.GONE);
			timeError.setVisibility(View.GONE);
			StoreIceActivity.CART.orderDateTime = orderDateTime;
			return true;
		}
	}

	/**
	 * Runs after the credentials pass, just before sending. If the chosen time is now earlier than
	 * now plus the lead time, it moves it to the next 5-minute mark after that earliest time.
	 * Without a delivery location this happens silently; with one, the guest must confirm first.
	 * It relies on selectedDateTime being set.
	 */
	private void evaluateTime(final boolean authenticated) {
		final DateTime earliestValidTime = IceCalendarManager.getTrimmedInstance().plusMinutes(StoreIceActivity.CART.leadTime);
		if (selectedDateTime.isBefore(earliestValidTime)) {
			if (Utility.isStringNullOrEmpty(StoreIceActivity.CART.deliverLocation)) {
				// Rounds up to the next multiple of 5 minutes. For example, minute 42 gives 45 and
				// adds 3, minute 40 gives 45 and adds 5, and minute 58 gives 60 and adds 2, which
				// lands on the next hour.
				int minutesDiff = earliestValidTime.getMinuteOfHour();
				int increment = 5;
				int roundedMinutesDiff = minutesDiff / increment * increment + increment;
				int incrementMinutesAmount = roundedMinutesDiff - minutesDiff;

				// The minutes are added to earliestValidTime, so the submitted time is never
				// earlier than allowed.
				selectedDateTime = earliestValidTime.plusMinutes(incrementMinutesAmount);
				ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
				StoreIceActivity.CART.orderDateTime = selectedDateTime;
				finalizeRequest(authenticated);
			} else {
				// With a delivery location, the guest confirms the updated time first. Confirming
				// applies the same rounding, stores the time and sends the order.
				final IceDialog dialog = new IceDialog(getActivity());
				dialog.setMessage(IceDescriptions.get("request", "timeUpdatedText"));
				dialog.setGrayButton(IceDescriptions.get("request", "confirmLabel"));
				dialog.setGrayButtonClickListener(button -> {
					dialog.dismiss();
					int minutesDiff = earliestValidTime.getMinuteOfHour();
					int increment = 5;
					int roundedMinutesDiff = minutesDiff / increment * increment + increment;
					int incrementMinutesAmount = roundedMinutesDiff - minutesDiff;

					selectedDateTime = earliestValidTime.plusMinutes(incrementMinutesAmount);
					ActivityAccess.getInstance().onDeliveryTimeSelected(selectedDateTime);
					StoreIceActivity.CART.orderDateTime = selectedDateTime;
					finalizeRequest(authenticated);
				});
				// Backing out of the notice sends nothing, so the order can be submitted again.
				dialog.setOnCancelListener(d -> submit.setEnabled(true));
				dialog.show();
			}
		} else {
			finalizeRequest(authenticated);
		}
	}

	/**
	 * Sends the authenticated order on the thread pool using the typed name and room. It then sets
	 * orderComplete and updates the view on the UI thread. Its only caller passes true, the result
	 * of a passed credentials check.
	 */
	private void finalizeRequest(final boolean authenticated) {
		if (authenticated) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				boolean submitted;
				try {
					String guestName = nameField.getText().toString();
					// roomField is always bound on this path, because only authenticated guests
					// outside override mode reach it.
					String room = roomField.getText().toString();
					String smsNumber = "";
					String providerId = "";
					String guestPhone = "";
					String email = "";

					if (GlobalSettings.getInstance().useSMSNotification) {
						smsNumber = smsField.getText().toString();
					}
					if (GlobalSettings.getInstance().useSMSProvider) {
						providerId = findProviderByName();
					}
					if (StoreIceActivity.STORE_INFO.isGuestPhoneActive) {
						guestPhone = guestPhoneField.getText().toString();
					}

					// Email is sent only for anonymous pickup, and stays empty otherwise.
					if (isPickUpOrder && GlobalSettings.getInstance().storesAnonymousPickupEnabled) {
						email = emailField.getText().toString();
					}

					submitted = StoreIceActivity.CART.submitOrder(email, guestName, room, smsNumber, providerId, guestPhone,
							contactlessDeliveryInstructions());
				} catch (Exception e) {
					IceLogger.e("StoreOrderDialogFragment", "Failed to submit an order", e);
					submitted = false;
				}

				// Set only when the submit succeeded. After that, the close button and submit treat
				// the order as finished and clear the cart.
				orderComplete = submitted;
				// If the fragment has already left its activity, no view is updated, but
				// orderComplete still records the result.
				Activity activity = getActivity();
				if (activity != null) {
					if (submitted) {
						activity.runOnUiThread(() -> {
							// Success mirrors the other submit path. It shows the confirmation,
							// saves the name and room for prefilling, caches the location with a 4
							// hour expiry and enables the done button.
							submit.setText(IceDescriptions.get("stores", "doneLabel"));
							progress.setVisibility(View.GONE);
							innerContent.setVisibility(View.GONE);
							confirmation.setVisibility(View.VISIBLE);
							content.setVisibility(View.VISIBLE);

							if (useAuthentication) {
								if (overrideAuthentication) {
									GuestUserInfo.getInstance().mAuthFullName = nameField.getText().toString();
								} else {
									GuestUserInfo.getInstance().mAuthLastName = nameField.getText().toString();
									GuestUserInfo.getInstance().mAuthRoomNumber = roomField.getText().toString();
								}
							}

							IceCache.put(context, "deliveryLocation", StoreIceActivity.CART.deliverLocation);
							DateTime expireTime = IceCalendarManager.getTrimmedInstance().plusHours(4);
							IceLogger.d(TAG, "Writing expireTime :" + expireTime);
							IceCache.put(context, "deliveryExpiration", expireTime.toString());
							submit.setEnabled(true);
						});
					} else {
						activity.runOnUiThread(() -> {
							progress.setVisibility(View.GONE);
							innerContent.setVisibility(View.VISIBLE);
							confirmation.setVisibility(View.GONE);
							// On failure the content is shown again with the progress bar gone,
							// as on the other submit path.
							content.setVisibility(View.VISIBLE);
							submit.setEnabled(true);
						});
					}
				}
			});
		}
	}

	/**
	 * Limits the time picker to the window that every cart item allows on the chosen weekday,
	 * taking the latest start and the earliest end. For example, items from 11:00 AM to 2:00 PM
	 * and from 12:00 PM to 3:00 PM give 12:00 PM to 2:00 PM. Dining reads the DAILY or
	 * same-weekday menu times, and other stores read each item's own hours.
	 */
	private void setTimePickerTimeRestrictions(TimePicker timePicker) {
		LocalTime leastRestrictedStartTime = null;
		LocalTime leastRestrictedEndTime = null;
		DayOfWeek dow = DayOfWeek.fromValue(selectedDateTime.getDayOfWeek());
		for (StoreItem item : StoreIceActivity.CART.getItems()) {
			// Spa carts leave both bounds null, so the fallback below decides.
			if (StoreIceActivity.STORE_TYPE == StoreType.SPA) {
				break;
			}
			LocalTime startTime;
			LocalTime endTime;
			if (StoreIceActivity.STORE_TYPE == StoreType.DINING) {
				for (StoreMenuTime menuTime : item.itemAvailability) {
					if (menuTime.period.equals("DAILY") || dow.getName().equals(menuTime.period)) {
						startTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(menuTime.startTime);
						endTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(menuTime.endTime);

						// Both times are placed on selectedDateTime's day with withTime, so the
						// comparison uses the time of day alone.
						if (leastRestrictedStartTime == null || selectedDateTime.withTime(startTime).isAfter(selectedDateTime.withTime(leastRestrictedStartTime))) {
							leastRestrictedStartTime = startTime;
						}
						if (leastRestrictedEndTime == null || selectedDateTime.withTime(endTime).isBefore(selectedDateTime.withTime(leastRestrictedEndTime))) {
							leastRestrictedEndTime = endTime;
						}
					}
				}
			} else {
				startTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(item.startTime);
				endTime = IceCalendarManager.getDateTimeFormatICS("h:mm a").parseLocalTime(item.endTime);
				if (leastRestrictedStartTime == null || selectedDateTime.withTime(startTime).isAfter(selectedDateTime.withTime(leastRestrictedStartTime))) {
					leastRestrictedStartTime = startTime;
				}
				if (leastRestrictedEndTime == null || selectedDateTime.withTime(endTime).isBefore(selectedDateTime.withTime(leastRestrictedEndTime))) {
					leastRestrictedEndTime = endTime;
				}
			}
		}

		// Uses the window only when both bounds were found. The cart lead time is passed along
		// with it.
		if (leastRestrictedStartTime != null && leastRestrictedEndTime != null) {
			timePicker.restrictedStartTime = selectedDateTime.withTime(leastRestrictedStartTime);
			timePicker.restrictedEndTime = selectedDateTime.withTime(leastRestrictedEndTime);
			timePicker.leadTime = StoreIceActivity.CART.leadTime;
			timePicker.setTimeRestrictions();
		} else {
			// Without a window, only today is limited, from now to 23:59. Other days get no
			// restriction.
			DateTime currentDateTime = IceCalendarManager.getTrimmedInstance();
			if (selectedDateTime.getYear() == currentDateTime.getYear()
                    && selectedDateTime.getDayOfYear() == currentDateTime.getDayOfYear()) {
				timePicker.restrictedStartTime = currentDateTime;
				timePicker.restrictedEndTime = currentDateTime.withTime(23, 59, 0, 0);
				timePicker.leadTime = StoreIceActivity.CART.leadTime;
				timePicker.setTimeRestrictions();
			}
		}
	}

	/**
	 * Returns the id of the first provider whose name equals selectedProvider, or an empty string
	 * when none matches or the providers never loaded.
	 */
	private String findProviderByName() {
		if (providers != null) {
			for (SMSProvider provider : providers) {
				if (provider.name.equals(selectedProvider)) {
					return provider.id;
				}
			}
		}

		return "";
	}

	/**
	 * Returns null when no delivery method was chosen. Otherwise it returns the localized delivery
	 * method label, a colon and the chosen option, for example the label followed by the
	 * contactless option text.
	 */
	private String contactlessDeliveryInstructions() {
		if (TextUtils.isEmpty(this.selectedDeliveryMethod)) {
			return null;
		}
		return IceDescriptions.get(context, "stores", "deliveryMethod") + ": " + this.selectedDeliveryMethod;
	}

	/**
	 * Shows the required label when the text is null or empty, and hides the error otherwise.
	 */
	private void manageErrorVisibility(TextView errorView, String field) {
		if (TextUtils.isEmpty(field)) {
			errorView.setText(IceDescriptions.get("stores", "requiredLabel"));
			errorView.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.GONE);
		}
	}
}
