package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.internal.ui.CascadeMenuCloseListener;
import com.cyroro.idldt.graphics.internal.ui.LabelCascade;
import com.cyroro.idldt.graphics.internal.ui.LabelSlider;
import com.cyroro.idldt.graphics.internal.ui.ScrollItemChangedListener;
import com.cyroro.idldt.graphics.messages.Messages;
import com.cyroro.idldt.graphics.properties.PropertyCollector;
import com.cyroro.idldt.graphics.properties.PropertySource;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;

public class ArrowOptionsAction extends BasePropertyAction {

	protected final static String COLOR = "COLOR";//$NON-NLS-1$
	protected final static String THICKNESS = "THICK";//$NON-NLS-1$
	protected final static String ARROWSTYLE = "ARROW_STYLE";//$NON-NLS-1$
	protected final static String HEADANGLE = "HEAD_ANGLE";//$NON-NLS-1$
	protected final static String HEADINDENT = "HEAD_INDENT";//$NON-NLS-1$
	protected final static String HEADSIZE = "HEAD_SIZE";//$NON-NLS-1$
	
	protected LabelCascade m_thicknessCascade;
	protected LabelCascade m_lineStyleCascade;
	protected LabelCascade m_arrowStyleCascade;
	protected LabelSlider m_headAngleSlider;
	protected LabelSlider m_headIndentSlider;
	protected LabelSlider m_headSizeSlider;
	
	protected String m_headAnglePropName;
	protected String m_headIndentPropName;
	protected String m_headSizePropName;
	
	protected ArrayList<SavedProp> m_savedShaftThicks = new ArrayList<SavedProp>();
	protected ArrayList<SavedProp> m_savedArrowStyles = new ArrayList<SavedProp>();
	protected ArrayList<SavedProp> m_savedHeadAngle = new ArrayList<SavedProp>();
	protected ArrayList<SavedProp> m_savedHeadIndent = new ArrayList<SavedProp>();
	protected ArrayList<SavedProp> m_savedHeadSize = new ArrayList<SavedProp>();
	
	//constructor
	public ArrowOptionsAction(ToolBar toolbar, PropertyCollector collector) {
		// Only COLOR is handed to the base class. The arrow-specific properties are saved and
		// restored by this class.
		super(toolbar, collector, new String[]{COLOR}, Messages.EmbeddedVis_Arrow);
		
		setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/arrow_properties_icon_24.png"));
		setToolTipText(Messages.ArrowOptionsAction_0);
	}
	
	/**
	 * Bounds of this action on the toolbar
	 */
	@Override
	protected Rectangle getActionBounds() {
		return super.getActionBounds(this);
	}
	
	/**
	 * Update enablement from the head indent property
	 */
	@Override
	protected void updateActionEnablement() {
		// Head indent stands in for the whole option set when deciding enablement.
		updateActionEnablement(HEADINDENT);  //arbitrary
		
	}
	
	/**
	 * Create each component of this option
	 */
	@Override
	protected void createContents() {
		createArrowStyleCascade();
		createThicknessCascade();
		createHeadAngleSlider(HEADANGLE);
		createHeadIndentSlider(HEADINDENT);
		createHeadSizeSlider(HEADSIZE);
	}
	
	/**
	 * Override hide menu to do our cleanup after hiding the shell
	 */
	@Override
	public void hideMenu() {

		// A hidden or never-created shell returns before committing anything. That makes a second
		// call, such as the one from setPermThick, do nothing.
		if( m_shell == null )
			return;
		
		if( m_shell.isVisible() == false)
			return;
		
		// Order matters here. Cascades and shell are hidden first, then the slider positions are
		// committed. Each setPerm call refreshes its saved list to the committed value, so
		// restoreSavedProperties below writes those values back rather than the pre-edit ones.
		hideCascades(true);	//hide any cascades
		m_shell.setVisible(false);
		//force a commit on head angle, indent and size
		if( m_headAngleSlider != null ){
			setPermHeadAngle(m_headAngleSlider.getPosition());
		}
		if( m_headIndentSlider != null){
			setPermHeadIndent(m_headIndentSlider.getPosition());
		}
		if( m_headSizeSlider != null ){
			setPermHeadSize(m_headSizeSlider.getPosition());
		}
		restoreSavedProperties();
	}
	
