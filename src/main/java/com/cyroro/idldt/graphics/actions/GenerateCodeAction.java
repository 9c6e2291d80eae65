/*
 * Asks the user for a path to an IDL source file with a save dialog, stores the chosen name on the
 * creator and passes the file and the savedata value to the creator's doGenerateCode. The last
 * directory and filter index are static, so they are shared by every instance.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * This class defines an action that brings up a dialog for the user to
 * write graphics code to a file.
 *
 */
public class GenerateCodeAction extends Action {

  protected VisCompositeCreator m_vcc;
  /**
   * Stays null until the first save, so the first dialog opens in the platform's default
   * directory.
   */
  private static String m_filterPath = null;
  /**
   * A value of -1 means no filter has been chosen yet; it is set once from the first accepted
   * dialog and never changed afterwards.
   */
  private static int m_index = -1;
  private int m_savedata = 0;

  public GenerateCodeAction(VisCompositeCreator vcc, int savedata) {

    super();

    m_vcc = vcc;

    m_savedata = savedata;

    setId("com.cyroro.idldt.graphics.generateCodeAction");

  }

  @Override
  public void run() {

    Shell shell = m_vcc.getTopComposite().getShell();

    String filename = m_vcc.getGenerateCodeName();

    FileDialog dialog = new FileDialog(shell, SWT.SAVE);

    dialog.setFilterPath(m_filterPath);
    dialog.setFileName(filename);
    dialog.setOverwrite(true);

    String[] extensions = {"*.pro"};
    String[] names = {"IDL source file"};

    dialog.setFilterExtensions(extensions);
    dialog.setFilterNames(names);

    if (m_index >= 0) dialog.setFilterIndex(m_index);

    String path;

    if ((path = dialog.open()) != null) {

      if (m_index < 0) m_index = dialog.getFilterIndex();

      // The check is case-insensitive, so "plot" becomes "plot.pro" while "PLOT.PRO" is kept as
      // typed.
      if (!path.toLowerCase().endsWith(".pro")) path += ".pro";

      m_vcc.setGenerateCodeName(path);

      File file = new File(path);

      m_filterPath = file.getParent();

      m_vcc.doGenerateCode(file, m_savedata);

    }

  }

}
