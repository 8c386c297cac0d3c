package ch.fendenix.tax.ju.upload.ws;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadServiceException;
import ch.jura.acju.acju_juratax_uploadservice.FaultBaseException;

import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadService;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.bind.JAXBElement;
import javax.xml.ws.Response;
import javax.xml.ws.WebServiceException;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One call of the upload service, run by the {@link UploadWebServiceClient} with the session token
 * of its tax payer: a token the service rejects is renewed once and the call repeated.
 */
abstract class UploadWebServiceCommand<T> {

    private static final Logger LOG = LoggerFactory.getLogger(UploadWebServiceCommand.class);

    /** Status code value of every fault of the service for a rejected session token. */
    static final String BAD_OR_EXPIRED_TOKEN = "BadOrExpiredToken";

    /** How often a pending asynchronous call looks whether the client was shut down. */
    private static final long POLLING_RATE_MS = 200;

    private final UploadWebServiceClient client;


    protected UploadWebServiceCommand(UploadWebServiceClient client) {
        // Checked only when assertions are enabled.
        assert client != null;
        this.client = client;
    }

    protected UploadWebServiceClient getClient() {
        return client;
    }

    protected abstract T runCommand(
            @NonNull UploadService service, String token, NoContribuable numeroContribuable, int year)
            throws UploadServiceException, IOException, InterruptedException;

    /**
     * Runs the command with the client's token; on a rejected token with a new one.
     */
    T execute() throws UploadServiceException, IOException, InterruptedException {
        // A shut-down client makes no call at all, not even for a token.
        this.checkForInterrupt();
        try {
            try {
                return runCommand(client.getService(), client.getToken(false), client.getNumeroContribuable(), client.getYear());
            } catch (BadOrExpiredTokenException e) {
                LOG.info("Session token rejected, getting a new one: {}", e.getMessage());
                this.checkForInterrupt();
                return runCommand(client.getService(), client.getToken(true), client.getNumeroContribuable(), client.getYear());
            }
        } catch (WebServiceException e) {
            // After shutdown a failed call is reported as cancelled, not as a service failure.
            if (!client.active) {
                throw new InterruptedException("Operation cancelled");
            }
            throw new UploadServiceException("Web service call failed (" + client.getDescription() + ")", e);
        }
    }

    /**
     * @throws InterruptedException if the client was shut down or the thread interrupted
     */
    protected void checkForInterrupt() throws InterruptedException {
        // Thread.interrupted() also clears the thread's flag; the exception carries the
        // interruption on.
        if (!client.active || Thread.interrupted()) {
            throw new InterruptedException("Operation cancelled");
        }
    }

    /**
     * Waits for the answer of an asynchronous call; the call is given up when the client is shut
     * down. A fault of the service is thrown as it was received.
     */
    protected <R> R processAsyncCall(Response<R> call) throws FaultBaseException, UploadServiceException, InterruptedException {
        try {
            while (true) {
                try {
                    // Waiting in 200 ms steps notices a shutdown within about that time.
                    return call.get(POLLING_RATE_MS, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    this.checkForInterrupt();
                }
            }
        } catch (InterruptedException e) {
            // Cancels the pending call whether the thread was interrupted or the client shut down.
            call.cancel(true);
            throw e;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Service faults are rethrown unwrapped so the command can map them with
            // faultException.
            if (cause instanceof FaultBaseException) {
                throw (FaultBaseException) cause;
            }
            throw new UploadServiceException("Web service call failed (" + client.getDescription() + ")", cause);
        }
    }

    /**
     * The exception for a fault of the service: its status code as error code, a rejected token as
     * {@link BadOrExpiredTokenException}.
     */
    protected UploadServiceException faultException(String msg, Exception fault, String errorCode, JAXBElement<String> description) {
        StringBuilder sb = new StringBuilder(msg);
        // The message reads msg: code - description; the description is added only with a code.
        if (errorCode != null) {
            sb.append(": ").append(errorCode);
            if (description != null) {
                sb.append(" - ").append(description.getValue());
            }
        }
        // The token fault becomes the subclass execute() catches to retry with a new token.
        if (BAD_OR_EXPIRED_TOKEN.equals(errorCode)) {
            return new BadOrExpiredTokenException(sb.toString(), fault);
        }
        return new UploadServiceException(sb.toString(), fault, errorCode);
    }
}
