// Stand-in of the ID SDK's credentials (the SDK is not served by any registry). The endpoints
// can be pointed elsewhere with the system property norrilin.endpoint.<name> (frm, assureid, med,
// passlive, acas, ozone), so that runs here reach the stand-in services on this machine.
package com.norrilin.acuantcommon.model;

import com.norrilin.acuantcommon.type.ProcessingMode;

public class Credential {

    private static Credential instance;

    public String username;
    public String password;
    public String subscription;
    public String token;
    public Endpoints endpoints;
    public Auth auth = new Auth();
    /** True when the endpoints the SDK needs are https addresses. */
    public boolean success;

    public static class Auth {
        public boolean isNfcReadingAllowed;
        public ProcessingMode documentProcessingMode = ProcessingMode.Default;
        public ProcessingMode processingMode = ProcessingMode.Default;
        private boolean accountActive;
        private boolean licenseKeyActivated;

        public void setAccountStatus(boolean active) {
            accountActive = active;
        }

        public void setLicenseKeyActivated(boolean activated) {
            licenseKeyActivated = activated;
        }

        public boolean isAccountActive() {
            return accountActive && licenseKeyActivated;
        }
    }

    public static Credential get() {
        return instance;
    }

    public static void init(String username, String password, String subscription, String frm, String assureId,
                            String med, String passiveLiveness, String acas, String ozone) {
        instance = create(subscription, frm, assureId, med, passiveLiveness, acas, ozone);
        instance.username = username;
        instance.password = password;
    }

    public static void initWithToken(String token, String subscription, String frm, String assureId,
                                     String med, String passiveLiveness, String acas, String ozone) {
        instance = create(subscription, frm, assureId, med, passiveLiveness, acas, ozone);
        instance.token = token;
    }

    public static void setToken(String token) {
        instance.token = token;
    }

    private static Credential create(String subscription, String frm, String assureId, String med,
                                     String passiveLiveness, String acas, String ozone) {
        Credential credential = new Credential();
        credential.subscription = subscription;
        Endpoints e = new Endpoints();
        e.frmEndpoint = endpoint("frm", frm);
        e.idEndpoint = endpoint("assureid", assureId);
        e.healthInsuranceEndpoint = endpoint("med", med);
        e.passiveLivenessEndpoint = endpoint("passlive", passiveLiveness);
        e.acasEndpoint = endpoint("acas", acas);
        e.ozoneEndpoint = endpoint("ozone", ozone);
        credential.endpoints = e;
        credential.success = isHttps(e.idEndpoint) && isHttps(e.acasEndpoint);
        return credential;
    }

    private static String endpoint(String name, String given) {
        return System.getProperty("norrilin.endpoint." + name, given);
    }

    private static boolean isHttps(String url) {
        return url != null && url.startsWith("https://");
    }
}