	/**
	 * Create head angle slider
	 */
	protected void createHeadAngleSlider(String propName){
		m_headAnglePropName = propName;
		// Slider range is 0..90; positions become angle text unchanged.
		m_headAngleSlider = new LabelSlider( m_shell, Messages.ArrowOptionsAction_3, getMouseTrackListenerForShellClose(), 0, 90, 1, 1);
		m_headAngleSlider.addSelectionListener(new Listener() {
			@Override
			public void handleEvent(Event event) {
				int position = m_headAngleSlider.getPosition();
				// While dragging, the value is only previewed. It is committed in hideMenu.
				setTempHeadAngle(position, false);
			}
		});
	}
	
	/**
	 * Create head indent slider
	 */
	protected void createHeadIndentSlider(String propName){
		m_headIndentPropName = propName;
		// Slider range is 0..100, centred on 50 for no indent.
		m_headIndentSlider = new LabelSlider( m_shell, Messages.ArrowOptionsAction_4, 
				getMouseTrackListenerForShellClose(), 0, 100, 1, 1);
		m_headIndentSlider.addSelectionListener(new Listener() {
			@Override
			public void handleEvent(Event event) {
				int position = m_headIndentSlider.getPosition();
				setTempHeadIndent( position, false);
			}
		});
	}
	
	/**
	 * Create head size slider
	 */
	protected void createHeadSizeSlider(String propName){
		m_headSizePropName = propName;
		// Slider range is 0..40, read as tenths of a unit.
		m_headSizeSlider = new LabelSlider( m_shell, Messages.ArrowOptionsAction_5, 
				getMouseTrackListenerForShellClose(), 0, 40, 1, 1);
		m_headSizeSlider.addSelectionListener(new Listener() {
			@Override
			public void handleEvent(Event event) {
				int position = m_headSizeSlider.getPosition();
				setTempHeadSize( position, false);
			}
		});
	}
	
	/**
	 * create arrow style cascade
	 */
	protected void createArrowStyleCascade(){
		m_arrowStyleCascade = new LabelCascade( m_shell, Messages.ArrowOptionsAction_1,
				getMouseTrackListenerForShellClose());
		createArrowStyleMenu(m_arrowStyleCascade);
		m_cascadeLabels.add( m_arrowStyleCascade );
		m_arrowStyleCascade.addScrollItemChangedListener(new ScrollItemChangedListener(){
			@Override
			public void itemReceivedFocus(String itemName, int itemIndex) {
				setTempArrow(itemName, itemIndex, false);
			}
			@Override
			public void itemSelected(String itemName, int itemIndex) {
				setPermArrow(itemName, itemIndex);
			}
			@Override
			public void mouseExitedItem() {
				// Cancelling with -1 before rescheduling restarts the 1000 ms timer. It does not
				// queue a second run.
				m_shell.getDisplay().timerExec(-1, m_timer);
				m_shell.getDisplay().timerExec(CHECK_MOUSE_INTERVAL, m_timer);
			}
		});
		
		m_arrowStyleCascade.addCloseListener(new CascadeMenuCloseListener(){
			@Override
			public void menuClosed() {
				// Closing the cascade without a selection puts back the values saved before any
				// preview. After setPermArrow, the saved list already holds the chosen style.
				restoreSavedPropValues( m_savedArrowStyles);
			} 
		});
	}
	
	/**
	 * create thickness cascade
	 */
	protected void createThicknessCascade(){
		m_thicknessCascade = new LabelCascade( m_shell,  Messages.ArrowOptionsAction_2,
				getMouseTrackListenerForShellClose());
		createThicknessMenu(m_thicknessCascade); 
		m_cascadeLabels.add(m_thicknessCascade);
		
		m_thicknessCascade.addScrollItemChangedListener(new ScrollItemChangedListener(){
			@Override
			public void itemReceivedFocus(String itemName, int itemIndex) {
				setTempThick(itemName, itemIndex, false);
			}
			
			@Override
			public void itemSelected(String itemName, int itemIndex) {
				setPermThick(itemName, itemIndex);
			}

			@Override
			public void mouseExitedItem() {
				m_shell.getDisplay().timerExec(-1, m_timer);
				m_shell.getDisplay().timerExec(CHECK_MOUSE_INTERVAL, m_timer);
			}
		});
		
		m_thicknessCascade.addCloseListener(new CascadeMenuCloseListener(){
			@Override
			public void menuClosed() {
				// Closing the cascade without a selection puts back the values saved before any
				// preview.
				restoreSavedPropValues( m_savedShaftThicks);
			} 
		});
	}
	
