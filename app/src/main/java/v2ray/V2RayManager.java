/*
 * Holds the built V2Ray config and a softly referenced controller, shared statically.
 */
package v2ray;

import java.lang.ref.SoftReference;

import util.ConfigBuilder;

public final class V2RayManager {

    public static ConfigBuilder.ConfigResult config;
    public static SoftReference<V2RayController> controllerRef;
}
