package ie.welvitec.welvitec_android.util

import android.content.Context

/**
 * Configuration.getLocales needs API 24. Index 0 is the user's first preferred locale.
 */
class LanguageSelectHelper(private val context: Context) {
    /** The language of the app's current locale, e.g. "en". */
    fun getLanguageHeader(): String = context.resources.configuration.locales[0].language
}
