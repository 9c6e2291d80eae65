/*
 * Records configured notification IDs and forwards each selection change to the
 * VisCompositeCreator on the workbench display thread. Which notification ID arrived makes no
 * difference; only the selection ID is passed on.
 */
package com.cyroro.idldt.graphics.listeners;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Listens for selection changed notifications and 
 * updates the manipulator and selected operations view.
 *
 */
public class SelectionChangedListener implements IiToolsListener
{
    private static final String ID_ATTRIBUTE = "id";
    
    private ArrayList<String>  m_ids = new ArrayList<String>();
    
    public void handleNotification(final VisCompositeCreator vcc, String notificationID, final String selectionID)
    {
        Display display = PlatformUI.getWorkbench ().getDisplay ();
        
        // asyncExec queues the update for the UI thread and returns at once, so the notifying
        // caller never waits for OnSelectionChanged; vcc and selectionID are final so the Runnable
        // can capture them.
        display.asyncExec (new Runnable () 
        { 
          public void run () 
          {                         
              vcc.OnSelectionChanged(selectionID);
          }
        });
    }
    
    public void setNotifications(IConfigurationElement [] notifications)
    {     
        for(IConfigurationElement not : notifications)
        {
            final String notificationID = not.getAttribute(ID_ATTRIBUTE);
            // IDs accumulate across calls and duplicates are kept.
            m_ids.add(notificationID);
        }
    }

    /**
     * Returns all selection notification IDs.
     *  
     * @return the selection notification IDs.
     */
    public ArrayList<String> getIDs()
    {
        return m_ids;
    }
}
