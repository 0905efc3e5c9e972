// Stand-in: the ad library's JavaScript-session pieces that MiscUtils uses; no ad library can be had here.
package d6

import java.security.Provider
import java.util.AbstractMap

typealias b12 = NoWhenBranchMatchedException

interface u30 {
    fun e_5(o: Any?)
}

interface l62 {
    fun c(name: String?, provider: Provider?): Any?
}

interface oj2

class dq

// The JavaScript engine a session registers its event handlers on
class JsEngine {
    val handlers = HashMap<String, dq>()

    fun z0(name: String, handler: dq) {
        handlers.remove(name, handler)
    }
}

class ct(val k: JsEngine) {
    val l: MutableSet<AbstractMap.SimpleEntry<String, dq>> = HashSet()
}