	/**
	 * Set a permanent shaft thickness
	 */
	protected void setPermThick( String itemName, int itemIndex){
		// Commit first, then re-save, so the saved list holds the new thickness before hideMenu
		// restores from it.
		setTempThick( itemName, itemIndex, true);
		saveLineThicks();
		hideMenu();
	}
	
	/**
	 * Set a permanent arrow style
	 */
	protected void setPermArrow( String itemName, int itemIndex){
		// Commit first, then re-save, so the saved list holds the new style before hideMenu
		// restores from it.
		setTempArrow( itemName, itemIndex, true);
		saveArrowStyles();
		hideMenu();
	}
	
	/**
	 * Set a permanent head angle
	 */
	public void setPermHeadAngle( int angleVal){
		setTempHeadAngle(angleVal, true);
		saveHeadAngle();
	}
	
	/**
	 * Set a permanent head indent
	 */
	public void setPermHeadIndent( int indentVal){
		setTempHeadIndent(indentVal, true);
		saveHeadIndent();
	}
	
	/**
	 * Set a permanent head size
	 */
	public void setPermHeadSize( int sizeVal){
		setTempHeadSize(sizeVal, true);
		saveHeadSize();
	}
	
	/**
	 * Set the arrow style globally
	 */
	protected void setTempArrow(String itemName, int itemIndex, boolean bCommit) {
		PropertySource propSource;
		//We need the current selection
		StructuredSelection sel = (StructuredSelection)m_propCollector.getSelection();
		if (sel.isEmpty()) {
			return;
		}

		Object[] os = sel.toArray();
		// setPropertyValue2's last argument is true only for the last element of the selection.
		// Every other source gets false.
		Object lastObject = os[os.length-1];//last is changed last
		for (Object source : os) {
			propSource = (PropertySource)source;

			// A commit passes each source's saved original along with the new value. A preview
			// just sets the value with no original.
			if( bCommit )
			{
				String origValue = getOrigValue( propSource, m_savedArrowStyles );
				// The stored style is the item index, not the name. Reordering arrowStyleNames
				// changes which value each entry writes.
				propSource.setPropertyValue2(ARROWSTYLE, itemIndex, origValue, source == lastObject);
			}
			else
			{
				propSource.setPropertyValue(ARROWSTYLE, itemIndex);
			}
		}
	}
	
	
	/**
	 * Set the line thickness globally
	 */
	protected void setTempThick(String itemName, int itemIndex, boolean bCommit) {
		PropertySource propSource;
		//We need the current selection
		StructuredSelection sel = (StructuredSelection)m_propCollector.getSelection();
		if (sel.isEmpty()) {
			return;
		}

		Object[] os = sel.toArray();
		Object lastObject = os[os.length-1];//last is changed last
		for (Object source : os) {
			propSource = (PropertySource)source;

			if( bCommit )
			{
				String origValue = getOrigValue( propSource, m_savedShaftThicks );
				// Thickness is written as the item name ("1".."10"), not its index.
				propSource.setPropertyValue2(THICKNESS, itemName, origValue, source == lastObject);
			}
			else
			{
				propSource.setPropertyValue(THICKNESS, itemName);
			}
		}
	}
	
	/**
	 * Set the color globally
	 */
	@Override
	public void setTempColor(Color aColor, boolean bCommit) {
		super.setTempColor( aColor, bCommit);
	}
	
	/**
	 * Set a permanent color
	 */
	@Override
	public void setPermColor(Color aColor) {
		super.setPermColor(aColor);
	} 
	
