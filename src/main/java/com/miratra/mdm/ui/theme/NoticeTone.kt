package com.miratra.mdm.ui.theme

/** Semantic tone of a notice. */
enum class NoticeTone { INFO, SUCCESS, WARNING, ERROR }
