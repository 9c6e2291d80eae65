package com.cyroro.idldt.graphics.internal.ui;

import com.cyroro.idldt.graphics.actions.SymbolGridCanvas;
import com.cyroro.idldt.graphics.messages.Messages;
import com.cyroro.idldt.graphics.viseditor.EGDetachedWindow;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.internal.ui.viewers.AsynchronousSchedulingRuleFactory;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Implements a label that makes a sub-menu appear when the mouse moves over the label. Appears just like a real sub-menu.
 *
 */
public class LabelCascade
{
 protected Label m_label;
 protected boolean m_bSelected = false;
 protected Composite m_top;
 protected Shell m_cascadeMenu;
 protected VerticalScrollableList m_verticalScrollableList;
 /**
  * One job instance is reused for every delayed hide, so all pending hides share one schedule and
  * one cancel in showCascadeMenu.
  */
 protected PossibleHideCascadeMenuJob m_possHideJob = new PossibleHideCascadeMenuJob();
 protected ArrayList<CascadeMenuCloseListener> m_closeListeners = new ArrayList<CascadeMenuCloseListener> ();
 protected Button m_normalButton;
 protected Button m_boldButton;
 protected Button m_italicButton;
 protected SymbolGridCanvas m_symbolGrid;

 /**
  *
  * @param shell - the parent shell
  * @param labelText - the text to put in the label
  * @param mtl - MouseTrackListener that will be given to the label upon constuction
  */
 public LabelCascade(Shell shell, String labelText, MouseTrackListener mtl)
 {
  m_top = new Composite(shell, SWT.NONE);
  m_top.setBackground(m_top.getDisplay().getSystemColor(SWT.COLOR_WHITE));
  // INHERIT_FORCE makes the label take m_top's background, so handlePaint can highlight the whole
  // row just by recoloring m_top.
  m_top.setBackgroundMode(SWT.INHERIT_FORCE);
  GridLayout lo = new GridLayout(1, false);
  // extra vertical margin around the label
  lo.marginHeight = 4;
  m_top.setLayout(lo);
  m_top.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
  m_label = new Label(m_top, SWT.BEGINNING);
  m_label.setText(labelText);
  GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
  gd.horizontalIndent = 10;
  m_label.setLayoutData(gd);
  m_label.addMouseTrackListener(mtl);
  addListeners();
  // A system job stays out of the progress UI. The serial rule stops two hide checks from running
  // at once.
  m_possHideJob.setSystem(true);
  m_possHideJob.setPriority(Job.INTERACTIVE);
  m_possHideJob.setRule(AsynchronousSchedulingRuleFactory.getDefault().newSerialRule());
 }

 /**
  *
  * @param parent - the parent shell
  * @param menuItems - an array of Srings that will serve as menu items
  * @param horizontalPosition - horizontal position for m_verticalScrollableList
  * @param bFontMenu - true if this is a font menu
  * @param bLineWeightMenu - true if is a line weight menu
  * @param bLineStyleMenu - true if this is a line style menu
  * @param bArrowStyleMenu - true if this is a arrow style menu
  * @param bSymbolMenu - true if this is a symbol menu
  */
 public void createCascadeMenu(Shell parent, String[] menuItems, int horizontalPosition, boolean bFontMenu, boolean bLineWeightMenu, boolean bLineStyleMenu, boolean bArrowStyleMenu, boolean bSymbolMenu)
 {
  // A separate ON_TOP shell lets the sub-menu float beside its label and over other windows.
  int style = SWT.ON_TOP | SWT.RESIZE;
  m_cascadeMenu = new Shell(parent, style);
  m_cascadeMenu.setBackground(m_cascadeMenu.getDisplay().getSystemColor(SWT.COLOR_WHITE));
  GridLayout gl = new GridLayout(1, false);
  gl.marginHeight = 0;
  gl.marginWidth = 0;
  gl.verticalSpacing = 0;
  m_cascadeMenu.setLayout(gl);
  // The font style row is created before the list, so the one-column layout puts it above the
  // items.
  if (bFontMenu)
  {
   createFontStyleRowInMenu();
  }
  // A symbol menu builds only the grid and leaves m_verticalScrollableList null. Methods that use
  // the list must check for this.
  if (bSymbolMenu)
  {
   m_symbolGrid = createSymbolGrid();
  }
  else
  {
   m_verticalScrollableList = createScrollableList();
   m_verticalScrollableList.addItems(menuItems, horizontalPosition, bFontMenu, bLineWeightMenu, bLineStyleMenu, bArrowStyleMenu);
   m_cascadeMenu.addMouseWheelListener(new MouseWheelListener()
   {
    public void mouseScrolled (MouseEvent e)
    {
     m_verticalScrollableList.handleMouseScrolled(e);
    }
   });
  }

  // Packing first gives the shell its preferred size before computeCascadeShellBounds reads it.
  m_cascadeMenu.pack();
  EGDetachedWindow.registerShell(m_cascadeMenu);
  // Every shell registered with EGDetachedWindow is unregistered when it is disposed, so the
  // registry never keeps a dead shell.
  m_cascadeMenu.addDisposeListener(new DisposeListener()
  {
   public void widgetDisposed(DisposeEvent e)
   {
    EGDetachedWindow.unregisterShell(m_cascadeMenu);
   }
  });
 }

