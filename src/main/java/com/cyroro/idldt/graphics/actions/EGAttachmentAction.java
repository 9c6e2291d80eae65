/*
 * Toolbar action with a drop-down menu for a visualization composite. Running it opens a VisEditor
 * for the composite when it has none, otherwise detaches the existing editor through the helper
 * shared by all instances. Acting as its own IMenuCreator, it builds a menu holding a checkbox
 * bound to a plug-in preference; the nested actions each read or flip a value in the plug-in
 * preference store.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.idldt.graphics.messages.Messages;
import com.cyroro.idldt.graphics.viseditor.EGDetachHelper;
import com.cyroro.idldt.graphics.viseditor.EGDetachedWindow;
import com.cyroro.idldt.graphics.viseditor.VisEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class EGAttachmentAction extends Action implements IMenuCreator {
	
	/**
	 * Saves the detached window's top-left corner as "x:y", e.g. a shell at 120,40 is stored as
	 * "120:40"; the composite must have a detached window when this runs.
	 */
	private class SetLocationForDetachedWindowsAction extends Action {
		public SetLocationForDetachedWindowsAction() {
			super(Messages.EGAttachmentAction_2, IAction.AS_PUSH_BUTTON);
			setToolTipText(Messages.EGAttachmentAction_3);
		}
		
		@Override
		public void run() {
			EGDetachedWindow win = m_vcc.getDetachedWindow();
			Rectangle bounds = win.getShell().getBounds();
			String strLocation = String.format("%d:%d", bounds.x, bounds.y); //$NON-NLS-1$
			IPreferenceStore store = GraphicsPlugin.getDefault().getPreferenceStore();
			store.setValue("GraphicsPlugin-Detached-Vis-Location", strLocation); //$NON-NLS-1$
		}
	}
	
	/**
	 * The checkbox state is seeded from the preference at construction; run flips the value read
	 * back from the store rather than the checkbox, e.g. stored false becomes true.
	 */
	private class CheckBoxDetachStartMaximizedAction extends Action {
		public CheckBoxDetachStartMaximizedAction() {
			super(Messages.EGAttachmentAction_4, IAction.AS_CHECK_BOX);
			setToolTipText(Messages.EGAttachmentAction_5);
			IPreferenceStore store = GraphicsPlugin.getDefault().getPreferenceStore();
			boolean bval = store.getBoolean("GraphicsPlugin-Detached-Vis-Starts-Maximized"); //$NON-NLS-1$
			setChecked(bval);
		}
		
		@Override
		public void run() {
			IPreferenceStore store = GraphicsPlugin.getDefault().getPreferenceStore();
			boolean bval = store.getBoolean("GraphicsPlugin-Detached-Vis-Starts-Maximized"); //$NON-NLS-1$
			bval  = !bval;
			store.setValue("GraphicsPlugin-Detached-Vis-Starts-Maximized", bval ); //$NON-NLS-1$
		}
	}
	
	/**
	 * Same pattern as the start-maximized checkbox, bound to the new-vis-detached preference key.
	 */
	private class CheckBoxNewVisAlwaysDetachedAction extends Action {
		public CheckBoxNewVisAlwaysDetachedAction() {
			super(Messages.EGAttachmentAction_6, IAction.AS_CHECK_BOX);
			setToolTipText(Messages.EGAttachmentAction_7);
			IPreferenceStore store = GraphicsPlugin.getDefault().getPreferenceStore();
			boolean bval = store.getBoolean("GraphicsPlugin-New-Vis-Are-Detached"); //$NON-NLS-1$
			setChecked(bval);
		}
		
		@Override
		public void run() {
			IPreferenceStore store = GraphicsPlugin.getDefault().getPreferenceStore();
			boolean bval = store.getBoolean("GraphicsPlugin-New-Vis-Are-Detached"); //$NON-NLS-1$
			bval  = !bval;
			store.setValue("GraphicsPlugin-New-Vis-Are-Detached", bval ); //$NON-NLS-1$
		}
	}
	
	/**
	 * Static, so every instance routes detaching through one helper.
	 */
	protected static EGDetachHelper m_EGHelper = new EGDetachHelper();

	protected Menu m_menu;
	
	protected VisCompositeCreator m_vcc;
	

	public EGAttachmentAction(VisCompositeCreator vcc)
	{
		m_vcc = vcc;	
		setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/paperclip.png")); //$NON-NLS-1$
		
		setId("com.cyroro.idldt.graphics.popOffVisAction"); //$NON-NLS-1$
		
		// Registering itself makes the toolbar ask this object for the drop-down menu through
		// getMenu.
		setMenuCreator(this);
	}
	
	/**
	 * Releases only the last menu built; earlier menus were disposed as each new one replaced
	 * them.
	 */
	public void dispose() {
		if (m_menu != null) m_menu.dispose();
	}
	

	@Override
	public void run()
	{		
		if ( m_vcc.getVisEditor() == null ) {
			VisEditor.openEditor(GraphicsPlugin.getActivePage(), m_vcc);		
		}
		else {
			m_EGHelper.detachVisEditor(m_vcc.getVisEditor());
		}
	}

	@Override
	public Menu getMenu(Control parent) {
		// Builds a fresh menu on every request, holding only the new-vis-detached checkbox. The
		// menu of the last request is released first.
		if (m_menu != null) m_menu.dispose();
		m_menu = new Menu(parent);
		
		CheckBoxNewVisAlwaysDetachedAction newVisDetach = new CheckBoxNewVisAlwaysDetachedAction();
		ActionContributionItem newVisDetachedItem = new ActionContributionItem(newVisDetach );
		newVisDetachedItem.fill(m_menu, 0);
		
		return m_menu;
	}

	
	/**
	 * Returns the menu last built for a control, or null if getMenu(Control) has not run yet.
	 */
	@Override
	public Menu getMenu(Menu parent) {
		return m_menu;
	}	
	
}
