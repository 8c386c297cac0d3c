/*
 * Ant task that compares the message keys used in model, page and source files with a properties
 * bundle, and maintains that bundle against a reference bundle. The setters fill the fields from
 * the build file; execute first derives and creates the _used, _unused and _untranslated files
 * next to the bundle, then dispatches on the command to one worker method. extractKeys scans the
 * sources with the patterns of initRegexList and writes the used and untranslated files, and
 * extractUnusedKeys reads the used file back, so it depends on an earlier extractKeys run, as in
 * main. cleanupBundle, bundleDiff and bundleMerge compare the bundle with the reference, and
 * cleanupBundle and bundleMerge rewrite the bundle file.
 */
package ch.fendenix.tax.common.engine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class TranslationChecker extends Task
{
    /**
     * Chooses the action in execute and is compared without regard to case.
     */
    private String command = null;

    /**
     * Comma-separated list as set; extractKeys only checks this for null and reads the split
     * entries from sources.
     */
    private String source = null;

    private String bundle = null;

    private String reference = null;

    private String[] sources = null;

    /**
     * Output paths derived from the bundle path by initFiles.
     */
    private String bundle_used = null;

    private String bundle_unused = null;

    private String bundle_untranslated = null;

    public static void main(String[] args)
    {
        try
        {
            TranslationChecker checker = new TranslationChecker();
            checker.setCommand("extractKeys");
            // the BE application's model and German bundle (016_cd, run from that folder)
            checker.setSource("config/model/model.xml");
            checker.setBundle("config/resources/resources_de.properties");

            checker.initFiles();

            checker.execute();

            checker.setCommand("extractUnusedKeys");

            checker.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initFiles() throws IOException
    {
        // Each name replaces the bundle's last extension, so res/resources_de.properties gives
        // res/resources_de_used.properties; the bundle path must contain a '.' for substring to
        // succeed.
        bundle_used = bundle.substring(0, bundle.lastIndexOf("."))+ "_used.properties";
        bundle_unused =  bundle.substring(0, bundle.lastIndexOf("."))+ "_unused.properties";
        bundle_untranslated =  bundle.substring(0, bundle.lastIndexOf("."))+ "_untranslated.properties";

        File usedFile = new File(bundle_used);
        File unusedFile = new File(bundle_unused);
        File untranslatedFile = new File(bundle_untranslated);
        try
        {
            // Missing files are created empty, so later loads find a file; with an empty used
            // file, extractUnusedKeys counts every bundle key as unused.
            if (!usedFile.exists())
            {
                usedFile.createNewFile();
            }

            if (!unusedFile.exists())
            {
                unusedFile.createNewFile();
            }

            if (!untranslatedFile.exists())
            {
                untranslatedFile.createNewFile();
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
            // The failure is printed and then rethrown as a new IOException.
            throw new IOException();
        }

    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public void setSource(String source)
    {
        this.source = source;

        // Example: "a.xml, web" gives sources {"a.xml", "web"}; entries are trimmed, and an empty
        // string gives an empty array.
        StringTokenizer tokenizer = new StringTokenizer(source, ",");
        sources = new String[tokenizer.countTokens()];

        for (int i = 0; i < sources.length; i++)
        {
            sources[i] = tokenizer.nextToken().trim();
        }
    }

    public void setBundle(String bundle)
    {
        this.bundle = bundle;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public void execute() throws BuildException
    {
        super.execute();

        try
        {
            // initFiles runs before the command is checked, so it needs the bundle path; every
            // exception, including the BuildExceptions thrown below, is caught and wrapped in one
            // more BuildException.
            initFiles();
            if ("extractKeys".equalsIgnoreCase(command))
            {
                if ((source == null)
                        || (bundle == null))
                {
                    throw new BuildException("missing source and/or bundle arguments!");
                }

                extractAllKeys();
            }
            else if ("cleanupBundle".equalsIgnoreCase(command))
            {
                if ((bundle == null)
                        || (reference == null))
                {
                    throw new BuildException("missing bundle and/or reference arguments!");
                }

                cleanupBundle();
            }
            else if ("bundleInfo".equalsIgnoreCase(command))
            {
                if ((bundle == null))
                {
                    throw new BuildException("missing bundle argument!");
                }

                bundleInfo();
            }
            else if ("bundleDiff".equalsIgnoreCase(command))
            {
                if ((bundle == null)
                        || (reference == null))
                {
                    throw new BuildException("missing bundle and/or reference arguments!");
                }

                bundleDiff();
            }
            else if ("bundleMerge".equalsIgnoreCase(command))
            {
                if ((bundle == null)
                        || (reference == null))
                {
                    throw new BuildException("missing bundle and/or reference arguments!");
                }

                bundleMerge();
            }
            else if ("extractUnusedKeys".equalsIgnoreCase(command))
            {
                if (bundle == null)
                {
                    throw new BuildException("missing source and/or bundle arguments!");
                }
                searchForUnusedKeys();

            }
            else
            {
                throw new BuildException("missing command argument ('extractKeys' or 'cleanupBundle')!");
            }
        }
        catch (Throwable t)
        {
            throw new BuildException(t);
        }
    }

    private void extractAllKeys() throws Exception
    {
        Properties propUsed = new Properties();
        Properties propUntranslated = new Properties();

        // Backslashes become '/', which java.io.File accepts as a separator on every platform.
        File bundleFile = new File(bundle.replace('\\', '/'));

        Properties properties = new Properties();
        properties.load(new BufferedInputStream(new FileInputStream(bundleFile.getAbsoluteFile())));

        for (int i = 0; i < sources.length; i++)
        {
            String source = sources[i];
            System.out.println("extracting source: " + source);

            File sourceFile = new File(source.replace('\\', '/'));

            // Results collect across all sources in the two Properties objects, so a key found in
            // several files is stored once.
            searchForUntranslatedStrings(sourceFile, properties, propUntranslated, propUsed);
        }


        System.out.println("Nbr of untranslated keys: " + propUntranslated.size());

        /* untranslated keys */
        File untranslatedFile = new File(bundle_untranslated);
        // Both output files are fully rewritten, and earlier contents are dropped.
        propUntranslated.store(new BufferedOutputStream(new FileOutputStream(untranslatedFile)), "untranslated keys");

        /* used keys */
        File usedFile = new File(bundle_used);
        propUsed.store(new BufferedOutputStream(new FileOutputStream(usedFile)), "generated resource file with only used keys");

    }

    private void searchForUnusedKeys() throws Exception
    {
        // Keys of the bundle that are missing from the used file are written with empty values;
        // for example, bundle {a, b, c} with used {a, x} gives unused {b, c}.
        File usedFile = new File(bundle_used);

        Properties propUsed = new Properties();
        propUsed.load(new BufferedInputStream(new FileInputStream(usedFile.getAbsoluteFile())));

        Properties propUnused = new Properties();

        File bundleFile = new File(bundle.replace('\\', '/'));

        Properties properties = new Properties();
        properties.load(new BufferedInputStream(new FileInputStream(bundleFile.getAbsoluteFile())));
        System.out.println("Nbr of used keys: " + propUsed.keySet().size());
        System.out.println("Nbr of keys in resources.properties: " + properties.keySet().size());

        Iterator iter = properties.keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String)iter.next();
            if (!propUsed.containsKey(key))
            {
                propUnused.put(key, "");
            }
        }
        System.out.println("Nbr of unused keys: " + propUnused.keySet().size());

        File newUnusedFile = new File(bundle_unused);
        propUnused.store(new BufferedOutputStream(new FileOutputStream(newUnusedFile)), "generated: unused keys");

    }

    private void searchForUntranslatedStrings(File file, Properties properties, Properties propUntranslated, Properties propUsed) throws Exception
    {

        // Directories are walked recursively, so every file below a source is scanned, whatever
        // its type.
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            for (int j = 0; j < files.length; j++)
            {
                File f = files[j].getAbsoluteFile();

                searchForUntranslatedStrings(f, properties, propUntranslated, propUsed);
            }
        }
        else
        {
            InputStreamReader fr;
            try
            {
                // Each file is first tried as gzip; if the header is not gzip the constructor
                // throws, and the file is reopened as plain text in the platform default charset.
                fr = new InputStreamReader(new GZIPInputStream(new BufferedInputStream(new FileInputStream(file))));
            }
            catch (Exception ze)
            {
                fr = new InputStreamReader(new BufferedInputStream(new FileInputStream(file)));
            }
            StringBuffer data = new StringBuffer();
            char buffer[] = new char[8192];
            // The whole content is read into one buffer because [^>]* also matches line breaks, so
            // a key attribute may sit on a later line of its start tag.
            for (int len = fr.read(buffer); len > -1; len = fr.read(buffer))
            {
                data.append(buffer, 0, len);
            }

            Iterator iter = initRegexList().iterator();
            while (iter.hasNext())
            {
                String regex = (String)iter.next();

                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(data);

                // Group 1 is the key; a key missing from the bundle is still recorded as used,
                // with an empty value.
                while (matcher.find())
                {
                    String key = matcher.group(1);

                    Object value = properties.getProperty(key);

                    if (value != null)
                    {
                        propUsed.put(key, value);
                    }
                    else
                    {
                        propUsed.put(key, "");
                    }

                    // Example: a=?Haus and an empty b= both land in the untranslated file, while
                    // c=Haus does not.
                    if ((value == null)
                            || (((String)value).length() == 0)
                            || (((String)value).startsWith("?"))
                            || (((String)value).startsWith("!")))
                    {
                        propUntranslated.put(key, "");
                    }
                }
            }

            fr.close();
        }
    }

    /**
     * The patterns are matched against the whole file content; each match ends with its element's
     * key, so several elements of one line are all found. The model patterns name the elements the
     * engine parses (w-label, w-form, e-label, ...).
     */
    private List initRegexList()
    {

        List regexList = new ArrayList();

        // Every pattern captures a double-quoted attribute value as group 1, and [^>]* keeps the
        // match inside one start tag.
        regexList.add("<module[^>]*title=\\\"([^\\\"]*)\\\"");
        regexList.add("<option-item[^>]*(?:text|id)=\\\"([^\\\"]*)\\\"");
        regexList.add("<w-button[^>]*name=\\\"([^\\\"]*)\\\"");
        regexList.add("<w-form[^>]*header=\\\"([^\\\"]*)\\\"");
        regexList.add("<w-header[^>]*name=\\\"([^\\\"]*)\\\"");
        regexList.add("<w-header-add-on[^>]*name=\\\"([^\\\"]*)\\\"");
        regexList.add("<w-help[^>]*id=\\\"([^\\\"]*)\\\"");
        regexList.add("<w-label[^>]*name=\\\"([^\\\"]*)\\\"");
        regexList.add("<w-table[^>]*header=\\\"([^\\\"]*)\\\"");
        regexList.add("<w-section[^>]*help=\\\"([^\\\"]*)\\\"");
        regexList.add("<w-table[^>]*help=\\\"([^\\\"]*)\\\"");
        regexList.add("<e-label[^>]*name=\\\"([^\\\"]*)\\\"");
        regexList.add("<e-navigation[^>]*descKey=\\\"([^\\\"]*)\\\"");
        // The character before message must not be '-', so attributes ending in -message are not
        // taken as the key.
        regexList.add("<mandatory[^>]*[^\\-]message=\\\"([^\\\"]*)\\\"");
        regexList.add("<max[^>]*[^\\-]message=\\\"([^\\\"]*)\\\"");
        regexList.add("<min[^>]*[^\\-]message=\\\"([^\\\"]*)\\\"");
        regexList.add("<delete-if-false[^>]*[^\\-]message=\\\"([^\\\"]*)\\\"");
        regexList.add("<delete-if-true[^>]*[^\\-]message=\\\"([^\\\"]*)\\\"");
        regexList.add("<not-negative[^>]*[^\\-]message=\\\"([^\\\"]*)\\\"");
        // For tag-library keys the capture must not start with '$' or '{' nor end with '}', which
        // skips expression keys such as ${x}; it also needs at least two characters.
        regexList.add("<tmo:button[^>]*key=\\\"([^${][^\\\"]*[^}])\\\"");
        regexList.add("<fmt:message[^>]*key=\\\"([^${][^\\\"]*[^}])\\\"");
        regexList.add("<tmo:message[^>]*key=\\\"([^${][^\\\"]*[^}])\\\"");
        regexList.add("<tmo:label[^>]*key=\\\"([^${][^\\\"]*[^}])\\\"");
        // These take the first string literal argument of Messages.getString and
        // Messages.getStringWithoutTranslation calls in Java sources.
        regexList.add("Messages.getString\\(\\\"([^\\\"]*)\\.*");
        regexList.add("Messages.getStringWithoutTranslation\\(\\\"([^\\\"]*)\\\"\\)");


        return regexList;
    }


    private void cleanupBundle() throws Exception
    {
        File bundleFile = new File(bundle.replace('\\', '/'));
        File referenceFile = new File(reference.replace('\\', '/'));

        Properties properties = new Properties();
        properties.load(new BufferedInputStream(new FileInputStream(bundleFile.getAbsoluteFile())));

        Properties referenceProperties = new Properties();
        referenceProperties.load(new BufferedInputStream(new FileInputStream(referenceFile.getAbsoluteFile())));

        Properties newProperties = new Properties();

        Iterator i = properties.entrySet().iterator();

        while (i.hasNext())
        {
            Map.Entry me = (Map.Entry)i.next();

            Object k = me.getKey();
            Object v = me.getValue();

            // Example: bundle a=Haus with reference a=Haus drops a, while a=Haus against a=Maison,
            // or a key absent from the reference, is kept.
            if ((v != null)
                    && (v.toString().length() > 0)
                    && (v.equals(referenceProperties.get(k))))
            {
                System.out.println("identical bundle entry removed from resource file: " + v);
                continue;
            }

            // Empty values are kept and only reported.
            if ((v == null) || (v.toString().length() == 0))
            {
                System.out.println("empty resource bundle entry: " + k);
                newProperties.put(k, v);
            }
            else
            {
                newProperties.put(k, v);
            }
        }

        // Overwrites the bundle file in place.
        File newBundle = new File(bundle);

        System.out.println("\nresource bundle file cleaned up: " + newBundle.getName());

        newProperties.store(new BufferedOutputStream(new FileOutputStream(newBundle)), "generated resource bundle file");
    }

    private void bundleInfo() throws Exception
    {
        File bundleFile = new File(bundle.replace('\\', '/'));

        Properties properties = new Properties();
        properties.load(new BufferedInputStream(new FileInputStream(bundleFile.getAbsoluteFile())));

        System.out.println("number of entries in bundle file: "
                + properties.size()
                + "\n");

        System.out.println("empty properties in bundle file:");

        Iterator i = properties.entrySet().iterator();

        while (i.hasNext())
        {
            Map.Entry me = (Map.Entry)i.next();

            Object k = me.getKey();
            Object v = me.getValue();

            // Lists keys whose value is empty, such as a line written as key= in the file.
            if ((v == null) || (v.toString().length() == 0))
            {
                System.out.println(k + "=");
            }
        }
    }

    private void bundleDiff() throws Exception
    {

        File bundleFile = new File(bundle.replace('\\', '/'));
        File referenceFile = new File(reference.replace('\\', '/'));

        Properties properties = new Properties();
        properties.load(new BufferedInputStream(new FileInputStream(bundleFile.getAbsoluteFile())));

        Properties referenceProperties = new Properties();
        referenceProperties.load(new BufferedInputStream(new FileInputStream(referenceFile.getAbsoluteFile())));

        Iterator i;

        // The first pass lists keys that exist only in the reference; keys that exist only in the
        // bundle are not reported.
        System.out.println("new entries in reference file:");
        i = referenceProperties.entrySet().iterator();

        while (i.hasNext())
        {
            Map.Entry me = (Map.Entry)i.next();

            Object k = me.getKey();
            Object v = me.getValue();

            Object o = properties.get(k);

            if (o == null)
            {
                System.out.println(k + "=" + v);
            }
        }

        System.out.println("\nchanged entries:");
        i = properties.entrySet().iterator();

        while (i.hasNext())
        {
            Map.Entry me = (Map.Entry)i.next();

            Object k = me.getKey();
            Object v = me.getValue();

            Object o = referenceProperties.get(k);

            // The second pass reports keys present in both files whose values differ.
            if ((o != null)
                    && (!v.equals(o)))
            {
                System.out.println("bundle key: " + k);
                System.out.println("  bundle:    " + v);
                System.out.println("  reference: " + o);
            }
        }
    }

    private void bundleMerge() throws Exception
    {
        File bundleFile = new File(bundle.replace('\\', '/'));
        File referenceFile = new File(reference.replace('\\', '/'));

        Properties properties = new Properties();
        properties.load(new BufferedInputStream(new FileInputStream(bundleFile.getAbsoluteFile())));

        Properties referenceProperties = new Properties();
        referenceProperties.load(new BufferedInputStream(new FileInputStream(referenceFile.getAbsoluteFile())));

        Iterator i;

        i = referenceProperties.entrySet().iterator();

        while (i.hasNext())
        {
            Map.Entry me = (Map.Entry)i.next();

            Object k = me.getKey();
            Object v = me.getValue();

            Object o = properties.get(k);

            // Values from the reference win: missing keys are added and differing values replaced,
            // while keys found only in the bundle stay. Example: bundle {a=1, b=2} merged with
            // reference {a=3, c=4} gives {a=3, b=2, c=4}.
            if (o == null)
            {
                properties.put(k, v);
                System.out.println("added: " + k + "=" + v);

                continue;
            }

            if (!o.equals(v))
            {
                properties.put(k, v);
                System.out.println("changed: " + k + "=" + v);
            }
        }

        File newBundle = new File(bundle);

        System.out.println("\nresources merged in bundle file: " + newBundle.getName());

        // Writes the merged set back over the bundle file.
        properties.store(new BufferedOutputStream(new FileOutputStream(newBundle)), "generated resource bundle file");
    }
}
