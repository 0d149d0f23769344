package com.miratra.mdm.utils.update

import java.io.File
import java.util.Collections
import java.util.zip.ZipFile

/**
 * Pulls installable APKs out of the container formats people actually
 * download in the wild: `.apk`, `.apks`/`.xapk`/`.apkm` (collection
 * zips), and renamed plain zips. Pure `java.util.zip` — no Android
 * SDK dependencies.
 *
 * OBB payloads are *never written to disk*. They are detected by
 * entry name and the whole bundle is rejected before the first byte
 * lands on storage.
 */
object ManualArchiveExtractor {

    private const val MAX_NESTING = 3

    private val ARCHIVE_SUFFIXES = listOf(".apks", ".xapk", ".apkm", ".zip")

    sealed interface Result {
        /** A plain `.apk`, or an archive that wrapped exactly one APK. */
        data class Single(val apk: File) : Result
        /** A split bundle; [base] is the APK accepted by the caller's base check. */
        data class Bundle(val base: File, val splits: List<File>) : Result
        data class Unsupported(val reason: Reason) : Result

        enum class Reason { NO_APK, NO_BASE_APK, OBB_PRESENT, UNREADABLE }
    }

    /**
     * @param file downloaded candidate (may be a raw APK or a zip).
     * @param workDir scratch directory owned by the caller; extracted
     *   entries are flat-named inside it.
     * @param isBaseApk base APK check supplied by the caller so this
     *   class stays JVM-unit-testable.
     */
    fun extract(
        file: File,
        workDir: File,
        isBaseApk: (File) -> Boolean,
    ): Result = extract(file, workDir, isBaseApk, depth = 0)

    private fun extract(source: File, workDir: File, isBaseApk: (File) -> Boolean, depth: Int): Result {
        val entries = try {
            ZipFile(source).use { zip ->
                Collections.list(zip.entries()).filterNot { it.isDirectory }.map { it.name }
            }
        } catch (_: Throwable) {
            // Any non-zip or corrupt input ends here rather than throwing.
            return Result.Unsupported(Result.Reason.UNREADABLE)
        }

        // Checked before anything else extracts so a bundle carrying
        // OBBs leaves zero bytes behind.
        if (entries.any { it.endsWith(".obb", ignoreCase = true) }) {
            return Result.Unsupported(Result.Reason.OBB_PRESENT)
        }

        val apkEntries = entries.filter { it.endsWith(".apk", ignoreCase = true) }
        // A raw APK is itself a zip, usually with no .apk entries inside, so it reaches this
        // branch and comes back as Single(source).
        if (apkEntries.isEmpty()) {
            val nestedArchives = entries.filter { name ->
                ARCHIVE_SUFFIXES.any { name.endsWith(it, ignoreCase = true) }
            }
            // At most MAX_NESTING unwraps; past that, the archive is returned as Single(source)
            // for the caller to reject.
            if (nestedArchives.isNotEmpty() && depth < MAX_NESTING) {
                // Bundles are sometimes wrapped (a release zip holding
                // an .apks bundle). Unwrap one level at a time, inside
                // workDir only.
                val nestedDir = File(workDir, "nested$depth")
                // Only the first nested archive is unwrapped; any others in the listing are
                // ignored. Each depth gets its own directory, so levels never overwrite each
                // other.
                val unwrapped = copyEntries(source, listOf(nestedArchives.first()), nestedDir)
                    ?.firstOrNull() ?: return Result.Unsupported(Result.Reason.UNREADABLE)
                return extract(unwrapped, nestedDir, isBaseApk, depth + 1)
            }
            // No inner APKs: the file itself is treated as the APK.
            // Caller's PackageManager parse is still the final word.
            return Result.Single(source)
        }

        val extracted = copyEntries(source, apkEntries, workDir)
            ?: return Result.Unsupported(Result.Reason.UNREADABLE)
        // A lone APK is returned without running isBaseApk.
        if (extracted.size == 1) return Result.Single(extracted.first())

        // If several files pass isBaseApk, the first in entry order wins.
        val base = extracted.firstOrNull(isBaseApk)
            ?: return Result.Unsupported(Result.Reason.NO_BASE_APK)
        // Removing by equality drops only the base, since index prefixes make every extracted file
        // name unique.
        return Result.Bundle(base, extracted - base)
    }

    /** Copies the named zip entries into [targetDir], flattened. Null on any failure. */
    private fun copyEntries(archive: File, names: List<String>, targetDir: File): List<File>? = try {
        targetDir.mkdirs()
        ZipFile(archive).use { zip ->
            names.mapIndexed { index, name ->
                // Prefix carries the entry's ordinal so two entries
                // with the same base name ("foo/base.apk",
                // "bar/base.apk") can never land on the same target.
                // Only the last path segment is kept, so the copy
                // stays flat inside targetDir.
                val target = File(targetDir, "$index-${name.substringAfterLast('/').take(64)}")
                zip.getInputStream(zip.getEntry(name)).use { input ->
                    target.outputStream().use { output -> input.copyTo(output) }
                }
                target
            }
        }
    } catch (_: Throwable) {
        // Files copied before the failure stay in targetDir; cleanup is left to the caller who
        // owns workDir.
        null
    }
}
