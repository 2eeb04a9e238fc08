package de.lanvovik.android.squeezecommander.mainmenu;

import java.util.Stack;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;

/**
 * Pairs a navigation stack with the PlayerModel node it belongs to.
 */
final class NavigationState {
	Stack stack;
	PlayerModel node;
	public NavigationState(Stack stack, PlayerModel node) {
		this.stack=stack;
		this.node=node;
	}
}
