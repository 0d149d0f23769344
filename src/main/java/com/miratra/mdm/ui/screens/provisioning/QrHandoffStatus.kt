/*
 * Lists the states a QR handoff can be in, held in QrHandoffState.status.
 */
package com.miratra.mdm.ui.screens.provisioning

enum class QrHandoffStatus {
  NO_NETWORK,

  SPLIT_INSTALL,

  FAILED,

  READY,
}
