package ch.fendenix.tax.common.engine;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * The data model of the engine
 */
public class DataModelMap extends HashMap<String, ModelItemDTO> {

	/**
	 * Plain HashMap keyed by data model key; the constructors only pass their arguments through to
	 * HashMap.
	 */
	private static final long serialVersionUID = 1L;

	public DataModelMap() {
		super();
	}

	public DataModelMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public DataModelMap(int initialCapacity) {
		super(initialCapacity);
	}

	public DataModelMap(Map<? extends String, ? extends ModelItemDTO> m) {
		super(m);
	}
}
