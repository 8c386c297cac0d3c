package ch.fendenix.tax.common.presentation.tools;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version of a model file, parsed from its filename (name-major.minor.patch...).
 */
public class TmoVersion implements Comparable {

	private List versions = new LinkedList();
	private String filenameWithoutVersion;
	private boolean isSnapshot=false;
	private boolean isLatestLocalBuild = false;

	/**
	 * Alternative 1 takes the name and then exactly three numbers, for example "abc-1.2.3.xml".
	 * Alternative 2 takes names without digits.
	 */
	private static final String PATTERN = "([^-]+)[-]{1,1}([0-9]+)[.]?([0-9]+)[.]?([0-9]+)[^0-9]*|([^0-9]+)(-{1,1}[^0-9]*)";

	/*
	 * Um eine Lokale Version explizit als "neuste" Version zu definieren,
	 * koennte diese beispielsweise in der Form
	 * 'ecasandanhandallgemein-eCasanHandAllgemeinmodell-localbuild.xml'
	 * gespeichert werden.
	 */
	private static final String LATESTLOCALBUILD = "localbuild";

	/**
	 * Konstruktor der TmoVersion, anhand Filename
	 * 
	 * @param filename
	 */

	public TmoVersion(String filename) {

		// The name, snapshot and local-build fields are set inside parseVersion as a side effect.
		this.versions=parseVersion(filename);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		Iterator iterator = versions.iterator();
		while(iterator.hasNext())
		{
			// toString leaves a trailing dot, for example "1.2.3." where getFileVersion gives
			// "1.2.3".
			Integer element = (Integer)iterator.next();

			sb.append(element).append(".");
		}

		return sb.toString();
	}

	/**
	 * Compare this object with another TmoVersion
	 * 
	 * @return int
	 */

	public int compareTo(Object other) {
		TmoVersion that = (TmoVersion)other;

		// A version that did not parse sorts lower, unless either side is a local build.
		if(versions.size() == 0 && !isLatestLocalBuild && !that.isLatestLocalBuild)
			return -1;

		if(that.versions.size() == 0 && !that.isLatestLocalBuild)
			return 1;

		Iterator itThis = this.versions.iterator();
		Iterator itThat = that.versions.iterator();

		// Only the shared leading parts are compared; if all of them match, the remaining length
		// does not count.
		while(itThis.hasNext() && itThat.hasNext())
		{
			Integer sThis = (Integer)itThis.next();
			Integer sThat = (Integer)itThat.next();

			int result = sThis.compareTo(sThat);

			if(result == 0)
				continue;
			else
				return result;				
		}

		// At equal numbers, a snapshot sorts below a release, and a local build sorts above
		// everything else.
		if(isSnapshot && !that.isSnapshot)
		{
			return -1;
		}
		else if(!isSnapshot && that.isSnapshot)
		{
			return 1;
		}
		if(isLatestLocalBuild && !that.isLatestLocalBuild()) {
			return 1;
		} else if (!isLatestLocalBuild && that.isLatestLocalBuild()) {
			return -1;
		}

		return 0;
	}

	/**
	 * Parses the filename for version
	 * 
	 * @param filename
	 */

	public List parseVersion(String filename)
	{
		Pattern pattern = Pattern.compile(PATTERN);
		Matcher matcher = pattern.matcher(filename);

		List result = new LinkedList();

		if (matcher.matches()) 
		{	
			int groups = matcher.groupCount();
			filenameWithoutVersion=matcher.group(1);
			// The check ignores case and looks anywhere in the filename, not only in the version
			// part.
			isLatestLocalBuild = filename.toLowerCase().contains(LATESTLOCALBUILD);

			if(!isLatestLocalBuild) {
				// groupCount is 6, so groups 2 to 4 are read, which are major, minor and patch.
				for (int i = 2; i<=groups-2 && matcher.group(i) != null; i++)
				{
					// If alternative 2 matched, these groups are null and no numbers are read.
					Integer version = Integer.valueOf(matcher.group(i));
					result.add(version);
				}
				// Alternative 2 has no group 1; its name is group 5, as for a local build.
				if (filenameWithoutVersion == null) {
					filenameWithoutVersion = matcher.group(5);
				}
				// Checks the whole filename, so a name like "x-1.0.0-SNAPSHOT.xml" is marked
				// as a snapshot.
				isSnapshot=filename.contains("-SNAPSHOT");
			} else {
				// For a local build, group 5 is used as the name; if alternative 1 matched, group
				// 5 is null.
				filenameWithoutVersion = matcher.group(5);
			}
		} 

		return result;
	}

	/**
	 * Checks whether the given filename contains a version in the specified format
	 * 
	 * @param filename
	 */

	public static boolean isValidFilename(String filename)
	{	
		//pattern compilieren
		Pattern pattern = Pattern.compile(PATTERN);
		Matcher matcher = pattern.matcher(filename);

		return matcher.matches();
	}

	public String getFilenameWithoutVersion()
	{
		return filenameWithoutVersion;
	}

	public String getFileVersion()
	{
		String fileVersion = "";

		for (int i = 0; i < versions.size(); i++) 
		{
			fileVersion+=versions.get(i).toString();

			if (i!=versions.size()-1)
				fileVersion+=".";
		}

		return fileVersion;
	}

	public boolean isSnapshot()
	{
		return isSnapshot;
	}
	
	/**
	 * Get flag for latestlocalbuild
	 * 
	 * @return boolean
	 */

	public boolean isLatestLocalBuild() {
		return isLatestLocalBuild;
	}
	
}
