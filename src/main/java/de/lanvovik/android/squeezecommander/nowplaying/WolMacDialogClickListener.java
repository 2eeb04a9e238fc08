/*
 * Opens the wake-on-LAN settings dialog for one server. It fills an inflated layout with the
 * server's host and port, a MAC resolved from the host, the stored manual MAC and two checkboxes,
 * and the OK button passes the checkboxes and the manual field to a WolSettingsDialogListener.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.lanvovik.android.commons.net.HostResolver;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.util.Strings;

final class WolMacDialogClickListener implements View.OnClickListener {
	final ContextMenuClickListener item;

	WolMacDialogClickListener(ContextMenuClickListener item) {
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		String mac;
		LayoutInflater inflater = LayoutInflater
				.from(item.controller.activity);
		View iview = inflater.inflate(R.layout.alert_dialog_set_wol_mac,
				null, false);
		TextView dialogText = (TextView) iview.findViewById(R.id.server_url);
		TextView macAuto = (TextView) iview
				.findViewById(R.id.server_automac);
		CheckBox wolEnabled = (CheckBox) iview
				.findViewById(R.id.wol_enabled);
		CheckBox wolManual = (CheckBox) iview
				.findViewById(R.id.wol_manual);
		EditText macManual = (EditText) iview
				.findViewById(R.id.server_mac);
		dialogText.setText(item.item.getHost() + ":"
				+ item.item.getPort());
		// The MAC is resolved each time the dialog opens. A valid result is also stored on the
		// server model as the auto-detected MAC, while an invalid one leaves the model untouched
		// and the label shows a fixed placeholder.
		mac = HostResolver.resolveMac(item.item.getHost());
		if (ServerModel.isValidMac(mac)) {
			item.item.setMacAutoDetect(mac);
			macAuto.setText(mac);
		} else {
			macAuto.setText("00:00:00:00:00:00");
		}
		macManual.setText(item.item.getMacAddress(true));
		wolEnabled.setChecked(item.item.isWakeOnLan());
		wolManual.setChecked(item.item.isWakeOnLanSent());
		AlertDialog.Builder dialog = new AlertDialog.Builder(item.controller.activity);
		// No negative button is added, but the dialog can still be closed with back; in that case
		// only the auto-detected MAC stored above has changed.
		dialog
				.setView(iview)
				.setPositiveButton(Strings.getString(R.string.OK),
						new WolSettingsDialogListener(this, wolEnabled,
								wolManual, macManual)).setTitle(
						item.item.getDisplayName()).create().show();
	}
}
