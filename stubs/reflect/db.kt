// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package db

typealias g = kotlin.reflect.jvm.internal.impl.types.error.ErrorType
