package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.GestureDetector;

/**
 * Receiver of a menu's window type, navigation, dismiss and back requests.
 */
public interface MenuView {

	public void setWindowType(int windowType);

	public void navigate(MenuItem2 item);

	public void dismiss();
	
	public GestureDetector getGestureDetector();
	
	public void goBack();
}