 private SymbolGridCanvas createSymbolGrid()
 {
  SymbolGridCanvas canvas = new SymbolGridCanvas(m_cascadeMenu, SWT.BORDER);
  GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
  canvas.setLayoutData(gd);
  return canvas;
 }

 /**
  * This keeps only the first FontData's name and height. The new Font belongs to this control and
  * is disposed with it, because SWT fonts are not garbage collected.
  */
 protected void setBoldFont(Control c)
 {
  Font fontDefault = c.getFont();
  FontData fontdata[] = fontDefault.getFontData();
  String fontname = fontdata[0].getName();
  int fontheight = fontdata[0].getHeight();
  final Font fontBold = new Font(c.getDisplay(), fontname, fontheight, SWT.BOLD);
  c.setFont(fontBold);
  c.addDisposeListener(new DisposeListener()
  {
   public void widgetDisposed(DisposeEvent e)
   {
    fontBold.dispose();
   }
  });
 }

 private void createFontStyleRowInMenu()
 {
  Composite c = new Composite(m_cascadeMenu, SWT.BORDER);
  c.setLayout(new GridLayout(4, false));
  c.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
  Label l = new Label(c, SWT.LEFT);
  l.setText(Messages.LabelCascade_0 + ":");
  GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
  gd.horizontalIndent = 10;
  l.setLayoutData(gd);
  setBoldFont(l);
  Button b = new Button(c, SWT.RADIO);
  b.setText(Messages.LabelCascade_1);
  gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
  b.setLayoutData(gd);
  m_normalButton = b;
  b = new Button(c, SWT.RADIO);
  b.setText(Messages.LabelCascade_2);
  gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
  b.setLayoutData(gd);
  m_boldButton = b;
  b = new Button(c, SWT.CHECK);
  b.setText(Messages.LabelCascade_3);
  gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
  b.setLayoutData(gd);
  m_italicButton = b;
  SelectionListener selectListener = new SelectionListener()
  {
   public void widgetDefaultSelected(SelectionEvent e)
   {
   }
   @Override
   public void widgetSelected(SelectionEvent e)
   {
    notifyStyleChangedListeners();
   }
  };
  m_normalButton.addSelectionListener(selectListener);
  m_boldButton.addSelectionListener(selectListener);
  m_italicButton.addSelectionListener(selectListener);
 }

 /**
  * This maps the two buttons to the IDL style code. The normal radio is never read: neither bold
  * nor italic gives 0. It needs the scrollable list, which font menus always create.
  */
 protected void notifyStyleChangedListeners()
 {
  boolean bBold = m_boldButton.getSelection();
  boolean bItalic = m_italicButton.getSelection();
  int idlStyleValue;
  // IDL Normal = 0, Bold = 1, Italic = 2, Bold Italic = 3 
  if (bItalic)
  {
   if (bBold)
   {
    idlStyleValue = 3;
   }
   else
   {
    idlStyleValue = 2;
   }
  }
  else if (bBold)
  {
   idlStyleValue = 1;
  }
  else
  {
   idlStyleValue = 0;
  }
  ArrayList<ScrollItemChangedListener> list = m_verticalScrollableList.getItemChangedListeners();
  for (ScrollItemChangedListener l : list)
  {
   // Listeners hear about the change before the list restyles its own items.
   l.itemSelected("FONT_STYLE", idlStyleValue);
  }
  m_verticalScrollableList.setFontStyle(idlStyleValue);
 }

