/*
 * Parses the server's JSON reply into a PaymentConfigurationResponse. The root must be a JSON
 * object containing RESPONSE_CODE. Everything else comes from an optional PAYLOAD object, and
 * absent pieces become false or null. JSONException is rewrapped as IOException, so callers handle
 * a single exception type for both malformed and incomplete replies.
 */
package com.zalsavel.payments.android.payment.configuration

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.io.IOException

class PaymentConfigurationResponseParserImpl : PaymentConfigurationResponseParser {

    override fun parse(json: String): PaymentConfigurationResponse {
        try {
            // nextValue can return an array, string or number; as? makes any non-object null,
            // which triggers the IOException.
            val root = JSONTokener(json).nextValue() as? JSONObject
                ?: throw IOException("Invalid response [$json]")
            if (!root.has("RESPONSE_CODE")) {
                throw IOException("RESPONSE_CODE field is missed")
            }
            val code: Int = root.getInt("RESPONSE_CODE")
            val payload = root.optJSONObject("PAYLOAD")
            // A missing payload or missing key both yield false.
            val accountTypeSelectionEnabled=payload?.let {
                it.has("ACCOUNT_TYPE_SELECTION") && it.getBoolean("ACCOUNT_TYPE_SELECTION")
            }?:false
            val installmentsConfig=parseInstallmentsConfiguration(payload)
            val gratuityConfig=parseGratuityConfiguration(payload)
            return PaymentConfigurationResponse(code, accountTypeSelectionEnabled,gratuityConfig,installmentsConfig)
        } catch (e: JSONException) {
            throw IOException("Syntax error", e)
        }
    }

    private fun parseGratuityConfiguration(payload: JSONObject?): PaymentConfigurationResponse.GratuityConfiguration? {
        // isNull is true for an absent key or an explicit JSON null; both keys are required, or
        // the whole section is dropped.
        if(payload==null || payload.isNull("GRATUITY_TYPE") || payload.isNull("GRATUITY_MIN_PA_VERSION")){
            return null
        }
        return PaymentConfigurationResponse.GratuityConfiguration(payload.getString("GRATUITY_TYPE"),
            payload.getString("GRATUITY_MIN_PA_VERSION"))
    }

    private fun parseInstallmentsConfiguration(payload: JSONObject?): PaymentConfigurationResponse.InstallmentsConfiguration? {
        if(payload==null || payload.isNull("INSTALLMENT_CONFIG")){
            return null
        }
        // If the value is not an object, getJSONObject throws JSONException, which parse reports
        // as a syntax error.
        val config=payload.getJSONObject("INSTALLMENT_CONFIG")
        if(config.isNull("MIN_AMOUNT") || config.isNull("OPTIONS")){
            return null
        }
        val options=config.getJSONArray("OPTIONS")

        // For example, OPTIONS [3, 6, 12] becomes intArrayOf(3, 6, 12); a non-numeric entry makes
        // getInt throw.
        return PaymentConfigurationResponse.InstallmentsConfiguration((0 until options.length()).map { options.getInt(it)}.toIntArray(),
            config.getInt("MIN_AMOUNT"))
    }
}
