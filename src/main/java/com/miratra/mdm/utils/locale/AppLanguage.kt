package com.miratra.mdm.utils.locale

/** Supported in-app languages. */
enum class AppLanguage(val tag: String) {
    HEBREW("he"),
    ENGLISH("en");

    companion object {
        /**
         * Matching ignores case; null or any unrecognised tag falls back to HEBREW.
         */
        fun fromTag(tag: String?): AppLanguage = when (tag?.lowercase()) {
            "en" -> ENGLISH
            // "iw" is the legacy ISO code for Hebrew.
            "he", "iw" -> HEBREW
            else -> HEBREW
        }
    }
}
