package com.sydania.news.locale

import android.content.Context
import android.content.res.Configuration
import com.sydania.news.ui.PrefUtils
import java.util.Locale

/**
 * A class to set and retrieve a saved locale/language.
 */
class LocaleManager {
    /**
     * currentLocale caches the locale so getLocale() reads preferences only once;
     * createConfigContext() overwrites it on every set call.
     */
    companion object LocaleUtils {
        private var currentLocale: Locale? = null

        /**
         * The user selected language stored in [PrefUtils], or English ("EN")
         * if no language has been selected.
         */
        private val savedLanguage: String
            get() = PrefUtils.getPref("language", "EN")

        private fun saveLanguage(language: String) {
            PrefUtils.setPref("language", language)
        }

        /**
         * Returns the current locale, created from the saved language on first use.
         */
        @JvmStatic
        fun getLocale(): Locale {
            if (currentLocale == null) {
                // The saved value is passed as the language code, so the default "EN" yields a
                // locale whose language is "en".
                currentLocale = Locale(savedLanguage)
            }
            // Safe to force-unwrap because the branch above has just assigned a non-null value.
            return currentLocale!!
        }

        private fun createConfigContext(context: Context, language: String): Context {
            val locale = Locale(language)
            currentLocale = locale
            // The JVM default locale is changed as well, so code formatting with
            // Locale.getDefault() follows the selected language too.
            Locale.setDefault(locale)
            val res = context.resources
            // A copy is made so the configuration held by the incoming resources is not modified
            // in place.
            val config = Configuration(res.configuration)
            config.setLocale(locale)
            // The caller must use the returned context; the context passed in keeps its old
            // configuration.
            return context.createConfigurationContext(config)
        }

        /**
         * Sets application locale based on saved language.
         * @return context with updated configuration.
         */
        fun setLocale(context: Context): Context {
            return createConfigContext(context, savedLanguage)
        }

        /**
         * Used when the user changes the language; the user's selection is saved
         * and the updated appilcation configuration is returned.
         * @param context for the activity
         * @param language a string representing the new language, e.g. "en"
         * @return context with updated configuration
         */
        fun setNewLocale(context: Context, language: String): Context {
            // The language is saved before the context is built, so a later setLocale() call
            // restores the same choice.
            saveLanguage(language)
            return createConfigContext(context, language)
        }
    }
}
