/*
 * Holds one server's connection details: host, port, name, credentials, MAC address and state.
 * Identity rests on host and port alone. equals and hashCode ignore every other field, so two
 * servers that differ only in name or credentials are equal. The MAC address is checked against
 * one shared, locked regex matcher. getAuthToken builds a token only when both credentials are
 * non-empty, and getState creates its Version lazily.
 */
package de.lanvovik.squeezer;

import de.lanvovik.common.NetworkUtils;
import de.lanvovik.player.json.Base64Encoder;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Server implements Serializable {              
                               
        /**
         * Six colon-separated groups of one or two hex digits in any letter case, e.g.
         * "0:1a:2B:3c:4d:5e"; matches() in isValidMac requires the whole string to fit.
         */
        private static final Pattern MAC_PATTERN = Pattern.compile("[0-9a-f]{1,2}:[0-9a-f]{1,2}:[0-9a-f]{1,2}:[0-9a-f]{1,2}:[0-9a-f]{1,2}:[0-9a-f]{1,2}", Pattern.CASE_INSENSITIVE);
        /**
         * Returned by getMacAddress when no address is set, and rejected by isValidMac.
         */
        private static final String MAC_ADDR_BROADCAST = "00:00:00:00:00:00";
        
        private long timestamp;
        private String macAddress;                                                      // MAC address
        private String name;                                                    // server name
        /**
         * Static fields initialize in textual order, so MAC_PATTERN must stay declared above this
         * line or the matcher call fails with a null pattern. One Matcher is shared by all
         * instances, hence the lock in isValidMac.
         */
        private static final Matcher macMatcher = MAC_PATTERN.matcher("");              // reused MAC address matcher
        private String username;                                        // Authentication credentials username
        private String password;                                        // Authentication credentials password
        private String host;                                    // host
        private int port;                                               // port
        private int flags;
        private Version state;
        private boolean connected = false;                       // Is server connected?

        /**
         * Every public constructor funnels here with null credentials; only the flags value
         * differs.
         */
        private Server(String host, String name, int port, int flags){
                this.host = host;
                this.name = name;
                this.port = port;
        		this.username = null;
        		this.password = null;
        		this.flags = flags;
        }
        
        /**
         * The byte and char parameters only select an overload and are never read. This form and
         * the three-argument form give flags 5; the char form gives 0.
         */
        public Server(String host, String name, int port, byte b){
        	this(host, name, port , (int) 5);
        }

        public Server(String host, String name, int port, char dummy){
            this(host, name, port , (int) 0);
        }

        public Server(String host, String name, int port){
            this(host, name, port , (int) 5);
        }
        
        public final String getHost() {
                return host;
        }

        public final String getName() {
                return name;
        }

        public final void setName(final String newName) {
        		name = newName;
        }
        
        public final int getPort() {
                return port;
        }

        public final void setFlags(int flags){
        	this.flags = flags;
        }
        
        public final void setTimestamp(final long timestamp) {
                this.timestamp = timestamp;
        }

        public final String getUsername() {
                return username;
        }

        public final void setUsername(String username) {
                this.username = username;
        }

        public final String getPassword() {
                return password;
        }

        public final void setPassword(String password) {
                this.password = password;
        }

        public final Version getState() {
                // Never returns null, even after setState(null), because a fresh Version is
                // created on demand.
                if (state == null) state = new Version();
                return state;
        }

        public final void setState(final Version state) {
                this.state = state;
        }

        @Override
        public final boolean equals(final Object obj) {
                if (obj == null || !(obj instanceof Server)) return false;
                final Server other = (Server) obj;
                if (!NetworkUtils.equalsNullSafe(host, other.host)) return false;
                // The two int ports are boxed for equalsNullSafe.
                if (!NetworkUtils.equalsNullSafe(port, other.port)) return false;
                return true;
        }

        @Override
        public final int hashCode() {
                // Mixes the same two fields that equals compares, so equal servers get equal
                // hashes. Example: port 9000 with a null host gives 1000003 * 9000 = 9000027000,
                // which wraps in int arithmetic to 410092408.
                int result = 1000003 * port;
                result += host != null ? host.hashCode() : 0;
                return result;
        }

        public static boolean isMySqueezeboxHost(String host) {
                if (host == null) return false;
                // A plain suffix test after lowercasing, so any letter case in the host matches; a
                // null host returns false.
                return (host.toLowerCase()).endsWith("mysqueezebox.com");
        }

        public final boolean isMySqueezebox() {
                return isMySqueezeboxHost(host);
        }

        public final String getMacAddress() {
                // Never returns null: an unset or empty address yields MAC_ADDR_BROADCAST.
                return (macAddress != null && macAddress.length() != 0) ? macAddress : MAC_ADDR_BROADCAST;
        }

        public final void setMacAddress(final String addr) {
                macAddress = addr;
        }

        public final boolean hasValidMacAddress() {
                // Checks the stored field rather than getMacAddress, so an unset address counts as
                // invalid instead of becoming the fallback.
                return isValidMac(macAddress);
        }

        private static boolean isValidMac(final String mac) {
                // Null, empty and the fallback constant are rejected without touching the shared
                // matcher.
                boolean valid = (mac != null && mac.length() > 0 && !MAC_ADDR_BROADCAST.equals(mac));
                if (valid) {
                        // validate against the regex
                        synchronized (macMatcher) {
                                macMatcher.reset(mac);
                                valid = macMatcher.matches();
                        }
                }
                return valid;
        }

        @Override
        public final String toString() {
                final StringBuilder sb = new StringBuilder();
                // When a password is set it prints as ****, otherwise as null; the username is
                // printed as is.
                sb.append("Server: ").append(this.name).append(", ").append(this.host).append(":").append(this.port).append(", c=").append(username).append("/")
                .append(password == null ? null : "****");
                return sb.toString();
        }

        public final void setConnected(final boolean connected) {
                this.connected = connected;
        }

        public final String getAuthToken() {
                // Both username and password must be non-empty, otherwise there is no token.
                if (username == null || username.length() == 0 || password == null || password.length() == 0)
                	return null;
                // Joins the credentials as username:password, the form HTTP Basic authentication
                // uses; "a" and "b" give "a:b" before encoding.
                return Base64Encoder.encode(this.username + ":" + this.password);
        }
}
