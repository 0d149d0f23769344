package com.miratra.mdm.ministore.install

/** The update is signed by another key than the installed app, so Android refuses it as an update. */
class UpdateSignatureMismatchException(message: String, cause: Throwable? = null) : Exception(message, cause)
