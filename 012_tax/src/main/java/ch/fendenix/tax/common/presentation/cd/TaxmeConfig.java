/*
 * Holds the application's configuration in static fields and builds file paths from it. load must
 * run first: it reads the application properties, creates the user configuration file below the
 * home folder if needed, and layers the user properties over the application ones. setValue
 * changes only memory until store writes the user properties and the table sort maps back.
 * Folders, import settings, version and sort maps are read lazily on first use and then cached for
 * the process. Resource paths join the working folder, a configured folder key and the current
 * language.
 */
package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.lib.update.signatures.MultiMethodSignatureVerifier;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.presentation.common.imports.ImportConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Use this class to access data and configuration of this application.
 *
 */
public class TaxmeConfig {

    private static final String FILE_SEPARATOR = File.separator;
    
    private static final String DEFAULT_USER_CONF_FILE = "fendenix-tax" + FILE_SEPARATOR + "config" + FILE_SEPARATOR + "user-config.properties";
    private static final String DEFAULT_TABLE_SORTS_FILE = "fendenix-tax" + FILE_SEPARATOR + "config" + FILE_SEPARATOR + "table-sorts.conf";
    private static final String DEFAULT_PRINT_DIR = "fendenix-tax" + FILE_SEPARATOR + "print";
    private static final String DEFAULT_SAVE_DIR = "fendenix-tax" + FILE_SEPARATOR + "tax";
    
    /**
     * The working folder when the class is initialised, ending with a separator, so configured
     * folder keys are appended directly to it.
     */
    private static final String PROJECT_HOME = new File("").getAbsolutePath() + FILE_SEPARATOR;

    /**
     * User properties whose defaults are the application properties; null until load has run, so
     * most getters need load first.
     */
    private static Properties config;
    private static DataResource dataResource;
    private static ImportConfig importConfig;
    /**
     * Both modes start enabled; check requires at least one of them to stay enabled.
     */
    private static boolean expertModeEnabled = true;
    private static boolean wizardModeEnabled = true;
    
    private static File userConfigFile;
    private static File wizardTableSortsFile;
    /**
     * Read from file only on the first getTableSorts call; while null, store leaves the file
     * untouched.
     */
    private static Map wizardTableSorts;
    private static File expertTableSortsFile;
    private static Map expertTableSorts;
	
    private static String applicationVersion;
    private static MultiMethodSignatureVerifier updateSignatureVerifier;
	
	private static File saveDir; 
	private static File importDir; 
	private static File pdfOutputDir; 
    
    /**
	 * loads application properties.
	 * @param configFile
	 */
	public static void load(File configFile) {
	    
	    // Throws a RuntimeException if the application properties file cannot be read.
	    Properties appProps = loadProperties(configFile, null);
	    
	    //create user config and load it
        String userHome = System.getProperty("user.home");
	    // user.config is a path relative to the user's home folder.
	    String confFile = appProps.getProperty("user.config", DEFAULT_USER_CONF_FILE);
        userConfigFile = new File(userHome, confFile);
        // Creating an empty file first lets loadProperties succeed on a first start, when the user
        // has no configuration yet.
        createFile(userConfigFile);
	    // Keys missing from the user file fall back to the application properties through
	    // Properties defaults.
	    config = loadProperties(userConfigFile, appProps);
	    
	    //init table sorts files (suffix 1: wizard mode, 2: expert mode)
	    String sortsFile = appProps.getProperty("table.sorts.config", DEFAULT_TABLE_SORTS_FILE);
        // Suffix 1 is the wizard file and suffix 2 the expert file; getTableSorts uses mode 2 to
        // pick the expert one.
        wizardTableSortsFile = new File(userHome, sortsFile + "." + 1);
        expertTableSortsFile = new File(userHome, sortsFile + "." + 2);
	}

    private static void createFile(File f) {
        // Existing files are left as they are, so repeated calls never empty a user's
        // configuration.
        if (f.exists()) {
            return;
        }
        File parent = f.getParentFile();
        if (!parent.exists()) {
           parent.mkdirs();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException("can't create user config file");
        }
    }
	

    private static Properties loadProperties(String file, Properties def) {
        return loadProperties(new File(file), def);
    }
	
