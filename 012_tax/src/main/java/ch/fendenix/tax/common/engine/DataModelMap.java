package ch.fendenix.tax.common.engine;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * The data model of the engine
 */
public class DataModelMap extends HashMap<String, ModelItemDTO> {

	/**
	 * HashMap keyed by data model key.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Values the model items keep for the session of this data model (not saved with it).
	 */
	private transient Map<String, Object> sessionAttributes;

	public DataModelMap() {
		super();
	}

	public DataModelMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public DataModelMap(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * A copy of a DataModelMap shares its session attributes.
	 */
	public DataModelMap(Map<? extends String, ? extends ModelItemDTO> m) {
		super(m);
		if (m instanceof DataModelMap) {
			this.sessionAttributes = ((DataModelMap) m).getSessionAttributes();
		}
	}

	public synchronized Map<String, Object> getSessionAttributes() {
		if (sessionAttributes == null) {
			sessionAttributes = new HashMap<>();
		}
		return sessionAttributes;
	}
}
