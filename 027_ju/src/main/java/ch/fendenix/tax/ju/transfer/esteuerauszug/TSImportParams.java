/*
 * Bundles what an e-tax-statement importer needs: the tax year, the logic model, a read-only data
 * model, a consumer that takes maps of model items, and a function that loads file data for a
 * data-model key. from builds it from a DvbTaxSession. modelValue reads one value by joining a row
 * key with a logic-model key and looking up the result. All fields are final and set once in the
 * constructor, which rejects null arguments.
 */
package ch.fendenix.tax.ju.transfer.esteuerauszug;

import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.engine.FileData;
import ch.fendenix.tax.common.engine.LMK;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

import static java.util.Collections.unmodifiableMap;
import static java.util.Objects.requireNonNull;

/**
 * Die Parameter die alle eSteueramt e-Steuernaszug Importer benötigen
 */
public class TSImportParams {
	public final int steuerjahr;

	@NonNull
	public final Map<String, LogicModelItem> logicModel;

	@NonNull
	public final ProtectedMap dataModel;

	@NonNull
	public final Function<@NonNull DMK, @Nullable FileData> fileDataLoader;

	@NonNull
	public final Consumer<Map<String, ModelItemDTO>> updater;

	public TSImportParams(int steuerjahr, @NonNull Map<String, LogicModelItem> logicModel,
		@NonNull Map<String, ModelItemDTO> dataModel,
		@NonNull Consumer<@NonNull Map<String, ModelItemDTO>> updater,
		@NonNull Function<@NonNull DMK, @Nullable FileData> fileDataLoader) {
		this.steuerjahr = steuerjahr;
		// The caller's maps are not copied: unmodifiableMap is a view, so later changes the caller
		// makes to them are still seen here.
		this.logicModel = unmodifiableMap(requireNonNull(logicModel));
		this.dataModel = new ProtectedMap(unmodifiableMap(requireNonNull(dataModel)), false);
		this.updater = requireNonNull(updater);
		this.fileDataLoader = requireNonNull(fileDataLoader);
	}

	@NonNull
	public static TSImportParams from(@NonNull DvbTaxSession session,
		@NonNull Consumer<Map<String, ModelItemDTO>> updater) {
		requireNonNull(session);
		requireNonNull(updater);
		// The tax year comes from the session's identification, which must be present. The data
		// model must also be non-null, while a null logic model is rejected only by the
		// constructor.
		return new TSImportParams(requireNonNull(session.getTmoIdentification()).getSteuerjahr(),
			session.getLogicModel(),
			requireNonNull(session.getDataModel()),
			updater,
			session::getFileData);
	}

	/**
	 * Get value of LMK
	 * 
	 * @param lmk to get
	 * @return the value or null
	 */
	@SuppressWarnings("unchecked")
	@Nullable
	public <T> T modelValue(@NonNull LMK lmk, @NonNull DMK row) {
		requireNonNull(lmk);
		requireNonNull(row);
		// An LMK unknown to the logic model fails with a NullPointerException carrying this
		// message, even if the data model holds a matching entry.
		requireNonNull(getLogicModel().get(lmk.toExternalForm()), "LMK does not exist in logicmodel: " + lmk);
		// The row key is merged with the LMK to form the data-model key; an absent entry yields a
		// null modelItemDTO, and null is then returned.
		ModelItemDTO modelItemDTO = getDataModel().get(row.merge(lmk).toExternalForm());
		// The cast is unchecked: T is chosen by the caller, and a wrong type shows up as a
		// ClassCastException where the result is used.
		return modelItemDTO == null ? null : (T) modelItemDTO.getValue();
	}

	public int getSteuerjahr() {
		return steuerjahr;
	}

	@NonNull
	public Map<String, LogicModelItem> getLogicModel() {
		return logicModel;
	}

	@NonNull
	public ProtectedMap getDataModel() {
		return dataModel;
	}

	@NonNull
	public Consumer<Map<String, ModelItemDTO>> getUpdater() {
		return updater;
	}

	@NonNull
	public Function<DMK, FileData> getFileDataLoader() {
		return fileDataLoader;
	}
}
