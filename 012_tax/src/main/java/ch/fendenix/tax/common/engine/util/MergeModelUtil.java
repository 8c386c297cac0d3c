/*
 * Concatenates XML model files named in a configuration file into one document with a logic
 * section, a wizard-display section and an expert-display section. merge(Writer) clears the
 * buffers, reads the configuration and calls mergeInternal for each entry. mergeInternal walks
 * directories recursively and files each XML line under the section most recently switched to.
 * generateFile then writes the header, the saved root line and the three sections, and closes the
 * writer. The buffers and root line are instance fields, so one instance can serve only one merge
 * at a time.
 */
package ch.fendenix.tax.common.engine.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Merges the model files listed in a configuration file into a single model document.
 */
public class MergeModelUtil {
	private static final Logger LOG = LoggerFactory.getLogger(MergeModelUtil.class);
	
	/**
	 * Output charset, used both by the encoder in merge(OutputStream, boolean) and in the XML
	 * declaration that generateFile writes, so the two match; the configuration and source files
	 * are read with SRC_ENCODING instead.
	 */
	public static final String ENCODING = "ISO-8859-1";
	public static final String SRC_ENCODING = "UTF-8";
	
	private static final String NEWLINE = "\n";
	
	private final File baseDir;
	private final File configurationFileName;
	
	/**
	 * Section buffers filled across all merged files during one merge call, keeping each line in
	 * the order files are visited and lines appear.
	 */
	private final StringBuilder logicStructure = new StringBuilder();
	private final StringBuilder wizardDisplayStructure = new StringBuilder();
	private final StringBuilder expertDisplayStructure = new StringBuilder();
	/**
	 * Last line seen in any merged file that contains the model-root opening with a name
	 * attribute; it is written verbatim as the root element of the output.
	 */
	private String tmoLine;
	
	public MergeModelUtil(@Nullable File baseDir, @Nonnull File configurationFile) {
		if (configurationFile == null)
			throw new NullPointerException("Configuration file cannot be null.");
		
		this.baseDir = baseDir;
		this.configurationFileName = configurationFile;
	}
	
	private void reset() {
		tmoLine = null;
		
		logicStructure.setLength(0);
		wizardDisplayStructure.setLength(0);
		expertDisplayStructure.setLength(0);
	}

	/**
	 * Create a merged model file at the given location, compressed.
	 * @see #merge(java.io.File, boolean)
	 */
	public void merge(@Nonnull File outputFile) throws IOException {
		merge(outputFile, true);
	}

