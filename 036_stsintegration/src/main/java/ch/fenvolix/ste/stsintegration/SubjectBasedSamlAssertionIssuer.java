/*
 * Base issuer that runs a subclass's privileged action as the given subject, so the action can
 * read that subject's credentials from the access control context. Subclasses only supply
 * getAction, and the final requestSamlAssertion turns failures into IssuerException.
 */
package ch.fenvolix.ste.stsintegration;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public abstract class SubjectBasedSamlAssertionIssuer implements SamlAssertionIssuer {

    public final IssuedToken requestSamlAssertion(Subject subject) throws IssuerException {
        PrivilegedExceptionAction<IssuedToken> action = getAction();
        try {
            // run as the given subject unless it is already the current one
            Subject currentSubject = Subject.getSubject(AccessController.getContext());
            if (currentSubject != subject) {
                return Subject.doAs(subject, action);
            } else {
                return action.run();
            }
        } catch (PrivilegedActionException e) {
            // doAs wraps what the action threw. An IssuerException is rethrown unchanged and any
            // other cause is wrapped with its message.
            if (e.getCause() instanceof IssuerException) {
                throw (IssuerException) e.getCause();
            } else {
                throw new IssuerException("Could not issue the SAML assertion: "
                        + e.getCause().getMessage(), e.getCause());
            }
        } catch (Exception e) {
            // Failures from the direct run path end up here, an IssuerException included, and are
            // wrapped as well.
            throw new IssuerException("Could not issue the SAML assertion: "
                        + e.getMessage(), e);
        }
    }

    protected abstract PrivilegedExceptionAction<IssuedToken> getAction();
}
