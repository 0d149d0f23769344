package com.miratra.mdm.utils.update

import java.io.File
import kotlin.math.abs

/**
 * Chooses which split APKs to install together with the downloaded update's base APK:
 * the ABI split for the most-preferred supported ABI, the density split closest to the
 * device density, every `nodpi` split, and every split that is neither an ABI nor a
 * density split.
 *
 * Callers pass in the device's supported ABI list (most-preferred first) and its
 * screen density.
 */
object SplitApkSelector {

    private val KNOWN_ABIS = setOf(
        "armeabi_v7a", "armeabi", "arm64_v8a", "x86", "x86_64", "mips", "mips64",
    )

    /** Density bucket names and their dpi values. */
    private val DENSITY_BUCKETS: Map<String, Int> = linkedMapOf(
        "ldpi" to 120,
        "mdpi" to 160,
        "tvdpi" to 213,
        "hdpi" to 240,
        "xhdpi" to 320,
        "xxhdpi" to 480,
        "xxxhdpi" to 640,
    )

    data class Candidate(val file: File, val splitName: String?)

    sealed interface Selection {
        /**
         * [apks] is the set to install together: the base APK, at most one ABI split,
         * at most one density split, every `nodpi` split, and every candidate that is
         * neither an ABI nor a density split.
         */
        data class Ok(val apks: List<File>) : Selection

        /**
         * The update has ABI splits, but none matches a supported ABI.
         * [available] lists the ABIs the update ships.
         */
        data class IncompatibleAbi(val available: List<String>) : Selection
    }

    fun select(
        base: File,
        candidates: List<Candidate>,
        supportedAbis: List<String>,
        densityDpi: Int,
    ): Selection {
        // Each split lands in at most one of these lists, because the ABI names and density names
        // do not overlap.
        val abiCandidates = candidates.filter { abiOf(it.splitName) != null }
        val densityCandidates = candidates.filter { densityOf(it.splitName) != null }
        // Membership uses data class equality, so a candidate with the same file and split name as
        // an ABI or density candidate is also left out here.
        val otherCandidates =
            candidates.filterNot { it in abiCandidates || it in densityCandidates }

        // Take the ABI split for the most-preferred supported ABI; if there are ABI
        // splits but none matches, report the ABIs the update ships.
        val abiSplit: Candidate? = if (abiCandidates.isEmpty()) {
            // An update without ABI splits puts no ABI requirement on the device, so it never
            // yields IncompatibleAbi.
            null
        } else {
            // Device ABIs use hyphens (arm64-v8a) while abiOf yields underscores (arm64_v8a). The
            // list order sets preference, and the first ABI that has a split wins.
            val normalized = supportedAbis.map { it.replace('-', '_') }
            normalized.firstNotNullOfOrNull { abi ->
                abiCandidates.firstOrNull { abiOf(it.splitName) == abi }
            } ?: return Selection.IncompatibleAbi(abiCandidates.mapNotNull { abiOf(it.splitName) })
        }

        val densitySplit: Candidate? = densityCandidates
            .filter { densityOf(it.splitName) != "nodpi" }
            .minByOrNull { candidate ->
                val bucket = densityOf(candidate.splitName)?.let { DENSITY_BUCKETS[it] }
                    ?: 1073741823
                abs(bucket - densityDpi)
            }

        val densityIndependentSplits = densityCandidates.filter { densityOf(it.splitName) == "nodpi" }

        return Selection.Ok(
            buildList {
                add(base)
                abiSplit?.let { add(it.file) }
                densitySplit?.let { add(it.file) }
                densityIndependentSplits.forEach { add(it.file) }
                otherCandidates.forEach { add(it.file) }
            }.distinct(),
        )
    }

    /**
     * True for splits that are not config splits at all, and for ABI config splits.
     */
    fun carriesCodeOrNativeLibraries(splitName: String): Boolean =
        configSuffix(splitName) == null || abiOf(splitName) != null

    /**
     * For an ABI config split, the lowercased part of its name before the last
     * `config.`; null for any other split.
     */
    fun processorSplitOwner(splitName: String): String? {
        if (abiOf(splitName) == null) return null
        val lowerCase = splitName.lowercase()
        val configIndex = lowerCase.lastIndexOf("config.")
        // abiOf returned non-null, so a config. suffix exists and configIndex is not negative.
        return lowerCase.substring(0, configIndex)
    }

    /** The ABI of a `config.<abi>` split, or null if [splitName] isn't one. */
    private fun abiOf(splitName: String?): String? {
        val suffix = configSuffix(splitName) ?: return null
        val lowerCase = suffix.replace('-', '_').lowercase()
        return lowerCase.takeIf { it in KNOWN_ABIS }
    }

    /** The density segment of a `config.<density>` split, or null if [splitName] isn't one. */
    private fun densityOf(splitName: String?): String? {
        val suffix = configSuffix(splitName)?.lowercase() ?: return null
        return when {
            // nodpi has no dpi value in DENSITY_BUCKETS, so it needs its own check.
            suffix == "nodpi" -> "nodpi"
            suffix in DENSITY_BUCKETS -> suffix
            else -> null
        }
    }

    /** The part after the last `config.` in [splitName], or null if there isn't one. */
    private fun configSuffix(splitName: String?): String? {
        val lowerCase = splitName?.lowercase() ?: return null
        // The last occurrence counts: feature.config.arm64_v8a gives arm64_v8a.
        val configIndex = lowerCase.lastIndexOf("config.")
        if (configIndex < 0) return null
        val suffix = lowerCase.substring(configIndex + "config.".length)
        // A name that ends in config. has no suffix, so it counts as no config split.
        return suffix.takeIf { it.isNotEmpty() }
    }
}
