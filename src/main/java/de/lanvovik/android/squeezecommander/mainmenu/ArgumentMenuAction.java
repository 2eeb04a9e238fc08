/*
 * Menu item that carries one string argument next to its title and passes type code 5 to
 * MenuItem2.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

public final class ArgumentMenuAction extends MenuItem2 {
	private String argument;

	public ArgumentMenuAction(String title, String argument) {
		super(5, title);
		this.argument = argument;
	}

	public final String getArgument() {
		return this.argument;
	}

}
