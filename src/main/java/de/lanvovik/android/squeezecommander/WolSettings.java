/*
 * Holds a name, wake-on-LAN and MAC auto-detect flags and a port as package-visible fields;
 * toString prints the name under the label mac.
 */
package de.lanvovik.android.squeezecommander;

final class WolSettings {

  private AppSettings settings;
  String name;
  boolean wakeOnLan;
  boolean macAutoDetect;
  int port;
  
  public WolSettings(AppSettings settings, String name, boolean wakeOnLan, boolean macAutoDetect, int port) {
    this.settings = settings;
    this.name = name;
    this.wakeOnLan = wakeOnLan;
    this.macAutoDetect = macAutoDetect;
    this.port = port;
  }
  
  @Override
  public final String toString() {
    return "WOL-Settings: mac="+name+", p="+port+", e="+wakeOnLan+", m="+macAutoDetect;
  }
}
