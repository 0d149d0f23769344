/*
 * Exposes ProvisioningViewModel.onOpenQrHandoff as a bound no-argument callback: invoke casts its
 * receiver to the view model and calls it.
 */
package com.miratra.mdm.ui.screens.provisioning

internal class OpenQrHandoffRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(0, receiver, com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel::class.java, "onOpenQrHandoff", "onOpenQrHandoff()V", 0), kotlin.jvm.functions.Function0<Any?> { override fun invoke(): Any? = (receiver as com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel).onOpenQrHandoff() }
