package ch.fendenix.tax.be.np.presentation.cd.util;

import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.tax.be.np.engine.calcitems.CFAbzugDritteSaeule;
import ch.fendenix.tax.be.np.engine.calcitems.CFArt66;
import ch.fendenix.tax.be.np.engine.calcitems.CFEinfacheSteuer;
import ch.fendenix.tax.be.np.engine.calcitems.CFLottoSteuer;
import ch.fendenix.tax.be.np.engine.calcitems.CFSteuersatzGemeinde;
import ch.fendenix.tax.be.np.engine.calcitems.CFSteuersatzKanton;
import ch.fendenix.tax.be.np.engine.calcitems.CFSteuersatzKirche;
import ch.fendenix.tax.be.np.engine.calcitems.CFVersicherungspraemienBund;
import ch.fendenix.tax.be.np.engine.calcitems.CFVersicherungspraemienKanton;
import ch.fendenix.tax.be.np.engine.calcitems.CFWaehrungsKurs;
import ch.fendenix.tax.be.np.engine.validators.EvaluateFromValorNumber;
import ch.fendenix.tax.be.np.engine.validators.LiegenschaftSteuerKantonBern;
import ch.fendenix.tax.be.np.engine.validators.VerifyValorNumber;
import ch.fendenix.tax.common.integration.conf.AbstractCdApplicationConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The common configuration for cd application.
 */
public class BeCdApplicationConfig extends AbstractCdApplicationConfig {

	public BeCdApplicationConfig() {

		// Properties are read from the classpath resource app-specific-cd.properties and the
		// stream is handed to the superclass constructor.
		super(BeCdApplicationConfig.class.getResourceAsStream("/resources/app-specific-cd.properties"));
	}

	@Override
	public Integer getStartIndexForUserInsertedTableEntries() {
		// Rows the user inserts into tables are numbered from 90000 upwards.
		return 90000;
	}

	@Override
	public String getEngineId(String user) {
		return null;
	}

	@Override
	public Boolean useICTax() {
		return false;
	}

	/**
	 * Die Elemente des BE-Modells (path.model.xml), die die BE-Rechenfunktionen und -Validatoren erzeugen.
	 */
	@Override
	public Map<String, ElementParser> getAdditionalXmlParsers() {
		Map<String, ElementParser> parsers = new HashMap<String, ElementParser>();
		parsers.put("cf-einfache-steuer", new CFEinfacheSteuer.XMLFactory());
		parsers.put("cf-steuersatz-kanton", new CFSteuersatzKanton.XMLFactory());
		parsers.put("cf-steuersatz-gemeinde", new CFSteuersatzGemeinde.XMLFactory());
		parsers.put("cf-steuersatz-kirche", new CFSteuersatzKirche.XMLFactory());
		parsers.put("cf-waehrungs-kurs", new CFWaehrungsKurs.XMLFactory());
		parsers.put("cf-abzug-dritte-saeule", new CFAbzugDritteSaeule.XMLFactory());
		parsers.put("cf-versicherungspraemien-kanton", new CFVersicherungspraemienKanton.XMLFactory());
		parsers.put("cf-versicherungspraemien-bund", new CFVersicherungspraemienBund.XMLFactory());
		parsers.put("cf-art66", new CFArt66.XMLFactory());
		parsers.put("cf-lotto-steuer", new CFLottoSteuer.XMLFactory());
		parsers.put("evaluate-from-valor-number", new EvaluateFromValorNumber.XMLFactory());
		parsers.put("verify-valor-number", new VerifyValorNumber.XMLFactory());
		parsers.put("liegenschaft-steuer-kanton-bern", new LiegenschaftSteuerKantonBern.XMLFactory());
		return parsers;
	}
}