 /**
  * This only sets the buttons. Setting a selection in code fires no SWT selection event, so no
  * listener is told. Any value other than 1, 2 or 3 is treated as 0.
  */
 public void setFontStyleValue(int idlValue)
 {
  switch (idlValue)
  {
   case 1 :
    m_normalButton.setSelection(false);
    m_italicButton.setSelection(false);
    m_boldButton.setSelection(true);
    break;
   case 2 :
    m_italicButton.setSelection(true);
    m_normalButton.setSelection(true);
    m_boldButton.setSelection(false);
    break;
   case 3 :
    m_normalButton.setSelection(false);
    m_boldButton.setSelection(true);
    m_italicButton.setSelection(true);
    break;
   default :
    m_italicButton.setSelection(false);
    m_normalButton.setSelection(true);
    m_boldButton.setSelection(false);
    break;
  }
 }
 /**
  * For a symbol menu this does nothing, because it has no list.
  */
 public void setItemIndex(int itemIndex)
 {
  if (m_verticalScrollableList != null)
  {
   m_verticalScrollableList.setItemIndex(itemIndex);
  }
 }

 public void setItemValue(String value)
 {
  if (m_verticalScrollableList != null)
  {
   m_verticalScrollableList.setItemValue(value);
  }
 }

 /**
  * sets a listener to be notified when the selected menu item changes
  * @param scrollItemChangedListener
  */
 public void addScrollItemChangedListener (ScrollItemChangedListener scrollItemChangedListener)
 {
  if (m_verticalScrollableList != null)
  {
   m_verticalScrollableList.addScrollItemChangedListener(scrollItemChangedListener);
  }
  else
  {
   m_symbolGrid.addScrollItemChangedListener(scrollItemChangedListener);
  }
 }

 public void addCloseListener (CascadeMenuCloseListener cascadeMenuCloseListener)
 {
  m_closeListeners.add(cascadeMenuCloseListener);
 }

 /**
  * creates the VerticalScrollableList
  * @return a new VerticalScrollableList
  */
 protected VerticalScrollableList createScrollableList()
 {
  VerticalScrollableList list = new VerticalScrollableList(m_cascadeMenu);
  GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
  list.setLayoutData(gd);
  return list;
 }

 /**
  * determines if the mouse is currently within the submenu
  * @return true if the mouse is within the submenu
  */
 public boolean isMouseInCascadeMenu()
 {
  boolean bResult = false;
  if (m_cascadeMenu != null && m_cascadeMenu.isVisible())
  {
   // The cursor and a top-level shell's bounds are both in display coordinates, so they can be
   // compared directly.
   Point pt = m_top.getShell().getDisplay().getCursorLocation();
   Rectangle b = m_cascadeMenu.getBounds();
   b.width += 40; // add some "fudge" room, so that if mouse goes outside, we don't dismiss it
   if (b.contains(pt))
   {
    bResult = true;
   }
  }
  return bResult;
 }

 /**
  * Adds a bunch of listeners to the label
  */
 protected void addListeners()
 {
  m_label.addPaintListener(new PaintListener()
  {
   public void paintControl(PaintEvent e)
   {
    handlePaint(e.gc);
   }
  });

  // Entering only highlights the label. The menu opens on hover or a mouse press.
  m_label.addMouseTrackListener(new MouseTrackListener()
  {
   public void mouseEnter(MouseEvent e)
   {
    m_bSelected = true;
    // This paints outside a paint event, so the GC is made and disposed here.
    GC gc = new GC(m_label);
    handlePaint(gc);
    gc.dispose();
    m_label.setFocus();
   }

   public void mouseExit(MouseEvent e)
   {
    // Leaving the label does not hide at once, so the mouse can travel into the sub-menu first.
    possibleHideCascadeMenu(false);
   }

   public void mouseHover(MouseEvent e)
   {
    m_bSelected = true;
    showCascadeMenu();
    GC gc = new GC(m_label);
    handlePaint(gc);
    gc.dispose();
   }
  });

  Listener selectListener = new Listener()
  {
   public void handleEvent(Event event)
   {
    handleMouseSelect(event);
   }
  };
  m_label.addListener(SWT.MouseDown, selectListener);
 }

