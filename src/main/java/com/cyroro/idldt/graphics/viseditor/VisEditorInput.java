/*
 * Describes what a VisEditor shows: a display name, an optional backing file and an optional
 * composite creator for the editor to take over. Named inputs use the given path as both name and
 * file. Unnamed ones get a numbered label and no file. The input adapts to ILocationProvider as
 * itself, with its path built from the name.
 */
package com.cyroro.idldt.graphics.viseditor;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.idldt.graphics.messages.Messages;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.editors.text.ILocationProvider;

/**
 * Editor input for a {@link VisEditor}, optionally carrying a composite
 * creator.
 *
 */
public class VisEditorInput implements IEditorInput,ILocationProvider {
	/**
	 * Shared by all instances, and each unnamed input raises it once, so labels run 1, 2, 3 within
	 * one run.
	 */
	private static int g_untitledCount=0;
	private File    m_file;
	private String  m_name;
	private VisCompositeCreator m_vcc=null;

	/**
	 * construct a new IEditorInput for the given file name.
	 * 
	 * @param vcc
	 * @param strFileName
	 */
	public VisEditorInput(VisCompositeCreator vcc, String strFileName) {
		m_file = new File(strFileName);;
		m_name=strFileName;
		m_vcc=vcc;
	}

	/**
	 * create constructor for Untitled
	 */
	public VisEditorInput(VisCompositeCreator vcc) {
		++g_untitledCount;
		// For example, the third unnamed input gets the message text followed by " 3".
		m_name = NLS.bind(Messages.NonExistentVisEditorInput_1+" {0}",new Integer(g_untitledCount));
		m_file = null;
		m_vcc=vcc;
	}

	public VisCompositeCreator getVCC(){
		return m_vcc;
	}

	public boolean exists() {
		// Unnamed inputs have no file, so they never exist on disk.
		if( m_file==null )
			return false;
		return m_file.exists();
	};

	public ImageDescriptor getImageDescriptor() {
		return null;
	};

	public String getName() {
		return m_name;
	}

	public String getToolTipText() {
		return m_name;
	};

	public IPersistableElement getPersistable() {
		return null;
	};

	public Object getAdapter(Class adapter) {
		if (ILocationProvider.class.equals(adapter)) {
			return this;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	// For ILocationProvider
	public IPath getPath(Object element) {
		if (element instanceof VisEditorInput) {
			// The path comes from this input's name, not from the element passed in.
			return Path.fromOSString(m_name);
		}
		return null;
	}

}
