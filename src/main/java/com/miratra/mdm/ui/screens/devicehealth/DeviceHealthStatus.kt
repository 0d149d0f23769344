package com.miratra.mdm.ui.screens.devicehealth

/** The outcome of one health check: CHECK_FAILED when the check threw, UNKNOWN when it could not run. */
enum class DeviceHealthStatus { ACTIVE, INACTIVE, CHECK_FAILED, UNKNOWN }
