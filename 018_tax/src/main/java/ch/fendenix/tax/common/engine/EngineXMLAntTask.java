/*
 * Builds one gzip-compressed engine XML document out of many source XML files, then checks it by
 * building an Engine from it. A config file lists files or directories, one per line; mergeAll
 * reads it, and merge walks each entry recursively, sorting the lines of every xml file into three
 * buffers for the logic, wizard-display and expert-display sections. generateFile then writes a
 * header, the last seen model-root line and the three buffers as sections in that order. The merge
 * runs either from the three-argument constructor, used by main, or from execute after Ant has set
 * the fields through the setters.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.lib.resource.construct.ConstructionException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task class, um ein 3 Teile-XML File zusammenfuehren
 * 
 */
public class EngineXMLAntTask extends Task {
	/**
	 * Encoding of the generated file, used both to write it and to read it back for the check, and
	 * named in its XML declaration.
	 */
	public static final String ENCODING = "ISO-8859-1";
	/**
	 * Encoding used to read the config file and every source XML file.
	 */
	public static final String SRC_ENCODING = "UTF-8";
	/**
	 * Last line containing '<model-root name=' seen in any merged file; written verbatim as the
	 * output's root start tag, so a later file's root line replaces an earlier one.
	 */
	private String tmoLine;
	private String baseDir;
	private String sInputfile;
	private String sOutputfile;
	/**
	 * Section bodies collected across all merged files in merge order, each kept line followed by
	 * a newline; nothing in this class clears them.
	 */
	private final StringBuffer logicStructure  = new StringBuffer();
	private final StringBuffer wizardDisplayStructure = new StringBuffer();
	private final StringBuffer expertDisplayStructure = new StringBuffer();
	
	public EngineXMLAntTask() {
	}
	
	/**
	 * With fewer than two arguments prints usage and exits with status 0; otherwise the
	 * constructor does the whole merge with no base directory, so config entries resolve against
	 * the working directory.
	 */
	public static void main(String args[]) throws IOException {
		if(args.length < 2) {
			System.out.println("usage: ");
			System.out.println("arg[0]: path of conf file");
			System.out.println("arg[1]: name of output-file");
			System.exit(0);
		}
		new EngineXMLAntTask(null, args[0], args[1]);

	}
    /**
     * @see org.apache.tools.ant.Task#execute()
     */
    @Override
	public void execute() throws BuildException {
        super.execute();
        // Any failure, including the RuntimeExceptions mergeAll wraps its own errors in, is
        // rethrown as a BuildException so Ant reports the build as failed.
        try {
			mergeAll();
        }catch (Exception e) {
        	throw new BuildException(e);
		}

    }
	
	/**
	 * Sets all three paths and merges at once; an IOException from closing streams is printed and
	 * rethrown unchecked.
	 */
	public EngineXMLAntTask(String baseDir, String sInputfile, String sOutputfile) {
		super();
		this.baseDir = baseDir;
		this.sInputfile = sInputfile;
		this.sOutputfile = sOutputfile;
		
		try {
			mergeAll();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
			
		}
	}
	
