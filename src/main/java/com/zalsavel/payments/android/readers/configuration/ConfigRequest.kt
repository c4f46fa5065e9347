/*
 * Declares a builder for a configuration request whose setters each return a ConfigRequest, so
 * calls chain before build renders the result as one String. create returns a ConfigRequestBuilder
 * bound to the app, platform and optional location data.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData

interface ConfigRequest {
    
    fun build(): String
    
    fun identifier(identifier: String): ConfigRequest
    
    fun currency(currency: String): ConfigRequest
    
    fun serial(serial: String): ConfigRequest
    
    fun protocolState(state: String): ConfigRequest
    
    fun context(context: String): ConfigRequest
    
    fun responses(responses: List<ByteArray>): ConfigRequest
    
    
    companion object {
        
        fun create(appInfo: AppInfo,
                   platformInfo: PlatformInfo,
                   lastLocation: LocationData?): ConfigRequest {
            return ConfigRequestBuilder(appInfo, platformInfo, lastLocation)
        }
        
    }
    
}
