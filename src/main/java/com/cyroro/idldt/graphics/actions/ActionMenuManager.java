/*
 * Turns a JFace menu manager into one SWT drop-down tool item. fill creates the item, gives it the
 * default action's image and tooltip, and routes clicks: a click on the arrow goes to showMenu, a
 * click on the button goes to the action handler. The default action is read only during fill. The
 * handler is read at click time, so it can be replaced after fill without filling again.
 */
package com.cyroro.idldt.graphics.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A menu manager that a toolbar manager holds as one drop-down tool item. The button shows the
 * default action's image and tooltip and runs the action handler; its arrow opens the menu of the
 * added actions and separators.
 */
public class ActionMenuManager extends MenuManager {

	protected IAction m_defaultAction;
	protected IAction m_actionHandler;
	protected ToolItem m_toolItem;

	/**
	 * @param id the id of this contribution item
	 * @param action gives the menu its text
	 * @param retargetable whether the default action is retargetable; the menu treats both alike
	 */
	public ActionMenuManager(String id, Action action, boolean retargetable) {
		super(action.getText(), id);
	}

	public void setDefaultAction(IAction action) {
		m_defaultAction = action;
	}

	public IAction getDefaultAction() {
		return m_defaultAction;
	}

	/**
	 * @param action the action the button runs
	 */
	public void setActionHandler(IAction action) {
		m_actionHandler = action;
	}

	@Override
	public void fill(ToolBar parent, int index) {
		// A negative index appends the item at the end of the toolbar; otherwise the item is
		// inserted at that position.
		m_toolItem = (index >= 0) ? new ToolItem(parent, SWT.DROP_DOWN, index) : new ToolItem(parent, SWT.DROP_DOWN);
		if (m_defaultAction != null) {
			if (m_defaultAction.getImageDescriptor() != null) {
				// The image is created here, so this code owns it: the dispose listener frees it
				// together with the item. A default action with no descriptor leaves the button
				// without an image.
				final Image image = m_defaultAction.getImageDescriptor().createImage();
				m_toolItem.setImage(image);
				m_toolItem.addDisposeListener(e -> image.dispose());
			}
			m_toolItem.setToolTipText(m_defaultAction.getToolTipText());
		}
		m_toolItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT sets detail to ARROW only for a click on the drop-down arrow. Any other
				// selection, including one sent with a blank event, runs the handler, and nothing
				// happens while no handler is set.
				if (e.detail == SWT.ARROW) {
					showMenu();
				} else if (m_actionHandler != null) {
					m_actionHandler.run();
				}
			}
		});
	}

	/**
	 * Opens the menu under the tool item.
	 */
	public void showMenu() {
		// Before fill, or after the toolbar is disposed, there is no item to place the menu under,
		// so nothing opens.
		if (m_toolItem == null || m_toolItem.isDisposed()) {
			return;
		}
		ToolBar toolBar = m_toolItem.getParent();
		Menu menu = createContextMenu(toolBar);
		Rectangle bounds = m_toolItem.getBounds();
		// The menu's top-left corner goes to the item's bottom-left corner in screen coordinates:
		// an item at (30, 2) of size 24x22 puts it at toolbar point (30, 24).
		menu.setLocation(toolBar.toDisplay(bounds.x, bounds.y + bounds.height));
		menu.setVisible(true);
	}
}
