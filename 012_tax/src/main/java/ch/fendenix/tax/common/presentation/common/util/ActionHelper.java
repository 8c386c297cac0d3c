package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.bd.Tmo;
import ch.fendenix.tax.common.presentation.bd.TmoAdmin;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class ActionHelper {

    // time in msec (!) to wait before reporting, that session is
    // still or again in use to calling process  (see below)
    public static final long TMO_SESSION_LOCK_TIMEOUT = 5000L;



    private ActionHelper() {
        // don't instantiate me bro'
    }

    /**
     * This class is a dynamic proxy handler, that protects a (stateful) bean its operations with a Mutex,
     * so that parallel calls to the same session are serialized.
     * <br><br>
     * The Semaphore is transient and is recreated in readObject() after deserialization.
     */
    private static class MutexInvocationHandler implements InvocationHandler, Serializable {

        private static final long serialVersionUID = 1L;
        private transient Semaphore mutex = new Semaphore(1); // rarely contested -> UNFAIR semaphore (performance)
        private final Object target;
        private final long lockTimeoutMsec; // this timeout should be short for HTTP-sessions


        public MutexInvocationHandler(final Object target, final long lockTimeoutMsec) {
            this.target = target;
            this.lockTimeoutMsec = lockTimeoutMsec;
        }

        public Object invoke(final Object obj, final Method m, final Object[] args) throws Throwable {
            // Waits at most lockTimeoutMsec for the single permit; a second caller on the same
            // session fails instead of blocking indefinitely.
            if (!mutex.tryAcquire(lockTimeoutMsec, TimeUnit .MILLISECONDS)) {
                throw new ApplicationException("object in use. wait time expired");
            }
            try {
                // The permit is held for the whole target call, so calls through one proxy run one
                // after another.
                return m.invoke(target, args);
            } catch (final Exception t) {
                if (t instanceof InvocationTargetException) {
                    final InvocationTargetException ite = ( InvocationTargetException ) t;
                    // Rethrows the target's own exception rather than the reflection wrapper, so
                    // callers see what the session threw.
                    throw ite.getTargetException();
                }
                throw t;
            } finally {
                // Released only after a successful acquire, since the timeout path throws before
                // this try block.
                mutex.release();
            }
        }

        private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            // The transient semaphore is null after deserialization; without this, invoke would
            // fail with a NullPointerException.
            mutex = new Semaphore(1);
        }

    }

    private static <Instance> Instance loadService(final Class<Instance> interfaceClass) {
        final ServiceLoader<Instance> services = ServiceLoader.load(interfaceClass);
        // Returns the first implementation found by the ServiceLoader; any others are ignored.
        for (final Iterator<Instance> iter = services.iterator(); iter.hasNext();) {
            return iter.next();
        }
        throw new ApplicationException("Could not find Implementation of " + interfaceClass.getName()
            + ". Please create META-INF/services/" + interfaceClass.getName() + " and put the implementation class name in.");
    }

    public static DvbTaxSession createTmoSession() {
        final DvbTaxSession session = loadService(DvbTaxSession.class);
        // Each created proxy has its own handler and mutex, so locking is per session, not global.
        final InvocationHandler ih = new MutexInvocationHandler(session, TMO_SESSION_LOCK_TIMEOUT);
        final DvbTaxSession proxy = ( DvbTaxSession ) Proxy.newProxyInstance(Thread.currentThread()
            .getContextClassLoader(), new Class[] { DvbTaxSession .class }, ih);
        return proxy;
    }

    /**
     * The business delegate of the TMO (e.g. its system events) that the host registers in
     * META-INF/services.
     */
    public static Tmo getTmo() {
        return loadService(Tmo.class);
    }

    /**
     * The admin business delegate (model, resources and configuration files of the server) that
     * the host registers in META-INF/services.
     */
    public static TmoAdmin getTmoAdmin() {
        return loadService(TmoAdmin.class);
    }

}