	/**
	 * Globally set the head angle property during slider selection
	 */
	protected void setTempHeadAngle( int angleVal, boolean bCommit){
		PropertySource propSource;
		//We need the current selection
		StructuredSelection sel = (StructuredSelection)m_propCollector.getSelection();
		if (sel.isEmpty()) {
			return;
		}

		Object[] os = sel.toArray();
		Object lastObject = os[os.length-1];//last is changed last
		String strAngleVal = Integer.toString(angleVal);
		
		for (Object source : os) {
			propSource = (PropertySource)source;
			//Make the change
			if( bCommit ){
				String strOrigValue = getOrigValue( propSource, m_savedHeadAngle );
				propSource.setPropertyValue2(m_headAnglePropName, strAngleVal, strOrigValue, source == lastObject);
			}
			else{
				propSource.setPropertyValue(m_headAnglePropName, strAngleVal);
			}
		}
	}
	
	
	/**
	 * Globally set the head indent property during slider selection
	 */
	protected void setTempHeadIndent( int indentVal, boolean bCommit){
		PropertySource propSource;
		//We need the current selection
		StructuredSelection sel = (StructuredSelection)m_propCollector.getSelection();
		if (sel.isEmpty()) {
			return;
		}

		Object[] os = sel.toArray();
		Object lastObject = os[os.length-1];//last is changed last
		//Need to map 0-100 -> -1.0 -> +1.0  The 50 is midway - no indent
		String strIndentVal = Float.toString( (indentVal-50)/50.0f );
		
		for (Object source : os) {
			propSource = (PropertySource)source;
			//Make the change
			if( bCommit ){
				String strOrigValue = getOrigValue( propSource, m_savedHeadIndent );
				propSource.setPropertyValue2(m_headIndentPropName, strIndentVal, strOrigValue, source == lastObject);
			}
			else{
				propSource.setPropertyValue(m_headIndentPropName, strIndentVal);
			}
		}
	}
	/**
	 * Globally set the head size property during slider selection
	 */
	protected void setTempHeadSize( int sizeVal, boolean bCommit){
		PropertySource propSource;
		//We need the current selection
		StructuredSelection sel = (StructuredSelection)m_propCollector.getSelection();
		if (sel.isEmpty()) {
			return;
		}

		Object[] os = sel.toArray();
		Object lastObject = os[os.length-1];//last is changed last
		//Map slider 0-40 -> 0.0 - 4.0
		String strSizeVal = Float.toString( (sizeVal)/10.0f );
		
		for (Object source : os) {
			propSource = (PropertySource)source;
			//Make the change
			if( bCommit ){
				String strOrigValue = getOrigValue( propSource, m_savedHeadSize );
				propSource.setPropertyValue2(m_headSizePropName, strSizeVal, strOrigValue, source == lastObject);
			}
			else{
				propSource.setPropertyValue(m_headSizePropName, strSizeVal);
			}
		}
	}
	
	/**
	 * Create the line thickness menu
	 * @param cascadeLabel
	 */
	protected void createThicknessMenu( LabelCascade cascadeLabel ){
		
		// Without a collector, no menu items are created.
		if (m_propCollector == null)
			return;
		
		String[] sizeNames = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		cascadeLabel.createCascadeMenu( m_shell, sizeNames, SWT.BEGINNING, false, true, false, false, false);
	}
	
	/**
	 * Create the arrow selection menu
	 * @param cascadeLabel
	 */
	protected void createArrowStyleMenu( LabelCascade cascadeLabel){
		if (m_propCollector == null)
			return;
		
		String[] arrowStyleNames = { "No Arrows", "Right Arrow", "Left Arrow", "Left/Right Arrows", "Both Right Arrows", "Both Left Arrows" };  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		
		cascadeLabel.createCascadeMenu( m_shell, arrowStyleNames, SWT.BEGINNING, false, false, false, true, false);
	}
	
	
	
