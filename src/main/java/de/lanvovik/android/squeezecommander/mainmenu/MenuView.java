package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.GestureDetector;

/**
 * Receiver of a menu's page, navigation, dismiss and refresh requests.
 */
public interface MenuView {

	public void showPage(int pageId);

	public void navigate(MenuItem2 item);

	public void dismiss();
	
	public GestureDetector getGestureDetector();
	
	public void refresh();
}
