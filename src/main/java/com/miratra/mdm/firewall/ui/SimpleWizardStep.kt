package com.miratra.mdm.firewall.ui

/**
 * Declaration order fixes each step's ordinal.
 */
private enum class SimpleWizardStep { CHOOSE_APP, CHOOSE_METHOD, MANUAL, CAPTURE }
