/*
 * Final class with no members, carrying no state or behaviour.
 */
package de.lanvovik.android.squeezecommander;

public final class EmptyHolder {

}
