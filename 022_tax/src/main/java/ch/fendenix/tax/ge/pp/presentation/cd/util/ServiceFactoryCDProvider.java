/*
 * Supplies the offline service factory, whose repartition data comes from an HSQLDB-backed
 * provider and whose data resources come from the file system.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.util;

import ch.fendenix.tax.common.engine.util.ResourceProvider;
import ch.fendenix.tax.common.presentation.cd.util.FileSystemResourceProvider;
import ch.fendenix.tax.ge.pp.repartition.HsqldbRepartitionDataSourceProvider;
import ch.fendenix.tax.ge.pp.repartition.RepartitionDataSourceProvider;
import ch.fendenix.tax.ge.pp.utils.ServiceFactory;
import ch.fendenix.tax.ge.pp.utils.ServiceFactoryProvider;

public class ServiceFactoryCDProvider extends ServiceFactoryProvider {

    @Override
    public ServiceFactory getServiceRegistry() {

        // Each call builds a new anonymous factory, and each factory method returns a new provider
        // instance.
        return new ServiceFactory() {

            @Override
            public RepartitionDataSourceProvider newRepartitionDataSourceProvider() {
                return new HsqldbRepartitionDataSourceProvider();
            }

            /**
             * serves data resources from the file system
             */
            @Override
            public ResourceProvider newDataResourceReader() {
                return new FileSystemResourceProvider();
            }
        };
    }
}
