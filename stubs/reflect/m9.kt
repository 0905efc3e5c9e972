// Stand-in: a shrunk kotlin-reflect name that MiscUtils uses, handed on to kotlin-reflect.
package m9

typealias h_2 = kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
