package com.cyroro.idldt.graphics.viseditor;

import com.cyroro.idldt.core.ips.IPS;
import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.idldt.graphics.properties.DetachedPropertySheet;
import com.cyroro.idldt.ui.UIPreferenceManager;

import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.internal.ui.viewers.AsynchronousSchedulingRuleFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Detached shell that hosts a visualization editor composite.
 */
public class EGDetachedWindow extends WorkbenchPart
{
  /**
   * Minimum width in pixels of the first sash form pane. Sash drags are clamped to it, and the
   * show animation stops once the pane gets narrower than this.
   */
  final int SASH_LIMIT = 400;


  /**
   * Shells of all created detached windows. The list is static, so it is shared by every instance.
   * Shells are removed only in close(boolean).
   */
  protected static ArrayList<Shell> m_globalEGList          = new ArrayList<Shell>();
  /**
   * Shells added through registerShell. They count only in isAnyEGShellsActive, not in the
   * minimized check or in on-top changes.
   */
  protected static ArrayList<Shell> m_additionalShells      = new ArrayList<Shell>();

  protected Shell m_windowShell;

  protected Image m_propIcon;

  protected Composite m_visComposite;

  /**
   * indicates that this detached window was closed by a close request from the shell
   */
  protected boolean m_manualClose = true;

  /**
   * An empty rectangle makes create() compute a centered 300x200 default.
   */
  protected Rectangle m_bounds = new Rectangle(0,0,0,0);

  protected ShellListener m_shellListener;

  protected VisCompositeCreator m_vcc;

  SashForm m_sashForm;

  /**
   * static fields used to keep track of Eclipse WB shell onTop
   * setting.
   */
  protected static boolean m_bAddedWBShellListener = false;
  /**
   * One job shared by all windows. It is created by the first create() through
   * addWorkbenchShellListener.
   */
  protected static SetOnTopFlagJob m_setOnTopFlagJob;
  /**
   * Static, so only one listener is ever added to the preference store, however many windows
   * exist.
   */
  protected static IPropertyChangeListener m_propChangeListener;

  /**
   * ctor
   */
  public EGDetachedWindow(VisCompositeCreator vcc)
  {
    m_vcc = vcc;
    hookPropertyChangeListener();
    createShellListener();
  }


  /*---------------------------------------------------------------------------*/
  /**
   * create a shell listener to handle window events.
   *
   */
  protected void createShellListener()
  {
    // Built in the constructor but attached to the shell only in create().
    m_shellListener = new ShellAdapter()
     {
        public void shellClosed(ShellEvent e)
        {
          // a doit of false vetoes the close.
          e.doit = handleClose();
        }


        public void shellActivated(ShellEvent e)
        {
          if( m_vcc != null )
            m_vcc.setCurrentWindow();

          DetachedPropertySheet.get().setOnTop();
        }

        public void shellDeactivated(ShellEvent e)
        {
          // Clearing on top may still be skipped by the job if the workbench, another EG shell or
          // the property sheet is active, so switching between them keeps on top.
          m_setOnTopFlagJob.setOnTop(false);
          m_setOnTopFlagJob.schedule();
          DetachedPropertySheet.get().possibleNotOnTop();
        }


        // The check is deferred with asyncExec, so it runs after this event has returned.
        public void shellIconified(ShellEvent e)
        {
          // only close prop sheet if all egs minimized
          possiblyClosePropertySheet();

          DetachedPropertySheet.get().possibleNotOnTop();
        }
     };
  }


  /**
   * asynchronously on the display thread, hides the property sheet
   * if all egDetachedWindows are minimized.
   *
   */
  protected void possiblyClosePropertySheet()
  {
    m_windowShell.getDisplay().asyncExec(  new Runnable()
                                            {
                                               public void run()
                                               {
                                                 if( allEGShellsAreMinimized() )
                                                   DetachedPropertySheet.get().showProperties(false);
                                               }
                                             }
                                          );

  }




