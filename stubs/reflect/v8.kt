// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package v8

typealias l_2 = (kotlin.reflect.jvm.internal.impl.types.UnwrappedType) -> Boolean
