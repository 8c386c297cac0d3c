package ch.fendenix.tax.common.presentation.tools;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Prueft die Versionen der Konfigurationsdateien im System. <br>
 * Konfigurationsdateien tragen nach einem Bindestrich eine
 * Version im Format 3 Zahlen mit Punkten <br>
 * Beispiel: model-5.2.3.xml <br>
 */
public class ConfigurationDeployer {
	private static final Logger logger = Logger.getLogger(ConfigurationDeployer.class);
	
	public void checkModelVersion() {
	}
	
	public void checkResourcesVersion() {
		
	}
	/**
	 * prueft alle files im ear
	 * @throws Exception
	 */
	public void checkFileVersions() throws Exception {
		URL url = ConfigurationDeployer.class.getResource("/config/");
		if (url != null){
			// The directory is only found when the resource lies unpacked on the file system. For
			// a location inside an archive, isDirectory is false and nothing is checked.
			File f = new File(url.getFile());
			if (f.isDirectory()){
				File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					// Throws IllegalArgumentException for any name without a "-x.y.z" version,
					// which ends the whole loop.
					TmoVersion versionApp = new TmoVersion(file.getName());

					String filename = versionApp.getFilenameWithoutVersion();

					logger.debug("filename: " +filename);
					logger.debug("version in ear: " + versionApp);
				}
			}
		}

	}
	
}
