/*
 * Lets the user pick a file and writes the current visualization's graphics to it through the
 * VisCompositeCreator. run first calls verifyInit, which fills the static filter arrays once from
 * the "saveFilterStrings" extension point, then opens an SWT save dialog seeded with the
 * remembered folder, the creator's file name and the first filter index chosen. After the dialog
 * is accepted, ensureProperFileExtension appends the selected filter's extension when the typed
 * name has none, and the folder is remembered for the next save. The filter path, arrays and index
 * are static, so every instance shares them.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.actions.OpenLocalFileAction;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Saves the graphics of a visualization to a file.
 */
public class SaveGraphicsAction extends Action
{
   protected   VisCompositeCreator   m_vcc;
   /**
    * Null until verifyInit runs; a non-null value is what marks initialization as done, and each
    * accepted save replaces it with the chosen file's parent folder.
    */
   private static String             m_filterPath = null;
   /**
    * Parallel to m_filterNames: entry i is the pattern list, separated by ';', shown under display
    * name i.
    */
   private static String[]           m_filterExtensions;
   private static String[]           m_filterNames;
   /** Index into m_filterExtensions */
   private static int                m_index = -1;

   /**
    * @param vcc creator of the visualization to save
    */
   public SaveGraphicsAction( final VisCompositeCreator vcc )
   {
      m_vcc = vcc;
      this.setId("com.cyroro.idldt.graphics.saveGraphicsAction");    //$NON-NLS-1$
   }

   /**
    * Prompts the user for a file and saves the graphics to the file
    */
   public void run()
   {
      // Must come before the dialog is built, because the filter arrays read below are only filled
      // here.
      verifyInit();

      final Shell shell =  m_vcc.getTopComposite().getShell();
      final String filename = m_vcc.getFilename();

      final FileDialog dialog = new FileDialog( shell, SWT.SAVE );
      dialog.setFilterPath( m_filterPath );
      dialog.setFileName( filename );
      dialog.setOverwrite( true );
      dialog.setFilterExtensions( m_filterExtensions );
      dialog.setFilterNames( m_filterNames );
      // Only the first accepted dialog sets m_index, so later dialogs open on that filter rather
      // than on the one used last.
      if( m_index >= 0 )
         dialog.setFilterIndex( m_index );

      String path;
      // open returns null when the dialog is cancelled; then nothing is saved and no state
      // changes.
      if( ( path = dialog.open() ) != null )
      {
         // Cache the first selection
         if( m_index < 0 )
            m_index = dialog.getFilterIndex();

         path = ensureProperFileExtension( dialog, path );
         
         // getFileName returns the name chosen in the dialog, not the path built by
         // ensureProperFileExtension.
         m_vcc.setFilename( dialog.getFileName() );

         final File file = new File( path );
         m_filterPath = file.getParent();
         
         m_vcc.doSave( file );
      }
   }


   /**
    * Check if extension is already present. If not, add the one of the selected filter
    */
   private String ensureProperFileExtension(FileDialog dialog, String in_path)
   {
      String path = in_path;
      
      try
      {
         final String pathSep = File.separator;
         int fromIndex = 0;
         final int pathSepIndex = path.lastIndexOf(pathSep);
         
         if(pathSepIndex != -1)
            fromIndex = pathSepIndex + 1;
         
         // Searching from just after the last separator ignores periods in folder names; any
         // period in the file name itself, even a leading one, counts as an extension.
         final int periodIndex = path.indexOf(".", fromIndex);
         
         if(periodIndex == -1)
         {
            // Example, with '/' as separator: "/tmp/plot" with filter "*.png;*.PNG" selected takes
            // "*.png", drops the '*' and yields "/tmp/plot.png".
            final int filterIndex = dialog.getFilterIndex();
            String filterExtensions = m_filterExtensions[filterIndex];
            
            String ext;
            if (filterExtensions.contains(";"))
            {
               String[] extensions = filterExtensions.split(";");
               ext = extensions[0];
            }
            else
            {
               ext = filterExtensions;
            }
   
            // The all-files filter "*.*" names no extension, so the name is kept as typed.
            if (!"*.*".equals(ext)) //$NON-NLS-1$
               path += ext.substring(1);
         }
      }
      catch(Exception e)
      {
         
      }
      // Any exception above, such as a filter index outside the array, leaves the path as the
      // dialog returned it.
      return path;
   }


   /**
    * Initializes the filter path and the filters from the save filter extensions, once.
    */
   private void verifyInit()
   {
      if( m_filterPath != null )
         return;

      m_filterPath = OpenLocalFileAction.getFilterPath();
      

      // Default used when no extension contributes filters; it is replaced wholesale, not appended
      // to, when any exist.
      m_filterExtensions = new String[1];
      m_filterNames = new String[1];

      m_filterExtensions[0] = "*.*";         //$NON-NLS-1$
      m_filterNames[0]      = "All Files (*.*)"; //$NON-NLS-1$

      
      final ArrayList<String> buffer_filter = new ArrayList<String>();
      final ArrayList<String> buffer_filterNames = new ArrayList<String>();
      
      final IExtensionRegistry reg = Platform.getExtensionRegistry();
      final IConfigurationElement[] extensions = reg.getConfigurationElementsFor(
         "com.cyroro.idldt.graphics.saveFilterStrings"); //$NON-NLS-1$
      if(extensions.length > 0)
      {
         for(int i = 0; i < extensions.length; ++i)
         {
            // Null elements are skipped, so the arrays can end up shorter than the registry
            // result, even empty.
            if(extensions[i] != null)
            {
               String filterName =
                  extensions[i].getAttribute("name"); //$NON-NLS-1$
               
               String filterValue =
                  extensions[i].getAttribute("value"); //$NON-NLS-1$
               
               // Example: name "PNG" and value "*.png" give the label "PNG (*.png)" and the
               // pattern "*.png;*.PNG", so both cases of the extension match.
               filterName += " (" + filterValue + ")"; //$NON-NLS-1$ //$NON-NLS-2$

               buffer_filterNames.add( filterName );
               
               if( !"*.*".equals( filterValue ) ) //$NON-NLS-1$
                  filterValue += ';' + filterValue.toUpperCase();
               
               buffer_filter.add( filterValue );
            }
         }
         m_filterExtensions = buffer_filter.toArray(new String[buffer_filter.size()]);
         m_filterNames = buffer_filterNames.toArray(new String[buffer_filterNames.size()]);
      }   
   }
}
