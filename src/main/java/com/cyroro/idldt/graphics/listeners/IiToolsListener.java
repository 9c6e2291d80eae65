/*
 * Contract for handlers that fill their notification IDs from configuration elements with
 * setNotifications, report them with getIDs, and react with handleNotification.
 */
package com.cyroro.idldt.graphics.listeners;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;

public interface IiToolsListener
{
    public ArrayList<String> getIDs();
    
    public void handleNotification(VisCompositeCreator vcc,String id, String userData);
    
    public void setNotifications(IConfigurationElement [] notifications);
}
