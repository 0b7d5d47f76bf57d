/*
 * Shows a guest service-request form as a dialog, shapes it to the request type given in its
 * arguments, and sends the finished request to the property's web service. onCreate reads the
 * arguments, onCreateView sizes the dialog window, and loadFragment binds the views and then
 * starts either loadRequest or loadSpecialRequest. That load fills titles, options, lead time and
 * contact-field flags, and only then are the date/time fields filled and the type-specific fields
 * attached. Pressing submit runs valid(), then submitRequest (an optional server login check),
 * evaluateRequestTime (a lead-time recheck) and finalizeRequest, which builds and posts the XML
 * body on a pool thread. Most state lives in fields shared between UI callbacks and background
 * tasks, so the order of these steps matters.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelia.android.widget.ActiveLinearLayout;
import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.android.widget.DatePicker;
import com.tornelia.android.widget.EditTextPlus;
import com.tornelia.android.widget.IceDialog;
import com.tornelia.android.widget.IceScrollView;
import com.tornelia.android.widget.OptionsPicker;
import com.tornelia.android.widget.PopupWindowPlus;
import com.tornelia.android.widget.TimePicker;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.OptionsListAdapter;
import com.tornelia.icedroidplus.core.domain.ConciergeInfo;
import com.tornelia.icedroidplus.core.domain.EngineeringInfo;
import com.tornelia.icedroidplus.core.domain.EngineeringItem;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.SMSProvider;
import com.tornelia.icedroidplus.core.domain.SectionDetailInfo;
import com.tornelia.icedroidplus.core.domain.SectionInfo;
import com.tornelia.icedroidplus.core.domain.ValetParkingInfo;
import com.tornelia.icedroidplus.core.domain.WakeupInfo;
import com.tornelia.icedroidplus.core.enums.RequestType;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.domain.ServiceXmlResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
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
import com.tornelia.icedroidplus.core.utility.xml.XMLRequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment holding the whole request flow; nearly every field below is written by one step
 * and read by a later one, so fields bound conditionally in loadFragment stay null when their
 * section does not apply.
 */
public class RequestDialogFragment extends BaseIceDialogFragment {
    public static final String TAG = "RequestDialogFragment";

    /**
     * Snooze values written as SnoozeTime for wake-up calls; the options picker maps each
     * localized snooze label to one of these strings.
     */
    private static final String WAKE_UP_NO_SNOOZE_VALUE = "0";
    private static final String WAKE_UP_FIVE_MIN_SNOOZE_VALUE = "5";
    private static final String WAKE_UP_TEN_MIN_SNOOZE_VALUE = "10";
    private static final String WAKE_UP_FIFTEEN_MIN_SNOOZE_VALUE = "15";
    /**
     * Compared case-insensitively with type.getName() to decide whether the persons count uses the
     * plus/minus quantity stepper instead of a free number field.
     */
    private static final String RAILWAY = "Railway";

    /**
     * Value sent as RequestType, item or SnoozeTime; for wake-up calls it holds one of the snooze
     * constants, otherwise the picked option text itself.
     */
    private String selectedOption;
    private String wakeUpNoSnoozeLabel;
    private String wakeUpFiveMinSnoozeLabel;
    private String wakeUpTenMinSnoozeLabel;
    private String wakeUpFifteenMinSnoozeLabel;
    private RequestType type;
    private String systemFunction;
    private String menuId;
    private String cardImageUrl;
    private GuestUserInfo user;
    /**
     * Minutes between now and the earliest allowed request time; overwritten by the server info in
     * loadRequest and used by prePopulateDateAndTime and evaluateRequestTime.
     */
    private int leadTime = 0;
    /**
     * Both contact flags come from the server info; the contact field is only shown and validated
     * when displayContactField is true, and only required when isContactFieldRequired is also
     * true.
     */
    private boolean displayContactField = false;
    private boolean isContactFieldRequired = false;
    /**
     * Type string from the concierge info, written as the Type tag for MISCELLANEOUS requests.
     */
    private String customRequestType;

    /**
     * Earliest allowed request time, set once in prePopulateDateAndTime; while it is null
     * validTimeInput always fails.
     */
    private DateTime initialDate;

    private RelativeLayout content;
    private ProgressBar progress;
    private TextView title;
    private TextView subtitle;
    private ImageView image;
    private TextView guest;
    private TextView errorLabel;
    private ButtonPlus submitButton;

    private TextView confirmationTitle;
    private TextView confirmationSubtitle;

    private LinearLayout fieldWrapper;
    private LinearLayout submittedLayout;

    private TextView nameHeader;
    private TextView nameError;
    private EditTextPlus nameField;

    private TextView roomHeader;
    private TextView roomError;
    private EditTextPlus roomField;

    private TextView accessCodeHeader;
    private TextView accessCodeError;
    private EditTextPlus accessCodeField;

    /**
     * Values for special requests, read from the arguments; specialExtra supplies the sectionId
     * and course tags for the personal trainer, golf and restaurant types.
     */
    private String specialTitle;
    private boolean specialRequest;
    private boolean overrideAuthentication;
    private boolean useAuthentication;
    private String specialImage;
    private Map<String, String> specialExtra;

    /**
     * Container that determineVisibleViewsForRequestType fills with the inflated fields;
     * finalizeRequest also searches it for the MISCELLANEOUS text fields by id.
     */
    private LinearLayout fieldLayout;

    private LinearLayout dateFieldBg;
    private TextView dateFieldHeader;
    private LinearLayout dateFieldWrapper;
    private TextView dateFieldError;
    private TextView dateField;
    private LinearLayout timeFieldBg;
    private TextView timeFieldHeader;
    private LinearLayout timeFieldWrapper;
    private TextView timeFieldError;
    private TextView timeField;

    private TextView arrivalDateHeader;
    private LinearLayout arrivalDateBg;
    private TextView arrivalDateError;
    private TextView arrivalDate;

    private LinearLayout optionsFieldWrapper;
    private TextView optionsFieldHeader;
    private TextView optionsFieldError;
    private EditTextPlus optionsField;

    private LinearLayout ticketNumberFieldWrapper;
    private TextView ticketNumberFieldHeader;
    private TextView ticketNumberFieldError;
    private EditTextPlus ticketNumberField;

    private LinearLayout quantityWrapper;
    private TextView quantityHeader;
    private TextView quantity;

    private LinearLayout personsFieldWrapper;
    private TextView personsFieldError;
    private EditTextPlus personsField;

    private LinearLayout phoneNumberFieldWrapper;
    private TextView phoneNumberFieldError;
    private EditTextPlus phoneNumberField;

    private LinearLayout contactFieldWrapper;
    private TextView contactFieldError;
    private EditTextPlus contactField;

    private LinearLayout smsFieldWrapper;
    private TextView smsFieldError;
    private EditTextPlus smsField;

    private LinearLayout providerWrapper;
    private TextView providerHeader;
    private TextView providerError;
    private EditTextPlus provider;

    private LinearLayout fromToFieldWrapper;
    private TextView fromFieldHeader;
    private TextView fromFieldError;
    private EditTextPlus fromField;
    private TextView toFieldHeader;
    private TextView toFieldError;
    private EditTextPlus toField;

    private LinearLayout commentFieldWrapper;
    private TextView commentHeader;
    private EditTextPlus commentField;

    /**
     * Choices for the options picker, or for MISCELLANEOUS the labels of one text field each; it
     * is created lazily while the server info is parsed and stays null for types that never add to
     * it.
     */
    private List<String> options;

    /**
     * Invisible placeholder that fills the empty second half of the last tablet row when an odd
     * number of fields is shown.
     */
    private LinearLayout dummyLayout;

    private PopupWindow datePickerPw;
    private PopupWindow timePickerPw;
    /**
     * Chosen request date and time; the date picker, time picker and evaluateRequestTime replace
     * it, and finalizeRequest prints it in UTC.
     */
    private DateTime requestDateTime;
    private PopupWindow optionsPw;

    /**
     * Kept as a field because the plus button's listener re-enables it when the count leaves 1.
     */
    private ActiveLinearLayout minusQuantity;
    private PopupWindow providerPw;
    /**
     * providers and providerNames are filled by the provider fetch in loadRequest;
     * selectedProvider stores the picked display name, which findProviderByName turns back into an
     * id.
     */
    private List<String> providerNames;
    private List<SMSProvider> providers;
    private String selectedProvider;
    /**
     * Arrival date entered for full-name guest identification; it is printed after the name in
     * GuestName and cached on GuestUserInfo after submit.
     */
    private DateTime arrivalDateTime;

