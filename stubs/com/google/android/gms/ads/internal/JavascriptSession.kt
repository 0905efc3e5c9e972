// Stand-in: the ad library's JavaScript-session pieces that MiscUtils uses; no ad library can be had here.
package com.google.android.gms.ads.internal

import java.security.Provider
import java.util.AbstractMap

interface SessionCallback {
    fun onSessionEnd(session: Any?)
}

interface EngineFactory {
    fun getInstance(name: String?, provider: Provider?): Any?
}

interface oj2

class EventHandler

// The JavaScript engine a session registers its event handlers on
class JsEngine {
    val handlers = HashMap<String, EventHandler>()

    fun unregisterEventHandler(name: String, handler: EventHandler) {
        handlers.remove(name, handler)
    }
}

class JavascriptSession(val engine: JsEngine) {
    val eventHandlers: MutableSet<AbstractMap.SimpleEntry<String, EventHandler>> = HashSet()
}
