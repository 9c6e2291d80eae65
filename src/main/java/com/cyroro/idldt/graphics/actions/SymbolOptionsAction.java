/*
 * Builds a toolbar drop-down that edits the symbol properties of every PropertySource in the
 * current selection: a No Fill button, a symbol cascade, a size cascade, a transparency slider,
 * and color handling layered on BasePropertyAction. Hovering a cascade item writes the value with
 * setPropertyValue as a preview. Selecting an item writes it through setPropertyValue2 with the
 * value saved beforehand, then saves the current values again and hides the menu. Closing a
 * cascade passes the values saved by the last save to restoreSavedPropValues. Colors go to
 * SYM_COLOR or SYM_FILL_COLOR depending on each object's symbol index.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.internal.ui.CascadeMenuCloseListener;
import com.cyroro.idldt.graphics.internal.ui.LabelButton;
import com.cyroro.idldt.graphics.internal.ui.LabelCascade;
import com.cyroro.idldt.graphics.internal.ui.ScrollItemChangedListener;
import com.cyroro.idldt.graphics.messages.Messages;
import com.cyroro.idldt.graphics.properties.Property;
import com.cyroro.idldt.graphics.properties.PropertyCollector;
import com.cyroro.idldt.graphics.properties.PropertySource;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;

public class SymbolOptionsAction extends BasePropertyAction {

	protected static final String SYMBOL = "SYMBOL";   //$NON-NLS-1$
	protected static final String _SYMBOL = "_SYMBOL";   //$NON-NLS-1$
	protected static final String SYM_FILL_COLOR = "SYM_FILL_COLOR";   //$NON-NLS-1$
	protected static final String COLOR = "SYM_COLOR";   //$NON-NLS-1$
	protected static final String SYM_FILLED = "SYM_FILLED";   //$NON-NLS-1$
	protected static final String SYM_INDEX = "SYM_INDEX";   //$NON-NLS-1$
	protected static final String SYM_SIZE = "SYM_SIZE";   //$NON-NLS-1$
	protected static final String SYM_TRANSPARENCY = "SYM_TRANSPARENCY";   //$NON-NLS-1$
	
	protected LabelCascade m_symbolCascade;
	protected LabelCascade m_sizeCascade;
	
	protected LabelButton m_NoFillButton;

	protected ArrayList<SavedProp> m_savedNoFillOptions = new ArrayList<SavedProp>();
	protected ArrayList<SavedProp> m_savedSymbols = new ArrayList<SavedProp>();
	protected ArrayList<SavedProp> m_savedSizes = new ArrayList<SavedProp>();

	
	/**
	 * Constructor for SymbolOptionsAction
	 * 
	 * @param toolBar
	 * @param propCollector
	 */
	public SymbolOptionsAction(ToolBar toolBar, PropertyCollector propCollector) {
		// The property-name array handed to the base class holds only SYM_FILL_COLOR.
		super(toolBar,
				propCollector,
				new String[] { SYM_FILL_COLOR },
				Messages.SymbolOptionsAction_27);

		setImageDescriptor(GraphicsPlugin
				.getImageDescriptor("icons/symbol24.png")); //$NON-NLS-1$
		setToolTipText(Messages.SymbolOptionsAction_0);
	}

	protected Rectangle getActionBounds() {
		return super.getActionBounds(this);
    }

	protected void updateActionEnablement() {

		// SYMBOL is tried first; only when no selected object has a visible, sensitive SYMBOL
		// property does _SYMBOL get a chance, and that second call's result stands.
		updateActionEnablement(SYMBOL);
		if (!isEnabled()){
			//fall back to the _SYMBOL property when SYMBOL doesn't enable the action
			updateActionEnablement(_SYMBOL);
		}
	}

	protected void updateActionEnablement(String propertyName) {
		boolean bEnabled = false;
		// The selection is cast to StructuredSelection and each element to PropertySource, so any
		// other element type throws; an empty selection disables the action.
		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if (!selection.isEmpty()){
			Object[] selectedObjs = selection.toArray();
			for (Object source : selectedObjs){
				PropertySource propSource = (PropertySource)source;
				Property prop = propSource.getProperty(propertyName);
				if ((prop != null) && prop.isSensitive() && !prop.isHidden()){
					bEnabled = true;
					break;
				}
			}
		}
		setEnabled(bEnabled);
	}
	
	protected void createContents() {
		super.createContents();
		createNoFillOption();
		createSymbolCascade();
		createSizeCascade();
		createAlphaSlider(SYM_TRANSPARENCY);
	}

	
	protected void createSizeCascade() {
		m_sizeCascade = new LabelCascade(m_shell, Messages.TextOptionsAction_3, getMouseTrackListenerForShellClose());
		createSizeMenu(m_sizeCascade);
		m_cascadeLabels.add(m_sizeCascade);
		
		m_sizeCascade.addScrollItemChangedListener(new ScrollItemChangedListener() {
			public void itemReceivedFocus(String itemName, int itemIndex) {
				setTempSize(itemName, itemIndex, false);
			}
			public void itemSelected(String itemName, int itemIndex) {
				setPermSize(itemName, itemIndex);
			}
			public void mouseExitedItem() {
				// A negative delay cancels any pending run of m_timer in SWT, and it is then
				// rescheduled, so the interval restarts from the moment the pointer left the item.
				m_shell.getDisplay().timerExec(-1, m_timer);
				m_shell.getDisplay().timerExec(CHECK_MOUSE_INTERVAL, m_timer);
			}
		});
		
		m_sizeCascade.addCloseListener(new CascadeMenuCloseListener(){
			public void menuClosed() {
				// When the size menu closes, the sizes recorded by the last save are handed to
				// restoreSavedPropValues.
				restoreSavedPropValues(m_savedSizes);
			}
		});	
	}	
	
	
	/**
	 * A preview writes with setPropertyValue. A commit writes with setPropertyValue2, passing the
	 * saved original value and a last flag that is true only for the final object: for selection
	 * [A, B, C] the flags are false, false, true. sizeIndex is not read.
	 */
	protected void setTempSize(String strSize, int sizeIndex, boolean bCommit) {
		
		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if (selection.isEmpty()){
			return;
		}
		
		Object[] selectionArray = selection.toArray();
		// The selection is known to be non-empty here, so index length-1 is valid.
		Object lastObject = selectionArray[selectionArray.length - 1];
		
		for (Object source : selectionArray){
			PropertySource propSource = (PropertySource)source;
			
			if (bCommit){
				String strOrigValue = getOrigValue(propSource, m_savedSizes);
				propSource.setPropertyValue2(SYM_SIZE, strSize, strOrigValue, source == lastObject);
			} else {
				propSource.setPropertyValue(SYM_SIZE, strSize);
			}
		}
	}	
	
	
	public void setPermSize(String strSize, int sizeIndex) {
		// Commit first, while m_savedSizes still holds the pre-change values that getOrigValue
		// reads; re-saving afterwards makes the list and the cascade show the new size. Reversing
		// the order would record the new size as the original.
		setTempSize(strSize, sizeIndex, true);
		saveTextSizes();
		hideMenu();
	}
	
	
	protected void createSizeMenu(LabelCascade cascadeLabel) {
		if (m_propCollector == null) {
			return;
		}	
		
		// Eleven sizes from 0.2 to 5.0, kept as strings; the item name the cascade reports is
		// written to SYM_SIZE unchanged, and the save methods cast SYM_SIZE back to String.
		String[] sizeNames = new String[] {"0.2", "0.5", "1.0", "1.5", "2.0", "2.5", "3.0", "3.5", "4.0", "4.5", "5.0" };
		cascadeLabel.createCascadeMenu(m_shell, sizeNames, SWT.END, false, false, false, false, false);
	}
	
	
	protected void createNoFillOption(){
		m_NoFillButton = new LabelButton(0, m_shell, Messages.FillOptionsAction_1, getMouseTrackListenerForShellClose(),
						1, false, true, false, false, false);
		
		m_NoFillButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				// false marks a stand-alone change, so each object's fill change is committed.
				setPermNoFillOption(false);
			}
		});
		
	}
	

	protected void createSymbolCascade() {
		m_symbolCascade = new LabelCascade(m_shell, Messages.SymbolOptionsAction_1, getMouseTrackListenerForShellClose());
		createSymbolMenu(m_symbolCascade);
		m_cascadeLabels.add(m_symbolCascade);
		
		m_symbolCascade.addScrollItemChangedListener(new ScrollItemChangedListener() {
			public void itemReceivedFocus(String itemName, int itemIndex) {
				setTempSymbol(itemName, itemIndex, false);
			}
			public void itemSelected(String itemName, int itemIndex) {
				setPermSymbol(itemName, itemIndex);
			}
			public void mouseExitedItem() {
				m_shell.getDisplay().timerExec(-1, m_timer);
				m_shell.getDisplay().timerExec(CHECK_MOUSE_INTERVAL, m_timer);
			}
		});
		
		m_symbolCascade.addCloseListener(new CascadeMenuCloseListener(){
			public void menuClosed() {
				restoreSavedPropValues(m_savedSymbols);
			}
		});	

		
	}
	
	/**
	 * Same order as setPermSize: commit against the old saved symbols, then save again so the
	 * cascade shows the new index.
	 */
	protected void setPermSymbol(String itemName, int itemIndex) {		
		setTempSymbol(itemName, itemIndex, true);
		saveSymbols();
		hideMenu();
	}
	
	protected void setTempSymbol(String itemName, int itemIndex, boolean bCommit) {
		
		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if (selection.isEmpty()){
			return;
		}
		
		Object[] selectionArray = selection.toArray();
		Object lastObject = selectionArray[selectionArray.length - 1];
		
		for (Object source : selectionArray){
			PropertySource propSource = (PropertySource)source;
			
			if (bCommit){
				String origValue = getOrigValue(propSource, m_savedSymbols);
				// SYM_INDEX receives the item index as an Integer, and itemName is ignored;
				// saveSymbols reads it back through getIntegerValue.
				propSource.setPropertyValue2(SYM_INDEX, new Integer(itemIndex), origValue, source == lastObject);
			} else {
				propSource.setPropertyValue(SYM_INDEX, new Integer(itemIndex));
			}
		}
	}
	
	
	/**
	 * Applies the state of the No Fill button to the SYM_FILLED property of the selection.
	 * @param bPartOfSetPermColor : true when called from setPermColor; the change
	 * is then not committed here.
	 */	
	protected void setPermNoFillOption(boolean bPartOfSetPermColor){
		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if (selection.isEmpty()){
			return;
		}		
		// A selected No Fill button writes "0", otherwise "1"; saveNoFillOptions applies the same
		// convention in reverse.
		String value = "1"; //so if nothing else, we're drawing filled symbols.
		if (m_NoFillButton.getSelected()){
			value = "0";
		}
		for (Object source : selection.toArray()){
			PropertySource propSource = (PropertySource)source;
			String origValue = getOrigValue(propSource, m_savedNoFillOptions);
			// Called from setPermColor, every object gets a commit flag of false and the color
			// change that follows carries the commit. Standing alone, every object gets true, not
			// only the last one as in the size and symbol paths.
			if (bPartOfSetPermColor){
				boolean bCommit = false;
				propSource.setPropertyValue2(SYM_FILLED,value,origValue, bCommit);
			} else {
				boolean bCommit = true;
				propSource.setPropertyValue2(SYM_FILLED,value,origValue, bCommit);
			}
		}
		
		// Saving again afterwards makes m_savedNoFillOptions and the button match the values just
		// written.
		saveNoFillOptions();
	}
	
	
	/**
	 * The preview always writes "1" (filled), whatever the button shows; setTempColor relies on
	 * this before it applies a color.
	 */
	protected void setTempNoFillOption() {		
		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if (selection.isEmpty()){
			return;
		}
		
		String value = "1"; //so if nothing else, we're drawing filled symbols.
		
		for (Object source : selection.toArray()){
			PropertySource propSource = (PropertySource)source;
			propSource.setPropertyValue(SYM_FILLED,value);
		}
	}
	
	
	
	protected void restoreSavedProperties() {
		// The base class's saved values are restored first, then fill, symbols and sizes.
		super.restoreSavedProperties();
		
		restoreSavedPropValues(m_savedNoFillOptions);
		restoreSavedPropValues(m_savedSymbols);
		restoreSavedPropValues(m_savedSizes);
	}
	
	protected void saveProperties() {
		// Records the current value of each selected object, so previews can be restored and
		// commits can pass the original value.
		super.saveProperties();
		
		saveNoFillOptions(); 
		saveSymbols();
		saveSizes();
		saveAlphas();
	}
	
	protected void saveSizes(){
		m_savedSizes.clear();

		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if (selection.isEmpty()){
			return;
		}

		// Only the first object with a non-null size sets the value shown by the cascade; objects
		// whose SYM_SIZE is null are neither saved nor restored.
		boolean bNotSet = true;
		
		for (Object source : selection.toArray()){
			PropertySource propSource = (PropertySource)source;
			Object value = propSource.getPropertyValue(SYM_SIZE);
			if (value != null){
				String sizeValue = (String)value;
				m_savedSizes.add(new SavedProp(propSource, SYM_SIZE, sizeValue));
				if (bNotSet){
					m_sizeCascade.setItemValue(sizeValue); 
					bNotSet = false;
				}
			}
		}
	}
	
	/**
	 * Same steps as saveSizes; this is the variant called after a size commit.
	 */
	protected void saveTextSizes(){
		m_savedSizes.clear();

		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if (selection.isEmpty()){
			return;
		}

		
		boolean bNotSet = true;
		
		for (Object source : selection.toArray()){
			PropertySource propSource = (PropertySource)source;
			Object value = propSource.getPropertyValue(SYM_SIZE);
			if (value != null){
				String sizeValue = (String)value;
				m_savedSizes.add(new SavedProp(propSource, SYM_SIZE, sizeValue));
				if (bNotSet){
					m_sizeCascade.setItemValue(sizeValue);
					bNotSet = false;
				}
			}
		}
	}	
	
	private void saveSymbols(){
		m_savedSymbols.clear();

		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if (selection.isEmpty()){
			return;
		}
		
		boolean bNotSet = true;
		
		for (Object source : selection.toArray()){
			PropertySource propSource = (PropertySource)source;
			Object value = propSource.getPropertyValue(SYM_INDEX);
			if (value != null){
				// getIntegerValue turns the stored value into an Integer; the first object that
				// has a symbol sets the cascade's shown index.
				Integer symIndex = getIntegerValue(value);
				m_savedSymbols.add(new SavedProp(propSource, SYM_INDEX, symIndex));
				if (bNotSet){
					m_symbolCascade.setItemIndex(symIndex);
					bNotSet = false;
				}
			}
		}
	}
	
	
	protected void saveNoFillOptions(){
		m_savedNoFillOptions.clear();

		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if (selection.isEmpty()){
			return;
		}
		
		boolean bNotSet = true;
		
		for (Object source : selection.toArray()){
			PropertySource propSource = (PropertySource)source;
			Object value = propSource.getPropertyValue(SYM_FILLED);
			if (value != null){
				Integer intValue = getIntegerValue(value); 
				m_savedNoFillOptions.add(new SavedProp(propSource, SYM_FILLED, intValue));
				if (bNotSet){
					// For example, SYM_FILLED 0 selects the No Fill button and 1 clears it, taken
					// from the first object that has the property.
					boolean selected = (intValue == 0);
					m_NoFillButton.setSelected(selected);
					bNotSet = false; 
				}
			}
		}
	}
	
	public void setTempColor(Color color, boolean bCommit) {
		// This runs before the empty-selection check, because setTempNoFillOption checks on its
		// own; it writes SYM_FILLED "1" with setPropertyValue even when bCommit is true.
		setTempNoFillOption();   //mark the symbols as filled while the color is applied
		
		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if (selection.isEmpty()){
			return;
		}
		
		Object[] selectionArray = selection.toArray();
		Object lastObject = selectionArray[selectionArray.length - 1];
		
		for (Object source : selectionArray){
			PropertySource propSource = (PropertySource)source;
			// Each object's own symbol index picks the property, so a mixed selection can write
			// SYM_COLOR on some objects and SYM_FILL_COLOR on others.
			String[] names = getColorPropNamesUsingSymIndex(propSource);
			for (String propName : names){
				if (bCommit){
					// The original value comes from m_savedColors, which saveColors fills using
					// the same choice of property name.
					String origValue = getOrigValue(propSource, m_savedColors);
					propSource.setPropertyValue2(propName, color.getRGB(), origValue, source == lastObject);
				} else {
					propSource.setPropertyValue(propName, color.getRGB());
				}
			}
		}
	}
	
	public void setPermColor(Color color) {
		// The button is cleared before setPermNoFillOption runs, so it writes "1" with the commit
		// flag false; the base class's setPermColor runs after that.
		m_NoFillButton.setSelected(false); //choosing a color turns No Fill off
		setPermNoFillOption(true); //apply the fill state without committing it separately
		super.setPermColor(color);
	}
	
	
	protected void saveColors(){
		m_savedColors.clear();
		
		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if (selection.isEmpty()){
			return;
		}

		for (Object source : selection.toArray()){
			PropertySource propSource = (PropertySource)source;
			String[] names = getColorPropNamesUsingSymIndex(propSource);
			for (String propName : names){
				Object value = propSource.getPropertyValue(propName);
				if (value != null){
					m_savedColors.add(new SavedProp(propSource, propName, value));
					// names always has one element, so break just ends the loop; objects whose
					// color property is null are not saved.
					break;
				}
			}
		}
	}
	
	
	protected String[] getColorPropNamesUsingSymIndex(PropertySource propSource){
		try {
	    	// A missing SYM_INDEX property or a value getIntegerValue cannot handle throws, and
	    	// the catch below then picks SYM_COLOR.
	    	Object symIndex = propSource.getProperty(SYM_INDEX).getPropValue();
	    	int iSymIndex = getIntegerValue(symIndex);
	    	//the symbols listed below are colored through SYM_COLOR, all others through SYM_FILL_COLOR
			switch (iSymIndex) {
			  case 1 :
			  case 2 :
			  case 7 :
			  case 8 :
			  case 9 :
			  case 13 :
			  case 14 :
			  case 15 :
			  case 16 :
			  case 21 :
			  case 22 :
			    return new String[] { COLOR };		
			  default :
				break;
			}
    	} catch (Exception e){
    		return new String[] { COLOR };	
    	}
	    return new String[] { SYM_FILL_COLOR };	
	}
	

	protected void createSymbolMenu(LabelCascade cascadeLabel) {
		if (m_propCollector == null)
			return;
		
		try {
			// Passes null item names and sets the last flag to true; any exception from building
			// the menu is ignored, and the cascade stays as it is.
			cascadeLabel.createCascadeMenu(m_shell, null, SWT.BEGINNING, false, false, false, false, true);
		} catch (Exception ex){}

	}
	
}