    /**
     * Reads the arguments; type must be set here because useAuthentication and every later step
     * dereference it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.user = GuestUserInfo.getInstance();

        if (getArguments() != null) {
            // The function string is turned into a RequestType, which decides which sections are
            // shown, which URLs are called and which XML tags are written.
            type = RequestType.fromFunctionString(getArguments().getString("type"));

            IceLogger.d(TAG, "Request Type: " + type);

            systemFunction = getArguments().getString("systemFunction");
            menuId = getArguments().getString("menuId");
            cardImageUrl = getArguments().getString("cardImage");

            // When set, guests identify by full name and arrival date instead of last name, room
            // number and access code.
            overrideAuthentication = getArguments().getBoolean("overrideAuthentication");

            IceLogger.d(TAG, "override auth: " + this.overrideAuthentication);

            specialRequest = getArguments().getBoolean("special");
            specialTitle = getArguments().getString("specialTitle");
            specialImage = getArguments().getString("specialImage");
            // The serializable extra must be a HashMap of strings for this cast to succeed.
            specialExtra = (HashMap<String, String>) getArguments().getSerializable("specialExtra");

            // A missing or non-numeric specialLeadTime leaves the lead time at 0, so "abc" gives 0
            // and "30" gives 30; for normal requests the server info overwrites it later.
            leadTime = 0;
            String leadTimeString = getArguments().getString("specialLeadTime");
            if (leadTimeString != null) {
                try {
                    leadTime = Integer.valueOf(leadTimeString);
                } catch (NumberFormatException e) {
                    leadTime = 0;
                }
            }
        }

        // Only reported on first creation, so recreating the fragment after a configuration change
        // does not count the same request twice.
        if (savedInstanceState == null) {
            ActivityAccess.getInstance().onRequestInitiated(type);
        }

        // Credentials are asked for only for global users and never for MISCELLANEOUS requests.
        useAuthentication = !type.equals(RequestType.MISCELLANEOUS) && GlobalSettings.getInstance().isGlobalUser;
    }

    /**
     * Fills localized texts into views bound in loadFragment, so it must only run after that
     * binding; each branch mirrors the view setup there so it never touches a view that was not
     * bound.
     */
    @Override
    protected void setIceDescriptions() {
        confirmationTitle.setText(IceDescriptions.get("request", "genericConfirmationTitleText"));
        confirmationSubtitle.setText(IceDescriptions.get("request", "genericConfirmationSubtitleText"));

        // Override mode labels name as full name plus arrival date; otherwise last name, room and,
        // if enabled, access code.
        if (useAuthentication) {
            if (overrideAuthentication) {
                nameHeader.setText(IceDescriptions.get("request", "guestFullNameHeaderLabel"));
                nameField.setHint(IceDescriptions.get("request", "guestFullNameHintLabel"));
                arrivalDateHeader.setText(IceDescriptions.get("request", "guestArrivalDateHeaderLabel"));
            }
            else {
                nameHeader.setText(IceDescriptions.get("request", "guestLastNameHeaderLabel"));
                nameField.setHint(IceDescriptions.get("request", "guestLastNameHintLabel"));
                roomHeader.setText(IceDescriptions.get("request", "guestRoomNumberHeaderLabel"));
                roomField.setHint(IceDescriptions.get("request", "guestRoomNumberHintLabel"));
                if (GlobalSettings.getInstance().useAccessCodeAuthentication) {
                    accessCodeHeader.setText(IceDescriptions.get("request", "accessCodeHeaderLabel"));
                    accessCodeField.setHint(IceDescriptions.get("request", "accessCodeHintLabel"));
                }
            }
        } else {
            // MISCELLANEOUS on a device that is not in a room still asks for full name and arrival
            // date, just without server verification.
            if (type.equals(RequestType.MISCELLANEOUS) && !GlobalSettings.getInstance().isInRoomDevice) {
                nameHeader.setText(IceDescriptions.get("request", "guestFullNameHeaderLabel"));
                nameField.setHint(IceDescriptions.get("request", "guestFullNameHintLabel"));
                arrivalDateHeader.setText(IceDescriptions.get("request", "guestArrivalDateHeaderLabel"));
            }
        }
        dateFieldHeader.setText(IceDescriptions.get("request", "dateHeaderLabel"));
        timeFieldHeader.setText(IceDescriptions.get("request", "timeHeaderLabel"));

        // The optional sections were only inflated in loadFragment when their type flag is set, so
        // each is labelled under the same check.
        if (type.isOptionListVisible()) {
            optionsFieldHeader.setText(getOptionsHeader());
            optionsField.setHint(IceDescriptions.get("request", "optionsHintLabel"));
        }

        if (type.isTicketNumberVisible()) {
            ((TextView) ticketNumberFieldWrapper.findViewById(R.id.requestfield_header)).setText(IceDescriptions.get("request", "ticketNumberHeaderLabel"));
            ticketNumberField.setHint(IceDescriptions.get("request", "ticketNumberHintLabel"));
        }

        // Railway shows persons through the quantity stepper, whose header is looked up again here
        // from its wrapper.
        if (type.isPersonsVisible() && type.getName().equalsIgnoreCase(RAILWAY)) {
            quantityHeader = quantityWrapper.findViewById(R.id.requestquantity_header);
            quantityHeader.setText(IceDescriptions.get("request", "personsHeaderLabel"));
        } else if (type.isPersonsVisible()) {
            ((TextView) personsFieldWrapper.findViewById(R.id.requestfield_header)).setText(IceDescriptions.get("request", "personsHeaderLabel"));
            personsField.setHint(IceDescriptions.get("request", "personsHintLabel"));
        }

        if (type.isPhoneNumberVisible()) {
            ((TextView) phoneNumberFieldWrapper.findViewById(R.id.requestfield_header)).setText(IceDescriptions.get("request", "phoneNumberHeaderLabel"));
            phoneNumberField.setHint(IceDescriptions.get("request", "phoneNumberHintLabel"));
        }

        if (type.isSmsNumberVisible()) {
            ((TextView) smsFieldWrapper.findViewById(R.id.requestfield_header)).setText(IceDescriptions.get("request", "smsHeaderLabel"));
            smsField.setHint(IceDescriptions.get("request", "smsHintLabel"));

            if (GlobalSettings.getInstance().useSMSProvider) {
                providerHeader.setText(IceDescriptions.get("request", "smsProviderHeaderLabel"));
                provider.setHint(IceDescriptions.get("request", "smsProviderHintLabel"));
            }
        }

        // From/to headers come from getFromHeader/getToHeader and are set for every type, since
        // those views are part of the fixed layout and only hidden.
        fromFieldHeader.setText(getFromHeader());
        fromField.setHint(IceDescriptions.get("request", "fromHintLabel"));
        toFieldHeader.setText(getToHeader());
        toField.setHint(IceDescriptions.get("request", "toHintLabel"));

        commentHeader.setText(IceDescriptions.get("request", "commentHeaderLabel"));
        submitButton.setText(IceDescriptions.get("request", "submitLabel"));

        errorLabel.setText(IceDescriptions.get("request", "errorText"));
    }

