// Stand-in: the ad library's logger that MiscUtils uses; no ad library can be had here.
package e5

import java.util.logging.Logger

object d1_2 {
    fun h(message: String) = Logger.getLogger("ads").info(message)
}
