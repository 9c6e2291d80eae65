/*
 * Builds a sub-menu row of a label above a slider, where the slider is custom-drawn on Windows and
 * native elsewhere, both used through ISlider. The constructor lays out the row, applies the range
 * and step settings, then attaches the optional caller listener and this class's own listeners to
 * the composite, label and slider. The class's own mouse listener sets a shared selected flag on
 * enter or hover and clears it on exit. Each mouse and paint event then calls handlePaint, which
 * forces focus onto the slider while the row is selected.
 */
package com.cyroro.idldt.graphics.internal.ui;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class LabelSlider
{
 protected Composite m_top;
 protected Label m_label;
 protected ISlider m_slider;
 protected boolean m_bSelected = false;

 public LabelSlider(Shell shell, String labelText, MouseTrackListener mtl, int minValue, int maxValue, int increment, int pageIncrement)
 {
  m_top = new Composite(shell, SWT.NONE);
  m_top.setBackgroundMode(SWT.INHERIT_FORCE);
  GridLayout lo = new GridLayout(1, false);
  lo.marginHeight = 1;
  lo.verticalSpacing = 1;
  m_top.setLayout(lo);
  m_top.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
  m_label = createLabel(m_top, labelText);
  if (Util.isWindows())
  {
  // on Windows use a custom-drawn slider, elsewhere use the native slider
    m_slider = new CustomSlider (m_top, 0);
  }
  else
  {
    m_slider = new NativeSlider (m_top, SWT.HORIZONTAL);
  }
  GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
  gd.horizontalIndent = 7;
  gd.widthHint = 100;
  m_slider.setLayoutData(gd);
  m_slider.setMinimum(minValue);
  m_slider.setMaximum(maxValue);
  m_slider.setIncrement(increment);
  m_slider.setPageIncrement(pageIncrement);
  // The caller's listener is optional; with null, only this class's own listeners are attached.
  // Adding it to all three controls means the caller still gets events as the mouse moves between
  // label and slider.
  if (mtl != null)
  {
   // add the MouseTrackListener to all pieces of the sub-menu
   m_top.addMouseTrackListener(mtl);
   m_label.addMouseTrackListener(mtl);
   m_slider.addMouseTrackListener(mtl);
  }
  addListeners();
 }

 /**
  * Adds a bunch of listeners to the slider
  */
 private void addListeners()
 {
  // One listener instance serves all three controls, so they share one selected flag. Moving from
  // label to slider fires exit and then enter, which leaves the flag set.
  PaintListener pl = getPaintListener();
  m_top.addPaintListener(pl);
  m_label.addPaintListener(pl);
  m_slider.addPaintListener(pl);
  MouseTrackListener mtl = getMouseTrackListener();
  m_top.addMouseTrackListener(mtl);
  m_label.addMouseTrackListener(mtl);
  m_slider.addMouseTrackListener(mtl);
 }

 /**
  *
  * @return the PaintListener that gives the slider focus while it is "selected"
  */
 protected PaintListener getPaintListener()
 {
  return new PaintListener()
  {
   public void paintControl(PaintEvent e)
   {
    handlePaint();
   }
  };
 }


 /**
  *
  * @return the MouseTrackListener used to determine if the slider is "selected"
  */
 protected MouseTrackListener getMouseTrackListener()
 {
  return new MouseTrackListener()
  {
   public void mouseEnter(MouseEvent e)
   {
    m_bSelected = true;
    handlePaint();
   }

   public void mouseExit(MouseEvent e)
   {
    m_bSelected = false;
    handlePaint();
   }

   public void mouseHover(MouseEvent e)
   {
    m_bSelected = true;
    handlePaint();
   }
  };
 }

 /**
  * Nothing happens while unselected, so exit does not take focus away. It only stops focus being
  * forced onto the slider on later paints.
  */
 protected void handlePaint()
 {
  if (m_bSelected)
  {
   m_slider.forceFocus();
  }
 }

 /**
  * creates the Label
  *
  * @param parent
  * @param labelText
  *
  * @return a label
  */
 protected Label createLabel(Composite parent, String labelText)
 {
  Label l = new Label(parent, SWT.BEGINNING);
  l.setText(labelText);
  GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
  gd.horizontalIndent = 10;
  l.setLayoutData(gd);
  return l;
 }

 /**
  * Only the slider gets this listener, for SWT.Selection, so clicks on the label or composite
  * never reach it.
  */
 public void addSelectionListener(Listener listener)
 {
  m_slider.addListener(SWT.Selection, listener);
 }

 public int getPosition()
 {
  return m_slider.getSelection();
 }

 public void setSliderValue(int sliderValue)
 {
  m_slider.setSelection(sliderValue);
 }
}
