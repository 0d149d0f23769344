package com.miratra.mdm.ministore.install

/**
 * Outcome of an uninstall: a revert can succeed while leaving the app
 * installed (back to its factory version), which must not be reported as
 * "removed".
 */
enum class UninstallOutcome { REMOVED, REVERTED_TO_FACTORY_VERSION }