	private static Properties loadProperties(File file, Properties def) {
		InputStream fis = null;
		try {
			fis = new BufferedInputStream(new FileInputStream(file));
			
			// Passing def makes it the defaults table: lookups fall through to it, but
			// Properties.store writes only this table's own entries.
			Properties props = def == null ? new Properties() : new Properties(def); 
			props.load(fis);
			return props;
		} catch (IOException ioe) {
		    // A missing or unreadable file becomes an unchecked exception holding the file and the
		    // cause.
		    throw new RuntimeException("can't load import properties " + file, ioe);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * gets a property as String of the form key=value
	 * @param key
	 * @return
	 */
	public static String getString(String key) {
		// Returns null when the key is in neither the user nor the application properties.
		return config.getProperty(key);
	}

	/**
	 * gets a property as String, defaultValue when the key is missing
	 */
	public static String getString(String key, String defaultValue) {
		return config.getProperty(key, defaultValue);
	}

    /**
     * gets a property as int of the form key=value
     * @param key
     * @return
     */
	public static int getInt(String key) {
		// A missing key gives 0; a value that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		String value = config.getProperty(key);
		if (value == null) {
			return 0;
		}
		return Integer.parseInt(value);
	}

    /**
     * gets a property as boolean of the form key=true
     * @param key
     * @return
     */
	public static boolean getBoolean(String key) {
		// Boolean.valueOf gives true only for "true" in any case, so a missing key or any other
		// text gives false.
		return Boolean.valueOf(config.getProperty(key)).booleanValue();
	}

    /**
     * gets a property as boolean, defaultValue when the key is missing
     */
	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = config.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		return Boolean.valueOf(value).booleanValue();
	}

	/**
	 * The tax year the application is made for (key steuerjahr).
	 */
	public static int getSteuerjahr() {
		return getInt("steuerjahr");
	}

	/**
	 * True when the debug functions are switched on (key DebugEnabled).
	 */
	public static boolean isDebugEnabled() {
		return getBoolean("DebugEnabled");
	}

	/**
	 * The home folder of the user; the user configuration and the default save, import and print
	 * folders lie below it.
	 */
	public static String getUserHome() {
		return System.getProperty("user.home");
	}
	
	public static void setValue(String key, boolean value) {
        setValue(key, Boolean.toString(value));
	}
	
	public static void setValue(String key, String value) {
        // Changes only the in-memory user properties; the file is updated by store.
        config.setProperty(key, value);
	}
	
	public static void setValue(String key, int value) {
		setValue(key, Integer.toString(value));
	}
	
	public static void remove(String key) {
		config.remove(key);
	}
	
	private static String getProjectHome() {
		return PROJECT_HOME;
	}
	
	public static File getSaveDir() {
	    // The folder is worked out once and cached; later changes to the keys do not move it.
	    if(saveDir == null) {
            String tmpSaveDirName = config.getProperty("user.savedir.absolute.path");
            File tmpSaveDir = null;
    	    if(tmpSaveDirName != null) {
    	        tmpSaveDir = new File(tmpSaveDirName);
    	    }
    	    // The absolute path is used only if that folder already exists. Example: if it points
    	    // to a deleted folder, the save folder becomes fendenix-tax/tax below the home folder
    	    // and is created.
    	    if(tmpSaveDir != null && tmpSaveDir.exists()) {
    	        saveDir = tmpSaveDir;
    	    } else {
    		    String dir = config.getProperty("user.savedir", DEFAULT_SAVE_DIR);
    		    saveDir = new File(System.getProperty("user.home"), dir);
    		    if(! saveDir.exists()) {
    		        saveDir.mkdirs();
    		    }
    	    }
	    }
	    return saveDir;
	}
	
	public static File getImportDir() {
	    if(importDir == null) {
            String tmpImportDirName = config.getProperty("user.importdir.absolute.path");
            File tmpImportDir = null;
    	    if(tmpImportDirName != null) {
    	        tmpImportDir = new File(tmpImportDirName);
    	    }
    	    if(tmpImportDir != null && tmpImportDir.exists()) {
    	        importDir = tmpImportDir;
    	    } else {
    		    // Without user.importdir the import folder defaults to the same folder as saves.
    		    String importDirName = config.getProperty("user.importdir", DEFAULT_SAVE_DIR);
    		    importDir = new File(System.getProperty("user.home"), importDirName);
    		    if(! importDir.exists()) {
    		        importDir.mkdirs();
    		    }
    	    }
	    }
	    return importDir;
	}
	
	public static File getPdfOutputDir() {
    	if(pdfOutputDir == null) {
		    // Unlike saves and imports there is no absolute-path key; the folder is always
		    // relative to the home folder.
		    String dirName = config.getProperty("user.printdir", DEFAULT_PRINT_DIR);
		    pdfOutputDir = new File(System.getProperty("user.home"), dirName);
		    if(! pdfOutputDir.exists()) {
		    	pdfOutputDir.mkdirs();
		    }
		    return pdfOutputDir;
    	}
    	return pdfOutputDir;
	}
	
	/**
	 * Writes the GUI edits (window bounds, sash weights, table sorts), which the window keeps in
	 * this configuration, to the user configuration.
	 */
	public static void storeGuiEdits() {
		// The GUI edits are ordinary configuration values, so this does the same as store.
		store();
	}

	public static void store() {
        OutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(userConfigFile));
            // Writes only the user table, so application defaults are not copied into the user
            // file.
            config.store(fos, null);
        } catch (IOException e) {
            // A write failure is only printed; the table sort maps below are still saved.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        
        // Each map is saved only if it was read in this process; see saveMap.
        saveMap(expertTableSorts, expertTableSortsFile);
        saveMap(wizardTableSorts, wizardTableSortsFile);
	}
	
