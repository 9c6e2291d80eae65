/*
 * Action built with a given label and the drop-down menu style.
 */
package com.cyroro.idldt.graphics.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class DropDownMenuAction extends Action {
	
	public DropDownMenuAction(String text)
	{
		super(text, IAction.AS_DROP_DOWN_MENU);
	}
	
}
