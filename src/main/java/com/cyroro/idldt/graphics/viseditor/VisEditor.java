package com.cyroro.idldt.graphics.viseditor;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.idldt.ui.UIPlugin;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor hosting a visualization composite.
 *
 */
public class VisEditor extends EditorPart {
	public static final String ID = "com.cyroro.idldt.graphics.viseditor.VisEditor";
	protected VisCompositeCreator m_VisCompositeCreator;
	static VisEditor m_currentEditor=null;

	/**
	 * @see IEditorPart
	 */
	public void dispose() {
		// The creator is null after takeVCC() or if createPartControl never ran.
		if(m_VisCompositeCreator!=null)
			m_VisCompositeCreator.dispose();
		super.dispose();
	}

	/**
	 * @see IEditorPart
	 */
	public void doSave(IProgressMonitor monitor) {
		m_VisCompositeCreator.doSaveAs();
	}

	/**
	 * @see IEditorPart
	 */
	public void doSaveAs() {
		m_VisCompositeCreator.doSaveAs();
	}

	/**
	 * @see IEditorPart
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		String name=input.getName();
		setPartName(name);
	}

	/**
	 * @see IEditorPart
	 */
	public boolean isDirty() { 
		if( m_VisCompositeCreator==null )
			return false;
		return m_VisCompositeCreator.getDirty();
	}

	/**
	 * @see IEditorPart
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Closing never prompts to save, even when dirty.
	 */
	public boolean isSaveOnCloseNeeded() {
		return false;
	}
	
	/**
	 * Hands ownership of the creator to the caller and clears the field, so dispose() leaves it
	 * alive, isDirty() reports false and getCanvasID() returns 0 from then on.
	 */
	public VisCompositeCreator takeVCC(){
		VisCompositeCreator vcc=m_VisCompositeCreator;
		m_VisCompositeCreator=null;;
		return vcc;
	}

	/**
	 * Reuses the composite creator carried by the editor input, or creates a
	 * new one when the input has none.
	 */
	public void createPartControl(Composite parent) {
		// A single column with no margins or spacing, so the creator's controls fill the editor
		// area.
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing=0;
		layout.marginHeight=0;
		layout.marginWidth=0;
		parent.setLayout(layout);
	    
		IEditorInput ei=getEditorInput();

		// Assumes the input is always a VisEditorInput; any other input throws ClassCastException
		// here.
		m_VisCompositeCreator=((VisEditorInput)ei).getVCC();
		
		if( m_VisCompositeCreator!=null ){
			// A creator carried in the input already has controls, so it is taken out of its
			// detached window before being bound to this editor.
			EGDetachHelper.removeVCCFromDetachedWindow(parent, m_VisCompositeCreator);
			m_VisCompositeCreator.setEditor(this);
			// Replaces the input with one carrying this creator and its title; a null or unchanged
			// title leaves the input as it is.
			setEditorName( m_VisCompositeCreator.getTitle() );
		} else {
			m_VisCompositeCreator=new VisCompositeCreator();
			// Set before createPartControl builds the controls.
			m_VisCompositeCreator.setCreateToolbar(true);
			m_VisCompositeCreator.createPartControl(parent);
			m_VisCompositeCreator.setEditor(this);
		}
	}

	/**
	 * @see IEditorPart
	 */
	public void setFocus() {
		if( m_VisCompositeCreator!=null )
			m_VisCompositeCreator.setFocus();
	}



	/**
	 * Returns the workspace file at the given absolute file system location.
	 * 
	 * @param fileLocation
	 * @return <code>null</code> if the location is not absolute or no file
	 *         could be found
	 */
	public static IFile findFileResourceByLocation(String fileLocation) {	
		IPath resourcePath= new Path(fileLocation);
		// findFilesForLocation works on absolute file system locations, so relative paths are
		// rejected first.
		if( !resourcePath.isAbsolute() )
			return null;
		IFile[] files=getWorkspaceRoot().findFilesForLocation( new Path( fileLocation ) );
		// One location can match several workspace files; the first is used, and no match gives
		// null.
		return files.length>0 ? files[0] : null;
	}
	
	/**
	 * get ID of Canvas
	 * @return 64-bit ID, or 0 if there is no composite creator
	 */
	public long getCanvasID() {
		long lRet=0;
		if(m_VisCompositeCreator!=null)
			lRet=m_VisCompositeCreator.getCanvasID();
		return lRet;
	}

