/*
 * Fill-color drop-down built on BasePropertyAction, adding a no-fill toggle and a transparency
 * slider for the selected PropertySource objects. Hovering a color first turns FILL_BACKGROUND on
 * and lowers a saved alpha of "100" to "0" before the base preview; choosing a color clears
 * no-fill and writes both properties uncommitted before the base setPermColor. Saved lists hold
 * the values snapshotted by saveProperties, which restoreSavedProperties puts back after previews.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.internal.ui.LabelButton;
import com.cyroro.idldt.graphics.messages.Messages;
import com.cyroro.idldt.graphics.properties.PropertyCollector;
import com.cyroro.idldt.graphics.properties.PropertySource;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;

public class FillOptionsAction extends BasePropertyAction {
	
	protected static final String FILL_COLOR = "FILL_COLOR"; //$NON-NLS-1$
	protected static final String FILL_BACKGROUND = "FILL_BACKGROUND"; //$NON-NLS-1$
	protected static final String FILL_TRANSPARENCY = "FILL_TRANSPARENCY"; //$NON-NLS-1$
	
	protected LabelButton m_NoFillButton;

	/**
	 * Snapshot of FILL_BACKGROUND per selected source; these values are passed as originals to
	 * setPropertyValue2.
	 */
	protected ArrayList<SavedProp> m_savedNoFillOptions = new ArrayList<SavedProp>();
	
	public FillOptionsAction(ToolBar toolBar, PropertyCollector propCollector){
		super(toolBar, propCollector, new String[]{FILL_COLOR}, Messages.FillOptionsAction_2);
		
		setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/fillcolor24.png")); //$NON-NLS-1$

		setToolTipText(Messages.FillOptionsAction_0);
	}
	
	@Override
	protected Rectangle getActionBounds() {
		return super.getActionBounds(this);
	}

	@Override
	protected void updateActionEnablement() {
		updateActionEnablement(FILL_COLOR);
	}		

	@Override
	protected void createContents() 
	{
		super.createContents();
		createNoFillOption();
		
		createAlphaSlider(FILL_TRANSPARENCY);
	}
	
	protected void createNoFillOption() 
	{
		m_NoFillButton = new LabelButton(0, m_shell,
				Messages.FillOptionsAction_1,
				getMouseTrackListenerForShellClose(),
				1, false, true, false, false, false);
		
		m_NoFillButton.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent se) { /* do nothing */ }

			@Override
			public void widgetSelected(SelectionEvent se) {
				setPermNoFillOption(false);
			}
		});
	}

	/**
	 * Writes "0" to FILL_BACKGROUND when the no-fill button is selected and "1" otherwise, passing
	 * each source's saved original. It commits only when called from the button; from setPermColor
	 * the write stays uncommitted. Afterwards it re-snapshots so the new value becomes the
	 * original for later previews.
	 */
	protected void setPermNoFillOption(boolean bPartOfSetPermColor)
	{
		StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
		if (selection.isEmpty())
			return;
		
		String value = "1"; //$NON-NLS-1$
		if (m_NoFillButton.getSelected())
			value = "0"; //$NON-NLS-1$

		Object[] selectedObjs = selection.toArray();
		for ( Object obj : selectedObjs )
		{
			PropertySource propSource = (PropertySource)obj;
			String origValue = getOrigValue(propSource, m_savedNoFillOptions);
			if (bPartOfSetPermColor){
				// part of a color change -- do not commit
				boolean bCommit = false;
				propSource.setPropertyValue2(FILL_BACKGROUND, value, origValue, bCommit);
			}
			else{
				// not part of a color change --- commit
				boolean bCommit = true;
				propSource.setPropertyValue2(FILL_BACKGROUND, value, origValue, bCommit);
			}
		}
		
		saveNoFillOptions();
	}	
	
	/**
	 * Preview-only write through plain setPropertyValue, with no original value or commit flag.
	 */
	protected void setTempFillBackgroundOn()
	{
		StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
		if (selection.isEmpty())
			return;
		
		String value = "1"; //$NON-NLS-1$

		Object[] selectedObjs = selection.toArray();
		for ( Object obj : selectedObjs )
		{
			PropertySource propSource = (PropertySource)obj;
			propSource.setPropertyValue(FILL_BACKGROUND, value);
		}
	}	
	
	@Override
	protected void restoreSavedProperties()
	{
		super.restoreSavedProperties();
		restoreSavedPropValues(m_savedNoFillOptions);
	}
	
	@Override
	protected void saveProperties()
	{
		super.saveProperties();
		saveNoFillOptions();
	}
	
	/**
	 * Sources whose FILL_BACKGROUND is null are skipped. The button follows the first source with
	 * a value, e.g. values 0 then 1 select it; with an empty selection the list stays cleared and
	 * the button is left unchanged.
	 */
	protected void saveNoFillOptions()
	{
		m_savedNoFillOptions.clear();
		
		StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
		if (selection.isEmpty())
			return;
		
		// set the NoFill option to be the value of the first selected object
		boolean bNotSet = true;
		
		Object[] selectedObjs = selection.toArray();
		for ( Object obj : selectedObjs )
		{
			PropertySource propSource = (PropertySource)obj;
			Object value = propSource.getPropertyValue(FILL_BACKGROUND);
			if (value != null){
				Integer intValue = getIntegerValue(value);
				m_savedNoFillOptions.add( new SavedProp(propSource, FILL_BACKGROUND, value) );
				
				if (bNotSet){
					boolean selected  = intValue == 0;
					m_NoFillButton.setSelected(selected);
					bNotSet = false;
				}
			}
		}
	}	
	
	@Override
	public void setTempColor(Color color, boolean bCommit)
	{
		// Fill background and alpha change before the base preview, so the previewed color is
		// shown with filling on.
		setTempFillBackgroundOn();
		setTempAlphaDownFrom100();
		
		super.setTempColor(color, bCommit);
	}
	
	@Override
	public void setPermColor(Color color)
	{
		// uncheck the no fill button
		m_NoFillButton.setSelected(false);
		setPermNoFillOption(true);
		
		setPermAlphaDownFrom100();
		
		super.setPermColor(color);
	}

	/**
	 * Tests the saved original rather than the current value, so repeated hovers behave the same:
	 * saved "100" becomes "0", saved "50" is left alone.
	 */
	private void setTempAlphaDownFrom100() 
	{
		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if ( selection.isEmpty() )
			return;
		
		for (Object obj: selection.toArray()) {
			PropertySource propSource = (PropertySource) obj;
			String origValue = getOrigValue(propSource, m_savedAlphas);
			if (origValue.equals("100")) //$NON-NLS-1$
				propSource.setPropertyValue(m_alphaPropName, "0"); //$NON-NLS-1$
		}
	}

	/**
	 * Same test as the preview, but written uncommitted with its original; alphas are
	 * re-snapshotted only when at least one source changed.
	 */
	private void setPermAlphaDownFrom100() 
	{
		StructuredSelection selection = (StructuredSelection)m_propCollector.getSelection();
		if ( selection.isEmpty() )
			return;
		
		boolean bChangedAlpha = false;
		
		for (Object obj: selection.toArray()) {
			PropertySource propSource = (PropertySource) obj;
			String origValue = getOrigValue(propSource, m_savedAlphas);
			if (origValue.equals("100")) { //$NON-NLS-1$
				propSource.setPropertyValue2(m_alphaPropName, "0", origValue, false); //$NON-NLS-1$
				bChangedAlpha = true;
			}
		}
		
		if ( bChangedAlpha )
			saveAlphas();
	}	

}
