/*
 * A MenuLabel subtype that carries a name and adds no behaviour of its own.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

public final class TitledDivider extends MenuLabel {

    public TitledDivider(String name) {
        super(name);
    }
}
