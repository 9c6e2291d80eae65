/*
 * Copies the graphics window to the system clipboard by having the creator save it to a temporary
 * BMP file, loading that file back with an ImageLoader and handing the first image to the
 * clipboard as image data. The temporary file is deleted once the copy is done.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * This class creates an action that copies the graphics window to the clipboard.
 *
 */
public class CopyWindowAction extends Action {

  protected VisCompositeCreator m_vcc;

  public CopyWindowAction(VisCompositeCreator vcc) {

    super();

    m_vcc = vcc;

    setId("com.cyroro.idldt.graphics.copyWindowAction");

  }

  @Override
  public void run() {

    Shell shell = m_vcc.getTopComposite().getShell();

    // The clipboard handle is released on every exit path, including the early return when the
    // temporary file cannot be created.
    Clipboard clipboard = new Clipboard(shell.getDisplay());

    String tempDir = System.getProperty("java.io.tmpdir");

    File file;

    try {
      file = File.createTempFile("idl", ".bmp", new File(tempDir));
    } catch (IOException e) {
      clipboard.dispose();
      return;
    }

    // This is a fallback so the file is removed when the JVM exits even if the explicit delete
    // below fails.
    file.deleteOnExit();

    m_vcc.doSave(file, 96);

    ImageLoader loader = new ImageLoader();

    String filename = file.getAbsolutePath();

    ImageTransfer imageTransfer = ImageTransfer.getInstance();

    try {

      // Only the first image from the load goes to the clipboard; any exception here is swallowed,
      // leaving the clipboard unchanged while cleanup still runs.
      ImageData[] imageData = loader.load(filename);

      clipboard.setContents(new Object[] {imageData[0]}, new Transfer[] {imageTransfer});

    } catch (Exception e) {
    }

    file.delete();
    // The copied data stays on the system clipboard after the handle is released.
    clipboard.dispose();

  }

}
