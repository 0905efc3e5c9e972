// Stand-in: the ad library's logger that MiscUtils uses; no ad library can be had here.
package com.google.android.gms.ads.internal

import java.util.logging.Logger

object AdLog {
    fun info(message: String) = Logger.getLogger("ads").info(message)
}
