/*
 * Orders property sheet rows by each entry's sort name, compared with the sorter's locale-aware
 * collator.
 */
package com.cyroro.idldt.graphics.properties;

import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetSorter;

class MySorter	extends PropertySheetSorter
{
	public int compare(IPropertySheetEntry entryA, IPropertySheetEntry entryB)
	{
		// Every entry handed to this sorter must be a CustomSortPropertySheetEntry, or the cast
		// throws.
		CustomSortPropertySheetEntry customEntryA = 
			(CustomSortPropertySheetEntry)entryA;
		
		CustomSortPropertySheetEntry customEntryB = 
			(CustomSortPropertySheetEntry)entryB;
		
		return getCollator().compare(
							customEntryA.getSortName(),
							customEntryB.getSortName());
	}
}
