package com.cyroro.idldt.graphics.viseditor;

import com.cyroro.idldt.graphics.properties.DetachedPropertySheet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * SetOnTopFlagJob
 *
 * sets the onTop status of the EG shells in the UI thread
 */
class SetOnTopFlagJob extends UIJob
{
  // flag
  protected boolean m_bOnTop = true;


  /**
   * ctor
   *
   * @param name
   */
  public SetOnTopFlagJob(String name)
  {
    super(name);
  }


  /**
   * The flag is read when the job runs, so a later call before then replaces an earlier value.
   */
  public void setOnTop(boolean bOnTop)
  {
    m_bOnTop = bOnTop;
  }


  /**
   * runs in UI thread
   */
  @Override
  public IStatus runInUIThread(IProgressMonitor monitor)
  {
    // do not turn on top off while the workbench, an EG shell or
    // the prop sheet is active.
    if( !m_bOnTop && (   ( EGDetachedWindow.isWBShellOrAnyEGShellsActive()  || DetachedPropertySheet.get().isPropertySheetActive() )
                     )
      )
    {
      // The off request is dropped here, and on top stays as it was.
      return Status.OK_STATUS;
    }

    // sets the onTop flag.
    EGDetachedWindow.setOnTopFlag(m_bOnTop);
    return Status.OK_STATUS;
  }

}
