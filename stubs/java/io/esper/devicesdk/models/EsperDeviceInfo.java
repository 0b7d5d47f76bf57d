// Stand-in of the device-management SDK's device identity (a device host no registry serves).
package io.esper.devicesdk.models;

public class EsperDeviceInfo {
    private final String deviceId;
    private final String serialNo;
    private final String imei1;
    private final String imei2;

    public EsperDeviceInfo(String deviceId, String serialNo, String imei1, String imei2) {
        this.deviceId = deviceId;
        this.serialNo = serialNo;
        this.imei1 = imei1;
        this.imei2 = imei2;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getImei1() {
        return imei1;
    }

    public String getImei2() {
        return imei2;
    }
}