  /*---------------------------------------------------------------------------*/
  /**
   * hook the iPropertyChangeListener on the eclipse preference store
   */
  protected void hookPropertyChangeListener()
  {
    // Only the first instance registers the listener.
    if( m_propChangeListener == null)
    {
      m_propChangeListener = new IPropertyChangeListener()
                                 {
                                   public void propertyChange(PropertyChangeEvent event)
                                   {
                                     handlePropertyStoreChange(event);
                                   }
                                 };

      UIPreferenceManager.getPreferenceStore().addPropertyChangeListener(m_propChangeListener);
    }
  }



  /*---------------------------------------------------------------------------*/
  /**
   * handle any property store changes pertaining to the IDL graphics on top preference.
   */
  protected static void handlePropertyStoreChange(PropertyChangeEvent event)
  {
    // The key comparison ignores case.
    if( event.getProperty().equalsIgnoreCase( UIPreferenceManager.IDL_GR_ONTOP ))
    {
      // Only String values count. For example, "TRUE" and "1" give true, while "yes" or a Boolean
      // object give false.
      boolean bOnTop = getBooleanValue(event);
      m_setOnTopFlagJob.setOnTop(bOnTop);

      // schedule the job to run when it's time
      m_setOnTopFlagJob.schedule();
    }
  }



  /*---------------------------------------------------------------------------*/
  /**
   * parse property change evt new value as a boolean.
   *
   *   parsing rules:
   *     if string = 'true' or '1' return true.
   *     else return false.
   */
  static boolean getBooleanValue(PropertyChangeEvent event)
  {
    Object val = event.getNewValue();

    if( val instanceof String )
    {
      String strVal = (String) val;

      if( strVal.equalsIgnoreCase("true") )
        return true;

      if( strVal.equals("1") )
        return true;

      return false;
    }

    return false;
  }


  /*---------------------------------------------------------------------------*/
  /**
   * @return
   * <br> MASSIVE ECLIPSE CHEAT! <br>
   * access the WorkbenchWindow at index zero workbench window's shell.
   *
   * <br/><br/>Returns the first workbench window's shell, or null if not present.
   */
  protected static Shell getWorkbenchShell()
  {
    IWorkbench wb = GraphicsPlugin.getDefault().getWorkbench();

    try
    {
      // With no workbench windows, index 0 throws, and a failed cast also throws. Both are caught
      // and yield null.
      WorkbenchWindow wbw = (WorkbenchWindow) wb.getWorkbenchWindows()[0];
      return wbw.getShell();
    }
    catch (Exception e)
    {
      return null;
    }
  }


  /*---------------------------------------------------------------------------*/
  /**
   * add a shell listener to the first workbench window's shell.
   *
   * <br/><br/>instantiate a new onTop job for the default workbench shell.
   * This happens only once.
   */
  private void addWorkbenchShellListener()
  {
    // The flag is static, so the job and the workbench listener are set up once for all windows.
    if( m_bAddedWBShellListener )
      return;

    m_bAddedWBShellListener = true;

    m_setOnTopFlagJob = new SetOnTopFlagJob("");

    // A system job is not shown in the progress views.
    m_setOnTopFlagJob.setSystem(true);

    m_setOnTopFlagJob.setPriority(Job.INTERACTIVE);

    // a serial rule makes the runs of m_setOnTopFlagJob occur in order
    m_setOnTopFlagJob.setRule( AsynchronousSchedulingRuleFactory.getDefault().newSerialRule() );

    // Activating the workbench turns on top on, and deactivating it asks for off. The job decides
    // whether off is applied.
    getWorkbenchShell().addShellListener( new ShellListener()
    {
      public void shellActivated(ShellEvent e)
      {
        m_setOnTopFlagJob.setOnTop(true);
        m_setOnTopFlagJob.schedule();

        DetachedPropertySheet.get().possibleNotOnTop();
      }


      public void shellClosed(ShellEvent e)
      {
      }


      public void shellDeactivated(ShellEvent e)
      {
        m_setOnTopFlagJob.setOnTop(false);
        m_setOnTopFlagJob.schedule();

        DetachedPropertySheet.get().possibleNotOnTop();
      }


      public void shellDeiconified(ShellEvent e)
      {
      }


      public void shellIconified(ShellEvent e)
      {
      }
    });
  }


