package ch.fendenix.lib.update.xjc;

/**
 * The installed application's version configuration (see VersionUtil): its version, the JRE
 * bundled by the installer and the name of the application's folder in the user's home.
 */
public class VersionConfig {
    /**
     * As filled by VersionUtil, each field is null when its key is missing.
     */
    private String version;
    private String bundledJre;
    private String userFolder;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBundledJre() {
        return bundledJre;
    }

    public void setBundledJre(String bundledJre) {
        this.bundledJre = bundledJre;
    }

    public String getUserFolder() {
        return userFolder;
    }

    public void setUserFolder(String userFolder) {
        this.userFolder = userFolder;
    }
}
