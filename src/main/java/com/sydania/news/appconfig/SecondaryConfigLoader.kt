/*
 * Builds per-customer URLs under the feeds host and downloads the secondary app config JSON from
 * one of them. In both URL templates, the customer name replaces every ${ClientAffiliate}
 * placeholder.
 */
package com.sydania.news.appconfig

import com.sydania.news.api.client.ApiClients
import com.sydania.news.model.config.ExtendedConfig
import com.sydania.news.network.endpoint.FranklyApiInterface

object SecondaryConfigLoader {

    private const val FEEDS_ROOT = "https://app-feeds.example/"
    private const val SECONDARY_APP_CONFIG_URL = FEEDS_ROOT +
            "Production_MA_appconfig/android/\${ClientAffiliate}/secondaryAppConfig.json"

    private const val REGION_LOGO_URL = "https://app-feeds.example/Production_MA_appconfig/android/\${ClientAffiliate}/{LOGO_NAME}"


    private fun buildSecondaryAppConfigUrl(customerName: String): String {
        return SECONDARY_APP_CONFIG_URL.replace("\${ClientAffiliate}", customerName)
    }

    @JvmStatic
    fun downloadSecondaryAppConfig(customerName: String): ExtendedConfig? {
        val apiInterface = ApiClients.getClient("dynamic").create(FranklyApiInterface::class.java)
        val url = buildSecondaryAppConfigUrl(customerName)
        val call = apiInterface.getSecondaryAppConfig(url)
        // execute() blocks the calling thread, so this must run off the main thread. The result is
        // null when the call is null or the response has no body, and network errors propagate as
        // exceptions.
        return call?.execute()?.body()
    }

    @JvmStatic
    fun getRegionLogoUrl(customerName: String, logoName: String): String {
        // Only the logo name is trimmed: " logo.png " becomes logo.png at the end of the path,
        // while the customer name is inserted as given.
        return REGION_LOGO_URL
                .replace("\${ClientAffiliate}", customerName)
                .replace("{LOGO_NAME}", logoName.trim ())
    }
}
