// Stand-in for the WASP runtime (org.garnetor.wasp).
package org.garnetor.wasp;

import java.util.HashMap;
import java.util.Map;

/**
 * The runtime's instances, by name.
 */
public class Context {
    private static final Map instances = new HashMap();

    /**
     * @param name instance name
     * @return the runtime's instance of that name, or null
     */
    public static synchronized Object getInstance(String name) {
        return instances.get(name);
    }

    /**
     * @param name instance name
     * @param instance the instance, or null to remove it
     */
    public static synchronized void setInstance(String name, Object instance) {
        if (instance == null) {
            instances.remove(name);
        } else {
            instances.put(name, instance);
        }
    }
}
