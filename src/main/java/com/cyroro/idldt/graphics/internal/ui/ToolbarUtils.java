package com.cyroro.idldt.graphics.internal.ui;

import java.util.Vector;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PluginActionContributionItem;

public class ToolbarUtils {

	/**
	 * Given a toolbar manager, and the action hooks it
	 * will turn one on and the rest off irrespective of where the radio button heirachy is.
	 * 
	 * @param toolBarManager - the toolbar manager
	 * @param actionID - the action to turn ON
	 * @param ignoreList - a vector of actions to NOT turn off.
	 */
	public static void turnOnActionRadioButton(final IToolBarManager toolBarManager, final String actionID, final Vector<IAction> ignoreList) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// Runs later on the UI thread, so it can be called from any thread. The check states have
		// not changed yet when this method returns.
		workbench.getDisplay().asyncExec(new Runnable() {
			public void run() {
				IContributionItem[] items = toolBarManager.getItems();
				for(IContributionItem contributionItem : items) {
					
					IAction action = null;
					// Only action-backed items are considered. Separators and other contributions
					// are skipped.
					if(contributionItem instanceof ActionContributionItem) {
						ActionContributionItem item = (ActionContributionItem)contributionItem;
						action = item.getAction();
					} else if(contributionItem instanceof PluginActionContributionItem) {
						PluginActionContributionItem item = (PluginActionContributionItem)contributionItem;
						action = item.getAction();
					}
					if(action!=null) {
						// Non-radio actions are never touched.
						if(action.getStyle() == IAction.AS_RADIO_BUTTON) {
							if(action.getId().equals(actionID)) {
								action.setChecked(true);
							} else {
								// A null ignore list means every other radio action is unchecked.
								if(ignoreList == null) {
									action.setChecked(false);
								} else {
									if(!ignoreList.contains(action)) {
										action.setChecked(false);
									}
								}
							}
						}
					}
				}
				// Refresh so the toolbar shows the new check states.
				toolBarManager.update(true);
			}
		});
	}
		
		
}
