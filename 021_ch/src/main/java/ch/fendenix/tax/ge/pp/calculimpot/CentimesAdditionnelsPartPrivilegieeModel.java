/*
 * Loads a tab-separated ISO-8859-1 table from a fixed relative path into a static map keyed by
 * municipality code, then answers the two rate lookups from that map. initialize or buildModel
 * must run before getPartPrivilegiee or getCentimesAdditionnels, because getStufe reads the map
 * without a check. The map is static and is filled only while it is still null, so later
 * buildModel calls do nothing once a read has succeeded. The singleton accessor hands out one
 * shared instance.
 */
package ch.fendenix.tax.ge.pp.calculimpot;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class CentimesAdditionnelsPartPrivilegieeModel
{
	private static final String ENCODING = "ISO-8859-1";
	private static CentimesAdditionnelsPartPrivilegieeModel centimesAdditionnelsPartPrivilegieeModel = null;
	private Hashtable values = null;
	private static String fileDelimiter = "\t"; 
	private static String fileDir = "config/cd/resources/";
	private static String filename = fileDir + "centimesAdditionnels.txt";
	/**
	 * This stays null until a read finishes, since readFile assigns it only after the last line is
	 * read; a failed read leaves it null, so the next buildModel call tries again.
	 */
	private static Map centimesAdditionnelsPartPrivilegiee = null;
	
	public void buildModel()
	{
		try
		{
			if (centimesAdditionnelsPartPrivilegiee == null)
			{
				readFile();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public double getPartPrivilegiee(long lGemeinde)
	{
		// The key is the decimal text of the code, so the file's first column must match it
		// exactly: 6601 matches "6601" but not "06601". An unknown code or a null rate falls
		// through to 0.0.
		CentimesAdditionnelsPartPrivilegieeItem anItem = getStufe(String.valueOf(lGemeinde));
		String percent = null;
		if (anItem != null)
		{
			percent = anItem.getPartPrivilegiee();
		}
		if (percent == null)
		{
			percent = "0.0";
		}
		return Double.parseDouble(percent);
	}
	
	public double getCentimesAdditionnels(long lGemeinde)
	{
		CentimesAdditionnelsPartPrivilegieeItem anItem = getStufe(String.valueOf(lGemeinde));
		String percent = null;
		if (anItem != null)
		{
			percent = anItem.getCentimesAdditionnels();
		}
		if (percent == null)
		{
			percent = "0.0";
		}
		return Double.parseDouble(percent);
	}
	
	/**
	 * Returns null for a code that is not in the table. The map must already be loaded, because it
	 * is dereferenced here without a check.
	 */
	private CentimesAdditionnelsPartPrivilegieeItem getStufe(String gemeindeCode)
	{
		
		return (CentimesAdditionnelsPartPrivilegieeItem)(centimesAdditionnelsPartPrivilegiee.get(gemeindeCode));
	}
	
	public Hashtable getValues()
	{
		if (this.values == null)
		{
			this.values = new Hashtable();
		}
		return this.values;
	}	
	
	public void initialize()
	{
		this.buildModel();
	}
	
	public void setValues(Hashtable newValues)
	{
		this.values = newValues;
	}
	
	public static CentimesAdditionnelsPartPrivilegieeModel singleton()
	{
		if (centimesAdditionnelsPartPrivilegieeModel == null)
		{
			centimesAdditionnelsPartPrivilegieeModel = new CentimesAdditionnelsPartPrivilegieeModel();
		}

		return centimesAdditionnelsPartPrivilegieeModel;
	}	
	
	private static BufferedReader getReader(String fileName) throws IOException {
		InputStream    fis;
		BufferedReader br;

		// The path is relative, so it is resolved against the working directory of the process.
		fis = new BufferedInputStream(new FileInputStream(fileName));
		InputStreamReader isr = new InputStreamReader(fis, ENCODING);
		br = new BufferedReader(isr);
		return br;
	}
	
	private void readFile() 
	{
		try
		{		   
			Map myMap = new LinkedHashMap();
			
			BufferedReader in = getReader(filename);
			String line = in.readLine();

			while (line != null)
			{
				// Lines starting with "#" are comments, and lines with fewer than four tab-separated
				// columns are skipped. Columns: code, ignored, part privilegiee, centimes additionnels.
				if (!line.startsWith("#") && new StringTokenizer(line, fileDelimiter).countTokens() >= 4)
				{
					// StringTokenizer merges tabs that follow each other, so an empty column does
					// not count as a token and every later value moves one column to the left.
					StringTokenizer tokenizer = new StringTokenizer(line, fileDelimiter);
					String sCodeLieu = tokenizer.nextToken();
					// second column is skipped
					tokenizer.nextToken();
					String partPrivilegiee = tokenizer.nextToken();
					String centimesAdditionnels = tokenizer.nextToken();
					
					CentimesAdditionnelsPartPrivilegieeItem aItem = new CentimesAdditionnelsPartPrivilegieeItem(sCodeLieu, partPrivilegiee, centimesAdditionnels);
					// When a code appears twice, the later line replaces the earlier item, and the
					// key keeps its first place in the LinkedHashMap order.
					myMap.put(sCodeLieu, aItem);
					line = in.readLine();					
				}
				else
				{
					line = in.readLine();
				}
			}
		    
			centimesAdditionnelsPartPrivilegiee = myMap;
			
			in.close();   
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		
	}
}
