/*
 * Shows a room's control panel, which is a set of views built from a configuration received over a
 * Socket.IO connection, and sends each button or switch press back through the RoomControlsGateway
 * singleton. onResume starts startConnection on a background pool. It retries with growing delays
 * and finishes the activity once it gives up. socketIOCallback then subscribes to the room and
 * registers handlers for configuration and status events. Those handlers replace the shared
 * configuration or thermostatStatus fields on socket threads and post displayConfiguration or
 * widget updates to the UI thread. displayConfiguration rebuilds the grid for currentViewIndex and
 * wires paging buttons and a swipe gesture that move between views.
 */
package com.tornelia.icedroidplus.core.activities;

import android.animation.Animator;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.android.widget.DynamicGridLayout;
import com.tornelia.android.widget.RadioButtonPlus;
import com.tornelia.android.widget.ThermostatControl;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.RoomControlsConfiguration;
import com.tornelia.icedroidplus.core.domain.RoomControlsControl;
import com.tornelia.icedroidplus.core.domain.ThermostatStatus;
import com.tornelia.icedroidplus.core.global.messaging.CloudMessagingHelper;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.edison.RoomControlsGateway;
import com.tornelia.icedroidplus.core.utility.listeners.SimpleAnimatorListener;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.ReconnectCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as configuration, thermostatStatus, retries and updateControl are written from
 * socket and pool threads and read on the UI thread, with no synchronisation beyond posting work
 * through runOnUiThread.
 */
public class RoomControlsIceActivity extends BaseIceActivity {
    public static final String TAG = "RoomControlsActivity";

    private static final String SOCKET_EVENT_SPECIAL_MESSAGE = "specialMessage";

    // Room Controls fields
    private static final String SOCKET_EVENT_CONFIG_UPDATE = "configUpdate";
    /**
     * Socket event carrying a JSON object whose "commandType" selects a thermostat "status" or a
     * switch "state" update.
     */
    private static final String SOCKET_EVENT_UPDATE = "update";
    /**
     * Values of "commandType" that buttonListener sends: switches use "state", every other control
     * uses "button".
     */
    private static final String COMMAND_SWITCH = "state";
    private static final String COMMAND_BUTTON = "button";

    /**
     * Upper bound on retries. Because retries starts at -1, at most five connect attempts are made
     * before startConnection gives up and finishes the activity.
     */
    private static final int RETRY_COUNT = 4;

    DynamicGridLayout grid;
    private TextView viewTitle;
    private ImageButton previous;
    private ImageButton next;
    private TextView noData;
    private TextView noConnection;
    private ButtonPlus connectionLossCloseButton;
    private RelativeLayout dimmerLayout;

    /**
     * Index into configuration.views for the view on screen. It is carried across configuration
     * changes through the retained map and wraps around when paging.
     */
    private int currentViewIndex = 0;

