/*
 * Routes the income section of an import stream. Module keys either do nothing (the bean keys), go
 * to one of two person sub-importers, or fall through to overReadNext. Every simple field goes to
 * specialImport, which saves only the twelve listed checkbox keys and drops all others. Whether a
 * checkbox is saved, and whether its target path moves from "Conjoint" to "Contribuable", depends
 * on its value and on the civil status read from the shared data model.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.IOException;

public class EinkommenImporter extends AbstractImporter {

	// Simple Fields
	private static final int check_dependant_homme = 100;
	private static final int check_dependant_femme = 101;
	private static final int check_allocations_homme = 102;
	private static final int check_allocations_femme = 103;
	private static final int check_independant_homme = 104;
	private static final int check_independant_femme = 105;
	private static final int check_prestations_homme = 106;
	private static final int check_prestations_femme = 107;
	private static final int check_rentespensions_homme = 108;
	private static final int check_rentespensions_femme = 109;
	private static final int check_rentesviageres_homme = 110;
	private static final int check_rentesviageres_femme = 111;

	// Complex Fields, Programs, Modules
	private static final int EINKOMMEN_MANN = 200151;
	private static final int EINKOMMEN_MANN_BEAN = 200150;

	private static final int EINKOMMEN_FRAU = 200451;
	private static final int EINKOMMEN_FRAU_BEAN = 200450;
	
	private static final int LEIBRENTE = 200521;
	private static final int LEIBRENTE_BEAN = 200520;

	private static final int AUTRES_RENTES = 200801;
	private static final int AUTRES_RENTES_BEAN = 200800;
	
	private static final int PRESTATIONS_SOCIALES = 200701;
	private static final int PRESTATIONS_SOCIALES_BEAN = 200700;
	
	private static final int PENSION_ALIM = 200421;
	private static final int PENSION_ALIM_BEAN = 200420;
	
	private static final int SELBSTANDIG = 201001;
	private static final int SELBSTANDIG_BEAN = 201000;

	private EinkommenPersonImporter einkommenImporter;
	private EinkommenIndependantPersonImporter einkommenIndependantPersonImporter;

	/**
	 * Both sub-importers are built on the same ImportContext as this importer, and are created
	 * once and reused for every module they handle.
	 */
	public EinkommenImporter(ImportContext ctx) {
		super(ctx);
		einkommenImporter = new EinkommenPersonImporter(ctx);
		einkommenIndependantPersonImporter = new EinkommenIndependantPersonImporter(ctx);
	}

	protected void importField(int key, String line) throws ImportException, IOException {

		// The switch has only a default branch, so every simple field goes through specialImport.
		// Keys that it does not list are never saved.
		switch (key) {
		default:
			specialImport(key, line);
			break;
		}
	}

	protected void importModule(int key) throws ImportException, IOException {
		switch (key) {

		// Bean keys are accepted with nothing done. Unknown keys, by contrast, fall to
		// overReadNext.
		case EINKOMMEN_MANN_BEAN:	// = nur Beschreibung, keine Daten!
		case EINKOMMEN_FRAU_BEAN:
		case LEIBRENTE_BEAN:
		case PRESTATIONS_SOCIALES_BEAN:
		case AUTRES_RENTES_BEAN:
		case PENSION_ALIM_BEAN:		
		case SELBSTANDIG_BEAN:
			break;

		case EINKOMMEN_MANN:
		case EINKOMMEN_FRAU:
		case LEIBRENTE:
		case PRESTATIONS_SOCIALES:
		case AUTRES_RENTES:
		case PENSION_ALIM:	
			// One person importer serves all six of these module keys. The key itself is not
			// passed on, so it cannot tell them apart.
			einkommenImporter.importSubsystem();
			break;
			
		case SELBSTANDIG:
			einkommenIndependantPersonImporter.importSubsystem();
			break;

		default:
			overReadNext();
		}
	}

	private void specialImport(int ikey, String line) {
		// createImportDTO may return null, and then the field is ignored.
		ImportDTO dto = createImportDTO(ikey, line);

		if (dto == null) {
			return;
		} else if (dto != null) {
			switch (ikey) {
			case check_dependant_homme:
			case check_dependant_femme:
			case check_allocations_homme:
			case check_allocations_femme:
			case check_independant_homme:
			case check_independant_femme:
				// When the filer is not married, only a value of "1" is saved, and it is
				// retargeted to Contribuable. For example, a "0" is dropped entirely. When the
				// filer is married, the field is saved unchanged whatever its value.
				if (istAlleinstehend()) {		// es gibt keinen dialog 'Conjoint' bei alleinstehenden Personen
					if ("1".equals(dto.value)) {
						// replaceAll takes a regex, but "Conjoint" has no special characters, so
						// every literal occurrence in the path is replaced.
						dto.dmk = dto.dmk.replaceAll("Conjoint", "Contribuable");
						try {
							save(dto);
						} catch (Exception e) {
							// A failed save prints the trace and abandons only this field. The
							// exception is not rethrown, so the import carries on.
							e.printStackTrace();
							return;
						}
					}
				} else {
					try {
						save(dto);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				break;
			case check_prestations_homme:
			case check_prestations_femme:
			case check_rentespensions_homme:
			case check_rentespensions_femme:
			case check_rentesviageres_homme:
			case check_rentesviageres_femme:
				// These six checkboxes ignore civil status. Any value other than "1" is dropped,
				// and a "1" is always retargeted to Contribuable, even for married filers.
				if ("1".equals(dto.value)) {
				    	dto.dmk = dto.dmk.replaceAll("Conjoint", "Contribuable");
					try {
						save(dto);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * @return false wenn verheiratet (EtatCivil = 2), sonst true
	 */
	public boolean istAlleinstehend() {
		// Expects the EtatCivil item to be present in the data model, so the master-data import
		// must have filled it before income fields are read.
		ModelItemDTO dtoEtatCivile = (ModelItemDTO) getImportContext().getDataModel().get("Stammdaten.Declaration.EtatCivil");
		boolean istAlleinstehend;
		// Only a value equal to Long 2 counts as married. For example, Long 2 gives false, while
		// Long 1 or a null value gives true.
		if (dtoEtatCivile.getValue() != null && new Long(2).equals(dtoEtatCivile.getValue())) {
			istAlleinstehend = false;
		} else {
			istAlleinstehend = true;
		}
		return istAlleinstehend;
	}
}