  /*---------------------------------------------------------------------------*/
  /**
   * close the window<br>
   *
   * @param isProgrammatic - indicates this is not a manual close, to force
   *                         an immediate close the window (calls handleClose)
   */
  public void close(boolean isProgrammatic)
  {
    // The shell is removed before closing, so the minimized and on-top checks stop seeing it even
    // if the close is vetoed.
    m_globalEGList.remove(m_windowShell);
    // A programmatic close sets m_manualClose to false, so handleClose lets the shell close at
    // once.
    m_manualClose = !isProgrammatic;
    // This fires shellClosed, which calls handleClose.
    getShell().close();
  }


  /*---------------------------------------------------------------------------*/
  // override the dispose() method so that we can dispose of the properties icon.
  @Override
  public void dispose()
  {
    super.dispose();

    if( m_propIcon != null )
    {
      m_propIcon.dispose();
      m_propIcon = null;
    }
  }


  /*---------------------------------------------------------------------------*/
  public void removeRefToVCC()
  {
    m_vcc = null;
  }


  /**
   * @param vcc
   */
  public void setVCC(VisCompositeCreator vcc) {
    this.m_vcc = vcc;
  }


  /*---------------------------------------------------------------------------*/
  /**
   * called on shell close; returns whether the close may proceed.
   */
  boolean handleClose()
  {
    // On a manual close with a vcc, the vcc is disposed and told the close was manual. The close
    // is then vetoed and nothing below runs.
    if( m_vcc != null ) // postdispose
    {
      m_vcc.m_manualClose = m_manualClose;
      m_vcc.dispose();

      // on a manual close the shell is not closed here.
      if( m_manualClose )
        return false;
    }

    // From here on the close proceeds, and this window drops its composite and shell.
    m_vcc = null;

    if( m_visComposite != null )
      m_visComposite.dispose();

    // zero out the EG ref for this shell.
    if( m_windowShell != null )
    {
      // Clears the data set in create(), so the shell no longer refers to this window.
      m_windowShell.setData(null);
      m_windowShell = null;
    }

    return true;
  }



  public Shell getShell()
  {
    return m_windowShell;
  }


  /*---------------------------------------------------------------------------*/
  /**
   * override to create composite(s)
   */
  public void createContents()
  {
    // Leaves a 2 pixel margin around the sash form.
    GridLayout gl = new GridLayout(1,false);
    gl.marginHeight = 2;
    gl.marginWidth  = 2;
    m_windowShell.setLayout(gl);

    // m_visComposite is the first child, weight index 0. showProperties expects a second child at
    // index 1.
    m_sashForm = new SashForm(m_windowShell,SWT.HORIZONTAL);
    m_sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

    m_visComposite = new Composite(m_sashForm,SWT.NONE);
    gl = new GridLayout(1,false);
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    m_visComposite.setLayout(gl);
  }


  /*---------------------------------------------------------------------------*/
  /**
   * keeps the sashes of the sash form from being dragged below SASH_LIMIT.
   */
  protected void setSashMinimumWidthConstraints()
  {
    // The listeners call m_vcc, so none are added without it. Sashes exist only between children,
    // so with one child nothing is added.
    if( m_vcc == null ) return;

    if( m_sashForm == null ) return;

    Control[] comps = m_sashForm.getChildren();
    for( Control comp : comps )
    {
      if( comp instanceof Sash )
      {
        final Sash sash = (Sash) comp;

        sash.addSelectionListener( new SelectionAdapter()
                                   {
                                     @Override
                                     public void widgetSelected(final SelectionEvent event)
                                     {
                                       final Rectangle rect  = sash.getParent().getClientArea();

                                       // A drag to x=250 is moved to 400.
                                       event.x = Math.max(event.x, SASH_LIMIT);

                                       // A sash left short of the right edge means the properties
                                       // pane is visible, so the action is checked.
                                       if( event.x < rect.width )
                                         m_vcc.setPropShowRadioActionChecked(true);

                                       m_sashForm.update();
                                     }
                                   }
                                 );
      }
    }
  }


