package com.sydania.news.ui

import com.sydania.news.appconfig.AppConfigManager
import com.sydania.news.model.config.Section

class AdTargetHelper {

    companion object {

        /**
         * Returns ad target for the section
         *
         * @param section The section which will be searching
         * @return the section ad target or global one
         */
        @JvmStatic
        fun getAdTarget(section: Section): String? {
            // The section target wins; the global target is used only when the section one is null
            // or empty.
            var target = section.adTarget?.target
            if (target.isNullOrEmpty()) {
                val advertising = AppConfigManager.getInstance().appConfig.advertising
                // Falls back to an empty string when ads are disabled or there is no global
                // target, so null comes back only if that global target itself is null.
                target = if (CommonUtils.isAdEnabled(advertising) && advertising.adTarget != null) {
                    advertising.adTarget!!.target
                } else {
                    ""
                }
            }
            return target
        }

        /**
         * Returns the ad target formatted for Adorn
         *
         * @param adtarget the ad target
         * @return the target without slashes, whitespace, backslashes and question marks, in lower case
         */
        @JvmStatic
        fun getAdornAdTarget(adtarget: String): String {
            // Strips slashes, whitespace, backslashes and question marks, then lowercases;
            // "News/Local Weather?" becomes "newslocalweather".
            return adtarget.replace("[/\\s\\\\\\?]".toRegex(), "").toLowerCase()
        }
    }
}