 /**
  * The label is drawn unselected at once. The menu itself is hidden now or after 500 ms.
  */
 public void possibleHideCascadeMenu(boolean bImmediate)
 {
  m_bSelected = false;
  GC gc = new GC(m_label);
  handlePaint(gc);
  gc.dispose();
  if (bImmediate)
  {
   hideCascadeMenu();
  }
  else
  {
   // attempt to dismiss the menu after a short delay; the job keeps it up if the mouse has moved into it
   m_possHideJob.schedule(500);
  }
 }

 protected void handleMouseSelect(Event event)
 {
  if (event.type == SWT.MouseDown)
  {
   showCascadeMenu();
  }
 }

 protected void showCascadeMenu()
 {
  if (m_cascadeMenu == null)
  {
   return;
  }
  // Cancelling a pending hide keeps a menu the mouse came back to from closing under it.
  m_possHideJob.cancel();
  m_cascadeMenu.setBounds(computeCascadeShellBounds());
  m_cascadeMenu.setVisible(true);
  // The sub-menu is activated so it gets keyboard and mouse wheel input.
  m_cascadeMenu.forceActive();
 }

 protected Rectangle computeCascadeShellBounds()
 {
  Rectangle labelBounds = m_label.getBounds();
  // The label's position is mapped from its parent's coordinates to display coordinates.
  Point displayPt = m_label.getDisplay().map(m_label.getParent(), null, labelBounds.x, labelBounds.y);
  // -1 is SWT.DEFAULT, which asks for the shell's preferred size.
  Point size = m_cascadeMenu.computeSize(-1, -1);
  Rectangle monitorBounds = getMonitorBounds(displayPt.x, displayPt.y);
  // The height is capped at half the monitor. On a 1080-pixel monitor a 900-pixel menu becomes
  // 540.
  if (size.y > monitorBounds.height / 2)
  { // don't let the submenu get super tall
   size.y = monitorBounds.height / 2;
  }
  // All four fields are replaced below. Only the Rectangle object is reused.
  Rectangle cascadeMenuShellBounds = m_cascadeMenu.getBounds();
  // put the sub-menu to the right of the label
  cascadeMenuShellBounds.x = displayPt.x + labelBounds.width;
  // line it up with the top of the label it comes from
  cascadeMenuShellBounds.y = displayPt.y - 2; // bump up 2 pixels
  cascadeMenuShellBounds.width = size.x;
  cascadeMenuShellBounds.height = size.y;
  // The menu is moved up until its bottom reaches the monitor's bottom edge, then 5 more pixels.
  // On a monitor at y=0, take y=898 and height 540, so the bottom is 1438. It moves up 358 to
  // y=540, then to y=535.
  int monitorBottom = monitorBounds.y + monitorBounds.height;
  if ((cascadeMenuShellBounds.y + cascadeMenuShellBounds.height) > monitorBottom)
  { // Do not let the bottom of sub-menu get off screen
   cascadeMenuShellBounds.y -= (cascadeMenuShellBounds.y + cascadeMenuShellBounds.height - monitorBottom);
   cascadeMenuShellBounds.y -= 5; // take off 5 more pixels
  }
  if (cascadeMenuShellBounds.y < monitorBounds.y)
  { // don't let top go off screen
   cascadeMenuShellBounds.y = monitorBounds.y;
  }
  return cascadeMenuShellBounds;
 }

