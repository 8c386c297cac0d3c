package ch.fenvolix.ste.stdobj;

/**
 * Informationen über die aufrufende Anwendung. Diese Informationen werden bei jedem Request zum Webservice-Anbieter uebergeben.
 */
public interface ApplicationInfo {
    
    /**
     * Name der Anwendung
     */
    public String getName();
    
    /**
     * Version der Anwendung
     */
    public String getVersion();
    
    /**
     * Hostname des Servers
     */
    public String getServer();   
}