	/**
	 * Save the arrow styles
	 */
	protected void saveArrowStyles(){
		
		// The list is cleared before the empty check, so an empty selection leaves nothing to
		// restore.
		m_savedArrowStyles.clear();
		// This runs even when the selection is empty. In that case updateArrowStyleEnablement
		// returns early and leaves the enablement as it was.
		updateArrowStyleEnablement();
		
		//Get current selection
		StructuredSelection sel = (StructuredSelection)m_propCollector.getSelection();
		if( sel.isEmpty() ){
			return;
		}
		
		boolean bNotSet = true;
		
		//Save the values
		Object[] selectedObjs = sel.toArray();
		for( Object source : selectedObjs ){
			PropertySource ps = (PropertySource)source;
			Object value = ps.getPropertyValue(ARROWSTYLE);
			// Sources without the property are skipped, so the saved list may be shorter than the
			// selection.
			if( value != null ){
				Integer intValue = getIntegerValue(value);
				m_savedArrowStyles.add(new SavedProp(ps, ARROWSTYLE, intValue));
				//the first one wins
				if( bNotSet ){
					m_arrowStyleCascade.setItemIndex( intValue );
					bNotSet = false;
				}
			}
		}
	}
	
	/**
	 * Update the arrow style enablement
	 */
	private void updateArrowStyleEnablement(){
		//Get current selection
		StructuredSelection sel = (StructuredSelection)m_propCollector.getSelection();
		if( sel.isEmpty() ){
			return;
		}
		
		// The cascade stays disabled unless at least one selected source has an arrow style value.
		m_arrowStyleCascade.setEnabled(false);
		
		//Determine which ones have the arrow style property
		Object[] selectedObjs = sel.toArray();
		for( Object source : selectedObjs ){
			PropertySource ps = (PropertySource)source;
			Object value = ps.getPropertyValue(ARROWSTYLE);
			if( value != null ){
				m_arrowStyleCascade.setEnabled(true);
				break;
			}
		}
	}
		
	
	/**
	 * Save the line thicknesses
	 */
	protected void saveLineThicks(){

		m_savedShaftThicks.clear();
		
		//Get current selection
		StructuredSelection sel = (StructuredSelection)m_propCollector.getSelection();
		if( sel.isEmpty() ){
			return;
		}
		
		boolean bNotSet = true;
		
		//Save the values
		Object[] selectedObjs = sel.toArray();
		for( Object source : selectedObjs ){
			PropertySource ps = (PropertySource)source;
			Object value = ps.getPropertyValue(THICKNESS);
			if( value != null ){
				Integer intValue = getIntegerValue(value);
				m_savedShaftThicks.add(new SavedProp(ps, THICKNESS, intValue));
				//the first one wins
				if( bNotSet ){
					// The cascade is positioned by value text, which must match one of the names
					// in createThicknessMenu.
					m_thicknessCascade.setItemValue( intValue.toString() );
					bNotSet = false;
				}
			}
		}
	}
	
	/**
	 * Save the head angle
	 */
	protected void saveHeadAngle(){

		m_savedHeadAngle.clear();
		
		//Get current selection
		StructuredSelection sel = (StructuredSelection)m_propCollector.getSelection();
		if( sel.isEmpty() ){
			return;
		}
		
		boolean bNotSet = true;
		
		//Save the values
		Object[] selectedObjs = sel.toArray();
		for( Object source : selectedObjs ){
			PropertySource ps = (PropertySource)source;
			Object value = ps.getPropertyValue(m_headAnglePropName);
			if( value != null ){
				// The property value must be a String of integer text. Anything else throws at the
				// cast or at parseInt.
				String angleValue = (String)value;
				m_savedHeadAngle.add(new SavedProp(ps, m_headAnglePropName, angleValue));
				//the first one wins
				if( bNotSet ){
					int sv = Integer.parseInt(angleValue);
					m_headAngleSlider.setSliderValue( sv );
					bNotSet = false;
				}
			}
		}
	}
	
