/*
 * Obtains tokens by proving possession of a private key held in a subject. The inherited
 * requestSamlAssertion runs the action as that subject. The action takes a BatchKey from the
 * subject's private credentials and signs, with SHA1withRSA, a timestamped text that names the
 * application. It then sends the key alias and this proof to the BatchIssuerService.
 */
package ch.fenvolix.ste.stsintegration.batch;

import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.SubjectBasedSamlAssertionIssuer;

import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.Signature;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import javax.security.auth.Subject;

import org.apache.commons.lang.Validate;

public class BatchSamlAssertionIssuer extends SubjectBasedSamlAssertionIssuer {
    /**
     * Fixed prefix of the text that makeProof signs.
     */
    private final static String PROOF_TRAILER = "ZertSTSRequest";
    private final static String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private final BatchIssuerService mIssuerService;
    private final String mApplicationName;

    public BatchSamlAssertionIssuer(final BatchIssuerService issuerService,
                                    final String applicationName ) {
        Validate.notNull(issuerService);
        Validate.notEmpty(applicationName);
        mIssuerService = issuerService;
        mApplicationName = applicationName;
    }

    @Override
    protected PrivilegedExceptionAction<IssuedToken> getAction() {
        return new PrivilegedExceptionAction<IssuedToken>() {
            public IssuedToken run() throws Exception {
                BatchKey batchKey = extractBatchKey();
                BatchProof proof = makeProof(batchKey);
                return mIssuerService.getToken(batchKey.getAlias(), proof);
            }
        };
    }

    /**
     * For application "billing" the signed text is "ZertSTSRequest-billing " followed by the
     * current time as yyyy.MM.dd HH:mm:ss, to the second, in the default time zone; the proof
     * carries the same Date unformatted.
     */
    protected BatchProof makeProof(BatchKey batchKey) throws GeneralSecurityException {
        Date now = new Date();
        DateFormat f = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        String formattedZeit = f.format(now);
        // signed text: "<trailer>-<application> <timestamp>"
        String proof = PROOF_TRAILER + "-" + mApplicationName + " " + formattedZeit;
        byte[] signature = sign(proof, batchKey.getPrivateKey());
        return new BatchProof(now,
                              mApplicationName,
                              signature);
    }

    private byte[] sign(String message, PrivateKey privateKey) throws GeneralSecurityException {
        Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
        sig.initSign(privateKey);
        // getBytes uses the platform default charset, so a non-ASCII application name yields
        // different bytes on hosts configured differently.
        sig.update(message.getBytes());
        return sig.sign();
    }

    /**
     * The context's subject is the one passed to requestSamlAssertion, because the action runs
     * inside it. With several keys, the set's iteration order picks one, and with none this
     * returns null.
     */
    protected BatchKey extractBatchKey() {
        Subject currentSubject = Subject.getSubject(AccessController.getContext());
        Set<BatchKey> credentials = currentSubject.getPrivateCredentials(BatchKey.class);
        final BatchKey batchKey;
        if (credentials.size() > 0) {
            batchKey = credentials.iterator().next();
        } else {
            batchKey = null;
        }
        return batchKey;
    }
}
