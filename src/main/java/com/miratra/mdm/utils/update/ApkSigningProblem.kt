package com.miratra.mdm.utils.update

/** Why an in-place APK update was refused; null stands for accepted. */
internal enum class ApkSigningProblem {
    /** The installed package has no readable signature, so it cannot be judged. */
    INSTALLED_SIGNATURE_MISSING,
    /** The APK being installed has no readable signature, so no key can be compared to the installed package. */
    ARCHIVE_SIGNATURE_MISSING,
    /**
     * Both sets were read, but the archive's signers do not continue the installed ones.
     */
    SIGNATURE_MISMATCH
}
