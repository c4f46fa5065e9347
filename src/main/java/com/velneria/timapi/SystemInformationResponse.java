/*
 * Holds a single NetworkInformation value, fixed at construction in a final field and exposed
 * through one getter.
 */
package com.velneria.timapi;

public class SystemInformationResponse {

    private final NetworkInformation networkInformation;
    
    public SystemInformationResponse(NetworkInformation networkInformation){
        this.networkInformation = networkInformation;
    }

    public NetworkInformation getNetworkInformation() {
        return this.networkInformation;
    }
}
