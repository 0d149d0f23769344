/*
 * Binds ProvisioningViewModel.onOpenMultimediaWizard as a zero-argument callback; invoke casts the
 * held receiver to the view model, then calls the method.
 */
package com.miratra.mdm.ui.screens.provisioning

internal class OpenMultimediaWizardRef(receiver: Any?) : kotlin.jvm.internal.FunctionReferenceImpl(0, receiver, com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel::class.java, "onOpenMultimediaWizard", "onOpenMultimediaWizard()V", 0), kotlin.jvm.functions.Function0<Any?> { override fun invoke(): Any? = (receiver as com.miratra.mdm.ui.screens.provisioning.ProvisioningViewModel).onOpenMultimediaWizard() }