	private void mergeAll() throws IOException {
		// Backslashes become slashes, which java.io.File also accepts on Windows.
		File directory = new File(sInputfile.replace('\\', '/'));

		InputStream is = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		FileInputStream fis = null;
			try {
				// A non-null base directory gets a trailing slash and prefixes each config line:
				// base 'src' and line 'tax/model.xml' give 'src/tax/model.xml'; null yields no
				// prefix.
				baseDir = (baseDir != null)?baseDir + "/":"";
				fis = new FileInputStream(directory);
                is = new BufferedInputStream(fis);
                isr = new InputStreamReader(is, SRC_ENCODING);
                br = new BufferedReader(isr);

                String line;
                for (line = br.readLine(); line != null; line = br.readLine()) {
                	// Config lines starting with '*' or '#' and blank lines are skipped; every other
                	// line is resolved to a file or directory and merged.
                	if ( !(line.startsWith("*") || line.startsWith("#") || line.trim().length() == 0) ) {
                		File tmp = new File( baseDir + line);
						merge(tmp);
                	}
                }
                // Closed here because br is reused below for reading the generated file.
                br.close();
                // All entries must be merged before this point, because generateFile writes the
                // buffers as they stand.
                generateFile();
				//ueberpruefen...
                StringBuffer xmlStructure = new StringBuffer();
                is = new GZIPInputStream(new BufferedInputStream(new FileInputStream(sOutputfile)));
                // The check reads the file back through gzip in the encoding it was written in,
                // joining lines without separators before passing the whole text to
                // Engine.createEngine; a ConstructionException from there ends as a
                // RuntimeException.
                br = new BufferedReader(new InputStreamReader(is, ENCODING));
                for (line = br.readLine(); line != null; line = br.readLine()) {
                	xmlStructure.append(line);
                }
               Engine.createEngine(xmlStructure.toString(), null, true);
			} catch (ConstructionException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
				
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
				
			}
			catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
				
			}
			finally {
                 if (br != null)
                     br.close();
                 if (is != null)
                     is.close();
                 if (isr != null)
                     isr.close();
                 if (fis != null)
                     fis.close();
             }

		
	}
	
	/**
	 * Directories are walked recursively in listFiles order, which java.io.File does not
	 * guarantee, so section order within a directory may differ between systems. Only names ending
	 * in 'xml' are read; section flags start false for each file, so lines before its first
	 * section tag are dropped.
	 */
	private void merge(File file) throws IOException {
		boolean isLogic = false;
		boolean isWizardDisplay = false;
		boolean isExpertDisplay = false;
		
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File child : files) {
				merge(child);
			}
		} else if (file.getName().substring(file.getName().length() - 3).equals("xml")){
			InputStream is = null;
			BufferedReader br = null;
		    try {
		    	System.out.println("merge file: " + file.getAbsolutePath());
		    	is = new BufferedInputStream(new FileInputStream(file));
		    	br = new BufferedReader(new InputStreamReader(is, SRC_ENCODING));
		    	String line;
		    	for (line = br.readLine(); line != null; line = br.readLine()) {
		    		if(line.indexOf("<model-root name=") > -1){
		    			tmoLine = line;
		    		}
		    		// The three checks run in sequence and a later match overrides an earlier one:
		    		// an opening tag selects its own section, '</logic-model' and
		    		// '</wizard-display-model' leave the expert section active, and
		    		// '</expert-display-model' the wizard section.
		    		if (line.indexOf("<logic-model") > -1 || line.indexOf("</wizard-display-model") > -1 || line.indexOf("</expert-display-model") > -1) {
		    			isLogic = true;
		    			isWizardDisplay = false;
		    			isExpertDisplay = false;
		    		}
		    		if (line.indexOf("<wizard-display-model") > -1 || line.indexOf("</expert-display-model") > -1 || line.indexOf("</logic-model") > -1) {
		    			isLogic = false;
		    			isWizardDisplay = true;
		    			isExpertDisplay = false;
		    		}
		    		if (line.indexOf("<expert-display-model") > -1 || line.indexOf("</wizard-display-model") > -1 || line.indexOf("</logic-model") > -1) {
		    			isLogic = false;
		    			isWizardDisplay = false;
		    			isExpertDisplay = true;
		    		}
		    		
		    		// Lines holding the declaration, doctype, root tags or any section tag name
		    		// are dropped because generateFile writes its own; every other line goes to
		    		// the buffer of the active section.
		    		if (line.indexOf("<?xml") == -1
		    				&& line.indexOf("<!DOCTYPE") == -1
		    				&& line.indexOf("<model-root") == -1
		    				&& line.indexOf("</model-root") == -1
		    				&& line.indexOf("logic-model") == -1
		    				&& line.indexOf("wizard-display-model") == -1
		    				&& line.indexOf("expert-display-model") == -1
		    				) {
		    			if (isLogic)
		    				logicStructure.append(line).append('\n');
		    			if (isWizardDisplay)
		    				wizardDisplayStructure.append(line).append('\n');
		    			if (isExpertDisplay)
		    				expertDisplayStructure.append(line).append('\n');
		    		}
		    	}
			}catch(FileNotFoundException fnf) {
				fnf.printStackTrace();
				throw new RuntimeException(fnf);
			} catch (IOException io) {
				io.printStackTrace();
				throw new RuntimeException(io);
			} finally {
                if (br != null)
                    br.close();

                if (is != null)
                    is.close();
            }
		}
	}

	/**
	 * Creates missing parent directories, then writes the document; an IOException is only
	 * printed, so the check in mergeAll may then find the file missing or partial.
	 */
	private File generateFile(){
		File file = new File(sOutputfile);
		File parentDir = file.getParentFile();
		if (parentDir != null) {
			parentDir.mkdirs();
		}
		try{
			// Closing the PrintStream also closes the gzip stream, which writes the gzip trailer
			// needed to read the file back.
			PrintStream writer =
				new PrintStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(file))),
								true,
								ENCODING);
			writer.println("<?xml version=\"1.0\" encoding=\""+ENCODING+"\"?>");
			writer.println("<!DOCTYPE EngineDTO.dtd>");
			// Written as captured, so the root tag keeps whatever attributes the source line had;
			// if no file had one, PrintStream prints 'null'.
			writer.println(tmoLine);
			writer.println("<logic-model>");
			writer.print(logicStructure.toString());
			writer.println("</logic-model>");
			writer.println("<wizard-display-model>");
			writer.print(wizardDisplayStructure.toString());
			writer.println("</wizard-display-model>");
			writer.println("<expert-display-model>");
			writer.print(expertDisplayStructure.toString());
			writer.println("</expert-display-model>");
			writer.println("</model-root>");
			writer.flush();
			writer.close();
		}catch(IOException io) {
			io.printStackTrace();
		}
		return file;
	}

	/**
	 * Ant calls these setters for the task attributes; all three fields must be set before execute
	 * runs.
	 */
	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public void setSInputfile(String sInputfile) {
		this.sInputfile = sInputfile;
	}

	public void setSOutputfile(String sOutputfile) {
		this.sOutputfile = sOutputfile;
	}
	
}
