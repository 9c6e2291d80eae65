package com.cyroro.idldt.graphics.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * A dummy Action used to make a Menu functional.
 */
public class ShowDropMenuAction extends Action
{
   /**
    * @param in_name Text of the action
    */
   public ShowDropMenuAction(final String in_name)
   {
      // Push-button style. run is not overridden, so choosing it does nothing.
      super(in_name, IAction.AS_PUSH_BUTTON);
   }
}
