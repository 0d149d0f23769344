package com.miratra.mdm.firewall.ui

/**
 * Four ordered constants naming the steps of the simple wizard.
 */
internal enum class SimpleWizardStep { CHOOSE_APP, SITE, MANUAL, CAPTURE }
