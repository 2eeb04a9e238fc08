/*
 * OK handler of the auto-mute dialog. It stores the number picker's current value as the auto-mute
 * percentage, passing the preferences activity to the settings call.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.content.DialogInterface;

import de.lanvovik.android.commons.widgets.NumberPicker;

final class AutoMutePercentListener implements DialogInterface.OnClickListener {
    private SqueezePreferences preferences;
    private NumberPicker picker;
    
    AutoMutePercentListener(final SqueezePreferences preferences, final NumberPicker picker) {
        this.preferences = preferences;
        this.picker = picker;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        preferences.settings.setAutoMutePercent(preferences, picker.getCurrent());
    }
}