	/**
	 * Opens a {@link VisEditor} editor for the given composite creator.
	 * 
	 * @param page
	 * @param vcc
	 * @return the editor part, or <code>null</code> if it could not be opened
	 */
	public static IEditorPart openEditor(IWorkbenchPage page, VisCompositeCreator vcc) {
		IEditorPart editorPart = null;
		try {
			IEditorInput input = new VisEditorInput(vcc);
			editorPart = IDE.openEditor(page, input, VisEditor.ID , true);
		} catch (final PartInitException e) {
		}
		return editorPart;
	}
	
	/**
	 * open editor  for new graphic
	 * 
	 * @param page
	 * @return the graphic ID, or 0 if the editor could not be opened
	 */
	public static long openEditor(IWorkbenchPage page)
	{
		try {
			// A null creator makes createPartControl build a fresh one, whose canvas ID is read
			// once the editor is open.
			VisEditorInput input = new VisEditorInput(null);
			IEditorPart editorPart = IDE.openEditor(page, input, VisEditor.ID , true);
			// The cast holds because VisEditor.ID opens this class.
			VisEditor ve=(VisEditor)editorPart;
			return ve.getCanvasID();
		} catch (final PartInitException e) {
		}
		return 0;
	}

	private static IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	/**
	 * Sets the name of the current editor to a given name. If the name is not
	 * given, do nothing.
	 * 
	 * @param strFileName
	 */
	public void setEditorName(String strFileName) {
		if (null == strFileName) {
			return;
		}
		VisEditorInput vei = (VisEditorInput) getEditorInput();
		String currentFname = vei.getName();
		if (currentFname != null && strFileName.equals(currentFname)) {
			return;
		}
		// The input's name is fixed when it is built, so renaming means installing a new input
		// that keeps the current creator.
		vei = new VisEditorInput(m_VisCompositeCreator, strFileName);
		setInput(vei);
		setPartName(getBasePartOfName(strFileName));
	}
	
	protected String getBasePartOfName(String strName) {
		String baseName;
		// Backslashes become slashes so both separator styles split alike, e.g. "C:\data\plot.png"
		// gives "plot.png"; a name without separators is returned unchanged.
		baseName=strName.replaceAll( "\\\\", "/" ) ;		
		String[] parts = baseName.split("/");
		if (parts.length > 1) {
			baseName = parts[parts.length - 1];
		}
		return baseName;
	}
	
	protected static IEditorPart getCurrentVisEditor()
	{
		IEditorPart iep=null,iepRet=null;
		Vector<IEditorPart> vec=getEditors();
		Iterator<IEditorPart> i=vec.iterator();
		while(i.hasNext()){
			iep=i.next();
			VisEditor ve=(VisEditor)iep;
			// Identity match; gives null when the current editor is not open in the active page.
			if(ve==m_currentEditor){
				iepRet=ve;
				break;
			}
		}
		return iepRet;
	}
	
	protected static Vector<IEditorPart> getEditors(){
		Vector<IEditorPart> vec=new Vector<IEditorPart>();
		// With no active window or page this returns an empty vector.
		try {
			IWorkbenchWindow w = UIPlugin.getActiveWorkbenchWindow();
			IWorkbenchPage activePage = w.getActivePage();
			
			IEditorPart iep;

			IEditorReference ier[] = activePage.getEditorReferences();
			int count = ier.length;
			for( int i=0;i<count;++i){
				// getEditor(false) does not restore editors that have not been created yet; their
				// null result fails the instanceof test and is skipped.
				iep=ier[i].getEditor(false);
				if( !(iep instanceof VisEditor) )
					continue;
				vec.add(iep);
			}
		}
		catch (NullPointerException e) {
			// Swallow this. We want to return all the non-null, active
			// editors.
		}
		return vec;
	}

	public void close(){
		IWorkbenchPage page=getSite().getPage();
		// A tab closed by hand has no page left; IDL's shutdown then only ends its canvas.
		if( page==null )
			m_VisCompositeCreator.dispose();
		else
			page.closeEditor(this, true);
	}
	
	public Object getAdapter( @SuppressWarnings("rawtypes") Class adapter){
	    return super.getAdapter(adapter);
	}
	
	public void showProperties(){
		IWorkbench work = PlatformUI.getWorkbench();
		IWorkbenchWindow window = work.getActiveWorkbenchWindow();
		try {
			window.getActivePage().showView(IPageLayout.ID_PROP_SHEET);
		} catch (PartInitException e) {
		}
	}	
	
  /**
   * Makes the workbench query isDirty() again and update the dirty marker and save actions.
   */
  public void dirtyChanged() {
    firePropertyChange(IEditorPart.PROP_DIRTY);
  }    	
}
