/*
 * Immutable pairing of a host string with a port number.
 */
package de.lanvovik.android.squeezecommander;

public final class HostPort {

  public final String host;
  public final int port;
  
  public HostPort(String host, int port) {
    this.host = host;
    this.port = port;
  }

}