	/**
	 * Save the head indent
	 */
	protected void saveHeadIndent(){

		m_savedHeadIndent.clear();
		
		//Get current selection
		StructuredSelection sel = (StructuredSelection)m_propCollector.getSelection();
		if( sel.isEmpty() ){
			return;
		}
		
		boolean bNotSet = true;
		
		//Save the values
		Object[] selectedObjs = sel.toArray();
		for( Object source : selectedObjs ){
			PropertySource ps = (PropertySource)source;
			Object value = ps.getPropertyValue(m_headIndentPropName);
			if( value != null ){
				// The property value must be a String holding a float.
				String indentValue = (String)value;
				m_savedHeadIndent.add(new SavedProp(ps, m_headIndentPropName, indentValue));
				//the first one wins
				if( bNotSet ){
					float sv = Float.parseFloat(indentValue);
					// This is the inverse of the mapping in setTempHeadIndent, so 0.5 becomes 75.
					// The int cast truncates toward zero, so -0.33 becomes -16 + 50 = 34 rather
					// than 33.
					m_headIndentSlider.setSliderValue( (int)(sv*50)+50);
					bNotSet = false;
				}
			}
		}
	}
	
	/**
	 * Save the head size
	 */
	protected void saveHeadSize(){

		m_savedHeadSize.clear();
		
		//Get current selection
		StructuredSelection sel = (StructuredSelection)m_propCollector.getSelection();
		if( sel.isEmpty() ){
			return;
		}
		
		boolean bNotSet = true;
		
		//Save the values
		Object[] selectedObjs = sel.toArray();
		for( Object source : selectedObjs ){
			PropertySource ps = (PropertySource)source;
			Object value = ps.getPropertyValue(m_headSizePropName);
			if( value != null ){
				String indentValue = (String)value;
				m_savedHeadSize.add(new SavedProp(ps, m_headSizePropName, indentValue));
				if( bNotSet ){
					float sv = Float.parseFloat(indentValue);
					// Only the upper end is clamped, so a stored "5.2" puts the slider at 40. The
					// int cast truncates, so "2.57" gives 25.
					if( sv > 4.0 )
						sv = 4.0f; //clamp to the slider range
					// Only the first source's value positions the slider. Every source still keeps
					// its own saved value for restore.
					m_headSizeSlider.setSliderValue( (int)(sv*10) );
					bNotSet = false;
				}
			}
		}
	}
	
	/**
	 *save properties
	 */
	@Override
	protected void saveProperties() {
		// Base properties are saved before the arrow-specific ones, and restored in the same order
		// below.
		super.saveProperties();
		saveLineThicks();
		saveArrowStyles();
		saveHeadAngle();
		saveHeadIndent();
		saveHeadSize();
	}
	
	/**
	 * Restore saved properties
	 */
	@Override
	protected void restoreSavedProperties() {
		super.restoreSavedProperties();

		restoreSavedPropValues(m_savedShaftThicks);
		restoreSavedPropValues(m_savedArrowStyles);
		restoreSavedPropValues(m_savedHeadAngle);
		restoreSavedPropValues(m_savedHeadIndent);
		restoreSavedPropValues(m_savedHeadSize);
	}
	
	/**
	 * Override: computes initial shell bounds and place shell appropriately.
	 */
	@Override
	protected Rectangle computeShellBounds() {
		//Place the shell's top left at the action's bottom left
		Rectangle shellBounds = m_shell.getBounds();
		Rectangle actionBounds = getActionBounds();
		
		//Get action origin in display coordinates
		Point displayPt = m_toolBar.getDisplay().map( m_toolBar, null, actionBounds.x, actionBounds.y);
		shellBounds.x = displayPt.x;
		shellBounds.y = displayPt.y + actionBounds.height;
		
		//Get width 
		Point size = m_shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The extra width is added to the computed preferred width.
		shellBounds.width = size.x+33;
		shellBounds.height = size.y;
		
		//Test for properly in monitor view
		Rectangle monitorBounds = getMonitorBounds(shellBounds.x, shellBounds.y);
		// The bottom edge is compared against the monitor's bottom edge. With y=900, height=300 and
		// a monitor at y=0 of height 1080, y moves up 120 to 780, then 10 more to 770.
		int monitorBottom = monitorBounds.y + monitorBounds.height;
		if( (shellBounds.y + shellBounds.height) > monitorBottom ){
			shellBounds.y -= ((shellBounds.y+shellBounds.height) - monitorBottom);
			shellBounds.y -= 10; ///move it up just a bit
		}
		
		return shellBounds;
	}
}
