package ch.fendenix.tax.ju.upload.ws;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadConfiguration;

import java.net.MalformedURLException;
import java.net.URL;
import java.time.Instant;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Configuration of the upload web-service client, read from the application configuration: the
 * address of the upload service, the account the client gets its session tokens with and the
 * address of the validation portal. The defaults point at the upload service on this machine
 * (http://localhost:8095).
 */
public class UploadWebServiceConfiguration {

    public static final String SERVICE_URL_CONFIG_KEY = "upload.service.url"; //$NON-NLS-1$
    public static final String DEFAULT_SERVICE_URL = "http://localhost:8095/juratax/UploadService"; //$NON-NLS-1$

    public static final String USER_NAME_CONFIG_KEY = "upload.service.user"; //$NON-NLS-1$
    public static final String DEFAULT_USER_NAME = "juratax"; //$NON-NLS-1$

    public static final String PASSWORD_CONFIG_KEY = "upload.service.password"; //$NON-NLS-1$

    public static final String VALIDATION_URL_CONFIG_KEY = "upload.validation.url"; //$NON-NLS-1$
    public static final String DEFAULT_VALIDATION_URL = "http://localhost:8095/juratax/validation"; //$NON-NLS-1$

    private final URL serviceURL;
    private final String userName;
    private final String password;
    private final String validationURL;


    public UploadWebServiceConfiguration(@NonNull ApplicationConfig config) {
        String url = config.getString(SERVICE_URL_CONFIG_KEY, DEFAULT_SERVICE_URL);
        try {
            // The address is parsed here so that a bad upload.service.url fails when the
            // configuration is built, not at the first service call.
            this.serviceURL = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Invalid upload service address (" + SERVICE_URL_CONFIG_KEY + "): " + url, e);
        }
        this.userName = config.getString(USER_NAME_CONFIG_KEY, DEFAULT_USER_NAME);
        // A missing password key gives an empty string, never null, which keeps getPassword within
        // its @NonNull contract.
        this.password = config.getString(PASSWORD_CONFIG_KEY, "");
        this.validationURL = config.getString(VALIDATION_URL_CONFIG_KEY, DEFAULT_VALIDATION_URL);
    }

    /**
     * The endpoint address of the upload service; its WSDL is served at this address with "?wsdl".
     */
    public @NonNull URL getServiceURL() {
        return serviceURL;
    }

    public @NonNull URL getWsdlURL() {
        try {
            // The base URL was already parsed in the constructor, so a failure here is reported as
            // a state error rather than an argument error.
            return new URL(serviceURL.toExternalForm() + "?wsdl");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public @NonNull String getUserName() {
        return userName;
    }

    public @NonNull String getPassword() {
        return password;
    }

    /**
     * The page of the validation portal where the tax payer confirms the given upload.
     *
     * @throws IllegalArgumentException if the configured address does not give a valid URL
     */
    public @NonNull URL getValidationURL(@NonNull NoContribuable numeroContribuable, @NonNull UUID uploadId,
            UploadConfiguration.@NonNull UploadType uploadType) {
        try {
            // Use '?' only when the configured address has no query yet, so parameters it already
            // carries are kept; ".../validation?lang=fr" becomes
            // ".../validation?lang=fr&contribuable=...".
            return new URL(validationURL
                    + (validationURL.indexOf('?') < 0 ? "?" : "&") + "contribuable=" + numeroContribuable.getNormalized()
                    + "&guid=" + uploadId
                    + "&type=" + uploadType.getValidationCode());
        } catch (MalformedURLException e) {
            // The validation address is combined only per call, so a bad upload.validation.url
            // surfaces here and not in the constructor.
            throw new IllegalArgumentException("Invalid validation address (" + VALIDATION_URL_CONFIG_KEY + "): " + validationURL, e);
        }
    }

    /**
     * Converts a date sent by the service; a date without time zone is a local time of the canton.
     *
     * @throws IllegalArgumentException if the date is missing
     */
    static @NonNull Instant parseInstant(XMLGregorianCalendar calendar) {
        if (calendar == null) {
            throw new IllegalArgumentException("No date");
        }
        // A null zone makes toGregorianCalendar use the offset sent with the date; only a date
        // without an offset is given the canton's zone, so the JVM default zone is never used.
        TimeZone zone = calendar.getTimezone() == DatatypeConstants.FIELD_UNDEFINED
                ? TimeZone.getTimeZone(UploadConfiguration.TIMEZONE) : null;
        return calendar.toGregorianCalendar(zone, null, null).toInstant();
    }

    @Override
    public String toString() {
        // Only the service address is shown, never the user name or password.
        return serviceURL.toExternalForm();
    }
}
