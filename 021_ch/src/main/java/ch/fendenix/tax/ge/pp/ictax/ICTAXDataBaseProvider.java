package ch.fendenix.tax.ge.pp.ictax;

import javax.annotation.Nullable;

/**
 * Implementations of this class will be loaded by their {@linkplain java.util.ServiceLoader service registry identifier}
 * by {@linkplain ICTAXDataBase#getInstance(int)}. The implementation should therefore be registered in
 * resources/META-INF/services/ch.fendenix.tax.ge.pp.ictax.ICTAXDataBaseProvider
 */
public abstract class ICTAXDataBaseProvider {
    /**
     * Returns null when this provider does not serve the requested year, letting the next provider
     * be tried.
     */
    @Nullable
    public abstract ICTAXDataBase getICTAXDataBase(int year);
}