  /*---------------------------------------------------------------------------*/
  /**
   * returns the icon used for the properties sheet image.
   *
   * @return
   */
  public Image getPropertiesIcon()
  {
    if( m_propIcon == null )
    {
      // Created once and cached until dispose().
      URL url = FileLocator.find( GraphicsPlugin.getDefault().getBundle(), new Path("icons/properties16.gif"), null );
      m_propIcon = ImageDescriptor.createFromURL( url ).createImage();
    }

 return m_propIcon;
  }


  /*---------------------------------------------------------------------------*/
  /**
   * Get the parent composite for VisCompositeCreator.
   *
   * @return the vis composite
   */
  public Composite getParentForVCC() {
    return m_visComposite;
  }


  /*---------------------------------------------------------------------------*/
  // Set the window title, and make sure we put the star in front if
  // the file is dirty.
  public void setTitle(String title) {
    if ( title != null && m_windowShell != null )
      if ( m_vcc.getDirty() )
        m_windowShell.setText( "*" + title );
      else
        m_windowShell.setText( title );
  }


  /*---------------------------------------------------------------------------*/
  public void create() {

    // nothing to do without a workbench window.
    if( PlatformUI.getWorkbench().getWorkbenchWindows().length == 0 )
      return;
    // The workbench shell only supplies images. The new shell is created without a parent.
    Shell parentShell = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();

    // the on top flag
    boolean bOnTop = GraphicsPlugin.prefGraphicsOnTop();

    int style = SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.TITLE;

    // add the on top style on Windows and Mac only.
    if( bOnTop && (Util.isWindows() || Util.isMac() ))
      style |= SWT.ON_TOP;

    // The shell is created before the listeners, data and list registration that follow.
    m_windowShell = new Shell(style);
    m_windowShell.addShellListener(m_shellListener);

    // Make sure we use the same images as the parent workbench window.
    Image[] parentImages = parentShell.getImages();
    m_windowShell.setImages(parentImages);

    // The shell data refers to this window, not the vcc.
    // It is cleared in handleClose().
    m_windowShell.setData(this);

    // set the reference to this window in a global arraylist, so
    // that when we hide prop sheet, we know if a window is active.
    m_globalEGList.add(m_windowShell);

    // Runs after the shell is listed. Only the first call does anything.
    addWorkbenchShellListener();

    // set the default bounds of this shell, if not specified.
    if( m_bounds.isEmpty() )
    {
      // Example: a center of (800,500) with size 300x200 gives an upper left of (650,400).
      Point center = Geometry.centerPoint(GraphicsPlugin.getActiveWorkbenchWindow().getShell().getBounds());
      Point size = new Point(300,200);
      Point upperLeft = Geometry.subtract(center, Geometry.divide(size, 2));
      m_bounds = Geometry.createRectangle(upperLeft, size);
    }

    // keep from getting bigger than the display
    Rectangle dispBounds = getShell().getDisplay().getBounds();
    // Size is clamped before position, so the x and y computed below are never negative.
    if( m_bounds.width > dispBounds.width)
      m_bounds.width = dispBounds.width;

    if( m_bounds.height > dispBounds.height)
      m_bounds.height = dispBounds.height;

    // keep from being out of the display area
    if( m_bounds.x + m_bounds.width > dispBounds.width)
      m_bounds.x = dispBounds.width - m_bounds.width;

    // Example: display height 1080, y=1000 and height 200 give y=880.
    if( m_bounds.y + m_bounds.height > dispBounds.height)
      m_bounds.y = dispBounds.height - m_bounds.height;

    this.getShell().setBounds( m_bounds );

    // Contents are built after the bounds are set, then laid out.
    createContents();
    m_windowShell.layout(true);
  }

  /* Bring the graphics window to the front and schedule the on top job.
   * */
  public void forceActive()
  {
     try
     {
       // Exceptions are ignored, for example when the shell is already disposed.
       m_windowShell.forceActive();
       m_setOnTopFlagJob.setOnTop(true);
       m_setOnTopFlagJob.schedule();
     }
     catch( Exception e)
     {
     }
  }


