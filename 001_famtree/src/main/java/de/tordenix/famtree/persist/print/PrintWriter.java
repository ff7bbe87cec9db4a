package de.tordenix.famtree.persist.print;

import de.tordenix.famtree.gui.AppFrame;
import de.tordenix.famtree.utils.Log;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Druckt den Stammbaum über den Druckdialog des Systems.
 * Der TreeLayoutManager der Anwendung skaliert den Baum auf die Seite.
 */
public class PrintWriter {

	private static Logger logger = Log.getLogger(PrintWriter.class);

	public static void printImage(AppFrame application) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName("Family Tree - " + application.getModel().getName());
		// The layouter is the Printable, so it alone decides how many pages exist.
		job.setPrintable(application.getLayouter());
		// printDialog returns false on cancel, and then nothing is printed.
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				logger.error(e.toString());
				JOptionPane.showMessageDialog(application, e.toString(), "Druckfehler", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