	/**
	 * Create a merged model file at the given location, optionally gzipped.
	 */
	public void merge(@Nonnull File outputFile, boolean compress) throws IOException {
		if (outputFile == null)
			throw new NullPointerException("Output file cannot be null.");
		
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(outputFile));
			// If this call fails, the finally block still closes the file stream; on success
			// generateFile has already closed the chain and the second close is quiet.
			merge(os, compress);
		}
		finally {
			IOUtils.closeQuietly(os);
		}
	}

	/**
	 * Write the merged model into the given stream, optionally gzipped.
	 */
	public void merge(@Nonnull OutputStream out, boolean compress) throws IOException {
		if (out == null)
			throw new NullPointerException("Output stream cannot be null.");
		
		// The gzip stream sits under the writer, so closing the writer in generateFile also
		// finishes the gzip data.
		if (compress)
			out = new GZIPOutputStream(out);
		
		merge(new OutputStreamWriter(out, ENCODING));
	}

	/**
	 * Write the merged model into the given writer.
	 * <p>It is strongly recommended that the writer has been properly configured,
	 * since an ISO-8859-1 encoding will be specified in the output document.
	 */
	public void merge(@Nonnull Writer out) throws IOException {
		if (out == null)
			throw new NullPointerException("Writer cannot be null.");
		
		// Cleanup first to be sure that we haven't fragments from previous executions
		this.reset();
		
		LOG.info("Merging model using configuration file {} from base directory {}.",
				configurationFileName, baseDir != null ? baseDir : System.getProperty("user.dir"));
		
		Reader confReader = null;
		try {
			// Each entry is resolved with new File(baseDir, entry), so with a null baseDir it is
			// relative to the working directory, as the log line reports.
			confReader = new BufferedReader(
					new InputStreamReader(new FileInputStream(configurationFileName), SRC_ENCODING));
			
			// Lines starting with '*' or '#' are skipped as comments and empty lines are skipped;
			// every other line is resolved against the base directory as a file or directory to
			// merge.
			final LineIterator lineIterator = new LineIterator(confReader) {
				@Override
				protected boolean isValidLine(String line) {
					// Lines are not trimmed, so a line of spaces, or a '#' after leading spaces,
					// is still taken as a path.
					return !line.isEmpty() && !line.startsWith("*") && !line.startsWith("#");
				}
			};
			
			while (((Iterator) lineIterator).hasNext())
				mergeInternal(new File(baseDir, (String) ((Iterator) lineIterator).next()));
			
			// generateFile closes out, so the caller's writer cannot be written to after this
			// returns.
			generateFile(out);
		}
		finally {
			IOUtils.closeQuietly(confReader);
		}
	}
	
	private void mergeInternal(@Nonnull File file) throws IOException {
		assert file != null;
		
		// The flags are local, so each file starts with no section selected and its lines before
		// the first section tag are dropped.
		boolean isLogic = false;
		boolean isWizardDisplay = false;
		boolean isExpertDisplay = false;
		
		if (file.isDirectory()) {
			// Entries are merged in the order listFiles returns them, which the File API does not
			// define, so their order in the output may differ between systems.
			File[] files = file.listFiles();
			
			for (File subFile : files)
				mergeInternal(subFile);
		}
		else if (file.getName().endsWith(".xml")) {
			LOG.debug("Merge file: " + file.getAbsolutePath());
			
			for (String line : FileUtils.readLines(file, SRC_ENCODING)) {
				if (line.contains("<model-root name="))
					tmoLine = line;
				
				// The three checks run in sequence and a later match overrides an earlier one: a
				// closing logic-model line ends with expert selected, a closing wizard line with
				// expert, and a closing expert line with wizard.
				if (line.contains("<logic-model") || line.contains("</wizard-display-model") || line.contains("</expert-display-model")) {
					isLogic = true;
					isWizardDisplay = false;
					isExpertDisplay = false;
				}
				if (line.contains("<wizard-display-model") || line.contains("</expert-display-model") || line.contains("</logic-model")) {
					isLogic = false;
					isWizardDisplay = true;
					isExpertDisplay = false;
				}
				if (line.contains("<expert-display-model") || line.contains("</wizard-display-model") || line.contains("</logic-model")) {
					isLogic = false;
					isWizardDisplay = false;
					isExpertDisplay = true;
				}
				// These skips run after the flags and tmoLine are updated, so a tag line switches
				// sections without being copied; any line that merely mentions a section name is
				// dropped as well.
				if (line.contains("<?xml") || line.contains("<!DOCTYPE")) {
					continue;
				}
				if (line.contains("<model-root") || line.contains("</model-root")) {
					continue;
				}
				if (line.contains("logic-model") || line.contains("wizard-display-model") || line.contains("expert-display-model")) {
					continue;
				}
				
				if (isLogic)
					logicStructure.append(line).append(NEWLINE);
				if (isWizardDisplay)
					wizardDisplayStructure.append(line).append(NEWLINE);
				if (isExpertDisplay)
					expertDisplayStructure.append(line).append(NEWLINE);
			}
		}
	}
	
	private void generateFile(@Nonnull Writer out) throws IOException {
		assert out != null;
		
		try {
			// The output shape is fixed: declaration, DOCTYPE, the saved root line, then logic,
			// wizard and expert sections each wrapped in its own tags, and the closing root tag.
			out.write("<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>" + NEWLINE);
			out.write("<!DOCTYPE EngineDTO.dtd>" + NEWLINE);
			out.write(tmoLine + NEWLINE);
			out.write("<logic-model>" + NEWLINE);
			out.write(logicStructure.toString());
			out.write("</logic-model>" + NEWLINE);
			out.write("<wizard-display-model>" + NEWLINE);
			out.write(wizardDisplayStructure.toString());
			out.write("</wizard-display-model>" + NEWLINE);
			out.write("<expert-display-model>" + NEWLINE);
			out.write(expertDisplayStructure.toString());
			out.write("</expert-display-model>" + NEWLINE);
			out.write("</model-root>" + NEWLINE);
		}
		finally {
			IOUtils.closeQuietly(out);
		}
	}
}
