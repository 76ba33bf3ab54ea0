/*
 * Static helpers that build the affiliate host from the configured customer and tag postal codes
 * for US lookups.
 */
package com.sydania.news.api;

import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Customer;

public final class AffiliateUtils {
    private static final String HOST_FORMAT = "affiliateId.platform.newsvendor.example";

    public static String getAffiliateHost() {
        AppConfig config = AppConfigManager.getInstance().getAppConfig();
        Customer customer = config.customer;

        // Without a customer or affiliate id the placeholder label stays; id "abc" gives a host
        // beginning "abc.platform".
        String host = HOST_FORMAT;
        if (customer != null) {
            String affiliationId = customer.getAffiliateId();

            if (affiliationId != null) {
                host = HOST_FORMAT.replace("affiliateId", affiliationId);
            }
        }

        return host;
    }

    public static String getWsiPostalCodeFormat(String postalCode) {
        // For example "12345" becomes "12345:US".
        return postalCode + ":US";
    }
}
