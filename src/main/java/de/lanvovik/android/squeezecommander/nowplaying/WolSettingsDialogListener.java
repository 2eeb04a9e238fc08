/*
 * Applies the WOL dialog's input to a server. It stores the two flags and the MAC address, saves
 * them in the settings and starts a load. A toast warns when WOL is on but the MAC is invalid.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.util.Strings;

final class WolSettingsDialogListener implements DialogInterface.OnClickListener {
	private WolMacDialogClickListener host;
	private CheckBox firstBox;
	private CheckBox secondBox;
	private EditText textInput;
	
	WolSettingsDialogListener(WolMacDialogClickListener host, CheckBox firstBox, CheckBox secondBox, EditText textInput) {
		this.host = host;
		this.firstBox = firstBox;
		this.secondBox = secondBox;
		this.textInput = textInput;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The server is reached through the host's context menu listener, which holds both the
		// server and the controller.
		host.item.item.setWakeOnLan(firstBox.isChecked());
		host.item.item.setWakeOnLanSent(secondBox.isChecked());
		host.item.item.setMacAddress(textInput.getText().toString());
		SqueezeCommander.getSettings().putWolSettings(
				host.item.controller.activity,
				host.item.item);
		// With WOL on, a server of type 0 is also added to the additional servers in the settings.
		if(host.item.item.isWakeOnLan()&&host.item.item.getServerType()==0) {
			SqueezeCommander.getSettings().addAdditionalServer(
					host.item.controller.activity, host.item.item);
		}
		// The load starts before the MAC check, so an invalid address is still saved and only
		// warned about, not rejected.
		SqueezeCommander.notifyLoadStart();

		if(!host.item.item.hasValidMac() && host.item.item.isWakeOnLan()) {
			Toast.makeText(
					host.item.controller.activity,
					Strings.getFormattedString(R.string.WOL_MAC_INVALID,
							host.item.item.getMacAddress(false)),
					Toast.LENGTH_LONG).show();
		}
	}
}