    /**
     * Sizes the dialog window: tablets get a fixed size in dp from resources, phones fill the
     * whole screen in pixels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.request_dialog_fragment_layout);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        if (Utility.isTabletDevice(getActivity())) {
            int width = getActivity().getResources().getInteger(R.integer.form_dialog_width);
            int height = getActivity().getResources().getInteger(R.integer.form_dialog_height);

            // Example: a 600 dp width on a 2.0 density screen becomes 1200 px.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
            params.dimAmount = 0.8f;
        } else {
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            int height = getActivity().getResources().getDisplayMetrics().heightPixels;

            // With COMPLEX_UNIT_PX applyDimension returns the value unchanged, so the phone dialog
            // is exactly the display size.
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, getActivity().getResources().getDisplayMetrics());
            params.dimAmount = 0.8f;
        }

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Touching outside must not close the form, so input is only dropped through the close
        // button or back.
        getDialog().setCanceledOnTouchOutside(false);

        view.setLayoutParams(params);

        return view;
    }

    /**
     * Binds and themes all views, builds the fields the type needs, wires the listeners and
     * finally starts the asynchronous load.
     */
    @Override
    protected void loadFragment() {

        // Both times start at the current instant from IceCalendarManager; prePopulateDateAndTime
        // replaces them once the lead time is known.
        requestDateTime = IceCalendarManager.getTrimmedInstance();
        arrivalDateTime = IceCalendarManager.getTrimmedInstance();

        // Reports an initial delivery time right away; it is reported again whenever the date or
        // time changes.
        ActivityAccess.getInstance().onDeliveryTimeSelected(requestDateTime);

        final View root = view.findViewById(R.id.requestdialog);
        root.requestFocus();
        // Tapping empty dialog space drops focus and hides the keyboard.
        root.setOnClickListener(v -> {
            clearAllFocus();
        });

        View header = view.findViewById(R.id.requestdialog_header);
        header.setBackground(mTheme.colorHeaderBgGradient(context));

        title = view.findViewById(R.id.requestdialog_title);
        subtitle = view.findViewById(R.id.requestdialog_subtitle);
        image = view.findViewById(R.id.requestdialog_image);
        guest = view.findViewById(R.id.requestdialog_guest);
        confirmationTitle = view.findViewById(R.id.requestdialog_confirmtitle);
        confirmationSubtitle = view.findViewById(R.id.requestdialog_confirmsubtitle);

        LinearLayout globalUserCredentials = view.findViewById(R.id.requestdialog_globalusercredentials);
        LinearLayout accessCodeWrapper = (LinearLayout) view.findViewById(R.id.requestdialog_accesscodewrapper);
        LinearLayout roomWrapper = (LinearLayout) view.findViewById(R.id.requestdialog_roomwrapper);
        LinearLayout arrivalDateWrapper = (LinearLayout) view.findViewById(R.id.requestdialog_arrivaldatewrapper);

        // Snooze labels are loaded before loadRequest starts because the wake-up branch adds them
        // to options and the picker compares picked text against them.
        wakeUpNoSnoozeLabel = IceDescriptions.get("request", "snoozeNone");
        wakeUpFiveMinSnoozeLabel = IceDescriptions.get("request", "snoozeMinutesFive");
        wakeUpTenMinSnoozeLabel = IceDescriptions.get("request", "snoozeMinutesTen");
        wakeUpFifteenMinSnoozeLabel = IceDescriptions.get("request", "snoozeMinutesFifteen");

        View nameBg = view.findViewById(R.id.requestdialog_namebg);
        nameBg.setBackground(mTheme.fieldBgSelector(context));
        nameHeader = view.findViewById(R.id.requestdialog_nameheader);
        nameError = view.findViewById(R.id.requestdialog_nameerror);
        nameField = view.findViewById(R.id.requestdialog_name);
        nameField.setHintTextColor(mTheme.textHintSelector(context));

        // Same branch structure as setIceDescriptions: each path binds only the credential views
        // it shows and hides the others.
        if (useAuthentication) {
            if (overrideAuthentication) {
                arrivalDateHeader = view.findViewById(R.id.requestdialog_arrivaldateheader);
                arrivalDateError = view.findViewById(R.id.requestdialog_arrivaldateerror);
                arrivalDateBg = view.findViewById(R.id.requestdialog_arrivaldatebg);
                arrivalDateBg.setBackground(mTheme.fieldBgSelector(context));
                arrivalDate = view.findViewById(R.id.requestdialog_arrivaldate);
                arrivalDate.setHintTextColor(mTheme.textHintSelector(context));
                arrivalDate.setOnClickListener(arrivalDateClickListener);
                ImageView imgArrivalDate = view.findViewById(R.id.imgDatePicker);
                imgArrivalDate.setOnClickListener(arrivalDateClickListener);

                // Override mode replaces room and access code with the arrival date field.
                roomWrapper.setVisibility(View.GONE);
                accessCodeWrapper.setVisibility(View.GONE);

                // Pre-fills from the values cached on GuestUserInfo by an earlier successful
                // submit.
                nameField.setText(GuestUserInfo.getInstance().mAuthFullName);
            }
            else {
                View roomBg = view.findViewById(R.id.requestdialog_roombg);
                roomBg.setBackground(mTheme.fieldBgSelector(context));
                roomHeader = view.findViewById(R.id.requestdialog_roomheader);
                roomError = view.findViewById(R.id.requestdialog_roomerror);
                roomField = view.findViewById(R.id.requestdialog_room);
                roomField.setHintTextColor(mTheme.textHintSelector(context));

                if (GlobalSettings.getInstance().useAccessCodeAuthentication) {
                    View accessCodeBg = view.findViewById(R.id.requestdialog_accesscodebg);
                    accessCodeBg.setBackground(mTheme.fieldBgSelector(context));
                    accessCodeHeader = view.findViewById(R.id.requestdialog_accesscodeheader);
                    accessCodeError = view.findViewById(R.id.requestdialog_accesscodeerror);
                    accessCodeField = view.findViewById(R.id.requestdialog_accesscode);
                    accessCodeField.setHintTextColor(mTheme.textHintSelector(context));
                } else {
                    accessCodeWrapper.setVisibility(View.GONE);
                }

                arrivalDateWrapper.setVisibility(View.GONE);

                // Pre-fills last name and room cached by finalizeRequest after an earlier submit.
                nameField.setText(GuestUserInfo.getInstance().mAuthLastName);
                roomField.setText(GuestUserInfo.getInstance().mAuthRoomNumber);
            }
        } else {
            // Without authentication only MISCELLANEOUS on a device not in a room asks for a name
            // and arrival date; all other cases hide the credential block.
            if (type.equals(RequestType.MISCELLANEOUS) && !GlobalSettings.getInstance().isInRoomDevice) {
                arrivalDateHeader = view.findViewById(R.id.requestdialog_arrivaldateheader);
                arrivalDateError = view.findViewById(R.id.requestdialog_arrivaldateerror);
                arrivalDateBg = view.findViewById(R.id.requestdialog_arrivaldatebg);
                arrivalDateBg.setBackground(mTheme.fieldBgSelector(context));
                arrivalDate = view.findViewById(R.id.requestdialog_arrivaldate);
                arrivalDate.setHintTextColor(mTheme.textHintSelector(context));
                arrivalDate.setOnClickListener(arrivalDateClickListener);
                ImageView imgArrivalDate = view.findViewById(R.id.imgDatePicker);
                imgArrivalDate.setOnClickListener(arrivalDateClickListener);

                roomWrapper.setVisibility(View.GONE);
                accessCodeWrapper.setVisibility(View.GONE);

                nameField.setText(GuestUserInfo.getInstance().mAuthFullName);
            } else {
                // roomField, accessCodeField and arrivalDate stay null here, which is why the
                // submit handler checks each for null.
                globalUserCredentials.setVisibility(View.GONE);
            }
        }

        dateFieldHeader = view.findViewById(R.id.requestdialog_datefieldheader);
        dateFieldWrapper = view.findViewById(R.id.requestdialog_datefieldwrapper);

        dateFieldBg = view.findViewById(R.id.requestdialog_datefieldbg);
        dateFieldBg.setBackground(mTheme.fieldBgSelector(context));
        dateFieldError = view.findViewById(R.id.requestdialog_datefielderror);
        dateField = view.findViewById(R.id.requestdialog_datefield);
        dateField.setHintTextColor(mTheme.textHintSelector(context));
        dateField.setOnClickListener(dateFieldClickListener);

        ImageView imgDate = view.findViewById(R.id.requestdialog_imgDatePicker);
        imgDate.setOnClickListener(dateFieldClickListener);

        timeFieldHeader = view.findViewById(R.id.requestdialog_timefieldheader);
        timeFieldWrapper = view.findViewById(R.id.requestdialog_timefieldwrapper);

        timeFieldBg = view.findViewById(R.id.requestdialog_timefieldbg);
        timeFieldBg.setBackground(mTheme.fieldBgSelector(context));
        timeFieldError = view.findViewById(R.id.requestdialog_timefielderror);
        timeField = view.findViewById(R.id.requestdialog_timefield);
        timeField.setHintTextColor(mTheme.textHintSelector(context));
        timeField.setOnClickListener(timeFieldClickListener);

        ImageView imgTime = view.findViewById(R.id.imgTimePicker);
        imgTime.setOnClickListener(timeFieldClickListener);

        fieldLayout = view.findViewById(R.id.requestdialog_fieldlayout);

        // Optional fields are inflated without a parent and attached later by
        // determineVisibleViewsForRequestType, once the server info is known.
        if (type.isOptionListVisible()) {
            optionsFieldWrapper = (LinearLayout) inflater.inflate(R.layout.request_field_layout, null);
            optionsFieldHeader = optionsFieldWrapper.findViewById(R.id.requestfield_header);
            optionsFieldError = optionsFieldWrapper.findViewById(R.id.requestfield_error);
            optionsField = optionsFieldWrapper.findViewById(R.id.requestfield_text);
            optionsField.setBackground(mTheme.fieldBgSelector(context));
            optionsField.setHintTextColor(mTheme.textHintSelector(context));
            // Not focusable, so a tap opens the options popup instead of the keyboard.
            optionsField.setFocusable(false);
            optionsField.setOnClickListener(optionsFieldClickListener);
        }
        if (type.isTicketNumberVisible()) {
            ticketNumberFieldWrapper = (LinearLayout) inflater.inflate(R.layout.request_field_layout, null);
            ticketNumberFieldHeader = ticketNumberFieldWrapper.findViewById(R.id.requestfield_header);
            ticketNumberFieldError = ticketNumberFieldWrapper.findViewById(R.id.requestfield_error);
            ticketNumberField = ticketNumberFieldWrapper.findViewById(R.id.requestfield_text);
            ticketNumberField.setBackground(mTheme.fieldBgSelector(context));
            ticketNumberField.setHintTextColor(mTheme.textHintSelector(context));
            // Each optional field hides its own error as soon as it gains focus, so the guest sees
            // the message go away when starting to fix it.
            ticketNumberField.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    ticketNumberFieldError.setVisibility(View.GONE);
                }
            });
        }
        // The stepper starts at 1 with minus disabled at half alpha, so the count cannot drop
        // below 1.
        if (type.isPersonsVisible() && type.getName().equalsIgnoreCase(RAILWAY)) {
            quantityWrapper = (LinearLayout) inflater.inflate(R.layout.request_quantity_layout, null);
            quantityHeader = quantityWrapper.findViewById(R.id.requestquantity_header);
            quantity = quantityWrapper.findViewById(R.id.requestquantity_quantity);
            quantity.setBackground(mTheme.rectGradientForm(context));
            quantity.setText(IceNumberManager.formatNumber(1));

            ActiveLinearLayout plusQuantity = quantityWrapper.findViewById(R.id.requestquantity_plusquantity);
            plusQuantity.setBackground(mTheme.buttonBgRightPressedFormSelector(context));
            // Going from 1 to 2 re-enables minus; plus has no upper limit.
            plusQuantity.setOnClickListener(v -> {
                int count = Integer.parseInt(quantity.getText().toString());
                if (count == 1) {
                    minusQuantity.setAlpha(1.0f);
                    minusQuantity.setEnabled(true);
                }
                quantity.setText(IceNumberManager.formatNumber(count + 1));
            });

            minusQuantity = quantityWrapper.findViewById(R.id.requestquantity_minusquantity);
            minusQuantity.setBackground(mTheme.buttonBgLeftPressedFormSelector(context));
            minusQuantity.setAlpha(0.5f);
            minusQuantity.setEnabled(false);
            // Going from 2 to 1 disables minus again; since minus is disabled at 1 the count never
            // reaches 0.
            minusQuantity.setOnClickListener(v -> {
                int count = Integer.parseInt(quantity.getText().toString());
                if (count == 2) {
                    minusQuantity.setAlpha(0.5f);
                    minusQuantity.setEnabled(false);
                }
                quantity.setText(IceNumberManager.formatNumber(count - 1));
            });
        } else if (type.isPersonsVisible()) {
            personsFieldWrapper = (LinearLayout) inflater.inflate(R.layout.request_field_layout, null);
            personsFieldError = personsFieldWrapper.findViewById(R.id.requestfield_error);
            personsField = personsFieldWrapper.findViewById(R.id.requestfield_text);
            personsField.setBackground(mTheme.fieldBgSelector(context));
            personsField.setHintTextColor(mTheme.textHintSelector(context));
            personsField.setInputType(InputType.TYPE_CLASS_NUMBER);
            personsField.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    personsFieldError.setVisibility(View.GONE);
                }
            });
        }
        if (type.isPhoneNumberVisible()) {
            phoneNumberFieldWrapper = (LinearLayout) inflater.inflate(R.layout.request_field_layout, null);
            phoneNumberFieldError = phoneNumberFieldWrapper.findViewById(R.id.requestfield_error);
            phoneNumberField = phoneNumberFieldWrapper.findViewById(R.id.requestfield_text);
            phoneNumberField.setBackground(mTheme.fieldBgSelector(context));
            phoneNumberField.setHintTextColor(mTheme.textHintSelector(context));
            phoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneNumberField.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    phoneNumberFieldError.setVisibility(View.GONE);
                }
            });
        }
        // Always inflated because displayContactField is only known after the server info arrives;
        // it is attached only if that flag is true.
        contactFieldWrapper = (LinearLayout) inflater.inflate(R.layout.request_field_layout, null);
        contactFieldError = contactFieldWrapper.findViewById(R.id.requestfield_error);
        contactField = contactFieldWrapper.findViewById(R.id.requestfield_text);
        contactField.setBackground(mTheme.fieldBgSelector(context));
        contactField.setHintTextColor(mTheme.textHintSelector(context));
        contactField.setInputType(InputType.TYPE_CLASS_TEXT);
        contactField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                contactFieldError.setVisibility(View.GONE);
            }
        });
        if (type.isSmsNumberVisible()) {
            smsFieldWrapper = (LinearLayout) inflater.inflate(R.layout.request_field_layout, null);
            smsFieldError = smsFieldWrapper.findViewById(R.id.requestfield_error);
            smsField = smsFieldWrapper.findViewById(R.id.requestfield_text);
            smsField.setBackground(mTheme.fieldBgSelector(context));
            smsField.setHintTextColor(mTheme.textHintSelector(context));
            smsField.setInputType(InputType.TYPE_CLASS_PHONE);
            smsField.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    smsFieldError.setVisibility(View.GONE);
                }
            });

            // Provider choice is a non-focusable field that opens a picker over providerNames.
            if (GlobalSettings.getInstance().useSMSProvider) {
                providerWrapper = (LinearLayout) inflater.inflate(R.layout.request_field_layout, null);
                providerHeader = providerWrapper.findViewById(R.id.requestfield_header);
                providerError = providerWrapper.findViewById(R.id.requestfield_error);
                provider = providerWrapper.findViewById(R.id.requestfield_text);
                provider.setBackground(mTheme.fieldBgSelector(context));
                provider.setHintTextColor(mTheme.textHintSelector(context));
                provider.setFocusable(false);
                provider.setOnClickListener(providerClickListener);
            }
        }

        // From/to and comment fields are in the fixed layout and only change visibility later.
        fromToFieldWrapper = view.findViewById(R.id.requestdialog_fromtofieldwrapper);
        fromFieldHeader = view.findViewById(R.id.requestdialog_fromheader);
        fromFieldError = view.findViewById(R.id.requestdialog_fromfielderror);
        fromField = view.findViewById(R.id.requestdialog_fromfield);
        fromField.setBackground(mTheme.fieldBgSelector(context));
        fromField.setHintTextColor(mTheme.textHintSelector(context));
        fromField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                fromFieldError.setVisibility(View.GONE);
            }
        });

        toFieldHeader = view.findViewById(R.id.requestdialog_toheader);
        toFieldError = view.findViewById(R.id.requestdialog_tofielderror);
        toField = view.findViewById(R.id.requestdialog_tofield);
        toField.setBackground(mTheme.fieldBgSelector(context));
        toField.setHintTextColor(mTheme.textHintSelector(context));
        toField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                toFieldError.setVisibility(View.GONE);
            }
        });

        commentFieldWrapper = view.findViewById(R.id.requestdialog_commentfieldwrapper);
        commentHeader = view.findViewById(R.id.requestdialog_commentheader);
        commentField = view.findViewById(R.id.requestdialog_commentfield);
        commentField.setBackground(mTheme.fieldBgSelector(context));
        commentField.setHintTextColor(mTheme.textHintSelector(context));
        // Every edit sets the dim level to 2 and restarts the idle and window timers, so typing a
        // long comment keeps the screen awake.
        commentField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                IceTimeoutManager.getInstance().setDimLevel(requireActivity(),
                        requireActivity().getWindow(), 2);
                IceTimeoutManager.getInstance().startTimer(requireActivity());
                IceTimeoutManager.getInstance().startWindowTimer(requireActivity(),
                        requireActivity().getWindow());
            }
        });

        // Themed like the real fields so the padded tablet row keeps the same height.
        dummyLayout = (LinearLayout) inflater.inflate(R.layout.request_field_layout, null);
        EditText dummyFieldText = dummyLayout.findViewById(R.id.requestfield_text);
        dummyFieldText.setBackground(mTheme.fieldBgSelector(context));
        dummyFieldText.setHintTextColor(mTheme.textHintSelector(context));
        dummyLayout.setVisibility(View.INVISIBLE);

        submitButton = (ButtonPlus) view.findViewById(R.id.requestdialog_submit);
        submitButton.setBackground(mTheme.rectRoundCornerActiveColor(context));
        // Submits only when valid() passes; otherwise it scrolls to the topmost field that failed,
        // whose position valid() stored.
        submitButton.setOnClickListener(v -> {
            if (valid()) {
                String name = nameField != null ? nameField.getText().toString() : null;
                String room = roomField != null ? roomField.getText().toString() : null;
                String accessCode = accessCodeField != null ? accessCodeField.getText().toString() : null;
                submitRequest(name, room, accessCode);
            } else {
                scrollToRequired();
            }
        });

        errorLabel = view.findViewById(R.id.requestdialog_errorlabel);
        progress = (ProgressBar) view.findViewById(R.id.requestdialog_progress);
        content = (RelativeLayout) view.findViewById(R.id.requestdialog_content);
        fieldWrapper = view.findViewById(R.id.requestdialog_fieldwrapper);
        submittedLayout = view.findViewById(R.id.requestdialog_submitted);
        iceScrollView = (IceScrollView) view.findViewById(R.id.requestdialog_scrollview);

        // Tablets get a close button that reports the cancel and dismisses; phones get a themed
        // submit bar and a gradient over the image.
        if (Utility.isTabletDevice(getActivity())) {
            title.setBackground(mTheme.blackTransGradient(context));

            ImageButton close = view.findViewById(R.id.requestdialog_close);
            close.setImageDrawable(mTheme.closePressedSelector(context));
            close.setOnClickListener(v -> {
                ActivityAccess.getInstance().onRequestCanceled(type);
                dismissAllowingStateLoss();
            });
        } else {
            view.findViewById(R.id.requestdialog_submitcontainer).setBackground(mTheme.colorHeaderBgGradient(context));

            ImageView imageGradient = view.findViewById(R.id.requestdialog_imagegradient);
            imageGradient.setImageDrawable(mTheme.blackTransGradient(context));

            // On phones the header image is handed to the inherited baseImage field.
            baseImage = image;
        }

        // Special requests skip the server info call and only fetch their remote image.
        if (!specialRequest) {
            loadRequest();
        } else {
            loadSpecialRequest();
        }
    }

    /**
     * Sums getTop() up the parent chain until the view's parent is the scroll view, then subtracts
     * a fixed 56; a view with no parent gives 0. Example: a field at top 10 inside a wrapper at
     * top 300 that sits directly in the scroll view gives 10 + (300 - 56) = 254.
     */
    private int getRelativeTop(View view) {
        if (view.getParent() != null) {
            if (view.getParent().getClass().getName().equals(iceScrollView.getClass().getName())) {
                return view.getTop() - 56;
            } else {
                return view.getTop() + getRelativeTop((View) view.getParent());
            }
        } else {
            return 0;
        }
    }

    /**
     * Sorts ascending so the smallest offset, the topmost failing field, is scrolled to.
     */
    private void scrollToRequired() {
        if (scrollablePositions.size() > 0) {
            Collections.sort(scrollablePositions);

            // Posted to the main looper so the scroll runs after the click handling and error
            // views have just been made visible.
            new Handler().post(() -> {
                iceScrollView.smoothScrollTo(0, scrollablePositions.get(0));
            });
        }
    }
    /**
     * Scroll offsets of fields that failed in the last valid() call.
     */
    private ArrayList<Integer> scrollablePositions = new ArrayList<>();

    /**
     * Checks every visible field and does not stop at the first error, so all failing fields show
     * their message at once; returns true only if none failed.
     */
    private boolean valid() {
        boolean valid = true;

        // Cleared first so offsets from an earlier failed attempt cannot be scrolled to.
        scrollablePositions.clear();

        if (useAuthentication) {
            // Name is required whenever credentials are asked for; room and access code only
            // outside override mode.
            if (nameField.getText() == null || nameField.getText().toString().isEmpty()) {
                scrollablePositions.add(getRelativeTop(nameField));

                nameError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
                nameError.setVisibility(View.VISIBLE);
                valid = false;
            }

            if (!overrideAuthentication) {
                if (roomField.getText() == null || roomField.getText().toString().isEmpty()) {
                    scrollablePositions.add(getRelativeTop(roomField));

                    roomError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
                    roomError.setVisibility(View.VISIBLE);
                    valid = false;
                }

                if (GlobalSettings.getInstance().useAccessCodeAuthentication) {
                    if (accessCodeField.getText() == null || accessCodeField.getText().toString().isEmpty()) {
                        scrollablePositions.add(getRelativeTop(accessCodeField));

                        accessCodeError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
                        accessCodeError.setVisibility(View.VISIBLE);
                        valid = false;
                    }
                }
            }
        }

        // Date and time are required for types that show them; an out-of-range time is reported by
        // validTimeInput, which sets its own error but adds no scroll offset.
        if (type.isDateTimeVisible() && (dateField.getText() == null || dateField.getText().toString().isEmpty())) {
            scrollablePositions.add(getRelativeTop(dateField));

            dateFieldError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
            dateFieldError.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (type.isDateTimeVisible() && (timeField.getText() == null || timeField.getText().toString().isEmpty())) {
            scrollablePositions.add(getRelativeTop(timeField));

            timeFieldError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
            timeFieldError.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (type.isDateTimeVisible() && !validTimeInput(requestDateTime)) {
            valid = false;
        }

        // A filled phone number must match one of two patterns: a ten-digit number with optional
        // leading +1 and optional brackets, dashes, dots or spaces, such as "(555) 123-4567", or a
        // "+" with a country code followed by further digits.
        if (type.isPhoneNumberVisible()) {
            if (phoneNumberField.getText() == null || phoneNumberField.getText().toString().isEmpty()) {
                scrollablePositions.add(getRelativeTop(phoneNumberField));

                phoneNumberFieldError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
                phoneNumberFieldError.setVisibility(View.VISIBLE);

                valid = false;
            } else if (!Pattern.matches("^(?:\\+?1[-. ]?)?\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$", phoneNumberField.getText()) && !Pattern.matches("^\\+((?:9[679]|8[035789]|6[789]|5[90]|42|3[578]|2[1-689])|9[0-58]|8[1246]|6[0-6]|5[1-8]|4[013-9]|3[0-469]|2[70]|7|1)(?:\\W*\\d){0,13}\\d$", phoneNumberField.getText())) {
                scrollablePositions.add(getRelativeTop(phoneNumberField));

                phoneNumberFieldError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                phoneNumberFieldError.setVisibility(View.VISIBLE);

                valid = false;
            }
        }

        // An empty contact fails only when required; a filled one must be a valid email or phone
        // number by IceValidator, so "abc" fails even when the field is optional.
        if (displayContactField) {
            if (isContactFieldRequired && IceValidator.isFieldEmpty(contactField)) {
                scrollablePositions.add(getRelativeTop(contactField));

                contactFieldError.setText(IceDescriptions.get("global", "requiredLabel"));
                contactFieldError.setVisibility(View.VISIBLE);
                valid = false;
            } else if (!Utility.isStringNullOrEmpty(contactField.getText().toString()) && !IceValidator.isEmailValid(contactField) && !IceValidator.isPhoneNumberValid(contactField)) {
                scrollablePositions.add(getRelativeTop(contactField));

                contactFieldError.setText(IceDescriptions.get("global", "invalidLabel"));
                contactFieldError.setVisibility(View.VISIBLE);
                valid = false;
            }
        }


        // The SMS number is optional and only checked when filled, using the same two patterns as
        // the phone field.
        if (type.isSmsNumberVisible() && (smsField.getText() != null && !smsField.getText().toString().isEmpty())) {
            if (!Pattern.matches("^(?:\\+?1[-. ]?)?\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})$", smsField.getText()) && !Pattern.matches("^\\+((?:9[679]|8[035789]|6[789]|5[90]|42|3[578]|2[1-689])|9[0-58]|8[1246]|6[0-6]|5[1-8]|4[013-9]|3[0-469]|2[70]|7|1)(?:\\W*\\d){0,13}\\d$", smsField.getText())) {
                scrollablePositions.add(getRelativeTop(smsField));

                smsFieldError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                smsFieldError.setVisibility(View.VISIBLE);
                valid = false;
            } else {
                // With provider selection on, a valid SMS number also needs a chosen provider; the
                // error is shown on the provider field but the scroll offset uses the SMS field.
                if (GlobalSettings.getInstance().useSMSProvider) {
                    if (Utility.isStringNullOrEmpty(selectedProvider)) {
                        scrollablePositions.add(getRelativeTop(smsField));

                        providerError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
                        providerError.setVisibility(View.VISIBLE);
                        valid = false;
                    }
                }
            }
        }

        // Options, ticket, from, to and persons follow the same rule: required when the type shows
        // them.
        if (type.isOptionListVisible() && (optionsField.getText() == null || optionsField.getText().toString().isEmpty())) {
            scrollablePositions.add(getRelativeTop(optionsField));

            optionsFieldError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
            optionsFieldError.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (type.isTicketNumberVisible() && (ticketNumberField.getText() == null || ticketNumberField.getText().toString().isEmpty())) {
            scrollablePositions.add(getRelativeTop(ticketNumberField));

            ticketNumberFieldError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
            ticketNumberFieldError.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (type.isFromToVisible() && (fromField.getText() == null || fromField.getText().toString().isEmpty())) {
            scrollablePositions.add(getRelativeTop(fromField));

            fromFieldError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
            fromFieldError.setVisibility(View.VISIBLE);
            valid = false;
        }

        if (type.isFromToVisible() && (toField.getText() == null || toField.getText().toString().isEmpty())) {
            scrollablePositions.add(getRelativeTop(toField));

            toFieldError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
            toFieldError.setVisibility(View.VISIBLE);
            valid = false;
        }

        // Railway is skipped because its count comes from the stepper, which always holds at least
        // 1.
        if (type.isPersonsVisible() && !type.getName().equalsIgnoreCase(RAILWAY) && (personsField.getText() == null || personsField.getText().toString().isEmpty())) {
            scrollablePositions.add(getRelativeTop(personsField));

            personsFieldError.setText(IceDescriptions.get("request", "validationRequiredLabel"));
            personsFieldError.setVisibility(View.VISIBLE);
            valid = false;
        }

        return valid;
    }

    /**
     * Rejects a time earlier than initialDate or, on an in-room device with a known checkout date,
     * later than checkout; it shows the time error but does not clear it on success.
     */
    private boolean validTimeInput(DateTime dateTimeResult) {
        // Example: initialDate 14:35 and a picked 14:20 gives false with the error shown; a picked
        // 15:00 before checkout gives true.
        if (initialDate != null) {
            boolean hasAnyErrors = false;
            boolean isAfterCheckOutTime = false;

            if (GlobalSettings.getInstance().isInRoomDevice && GuestUserInfo.getInstance().checkOutDate != null) {
                if (GuestUserInfo.getInstance().checkOutDate.isBefore(dateTimeResult)) {
                    // Marks both the checkout failure and the overall failure in one step.
                    hasAnyErrors |= isAfterCheckOutTime = true;
                }
            }
            if (dateTimeResult.isBefore(initialDate) || isAfterCheckOutTime) {
                hasAnyErrors = true;

                timeFieldError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                timeFieldError.setVisibility(View.VISIBLE);
            }
            return !hasAnyErrors;
        } else {
            // With no initialDate yet, before loading has finished, every time counts as invalid.
            return false;
        }
    }

    /**
     * Fills the date and time fields and fixes initialDate, the earliest time the guest may pick;
     * it runs after the server info is parsed because it needs the final leadTime.
     */
    private void prePopulateDateAndTime() {
        // A cached arrival date from an earlier full-name submit is used as the starting point for
        // both the request and the arrival date.
        if (GuestUserInfo.getInstance().mAuthArrivalDate != null) {
            IceLogger.d(TAG, "Used cached arrival date");
            requestDateTime = GuestUserInfo.getInstance().mAuthArrivalDate;
            arrivalDateTime = GuestUserInfo.getInstance().mAuthArrivalDate;
        } else {
            requestDateTime = IceCalendarManager.getTrimmedInstance();
            arrivalDateTime = IceCalendarManager.getTrimmedInstance();
        }

        // Date labels are printed before the lead time is added, so only the time label reflects
        // the shift.
        if (dateField != null) {
            dateField.setText(IceCalendarManager.printDateWithLocale(requestDateTime));
        }

        if (arrivalDate != null) {
            arrivalDate.setText(IceCalendarManager.printDateWithLocale(arrivalDateTime));
        }

        // Adds the lead time, then moves up to the next multiple of five minutes; an exact
        // multiple still moves five. Example: 14:03 with leadTime 30 gives 14:33, min 33, minToAdd
        // 30 + 5 - 33 = 2, so 14:35; 14:20 with no lead gives 14:25.
        requestDateTime = requestDateTime.plusMinutes(leadTime);
        int min = requestDateTime.getMinuteOfHour();
        int minToAdd = (min / 5) * 5 + 5 - min;
        requestDateTime = requestDateTime.plusMinutes(minToAdd);

        IceLogger.d(TAG, "Lead: " + leadTime + " Time: " + IceCalendarManager.printDateTime(requestDateTime) + " min: " + min + " minToAdd: " + minToAdd);
        if (timeField != null) {
            timeField.setText(IceCalendarManager.printTimeWithLocale(context, requestDateTime));
        }

        // This rounded time becomes the lower limit for validTimeInput and the time picker.
        initialDate = requestDateTime;

        IceLogger.d(TAG, "After prePopulateDateAndTime: " + IceCalendarManager.printDateTime(requestDateTime));
        // Reports the prefilled time just like a time the guest picks.
        ActivityAccess.getInstance().onDeliveryTimeSelected(requestDateTime);
    }

    /**
     * Attaches the inflated optional fields in a fixed order, two per row on tablets and one per
     * row on phones, and sets visibility of the fixed date/time, from/to and comment sections; it
     * needs options and displayContactField from the loaded info.
     */
    private void determineVisibleViewsForRequestType() {
        Activity activity = getActivity();
        // Returns without laying out anything if the fragment is no longer attached.
        if (activity == null) return;

        List<View> views = new ArrayList<>();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());

        LinearLayout.LayoutParams flexParams;

        // On tablets each field takes half a row through weight 1 and zero width; on phones each
        // field is full width.
        if (Utility.isTabletDevice(activity)) {
            flexParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        } else {
            flexParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // 10 dp margins on all sides; every field shares the same params object.
        flexParams.setMargins(margin, margin, margin, margin);

        if (type.isOptionListVisible()) {
            optionsFieldWrapper.setLayoutParams(flexParams);
            views.add(optionsFieldWrapper);
        }
        if (type.isTicketNumberVisible()) {
            ticketNumberFieldWrapper.setLayoutParams(flexParams);
            views.add(ticketNumberFieldWrapper);
        }
        if (type.isPersonsVisible() && type.getName().equalsIgnoreCase(RAILWAY)) {
            quantityWrapper.setLayoutParams(flexParams);
            views.add(quantityWrapper);
        } else if (type.isPersonsVisible()) {
            personsFieldWrapper.setLayoutParams(flexParams);
            views.add(personsFieldWrapper);
        }
        if (type.isPhoneNumberVisible()) {
            phoneNumberFieldWrapper.setLayoutParams(flexParams);
            views.add(phoneNumberFieldWrapper);
        }
        // Contact labels are set here because whether the field appears is only known after
        // loading.
        if (displayContactField){
            ((TextView) contactFieldWrapper.findViewById(R.id.requestfield_header)).setText(IceDescriptions.get("request", "contactHeaderLabel"));
            contactField.setHint(IceDescriptions.get("request", "contactHintLabel"));
            contactFieldWrapper.setLayoutParams(flexParams);
            views.add(contactFieldWrapper);
        }
        if (type.isSmsNumberVisible()) {
            smsFieldWrapper.setLayoutParams(flexParams);
            views.add(smsFieldWrapper);

            if (GlobalSettings.getInstance().useSMSProvider) {
                providerWrapper.setLayoutParams(flexParams);
                views.add(providerWrapper);
            }
        }
        // Each MISCELLANEOUS option becomes its own free text field headed by the option text;
        // options must be non-null here, as loadRequest creates it for this type.
        if (type.equals(RequestType.MISCELLANEOUS)) {
            for (String option : options) {
                LinearLayout fieldWrapper = (LinearLayout) inflater.inflate(R.layout.request_field_layout, null);

                TextView textView = fieldWrapper.findViewById(R.id.requestfield_header);
                EditTextPlus editText = fieldWrapper.findViewById(R.id.requestfield_text);

                textView.setText(option);
                editText.setBackground(mTheme.fieldBgSelector(context));
                editText.setHintTextColor(mTheme.textHintSelector(context));
                // The option's hash, made positive, is the field's view id; finalizeRequest finds
                // each field again by the same id to read its value.
                editText.setId(Math.abs(option.hashCode()));
                editText.setHint("");
                fieldWrapper.setLayoutParams(flexParams);
                views.add(fieldWrapper);
            }
        }

        // Pairs fields into horizontal rows. Example: three fields give rows [0, 1] and [2,
        // dummy].
        if (Utility.isTabletDevice(activity)) {
            for (int i = 0; i < views.size(); i += 2) {
                LinearLayout layout = new LinearLayout(getActivity());
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.addView(views.get(i));

                // An odd last field is padded with the invisible dummy so it keeps half width
                // instead of stretching.
                if ((i + 1) != views.size()) {
                    layout.addView(views.get(i + 1));
                } else {
                    dummyLayout.setLayoutParams(flexParams);
                    layout.addView(dummyLayout);
                }
                fieldLayout.addView(layout);
            }
        } else {
            for (int i = 0; i < views.size(); i++) {
                fieldLayout.addView(views.get(i));
            }
        }

        // Fixed sections are hidden with GONE, so they take no space for types that do not use
        // them.
        dateFieldWrapper.setVisibility(type.isDateTimeVisible() ? View.VISIBLE : View.GONE);
        timeFieldWrapper.setVisibility(type.isDateTimeVisible() ? View.VISIBLE : View.GONE);
        fromToFieldWrapper.setVisibility(type.isFromToVisible() ? View.VISIBLE : View.GONE);
        commentFieldWrapper.setVisibility(type.isCommentVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears focus from whatever view holds it and hides the keyboard; with no focused view it
     * uses the dialog view's window token.
     */
    private void clearAllFocus() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = activity.getCurrentFocus();
            if (focus == null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                focus.clearFocus();
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens a centered date picker popup; a picked date replaces requestDateTime, updates the
     * label, reports it and rechecks it against initialDate.
     */
    private View.OnClickListener dateFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearAllFocus();

            dateFieldBg.setActivated(true);

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.date_picker_popup_layout, null, false);

            int width = getResources().getInteger(R.integer.date_picker_popup_width);
            int height = getResources().getInteger(R.integer.date_picker_popup_height);

            int realArbitraryWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
            int realArbitraryHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());

            // The popup's dp size is clamped to the dialog's decor view so it never grows past the
            // dialog.
            realArbitraryWidth = Math.min(realArbitraryWidth, getDialog().getWindow().getDecorView().getWidth());
            realArbitraryHeight = Math.min(realArbitraryHeight, getDialog().getWindow().getDecorView().getHeight());

            // Focusable popup, so it takes input until it is dismissed.
            datePickerPw = new PopupWindowPlus(popupView, realArbitraryWidth, realArbitraryHeight, true);
            final DatePicker datePicker = popupView.findViewById(R.id.datePickerPopupLayout_datePicker);
            datePicker.build();

            // The picker is preset to the current request date only when the date field already
            // shows one.
            if (dateField.getText().toString().length() != 0) {
                datePicker.setDate(requestDateTime);
            }
            datePicker.outsideArea.setOnClickListener(v1 -> {
                datePickerPw.dismiss();
            });
            // Clipping off lets the centered popup extend past the screen edges if needed.
            datePickerPw.setClippingEnabled(false);
            datePickerPw.showAtLocation(view, Gravity.CENTER, 0, 0);

            datePickerPw.setOnDismissListener(() -> dateFieldBg.setActivated(false));
            dateFieldError.setVisibility(View.GONE);

            // Runs validTimeInput after the change, so moving to a date whose kept time falls
            // before initialDate shows the time error right away.
            datePicker.setOnDateChangedListener(() -> {
                dateField.setText(IceCalendarManager.printDateWithLocale(datePicker.selectedDate));
                requestDateTime = datePicker.selectedDate;
                ActivityAccess.getInstance().onDeliveryTimeSelected(requestDateTime);
                dateFieldBg.setActivated(false);
                datePickerPw.dismiss();

                validTimeInput(requestDateTime);
            });
        }
    };

    /**
     * Same popup as the date field but for arrivalDateTime; the arrival date is not checked
     * against initialDate or checkout.
     */
    private View.OnClickListener arrivalDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearAllFocus();

            arrivalDateBg.setActivated(true);

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.date_picker_popup_layout, null, false);

            int width = getResources().getInteger(R.integer.date_picker_popup_width);
            int height = getResources().getInteger(R.integer.date_picker_popup_height);

            int realArbitraryWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
            int realArbitraryHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());

            realArbitraryWidth = Math.min(realArbitraryWidth, getDialog().getWindow().getDecorView().getWidth());
            realArbitraryHeight = Math.min(realArbitraryHeight, getDialog().getWindow().getDecorView().getHeight());

            datePickerPw = new PopupWindowPlus(popupView, realArbitraryWidth, realArbitraryHeight, true);
            final DatePicker datePicker = popupView.findViewById(R.id.datePickerPopupLayout_datePicker);
            datePicker.build();
            // Preselects the current arrival date by assigning selectedDate directly.
            datePicker.selectedDate = arrivalDateTime;

            datePicker.outsideArea.setOnClickListener(v1 -> {
                datePickerPw.dismiss();
            });
            datePickerPw.setClippingEnabled(false);
            datePickerPw.showAtLocation(view, Gravity.CENTER, 0, 0);

            datePickerPw.setOnDismissListener(() -> arrivalDateBg.setActivated(false));
            arrivalDateError.setVisibility(View.GONE);

            // Only the arrival date and its label change; requestDateTime is untouched.
            datePicker.setOnDateChangedListener(() -> {
                arrivalDateTime = datePicker.selectedDate;
                arrivalDate.setText(IceCalendarManager.printDateWithLocale(arrivalDateTime));
                arrivalDateBg.setActivated(false);
                datePickerPw.dismiss();
            });
        }
    };

    /**
     * Opens the time picker; Done only accepts a time that passes validTimeInput, otherwise the
     * popup stays open with the error shown.
     */
    private View.OnClickListener timeFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearAllFocus();

            timeFieldBg.setActivated(true);

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.time_picker_popup_layout, null, false);

            int width = getResources().getInteger(R.integer.time_picker_popup_width);
            int height = getResources().getInteger(R.integer.time_picker_popup_height);

            int realArbitraryWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
            int realArbitraryHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());

            realArbitraryWidth = Math.min(realArbitraryWidth, getDialog().getWindow().getDecorView().getWidth());
            realArbitraryHeight = Math.min(realArbitraryHeight, getDialog().getWindow().getDecorView().getHeight());

            timePickerPw = new PopupWindowPlus(popupView, realArbitraryWidth, realArbitraryHeight, true);
            final TimePicker timePicker = popupView.findViewById(R.id.timePickerPopupLayout_timePicker);
            timePicker.build();
            // Preset to the current request time only when the time field already shows one.
            if (timeField.getText().toString().length() > 0) {
                timePicker.setTime(requestDateTime);
            }

            timePicker.outsideArea.setOnClickListener(v1 -> {
                timePickerPw.dismiss();
            });

            // On success hides the error, stores and reports the time, updates the label and
            // closes the popup.
            timePicker.doneButton.setOnClickListener(v1 -> {
                if (validTimeInput(timePicker.dateTime)) {
                    timeFieldError.setVisibility(View.GONE);

                    requestDateTime = timePicker.dateTime;
                    ActivityAccess.getInstance().onDeliveryTimeSelected(requestDateTime);
                    timeField.setText(IceCalendarManager.printTimeWithLocale(context, requestDateTime));
                    timeFieldBg.setActivated(false);
                    timePickerPw.dismiss();
                }
            });

            // When the request date is today, the picker is limited from initialDate to 23:59 of
            // that day; other days are left unrestricted here.
            if (DateTimeComparator
                    .getDateOnlyInstance()
                    .compare(requestDateTime, IceCalendarManager.getTrimmedInstance()) == 0) {

                timePicker.restrictedStartTime = initialDate;
                timePicker.restrictedEndTime = initialDate.withTime(23, 59, 0, 0);
                timePicker.setTimeRestrictions();
            }

            timePickerPw.setClippingEnabled(false);
            timePickerPw.showAtLocation(view, Gravity.CENTER, 0, 0);

            // Closing the popup by any path also hides the time error, including one just shown by
            // a rejected Done.
            timePickerPw.setOnDismissListener(() -> {
                timeFieldError.setVisibility(View.GONE);
                timeFieldBg.setActivated(false);
            });

            timeFieldError.setVisibility(View.GONE);
        }
    };

    /**
     * Opens a picker over options with the current field text preselected, and stores the picked
     * option in selectedOption.
     */
    private View.OnClickListener optionsFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearAllFocus();

            optionsField.setActivated(true);

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.options_picker_popup_layout, null, false);

            int width = getResources().getInteger(R.integer.option_picker_popup_width);
            int height = getResources().getInteger(R.integer.option_picker_popup_height);

            int realArbitraryWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
            int realArbitraryHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());

            optionsPw = new PopupWindowPlus(popupView, realArbitraryWidth, realArbitraryHeight, true);

            View shadow = popupView.findViewById(R.id.optionspicker_shadow);
            shadow.setOnClickListener(v1 -> {
                optionsPw.dismiss();
            });

            OptionsPicker optionPicker = popupView.findViewById(R.id.optionspicker_picker);

            // The adapter receives the current text so the picker opens on the existing selection.
            OptionsListAdapter listAdapter = new OptionsListAdapter(getActivity(), options, optionsField.getText().toString());
            optionPicker.setListAdapter(listAdapter, listAdapter.getSelectedPosition());
            optionPicker.setOnOptionSelectedListenerListener(option -> {
                // Wake-up labels are matched case-insensitively to snooze values; for example the
                // five-minute label gives "5". A label that matches none leaves selectedOption as
                // it was.
                if(type == RequestType.WAKE_UP_CALL) {
                    if (option.equalsIgnoreCase(wakeUpNoSnoozeLabel)) {
                        selectedOption = WAKE_UP_NO_SNOOZE_VALUE;
                    } else if (option.equalsIgnoreCase(wakeUpFiveMinSnoozeLabel)) {
                        selectedOption = WAKE_UP_FIVE_MIN_SNOOZE_VALUE;
                    } else if (option.equalsIgnoreCase(wakeUpTenMinSnoozeLabel)) {
                        selectedOption = WAKE_UP_TEN_MIN_SNOOZE_VALUE;
                    } else if (option.equalsIgnoreCase(wakeUpFifteenMinSnoozeLabel)) {
                        selectedOption = WAKE_UP_FIFTEEN_MIN_SNOOZE_VALUE;
                    }
                }else{
                    selectedOption = option;
                }
                optionsField.setText(option);
                optionsFieldError.setVisibility(View.GONE);
                optionsField.setActivated(false);
                optionsPw.dismiss();
            });

            optionsPw.setClippingEnabled(false);
            // timeField only supplies a window token; the popup is centered.
            optionsPw.showAtLocation(timeField, Gravity.CENTER, 0, 0);

            optionsPw.setOnDismissListener(() -> {
                optionsFieldError.setVisibility(View.GONE);
                optionsField.setActivated(false);
            });

            optionsFieldError.setVisibility(View.GONE);
        }
    };


    /**
     * Same picker for SMS providers; the picked name is stored and later converted to an id.
     */
    private View.OnClickListener providerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearAllFocus();

            provider.setActivated(true);

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.options_picker_popup_layout, null, false);

            int width = getActivity().getResources().getInteger(R.integer.option_picker_popup_width);
            int height = getActivity().getResources().getInteger(R.integer.option_picker_popup_height);

            int realArbitraryWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
            int realArbitraryHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());

            providerPw = new PopupWindowPlus(popupView, realArbitraryWidth, realArbitraryHeight, true);

            final View shadow = popupView.findViewById(R.id.optionspicker_shadow);
            shadow.setOnClickListener(v1 -> {
                providerPw.dismiss();
            });

            OptionsPicker optionPicker = popupView.findViewById(R.id.optionspicker_picker);
            // providerNames is filled by the background fetch in loadRequest.
            OptionsListAdapter listAdapter = new OptionsListAdapter(getActivity(), providerNames, provider.getText().toString());
            optionPicker.setListAdapter(listAdapter, listAdapter.getSelectedPosition());
            optionPicker.setOnOptionSelectedListenerListener(option -> {
                // Stores the display name; findProviderByName maps it to the provider id at submit
                // time.
                selectedProvider = option;
                provider.setText(option);
                providerError.setVisibility(View.GONE);
                provider.setActivated(false);
                providerPw.dismiss();

            });

            providerPw.setClippingEnabled(false);
            providerPw.showAtLocation(timeField, Gravity.CENTER, 0, 0);

            providerPw.setOnDismissListener(() -> {
                providerError.setVisibility(View.GONE);
                provider.setActivated(false);
            });

            providerError.setVisibility(View.GONE);
        }
    };

    /**
     * Header for the options picker: concierge, engineering and wake-up call have their own text,
     * the rest share the generic one.
     */
    private String getOptionsHeader() {
        switch (type) {
            case CONCIERGE:
                return IceDescriptions.get("request", "optionsHeaderConciergeLabel");
            case ENGINEERING:
                return IceDescriptions.get("request", "optionsHeaderEngineeringLabel");
            case WAKE_UP_CALL:
                return IceDescriptions.get("request", "optionsHeaderWakeupCallLabel");
            default:
                return IceDescriptions.get("request", "optionsHeaderLabel");
        }
    }

    /**
     * Taxi and luxury transport share an automobile label, railway has its own, and every other
     * type uses the generic text; getToHeader follows the same pattern.
     */
    private String getFromHeader() {
        switch (type) {
            case LUXURY_TRANSPORTATION:
            case TAXI:
                return IceDescriptions.get("request", "fromHeaderAutomobileLabel");
            case RAILWAY:
                return IceDescriptions.get("request", "fromHeaderRailwayLabel");
            default:
                return IceDescriptions.get("request", "fromHeaderLabel");
        }
    }

    private String getToHeader() {
        switch (type) {
            case LUXURY_TRANSPORTATION:
            case TAXI:
                return IceDescriptions.get("request", "toHeaderAutomobileLabel");
            case RAILWAY:
                return IceDescriptions.get("request", "toHeaderRailwayLabel");
            default:
                return IceDescriptions.get("request", "toHeaderLabel");
        }
    }

    /**
     * Starts two pool tasks at once: one fetches SMS providers when needed, the other fetches the
     * request's display info and, on success, fills the form.
     */
    private void loadRequest() {
        // SMS providers are fetched in parallel with the request info
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Providers are only fetched when the type shows the SMS field and provider
                // selection is on; on failure the lists stay unset.
                if (type.isSmsNumberVisible() && GlobalSettings.getInstance().useSMSProvider) {
                    JSONBuilder smsProviderJsonBuilder = new JSONBuilder();
                    smsProviderJsonBuilder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));

                    ServiceResponse providerResponse = Utility.post(GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getSMSProviders", smsProviderJsonBuilder.toString());
                    if (providerResponse.success()) {

                        // Builds the list of names from the parsed providers, in the same order,
                        // for the picker.
                        providers = SMSProvider.parseJsonList(providerResponse.mResponse);

                        providerNames = new ArrayList<>();

                        for (SMSProvider provider : providers) {
                            providerNames.add(provider.name);
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Posts a type-specific body to the type's pull URL, parses the matching info class,
        // copies lead time, contact flags and options into fields, and pushes titles onto the UI
        // thread.
        new AsyncTask<Object, Object, Boolean>() {
            // Type-specific image from the response; on success onPostExecute falls back to
            // cardImageUrl when it is null or empty.
            String contactImage;

            @Override
            protected Boolean doInBackground(Object[] objects) {
                JSONBuilder body = new JSONBuilder();
                // Transport types send the detail id, the concierge, engineering, wake-up and
                // valet types send only language and device, custom and MISCELLANEOUS send menuId,
                // and room cleaning and turn-down send sectionId; other types send an empty body.
                switch (type) {
                    case LUXURY_TRANSPORTATION:
                    case TAXI:
                    case RAILWAY:
                    case AIRPORT_SHUTTLE:
                    case RENTAL_CAR:
                        body.addField("detailId", menuId);
                        body.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                        body.addField("device", GlobalSettings.getInstance().deviceId);
                        break;
                    case CONCIERGE:
                    case ENGINEERING:
                    case WAKE_UP_CALL:
                    case VALET_PARKING:
                        body.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                        body.addField("device", GlobalSettings.getInstance().deviceId);
                        break;
                    case CUSTOM_CONCIERGE:
                    case CUSTOM_VALET:
                    case MISCELLANEOUS:
                        body.addField("menuId", menuId);
                        body.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                        body.addField("device", GlobalSettings.getInstance().deviceId);
                        break;
                    case ROOM_CLEANING:
                    case TURN_DOWN:
                        body.addField("sectionId", menuId);
                        body.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                        body.addField("device", GlobalSettings.getInstance().deviceId);
                        break;
                    default:
                        break;
                }


                // Success here only means the call succeeded; parsing and field updates happen in
                // the switch below.
                ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + type.getPullUrl(), body.toString());
                if (response.success()) {
                    switch (type) {
                        case LUXURY_TRANSPORTATION:
                        case TAXI:
                        case RAILWAY:
                        case AIRPORT_SHUTTLE:
                        case RENTAL_CAR: {
                            // Transport types read lead time and contact flags from
                            // SectionDetailInfo; their titles come from the detail fields.
                            SectionDetailInfo info = SectionDetailInfo.parseJson(response.mResponse);
                            leadTime = info.LeadTime;
                            displayContactField = info.contactFieldActive;
                            isContactFieldRequired = info.contactFieldRequired;

                            if (getActivity() != null) {
                                contactImage = Utility.isTabletDevice(getActivity()) ? info.imageXLarge : info.imageLarge;
                                getActivity().runOnUiThread(() -> {
                                    title.setText(info.DetailTitle);
                                    subtitle.setText(info.DetailSubTitle);
                                    if (info.DetailSubTitle != null && !info.DetailSubTitle.isEmpty()) {
                                        subtitle.setVisibility(View.VISIBLE);
                                    }
                                    confirmationTitle.setText(info.ConfirmTitle);
                                    confirmationSubtitle.setText(info.ConfirmSubTitle);
                                });
                            }
                            break;
                        }
                        case ENGINEERING: {
                            EngineeringInfo info = EngineeringInfo.parseJson(response.mResponse);
                            leadTime = info.LeadTime;
                            displayContactField = info.contactFieldActive;
                            isContactFieldRequired = info.contactFieldRequired;

                            // Item names become the options list, keeping their order.
                            if (options == null) {
                                options = new ArrayList<>();
                            }

                            for (EngineeringItem item : info.items) {
                                options.add(item.ItemName);
                            }

                            if (getActivity() != null) {
                                contactImage = Utility.isTabletDevice(getActivity()) ? info.imageXLarge : info.imageLarge;
                                getActivity().runOnUiThread(() -> {
                                    title.setText(info.SectionTitle);
                                    subtitle.setText(info.SubTitle);
                                    if (info.SubTitle != null && !info.SubTitle.isEmpty()) {
                                        subtitle.setVisibility(View.VISIBLE);
                                    }
                                    confirmationTitle.setText(info.ConfirmTitle);
                                    confirmationSubtitle.setText(info.ConfirmSubTitle);
                                });
                            }
                            break;
                        }
                        case CONCIERGE:
                        case CUSTOM_CONCIERGE:
                        case MISCELLANEOUS: {
                            // Concierge types keep no lead time from the server; the configured
                            // request types become the options.
                            final ConciergeInfo info = ConciergeInfo.parseJson(response.mResponse);

                            displayContactField = info.contactFieldActive;
                            isContactFieldRequired = info.contactFieldRequired;
                            customRequestType = info.type;

                            if (options == null) {
                                options = new ArrayList<>();
                            }
                            if (info.RequestTypes != null) {
                                options.addAll(info.RequestTypes);
                            }

                            if (getActivity() != null) {
                                contactImage = Utility.isTabletDevice(getActivity()) ? info.imageXLarge : info.imageLarge;
                                getActivity().runOnUiThread(() -> {
                                    // Custom concierge replaces the options and comment labels
                                    // with server texts; MISCELLANEOUS only replaces the comment
                                    // header.
                                    if (type.equals(RequestType.CUSTOM_CONCIERGE)) {
                                        optionsFieldHeader.setText(info.requestTypeLabel);
                                        optionsField.setHint(info.fieldDescription);
                                        commentHeader.setText(info.requestCommentLabel);
                                    } else if (type.equals(RequestType.MISCELLANEOUS)) {
                                        commentHeader.setText(info.requestCommentLabel);
                                    }

                                    title.setText(info.mainTitle);
                                    subtitle.setText(info.subtitle);
                                    if (info.subtitle != null && !info.subtitle.isEmpty()) {
                                        subtitle.setVisibility(View.VISIBLE);
                                    }
                                    confirmationTitle.setText(info.confirmTitle);
                                    confirmationSubtitle.setText(info.confirmSubtitle);
                                });
                            }
                            break;
                        }
                        case WAKE_UP_CALL: {
                            final WakeupInfo info = WakeupInfo.parseJson(response.mResponse);
                            leadTime = info.LeadTime;
                            displayContactField = info.contactFieldActive;
                            isContactFieldRequired = info.contactFieldRequired;
                            // Defaults to no snooze, matching the label put into the options field
                            // on the UI thread.
                            selectedOption = WAKE_UP_NO_SNOOZE_VALUE;

                            if (options == null) {
                                options = new ArrayList<>();
                            }

                            // The four snooze labels loaded in loadFragment become the options
                            // list.
                            options.add(wakeUpNoSnoozeLabel);
                            options.add(wakeUpFiveMinSnoozeLabel);
                            options.add(wakeUpTenMinSnoozeLabel);
                            options.add(wakeUpFifteenMinSnoozeLabel);

                            if (getActivity() != null) {
                                contactImage = Utility.isTabletDevice(getActivity()) ? info.imageXLarge : info.imageLarge;
                                getActivity().runOnUiThread(() -> {
                                    optionsField.setText(wakeUpNoSnoozeLabel);
                                    title.setText(info.MainTitle);
                                    subtitle.setText(info.SubTitle);
                                    if (info.SubTitle != null && !info.SubTitle.isEmpty()) {
                                        subtitle.setVisibility(View.VISIBLE);
                                    }
                                    confirmationTitle.setText(info.ConfirmTitle);
                                    confirmationSubtitle.setText(info.ConfirmSubTitle);
                                });
                            }
                            break;
                        }
                        case VALET_PARKING:
                        case CUSTOM_VALET: {
                            final ValetParkingInfo info = ValetParkingInfo.parseJson(response.mResponse);
                            leadTime = info.LeadTime;
                            displayContactField = info.contactFieldActive;
                            isContactFieldRequired = info.contactFieldRequired;

                            if (getActivity() != null) {
                                contactImage = Utility.isTabletDevice(getActivity()) ? info.imageXLarge : info.imageLarge;
                                getActivity().runOnUiThread(() -> {
                                    // Custom valet uses server labels for the ticket field only
                                    // when both label and description are non-empty.
                                    if (type.equals(RequestType.CUSTOM_VALET) && !info.RequestMsgLabel.isEmpty() && !info.FieldDescription.isEmpty()) {
                                        ticketNumberFieldHeader.setText(info.RequestMsgLabel);
                                        ticketNumberField.setHint(info.FieldDescription);
                                    }

                                    title.setText(info.MainTitle);
                                    subtitle.setText(info.SubTitle);
                                    if (info.SubTitle != null && !info.SubTitle.isEmpty()) {
                                        subtitle.setVisibility(View.VISIBLE);
                                    }
                                    confirmationTitle.setText(info.ConfirmTitle);
                                    confirmationSubtitle.setText(info.ConfirmSubTitle);
                                });
                            }
                            break;
                        }
                        case ROOM_CLEANING:
                        case TURN_DOWN: {
                            SectionInfo info = SectionInfo.parseJson(response.mResponse);
                            leadTime = info.LeadTime;
                            displayContactField = info.contactFieldActive;
                            isContactFieldRequired = info.contactFieldRequired;

                            if (getActivity() != null) {
                                contactImage = Utility.isTabletDevice(getActivity()) ? info.imageXLarge : info.imageLarge;
                                getActivity().runOnUiThread(() -> {
                                    title.setText(info.SectionTitle);
                                    subtitle.setText(info.SubTitle);
                                    if (info.SubTitle != null && !info.SubTitle.isEmpty()) {
                                        subtitle.setVisibility(View.VISIBLE);
                                    }
                                    confirmationTitle.setText(info.ConfirmTitle);
                                    confirmationSubtitle.setText(info.ConfirmSubTitle);
                                });
                            }
                            break;
                        }
                    }

                    // Any successful response returns true, even for types with no parsing branch.
                    return true;
                } else {
                    return false;
                }
            }

            // Ignored if the fragment or dialog is gone. On success the order matters: the image
            // loads, prePopulateDateAndTime uses the new leadTime, then the content is shown and
            // the fields are laid out from the loaded options.
            @Override
            protected void onPostExecute(Boolean success) {
                if (getActivity() != null && getDialog() != null) {
                    if (success) {
                        if (!Utility.isStringNullOrEmpty(contactImage)) {
                            IceImageManager.getInstance().loadImage(getActivity(), contactImage, image, true);
                        } else {
                            IceImageManager.getInstance().loadImage(getActivity(), cardImageUrl, image, true);
                        }
                        prePopulateDateAndTime();

                        progress.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        determineVisibleViewsForRequestType();
                    } else {
                        // On failure the spinner is replaced by the error view and submit is made
                        // invisible, so no request can be sent without info.
                        progress.setVisibility(View.GONE);
                        submitButton.setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.requestdialog_error).setVisibility(View.VISIBLE);
                    }
                } else {
                    IceLogger.d(TAG, "Activity or Dialog was null");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the special request's image on a pool thread, then shows it with specialTitle and
     * fills the form the same way as loadRequest.
     */
    private void loadSpecialRequest() {
        new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object[] objects) {
                Bitmap remoteImage = IceImageManager.getInstance().getRemoteImage(getActivity(), specialImage);

                return remoteImage;
            }

            @Override
            protected void onPostExecute(Bitmap iconBitmap) {
                if (getActivity() != null && getDialog() != null) {
                    title.setText(specialTitle);
                    image.setImageBitmap(iconBitmap);
                    // Uses the lead time read from the arguments in onCreate.
                    prePopulateDateAndTime();

                    progress.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    determineVisibleViewsForRequestType();
                } else {
                    IceLogger.d(TAG, "Activity or Dialog was null");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hides the form behind the spinner and disables submit so it cannot be sent twice, then
     * verifies credentials if needed before moving on to evaluateRequestTime.
     */
    private void submitRequest(final String requestUsername, final String requestRoom, final String requestAccessCode) {
        content.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        submitButton.setEnabled(false);

        // Only the last-name/room/access-code mode is checked against the server; override mode
        // and unauthenticated requests go straight on.
        if (useAuthentication && !overrideAuthentication) {

            new AsyncTask<Object, Object, Boolean>() {
                @Override
                protected Boolean doInBackground(Object[] params) {
                    boolean passedValidation = true;

                    // Each enabled check posts to its own endpoint and reads the boolean Result.
                    if (GlobalSettings.getInstance().useNameAuthentication) {
                        JSONBuilder builder = new JSONBuilder();
                        builder.addField("lastName", requestUsername);
                        builder.addField("roomNo", requestRoom);
                        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getAccessLastName", builder.toString());
                        // A failed call or a parse failure leaves passedValidation unchanged, so
                        // it passes unless the server returns Result false.
                        if (response.success()) {
                            try {
                                JSONObject root = new JSONObject(response.mResponse);

                                boolean success = root.getBoolean("Result");
                                passedValidation = success;
                            } catch (JSONException e) {
                                //let it pass if it's a parsing failure
                                IceLogger.e(TAG, "Parsing failure", e);
                            }
                        }
                    }

                    if (GlobalSettings.getInstance().useAccessCodeAuthentication) {
                        JSONBuilder builder = new JSONBuilder();
                        builder.addField("AccessCode", requestAccessCode);
                        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getAccess", builder.toString());
                        if (response.success()) {
                            try {
                                JSONObject root = new JSONObject(response.mResponse);

                                boolean success = root.getBoolean("Result");
                                // Both checks must pass when both are enabled.
                                passedValidation = passedValidation && success;
                            } catch (JSONException e) {
                                IceLogger.e(TAG, "Parsing failure", e);
                            }
                        }
                    }

                    return passedValidation;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // On rejection marks the credential fields invalid and restores the form with
                    // submit enabled.
                    if (!success) {
                        if (GlobalSettings.getInstance().useNameAuthentication) {
                            nameError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                            nameError.setVisibility(View.VISIBLE);
                            roomError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                            roomError.setVisibility(View.VISIBLE);
                        }

                        if (GlobalSettings.getInstance().useAccessCodeAuthentication) {
                            accessCodeError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                            accessCodeError.setVisibility(View.VISIBLE);
                        }

                        progress.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(true);
                    } else {
                        evaluateRequestTime();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Without a credential check, goes straight to the time check on the UI thread.
            evaluateRequestTime();
        }
    }

    /**
     * Checks again that the picked time still respects the lead time, since time may have passed
     * while the form was open; if not, an alert must be confirmed and the time is moved forward
     * before sending.
     */
    private void evaluateRequestTime() {
        if (type.isDateTimeVisible()) {
            IceLogger.d(TAG, "requestDateTime: " + IceCalendarManager.printDateTime(requestDateTime));
            // Threshold is the current instant plus leadTime minutes.
            final DateTime threshDateTime = IceCalendarManager.getTrimmedInstance().plusMinutes(leadTime);
            if (requestDateTime.isBefore(threshDateTime)) {
                final IceDialog alertDialog = new IceDialog(getActivity());
                alertDialog.setMessage(IceDescriptions.get("request", "timeUpdatedText"));
                alertDialog.setGrayButton(IceDescriptions.get("request", "confirmLabel"));
                alertDialog.setGrayButtonClickListener(v -> {
                    alertDialog.dismiss();
                    int min = threshDateTime.getMinuteOfHour();

                    IceLogger.d(TAG, "Minute: " + min);

                    // Same rounding as prePopulateDateAndTime. Example: leadTime 30 at 15:02 gives
                    // a threshold of 15:32; a request for 15:20 is moved to 15:35.
                    int minToAdd = (min / 5) * 5 + 5 - min;

                    IceLogger.d(TAG, "Adding " + minToAdd + " min");

                    requestDateTime = threshDateTime.plusMinutes(minToAdd);

                    finalizeRequest();
                });
                alertDialog.show();
            } else {
                finalizeRequest();
            }
        } else {
            finalizeRequest();
        }
    }

    /**
     * Builds the XML request and posts it on a pool thread; view reads happen off the UI thread,
     * while label updates are posted back.
     */
    private void finalizeRequest() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            XMLRequestBuilder xmlRequestBuilder = new XMLRequestBuilder();
            // Every request carries the guest user id from GuestUserInfo.
            xmlRequestBuilder.writeTag("GuestId", user.guestUserId);

            // Three ways to fill GuestName and RoomID: the entered credentials; full name plus
            // arrival date with room "Unknown" when not in a room and the guest name or room is
            // unknown or the type is MISCELLANEOUS; otherwise the stored guest name and room.
            if (useAuthentication) {
                guest.post(() -> guest.setVisibility(View.GONE));

                if (overrideAuthentication) {
                    xmlRequestBuilder.writeTag("GuestName", nameField.getText().toString() + " (" + IceCalendarManager.getDateTimeFormatICS("MMM.dd.yy").print(arrivalDateTime) + ")");
                    xmlRequestBuilder.writeTag("RoomID", "Unknown");

                    // Cached so the next form opens with this name and arrival date, which
                    // prePopulateDateAndTime also reuses.
                    GuestUserInfo.getInstance().mAuthFullName = nameField.getText().toString();
                    GuestUserInfo.getInstance().mAuthArrivalDate = arrivalDateTime;
                } else {
                    xmlRequestBuilder.writeTag("GuestName", nameField.getText().toString());
                    xmlRequestBuilder.writeTag("RoomID", roomField.getText().toString());

                    // Cached so the next form opens with these credentials filled in.
                    GuestUserInfo.getInstance().mAuthLastName = nameField.getText().toString();
                    GuestUserInfo.getInstance().mAuthRoomNumber = roomField.getText().toString();
                }
            } else if (!GlobalSettings.getInstance().isInRoomDevice && (Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().guestName) || Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().roomNo) || type.equals(RequestType.MISCELLANEOUS))) {
                if (guest != null) {
                    guest.post(() -> guest.setText(nameField.getText().toString() + " (" + IceCalendarManager.getDateTimeFormat("MMM.dd.yy").print(arrivalDateTime) + ")"));
                }
                xmlRequestBuilder.writeTag("GuestName", nameField.getText().toString() + " (" + IceCalendarManager.getDateTimeFormatICS("MMM.dd.yy").print(arrivalDateTime) + ")");
                xmlRequestBuilder.writeTag("RoomID", "Unknown");
            } else {
                if (this.guest != null) {
                    this.guest.post(() -> this.guest.setText(GuestUserInfo.getInstance().guestName));
                }
                xmlRequestBuilder.writeTag("GuestName", GuestUserInfo.getInstance().guestName);
                xmlRequestBuilder.writeTag("RoomID", GuestUserInfo.getInstance().roomNo);
            }

            // SMS number is read only when SMS notification is on, the provider id only when
            // provider selection is on; otherwise both are empty strings.
            String smsPhoneNumber = GlobalSettings.getInstance().useSMSNotification ? smsField.getText().toString() : "";
            String smsProvider = GlobalSettings.getInstance().useSMSProvider ? findProviderByName() : "";

            // "1" marks an SMS request when a number was entered, "0" otherwise.
            xmlRequestBuilder.writeTag("IfSmsRequest", Utility.isStringNullOrEmpty(smsPhoneNumber) ? "0" : "1");
            xmlRequestBuilder.writeTag("SmsPhone", smsPhoneNumber);
            xmlRequestBuilder.writeTag("SmsProvider", smsProvider);
            xmlRequestBuilder.writeTag("LanguageId", PropertyLanguage.getInstance().getLanguageId(context));
            // Contact is written only when the field is shown and filled.
            if (displayContactField && contactField != null && !Utility.isStringNullOrEmpty(contactField.getText().toString())){
                xmlRequestBuilder.writeTag("Contact", contactField.getText().toString());
            }

            // All request times are printed in UTC with this pattern, e.g. a weekday, month, day,
            // 24-hour time, year and zone.
            DateTimeFormatter formatter = IceCalendarManager.getDateTimeFormatICS("E MMM d H:mm:ss yyyy z").withZoneUTC();
            DateTime requestDate = requestDateTime;

            // Each type writes its own tags; the fields read here were inflated in loadFragment
            // when the type's visibility flag was set.
            switch (type) {
                case CONCIERGE:
                    xmlRequestBuilder.writeTag("Phone", phoneNumberField.getText().toString());
                    // For concierge the raw picked option is sent as RequestType.
                    xmlRequestBuilder.writeTag("RequestType", selectedOption);
                    xmlRequestBuilder.writeTag("Description", commentField.getText().toString());
                    break;
                case ENGINEERING:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    xmlRequestBuilder.writeTag("item", selectedOption);
                    xmlRequestBuilder.writeTag("Description", commentField.getText().toString());
                    break;
                case WAKE_UP_CALL:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    // Sends the snooze value from the constants, not the label shown to the guest.
                    xmlRequestBuilder.writeTag("SnoozeTime", selectedOption);
                    xmlRequestBuilder.writeTag("IfSecondCall", "No");
                    break;
                case LUXURY_TRANSPORTATION:
                case TAXI:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    xmlRequestBuilder.writeTag("PickUpAdd", fromField.getText().toString());
                    xmlRequestBuilder.writeTag("Destination", toField.getText().toString());
                    break;
                case RAILWAY:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    xmlRequestBuilder.writeTag("Departure", fromField.getText().toString());
                    xmlRequestBuilder.writeTag("Arrival", toField.getText().toString());
                    // Passengers comes from the railway quantity stepper text.
                    xmlRequestBuilder.writeTag("Passengers", quantity.getText().toString());
                    xmlRequestBuilder.writeTag("phoneLeftNumber", phoneNumberField.getText().toString());
                    break;
                case AIRPORT_SHUTTLE:
                case RENTAL_CAR:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    break;
                case CUSTOM_CONCIERGE:
                    xmlRequestBuilder.writeTag("Phone", phoneNumberField.getText().toString());
                    xmlRequestBuilder.writeTag("RequestType", selectedOption);
                    xmlRequestBuilder.writeTag("Description", commentField.getText().toString());
                    xmlRequestBuilder.writeTag("MenuId", menuId);
                    break;
                case CUSTOM_VALET:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    xmlRequestBuilder.writeTag("MenuId", menuId);
                    xmlRequestBuilder.writeTag("Ticket", ticketNumberField.getText().toString());
                    break;
                // Writes each dynamic field as a name/value item under RequestTypes, in options
                // order.
                case MISCELLANEOUS:
                    xmlRequestBuilder.writeTag("Phone", phoneNumberField.getText().toString());
                    xmlRequestBuilder.writeTag("RequestType", "");
                    xmlRequestBuilder.writeTag("Description", commentField.getText().toString());
                    xmlRequestBuilder.writeTag("MenuId", menuId);
                    xmlRequestBuilder.writeTag("Type", customRequestType);
                    xmlRequestBuilder.startTag("RequestTypes");
                    for (String option : options) {
                        // Found again by the same id determineVisibleViewsForRequestType gave the
                        // field.
                        EditTextPlus editText = (EditTextPlus) fieldLayout.findViewById(Math.abs(option.hashCode()));

                        xmlRequestBuilder.startTag("item");
                        xmlRequestBuilder.writeTag("name", option);
                        xmlRequestBuilder.writeTag("value", editText.getText().toString());
                        xmlRequestBuilder.endTag("item");
                    }
                    xmlRequestBuilder.endTag("RequestTypes");
                    break;
                case VALET_PARKING:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    xmlRequestBuilder.writeTag("Ticket", ticketNumberField.getText().toString());
                    break;
                case ROOM_CLEANING:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    xmlRequestBuilder.writeTag("systemFunction", systemFunction);

                    break;
                case TURN_DOWN:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    xmlRequestBuilder.writeTag("cleaningTime", "");
                    xmlRequestBuilder.writeTag("systemFunction", systemFunction);
                    break;
                case PERSONAL_TRAINER:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    xmlRequestBuilder.writeTag("Phone", phoneNumberField.getText().toString());
                    // Special request types take their ids and course from specialExtra passed in
                    // the arguments.
                    xmlRequestBuilder.writeTag("fitnessID", specialExtra.get("sectionId"));
                    break;
                case GOLF:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    xmlRequestBuilder.writeTag("Phone", phoneNumberField.getText().toString());
                    xmlRequestBuilder.writeTag("Course", specialExtra.get("course"));
                    xmlRequestBuilder.writeTag("Golfers", personsField.getText().toString());
                    xmlRequestBuilder.writeTag("Type", "Golf");
                    xmlRequestBuilder.writeTag("pay", "");
                    xmlRequestBuilder.writeTag("RecreationSection", specialExtra.get("sectionId"));
                    xmlRequestBuilder.writeTag("startTime", formatter.print(requestDate));
                    break;
                case RESTAURANT_RESERVATIONS:
                    xmlRequestBuilder.writeTag("RequestDateTime", formatter.print(requestDate));
                    xmlRequestBuilder.writeTag("PeopleNumber", personsField.getText().toString());
                    xmlRequestBuilder.writeTag("RestaurantId", specialExtra.get("sectionId"));
                    break;
            }

            // Posts the XML to the type's submit URL and branches on the parsed Result.
            ServiceXmlResponse response = Utility.makeCallXML(GlobalSettings.getInstance().icsUrl + type.getSubmitUrl(), xmlRequestBuilder.toString());
            // Success is reported first; the UI change only happens if the fragment is still
            // attached.
            if (response.mXmlResponse.getResult()) {
                ActivityAccess.getInstance().onRequestSubmitted(type);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Phones show a separate confirmation dialog; tablets swap the form for
                        // the submitted layout inside this dialog.
                        if (!Utility.isTabletDevice(getActivity())) {
                            SubmitConfirmationDialogFragment fragment = SubmitConfirmationDialogFragment.Companion.createSubmitConfirmationDialog(confirmationTitle.getText().toString(), confirmationSubtitle.getText().toString());
                            // Closing the confirmation also dismisses this dialog.
                            fragment.addOnIceDialogDismissListener(this::dismissAllowingStateLoss);
                            fragment.show(getParentFragmentManager(), "SubmitConfirmationDialogFragment");
                        } else {
                            progress.setVisibility(View.GONE);
                            fieldWrapper.setVisibility(View.GONE);
                            submitButton.setVisibility(View.INVISIBLE);
                            submittedLayout.setVisibility(View.VISIBLE);
                            content.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                // A 401 is treated as rejected credentials: the credential errors are shown and
                // the form restored, with roomError checked since override mode never binds it.
                if (response.mResponseCode == 401 && getActivity() != null) {
                    ActivityAccess.getInstance().onRequestError(type);
                    getActivity().runOnUiThread(() -> {
                        if (GlobalSettings.getInstance().useNameAuthentication) {
                            nameError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                            nameError.setVisibility(View.VISIBLE);
                            if (roomError != null) {
                                roomError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                                roomError.setVisibility(View.VISIBLE);
                            }
                        }

                        if (GlobalSettings.getInstance().useAccessCodeAuthentication) {
                            accessCodeError.setText(IceDescriptions.get("request", "validationInvalidLabel"));
                            accessCodeError.setVisibility(View.VISIBLE);
                        }

                        progress.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(true);
                    });
                } else {
                    // Any other failure reports an error and restores the form so the guest can
                    // retry.
                    ActivityAccess.getInstance().onRequestError(type);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            progress.setVisibility(View.GONE);
                            content.setVisibility(View.VISIBLE);
                            submitButton.setEnabled(true);
                        });
                    }
                }
            }
        });
    }

    /**
     * Linear search over the fetched providers; returns "" when none were fetched or none matches
     * the selected name.
     */
    private String findProviderByName() {
        String providerId = "";

        if (providers != null) {
            for (SMSProvider vendor : providers) {
                if (vendor.name.equals(selectedProvider)) {
                    providerId = vendor.id;
                    break;
                }
            }
        }

        return providerId;
    }

    /**
     * Closes the open date, time and options popups when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (datePickerPw != null)
            datePickerPw.dismiss();
        if (timePickerPw != null)
            timePickerPw.dismiss();
        if (optionsPw != null)
            optionsPw.dismiss();
    }

    /**
     * Back or another cancel of the dialog reports the request as canceled for this type.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ActivityAccess.getInstance().onRequestCanceled(type);
    }
}
