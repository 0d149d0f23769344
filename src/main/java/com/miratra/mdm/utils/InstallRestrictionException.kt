/*
 * Exception type with a message and an optional cause, which defaults to null.
 */
package com.miratra.mdm.utils

class InstallRestrictionException(message: String, cause: Throwable? = null) :
    Exception(message, cause)
