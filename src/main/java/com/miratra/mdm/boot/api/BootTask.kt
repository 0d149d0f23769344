package com.miratra.mdm.boot.api

/** One piece of work that MainService runs after the device has booted. */
interface BootTask {
    suspend fun onBootCompleted()
}
