/*
 * Builds a self-signed X.509 certificate for an RSA key pair: the same name is both subject and
 * issuer, and the pair's own private key signs it with SHA256withRSA.
 */
package com.miratra.mdm.provisioning.adb

import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.math.BigInteger
import java.security.KeyPair
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Date

/** Creates a self-signed X.509 client certificate for an RSA key pair. */
object AdbClientCertificate {
    /**
     * 7,300 days is 630,720,000,000 ms; the L suffix keeps the product in Long, since it overflows
     * Int.
     */
    private const val VALIDITY_MS = 7_300L * 24 * 60 * 60 * 1_000
    private const val BACKDATE_MS = 24L * 60 * 60 * 1_000
    private const val SUBJECT = "CN=A Bloq local provisioning"
    private const val SIGNATURE_ALGORITHM = "SHA256withRSA"

    fun create(keyPair: KeyPair): X509Certificate {
        // Backdating one day keeps the certificate valid for a peer whose clock runs behind this
        // device's.
        val notBefore = Date(System.currentTimeMillis() - BACKDATE_MS)
        val notAfter = Date(System.currentTimeMillis() + VALIDITY_MS)
        val subject = X500Name(SUBJECT)
        // The serial is a non-negative random value below 2^64.
        val builder = JcaX509v3CertificateBuilder(
            subject,
            BigInteger(64, SecureRandom()),
            notBefore,
            notAfter,
            subject,
            keyPair.public
        )
        val signer = JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(keyPair.private)
        return JcaX509CertificateConverter().getCertificate(builder.build(signer))
    }
}
