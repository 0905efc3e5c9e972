// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package cb

import kotlin.reflect.jvm.internal.impl.types.checker.KotlinTypeChecker

typealias l_2 = KotlinTypeChecker

object c_2 {
    val a: Any = KotlinTypeChecker.DEFAULT
}