 /**
  * The ranges are half-open, so a point on a shared edge belongs to the right or lower monitor. If
  * no monitor holds the point, the whole display bounds are used.
  */
 private Rectangle getMonitorBounds(int current_X, int current_Y)
 {
  Monitor[] monitors = m_cascadeMenu.getDisplay().getMonitors();
  for (int i = 0; i < monitors.length; i++)
  {
   Rectangle r = monitors[i].getBounds();
   if (current_X >= r.x && current_X < r.x + r.width)
   {
    if (current_Y >= r.y && current_Y < r.y + r.height)
    {
     return r;
    }
   }
  }
  return m_cascadeMenu.getDisplay().getBounds();
 }

 /**
  * Close listeners are told on every call, whether or not the menu was visible.
  */
 protected void hideCascadeMenu()
 {
  if (m_cascadeMenu == null)
  {
   return;
  }
  m_cascadeMenu.setVisible(false);
  for (CascadeMenuCloseListener cmcl : m_closeListeners)
  {
   cmcl.menuClosed();
  }
 }

 /**
  * The GC background is the triangle's fill: white on the selection highlight, black on white. The
  * row color is set on m_top and reaches the label by inheritance.
  */
 protected void handlePaint(GC gc)
 {
  Rectangle r = m_label.getBounds();
  if (m_bSelected)
  {
   gc.setBackground(m_label.getDisplay().getSystemColor(SWT.COLOR_WHITE));
   m_top.setBackground(m_top.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
   m_top.setFocus();
  }
  else
  {
   gc.setBackground(m_label.getDisplay().getSystemColor(SWT.COLOR_BLACK));
   m_top.setBackground(m_top.getDisplay().getSystemColor(SWT.COLOR_WHITE));
  }
  r = m_label.getDisplay().map(m_label, null, r);
  // Only width and height are used, and the triangle is drawn in label-local coordinates. With
  // width 100 and height 20 the points are (90,3), (96,10) and (90,17).
  r.x = 0;
  r.y = 0;
  // draw a filled triangle pointing to the right side of window 
  int x = r.x + r.width - 10;
  int y = r.y + 3;
  int x1 = r.x + r.width - 4;
  int y1 = r.y + r.height / 2;
  int x2 = x;
  int y2 = r.y + r.height - 3;
  gc.fillPolygon(new int[] { x, y, x1, y1, x2, y2 });
 }

 /**
  * Hides the cascade menu unless the mouse has moved into it. Runs in the UI thread, and the serial scheduling rule
  * set on it makes only one of these jobs run at a time.
  *
  */
 class PossibleHideCascadeMenuJob extends UIJob
 {
  /**
   * This is false while the job runs, so any schedule made during the run, such as from a close
   * listener, is ignored.
   */
  private boolean m_bShouldSchedule = true;

  public PossibleHideCascadeMenuJob()
  {
   super("");
  }

  public boolean shouldSchedule()
  {
   return m_bShouldSchedule;
  }

  public IStatus runInUIThread(IProgressMonitor monitor)
  {
   // The job runs 500 ms after scheduling, and the shell may be disposed by then.
   if (m_cascadeMenu == null || m_cascadeMenu.isDisposed())
   {
    return Status.OK_STATUS;
   }
   m_bShouldSchedule = false;
   boolean bHide = true;
   if (isMouseInCascadeMenu())
   { // if they regained control of mouse, then selected the label
    // Do not want to hide, so represent selected state
    m_bSelected = true;
    GC gc1 = new GC(m_label);
    handlePaint(gc1);
    gc1.dispose();
    bHide = false;
   }
   // A menu that is already hidden is not hidden again, so close listeners are not told twice.
   if (m_cascadeMenu == null || !m_cascadeMenu.isVisible())
   {
    bHide = false;
   }
   if (bHide)
   {
    hideCascadeMenu();
   }
   m_bShouldSchedule = true;
   return Status.OK_STATUS;
  }
 }

 public void setEnabled(boolean bEnabled)
 {
  m_top.setEnabled(bEnabled);
  setLabelEnabled(m_label, bEnabled);
 }

 protected void setLabelEnabled(Label l, boolean bval)
 {
  l.setEnabled(bval);
  // On the Mac the foreground is set by hand to black or shadow gray to show the enabled state.
  if (Util.isMac())
  {
   if (bval)
   {
    l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_BLACK));
   }
   else
   {
    l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
   }
  }
 }
}
