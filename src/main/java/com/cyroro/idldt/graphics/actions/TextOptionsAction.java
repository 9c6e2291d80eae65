/*
 * Lets the user preview and apply font family, font style and font size to every selected text
 * object through two cascade menus, plus a transparency slider. saveProperties records each
 * selected object's current FONT_INDEX, FONT_SIZE and FONT_STYLE values in three SavedProp lists
 * and shows the first value found on the cascades. Hovering an item writes the value straight to
 * the objects as a preview. Selecting an item commits it through setPropertyValue2 with the saved
 * original value and then re-saves. Closing a cascade restores the saved lists, which undoes any
 * preview that was not committed.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.internal.ui.CascadeMenuCloseListener;
import com.cyroro.idldt.graphics.internal.ui.LabelCascade;
import com.cyroro.idldt.graphics.internal.ui.ScrollItemChangedListener;
import com.cyroro.idldt.graphics.messages.Messages;
import com.cyroro.idldt.graphics.properties.MyComboBoxPropertyDescriptor;
import com.cyroro.idldt.graphics.properties.Property;
import com.cyroro.idldt.graphics.properties.PropertyCollector;
import com.cyroro.idldt.graphics.properties.PropertySource;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;

public class TextOptionsAction extends BasePropertyAction {

	protected static final String FONT_INDEX = "FONT_INDEX";
	protected static final String TEXT_COLOR = "TEXT_COLOR";
	protected static final String LABEL_COLOR = "LABEL_COLOR";
	/**
	 * The key is "FONT_SIZE", not the constant's name, and size values are stored as strings
	 * rather than indices.
	 */
	protected static final String TEXT_SIZE = "FONT_SIZE";
	public static final String FONT_STYLE = "FONT_STYLE";
	public static final String TRANSPARENCY = "TRANSPARENCY";

	protected LabelCascade m_fontCascade;
	protected LabelCascade m_sizeCascade;

	/**
	 * Each list holds the values captured at the last save, one entry per selected object that had
	 * the property. restoreSavedPropValues writes them back, and getOrigValue reads them to supply
	 * the original value on commit.
	 */
	protected ArrayList<SavedProp> m_savedTextFonts = new ArrayList<SavedProp>(); 
	protected ArrayList<SavedProp> m_savedTextSizes = new ArrayList<SavedProp>(); 
	protected ArrayList<SavedProp> m_savedTextStyles = new ArrayList<SavedProp>(); 

	public TextOptionsAction(ToolBar toolBar, PropertyCollector propCollector) {
		// Only the two color keys are handed to the base class; font, size and style are tracked
		// by this class's own lists.
		super(toolBar, propCollector, new String[]{TEXT_COLOR,LABEL_COLOR}, Messages.EmbeddedVis_Text);
		setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/font24.png"));
		setToolTipText(Messages.TextOptionsAction_0);
	}

	@Override
	protected Rectangle getActionBounds() {
		return super.getActionBounds(this);
	}

	/**
	 * Clears the list first so entries from an earlier selection never survive. Objects returning
	 * null for FONT_INDEX are skipped. For fonts null, 2, 5 the list gets two entries and the
	 * cascade shows index 2. m_fontCascade must already exist, so createFontCascade has to run
	 * before this.
	 */
	protected void saveTextFonts() {
		m_savedTextFonts.clear();
		StructuredSelection selection = ((StructuredSelection)m_propCollector.getSelection());
		if (selection.isEmpty())
			return;
		// Set first font to button
		boolean bNotSet = true;
		for (Object source : selection.toArray()) {
			// save current values
			PropertySource propSource = (PropertySource)source;
			Object value = propSource.getPropertyValue(FONT_INDEX);
			if (value != null) {
				Integer fontIndex = (Integer)value;
				m_savedTextFonts.add(new SavedProp(propSource, FONT_INDEX, fontIndex));
				if (bNotSet) {
					m_fontCascade.setItemIndex(fontIndex);
					bNotSet = false;
				}
			}
		}		
	}
	
	/**
	 * Sizes are strings, so the cascade is positioned by value, for example "12", rather than by
	 * index.
	 */
	protected void saveTextSizes() {
		m_savedTextSizes.clear();
		StructuredSelection selection = ((StructuredSelection)m_propCollector.getSelection());
		if (selection.isEmpty())
			return;
		// Set first size to button
		boolean bNotSet = true;
		for (Object source : selection.toArray()) {
			// save current values
			PropertySource propSource = (PropertySource)source;
			Object value = propSource.getPropertyValue(TEXT_SIZE);
			if (value != null) {
				String sizeValue = (String)value;
				m_savedTextSizes.add(new SavedProp(propSource, TEXT_SIZE, sizeValue));
				if (bNotSet) {
					m_sizeCascade.setItemValue(sizeValue);
					bNotSet = false;
				}
			}
		}			
	}
	
	protected void saveTextStyles() {
		m_savedTextStyles.clear();
		StructuredSelection selection = ((StructuredSelection)m_propCollector.getSelection());
		if (selection.isEmpty())
			return;
		// Set first style to button
		boolean bNotSet = true;
		for (Object source : selection.toArray()) {
			// save current values
			PropertySource propSource = (PropertySource)source;
			Object value = propSource.getPropertyValue(FONT_STYLE);
			if (value != null) {
				// The raw value is converted by getIntegerValue, so both the saved entry and the
				// cascade receive an Integer.
				Integer intValue = getIntegerValue(value);
				m_savedTextStyles.add(new SavedProp(propSource, FONT_STYLE, intValue));
				if (bNotSet) {
					// Style is shown on the font cascade; there is no separate style cascade.
					m_fontCascade.setFontStyleValue(intValue);
					bNotSet = false;
				}
			}
		}					
	}	

	@Override
	protected void createContents() {
		// The font cascade is built and added to m_cascadeLabels before the size cascade, so it
		// comes first in that list.
		super.createContents();
		// Create cascade menu for Font Size and Font Family
		createFontCascade();
		createSizeCascade();
		// Create transparency slider
		createAlphaSlider(TRANSPARENCY);
	}

	protected void createSizeCascade() {
		m_sizeCascade = new LabelCascade(m_shell, Messages.TextOptionsAction_3, getMouseTrackListenerForShellClose());
		createSizeMenu(m_sizeCascade);
		m_cascadeLabels.add(m_sizeCascade);
		// Focus previews a size without committing, and selection commits it. On mouse exit,
		// timerExec(-1, m_timer) cancels any pending run before rescheduling, so the check
		// restarts instead of queuing twice.
		m_sizeCascade.addScrollItemChangedListener(new ScrollItemChangedListener() {
			public void itemReceivedFocus(String itemName, int itemIndex) {
				setTempSize(itemName, itemIndex, false);
			}
			public void itemSelected(String itemName, int itemIndex) {
				setPermSize(itemName, itemIndex);
			}
			public void mouseExitedItem() {
				m_shell.getDisplay().timerExec(-1, m_timer);		
				m_shell.getDisplay().timerExec(CHECK_MOUSE_INTERVAL, m_timer);
			}
		});
		// Apply original property values if cascade menu is closed and no selection has occurred.
		m_sizeCascade.addCloseListener(new CascadeMenuCloseListener() {
			public void menuClosed() {
				// Restores the saved sizes after a committed selection too, but setPermSize has
				// re-saved by then, so the new size is what gets written back.
				restoreSavedPropValues(m_savedTextSizes);				
			}});
	}

	protected void createFontCascade() {
		m_fontCascade = new LabelCascade(m_shell, Messages.TextOptionsAction_4, getMouseTrackListenerForShellClose());
		createFontMenu(m_fontCascade);
		m_cascadeLabels.add(m_fontCascade);
		m_fontCascade.addScrollItemChangedListener(new ScrollItemChangedListener() {
			public void itemReceivedFocus(String itemName, int itemIndex) {
				setTempFont(itemName, itemIndex, false);
			}
			public void itemSelected(String itemName, int itemIndex) {
				// A selection whose name equals FONT_STYLE in any case carries a style value in
				// itemIndex, not a font index.
				if (itemName.equalsIgnoreCase(FONT_STYLE))
					setPermStyle(itemIndex);
				else
					setPermFont(itemName, itemIndex);
			}
			public void mouseExitedItem() {
				m_shell.getDisplay().timerExec(-1, m_timer);		
				m_shell.getDisplay().timerExec(CHECK_MOUSE_INTERVAL, m_timer);
			}
		});
		// Apply original property values if cascade menu is closed and no selection has occurred.
		m_fontCascade.addCloseListener(new CascadeMenuCloseListener() {
			public void menuClosed() {
				// Both lists are restored because a font preview also touches the saved styles
				// through setTempFont.
				restoreSavedPropValues(m_savedTextFonts);				
				restoreSavedPropValues(m_savedTextStyles);				
			}});
	}

	protected void createSizeMenu(LabelCascade cascadeLabel) {
		// Without a collector the cascade gets no size menu.
		if (m_propCollector==null)
			return;
		// 23 fixed point sizes from 8 to 96, aligned with SWT.END.
		String[] sizeNames = new String[] {"8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "32", "36", "40", "44", "48", "54", "60", "66", "72", "80", "88", "96"};
		cascadeLabel.createCascadeMenu(m_shell, sizeNames, SWT.END, false, false, false, false, false);
	}

	protected void createFontMenu(LabelCascade cascadeLabel) {
		if (m_propCollector==null)
			return;
		try {
			StructuredSelection selection = ((StructuredSelection)m_propCollector.getSelection());
			Property fontProperty = null; 
			// Labels come from the first selected object with a FONT_INDEX property, so a label's
			// position matches the FONT_INDEX value it selects. If no object has one, no menu is
			// built.
			for (Object source : selection.toArray()) {
				PropertySource propSource = (PropertySource)source;
				fontProperty = propSource.getProperty(FONT_INDEX);
				if (fontProperty!=null) {
					break;
				}
			}
			if (fontProperty==null)
				return;
			// A failed cast or any other exception lands in the catch below, leaving the cascade
			// without a font menu.
			MyComboBoxPropertyDescriptor propDescr = (MyComboBoxPropertyDescriptor) fontProperty.getPropDescriptor();
			String[] fontNames = propDescr.getLabels();
			cascadeLabel.createCascadeMenu(m_shell, fontNames, SWT.BEGINNING, true, false, false, false, false);
		}
		catch (Exception e) {
			// No font menu is created if the font labels cannot be obtained.
		}
	}

	@Override
	protected void saveProperties() {
		// Fonts are saved before sizes and styles; each save also moves its cascade to the first
		// value found.
		super.saveProperties();
		saveTextFonts();		
		saveTextSizes();
		saveTextStyles();
	}

	@Override
	protected void restoreSavedProperties() {
		super.restoreSavedProperties();
		restoreSavedPropValues(m_savedTextFonts); 
		restoreSavedPropValues(m_savedTextSizes);
		restoreSavedPropValues(m_savedTextStyles);		
	}

	/**
	 * Without bCommit, each object gets a plain setPropertyValue as a preview. With bCommit,
	 * setPropertyValue2 also receives that object's saved original value and a flag that is true
	 * only for the last array element. For objects A, B and C committing "14", A and B get false
	 * and C gets true.
	 */
	protected void setTempSize(String strSize, int sizeIndex, boolean bCommit) {
		StructuredSelection selection = ((StructuredSelection)m_propCollector.getSelection());
		if (selection.isEmpty())
			return;
		Object[] selectionArray = selection.toArray();
		// The last element is compared by identity inside the loop to mark the end of the batch.
		Object lastObject = selectionArray[selectionArray.length - 1];
		for (Object source : selectionArray) {
			PropertySource propSource = (PropertySource)source;
			if (bCommit) {
				String strOrigValue = getOrigValue(propSource, m_savedTextSizes); 
				// Apply TEXT_SIZE property to selected Text objects.
				propSource.setPropertyValue2(TEXT_SIZE, strSize, strOrigValue, source == lastObject);
			}
			else
				propSource.setPropertyValue(TEXT_SIZE, strSize);
		}
	}

	/**
	 * Re-saving after the commit makes later restores, such as on menu close, write back the new
	 * size instead of the old one.
	 */
	public void setPermSize(String strSize, int sizeIndex) {
		setTempSize(strSize,sizeIndex,true);
		saveTextSizes();
		hideMenu();
	}	
	
	protected void setTempFont(String fontName, int fontIndex, boolean bCommit) {
		StructuredSelection selection = ((StructuredSelection)m_propCollector.getSelection());
		if (selection.isEmpty())
			return;
		Object[] selectionArray = selection.toArray();
		Object lastObject = selectionArray[selectionArray.length - 1];
		for (Object source : selectionArray) {
			PropertySource propSource = (PropertySource)source;
			if (bCommit) {
				String strOrigValue = getOrigValue(propSource, m_savedTextFonts);
				// Apply FONT_INDEX property to selected Text objects.
				propSource.setPropertyValue2(FONT_INDEX, new Integer(fontIndex), strOrigValue, source == lastObject);
			}
			else
				propSource.setPropertyValue(FONT_INDEX, new Integer(fontIndex));	
		}
		// Writes the saved styles back after every font change, returning each object's style to
		// its last saved value.
		restoreSavedPropValues(m_savedTextStyles);
	}
	
	protected void setPermFont(String fontName, int fontIndex) {
		setTempFont(fontName, fontIndex, true);
		saveTextFonts();
		hideMenu();
	}	
	
	/**
	 * Unlike sizes and fonts, every object is passed true as the last flag, and the menu stays
	 * open. The styles are re-saved afterward so closing the menu keeps the new style.
	 */
	protected void setPermStyle(int idlStyle) {
		StructuredSelection selection = ((StructuredSelection)m_propCollector.getSelection());
		if (selection.isEmpty())
			return;
		for (Object source : selection.toArray()) {
			// Apply FONT_STYLE property to selected Text objects.
			PropertySource propSource = (PropertySource)source;
			String strOrigValue = getOrigValue(propSource, m_savedTextStyles);
			propSource.setPropertyValue2(FONT_STYLE, new Integer(idlStyle), strOrigValue, true);
		}
		saveTextStyles();
	}

	@Override
	protected void updateActionEnablement() {
		// Enablement is decided by the FONT_INDEX property alone.
		updateActionEnablement(FONT_INDEX);
	}	
}
