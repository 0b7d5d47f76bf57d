// Stand-in of the device-management SDK's exception (the SDK and the device-owner app it binds
// are a device host that no registry serves).
package io.esper.devicesdk.exceptions;

public class ActivationFailedException extends Exception {
    public ActivationFailedException() {
        super("ActivationFailedException");
    }
}
