package com.miratra.mdm.ministore.play

import javax.inject.Inject
import javax.inject.Singleton

/** HTTP transport of the Play calls. */
@Singleton
class GPlayHttpClient @Inject constructor() {
    // H-A
}
