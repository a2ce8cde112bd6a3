// Stand-in for the WASP transport utilities (com.garnetor.transport.util).
package com.garnetor.transport.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Host name resolution.
 */
public class Resolve {
    /**
     * @param host host name or address
     * @return true if the host is this machine
     */
    public static boolean isLocal(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() || address.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(address) != null;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * @return true if the two names are one machine
     */
    public static boolean equals(String host1, String host2) {
        if (host1.equalsIgnoreCase(host2)) {
            return true;
        }
        if (isLocal(host1) && isLocal(host2)) {
            return true;
        }
        try {
            return InetAddress.getByName(host1).equals(InetAddress.getByName(host2));
        } catch (IOException ex) {
            return false;
        }
    }
}
