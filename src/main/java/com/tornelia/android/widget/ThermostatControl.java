/*
 * Compound view for one thermostat. It shows the target and current temperatures, has up/down
 * buttons that step the target, and offers segmented choices for fan speed and operating mode. The
 * host sets the configuration, view index, optional extra info and a RoomControlsControl tag, then
 * calls updateThermostatLayout to build the choice buttons, and after that feeds status updates
 * through updateThermostat. User actions become JSON commands that sendThermostatCommand sends
 * through RoomControlsGateway. Temperature changes are debounced on a handler. The
 * commandInProgress flag, shared by the click listeners and updateThermostat, stops incoming
 * target temperatures from overwriting a pending user selection.
 */
package com.tornelia.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.RoomControlsConfiguration;
import com.tornelia.icedroidplus.core.domain.RoomControlsControl;
import com.tornelia.icedroidplus.core.domain.RoomControlsThermExtra;
import com.tornelia.icedroidplus.core.domain.ThermostatStatus;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceThemeUtils;
import com.tornelia.icedroidplus.core.utility.edison.RoomControlsGateway;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The temperature and current rows start fully transparent and fade in only when a status carrying
 * those values arrives, so an unconfigured control shows just its labels and choice rows.
 */
public class ThermostatControl extends LinearLayout
{
    public static final String TAG = "ThermostatControl";

    // Private members
    private View view;
    /**
     * Supplies the roomNumber and the views list that sendThermostatCommand reads, so it must be
     * set before any command can go out.
     */
    private RoomControlsConfiguration configuration;
    /**
     * Decides everything about the layout: labels, the fan and mode choices with their command
     * values, the temperature step and the clamp limits.
     */
    private RoomControlsThermExtra extraThermInfo;
    private IceThemeUtils mTheme = new IceThemeUtils();
    /**
     * Used twice: to drop status updates meant for other views, and as the index into
     * configuration.views when building a command.
     */
    private int viewIndex;
    /**
     * Applied to both segmented controls, but only when updateThermostatLayout runs.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Target temperature being shown and edited, in whatever scale mTempScale names; seeded from
     * status and changed by the up/down buttons.
     */
    private float selectedTemperature;
    /**
     * Locale-aware formatter for every displayed and sent temperature; updateThermostat switches
     * it between one and zero fraction digits.
     */
    private DecimalFormat tempDisplayFormatter;
    /**
     * Empty until a status reports a scale, so until then temperatures show without a unit and the
     * buttons take the Fahrenheit branch, because "" never equals DEGREE_C.
     */
    private String mTempScale = "";
    private SharedPreferences settings;
    /**
     * The four command types are the commandType field values that sendThermostatCommand puts in
     * the outgoing JSON.
     */
    private static final String COMMAND_THERM_ENABLE = "thermEnable";
    private static final String COMMAND_FAN_MODE = "thermFanMode";
    private static final String COMMAND_TEMP = "thermTargetTemp";
    private static final String COMMAND_TEMP_SCALE = "thermTempScale";
    /**
     * True from the first temperature tap until TEMP_COMMAND_DELAY after the debounced command is
     * sent; while true, updateThermostat ignores status.targetTemp.
     */
    private boolean commandInProgress = false;
    /**
     * Milliseconds, used both as the debounce wait before sending and as the extra wait before
     * commandInProgress is cleared.
     */
    private static final int TEMP_COMMAND_DELAY = 2000;
    private Handler mSendTemperatureCommandHandler;
    /**
     * Latest pending send task; each tap replaces it after cancelling whatever the handler still
     * holds.
     */
    private Runnable mSendTemperatureRunnable;

    // Layout
    private TextViewPlus powerLabel;
    private LinearLayout temperatureContainer;
    private TextViewPlus temperatureLabel;
    private TextViewPlus temperature;
    private ImageButton temperatureDown;
    private ImageButton temperatureUp;
    private LinearLayout currentContainer;
    private TextViewPlus currentLabel;
    private TextViewPlus current;
    private DynamicSegmentedControl fan;
    private TextViewPlus fanLabel;
    private DynamicSegmentedControl mode;

