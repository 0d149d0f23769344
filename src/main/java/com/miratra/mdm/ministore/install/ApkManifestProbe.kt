/*
 * Reads minSdkVersion from an APK's binary manifest without ever throwing. probe opens the zip and
 * caps the manifest size twice, once by the entry's declared size and once by the bytes actually
 * read. Any failure at that stage becomes NotAnApk. Once the bytes are in hand, minSdkOf walks the
 * chunk list, and any exception it throws becomes Readable(null). While walking, it keeps the most
 * recent resource-map chunk so that each attribute's name index can be turned into a framework
 * attribute id.
 */
package com.miratra.mdm.ministore.install

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipFile

/**
 * 从 APK 的 binary `AndroidManifest.xml` 读取 `minSdkVersion` 的纯函数。
 *
 * [probe] 不抛异常：zip 打不开、缺少或超大 `AndroidManifest.xml` 时返回 [Result.NotAnApk]；
 * manifest 可读但解析不出 `minSdkVersion` 时返回 `minSdk` 为 null 的 [Result.Readable]。
 */
object ApkManifestProbe {

    /**
     * manifest 解析结果。两态刻意区分，避免把「APK 坏了」当成「读不出 minSdk」：
     * - [NotAnApk]：根本不是有效 APK（zip 打不开 / 缺/超大 `AndroidManifest.xml`）。
     * - [Readable]：manifest 可读。`minSdk` 读不出时为 null。
     */
    sealed interface Result {
        data class Readable(val minSdk: Int?) : Result

        data object NotAnApk : Result
    }

    private const val MANIFEST_ENTRY = "AndroidManifest.xml"

    // binary manifest 不会很大；超大条目一律按畸形处理，杜绝恶意 zip 撑爆内存。
    private const val MAX_MANIFEST_BYTES = 8L * 1024 * 1024

    /**
     * Chunk type codes come from the first 16 bits of each little-endian chunk header. TYPE_INT_*
     * are values of a typed value's type byte. ATTRIBUTE_BYTES covers every field read from an
     * attribute record, which runs up to offset 20.
     */
    private const val RES_XML_TYPE = 0x0003
    private const val RES_XML_RESOURCE_MAP_TYPE = 0x0180
    private const val RES_XML_START_ELEMENT_TYPE = 0x0102
    private const val TYPE_INT_DEC = 0x10
    private const val TYPE_INT_HEX = 0x11
    private const val CHUNK_HEADER_BYTES = 8
    private const val ATTRIBUTE_BYTES = 20

    fun probe(file: File): Result {
        // runCatching also covers a file that is not a zip, so a missing entry, an oversized entry
        // and an unopenable file all end up as NotAnApk.
        val manifest = runCatching {
            ZipFile(file).use { zip ->
                val entry = zip.getEntry(MANIFEST_ENTRY) ?: return@use null
                // An unknown entry size is reported as -1 and passes this check, so readBounded
                // still enforces the cap on the bytes actually read.
                if (entry.size > MAX_MANIFEST_BYTES) return@use null
                zip.getInputStream(entry).use { readBounded(it) }
            }
        }.getOrNull() ?: return Result.NotAnApk
        // 已经是个结构健全的 APK（zip + 可读 manifest）；minSdk 可读性是附加信息，读不出则沉默。
        return Result.Readable(minSdk = runCatching { minSdkOf(manifest) }.getOrNull())
    }

    /**
     * 从 binary AndroidManifest.xml 读出 `minSdkVersion`；任何格式偏离 / 找不到即 null。
     * 截断的数据可能在读取时越界抛出，由 [probe] 兜底。
     */
    fun minSdkOf(xml: ByteArray): Int? {
        val b = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN)
        if (xml.size < CHUNK_HEADER_BYTES) return null
        if (b.unsignedShort(0) != RES_XML_TYPE) return null
        // The first child chunk starts right after the file header, for example at offset 8 when
        // the header size is 8.
        var offset = b.unsignedShort(2)
        var resourceMap = IntArray(0)
        while (offset + CHUNK_HEADER_BYTES <= xml.size) {
            val type = b.unsignedShort(offset)
            val headerSize = b.unsignedShort(offset + 2)
            val size = b.getInt(offset + 4)
            // A size of 0 would stop offset from ever advancing. A header larger than its chunk
            // would make reads fall outside that chunk.
            if (size < CHUNK_HEADER_BYTES || headerSize > size) return null
            if (offset + size > xml.size) return null
            when (type) {
                RES_XML_RESOURCE_MAP_TYPE -> {
                    // The ids are 4 bytes each. For example, size 24 with headerSize 8 gives 4
                    // ids. A later map chunk replaces an earlier one.
                    val ids = (size - headerSize) / 4
                    resourceMap = IntArray(ids) { b.getInt(offset + headerSize + it * 4) }
                }
                RES_XML_START_ELEMENT_TYPE -> {
                    val element = offset + headerSize
                    // These fixed fields are offsets relative to the element body, not to the
                    // chunk.
                    val attributeStart = b.unsignedShort(element + 8)
                    val attributeSize = b.unsignedShort(element + 10)
                    val attributeCount = b.unsignedShort(element + 12)
                    if (attributeSize < ATTRIBUTE_BYTES) return null
                    for (index in 0 until attributeCount) {
                        // For example, with attributeStart 20 and attributeSize 20, the attribute
                        // at index 2 sits at element+60.
                        val attribute = element + attributeStart + index * attributeSize
                        if (attribute + ATTRIBUTE_BYTES > offset + size) return null
                        val nameIndex = b.getInt(attribute + 4)
                        // Attributes whose name index has no resource id in the map cannot be
                        // framework attributes, so they are skipped.
                        if (nameIndex !in resourceMap.indices) continue
                        if (resourceMap[nameIndex] != android.R.attr.minSdkVersion) continue
                        val valueType = b.get(attribute + 15).toInt() and 0xff
                        // The first matching attribute decides the result. A non-integer value
                        // returns null rather than continuing the search.
                        if (valueType != TYPE_INT_DEC && valueType != TYPE_INT_HEX) return null
                        return b.getInt(attribute + 16)
                    }
                }
            }
            offset += size
        }
        return null
    }

    /**
     * getShort is signed, so masking with 0xffff maps the value back to the range 0..65535.
     */
    private fun ByteBuffer.unsignedShort(index: Int): Int = getShort(index).toInt() and 0xffff

    // 按实际读到的字节数限长：超过 MAX_MANIFEST_BYTES 即返回 null。
    private fun readBounded(input: InputStream): ByteArray? {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        var total = 0L
        while (true) {
            val n = input.read(buffer)
            if (n < 0) return out.toByteArray()
            total += n
            // The count is checked before writing, so data one byte over the cap returns null
            // without being buffered.
            if (total > MAX_MANIFEST_BYTES) return null
            out.write(buffer, 0, n)
        }
    }

    // attr id 的运行时取值——以 framework 的 android.R.attr 为准，免手抄 hex 出错。
    private val ATTR_MIN_SDK_VERSION = android.R.attr.minSdkVersion
}
