package com.miratra.mdm.kiosk.ui

/**
 * Letter layout of [KioskOnScreenKeyboard]: Latin (with caps) or Hebrew.
 */
enum class KeyboardLayout { LATIN, HEBREW }
