/*
 * Resolves resources on every call. Device uses the context's own resources. Account uses a copy
 * of the configuration with the user's terminal locale, through createConfigurationContext. The
 * backend key map is parsed from the dynamic_translations XML on the first string-key lookup and
 * kept from then on.
 */
package com.zalsavel.payments.android.readers.core

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.payments.android.readers.core.Translations.LocaleSource
import org.xmlpull.v1.XmlPullParser
import java.util.Locale

/**
 * The account locale comes from the terminal locale of the logged-in user ("sv_SE"); with no user
 * config the device locale is used for both sources.
 */
internal class TranslationsImpl(
    private val context: Context,
    private val userConfigState: State<UserConfig?>
) : Translations {

    /** Backend text key -> string resource, read once from the dynamic translations resource. */
    private val dynamicTranslations: Map<String, Int> by lazy { readDynamicTranslations() }

    /**
     * With no args, the plain getString is used, so the text is returned as stored and not run
     * through format.
     */
    override fun translate(source: LocaleSource, key: Int, vararg args: Any): String {
        val resources = resourcesFor(source)
        return if (args.isEmpty()) resources.getString(key) else resources.getString(key, *args)
    }

    override fun translate(source: LocaleSource, key: String?): String {
        // A null key gives an empty string rather than an error.
        if (key == null) return ""
        // A key that is not in the map is returned unchanged as the text.
        val id = dynamicTranslations[key] ?: return key
        return resourcesFor(source).getString(id)
    }

    /**
     * A new configuration context is built on every Account call; nothing is cached. With no
     * account locale, the call falls back to the device resources.
     */
    private fun resourcesFor(source: LocaleSource): Resources {
        val locale = when (source) {
            LocaleSource.Device -> null
            LocaleSource.Account -> accountLocale()
        } ?: return context.resources
        // The configuration is copied so that the context's own configuration is not changed.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration).resources
    }

    private fun accountLocale(): Locale? {
        val tag = userConfigState.value?.userInfo?.terminalLocaleString
        if (tag.isNullOrEmpty()) return null
        // Example: "sv_SE" splits into [sv, SE] and gives Locale("sv", "SE"); "sv" gives
        // Locale("sv"); any parts after the second are ignored.
        val parts = tag.split('_', '-')
        return when (parts.size) {
            1 -> Locale(parts[0])
            else -> Locale(parts[0], parts[1])
        }
    }

    private fun readDynamicTranslations(): Map<String, Int> {
        val map = mutableMapOf<String, Int>()
        val parser = context.resources.getXml(R.xml.dynamic_translations)
        try {
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                // Only elements named translation are read; everything else in the document is
                // skipped.
                if (event == XmlPullParser.START_TAG && parser.name == "translation") {
                    val key = parser.getAttributeValue(null, "key")
                    // A missing or non-resource string attribute gives 0. Such entries, and
                    // entries without a key, are skipped; if a key appears twice, the later entry
                    // wins.
                    val id = parser.getAttributeResourceValue(null, "string", 0)
                    if (key != null && id != 0) map[key] = id
                }
                event = parser.next()
            }
        } finally {
            // The parser is closed even when reading throws.
            parser.close()
        }
        return map
    }
}
