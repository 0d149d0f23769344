package com.miratra.mdm.ui.theme

/** Visual style of a chip. */
enum class ChipStyle { SOLID, TINTED }
