// Stand-in of the device-owner app's SDK service (a device host): it takes any non-empty
// activation key, and keeps which packages it was asked to clear and which to hide or show. Bind
// it under the device-owner app's service name (Robolectric: setComponentNameAndServiceForBindService).
package com.shoonyaos.sdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EsperDeviceStandIn extends SDKService.Stub {
    /** The packages whose data was cleared, in the order asked. */
    public final List<String> cleared = new CopyOnWriteArrayList<>();
    /** The last state ("HIDE" or "SHOW" config) asked for each package. */
    public final Map<String, String> appStates = new ConcurrentHashMap<>();
    private volatile boolean activated;

    @Override public boolean activate(String activationKey) { activated = activationKey != null && !activationKey.isEmpty(); return activated; }
    @Override public boolean isActivated() { return activated; }
    @Override public void clearAppData(List<String> packages, List<String> failures) { cleared.addAll(packages); }
    @Override public boolean changeAppState(String packageName, String jsonConfig) { appStates.put(packageName, jsonConfig); return true; }

    @Override public String getEsperDeviceId() { return "standin-device"; }
    @Override public String getSerialNo() { return "standin-serial"; }
    @Override public String getImei1() { return null; }
    @Override public String getImei2() { return null; }
    @Override public void startDockService() { }
    @Override public void showDock() { }
    @Override public void stopDockService() { }
    @Override public void setAppOpMode(String packageName, int op, boolean mode) { }
    @Override public String setAppOpMode2(String packageName, int op, boolean mode) { return null; }
    @Override public String getSetAppOpModeStatus(String requestId) { return null; }
    @Override public String enableWifiTethering(String ssid, String password, boolean enable) { return null; }
    @Override public String getDeviceSettings() { return "{}"; }
    @Override public boolean enableMobileData(boolean enable) { return false; }
    @Override public boolean reboot() { return false; }
    @Override public void unlockDevice() { }
    @Override public int addNewApnConfig(String jsonConfig) { return -1; }
    @Override public int updateUpdateApnConfig(String apnId, String jsonConfig) { return -1; }
    @Override public int removeApnConfig(String apnId) { return -1; }
    @Override public int setDefaultApn(String apnId) { return -1; }
    @Override public boolean allowPowerOff(boolean allowPowerOff) { return false; }
}
