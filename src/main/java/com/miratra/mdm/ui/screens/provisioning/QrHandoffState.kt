package com.miratra.mdm.ui.screens.provisioning

/**
 * State of the QR handoff: the payload shown as a scannable code and where the APK is hosted.
 *
 * [deliveries] mirrors the local APK server's delivery count.
 */
data class QrHandoffState(
  val status: QrHandoffStatus,
  val payload: String? = null,
  val host: String? = null,
  val port: Int? = null,
  val isHotspot: Boolean = false,
  val deliveries: Int = 0,
)
