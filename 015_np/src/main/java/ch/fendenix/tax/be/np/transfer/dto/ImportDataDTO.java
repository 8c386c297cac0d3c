/*
 * Holds a DokumentDTO list and a ZifferZelleDTO list set once in the constructor, with no setters;
 * both lists are stored and returned as the same objects, not copies.
 */
package ch.fendenix.tax.be.np.transfer.dto;

import java.util.List;

public class ImportDataDTO {
    private List<DokumentDTO> dokumente;

    private List<ZifferZelleDTO> zifferZellen;

    public ImportDataDTO(List<DokumentDTO> dokumente, List<ZifferZelleDTO> zifferZellen) {
        this.dokumente = dokumente;
        this.zifferZellen = zifferZellen;
    }

    public List<DokumentDTO> getDokumente() {
        return dokumente;
    }

    public List<ZifferZelleDTO> getZifferZellen() {
        return zifferZellen;
    }
}
