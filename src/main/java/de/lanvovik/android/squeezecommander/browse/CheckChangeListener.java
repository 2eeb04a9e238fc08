/*
 * Writes a row's checkbox state into the owning adapter's SelectionAdapter selection array, at the
 * row position fixed when the listener was created.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.widget.CompoundButton;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    private PlaylistTracksAdapter adapter;
    private int position;

    CheckChangeListener(PlaylistTracksAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // A null selection or a position past its end is ignored.
        if ((adapter.owner.selection != null) && (adapter.owner.selection.length > position)) {
            adapter.owner.selection[position] = isChecked;
        }
    }
}
