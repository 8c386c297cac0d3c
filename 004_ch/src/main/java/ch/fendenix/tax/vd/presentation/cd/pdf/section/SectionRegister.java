/*
 * Decides which PDF sections are printed for each print mode, and in what order. Each
 * SectionDescriptor constant overrides getSection to build a new section for a given PrintRequest.
 * getSections only returns descriptors, so the caller creates the sections from the request. The
 * list order is the order in which the caller receives the sections.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.vd.presentation.cd.pdf.PrintMode;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;

import java.util.ArrayList;
import java.util.List;

public class SectionRegister {

	/**
	 * getSection is abstract, so every constant must supply its own override. Each call constructs
	 * a new section instance rather than reusing one.
	 */
	public enum SectionDescriptor {

		BARCODE {

			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new BarCodeForm(req);
			}

		},

		DI_PAGE_1 {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new DIPage1Form(req);
			}

		},

		DI_PAGE_2 {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new DIPage2Form(req);
			}
		},

		DI_PAGE_3 {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new DIPage3Form(req);
			}
		},

		DI_PAGE_4 {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new DIPage4Form(req);
			}
		},

		ANNEXE_03_CERTS_SALAIRE {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new Annexe03CertsSalaireForm(req);
			}
		},

		ANNEXE_04_FRAIS_PROF {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new Annexe04Form(req);
			}
		},

		ANNEXE_01_TITRES_DETAILS {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new Annexe01TitresForm(req);
			}
		},

		ANNEXE_01_TITRES_REPORT {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new Annexe01EtatDesTitresForm(req);
			}
		},

		ANNEXE_07_IMMEUBLE {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new Annexe07ImmeubleForm(req);
			}

		},

		ANNEXE_02_DETTES_ASSURANCES {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new Annexe02DettesForm(req);
			}

		},

		ANNEXE_05_DEDUCTIONS_SPECIALES {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new Annexe05FraisMedicauxForm(req);
			}

		},

		DA1 {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new DA1Form(req);
			}
		},

		DA1_INFORMATION {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new DA1InformationForm(req);
			}
		},

		RUS {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new RusForm(req);
			}
		},

		RECAPITULATION {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new RecapitulationForm(req);
			}
		},

		CALCUL_IMPOT {
			@Override
			public AbstractSection getSection(PrintRequest req) {
				return new CalculImpotForm(req);
			}
		};

		public abstract AbstractSection getSection(PrintRequest req);
	}

	/**
	 * A null mode fails at once with a NullPointerException. Any mode without a case falls to
	 * default and gets an empty list rather than null. A new list is built on every call.
	 */
	public List<SectionDescriptor> getSections(PrintMode mode) {
		if (mode == null) {
			throw new NullPointerException("Printing mode must be specified");
		}

		List<SectionDescriptor> sections = new ArrayList<>();
		switch (mode) {

		// The three declaration modes fall through to share one list of 15 sections.
		case DECLARATION_IMPRESSION:
		case DECLARATION_ELECTRONIQUE:
		case DECLARATION_COPIE:
			sections.add(SectionDescriptor.BARCODE);
			sections.add(SectionDescriptor.DI_PAGE_1);
			sections.add(SectionDescriptor.DI_PAGE_2);
			sections.add(SectionDescriptor.DI_PAGE_3);
			sections.add(SectionDescriptor.DI_PAGE_4);
			sections.add(SectionDescriptor.ANNEXE_03_CERTS_SALAIRE);
			sections.add(SectionDescriptor.ANNEXE_04_FRAIS_PROF);
			// Annex 01 appears twice through two descriptors: the report comes before DA1, and the
			// details come after RUS.
			sections.add(SectionDescriptor.ANNEXE_01_TITRES_REPORT);
			sections.add(SectionDescriptor.DA1);
			sections.add(SectionDescriptor.DA1_INFORMATION);
			sections.add(SectionDescriptor.RUS);
			sections.add(SectionDescriptor.ANNEXE_01_TITRES_DETAILS);
			sections.add(SectionDescriptor.ANNEXE_07_IMMEUBLE);
			sections.add(SectionDescriptor.ANNEXE_02_DETTES_ASSURANCES);
			sections.add(SectionDescriptor.ANNEXE_05_DEDUCTIONS_SPECIALES);

			// Only DECLARATION_IMPRESSION stops at 15 sections. DECLARATION_ELECTRONIQUE and
			// DECLARATION_COPIE get 17, ending with RECAPITULATION and CALCUL_IMPOT.
			if (mode != PrintMode.DECLARATION_IMPRESSION) {
				sections.add(SectionDescriptor.RECAPITULATION);
				sections.add(SectionDescriptor.CALCUL_IMPOT);
			}

			break;

		// This mode prints the recapitulation alone, without the barcode or declaration pages.
		case RECAPITULATION:
			sections.add(SectionDescriptor.RECAPITULATION);

			break;

		default:
			break;
		}

		return sections;
	}
}
