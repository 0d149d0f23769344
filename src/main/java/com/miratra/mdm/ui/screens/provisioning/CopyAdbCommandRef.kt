/*
 * Wraps ProvisioningViewModel.onCopyAdbCommand as a bound zero-argument callback: invoke casts the
 * stored receiver to the view model and calls that method.
 */
package com.miratra.mdm.ui.screens.provisioning

internal class CopyAdbCommandRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(0, receiver, com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel::class.java, "onCopyAdbCommand", "onCopyAdbCommand()V", 0), kotlin.jvm.functions.Function0<Any?> { override fun invoke(): Any? = (receiver as com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel).onCopyAdbCommand() }
