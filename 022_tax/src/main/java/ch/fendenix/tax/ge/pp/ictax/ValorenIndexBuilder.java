/*
 * Lets a user pick an XML file in a Swing file chooser, then builds an index from it with
 * ICTAXXMLDatabaseUtils.createIndex into a new temporary directory and prints that directory's
 * path. main runs the chooser task on the Swing event thread through invokeAndWait, so it blocks
 * until the dialog closes and then reads the chosen file from the task's field.
 */
package ch.fendenix.tax.ge.pp.ictax;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Simple helper tool to build the index from the Valoren XML
 */
public class ValorenIndexBuilder {

	public static void main(String[] args) throws Exception {

		final ChooseXMLFile task = new ChooseXMLFile();
		SwingUtilities.invokeAndWait(task);

		final Path tmpDir = Files.createTempDirectory("valor_idx_");

		File xmlFile = task.xml;

		if (xmlFile == null) {
			return; // No file chosen
		}

		ICTAXXMLDatabaseUtils.createIndex(xmlFile.toPath(), tmpDir);

		System.out.println("Index created in directory: "
			+ tmpDir
			+ ". Remember: you MUST delete the old index directory before copying the new one !");
	}

	private static class ChooseXMLFile implements Runnable {
		/**
		 * Volatile because it is written on the Swing event thread and read afterwards by the main
		 * thread.
		 */
		private volatile File xml;

		@Override
		public void run() {
			final JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new FileNameExtensionFilter("XML files", "xml"));
			chooser.setDialogTitle("Choose XML file...");
			chooser.showOpenDialog(null);
			xml = chooser.getSelectedFile();
		}

	}
}
