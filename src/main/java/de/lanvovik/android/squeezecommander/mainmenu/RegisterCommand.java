/*
 * Menu item of type 10, which MainMenuList sends to the server found from its label and count. The
 * server constructor uses the host as label and the port as count, with a "register" command and a
 * "service:SN" param.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.common.ArrayUtils;
import de.lanvovik.common.Sha1Utils;

public final class RegisterCommand extends MenuItem2 {

	private String label;
	private int count;
	
	public RegisterCommand(ServerModel server) {
		this(server.getHost(), server.getPort(), null, new String[] {"register"}, new String[] {"service:SN"});
	}
	
	public RegisterCommand(String label, int count, String text, String[] cmd, String[] params) {
		super(10, label, text, 0, null, cmd, params);
		this.label = label;
		this.count = count;
	}

	@Override
	public String[] getCommands() {
		return super.getCommands();
	}
	
	@Override
	public String[] getParams() {
		String[] params = super.getParams();
		
		// When "new_password" appears in the params or commands, a client id and signature are
		// added. The signature is the SHA-1 hex of "client_id", id, "email", email, "password",
		// password and salt joined in that order, with email and password read from their "email:"
		// and "password:" params.
		if (ArrayUtils.anyEquals(params, "new_password") || ArrayUtils.anyEquals(getCommands(), "new_password")) {
			String client_id = "YOUR_CLIENT_ID";
			String salt = "YOUR_SIGNATURE_SALT";
			String email = ArrayUtils.valueAfterPrefix(params, "email:");
			String password = ArrayUtils.valueAfterPrefix(params, "password:");
			String sig = Sha1Utils.sha1Hex("client_id" + client_id + "email" + email + "password" + password + salt);
			
			params=ArrayUtils.concat(params, new String[] {"client_id:" + client_id, "sig:" + sig});
		}
		return params;
	}

	public String getLabel() {
		return label;
	}

	public int getCount() {
		return count;
	}
	
}
