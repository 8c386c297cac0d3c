/*
 * Builds an immutable summary for each item of a logic model map: its name, persistence key
 * templates, direct listener names, every listener name reachable by following listener chains,
 * and its import profile. Instances come only from build, which walks every item, gathers its
 * reachable listeners by recursive search over the same map, and keys the results by item name.
 */
package ch.fendenix.tax.common.engine;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * An instance of this class contains meta information for an object of the LogicModel. An instance of this class summarizes information and relations of an
 * object of the LogicModel. It is intended to only contain the most important information and relations and to serve as safe data transfer object (DTO)
 * between the model and the end user.
 *
 */
public final class LogicModelItemInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final List<String> persistenceKeyTemplates;

	private final Set<String> listeners;

	private final Set<String> transitiveListeners;

	private final LogicModelItem.ImportProfile importProfile;

	private LogicModelItemInfoDTO(
		String name,
		List<String> persistenceKeyTemplates,
		Set<String> listeners,
		Set<String> transitiveListeners,
		LogicModelItem.ImportProfile importProfile) {
		assert name != null && persistenceKeyTemplates != null && listeners != null && transitiveListeners != null;
		assert transitiveListeners.containsAll(listeners);

		this.name = name;
		// The wrappers block writes through the getters, so callers cannot alter the summary's
		// collections.
		this.persistenceKeyTemplates = Collections.unmodifiableList(persistenceKeyTemplates);
		this.listeners = Collections.unmodifiableSet(listeners);
		this.transitiveListeners = Collections.unmodifiableSet(transitiveListeners);
		this.importProfile = importProfile;
	}

	@Nonnull
	public String getName() {
		return name;
	}

	@Nonnull
	public List<String> getPersistenceKeyTemplates() {
		return persistenceKeyTemplates;
	}

	@Nonnull
	public Set<String> getListeners() {
		return listeners;
	}

	@Nonnull
	public Set<String> getTransitiveListeners() {
		return transitiveListeners;
	}

	@Nonnull
	public LogicModelItem.ImportProfile getImportProfile() {
		return importProfile;
	}

	static Map<String, LogicModelItemInfoDTO> build(Map<String, LogicModelItem> logicModel) {
		assert logicModel != null;

		Map<String, LogicModelItemInfoDTO> infoMap = new HashMap<>(logicModel.size());
		for (LogicModelItem item : logicModel.values()) {
			Set<String> transitiveListeners = new HashSet<>();
			// Example: if A is listened to by B and B by C, A's set becomes {B, C}.
			gatherTransitiveListeners(item, transitiveListeners, logicModel);

			LogicModelItemInfoDTO info = new LogicModelItemInfoDTO(
				item.getName(),
				item.getPersistenceKeyTemplates(),
				new HashSet<>(item.getListenersNames()),
				transitiveListeners, item.getImportProfile());
			// Keyed by the item's own name rather than the map key; two items with the same name
			// leave only the last one.
			infoMap.put(item.getName(), info);
		}
		return infoMap;
	}

	private static void gatherTransitiveListeners(LogicModelItem item, Set<String> transitiveListeners, Map<String, LogicModelItem> logicModel) {
		for (String listener : item.getListenersNames()) {
			// Skipping names already collected ends cycles: if A and B listen to each other, A's
			// set is {B, A} and the search stops.
			if (!transitiveListeners.contains(listener)) {
				transitiveListeners.add(listener);

				LogicModelItem listeningItem = logicModel.get(listener);
				assert listeningItem != null : "Unknown listener: " + listener;
				// With assertions off, an unknown name stays in the set but is not followed
				// further.
				if (listeningItem != null) {
					gatherTransitiveListeners(listeningItem, transitiveListeners, logicModel);
				}
			}
		}
	}
}