  /*---------------------------------------------------------------------------*/
  /**
   * Open the window.
   *
   * @param bounds
   *
   * @return open status
   */
  public int open(Rectangle bounds)
  {
    // Only create the shell if it has not already been created...
    if( getShell() == null ) {
      create();
    }

    IPreferenceStore store = GraphicsPlugin.getDefault().getPreferenceStore();
    // Chooses whether the window opens maximized.
    boolean bMaximized = store.getBoolean("GraphicsPlugin-Detached-Vis-Starts-Maximized");

    // Location comes from the argument, not from m_bounds.
    getShell().setLocation(bounds.x, bounds.y);
    getShell().setMaximized(bMaximized);
    getShell().setMinimumSize(500, 400);
    // pack resizes the shell to its preferred size, replacing the size set in create(), but not
    // below 500x400.
    getShell().pack();

    getShell().setVisible(true);

    // Always 0.
    return 0;
  }


  /*---------------------------------------------------------------------------*/
  /**
   * The document tab container is created by VCC
   */
  public void createPartControl(Composite parent) {
  }


  /*---------------------------------------------------------------------------*/
  /**
   * Set focus to this part.
   */
  public void setFocus() {
    // restore the window to its previous size
    if( m_windowShell.getMinimized() ) {
      m_windowShell.setMinimized(false);
    }

    m_windowShell.setActive();
    m_vcc.setFocus();

    forceActive();
  }



  /*---------------------------------------------------------------------------*/
  /**
   * Shows or hides the properties pane by animating the sash weights.
   *
   */
  public void showProperties(boolean bShow)
  {
    // Weights are treated as parts of 1000. The show branch uses 700/300, and the hide branch uses
    // 1000/0.
    int[] weights  = m_sashForm.getWeights();
    Control[] kids = m_sashForm.getChildren();
    int increment  = 20;
    boolean bAnimate = true;

    if( bShow )
    {
      if (bAnimate)
      {
        for( Control control : kids )
          control.setRedraw(false);

        // Each step moves 20 from the first weight to the second. Starting from 1000/0, it ends at
        // 700/300 after 15 steps. At or below 700 nothing changes. If the first pane drops under
        // SASH_LIMIT, the loop stops, keeping that step.
        for (int i=weights[0]; i > 700; i-=increment) {
          weights[0] -= increment;
          weights[1] += increment;

          m_sashForm.setWeights(weights);
          m_sashForm.update();

          // check the width
          final Rectangle rect  = m_sashForm.getChildren()[0].getBounds();

          if( rect.width >= SASH_LIMIT )
            continue;

          break;
        }

        for( Control control : kids )
          control.setRedraw(true);
      }

      // not expected
      else
      {
        weights[0] = 700;
        weights[1] =  300;
        m_sashForm.setWeights(weights);
        m_sashForm.update();
      }
    }

    // hide this
    else
    {
      try {
        if (bAnimate)
        {
          for( Control control : kids )
            control.setRedraw(false);

          // Steps leaving 0..1000 are skipped but still advance. Example: from 710 the last step
          // gives 1010, which is skipped. Redraw comes back on even when a step throws.
          try {
          for (int i=weights[0]; i < 1000; i+=increment) {
            weights[0] += increment;
            weights[1] -= increment;

            if (weights[0] > 1000 || weights[0] < 0)
              continue;

            m_sashForm.setWeights(weights);
            m_sashForm.update();
          }
          } finally {
          for( Control control : kids )
            control.setRedraw(true);
          }
        }

        // Sets the exact final split, because the steps need not land on 1000.
        weights[0] = 1000;
        weights[1] =  0;
        m_sashForm.setWeights(weights);
        m_sashForm.update();

      } catch( IllegalArgumentException ex ) {

      }
    }
  }


  /** The implementation of this <code>IworkbenchPart</code> method does nothing
   */
  public void close() {
  }


  /*---------------------------------------------------------------------------*/
  /**
   *  Maintain the dirty state of this Editor
   */
  public void dirtyChanged() {
    // Strips any "*" so setTitle can re-add it from the dirty state. Example: a clean "*plot"
    // becomes "plot".
    String currentTitle = m_windowShell.getText();
    if ( currentTitle.startsWith("*") )
      setTitle( currentTitle.substring(1) );
    else
      setTitle( currentTitle );
  }



