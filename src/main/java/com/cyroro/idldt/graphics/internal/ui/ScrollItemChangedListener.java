/*
 * Callbacks a list sends when an item is selected, gains focus, or the pointer leaves.
 */
package com.cyroro.idldt.graphics.internal.ui;

public	interface ScrollItemChangedListener {
	public	void itemSelected(String itemName, int itemIndex);
	public	void itemReceivedFocus(String itemName, int itemIndex);
	public	void	mouseExitedItem();
}