    private static void saveMap(Map map, File file) {
        if (map == null) {
            return; //Instanz existiert noch nicht im Java-Prozess
        }
        createFile(file);
        ObjectOutputStream oos = null;
        try {
            // The map is written with Java serialization and replaces the file's whole content.
            oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            oos.writeObject(map);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
    private static Map readMap(File file) {
        if (!file.exists()) {
            // A missing file means no sorts saved yet, so an empty map is returned.
            return new HashMap();
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            return (Map) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new HashMap(); //fallback
    }
	
	public static String getWelcomeFilePath() {
		return getInfoFilePath("welcome.html");
	}
	
	public static String getAboutFilePath() {
		return getInfoFilePath("about.html");
	}
	
	public static String getShorthelpFilePath(String fileName) {
		// The language folder follows shorthelp.dir directly, then the file name after a slash.
		return getProjectHome() + getString("shorthelp.dir") + getLanguage() + "/" + fileName;
	}
	
	public static String getShorthelpDir() {		
		return getProjectHome() + getString("shorthelp.dir");
	}
	
	public static String getMainhelpFilePath(String fileName) {
		return getMainhelpDir() + getLanguage() + FILE_SEPARATOR + fileName;
	}
	
	public static String getMainhelpDir() {
	    // Returns null when mainhelp.dir is not configured, so callers have to check before using
	    // the path.
	    if (getString("mainhelp.dir") == null) {
	        return null;
	    }
		return getProjectHome() + getString("mainhelp.dir");
	}
	
	/**
	 * The folder of the documents (key doc.dir); translated documents lie in a sub folder per
	 * language.
	 */
	public static String getDocumentDir(boolean translated) {
		// With translated set, the current language is added as a sub folder after a separator.
		String dir = getProjectHome() + getString("doc.dir");
		if (translated) {
			dir = dir + FILE_SEPARATOR + getLanguage();
		}
		return dir;
	}

	public static String getIconFilePath(String fileName) {
		return getIconDir() + fileName;
	}
	
	public static String getIconDir() {
		return getProjectHome() + getString("icon.dir");
	}
	
	public static String getImageDir() {
		return getProjectHome() + getString("image.dir") + getLanguage() + FILE_SEPARATOR;
	}

	public static String getFormImagesDir() {
		return getProjectHome() + getString("forms.dir") + getLanguage() + FILE_SEPARATOR;
	}
	
	public static String getImageFilePath(String fileName) {
		return getImageDir() + FILE_SEPARATOR + fileName;
	}
	
	public static String getResourceBundlePath(String lang) {
		// Example: for language "de" the path is the working folder, then resources.dir, then
		// resources_de.properties.
		return getProjectHome() + getString("resources.dir") + "resources_" + lang + ".properties";
	}
	
	public static String getInfoFilePath(String fileName) {
		return getProjectHome() + getString("info.dir") + getLanguage() + FILE_SEPARATOR + fileName;
	}
	
	private static String getLanguage() {
		// Paths that use the language are taken at call time, so they follow a language switch.
		return TaxmeController.getInstance().getLanguage();
	}

    /**
     * Use this method for setting the DataResource that holds all the information about the file container.
     * @param resource
     */
    public static void setDataResource(DataResource resource) {
        dataResource = resource;
    }
	/**
	 * use this method to access the data resource
	 * @return data resource for taxme application
	 */
	public static DataResource getDataResource() {
		return dataResource;
	}
	
	public static ImportConfig getImportConfig() {
	    if (importConfig == null) {
		    // Both import property files are read once from the resources folder and kept in the
		    // cached ImportConfig.
		    String resDir = getProjectHome() + getString("resources.dir");
	        
	        Properties impConf = loadProperties(resDir + "importConfig.properties", null);
	        Properties impProps = loadProperties(resDir + "imports.properties", null);
	        importConfig = new ImportConfig(impConf, impProps);
	    }
	    return importConfig;
	}

    public static boolean isExpertModeEnabled() {
        return expertModeEnabled;
    }
    public static void setExpertModeEnabled(boolean experModeEnabled) {
        expertModeEnabled = experModeEnabled;
    }
    public static boolean isWizardModeEnabled() {
        return wizardModeEnabled;
    }
    public static void setWizardModeEnabled(boolean wizardModeEnabled) {
        TaxmeConfig.wizardModeEnabled = wizardModeEnabled;
    }
    
    /**
     * Checks if the config is loaded and the data resource is set.
     * An exception is thrown if the check is not successful.
     */
    public static void check() {
        // The checks run in this order, and the first one that fails throws a RuntimeException
        // with its message.
        if (config == null) {
            throw new RuntimeException("Configuration not loaded. Please load it with TaxmeConfig.loadConfig(..) .");
        }
        if (dataResource == null) {
            throw new RuntimeException("DataResource not configured. Please set it with TmoSessionImpl.setDataResource(..) .");
        }
        if (!expertModeEnabled && !wizardModeEnabled) {
            throw new RuntimeException("Expert and Wizard Mode are disabled. Please enable at least one Mode.");
        }
    }
    
    public static String getApplicationVersion() {
        if(applicationVersion == null) {
	        // The empty default is cached too, so a missing or unreadable version.txt is not read
	        // again.
	        applicationVersion = ""; //default
	        BufferedReader reader = null;
	        try {
	            // version.txt is looked up relative to the working folder.
	            reader = new BufferedReader(new FileReader("version.txt"));
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	                line = line.trim();
	                String searchString = "version=";
	                if (line.startsWith(searchString)) {
	                    // If several lines start with version=, the last one wins. Example: "
	                    // version= abc " gives "abc".
	                    applicationVersion = line.substring(searchString.length()).trim();
	                }
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
        }
        return applicationVersion;
    }

    /**
     * The application version as written into the barcode and sent with a declaration.
     */
    public static String getApplicationVersionBarcode() {
        return getApplicationVersion();
    }

    /**
     * Sets the verifier that checks the signature of a downloaded update package with the key the
     * application was shipped with.
     */
    public static void setUpdateSignatureVerifier(MultiMethodSignatureVerifier verifier) {
        updateSignatureVerifier = verifier;
    }

    public static MultiMethodSignatureVerifier getUpdateSignatureVerifier() {
        return updateSignatureVerifier;
    }

    public static Map getTableSorts(int mode) {
        // mode 2 is the expert mode, everything else uses the wizard sorts
        if (mode == 2) {
            if (expertTableSorts == null) {
                // Read only once; the returned map is the one store later writes back, so changes
                // made to it are saved.
                expertTableSorts = readMap(expertTableSortsFile);
            }
            return expertTableSorts;
        }
        if (wizardTableSorts == null) {
            wizardTableSorts = readMap(wizardTableSortsFile);
        }
        return wizardTableSorts;
    }
}