    /**
     * Parallel to fanModeListeners: index i of each array belongs to the same choice, which
     * setFanMode relies on when reattaching.
     */
    private RadioButtonPlus[] fanButtons;
    /**
     * Parallel to operatingModeListeners in the same way, relied on by setMode.
     */
    private RadioButtonPlus[] modeButtons;
    private CompoundButton.OnCheckedChangeListener[] fanModeListeners, operatingModeListeners;

    // Constants
    public static final String DEGREE_SYMBOL = "\u00BA";
    /**
     * Suffix appended to every displayed temperature, and compared case-insensitively with
     * mTempScale to choose the step size and limits.
     */
    public static final String DEGREE_F = DEGREE_SYMBOL + "F";
    public static final String DEGREE_C = DEGREE_SYMBOL + "C";

    /**
     * All three constructors go through build, so inflation and the button wiring are the same
     * however the view is created.
     */
    public ThermostatControl(Context context)
    {
        super(context);
        build(context);
    }

    public ThermostatControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        build(context);
    }

    public ThermostatControl(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        build(context);
    }

    public void setMaxWidth(int width)
    {
        maxWidth = width;
    }

    public void setMaxHeight(int height)
    {
        maxHeight = height;
    }

    /**
     * Must be set before the first command, since sendThermostatCommand reads its fields without a
     * null check once a tag is present.
     */
    public void setConfiguration(RoomControlsConfiguration configuration)
    {
        this.configuration = configuration;
    }

    /**
     * When this is null, updateThermostatLayout falls back to fixed labels and buttons, and
     * disables the temperature buttons.
     */
    public void setThermExtraInfo(RoomControlsThermExtra extraThermInfo)
    {
        this.extraThermInfo = extraThermInfo;
        IceLogger.d(TAG, "Set the therm extra");
    }

    /**
     * Has to match the viewID that status updates carry, and must be a valid index into
     * configuration.views.
     */
    public void setViewIndex(int viewIndex)
    {
        this.viewIndex = viewIndex;
    }

    /**
     * Inflates the layout, hides the two temperature rows, wires the up/down buttons and creates
     * the debounce handler. It reads only the context and global settings, not the configuration
     * or extra info, so it can run before those setters.
     */
    private void build(Context context)
    {
        // The cast lets updateThermostat change fraction digits later; it assumes the locale's
        // default NumberFormat is a DecimalFormat.
        tempDisplayFormatter = (DecimalFormat) NumberFormat.getInstance(GlobalSettings.getInstance().getLocale());
        settings = getContext().getSharedPreferences(getContext().getString(R.string.general_preferences),
                                                     Context.MODE_PRIVATE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a non-null root, inflate attaches the layout to this control and returns that root,
        // so view is this control itself.
        view = inflater.inflate(R.layout.thermostat_layout, this);
        powerLabel = (TextViewPlus) view.findViewById(R.id.thermostat_powerlabel);
        temperatureContainer = (LinearLayout) view.findViewById(R.id.thermostat_temperaturecontainer);
        temperatureContainer.setAlpha(0.0f);
        temperatureLabel = (TextViewPlus) view.findViewById(R.id.thermostat_temperaturelabel);
        temperature = (TextViewPlus) view.findViewById(R.id.thermostat_temperature);
        temperatureDown = (ImageButton) view.findViewById(R.id.thermostat_temperaturedown);
        temperatureDown.setBackground(mTheme.roomControlsCircleButtonBgSelector(getContext()));
        // The handler reads extraThermInfo without a null check; updateThermostatLayout disables
        // this button when the extra info is null.
        temperatureDown.setOnClickListener(v ->
                                           {
                                               // Set first, so a status that arrives during the
                                               // debounce wait cannot replace the value the user is
                                               // stepping.
                                               commandInProgress = true;

                                               // Half steps apply only when the extra info allows
                                               // them and the scale is Celsius; Fahrenheit, or a
                                               // scale not yet known, always steps by 1.
                                               if (extraThermInfo.AllowHalfDegreesCelsius && mTempScale
                                                                                                 .equalsIgnoreCase(DEGREE_C)) {
                                                   selectedTemperature = (float) (selectedTemperature - 0.5);
                                               }
                                               else {
                                                   selectedTemperature = selectedTemperature - 1.0f;
                                               }
                                               IceLogger.d("ThermostatControl", "Temp now: " + selectedTemperature);

                                               // Clamps only the lower bound. For example, with a
                                               // Celsius minimum of 16 and half steps, 16.0 minus
                                               // 0.5 gives 15.5, which is reset to 16.
                                               if (mTempScale.equalsIgnoreCase(DEGREE_C)) {
                                                   if (selectedTemperature < extraThermInfo.minimumCelsius) {
                                                       selectedTemperature = (float) extraThermInfo.minimumCelsius;
                                                   }
                                                   IceLogger.d("ThermostatControl", "Min Temp: " + extraThermInfo
                                                                                                       .minimumCelsius);
                                                   IceLogger.d("ThermostatControl", "Max Temp: " + extraThermInfo
                                                                                                       .maximumCelsius);
                                               }
                                               else {
                                                   if (selectedTemperature < extraThermInfo.minimumFahrenheit) {
                                                       selectedTemperature = extraThermInfo.minimumFahrenheit;
                                                   }
                                                   IceLogger.d("ThermostatControl", "Min Temp: " + extraThermInfo
                                                                                                       .minimumFahrenheit);
                                                   IceLogger.d("ThermostatControl", "Max Temp: " + extraThermInfo
                                                                                                       .maximumFahrenheit);
                                               }
                                               // The display updates right away, while the command
                                               // itself waits for the debounce.
                                               temperature.setText(tempDisplayFormatter.format(selectedTemperature)
                                                                   + mTempScale);


                                               // Cancels any send still pending, and also a pending
                                               // clear of commandInProgress, so only the last tap
                                               // in a burst is sent.
                                               mSendTemperatureCommandHandler
                                                       .removeCallbacksAndMessages(null);
                                               // Sends the value as formatted text, so it carries
                                               // the same rounding and locale separator as the
                                               // display.
                                               mSendTemperatureRunnable = () ->
                                               {
                                                   sendThermostatCommand(COMMAND_TEMP,
                                                                         tempDisplayFormatter
                                                                                 .format(selectedTemperature));
                                                   // Keeps incoming target temperatures ignored for
                                                   // another TEMP_COMMAND_DELAY after the send. For
                                                   // taps at 0 s, 1 s and 1.5 s, the command goes at
                                                   // 3.5 s and the flag clears at 5.5 s.
                                                   mSendTemperatureCommandHandler
                                                           .postDelayed(() ->
                                                                        {
                                                                            IceLogger.d("ThermostatControl",
                                                                                        "Clearing command");
                                                                            commandInProgress = false;
                                                                        }, TEMP_COMMAND_DELAY);
                                               };
                                               mSendTemperatureCommandHandler
                                                       .postDelayed(mSendTemperatureRunnable, TEMP_COMMAND_DELAY);
                                           });
        temperatureUp = (ImageButton) view.findViewById(R.id.thermostat_temperatureup);
        temperatureUp.setBackground(mTheme.roomControlsCircleButtonBgSelector(getContext()));
        // Mirrors the down handler, but clamps against the maximum for the current scale.
        temperatureUp.setOnClickListener(v ->
                                         {
                                             commandInProgress = true;

                                             if (extraThermInfo.AllowHalfDegreesCelsius && mTempScale
                                                                                                 .equalsIgnoreCase(DEGREE_C)) {
                                                 selectedTemperature = (float) (selectedTemperature + 0.5);
                                             }
                                             else {
                                                 selectedTemperature = selectedTemperature + 1.0f;
                                             }

                                             // For example, with a Celsius maximum of 30 and half
                                             // steps, 29.5 becomes 30.0, and a further tap gives
                                             // 30.5, which is reset to 30.
                                             if (mTempScale.equalsIgnoreCase(DEGREE_C)) {
                                                 if (selectedTemperature > extraThermInfo.maximumCelsius) {
                                                     selectedTemperature = (float) extraThermInfo.maximumCelsius;
                                                 }
                                                 IceLogger.d("ThermostatControl", "Min Temp: " + extraThermInfo
                                                                                                     .minimumCelsius);
                                                 IceLogger.d("ThermostatControl", "Max Temp: " + extraThermInfo
                                                                                                     .maximumCelsius);
                                             }
                                             else {
                                                 if (selectedTemperature > extraThermInfo.maximumFahrenheit) {
                                                     selectedTemperature = extraThermInfo.maximumFahrenheit;
                                                 }
                                                 IceLogger.d("ThermostatControl", "Min Temp: " + extraThermInfo
                                                                                                     .minimumFahrenheit);
                                                 IceLogger.d("ThermostatControl", "Max Temp: " + extraThermInfo
                                                                                                     .maximumFahrenheit);
                                             }

                                             temperature.setText(tempDisplayFormatter.format(selectedTemperature)
                                                                 + mTempScale);

                                             // As in the down handler, a new tap restarts the
                                             // whole wait-send-clear sequence from this point.
                                             mSendTemperatureCommandHandler
                                                     .removeCallbacksAndMessages(null);
                                             mSendTemperatureRunnable = () ->
                                             {
                                                 sendThermostatCommand(COMMAND_TEMP,
                                                                       tempDisplayFormatter
                                                                               .format(selectedTemperature));
                                                 mSendTemperatureCommandHandler
                                                         .postDelayed(() ->
                                                                      {
                                                                          IceLogger.d("ThermostatControl",
                                                                                      "Clearing command");
                                                                          commandInProgress = false;
                                                                      }, TEMP_COMMAND_DELAY);
                                             };

                                             mSendTemperatureCommandHandler.postDelayed(mSendTemperatureRunnable,
                                                                                        TEMP_COMMAND_DELAY);
                                         });
        currentContainer = (LinearLayout) view.findViewById(R.id.thermostat_currentcontainer);
        currentContainer.setAlpha(0.0f);
        currentLabel = (TextViewPlus) view.findViewById(R.id.thermostat_currentlabel);
        current = (TextViewPlus) view.findViewById(R.id.thermostat_current);
        fanLabel = (TextViewPlus) view.findViewById(R.id.thermostat_fanlabel);
        // The cast requires the context to be an Activity. The handler uses the looper of the
        // thread running build, so the delayed tasks run on that thread.
        mSendTemperatureCommandHandler = new SendTemperatureCommandHandler((Activity) context);
        mSendTemperatureCommandHandler.post(mSendTemperatureRunnable);
    }

    /**
     * Handler that keeps only a weak reference to its activity, so pending work does not keep the
     * activity strongly reachable.
     */
    private static class SendTemperatureCommandHandler extends Handler
    {
        private final WeakReference<Activity> mActivity;

        public SendTemperatureCommandHandler(Activity activity)
        {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Plain messages get default handling only while the activity can still be reached;
            // once it is collected they are dropped.
            Activity activity = mActivity.get();
            if (activity != null) {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Rebuilds both segmented controls from scratch, so it can be called again after the extra
     * info changes. It must run before updateThermostat, which indexes the button arrays it fills.
     * It ends by telling the device which temperature scale to use.
     */
    public void updateThermostatLayout()
    {
        fan = (DynamicSegmentedControl) view.findViewById(R.id.thermostat_fan);
        fan.setOrientation(HORIZONTAL);
        // removeAllViews clears the choices from any earlier call before new buttons are added.
        fan.removeAllViews();
        fan.setMaxWidth(maxWidth);
        mode = (DynamicSegmentedControl) view.findViewById(R.id.thermostat_mode);
        mode.setOrientation(HORIZONTAL);
        mode.removeAllViews();
        mode.setMaxWidth(maxWidth);

        if (extraThermInfo != null) {
            powerLabel.setText(extraThermInfo.operatingModeLabel);
            temperatureLabel.setText(extraThermInfo.setTempLabel);
            currentLabel.setText(extraThermInfo.currentTempLabel);
            fanLabel.setText(extraThermInfo.fanSpeedLabel);

            // Arrays are sized to the mode lists, so a choice's position in fanModes is also its
            // button and listener index.
            fanModeListeners = new CompoundButton.OnCheckedChangeListener[extraThermInfo.fanModes.size()];
            fanButtons = new RadioButtonPlus[extraThermInfo.fanModes.size()];

            for (int ii = 0; ii < extraThermInfo.fanModes.size(); ii++) {
                // The lambda needs an effectively final copy of the loop index to look up the
                // value it sends.
                final int iiFinal = ii;
                { fanModeListeners[ii] = (buttonView, isChecked) ->
                {
                    if (isChecked) {
                        IceLogger.d("ThermostatControl", "FAN onCheckChangedListener ii:" + iiFinal);
                        // Only the newly checked button sends; the one being unchecked gets
                        // isChecked false and stays silent.
                        sendThermostatCommand(COMMAND_FAN_MODE, extraThermInfo.fanModes.get(iiFinal).value);
                    }
                };
                    // The listener is attached only after the button exists, so adding the button
                    // does not fire a command.
                    fanButtons[ii] = fan.addButton(ii, extraThermInfo.fanModes.get(ii).label);
                    fanButtons[ii].setOnCheckedChangeListener(fanModeListeners[ii]);
                }
            }

            operatingModeListeners = new CompoundButton.OnCheckedChangeListener[extraThermInfo.operationModes.size()];
            modeButtons = new RadioButtonPlus[extraThermInfo.operationModes.size()];

            for (int jj = 0; jj < extraThermInfo.operationModes.size(); jj++) {
                final int jjFinal = jj;
                { operatingModeListeners[jj] = (buttonView, isChecked) ->
                {
                    if (isChecked) {
                        IceLogger.d("ThermostatControl", "MODE onCheckChangedListener ii:" + jjFinal);
                        // Operating-mode choices are sent under the thermEnable command type, with
                        // the configured value of the chosen mode.
                        sendThermostatCommand(COMMAND_THERM_ENABLE, extraThermInfo.operationModes.get(jjFinal).value);
                    }
                };
                    modeButtons[jj] = mode.addButton(jj, extraThermInfo.operationModes.get(jj).label);
                    modeButtons[jj].setOnCheckedChangeListener(operatingModeListeners[jj]);
                }
            }
        }
        else {
            // Fallback with fixed English labels and fixed command values when no extra info was
            // supplied.
            powerLabel.setText("POWER");
            temperatureLabel.setText("SET TEMPERATURE");
            currentLabel.setText("CURRENT");
            fanLabel.setText("FAN SPEED");

            // Without the extra info there are no steps or limits to apply, so the temperature
            // buttons are disabled.
            temperatureDown.setEnabled(false);
            temperatureUp.setEnabled(false);

            // Four fixed fan choices: status codes "0" to "3" in updateThermostat map to these
            // positions, but the commands sent use the words off, low, medium and high.
            fanModeListeners = new CompoundButton.OnCheckedChangeListener[4];
            fanButtons = new RadioButtonPlus[4];

            fanButtons[0] = fan.addButton("OFF");
            fanModeListeners[0] = (buttonView, isChecked) ->
            {
                if (isChecked) {
                    sendThermostatCommand(COMMAND_FAN_MODE, "off");
                }
            };
            fanButtons[0].setOnCheckedChangeListener(fanModeListeners[0]);

            fanButtons[1] = fan.addButton("LOW");
            fanModeListeners[1] = (buttonView, isChecked) ->
            {
                if (isChecked) {
                    sendThermostatCommand(COMMAND_FAN_MODE, "low");
                }
            };
            fanButtons[1].setOnCheckedChangeListener(fanModeListeners[1]);

            fanButtons[2] = fan.addButton("MED");
            fanModeListeners[2] = (buttonView, isChecked) ->
            {
                if (isChecked) {
                    sendThermostatCommand(COMMAND_FAN_MODE, "medium");
                }
            };
            fanButtons[2].setOnCheckedChangeListener(fanModeListeners[2]);

            fanButtons[3] = fan.addButton("HIGH");
            fanModeListeners[3] = (buttonView, isChecked) ->
            {
                if (isChecked) {
                    sendThermostatCommand(COMMAND_FAN_MODE, "high");
                }
            };
            fanButtons[3].setOnCheckedChangeListener(fanModeListeners[3]);

            // Two fixed mode choices; a status userMode of "0" selects OFF and "1" selects ON.
            operatingModeListeners = new CompoundButton.OnCheckedChangeListener[2];
            modeButtons = new RadioButtonPlus[2];


            modeButtons[0] = mode.addButton("OFF");
            operatingModeListeners[0] = (buttonView, isChecked) ->
            {
                if (isChecked) {
                    sendThermostatCommand(COMMAND_THERM_ENABLE, "off");
                }
            };
            modeButtons[0].setOnCheckedChangeListener(operatingModeListeners[0]);

            modeButtons[1] = mode.addButton("ON");
            operatingModeListeners[1] = (buttonView, isChecked) ->
            {
                if (isChecked) {
                    sendThermostatCommand(COMMAND_THERM_ENABLE, "on");
                }
            };
            modeButtons[1].setOnCheckedChangeListener(operatingModeListeners[1]);
        }

        // Sent on every layout build, from the global setting rather than from any status. It goes
        // out only if the tag is already set when this runs.
        sendThermostatCommand(COMMAND_TEMP_SCALE, GlobalSettings.getInstance().isCelsius() ? "celsius" : "fahrenheit");
    }

    /**
     * Applies one status update. It ignores updates for other views, checks the matching mode and
     * fan buttons without sending commands, sets the scale and display format, and fills in the
     * temperatures. It relies on updateThermostatLayout having filled the button arrays.
     */
    public void updateThermostat(ThermostatStatus status)
    {

        // A null viewID is treated as addressed to every view. Otherwise it is unboxed and
        // compared with this control's index.
        if (status.viewID != null && status.viewID != viewIndex) {
            return;
        }

        if (status.userMode != null) {
            if (extraThermInfo != null) {
                IceLogger.d("ThermostatControl", "userMode: " + status.userMode);
                for (int ii = 0; ii < extraThermInfo.operationModes.size(); ii++) {
                    // Matches by command value, not by label; a value not in the list leaves the
                    // current selection unchanged.
                    if (status.userMode.equals(extraThermInfo.operationModes.get(ii).value)) {
                        IceLogger.d("ThermostatControl",
                                    "Found correct user mode:" + extraThermInfo.operationModes.get(
                                            ii).value + " number: " + ii);
                        setMode(modeButtons[ii]);
                        break;
                    }
                }
            }
            else {
                // Without extra info, only "0" and "1" are recognised; any other code is ignored.
                switch (status.userMode) {
                    case "0":
                        setMode(modeButtons[0]);
                        break;
                    case "1":
                        setMode(modeButtons[1]);
                        break;
                }
            }
        }

        if (status.fanSpeed != null) {
            if (extraThermInfo != null) {
                IceLogger.d("ThermostatControl", "fanSpeed: " + status.fanSpeed);
                for (int ii = 0; ii < extraThermInfo.fanModes.size(); ii++) {
                    if (status.fanSpeed.equals(extraThermInfo.fanModes.get(ii).value)) {
                        IceLogger.d("ThermostatControl",
                                    "Found correct fan mode:" + extraThermInfo.fanModes.get(
                                            ii).value + " number: " + ii);
                        setFanMode(fanButtons[ii]);
                        break;
                    }
                }
            }
            else {
                // Codes "0" to "3" pick the four fallback fan buttons in order; other codes change
                // nothing.
                switch (status.fanSpeed) {
                    case "0":
                        setFanMode(fanButtons[0]);
                        break;
                    case "1":
                        setFanMode(fanButtons[1]);
                        break;
                    case "2":
                        setFanMode(fanButtons[2]);
                        break;
                    case "3":
                        setFanMode(fanButtons[3]);
                        break;
                }

            }
        }

        // Any reported scale other than "celsius", ignoring case, is taken as Fahrenheit. A null
        // or empty scale keeps the previous one.
        if (!Utility.isStringNullOrEmpty(status.tempScale)) {
            mTempScale = (status.tempScale.equalsIgnoreCase("celsius") ? DEGREE_C : DEGREE_F);
        }
        //In the case of half degree Celsius, we need to have a decimal point
        //otherwise not.
        if ((extraThermInfo != null) && (extraThermInfo.AllowHalfDegreesCelsius) && (mTempScale
                                                                                             .equalsIgnoreCase(
                                                                                                     DEGREE_C))) {
            // With half degrees in Celsius, 21.5 shows as "21.5" and 21 as "21.0"; otherwise
            // values show as whole numbers.
            tempDisplayFormatter.setMinimumFractionDigits(1);
            tempDisplayFormatter.setMaximumFractionDigits(1);
        }
        else {
            tempDisplayFormatter.setMinimumFractionDigits(0);
            tempDisplayFormatter.setMaximumFractionDigits(0);
        }

        // Skipped while a user change is pending. A non-numeric targetTemp throws
        // NumberFormatException out of this method.
        if (status.targetTemp != null && !commandInProgress) {
            selectedTemperature = Float.parseFloat(status.targetTemp);
            temperature.setText(tempDisplayFormatter.format(Float.parseFloat(status.targetTemp)) + mTempScale);
            temperatureContainer.animate().alpha(1.0f);
        }
        // The current temperature is shown only when the same status also carries a scale, so the
        // unit suffix matches the value.
        if (status.roomTemp != null && status.tempScale != null) {
            current.setText(tempDisplayFormatter.format(Float.parseFloat(status.roomTemp)) + mTempScale);
            currentContainer.animate().alpha(1.0f);
            // If no target has been shown yet, the room temperature seeds selectedTemperature so
            // the up/down buttons have a starting point.
            if (Utility.isStringNullOrEmpty(temperature.getText().toString())) {
                selectedTemperature = Float.parseFloat(status.roomTemp);
                temperature.setText(tempDisplayFormatter.format(selectedTemperature) + mTempScale);
                temperatureContainer.animate().alpha(1.0f);
            }
        }
    }

    /**
     * Does nothing unless the view's tag holds a RoomControlsControl, which supplies the
     * controlID. Every command carries room, view and control ids plus a type and value, all as
     * one JSON string.
     */
    private void sendThermostatCommand(String commandType,
                                       String value)
    {
        IceLogger.d(TAG, "Send Command: " + commandType + " Value: " + value);

        RoomControlsControl thermostatControl = (RoomControlsControl) getTag();
        if (thermostatControl != null) {
            final JSONBuilder jsonBuilder = new JSONBuilder();
            jsonBuilder.addField("roomID", configuration.roomNumber);
            jsonBuilder.addField("viewID",
                                 Integer.toString(configuration.views.get(viewIndex).id));
            jsonBuilder.addField("controlID", thermostatControl.id);
            jsonBuilder.addField("commandType", commandType);
            jsonBuilder.addField("value", value);
            RoomControlsGateway.getInstance().sendCommand(jsonBuilder.toString());
        }
    }

    /**
     * Checks the given fan button without triggering its command. A null argument is ignored.
     */
    private void setFanMode(RadioButtonPlus selected)
    {
        IceLogger.d("ThermostatControl", "called setFanMode");
        if (selected == null) {
            return;
        }
        // Detach listeners so checking the button does not send a command back
        for (RadioButtonPlus button : fanButtons) {
            button.setOnCheckedChangeListener(null);
        }
        selected.setChecked(true);
        // Reattaches by index, which works because updateThermostatLayout builds fanButtons and
        // fanModeListeners with the same length and order.
        for (int ii = 0; ii < fanButtons.length; ii++) {
            fanButtons[ii].setOnCheckedChangeListener(fanModeListeners[ii]);
        }
    }

    /**
     * Same pattern as setFanMode, applied to the operating-mode buttons.
     */
    private void setMode(RadioButtonPlus selected)
    {
        IceLogger.d("ThermostatControl", "called setMode");
        if (selected == null) {
            return;
        }
        // Detach listeners so checking the button does not send a command back
        for (RadioButtonPlus button : modeButtons) {
            button.setOnCheckedChangeListener(null);
        }
        selected.setChecked(true);
        // Reattaches by index, relying on modeButtons and operatingModeListeners being parallel.
        for (int ii = 0; ii < modeButtons.length; ii++) {
            modeButtons[ii].setOnCheckedChangeListener(operatingModeListeners[ii]);
        }
    }
}
