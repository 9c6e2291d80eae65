/*
 * Callback handed the BasePropertyAction whose property menu is about to show.
 */
package com.cyroro.idldt.graphics.actions;

public interface IPropMenuAboutToShowListener {
	void propMenuAboutToShow(BasePropertyAction action);
}
