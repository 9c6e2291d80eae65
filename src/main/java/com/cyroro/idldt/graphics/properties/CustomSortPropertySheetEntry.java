/*
 * Gives the property sheet two names per row: the prefixed name for ordering and the stripped name
 * for display.
 */
package com.cyroro.idldt.graphics.properties;

import org.eclipse.ui.views.properties.PropertySheetEntry;

/**
 * A property sheet entry that sorts by the descriptor's display name, which PropertySource
 * prefixes with the 4-digit order of the XML ("0007:Colour"), and shows the name after that
 * prefix. Its child entries are of the same class.
 */
public class CustomSortPropertySheetEntry extends PropertySheetEntry {

	@Override
	protected PropertySheetEntry createChildEntry() {
		return new CustomSortPropertySheetEntry();
	}

	public String getSortName() {
		return super.getDisplayName();
	}

	@Override
	public String getDisplayName() {
		String name = super.getDisplayName();
		// Everything after the first colon is shown. A name with no colon gives index 0 and is
		// shown whole.
		return name.substring(name.indexOf(':') + 1);
	}
}
