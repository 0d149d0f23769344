package com.miratra.mdm.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.miratra.mdm.R
import com.miratra.mdm.utils.update.ApkSigningProblem
import com.miratra.mdm.utils.update.ApkSigningVerifier
import com.miratra.mdm.utils.update.SplitApkSelector
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipFile
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks APKs the user installs by hand: which file of a bundle is the base, which splits fit this
 * device, and whether the set is one package whose signers may replace the installed app.
 */
class SecureUpdateHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /** The platform parses a base APK on its own and refuses a split or a file that is no APK. */
    fun isBaseApk(file: File): Boolean = archiveInfo(file, 0) != null

    /**
     * The base and the splits this device needs: the ABI split for the most preferred of
     * `Build.SUPPORTED_ABIS`, the density split nearest the screen density, and the rest.
     */
    suspend fun selectForDevice(base: File, splits: List<File>): SplitApkSelector.Selection =
        withContext(Dispatchers.IO) {
            SplitApkSelector.select(
                base = base,
                candidates = splits.map { SplitApkSelector.Candidate(it, readManifestHeader(it)?.splitName) },
                supportedAbis = Build.SUPPORTED_ABIS.toList(),
                densityDpi = context.resources.displayMetrics.densityDpi,
            )
        }

    /**
     * Success when [base] is a signed APK, every split is a split of the same package and version,
     * and the base's signers continue those of the installed app (if it is installed). The
     * splits' signers are compared with the base's by the platform when the session is committed,
     * since a split is not parsed on its own.
     */
    suspend fun verifyBundle(base: File, splits: List<File>): UpdateVerificationResult =
        withContext(Dispatchers.IO) {
            if (archiveInfo(base, 0) == null) return@withContext failure(R.string.update_error_verification_failed)
            // Parsing with certificates fails for an APK without a readable signature.
            val archive = archiveInfo(base, ApkSigningVerifier.archiveFlags)
                ?: return@withContext failure(R.string.update_error_no_signature)

            @Suppress("DEPRECATION")
            val versionCode = archive.versionCode
            val splitsMatch = splits.all { split ->
                val header = readManifestHeader(split)
                header?.splitName != null && header.packageName == archive.packageName &&
                    header.versionCode == versionCode
            }
            if (!splitsMatch) return@withContext failure(R.string.update_error_split_mismatch)

            val installed = runCatching {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(archive.packageName, ApkSigningVerifier.archiveFlags)
            }.getOrNull()
            val problem = if (installed != null) {
                ApkSigningVerifier.check(installed, archive)
            } else {
                ApkSigningVerifier.checkArchive(archive)
            }
            when (problem) {
                null -> UpdateVerificationResult.Success(archive.packageName, PackageInfoCompat.getLongVersionCode(archive))
                ApkSigningProblem.INSTALLED_SIGNATURE_MISSING -> failure(R.string.update_error_installed_signature_missing)
                ApkSigningProblem.ARCHIVE_SIGNATURE_MISSING -> failure(R.string.update_error_no_signature)
                ApkSigningProblem.SIGNATURE_MISMATCH -> failure(R.string.update_error_signature_mismatch)
            }
        }

    @Suppress("DEPRECATION")
    private fun archiveInfo(file: File, flags: Int): PackageInfo? =
        runCatching { context.packageManager.getPackageArchiveInfo(file.path, flags) }.getOrNull()

    private fun failure(messageRes: Int) = UpdateVerificationResult.Failure(context.getString(messageRes))

    /** The `package`, `split` and `android:versionCode` attributes of an APK's `<manifest>`. */
    private data class ManifestHeader(val packageName: String?, val splitName: String?, val versionCode: Int?)

    /**
     * Reads the [ManifestHeader] from the binary AndroidManifest.xml of [apk]; null when the file
     * is no readable APK. The platform's archive parser refuses splits, so their names come from here.
     */
    private fun readManifestHeader(apk: File): ManifestHeader? {
        // Any read past the end of a truncated manifest throws and gives null.
        return runCatching {
            val xml = ZipFile(apk).use { zip ->
                val entry = zip.getEntry(MANIFEST_ENTRY) ?: return null
                zip.getInputStream(entry).use { it.readBytes() }
            }
            val b = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN)
            var strings = emptyList<String>()
            var resourceIds = IntArray(0)
            // Chunks follow the XML chunk's own header; the first start element is <manifest>.
            var offset = b.unsignedShort(2)
            while (offset + CHUNK_HEADER_BYTES <= xml.size) {
                val headerSize = b.unsignedShort(offset + 2)
                val size = b.getInt(offset + 4)
                if (size < CHUNK_HEADER_BYTES) return null
                when (b.unsignedShort(offset)) {
                    RES_STRING_POOL_TYPE -> strings = readStringPool(b, offset, headerSize)
                    RES_XML_RESOURCE_MAP_TYPE ->
                        resourceIds = IntArray((size - headerSize) / 4) { b.getInt(offset + headerSize + it * 4) }
                    RES_XML_START_ELEMENT_TYPE -> return readManifestAttributes(b, offset + headerSize, strings, resourceIds)
                }
                offset += size
            }
            null
        }.getOrNull()
    }

    private fun readManifestAttributes(
        b: ByteBuffer,
        element: Int,
        strings: List<String>,
        resourceIds: IntArray
    ): ManifestHeader {
        var packageName: String? = null
        var splitName: String? = null
        var versionCode: Int? = null
        val attributeStart = b.unsignedShort(element + 8)
        val attributeSize = b.unsignedShort(element + 10)
        repeat(b.unsignedShort(element + 12)) { index ->
            val attribute = element + attributeStart + index * attributeSize
            val name = b.getInt(attribute + 4)
            val rawValue = b.getInt(attribute + 8)
            val valueType = b.get(attribute + 15).toInt() and 0xff
            // Framework attributes are named by resource id, plain ones (package, split) by string.
            if (name in resourceIds.indices) {
                if (resourceIds[name] == android.R.attr.versionCode && valueType in INT_TYPES) {
                    versionCode = b.getInt(attribute + 16)
                }
            } else when (strings.getOrNull(name)) {
                "package" -> packageName = strings.getOrNull(rawValue)
                "split" -> splitName = strings.getOrNull(rawValue)
            }
        }
        return ManifestHeader(packageName, splitName, versionCode)
    }

    /** All strings of the pool chunk at [pool], in UTF-8 or UTF-16 as its flags say. */
    private fun readStringPool(b: ByteBuffer, pool: Int, headerSize: Int): List<String> {
        val count = b.getInt(pool + 8)
        val utf8 = b.getInt(pool + 16) and UTF8_FLAG != 0
        val stringsStart = pool + b.getInt(pool + 20)
        return List(count) { index ->
            var at = stringsStart + b.getInt(pool + headerSize + index * 4)
            if (utf8) {
                // The UTF-16 length comes first and is skipped; then the byte length, each 1 or 2 bytes.
                at += if (b.get(at).toInt() and 0x80 != 0) 2 else 1
                var length = b.get(at).toInt() and 0xff
                if (length and 0x80 != 0) {
                    length = ((length and 0x7f) shl 8) or (b.get(at + 1).toInt() and 0xff)
                    at += 2
                } else {
                    at += 1
                }
                String(b.array(), at, length, Charsets.UTF_8)
            } else {
                var length = b.unsignedShort(at)
                if (length and 0x8000 != 0) {
                    length = ((length and 0x7fff) shl 16) or b.unsignedShort(at + 2)
                    at += 4
                } else {
                    at += 2
                }
                String(b.array(), at, length * 2, Charsets.UTF_16LE)
            }
        }
    }

    private fun ByteBuffer.unsignedShort(index: Int): Int = getShort(index).toInt() and 0xffff

    private companion object {
        const val MANIFEST_ENTRY = "AndroidManifest.xml"
        const val CHUNK_HEADER_BYTES = 8
        const val RES_STRING_POOL_TYPE = 0x0001
        const val RES_XML_RESOURCE_MAP_TYPE = 0x0180
        const val RES_XML_START_ELEMENT_TYPE = 0x0102
        const val UTF8_FLAG = 1 shl 8
        val INT_TYPES = setOf(0x10, 0x11)
    }
}