    private RoomControlsConfiguration configuration;
    /**
     * Scratch reference overwritten for each switch scanned by the "state" handler. Only the last
     * one checked remains.
     */
    private RoomControlsControl updateControl;
    private ThermostatControl thermostat;
    /**
     * Latest thermostat status. It is saved in the instance bundle, merged with each "status"
     * event, and cleared when the user pages to another view because it belongs to the old view.
     */
    private ThermostatStatus thermostatStatus;
    /**
     * Switches of the current view, in layout order, so "state" events can find them by control
     * id. It is null when the view has no switch.
     */
    private ArrayList<RadioButtonPlus> switchList;
    /**
     * Viewport width used both as the slide distance of the paging animation and as the base of
     * the swipe threshold.
     */
    private float xMax = 0f;
    /**
     * Raw screen X recorded at ACTION_DOWN; each move and release is measured from it.
     */
    private float xOrigin = 0f;
    /**
     * Retry counter for startConnection. A value of -1 marks the first attempt, which waits for no
     * delay. After a successful connect it is 0, so the next reconnect starts with the one second
     * wait.
     */
    private int retries = -1;
    /**
     * Cleared in onPause. While false, startConnection does not connect and finishes the activity
     * instead.
     */
    private boolean keepAlive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.room_controls_activity_layout);

        if(savedInstanceState != null){
            // Restores the thermostat status after the activity was recreated so the thermostat
            // widget can show values before the next "status" event.
            thermostatStatus = savedInstanceState.getParcelable("thermstatus");
        }

        // Map built by onRetainCustomNonConfigurationInstance. The key strings must match the ones
        // written there, and the unboxing below assumes "currentViewIndex" is present whenever the
        // map exists.
        HashMap<String, Object> customData = (HashMap<String, Object>) getLastCustomNonConfigurationInstance();
        if(customData != null){
            configuration = (RoomControlsConfiguration) customData.get("configuration");
            currentViewIndex = (Integer) customData.get("currentViewIndex");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be set back to true before startConnection runs, since onPause cleared it and
        // startConnection would otherwise finish the activity.
        keepAlive = true;
        IceLogger.d(TAG, "Calling reconnect from onResume");
        // Runs off the UI thread because startConnection can sleep for up to fifteen seconds
        // between attempts.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(startConnection);
    }

    @Override
    protected void onPause() {
        IceLogger.d(TAG, "onPause called");
        // Cleared before disconnecting, so a startConnection triggered by the coming disconnect
        // finishes the activity rather than reconnecting.
        keepAlive = false;
        RoomControlsGateway.getInstance().unsubscribe(GlobalSettings.getInstance().roomControlsRoom);
        RoomControlsGateway.getInstance().disconnect(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        IceLogger.d(TAG, "onDestroy called");
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Keeps the configuration and view index in memory across a rotation so the new instance
        // can draw at once without waiting for a server configuration event.
        HashMap<String, Object> customData = new HashMap<>();
        customData.put("configuration", configuration);
        customData.put("currentViewIndex", currentViewIndex);
        return customData;
    }

    @Override
    protected void getViews() {
        Button close = findViewById(R.id.roomcontrols_close);
        close.setOnClickListener(v -> finish());

        connectionLossCloseButton = findViewById(R.id.roomcontrols_connection_lost_close);
        connectionLossCloseButton.setOnClickListener(v -> finish());

        grid = findViewById(R.id.roomcontrols_grid);
        viewTitle = findViewById(R.id.roomcontrols_view);

        previous = findViewById(R.id.roomcontrols_viewprevious);
        next = findViewById(R.id.roomcontrols_viewnext);

        noData = findViewById(R.id.roomcontrols_nodata);
        noConnection = findViewById(R.id.roomcontrols_connection_lost);

        dimmerLayout = findViewById(R.id.roomcontrols_dimmer_layout);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Stored only when present; onCreate then reads null from a bundle without this key.
        if(thermostatStatus != null)
            outState.putParcelable("thermstatus", thermostatStatus);
    }

    @Override
    protected void setIceDescriptions(){
        noData.setText(IceDescriptions.get("dashboard", "roomControlsNoDataText"));
        noConnection.setText(IceDescriptions.get("roomControls", "connectionLost"));
    }

    /**
     * Builds a JSON command from the tapped control, taken from the view tag set in
     * displayConfiguration, and sends it through the gateway. A switch is toggled locally before
     * sending: a selected switch sends value "0" and shows its off text, an unselected one sends
     * "1" and shows its on text. A later "state" event can overwrite this local state.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RoomControlsControl control = (RoomControlsControl) v.getTag();

            JSONBuilder command = new JSONBuilder();
            command.addField("roomID", configuration.roomNumber);
            // The view id is sent as a string, like the other fields.
            command.addField("viewID", Integer.toString(configuration.views.get(currentViewIndex).id));
            command.addField("controlID", control.id);

            if (control.type.equals("switch")) {
                command.addField("commandType", COMMAND_SWITCH);
                if (v.isSelected()) {
                    command.addField("value", "0");
                    v.setSelected(false);
                    RadioButtonPlus button = (RadioButtonPlus) v;
                    button.setChecked(false);
                    button.setText(control.switchExtra.ControlTextOff);
                } else {
                    command.addField("value", "1");
                    v.setSelected(true);
                    RadioButtonPlus button = (RadioButtonPlus) v;
                    button.setChecked(true);
                    button.setText(control.switchExtra.ControlTextOn);
                }
            } else {
                // Plain buttons always send value "1"; they have no on or off state.
                command.addField("value", "1");
                command.addField("commandType", COMMAND_BUTTON);
            }

            RoomControlsGateway.getInstance().sendCommand(command.toString());
        }
    };

    /**
     * One connection attempt, run on the thread pool and re-queued by connect failures and
     * unplanned disconnects. The wait grows with retries: -1 gives none, 0 gives 1000 ms, then
     * 5000, 10000 and 15000 ms for retries 1 to 3. When retries reaches 4, the guard fails and the
     * activity finishes.
     */
    Runnable startConnection = new Runnable(){
        @Override
        public void run() {
            IceLogger.d(TAG, "Starting connection attempt");
            // Dims the controls on repeat attempts so the user cannot press controls that have no
            // live connection.
            if(retries > 0)
                runOnUiThread(dimScreen);

            // The else branch finishes the activity in each of its cases: already connected,
            // keepAlive cleared, or retries used up.
            if(!RoomControlsGateway.getInstance().isConnected() && keepAlive && retries < RETRY_COUNT) {
                UUID uuid = UUID.randomUUID();
                if (retries != -1) {
                    try {
                        if (retries == 0) {
                            IceLogger.d(TAG, "sleeping 1000ms");
                            Thread.sleep(1000L);

                        } else {
                            IceLogger.d(TAG, "sleeping " + (retries * 5000) + "ms");
                            // Delay grows linearly, for example retries 2 waits 10000 ms.
                            Thread.sleep(retries * 5000);
                        }
                    } catch (InterruptedException e) {
                        IceLogger.e(TAG, "Thread Interrupted", e);
                    }
                }
                // Skips the connect when the activity is closing; retries then stays unchanged.
                if (!isFinishing() && !isDestroyed()) {
                    IceLogger.d(TAG, "Attempting to connect to(" + retries + "): " + GlobalSettings.getInstance().roomControlsUrl + " id: " + uuid.toString());
                    RoomControlsGateway.getInstance().connect(GlobalSettings.getInstance().roomControlsUrl, "4.32.0", CloudMessagingHelper.getCloudMessagingToken(context), uuid, socketIOCallback);
                    // Incremented after the connect call is made, so a failure reported through
                    // the callback waits longer on the next attempt.
                    retries++;
                } else {
                    IceLogger.d(TAG, "No need to attempt to connect");
                }
            }else {
                IceLogger.d(TAG, "No need to attempt to connect");
                RoomControlsIceActivity.this.finish();
            }
        }
    };

    /**
     * Handles the outcome of each connect attempt. On success it registers the handlers for
     * errors, disconnects, reconnects and the two data events on the new socket.
     */
    private ConnectCallback socketIOCallback = new ConnectCallback() {
        @Override
        public void onConnectCompleted(Exception ex, SocketIOClient socket){
            IceLogger.w(TAG, "Connection complete", ex);
            if(ex != null){
                // A failed connect simply queues another attempt; the retries guard in
                // startConnection bounds how many happen.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(startConnection);
                return;
            }

            // If the gateway does not accept this client, nothing is subscribed or registered on
            // it.
            if(!RoomControlsGateway.getInstance().setConnectedIOClient(socket))
                return;

            // A successful connect resets the backoff so a later drop starts again at the one
            // second wait.
            retries = 0;
            RoomControlsGateway.getInstance().subscribe(GlobalSettings.getInstance().roomControlsRoom);

            runOnUiThread(restoreScreen);
            // Only when a configuration is already held (for example retained across rotation) is
            // a configuration fetch requested and the held one drawn at once. Otherwise the screen
            // waits for a "configUpdate" event.
            if(configuration != null) {
                RoomControlsGateway.getInstance().getConfiguration();
                runOnUiThread(() -> {
                    IceLogger.d(TAG, "First call to display config.");
                    displayConfiguration();
                });
            }

            socket.setErrorCallback(message -> IceLogger.d(TAG, "ERROR: " + message));
            socket.setExceptionCallback(ex1 -> IceLogger.w(TAG, "EXCEPTION: " + GlobalSettings.getInstance().roomControlsUrl, ex1));
            socket.setDisconnectCallback(ex12 -> {
                IceLogger.w(TAG, "DISCONNECTED: " + GlobalSettings.getInstance().roomControlsUrl, ex12);
                // Disconnects the gateway reports as an expected reconnect are ignored. Any other
                // disconnect dims the screen and starts the retry loop.
                if(!RoomControlsGateway.getInstance().isReconnect()) {
                    IceLogger.d(TAG, "Not from anticipated reconnection");
                    runOnUiThread(dimScreen);
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(startConnection);
                }
            });
            socket.setReconnectCallback(new ReconnectCallback() {
                @Override
                public void onReconnect() {
                    IceLogger.d(TAG, "RECONNECTED: " + GlobalSettings.getInstance().roomControlsUrl);
                    // Subscribes to the room again after the socket reconnects on its own, then
                    // lifts the dimming.
                    RoomControlsGateway.getInstance().subscribe(GlobalSettings.getInstance().roomControlsRoom);
                    runOnUiThread(restoreScreen);
                }
            });

            socket.on(SOCKET_EVENT_CONFIG_UPDATE, new EventCallback() {
                @Override
                public void onEvent(JSONArray jsonArray, Acknowledge acknowledge) {
                    try {
                        // The payload is the first element of the event arguments and must be a
                        // JSON object.
                        JSONObject json = (JSONObject) jsonArray.get(0);
                        IceLogger.d(TAG, "Got new config");
                        // Replaces the configuration on the socket thread; drawing happens later
                        // on the UI thread.
                        configuration = RoomControlsConfiguration.parseJsonObject(RoomControlsIceActivity.this, json);
                        IceLogger.d(TAG, json.toString());
                        runOnUiThread(() -> {
                            IceLogger.d(TAG, "called from SOCKET_EVENT_CONFIG_UPDATE");
                            // Keeps the index valid when the new configuration has fewer views,
                            // for example index 3 with two views falls back to 0.
                            if (configuration != null && currentViewIndex >= configuration.views.size())
                                currentViewIndex = 0;
                            displayConfiguration();
                        });
                    } catch (JSONException ex) {
                        IceLogger.e(TAG, "There was a problem parsing the room controls status config update.", ex);
                    }
                }
            });

            socket.on(SOCKET_EVENT_UPDATE, (json, ack) -> {
                try {
                    JSONObject jObj = (JSONObject)json.get(0);
                    IceLogger.d(TAG, jObj.toString());
                    if(jObj.has("commandType") && jObj.getString("commandType").equals("status")) {
                        // Parsing merges the event into the previous status for the current view
                        // id. A null result keeps the previous status.
                        ThermostatStatus status = ThermostatStatus.parseJsonObject(jObj, thermostatStatus, configuration.views.get(currentViewIndex).id);
                        if (status != null)
                            thermostatStatus = status;

                        runOnUiThread(() -> {
                            // The thermostat field is null when the current view contains no
                            // thermostat, so the status is only stored.
                            if(thermostat != null && thermostatStatus != null)
                                thermostat.updateThermostat(thermostatStatus);
                        });
                    }else if(jObj.has("commandType") && jObj.getString("commandType").equals("state")){
                        final boolean controlValue;
                        // Read once and captured by each posted update below.
                        controlValue = jObj.getBoolean("value");

                        if(switchList != null)
                            for (int i = 0; i< switchList.size(); i++) {
                                final RadioButtonPlus radioButtonPlus = switchList.get(i);

                                updateControl = (RoomControlsControl)radioButtonPlus.getTag();

                                // Every switch whose control id matches the event gets its own UI
                                // update, so duplicate ids all change.
                                if (updateControl.id.equals(jObj.getString("controlID"))) {
                                    IceLogger.d(TAG, "found: " + updateControl.id);
                                    runOnUiThread(() -> {

                                        // The control is read again from the tag on the UI thread,
                                        // because updateControl may already point at a later
                                        // switch when this runs.
                                        RoomControlsControl c = (RoomControlsControl)radioButtonPlus.getTag();

                                        if(radioButtonPlus != null) {
                                            radioButtonPlus.setSelected(controlValue);
                                            radioButtonPlus.setChecked(controlValue);
                                            if (controlValue) {
                                                radioButtonPlus.setText(c.switchExtra.ControlTextOn);

                                            } else {
                                                radioButtonPlus.setText(c.switchExtra.ControlTextOff);
                                            }
                                        }
                                    });
                                }
                            }
                    }
                } catch (Exception ex2) {
                    // Also catches failures such as a wrong payload type or a missing
                    // configuration, so a bad event only gets logged.
                    IceLogger.e(TAG, "There was a problem parsing the room controls status event update.", ex2);
                }
            });
        }
    };

    Runnable dimScreen = new Runnable() {
        @Override
        public void run() {
            // An overlay covering the controls signals that the connection is down.
            dimmerLayout.setVisibility(View.VISIBLE);
            // Swallow clicks so the controls beneath stay unreachable while dimmed
            dimmerLayout.setOnClickListener(v -> {

            });
        }
    };

    Runnable restoreScreen = new Runnable() {
        @Override
        public void run() {
            IceLogger.d(TAG, "Restoring screen");
            // INVISIBLE together with removing the listener lets touches reach the controls again.
            dimmerLayout.setVisibility(View.INVISIBLE);
            dimmerLayout.setOnClickListener(null);
        }
    };

    /**
     * Rebuilds the grid for currentViewIndex and must run on the UI thread. It resets thermostat
     * and switchList so the update handlers only reach widgets that are on screen. With no
     * configuration or no views it shows only the no-data text and leaves the grid as it was.
     */
    final void displayConfiguration() {
        IceLogger.d(TAG, "start displayConfiguration()");
        if (configuration != null && configuration.views.size() > 0) {
            noData.setVisibility(View.GONE);

            grid.removeAllViews();

            // Paging controls and swipe are wired only when there is more than one view; with a
            // single view they stay as the layout defines them.
            if (configuration.views.size() > 1) {
                previous.setVisibility(View.VISIBLE);
                previous.setOnClickListener(v -> {
                    thermostatStatus = null;
                    viewTitle.animate().alpha(0f);
                    if (configuration != null && configuration.views != null) {
                        // Both arrows stay disabled until displayConfiguration re-enables them at
                        // its end, so repeated taps during the animation cannot skip views.
                        previous.setEnabled(false);
                        next.setEnabled(false);
                        currentViewIndex--;
                        // Wraps from the first view to the last, for example index 0 of three
                        // views becomes 2.
                        if (currentViewIndex < 0) {
                            currentViewIndex = configuration.views.size() - 1;
                            grid.removeAllViews();
                        }
                        xMax = Utility.getViewportWidth(context);
                        // Slides the grid right by one viewport width while fading it out. When
                        // the fade ends, the new view is drawn, the grid snaps back to x 0 and
                        // fades in.
                        grid.animate().x(xMax);
                        grid.animate().alpha(0f).setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                displayConfiguration();
                                grid.setX(0f);
                                // The listener is cleared so the fade-in does not trigger another
                                // redraw when it ends.
                                grid.animate().alpha(1f).setListener(null);
                            }
                        });
                    }

                });

                next.setVisibility(View.VISIBLE);
                next.setOnClickListener(v -> {
                    thermostatStatus = null;
                    viewTitle.animate().alpha(0f);
                    if (configuration != null && configuration.views != null) {
                        previous.setEnabled(false);
                        next.setEnabled(false);
                        currentViewIndex++;
                        // Wraps from the last view back to the first.
                        if (currentViewIndex >= configuration.views.size()) {
                            currentViewIndex = 0;
                            grid.removeAllViews();
                        }
                        xMax = Utility.getViewportWidth(context);
                        // Slides left, the opposite direction to the previous arrow.
                        grid.animate().x(-1f * xMax);
                        grid.animate().alpha(0f).setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                displayConfiguration();
                                grid.setX(0f);
                                grid.animate().alpha(1f).setListener(null);
                            }
                        });
                    }
                });

                // Lets the grid follow the finger and turns a release past a quarter of the
                // viewport into a page change. For example, on a 1080 px viewport the threshold is
                // 270 px: a 300 px drag right acts as previous, a 200 px drag springs back.
                grid.setOnTouchListener((v, event) -> {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            xMax = Utility.getViewportWidth(context);
                            xOrigin = event.getRawX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float offsetX = event.getRawX() - xOrigin;
                            grid.setX(offsetX);
                            break;
                        case MotionEvent.ACTION_UP:
                            float x = event.getRawX() - xOrigin;
                            if (Math.abs(x) > xMax / 4f) {
                                if (x > 0f) {
                                    previous.performClick();
                                } else {
                                    next.performClick();
                                }
                            } else {
                                grid.animate().x(0f);
                            }
                            break;
                    }
                    // Consuming every event keeps the grid receiving the MOVE and UP events this
                    // gesture needs.
                    return true;
                });
            }

            // Cleared before rebuilding so "status" and "state" events cannot update widgets of
            // the previous view.
            thermostat = null;
            switchList = null;

            viewTitle.setText(configuration.views.get(currentViewIndex).name);
            viewTitle.animate().alpha(1f);

            // Each control carries separate landscape and portrait geometry. The current
            // orientation decides which set places it in the grid.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                for (RoomControlsControl control : configuration.views.get(currentViewIndex).controls) {
                    if (control.type.equals("label")) {
                        grid.addLabel(control.landX, control.landY, control.landWidth, control.landHeight, control.label);
                    } else if (control.type.equals("button")) {
                        ButtonPlus button = grid.addButton(control.landX, control.landY, control.landWidth, control.landHeight, control.label);
                        button.setTag(control);
                        button.setOnClickListener(buttonListener);
                    } else if (control.type.equals("switch")) {
                        // Switches always start in the off state with the off text; a later
                        // "state" event or a tap changes them.
                        RadioButtonPlus button = grid.addRadioButton(control.landX, control.landY, control.landWidth, control.landHeight, control.switchExtra.ControlTextOff);
                        button.setTag(control);
                        button.setOnClickListener(buttonListener);

                        if (switchList == null) {
                            switchList = new ArrayList<>(10);
                        }
                        switchList.add(button);
                    } else if(control.type.equals("thermostat")){
                        // If a view holds several thermostats, only the last one stays in the
                        // field that "status" events update.
                        thermostat = grid.addThermostat(control.landX, control.landY, control.landWidth, control.landHeight, configuration, configuration.views.get(currentViewIndex).id);
                        thermostat.setTag(control);
                        if(control.thermExtra != null)
                            thermostat.setThermExtraInfo(control.thermExtra);
                        thermostat.updateThermostatLayout();
                        // Applies the cached status so the widget shows values without waiting for
                        // the next event.
                        if(thermostatStatus != null){
                            thermostat.updateThermostat(thermostatStatus);
                        }
                    }
                }
            } else {
                for (RoomControlsControl control : configuration.views.get(currentViewIndex).controls) {
                    if (control.type.equals("label")) {
                        grid.addLabel(control.portX, control.portY, control.portWidth, control.portHeight, control.label);
                    } else if (control.type.equals("button")) {
                        ButtonPlus button = grid.addButton(control.portX, control.portY, control.portWidth, control.portHeight, control.label);
                        button.setTag(control);
                        button.setOnClickListener(buttonListener);
                    } else if (control.type.equals("switch")) {
                        RadioButtonPlus button = grid.addRadioButton(control.portX, control.portY, control.portWidth, control.portHeight, control.switchExtra.ControlTextOff);
                        button.setTag(control);
                        button.setOnClickListener(buttonListener);

                        if (switchList == null) {
                            switchList = new ArrayList<>(10);
                        }
                        switchList.add(button);
                    } else if(control.type.equals("thermostat")){
                        thermostat = grid.addThermostat(control.portX, control.portY, control.portWidth, control.portHeight, configuration, configuration.views.get(currentViewIndex).id);
                        thermostat.setTag(control);
                        if(control.thermExtra != null)
                            thermostat.setThermExtraInfo(control.thermExtra);
                        thermostat.updateThermostatLayout();
                        if(thermostatStatus != null){
                            thermostat.updateThermostat(thermostatStatus);
                        }
                    }
                }
            }

            // Re-enables the arrows that the paging listeners disabled before their animation.
            previous.setEnabled(true);
            next.setEnabled(true);
        } else {
            // Shown when the configuration is missing or has no views.
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs, then closes the activity the same way the close buttons do.
     */
    private void end() {
        IceLogger.d(TAG, "Killing RoomControls Activity");
        finish();
    }
}
