package ch.fendenix.tax.be.np.integration;

import ch.fendenix.tax.be.np.transfer.dto.TmoIdentificationDTO;

public interface DocumentImageDAO {

    /**
     * Loescht alle Images, die zum Fall gehoeren
     */
    void deleteImagesForCase(TmoIdentificationDTO identification);

    /**
     * Persistiert das neue Image
     *
     * @param identification die Dossier-Id beinhaltet
     */
    void createImage(TmoIdentificationDTO identification, int page, int zoom, byte[] generatedImage);

}
