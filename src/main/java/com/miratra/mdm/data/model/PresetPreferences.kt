package com.miratra.mdm.data.model

/**
 * Portable SharedPreferences entries grouped by their stored type.
 */
data class PresetPreferences(
    val booleans: Map<String, Boolean> = emptyMap(),
    val ints: Map<String, Int> = emptyMap(),
    val longs: Map<String, Long> = emptyMap(),
    val floats: Map<String, Float> = emptyMap(),
    val strings: Map<String, String> = emptyMap(),
    val stringSets: Map<String, List<String>> = emptyMap(),
) {
    /** Entries over all typed maps. */
    val size: Int
        get() = booleans.size + ints.size + longs.size + floats.size + strings.size + stringSets.size
}
