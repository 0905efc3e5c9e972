// Stand-in: the shrunk names of kotlin-reflect's descriptors, handed on to kotlin-reflect itself.
package l9

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptorWithTypeParameters
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor

typealias y0_2 = TypeParameterDescriptor
typealias i_2 = ClassifierDescriptorWithTypeParameters
typealias e_2 = ClassDescriptor
typealias f_2 = ClassKind
