/*
 * Captures what GainInsightLogger writes by attaching a logback ListAppender to its logger at
 * DEBUG level in setUp; each finished monitor of an enabled type becomes one event, read back
 * through message(index). Each test enables one type or all, drives monitored code (a Tapestry
 * request filter fed by proxies, a Spring-managed SpringBackgroundJob, or the model's wrapping
 * callables) and then counts and inspects the log lines. tearDown disables the logger and detaches
 * the appender, since enablement is static and would otherwise leak into the next test.
 */
package ch.fenvolix.ste.gaininsight.contrib;

import ch.fenvolix.ste.gaininsight.contrib.web.GITapestryRequestFilter;
import ch.fenvolix.ste.gaininsight.nesko.model.GIBackgroundTask;
import ch.fenvolix.ste.gaininsight.nesko.model.GIUIAction;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.services.ComponentEventLinkEncoder;
import org.apache.tapestry5.services.PageRenderRequestParameters;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Response;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Finished monitors of a Tapestry request and a Spring background job, logged by GainInsightLogger.
 */
public class GainInsightLoggerTest extends TestCase
{
    /**
     * Keeps every appended event in its public list, which the tests read by index.
     */
    private final ListAppender<ILoggingEvent> mLog = new ListAppender<ILoggingEvent>();

    /** Target of the Spring job. */
    public static class Steuerlauf
    {
        /**
         * Counts calls to ausfuehren; the test reads the field directly to prove the job ran
         * exactly once.
         */
        private int mRuns;

        public void ausfuehren()
        {
            mRuns++;
        }
    }

    @Override
    protected void setUp()
    {
        Logger logger = (Logger) LoggerFactory.getLogger(GainInsightLogger.class);
        logger.setLevel(Level.DEBUG);
        logger.addAppender(mLog);
        // A ListAppender drops events until it is started.
        mLog.start();
    }

    @Override
    protected void tearDown()
    {
        GainInsightLogger.disable();
        ((Logger) LoggerFactory.getLogger(GainInsightLogger.class)).detachAppender(mLog);
    }

    public void testTapestryRequestIsLoggedAsUIAction() throws Exception
    {
        GainInsightLogger.enable(GIUIAction.TYPE);
        final List<String> served = new ArrayList<String>();
        RequestHandler handler = new RequestHandler()
        {
            public boolean service(Request request, Response response)
            {
                served.add(request.getPath());
                return true;
            }
        };
        GITapestryRequestFilter filter = new GITapestryRequestFilter(linkEncoder("Steuererklaerung"));
        // Both requests are passed on to the handler; the page request is expected to be logged
        // with the decoded page name as use case.
        assertTrue(filter.service(request("/steuererklaerung/seite2"), null, handler));
        // A static resource path is expected to be logged with useCase=<resource> instead of a
        // page name.
        assertTrue(filter.service(request("/assets/logo.png"), null, handler));

        assertEquals(2, served.size());
        assertEquals(2, mLog.list.size());
        assertTrue(message(0), message(0).contains("uiAction") && message(0).contains("useCase=Steuererklaerung"));
        assertTrue(message(1), message(1).contains("useCase=<resource>"));
    }

    public void testSpringBackgroundJobIsLogged() throws Exception
    {
        GainInsightLogger.enableAll();
        Steuerlauf target = new Steuerlauf();
        GenericApplicationContext context = new GenericApplicationContext();
        context.getBeanFactory().registerSingleton("steuerlauf", target);
        // Spring builds the job with target object, method name and job name; run() is then
        // expected to call ausfuehren once and log one background task named Nachtlauf.
        context.registerBean("job", SpringBackgroundJob.class, bd -> bd.getPropertyValues()
                .add("targetObject", target).add("targetMethod", "ausfuehren").add("jobname", "Nachtlauf"));
        context.refresh();
        try
        {
            context.getBean(SpringBackgroundJob.class).run();
        }
        finally
        {
            // Closed in finally so the context is released even when run() throws.
            context.close();
        }
        assertEquals(1, target.mRuns);
        assertEquals(1, mLog.list.size());
        assertTrue(message(0), message(0).contains(GIBackgroundTask.TYPE) && message(0).contains("name=Nachtlauf"));
    }

    /**
     * Only enabled types are logged; nothing after disable.
     */
    public void testEnableAndDisable() throws Exception
    {
        GainInsightLogger.enable(GIBackgroundTask.TYPE);
        // With only background tasks enabled, this UI action runs but writes no log line.
        GIUIAction.asUIAction("Start", null, null, null, () -> null).call();
        GIBackgroundTask.asBackgroundTask("Aufraeumen", () -> null).call();
        GainInsightLogger.disable();
        // After disable, this task runs but is not logged, so exactly one line remains.
        GIBackgroundTask.asBackgroundTask("Nachher", () -> null).call();
        assertEquals(1, mLog.list.size());
        assertTrue(message(0), message(0).contains("name=Aufraeumen"));
    }

    private String message(int index)
    {
        return mLog.list.get(index).getFormattedMessage();
    }

    private static Request request(final String path)
    {
        return proxy(Request.class, "getPath", path);
    }

    /** The link encoder of the Tapestry app: every page request is for the given page. */
    private static ComponentEventLinkEncoder linkEncoder(String page)
    {
        // Every page request decodes to the given page; the EventContext proxy reports a count of
        // 0, that is no activation values.
        return proxy(ComponentEventLinkEncoder.class, "decodePageRenderRequest",
                new PageRenderRequestParameters(page, proxy(EventContext.class, "getCount", 0)));
    }

    private static <T> T proxy(Class<T> type, final String method, final Object value)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler()
        {
            public Object invoke(Object proxy, Method m, Object[] args)
            {
                // Every method other than the named one returns null, so each stub only serves the
                // one call it was built for.
                return m.getName().equals(method) ? value : null;
            }
        }));
    }
}
