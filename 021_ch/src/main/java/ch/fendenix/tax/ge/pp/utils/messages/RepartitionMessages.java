/*
 * Supplies one shared message source, a subclass picked by a configuration flag and loaded by
 * reflection on first request; callers then read texts by key through getMessage.
 */
package ch.fendenix.tax.ge.pp.utils.messages;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RepartitionMessages {

    private static final Logger LOG = LoggerFactory.getLogger(RepartitionMessages.class);

    protected DataResource dataResource;

    private static RepartitionMessages instance;

    /**
     * Only the first successful call uses its dataResource; later ones return the existing
     * instance. On any failure the error is logged, null is returned and the next call retries.
     */
    public static RepartitionMessages getInstance(final DataResource dataResource) {
        if (instance == null) {
            try {

                // picks the CD or the online implementation depending on the configuration
                if (ApplicationConfig.getInstance().getBooleanEntry("application.cd")) {
                    instance = (RepartitionMessages) Class.forName(
                        "ch.fendenix.tax.ge.pp.utils.messages.RepartitionMessagesCd").newInstance();
                } else {
                    instance = (RepartitionMessages) Class.forName(
                        "ch.fendenix.tax.ge.pp.utils.messages.RepartitionMessagesOnline").newInstance();
                }
                // Passed after construction because newInstance calls the no-argument constructor.
                instance.setDataResource(dataResource);
            } catch (Exception e) {
                LOG.error(e.toString());
            }
        }
        return instance;
    }

    public abstract String getMessage(String key);

    public void setDataResource(final DataResource dataResource) {
        this.dataResource = dataResource;
    }
}
