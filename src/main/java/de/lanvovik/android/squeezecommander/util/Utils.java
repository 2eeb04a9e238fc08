/*
 * Empty final class that declares no members and adds no behavior.
 */
package de.lanvovik.android.squeezecommander.util;

public final class Utils {
}
