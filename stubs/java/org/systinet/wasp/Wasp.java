// Stand-in for the WASP runtime (org.systinet.wasp): sets up the instances
// the transports use; the message server behind them is a stand-in too.
package org.systinet.wasp;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.garnetor.transport.TransportRepository;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspInternalException;

/**
 * Sets up and takes down the WASP runtime.
 */
public class Wasp {
    private static final Logger root = Logger.getLogger("com.garnetor");

    /**
     * Sets the runtime up: the transport repository, the servlet data
     * thread-local and the debug level (garnetor.debug.level, a
     * java.util.logging level).
     *
     * @param env runtime settings
     * @throws WaspInternalException a setting is wrong
     */
    public static void init(Map env) {
        String level = (String) env.get("garnetor.debug.level");

        if (level != null) {
            try {
                root.setLevel(Level.parse(level));
            } catch (IllegalArgumentException ex) {
                throw new WaspInternalException("bad garnetor.debug.level: " + level);
            }
        }
        Context.setInstance("org.garnetor.transport.TransportRepository",
                new TransportRepository());
        Context.setInstance("threadlocal:ServletData", new ThreadLocal());
    }

    /**
     * Takes the runtime down.
     */
    public static void destroy() {
        Context.setInstance("org.garnetor.transport.TransportRepository", null);
        Context.setInstance("threadlocal:ServletData", null);
    }
}
