/*
 * Groups a user name and password, held in package-visible fields, together with an AppSettings
 * reference.
 */
package de.lanvovik.android.squeezecommander;

final class Credentials {

  private AppSettings settings;
  String user;
  String password;
  
  public Credentials(AppSettings settings, String user, String password) {
    this.settings = settings;
    this.user = user;
    this.password = password;
  }
  
  @Override
  public final String toString() {
    return "Creds: u="+user+", p="+password;
  }
}
