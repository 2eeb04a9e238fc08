/*
 * Looks up a host's hardware address. It resolves the host to an IP address, then scans the kernel
 * ARP table for a row holding that address. Any failure, from an unknown name to an unreadable
 * table, ends in null.
 */
package de.lanvovik.android.commons.net;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;

/**
 * Finds the MAC address of a host on the local network, for wake-on-LAN, from the kernel's ARP
 * table.
 */
public final class HostResolver {

    static String arpTable = "/proc/net/arp";

    private HostResolver() {
    }

    /** The MAC as "aa:bb:cc:dd:ee:ff", or null when the host is unknown or not in the ARP table. */
    public static String resolveMac(String host) {
        try {
            // The lookup may query DNS. Its text form is what the table's first column holds, so
            // either a name or an address works as input.
            String ip = InetAddress.getByName(host).getHostAddress();
            BufferedReader in = new BufferedReader(new FileReader(arpTable));
            try {
                // columns: IP address, HW type, Flags, HW address, Mask, Device
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    String[] fields = line.trim().split("\\s+");
                    // A row needs at least four fields. A row whose hardware address is all zeros
                    // is passed over, and the scan goes on.
                    if (fields.length > 3 && fields[0].equals(ip) && !"00:00:00:00:00:00".equals(fields[3])) {
                        return fields[3].toLowerCase();
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // unknown host or no ARP table
        }
        return null;
    }
}
