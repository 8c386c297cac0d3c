package ch.fendenix.stvbe.security.saml.issuer.webservice;

import ch.fendenix.stvbe.security.saml.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Diese Klasse bietet Standardwerte für das Ermitteln der Informationen einer Anwendung.
 * <p>
 * name wird aus einem Implementation-Title Eintrag einer Manifest-Datei ermittelt
 * version wird aus einem Implementation-Version Eintrag einer Manifest-Datei ermittelt
 * server wird durch lookup ermittelt
 */ 
public class DefaultApplicationInfo implements ApplicationInfo {
    /**
     * Shared by all instances; the static defaults below are computed once per class loader.
     */
    private static final Log log = LogFactory.getLog(DefaultApplicationInfo.class);
    
    private String name;    
    private String server;
    private String version;
    
    /**
     * These caches are not synchronized, so concurrent first calls may each compute the same
     * value.
     */
    private static String localHost;    
    private static String defaultName;
    private static String defaultVersion;


    /**
     * ermittelt den Hostnamen des lokalen Rechners lazy
     * @return localHost
     */
    private static String getLocalHost() {         
        if(localHost == null) {
            try {
                // The canonical name may involve a reverse lookup, so it is cached after the first
                // success.
                localHost = InetAddress.getLocalHost().getCanonicalHostName();
            } 
            catch (UnknownHostException e) {
                log.warn("Local Host Name kann nicht ermittelt werden", e);
                // On failure "unknown" is cached, so the lookup is not repeated.
                localHost = "unknown";
            }            
        }
        return localHost;
    }
     
    /**
     * ermittelt den Implementation title aus dem Manifest lazy
     * @return defaultName
     */
    private static String getDefaultName() {
        if(defaultName == null) {
            Attributes attrs = getManifestAttributes();
            // With no manifest, defaultName stays null, so the next call tries again and this call
            // returns null.
            if(attrs != null) {
                defaultName = attrs.getValue("Implementation-Title"); ///$NON-NLS-1$
                if(StringUtils.isEmpty(defaultName)) {
                    log.warn("Manifest enthaelt kein 'Implementation-Title' Attribut");                    
                    // An empty string marks the attribute as missing and stops later lookups,
                    // because only null triggers them.
                    defaultName = ""; //$NON-NLS-1$
                }   
            }           
        }
        return defaultName;
    }
    
    /**
     * ermittelt den Implementation version aus dem Manifest lazy
     * @return defaultVersion
     */
    private static String getDefaulVersion() {
        if(defaultVersion == null) {
            Attributes attrs = getManifestAttributes();
            if(attrs != null) {
                // Same rules as getDefaultName: null when there is no manifest, empty when the
                // attribute is absent.
                defaultVersion = attrs.getValue("Implementation-Version"); ///$NON-NLS-1$

                if(StringUtils.isEmpty(defaultVersion)) {
                    log.warn("Manifest enthaelt kein 'Implementation-Version' Attribut"); ///$NON-NLS-1$                    
                    // An empty string is cached so the manifest is not read again.
                    defaultVersion = ""; ///$NON-NLS-1$
                }                               
            }           
        }

        return defaultVersion;
    }
    
    /**
     * Ermittelt die Manifest Attribute aus der manifest.mf
     * @return manifest
     */
    private static Attributes getManifestAttributes() {
        try {
            // The absolute path uses the class loader's first match, which may belong to another
            // jar on the classpath.
            InputStream is = DefaultApplicationInfo.class.getResourceAsStream("/META-INF/MANIFEST.MF"); ///$NON-NLS-1$    
            if(is == null) {
                log.warn("Manifest Datei nicht gefunden");
                // Null means no defaults; callers treat it as nothing to cache.
                return null;
            }
            else {
                // The stream is handed to Manifest and not closed here.
                Attributes attr =  new Manifest(is).getMainAttributes();
                if(attr != null) {
                    return attr;                    
                }
                else {
                    log.warn("Manifest enthaelt keine Main Attribute");
                }
            }               
        }
        catch (IOException e) {
            // Read errors are only logged, and the defaults stay unset.
            log.warn("Manifest Datei kann nicht gelesen werden", e);   
        }
        return null;
    }        
    
    /**
     * Standard-Konstruktor; verwendet die Default-Werte aus dem Manifest und den lokalen Hostnamen
     */
    public DefaultApplicationInfo() {
        // The manifest values may be null or empty; they are passed on without any check.
        this(getDefaultName(), getDefaulVersion(), getLocalHost());
    }
    
    /**
     * Konstruktor. local host hostname wird errechnet
     * @param name
     * @param version
     */
    public DefaultApplicationInfo(String name, String version) {
        this(name, version, getLocalHost());
    }
    
    /**
     * Konstruktor
     * @param name
     * @param version
     * @param server
     */
    public DefaultApplicationInfo(String name, String version, String server) {
        // The values are not checked here; they are sent as request placeholders just as given.
        this.name = name;
        this.server = server;
        this.version = version;
    }

    /* (non-Javadoc)
     * @see ch.fendenix.stvbe.security.saml.issuer.webservice.ApplicationInfo#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see ch.fendenix.stvbe.security.saml.issuer.webservice.ApplicationInfo#getServer()
     */
    @Override
    public String getServer() {
        return server;
    }

    /* (non-Javadoc)
     * @see ch.fendenix.stvbe.security.saml.issuer.webservice.ApplicationInfo#getVersion()
     */
    @Override
    public String getVersion() {
        return version;
    }


}