  /**
   * <p>Is the workbench shell or any EG shell the active shell?
   *
   * <br/>checks the eclipse workbench shell and all EG shell.
   */
  protected static boolean isWBShellOrAnyEGShellsActive()
  {
    Shell wbShell = getWorkbenchShell();

    // Without a workbench shell, the result is false even if an EG shell is active.
    if( wbShell == null ) return false;

    if( !wbShell.isDisposed() && (wbShell.getDisplay().getActiveShell() == (wbShell) ) )
      return true;

    if( isAnyEGShellsActive() )
      return true;

    return false;
  }


  /**
   * <p>Is any non-minimized EG shell or registered shell the active shell?
   *
   * <br/>checks all EG shells and all registered shells.
   */
  public static boolean isAnyEGShellsActive()
  {
    // Minimized and disposed shells never count as active.
    for (Shell shell : m_globalEGList)
      if( !shell.isDisposed() && !shell.getMinimized() )
        if( shell.getDisplay().getActiveShell() == shell )
          return true;

    for (Shell shell : m_additionalShells)
      if( !shell.isDisposed() && !shell.getMinimized() )
        if( shell.getDisplay().getActiveShell() == shell )
          return true;

    return false;
  }




  /**
   * allEGShellsAreMinimized.
   *
   * @return true if all egshells are minimized.
   *         false otherwise.
   */
  public static boolean allEGShellsAreMinimized()
  {
    // An empty list gives true, and disposed shells count as minimized.
    for (Shell shell : m_globalEGList)
      if( !shell.isDisposed() && !shell.getMinimized() )
        return false;

    return true;
  }

  /**
   * setOnTopFlag.
   *
   * Sets the on top flag on all EG shells for which isOkToCallSetOnTop allows it.
   * Turning the flag on requires the graphics on top preference.
   *
   * @param bOnTop on top flag
   *
   */
  public static void setOnTopFlag(boolean bOnTop)
  {
    // verify global conditions with regard to the eclipse preference at runtime
    boolean bOnTopPreference = GraphicsPlugin.prefGraphicsOnTop();

    // Only turning on needs the preference; turning off always proceeds.
    if( bOnTop == true )
      if( !bOnTopPreference ) return;

    // An exception ends the loop silently, so the remaining shells are left unchanged.
    try {
      for (Shell shell : m_globalEGList) {

        if ( isOkToCallSetOnTop(shell) == true )
          setShellOnTop(shell, bOnTop);

      }
    } catch( Exception e )
    {

    }

  }


  /**
   * keeps a shell above other windows, or lets it go: GTK's keep-above hint on its top-level
   * window.
   */
  public static void setShellOnTop(Shell shell, boolean bOnTop)
  {
    // A disposed shell has no native window left.
    if( !shell.isDisposed() )
      GTK3.gtk_window_set_keep_above(GTK3.gtk_widget_get_toplevel(shell.handle), bOnTop);
  }


  /**
   * on Windows, only visible shells with a title may be set on top, and only while IDL is idle.
   */
  public static boolean isOkToCallSetOnTop(Shell shell) {

    // Outside Windows there are no conditions.
    if( !Util.isWindows() )
      return true;

    // Requires a visible shell with a non-blank title, while IPS.proxy() reports idle.
    if ( shell.isVisible() && (shell.getText() != null) && (shell.getText().trim().length() > 0) &&
         IPS.proxy().isIdle()) {

      return true;
    }

    return false;
  }


  /**
   * registerShell.
   *
   * @param shell registers a shell that counts as an active EG shell
   *              when checking for active shells.
   *
   */
  public static void registerShell(Shell shell)
  {
    // Duplicates are allowed, and unregisterShell removes one occurrence per call.
    m_additionalShells.add(shell);
  }

  /**
   * unregisterShell.
   *
   * @param shell .
   */
  public static void unregisterShell(Shell shell)
  {
    m_additionalShells.remove(shell);
  }
}
