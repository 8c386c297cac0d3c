package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;

import java.util.List;

/**
 * Diese Klasse ist fuer Actions gedacht, die einen Dokumenten (oder mehrere)
 * erzeugen.
 */
public interface PrintableAction {

    /**
     * Returns the form keys this action would print; implementations here build a new or rebuilt
     * list on each call.
     */
    public List<FormKey> getFormKeys();

    /**
     * Settings for rendering the forms this action prints.
     */
    public default FormRendererConfiguration getConfiguration() {
        return new FormRendererConfiguration();
    }
}
