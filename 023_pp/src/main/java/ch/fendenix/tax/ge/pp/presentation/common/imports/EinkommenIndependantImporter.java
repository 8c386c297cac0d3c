/*
 * Imports the fields of one self-employed income entry, tagging each with a row index from
 * zelleIndex. Every field goes through the same single-versus-couple filter used at the collection
 * level. A commune field (key 105) is then saved a second time as a canton looked up in the
 * communesTotal data resource. Nested modules are not descended into.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.CommuneDTO;

import java.io.IOException;
import java.util.Map;

public class EinkommenIndependantImporter extends AbstractImporter {

	/**
	 * Row index of the current entry. It starts at 90000 and is raised only after a whole entry
	 * has been read, so all fields of one entry share one value.
	 */
	private int zelleIndex = 90000;

	private static final int Commune = 105;

	public EinkommenIndependantImporter(ImportContext ctx) {
		super(ctx);
	}

	public void importSubsystem() throws ImportException, IOException {

		super.importSubsystem();
		// Raised after super returns, so the first pass uses 90000 and the second uses 90001, for
		// as long as this instance lives.
		zelleIndex++;
	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		switch (key) {
		default:
			// The current zelleIndex is passed on so the DTO is built for the row of the entry
			// being read.
			specialImport(key, line, zelleIndex);
		}

	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		overReadNext();
	}

	private void specialImport(int key, String line, int zelleIndex) {
		ImportDTO dto = this.createImportDTO(key, line, zelleIndex);

		if (dto == null)
			return;

		if (dto != null) {
			if (this.istAlleinstehend()) {

				if (dto.value != null && dto.value.length() > 0) {
					dto.dmk = dto.dmk.replaceAll("Conjoint", "Contribuable");
					try {
						save(dto);
					} catch (Exception e) {
						// IGNORED FOR NOW
						e.printStackTrace();
					}
				}

			} else {
				try {
					save(dto);
				} catch (Exception e) {
					// IGNORED FOR NOW
					e.printStackTrace();
				}
			}
			// The canton of the commune is saved as an additional field
			if (key == Commune) {
				// This runs after the normal save, whether or not that save happened. For a single
				// filer the dmk has already had Conjoint replaced, so the canton also lands under
				// the Contribuable name.
				Map allCommunes = TaxmeConfig.getDataResource().get("communesTotal", null, null);
				if (allCommunes != null) {
					// The raw map is keyed by the imported commune value; a value that is absent
					// gives null, and then no canton is written.
					CommuneDTO commune = (CommuneDTO) allCommunes.get(dto.value);
					if (commune != null) {
						// The same DTO is reused: its dmk, value and type are overwritten in
						// place, so from here on it no longer describes the commune field.
						dto.dmk = dto.dmk.replaceAll("Commune", "Canton");
						dto.value = commune.getCanton();
						dto.type = 1;
						save(dto);
					}
				}
			}
		}
	}

	public boolean istAlleinstehend() {
		ModelItemDTO dtoEtatCivile = getImportContext().getDataModel().get("Stammdaten.Declaration.EtatCivil");
		boolean istAlleinstehend = false;

		// Only Long 2 marks a couple; null, any other Long, or an Integer 2 make the result true.
		if (dtoEtatCivile.getValue() != null && (new Long(2)).equals(dtoEtatCivile.getValue())) {
			istAlleinstehend = false;
		} else {
			istAlleinstehend = true;
		}

		return istAlleinstehend;
	}
}
