/*
 * Forwards a stored manipulator ID to a VisCompositeCreator when the action runs. The ID comes
 * from extension data through setInitializationData or from setManipID, and the creator comes from
 * init(VisCompositeCreator); both must be set before run is called.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * The ActivateManipulatorAction class is an IDL iTools manipulator action that
 * passes its manipulator ID to a Visual's composite creator to activate the manipulator.
 *
 */
public class ActivateManipulatorAction extends Action implements
		IViewActionDelegate, IExecutableExtension {
	
		private VisCompositeCreator m_visCompositeCreator;
		private String m_idlManipID;
			   
		/**
		 * The view is ignored; the creator used by run is supplied only by the other init
		 * overload.
		 */
		public void init (IViewPart l_view) {}
		
		public void init (VisCompositeCreator creator) {
			m_visCompositeCreator = creator;
		}

		
		public ActivateManipulatorAction (String l_text, int l_style) {
			super(l_text,l_style);
		}

		/**
		 * Requires init(VisCompositeCreator) to have been called first, since the creator is used
		 * without a check.
		 */
		public void run() {
			m_visCompositeCreator.activateManipulator(m_idlManipID);
		}
		
		public void run(IAction l_action) { run();}
		public void selectionChanged(IAction action, ISelection selection) {}

		public void setManipID(String manipID)
		{
			m_idlManipID = manipID;
		}

		public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
			// Only String data becomes the ID; any other data is reported on stderr and leaves the
			// ID unchanged.
			if (data instanceof String) {
				setManipID((String) data);
			} else
				System.err.println("ActivateManipulatorAction.setInitializationData: Unknown init data");
		    
		}
}
