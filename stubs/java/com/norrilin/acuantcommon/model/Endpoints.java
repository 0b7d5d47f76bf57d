// Stand-in of the ID SDK's service addresses (the SDK is not served by any registry).
package com.norrilin.acuantcommon.model;

public class Endpoints {
    public String frmEndpoint;
    public String idEndpoint;
    public String healthInsuranceEndpoint;
    public String passiveLivenessEndpoint;
    public String acasEndpoint;
    public String ozoneEndpoint;
}
