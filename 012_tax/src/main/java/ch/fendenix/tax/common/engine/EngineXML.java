package ch.fendenix.tax.common.engine;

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
 * fuegt verschiedene Modellkomponenten zusammen.<br>
 * 
 * Saemtliche in der conf-Datei aufgefuehrten XML-Dateien werden zu einer einzigen gzip-komprimierten XML-Datei zusammengeführt.<br>
 */
public class EngineXML extends Task
{
	public static final String ENCODING		= "ISO-8859-1";
	public static final String SRC_ENCODING	= "UTF-8";

	private String tmoLine;
	private String baseDir;
	private String sInputfile;
	private String sOutputfile;

	private StringBuffer logicStructure			= new StringBuffer();
	private StringBuffer wizardDisplayStructure 	= new StringBuffer();
	private StringBuffer expertDisplayStructure 	= new StringBuffer();

	
	/**
	 * Konstruktor fuer Ant.
	 */
	public EngineXML()
	{
	}
	
	
	/**
	 * Startet das Merge manuell auf der Konsole.
	 * 
	 * @param	args[0]	: Pfad und Filename der conf-Datei
	 * @param	args[1]	: Pfad und Filename der generierten Datei
	 */
	public static void main( String[] args)
	{
		if( args.length < 2 )
		{
			System.out.println("usage: ");
			System.out.println("arg[0]: path of conf file");
			System.out.println("arg[1]: name of output-file");
			System.exit( 0 );
		}

		new EngineXML( null, args[0], args[1] );
	}


	public void execute() throws BuildException
	{
		super.execute();

		try
		{
			mergeAll();
		}
		catch( Throwable t )
		{
			throw new BuildException( t );
		}
	}


	/**
	 * Startet das Merge direkt.
	 * 
	 * @param	baseDir		: basedir vor dem Eintrag in der conf-Datei
	 * @param	sInputfile	: Pfad und Filename der conf-Datei
	 * @param	sOutputfile	: Pfad und Filename der generierten Datei
	 */
	public EngineXML( String baseDir, String sInputfile, String sOutputfile )
	{
		this.baseDir	  = baseDir;
		this.sInputfile   = sInputfile;
		this.sOutputfile  = sOutputfile;

		mergeAll();
	}


	/**
	 * Führt die einzelnen Dateien zusammen und erstellt daraus die komprimierte Ausgabedatei.<br>
	 * Baut die Engine zusammen.<br>
	 */
	private void mergeAll()
	{
		// Backslashes are normalised so Windows-style paths in the argument also resolve.
		File directory = new File( sInputfile.replace( '\\', '/' ) );


		try
		{
			// An empty prefix makes conf entries relative to the working directory. The field is
			// overwritten, so running mergeAll twice would append a second slash.
			baseDir = (baseDir != null)
			          ? baseDir + "/"
					  : "";
			//Reads the conf-file
			InputStream is = new BufferedInputStream( new FileInputStream( directory ) );
			BufferedReader br = new BufferedReader( new InputStreamReader( is, SRC_ENCODING ) );

			String line = br.readLine();

			while( line != null )
			{
				// Lines starting with * or # are comments in the conf file and blank lines are
				// ignored; every other line is taken as a file or directory path.
				if( !line.startsWith( "*" )
				&&  !line.startsWith( "#" )
				&&  line.trim().length() > 0
				){
					// A conf entry that does not exist is skipped, unless it names an xml file:
					// reading that fails the merge.
					File tmp = new File( baseDir + line );

					merge( tmp );
				}
				line = br.readLine();
			}
	
			br.close();

			//Now the files must be merged into one file
			generateFile();
				
			StringBuffer xmlStructure = new StringBuffer();
				
			//The generated file must be engineered to java-objects
			is = new GZIPInputStream( new BufferedInputStream( new FileInputStream( sOutputfile ) ) );
			// Read with ENCODING because generateFile wrote it that way; using SRC_ENCODING would
			// corrupt non-ASCII characters.
			br = new BufferedReader( new InputStreamReader( is, ENCODING ) );
			line = br.readLine();
			while( line != null )
			{
				// Line breaks are dropped while re-reading, so the parser receives the XML as a
				// single line.
				xmlStructure.append( line );
				line = br.readLine();
			}
			br.close();
			Engine.createEngine( xmlStructure.toString(), null, true );

		}
		catch( Exception e )
		{
			e.printStackTrace();
			throw new RuntimeException( e );
		}
	}



