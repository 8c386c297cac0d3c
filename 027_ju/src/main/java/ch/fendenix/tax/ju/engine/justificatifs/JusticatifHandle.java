package ch.fendenix.tax.ju.engine.justificatifs;

import java.io.Serializable;

/**
 * Handle used to reference a document in the {@link DocumentStore}.
 */
public interface JusticatifHandle extends Serializable {
}
