// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package w8

fun a_2(array: Array<Any?>): Iterator<Any?> = array.iterator()