	/**
	 * Merged alle XML-Dateien eines Verzeichnisses (rekursiv) bzw. eine einzelne XML-Datei.
	 * Die einzelnen Parts werden aufgeteilt in Logic, Wizard-Display und Expert-Display Sektionen.
	 * 
	 * @param	file
	 */
	private void merge(File file)
	{
		// Section flags reset for each file, so lines before a file's first section marker are
		// discarded.
		boolean isLogic			   = false;
		boolean isWizardDisplay		   = false;
		boolean isExpertDisplay 	   = false;

		//Recursion
		if ( file.isDirectory() )
		{
			// listFiles order is not guaranteed, so the order of merged content from a directory
			// can vary between systems.
			File[] files = file.listFiles();
			for ( int i = 0; i < files.length; i++ )
			{
				merge( files[i] );
			}
		}
		else if ( file.getName().endsWith( "xml" ) )
		{
			try
			{
				System.out.println("merge file: " + file.getAbsolutePath());
				
				InputStream is = new BufferedInputStream( new FileInputStream( file ) );
				BufferedReader br = new BufferedReader( new InputStreamReader( is, SRC_ENCODING ) );
				String line = br.readLine();

				//The XML-file must be parsed line by line
				while( line != null )
				{
					//Gets the model-root name
					if ( line.indexOf("<model-root name=") > -1 )
					{
						// Only the last model-root line seen across all files is kept and written
						// as the output's root element.
						tmoLine = line;
					}
					//Checks in which part the line is
					if ( line.indexOf( "<logic-model" ) > -1
							|| line.indexOf( "</wizard-display-model" ) > -1
							|| line.indexOf( "</expert-display-model" ) > -1
					)
					{
						isLogic = true;
						isWizardDisplay = false;
						isExpertDisplay = false;
					}
					if ( line.indexOf("<wizard-display-model") > -1
							|| line.indexOf("</expert-display-model") > -1
							|| line.indexOf("</logic-model") > -1
					)
					{
						isLogic = false;
						isWizardDisplay = true;
						isExpertDisplay = false;
					}
					if ( line.indexOf("<expert-display-model") > -1
							|| line.indexOf("</wizard-display-model") > -1
							|| line.indexOf("</logic-model") > -1
					)
					{
						isLogic = false;
						isWizardDisplay = false;
						isExpertDisplay = true;
					}

					//The whole additional XML-Information are not needed anymore
					if( line.indexOf("<?xml") == -1
					&&  line.indexOf("<!DOCTYPE") == -1
					&&	line.indexOf("<model-root") == -1
					&&	line.indexOf("</model-root") == -1
					&&	line.indexOf("logic-model") == -1
					&&	line.indexOf("wizard-display-model") == -1
					&&	line.indexOf("expert-display-model") == -1 
					){
						//Appends the line to the parts, where it belongs to
						if( isLogic )
						{
							logicStructure.append( line + "\n" );
						}
						if( isWizardDisplay )
						{
							wizardDisplayStructure.append( line + "\n" );
						}
						if( isExpertDisplay )
						{
							expertDisplayStructure.append( line + "\n" );
						}
					}

					line = br.readLine();
				}
				br.close();
			}
			catch ( FileNotFoundException fnf )
			{
				throw new RuntimeException( fnf );
			}
			catch ( IOException io )
			{
				throw new RuntimeException( io );
			}
		}
	}


	/**
	 * Generates the output file and fills it with all the merged information.
	 */
	private File generateFile()
	{
		File file = new File( sOutputfile );

		//erstellt sich den Dateipfad, wenns nicht existiert..
		if( file.getParentFile() != null )
		{
			// Missing parent directories are created so a fresh output path works; a bare filename
			// has no parent.
			file.getParentFile().mkdirs();
		}

		try
		{
			PrintStream writer =
				new PrintStream
				(
					new GZIPOutputStream
					(
						new BufferedOutputStream
						(
							new FileOutputStream( file )
						)
					),
					true,
					ENCODING
				);

			writer.println( "<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>" );
			writer.println( "<!DOCTYPE EngineDTO.dtd>" );
			// If no input contained a model-root line, tmoLine is null and println writes the text
			// "null" as the root.
			writer.println( tmoLine );

			writer.println( "<logic-model>" );
			writer.print( logicStructure.toString() );
			writer.println( "</logic-model>" );

			writer.println( "<wizard-display-model>" );
			writer.print( wizardDisplayStructure.toString() );
			writer.println( "</wizard-display-model>" );

			writer.println( "<expert-display-model>" );
			writer.print( expertDisplayStructure.toString() );
			writer.println( "</expert-display-model>" );

			writer.println( "</model-root>" );

			// close() must run so the gzip trailer is written; without it the read-back in
			// mergeAll fails.
			writer.flush();
			boolean failed = writer.checkError();
			writer.close();
			if( failed || writer.checkError() )
			{
				throw new IOException( "Error writing " + file.getAbsolutePath() );
			}
		}
		catch ( IOException io )
		{
			// Write errors abort the merge, so mergeAll never reads an incomplete file.
			throw new RuntimeException( io );
		}
			
		return file;
	}


	/**
	 * @param baseDir The baseDir to set.
	 */
	public void setBaseDir( String baseDir )
	{
		this.baseDir = baseDir;
	}


	/**
	 * @param inputfile The inputfile to set.
	 */
	public void setSInputfile( String inputfile )
	{
		sInputfile = inputfile;
	}


	/**
	 * @param outputfile The outputfile to set.
	 */
	public void setSOutputfile( String outputfile )
	{
		sOutputfile = outputfile;
	}
}
