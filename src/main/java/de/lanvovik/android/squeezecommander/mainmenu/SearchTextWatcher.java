/*
 * Copies each changed text into the target node's initialText, so the node holds what was last
 * typed; the before and after callbacks do nothing.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.text.Editable;
import android.text.TextWatcher;

import de.lanvovik.android.squeezecommander.menu.MenuNode;

final class SearchTextWatcher implements TextWatcher {

    MenuNode target;

    public SearchTextWatcher(MenuNode target) {
        this.target = target;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        target.initialText = s.toString();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
