// Stand-in of the device-owner app's service interface that the device-management SDK binds (a
// device host no registry serves). Only a binder in this process is supported: Stub.asInterface
// returns the service behind a local binder.
package com.shoonyaos.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface SDKService extends IInterface {
    boolean activate(String activationKey) throws RemoteException;

    boolean isActivated() throws RemoteException;

    String getEsperDeviceId() throws RemoteException;

    String getSerialNo() throws RemoteException;

    String getImei1() throws RemoteException;

    String getImei2() throws RemoteException;

    void startDockService() throws RemoteException;

    void showDock() throws RemoteException;

    void stopDockService() throws RemoteException;

    /** Clears the data of the packages; those it could not clear are added to failures. */
    void clearAppData(List<String> packages, List<String> failures) throws RemoteException;

    void setAppOpMode(String packageName, int op, boolean mode) throws RemoteException;

    String setAppOpMode2(String packageName, int op, boolean mode) throws RemoteException;

    String getSetAppOpModeStatus(String requestId) throws RemoteException;

    String enableWifiTethering(String ssid, String password, boolean enable) throws RemoteException;

    String getDeviceSettings() throws RemoteException;

    boolean enableMobileData(boolean enable) throws RemoteException;

    boolean reboot() throws RemoteException;

    void unlockDevice() throws RemoteException;

    int addNewApnConfig(String jsonConfig) throws RemoteException;

    int updateUpdateApnConfig(String apnId, String jsonConfig) throws RemoteException;

    int removeApnConfig(String apnId) throws RemoteException;

    int setDefaultApn(String apnId) throws RemoteException;

    boolean allowPowerOff(boolean allowPowerOff) throws RemoteException;

    boolean changeAppState(String packageName, String jsonConfig) throws RemoteException;

    /**
     * No onTransact is overridden, so unlike a generated Stub, transactions sent to this binder
     * reach none of these methods.
     */
    abstract class Stub extends Binder implements SDKService {
        public static final String DESCRIPTOR = "com.shoonyaos.sdk.SDKService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, where an AIDL-generated Stub wraps it in a proxy that
         * forwards each call through transact.
         */
        public static SDKService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof SDKService ? (SDKService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
