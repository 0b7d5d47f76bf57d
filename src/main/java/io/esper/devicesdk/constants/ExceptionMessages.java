/*
 * Holds fixed message texts for failed SDK activation and for privileged calls made while the SDK
 * is inactive.
 */
package io.esper.devicesdk.constants;

public class ExceptionMessages {
    public static final String ACTIVATION_FAILED = "Unable to activate the Esper Device SDK. Either the provided token is invalid, or an error occurred connecting to the cloud.";
    public static final String INACTIVE_SDK = "Attempted to call a privileged operation on an inactive SDK.";
}
