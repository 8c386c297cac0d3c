package ch.fendenix.tax.be.np.integration.util;

import ch.fendenix.tax.common.integration.conf.AbstractOnlineApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class BeOnlineApplicationConfig extends AbstractOnlineApplicationConfig {
  /**
   * System properties are read once at class load; later changes are not seen.
   */
  private static final String FENVOLIX_DATA_DIR = System.getProperty("fenvolix.data.dir");
  private static final String FENVOLIX_LOG_DIR = System.getProperty("fenvolix.log.dir");
  private static final String FENVOLIX_CONFIG_DIR = System.getProperty("fenvolix.config.dir");
  private static final String FENVOLIX_TMP_DIR = System.getProperty("fenvolix.tmp.dir");


  public static final String LEIV_URL = "leiv.service.uri";
  public static final String AUSKUNFT_VERTRAG_URL = "taxmeportal.auskunftvertrag.service.uri";

  public static final String USER_DEMO_TMO = "demo";
  public static final String USER_DEMO_DOSSIER = "demo-dossier";

  /**
   * If value is true then this is an instance for the ImageBatch.
   */
  public static final String IS_IMAGEBATCH_INSTANCE = "is-imagebatch-instance";

  /**
   * Prefix to expact the env variables in java:app/env/...
   */
  public static final String TMO_JNDI_ENV_PREFIX = "java:app/env/tmo";

  /**
   * In diesem Flag wird gespeichert ob eine ins DMK importierte Deklaration bereits eingereicht/quittiert ist.
   */
  public static final String KEY_DMK_IMPORTED_IS_QUITTIERT = "dmk.session.imported.isQuittiert";

  /**
   * Checked only when assertions are enabled; otherwise a missing resource reaches the superclass
   * as null.
   */
  private static final InputStream assertStreamNotNull(InputStream is) {
    assert is != null;
    return is;
  }

  /**
   * Loads the bundled app-specific properties from the context class loader; the path key and
   * 10000 are passed on to the superclass unchanged.
   */
  public BeOnlineApplicationConfig() {
    super(
      assertStreamNotNull(Thread.currentThread().getContextClassLoader()
        .getResourceAsStream("app-specific-configuration/app-specific.properties")),
      "tmo.application.config.file",
      10000);
    setProjectPrefix("tmo");
  }

  protected BeOnlineApplicationConfig(InputStream configFile) {
    super(configFile);
    setProjectPrefix("tmo");
  }

  /**
   * Liefert den EAR-Namen, der auftritt, wenn das deployment des Ears gestartet wird.
   */
  public String getEarName() {
    // With ear.prefix "tmo" and year 2013 this yields "tmo2013-ear"; a missing prefix entry yields
    // whatever getStringEntry returns for it.
    return (getStringEntry("ear.prefix")) +
      getJahr() +
      "-ear";
  }

  @Override
  public String getEngineId(String user) {
    if (USER_DEMO_TMO.equals(user)) {
      return getStringEntry("engineId");
    }
    if (USER_DEMO_DOSSIER.equals(user)) {
      return getStringEntry("engineId.dossier");
    }
    // Any user other than the two demo users, including null, ends in this exception.
    throw new ApplicationException("asked user for demo is no known demo user");
  }

  /**
   * It returns the imported, stored quittierung flag of legacy DMK
   */
  public String getImportedIsQuittiertDMK() {
    if (entryExists(KEY_DMK_IMPORTED_IS_QUITTIERT)) {
      return getStringEntry(KEY_DMK_IMPORTED_IS_QUITTIERT);
    }
    // Null means the flag was never stored, distinct from a stored false value.
    return null;
  }

  public static BeOnlineApplicationConfig getInstance() {
    return (BeOnlineApplicationConfig) ApplicationConfig.getInstance();
  }

  @Override
  protected URL getConfigFileUrl(String configuredPath) {
    File configPath = new File(configuredPath);
    File fullPath = null;
    if (configPath.isAbsolute()) {
      fullPath = configPath;
    } else {
      // Relative paths are resolved against the fenvolix.config.dir system property; if that property
      // is unset, File treats the parent as absent and the path stays relative to the working
      // directory.
      fullPath = new File(FENVOLIX_CONFIG_DIR, configuredPath);
    }
    try {
      return fullPath.toURI().toURL();
    } catch (MalformedURLException e) {
      throw new ApplicationException("could not build path to config file: " + configuredPath, e);
    }
  }

  public boolean isImageBatchInstance() {
    // Missing entry or null value both count as not an ImageBatch instance.
    if (entryExists(IS_IMAGEBATCH_INSTANCE)) {
      Boolean b = getBooleanEntry(IS_IMAGEBATCH_INSTANCE);
      if (b != null) {
        return b;
      }
    }
    return false;
  }

  public String getTreuhaenderClaimDomainName() {
    return getStringEntry("treuhaender.claim.domainname");
  }

  public String getTreuhaenderClaimLocalName() {
    return getStringEntry("treuhaender.claim.localname");
  }

  @Override
  protected String getEnvEntryJndiPrefix() {
    return TMO_JNDI_ENV_PREFIX;
  }
}
