package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.idldt.graphics.messages.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;

/**
 * Prints the IDL canvas: it is saved as a temporary PNG at a chosen DPI, then drawn onto the
 * printer page, scaled to fit within half-inch margins.
 */
public class PrintGraphicsAction extends Action
{
    protected VisCompositeCreator m_vcc;

    public PrintGraphicsAction(VisCompositeCreator vcc) {
        super();

        m_vcc = vcc;

        setId("com.cyroro.idldt.graphics.printGraphicsAction"); //$NON-INLINE-STRING$
    }

    @Override
    public void run()
    {
        Shell shell = m_vcc.getTopComposite().getShell();
        PrintDialog dialog = new PrintDialog(shell);
        PrinterData data = null;
        // A null result means the dialog was cancelled, and nothing is printed.
        if ((data = dialog.open()) != null) {
            String tempDir = System.getProperty("java.io.tmpdir"); //$NON-INLINE-STRING$
            File file;
            try {
                // If the temp file cannot be created, printing stops before the wait cursor is
                // set, and the user is told why.
                file = File.createTempFile("idl", ".png", new File(tempDir)); //$NON-INLINE-STRING$ //$NON-INLINE-STRING$
            } catch (IOException e) {
                MessageDialog.openError(shell, Messages.PrintGraphicsAction, e.getLocalizedMessage());
                return;
            }

            /*
             * Take the longest edge of the destination shape and calculate the length in inches,
             * at the display's density. If the longest edge will be greater than 8192 dots,
             * force the DPI to 300 instead of 600. If it still will be greater than 8192 dots,
             * lower the DPI to the display's resolution.
             */
            int lowWanted = 300;
            int highWanted = 600;
            shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
            Rectangle plotBounds = m_vcc.getIDLCanvas().getClientArea();
            int maxPlotSize = Math.max(plotBounds.width, plotBounds.height);
            int screenDPI = shell.getDisplay().getDPI().x;
            float screenInches = (float)maxPlotSize / screenDPI;
            int fileDPI = highWanted; /* Nominal case */
            // Example: a 2000-pixel longest edge at 100 screen DPI is 20 inches; 600 × 20 = 12000
            // ≥ 8192, so 300 is used; 300 × 20 = 6000 < 8192, so 300 is kept.
            if (highWanted * screenInches >= 8192)
                fileDPI = lowWanted; /* Fallback for moderate resolution */
            if (lowWanted * screenInches >= 8192)
                fileDPI = screenDPI; /* Fallback for high resolution */
            m_vcc.doSave(file, fileDPI);
            String filename = file.getAbsolutePath();
            // Backup cleanup in case the explicit delete at the end is not reached.
            file.deleteOnExit();

            Printer printer = new Printer(data);
            if (data.fileName == null) data.fileName = "idl_graphic.pdf"; //$NON-INLINE-STRING$

            /*
             * Now fit the Idl graphic into the chosen page. Printer Dpis are likely to be higher
             * resolution than our image, so start by inserting the image at base destination
             * printer dpi, then shrink if the image is too wide.
             */
            Point printerDPI = printer.getDPI();
            Rectangle trim = printer.computeTrim(0, 0, 0, 0);
            Rectangle printBounds = printer.getClientArea();
            /*
             * We want half inch margins. The trim information might reduce the margin available.
             */
            int dx = printerDPI.x/2 + trim.x;
            int dy = printerDPI.y/2 + trim.y;
            if (dx < 0) dx = 0;
            if (dy < 0) dy = 0;
            /*
             * Apply the deltas to the original printBounds rectangle
             */
            trim.x -= dx;
            trim.y -= dy;
            printBounds.width -= (2 * dx);
            printBounds.height -= (2 * dy);
            if (printer.startJob(filename)) {
                if (printer.startPage()) {
                    GC gc = new GC(printer);
                    Image printerImage;
                    try (FileInputStream stream = new FileInputStream(filename)) {
                        printerImage = new Image(printer, stream);
                    } catch (Exception e) {
                        gc.dispose();
                        printer.cancelJob();
                        printer.dispose();
                        file.delete();
                        shell.setCursor(null);
                        return;
                    }
                    Rectangle imageBounds = printerImage.getBounds();
                    int imgWidth = imageBounds.width;
                    int imgHeight = imageBounds.height;
                    // Converts image pixels to printer dots: 6000 px saved at 300 DPI on a 600 DPI
                    // printer is 12000 dots, i.e. the same 20 inches.
                    int width = (printerDPI.x * imgWidth)/fileDPI;
                    int height = (printerDPI.y * imgHeight)/fileDPI;
                    // Width is clamped first, then height, each scaling the other dimension by the
                    // same ratio, so the aspect ratio is kept.
                    if (width > printBounds.width) {
                        /* Too wide to fit. Shrink proportionally. */
                        height = height * printBounds.width / width;
                        width = printBounds.width;
                    }
                    if (height > printBounds.height) {
                        /* Too tall to fit. Shrink proportionally. */
                        width = width * printBounds.height / height;
                        height = printBounds.height;
                    }
                    /* Center it in the printBounds rectangle */
                    int xoffset = dx + (printBounds.width - width)/2;
                    // A negative offset is not drawn; it is pinned to the page edge.
                    if (xoffset < 0) xoffset = 0;
                    int yoffset = dy + (printBounds.height - height)/2;
                    if (yoffset < 0) yoffset = 0;
                    gc.drawImage(printerImage, 0, 0, imgWidth, imgHeight, xoffset, yoffset, width, height);
                    printerImage.dispose();
                    gc.dispose();
                    printer.endPage();
                }
            }
            printer.endJob();
            printer.dispose();
            file.delete();
            shell.setCursor(null);
        }
    }
}
