/*
 * Two-case result: a package name with version code, or an error message.
 */
package com.miratra.mdm.utils

sealed class UpdateVerificationResult {
    data class Success(val packageName: String, val versionCode: Long) : UpdateVerificationResult()
    data class Failure(val errorMessage: String) : UpdateVerificationResult()
}
