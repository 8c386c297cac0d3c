/*
 * Caches, per commune number, the privileged part and the additional centimes read from the data
 * resource. The calculation reads them through one shared instance. buildModel or initialize must
 * run before the getters, because the lookup uses the static map that buildModel fills. Unknown
 * communes give 0.0.
 */
package ch.fendenix.tax.ge.pp.calculimpot.centimesadditionnels;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CentimesAdditionnelsPartPrivilegieeModel {
	private static final Logger LOG = LoggerFactory.getLogger(CentimesAdditionnelsPartPrivilegieeModel.class);
	private static CentimesAdditionnelsPartPrivilegieeModel centimesAdditionnelsPartPrivilegieeModel = null;
	private Hashtable<?, ?> values = null;
	/**
	 * Static, so every instance shares one table that is filled at most once per class loading.
	 */
	private static Map<?, ?> centimesAdditionnelsPartPrivilegiee;

	public void buildModel(final DataResource dataResource) {
		
		try {
			// Once the table exists, later calls do nothing, even with a different resource.
			if(centimesAdditionnelsPartPrivilegiee == null) {
				// The resource holds the communes by number with the part and the centimes as
				// fractions; this table is keyed by the number as a string, with the centimes in
				// percent (the callers divide by 100).
				Map<?, ?> resource = dataResource.get(ResourceEnum.CENTIMES_ADDITIONNELS.code(), null, null);
				Map<String, CentimesAdditionnelsPartPrivilegieeItem> items = new HashMap<>();
				for (Object value : resource.values()) {
					// The resource values are items of the intercommunale package, whose getters
					// return numbers. Here they are rebuilt as this package's string-based items.
					ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale.CentimesAdditionnelsPartPrivilegieeItem item =
						(ch.fendenix.tax.ge.pp.calculimpot.repartition.intercommunale.CentimesAdditionnelsPartPrivilegieeItem) value;
					String gemeinde = String.valueOf(item.getGemeinde());
					// The commune number as a string is the key, and getStufe looks it up the same
					// way through String.valueOf(long). The centimes are multiplied by 100, so
					// 0.45 is stored as about "45.0".
					items.put(gemeinde, new CentimesAdditionnelsPartPrivilegieeItem(gemeinde,
						String.valueOf(item.getPartPrivilegiee()), String.valueOf(item.getCentimesAdditionnels() * 100)));
				}
				centimesAdditionnelsPartPrivilegiee = items;
			}
		} catch(Exception e) {
			// After a failure the table stays null, so the next call tries again. Until then the
			// getters cannot look anything up.
			LOG.error("Error getting centimes additionnels resource: ", e);
		}
	}

	public double getPartPrivilegiee(final long lGemeinde) {
		final CentimesAdditionnelsPartPrivilegieeItem anItem = getStufe(String.valueOf(lGemeinde));
		String percent = null;
		if(anItem != null) {
			percent = anItem.getPartPrivilegiee();
		}
		// A commune with no entry, or with no value, counts as 0.0.
		if(percent == null) {
			percent = "0.0";
		}
		return Double.parseDouble(percent);
	}

	public double getCentimesAdditionnels(final long lGemeinde) {
		final CentimesAdditionnelsPartPrivilegieeItem anItem = getStufe(String.valueOf(lGemeinde));
		String percent = null;
		if(anItem != null) {
			percent = anItem.getCentimesAdditionnels();
		}
		if(percent == null) {
			percent = "0.0";
		}
		return Double.parseDouble(percent);
	}

	private CentimesAdditionnelsPartPrivilegieeItem getStufe(final String gemeindeCode) {
		return (CentimesAdditionnelsPartPrivilegieeItem) centimesAdditionnelsPartPrivilegiee.get(gemeindeCode);
	}

	public Hashtable<?, ?> getValues() {
		// The table is created empty on first access and then kept.
		if(values == null) {
			values = new Hashtable<>();
		}
		return values;
	}

	public void initialize(final DataResource dataResource) {
		buildModel(dataResource);
	}

	public void setValues(final Hashtable<?, ?> newValues) {
		values = newValues;
	}

	/**
	 * Method to access singelton.
	 */
	public static CentimesAdditionnelsPartPrivilegieeModel singleton() {
		// Created lazily on first call, and the same instance is returned after that.
		if(centimesAdditionnelsPartPrivilegieeModel == null) {
			centimesAdditionnelsPartPrivilegieeModel = new CentimesAdditionnelsPartPrivilegieeModel();
		}
		return centimesAdditionnelsPartPrivilegieeModel;
	}
}
