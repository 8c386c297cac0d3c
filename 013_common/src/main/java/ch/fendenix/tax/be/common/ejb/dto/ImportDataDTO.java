/*
 * Carries the documents and ZifferZelle entries of one import together. Both lists are kept
 * exactly as passed in, with no copy, null check or setter, so callers sharing a list see each
 * other's changes.
 */
package ch.fendenix.tax.be.common.ejb.dto;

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
