/*
 * Builds a bcrypt hash string as bytes in this order: '$', the version identifier, '$', a
 * two-digit cost, '$', then the radix-64 salt and hash joined with no separator. Default gets its
 * encoder and charset at construction.
 */
package at.favre.lib.crypto.bcrypt;

import at.favre.lib.bytes.Bytes;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

public interface BCryptFormatter {

    byte[] createHashMessage(BCrypt.HashData hashData);

    final class Default implements BCryptFormatter {
        private final Radix64Encoder encoder;
        private final Charset defaultCharset;

        public Default(Radix64Encoder encoder, Charset defaultCharset) {
            this.encoder = encoder;
            this.defaultCharset = defaultCharset;
        }

        @Override
        public byte[] createHashMessage(final BCrypt.HashData hashData) {
            byte[] encodedSalt = encoder.encode(hashData.rawSalt);
            byte[] encodedHash = encoder.encode(hashData.rawHash);
            // %02d pads the cost, so cost 6 becomes "06", and Locale.US keeps the digits ASCII.
            byte[] cost = String.format(Locale.US, "%02d", hashData.cost).getBytes(defaultCharset);

            try {
                // The size is the exact sum of the seven pieces, so array() returns a fully filled
                // buffer.
                ByteBuffer byteBuffer = ByteBuffer.allocate(1 + hashData.version.versionIdentifier.length + 1 + cost.length + 1 + encodedSalt.length + encodedHash.length);
                byteBuffer.put((byte) '$');//0x24
                byteBuffer.put(hashData.version.versionIdentifier);
                byteBuffer.put((byte) '$');
                byteBuffer.put(cost);
                byteBuffer.put((byte) '$');
                byteBuffer.put(encodedSalt);
                byteBuffer.put(encodedHash);
                return byteBuffer.array();
            } finally {
                // This wipes only the temporary arrays, after they have been copied or a put has
                // failed, and leaves the returned array intact.
                Bytes.wrapNullSafe(encodedSalt).mutable().secureWipe();
                Bytes.wrapNullSafe(encodedHash).mutable().secureWipe();
                Bytes.wrapNullSafe(cost).mutable().secureWipe();
            }
        }
    }

}
