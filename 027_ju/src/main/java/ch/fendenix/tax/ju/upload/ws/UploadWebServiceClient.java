/*
 * Implements UploadServiceClient by building one command object per operation and handing it this
 * client. The commands reach back for the port and session token through getService and getToken.
 * The port is created lazily once, from the configured WSDL with MTOM, and its endpoint is set to
 * the configured service URL. The token is fetched lazily and fetched again whenever a caller asks
 * for renewal. Both are kept under the instance lock, while active is a volatile flag cleared by
 * shutdown and read by the commands.
 */
package ch.fendenix.tax.ju.upload.ws;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadConfiguration;
import ch.fendenix.tax.ju.upload.UploadDataSource;
import ch.fendenix.tax.ju.upload.UploadServiceClient;
import ch.fendenix.tax.ju.upload.UploadServiceException;
import ch.fendenix.tax.ju.upload.UploadStatusDTO;

import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadService;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceGetTokenGetTokenFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadService_Service;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.MTOMFeature;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.datacontract.schemas._2004._07.acju_juratax.GetTokenFault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the canton Jura upload web service (UploadService 2017.09) through the generated
 * JAX-WS port, bound to one tax payer and fiscal year. Each call runs as an
 * {@link UploadWebServiceCommand} with the session token the service hands out for the tax payer.
 */
public class UploadWebServiceClient implements UploadServiceClient {

    private static final Logger LOG = LoggerFactory.getLogger(UploadWebServiceClient.class);

    private final UploadWebServiceConfiguration configuration;

    private final NoContribuable numeroContribuable;

    /**
     * Used here only in the description and log text; the token request sends the tax payer number
     * alone.
     */
    private final int year;

    /**
     * Cleared by shutdown(), possibly from another thread; running commands stop at their next
     * check.
     */
    volatile boolean active = true;

    /**
     * Null until the first getService call. It is read and written only while holding this
     * object's lock.
     */
    private UploadService service;

    /**
     * Null until the first getToken call, and then replaced only by a renewal. It is guarded by
     * the same lock as service.
     */
    private String token;


    /**
     * The year is not validated, unlike the two references, which fail with NullPointerException
     * before any network use.
     */
    UploadWebServiceClient(@NonNull UploadWebServiceConfiguration configuration, @NonNull NoContribuable numeroContribuable, int year) {
        this.configuration = Objects.requireNonNull(configuration);
        this.numeroContribuable = Objects.requireNonNull(numeroContribuable, "Tax payer number cannot be null");
        this.year = year;
    }

    @Override
    public @NonNull UUID upload(@NonNull UploadDataSource dataSource) throws UploadServiceException, IOException, InterruptedException {
        // A null codeDI is what separates a plain upload from uploadWithCodeDI.
        return new UploadCommand(this, dataSource, null).execute();
    }

    @Override
    public @NonNull UUID uploadWithCodeDI(@NonNull UploadDataSource dataSource, @NonNull String codeDI)
            throws UploadServiceException, IOException, InterruptedException {
        // Checked here so that a null code fails before any command or network call.
        Objects.requireNonNull(codeDI, "Code DI cannot be null");
        return new UploadCommand(this, dataSource, codeDI).execute();
    }

    @Override
    public @NonNull List<UploadStatusDTO> getUploadStatus(@NonNull Collection<UUID> uploadIds)
            throws UploadServiceException, IOException, InterruptedException {
        return new GetUploadStatusCommand(this, uploadIds).execute();
    }

    @Override
    public boolean isCodeDIValid(@NonNull String codeDI) throws UploadServiceException, IOException, InterruptedException {
        Objects.requireNonNull(codeDI, "Code DI cannot be null");
        return new ValidateWithCodeDICommand(this, codeDI).execute();
    }

    @Override
    public boolean isValidationPerformed() throws UploadServiceException, IOException, InterruptedException {
        return new HasAlreadySubmittedCommand(this).execute();
    }

    @Override
    public @NonNull URL getValidationURL(@NonNull NoContribuable numeroContribuable, @NonNull UUID uploadId,
            UploadConfiguration.@NonNull UploadType uploadType) {
        // Pure delegation that needs neither port nor token. It uses the tax payer passed in, not
        // the one this client is bound to.
        return configuration.getValidationURL(numeroContribuable, uploadId, uploadType);
    }

    @Override
    public void sendUploadLog(@NonNull byte[] contents, @NonNull String source, @NonNull UUID correlationId)
            throws UploadServiceException, IOException, InterruptedException {
        new WriteToBinaryLogCommand(this, contents, source, correlationId).execute();
    }

    @Override
    public @NonNull String getDescription() {
        // Reads active without locking; being volatile, it shows the latest value written by
        // shutdown.
        return "Upload web service client [" + this.year + "] [" + this.numeroContribuable + "] [" + configuration + "] [active: " + this.active + "]";
    }

    @Override
    public String toString() {
        return getDescription();
    }

    @Override
    public void shutdown() {
        // Only the flag changes; the port and the cached token are kept.
        active = false;
    }

    @Override
    public @NonNull NoContribuable getNumeroContribuable() {
        return numeroContribuable;
    }

    @Override
    public int getYear() {
        return year;
    }

    /**
     * The port of the service, built on first use from the service's WSDL, with MTOM for the
     * upload.
     */
    synchronized @NonNull UploadService getService() throws UploadServiceException {
        // Checking and creating under the lock means concurrent first calls build a single port.
        if (service == null) {
            try {
                // The endpoint address is overridden after creation, so calls go to getServiceURL
                // whatever address the WSDL declares. A WebServiceException while building the
                // port becomes an UploadServiceException naming the configuration.
                UploadService port = new UploadService_Service(configuration.getWsdlURL(), UploadService_Service.SERVICE)
                        .getWSHttpBindingUploadService(new MTOMFeature());
                ((BindingProvider) port).getRequestContext()
                        .put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, configuration.getServiceURL().toExternalForm());
                service = port;
            } catch (WebServiceException e) {
                throw new UploadServiceException("Upload service not reachable: " + configuration, e);
            }
        }
        return service;
    }

    /**
     * The session token of the tax payer, got from the service on first use or when renew is set.
     */
    synchronized String getToken(boolean renew) throws UploadServiceException {
        // With renew set, a fresh login always runs and replaces the cached token, even when one
        // exists.
        if (token == null || renew) {
            try {
                // getService is called while the same lock is held, which works because Java
                // monitors are reentrant.
                token = getService().getToken(configuration.getUserName(), configuration.getPassword(), numeroContribuable.toString());
                LOG.debug("[{}] [{}] Session token received", year, numeroContribuable);
            } catch (UploadServiceGetTokenGetTokenFaultFaultMessage e) {
                GetTokenFault fault = e.getFaultInfo();
                // The error code is null when the fault or its code is missing, and then only
                // "Login failed" is reported.
                String errorCode = fault == null || fault.getErrorCode() == null ? null : fault.getErrorCode().value();
                StringBuilder sb = new StringBuilder("Login failed");
                if (errorCode != null) {
                    sb.append(": ").append(errorCode);
                    // The description is appended only after a code. A code X with description Y
                    // gives "Login failed: X - Y".
                    if (fault.getErrorDescription() != null) {
                        sb.append(" - ").append(fault.getErrorDescription().getValue());
                    }
                }
                // The error code is passed on, possibly null, so callers can branch on it without
                // parsing the message.
                throw new UploadServiceException(sb.toString(), e, errorCode);
            }
        }
        return token;
    }
}
