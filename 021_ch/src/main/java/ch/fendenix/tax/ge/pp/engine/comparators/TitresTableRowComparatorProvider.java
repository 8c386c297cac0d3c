package ch.fendenix.tax.ge.pp.engine.comparators;

import ch.fendenix.tax.common.engine.comparators.ExpertTableComparatorProvider;
import ch.fendenix.tax.common.engine.comparators.WizardTableComparatorProvider;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Sorts the titres table rows by type, appartenance and designation.
 */
public class TitresTableRowComparatorProvider implements WizardTableComparatorProvider, ExpertTableComparatorProvider {

	/**
	 * The component in wizard display model is located directly on the parent item, so we can directly take the
	 * {@code dmkTableEntry}
	 */
	@Override
	public Comparator<WizardDisplayInfoDTO.RowItemDTO> newComparator(WizardDisplayModelItem.ProtectedMap dataModel) {
		// Wizard rows are ordered by the same rules as expert rows; only the source of the row key
		// differs.
		return new BaseComparator<WizardDisplayInfoDTO.RowItemDTO>(dataModel) {
			@Override
			protected String getRowDMK(WizardDisplayInfoDTO.RowItemDTO rowItem) {
				return rowItem.getDmkTableEntry();
			}
		};
	}

	/**
	 * The expert display model row carries its data model key directly.
	 */
	@Override
	public Comparator<ExpertDisplayInfoDTO.TableDTO.RowDTO> newComparator(ExpertDisplayModel.ProtectedMap dataModel) {
		return new BaseComparator<ExpertDisplayInfoDTO.TableDTO.RowDTO>(dataModel) {
			@Override
			protected String getRowDMK(ExpertDisplayInfoDTO.TableDTO.RowDTO rowItem) {
				return rowItem.getDataModelKey();
			}
		};
	}

	/**
	 * Base comparator implementation that uses the same comparison algorithm for all implementations needed, abstracting
	 * away how the row key is obtained.
	 */
	private abstract class BaseComparator<R> implements Comparator<R> {

		/**
		 * Values are read from this map again on every comparison, so changes between sorts are
		 * picked up.
		 */
		final Map<String, ModelItemDTO> dataModel;

		BaseComparator(Map<String, ModelItemDTO> dataModel) {
			this.dataModel = dataModel;
		}

		/**
		 * Returns the data model key of the given row
		 */
		abstract String getRowDMK(R rowItem);

		@Override
		public int compare(R rowItem1, R rowItem2) {
			// Each comparison looks both rows up anew; a null row key throws.
			Entry entry1 = Entry.load(dataModel, getRowDMK(rowItem1));
			Entry entry2 = Entry.load(dataModel, getRowDMK(rowItem2));
			return entry1.compareTo(entry2);
		}

	}

	/**
	 * Represents a row of the titres table, which can be sorted as needed
	 */
	public static class Entry implements Comparable<Entry> {

		private final String rowDMK;

		/**
		 * Position in the fortune type list; sorts before appartenance.
		 */
		private final Integer typePos; // may be null

		private final Integer appartenancePos; // may be null

		private final String designation; // may be null

		private Entry(String rowDMK, Integer typePos, Integer appartenancePos, String designation) {
			this.rowDMK = rowDMK;
			this.typePos = typePos;
			this.appartenancePos = appartenancePos;
			this.designation = designation;
		}

		/**
		 * Reads the type position, appartenance position and designation stored under the row key
		 * in the titres table.
		 */
		public static Entry load(@Nonnull Map<String, ModelItemDTO> dataModel, @Nonnull String rowDMK) {
			if (dataModel == null) {
				throw new NullPointerException("Data model cannot be null.");
			}
			if (rowDMK == null) {
				throw new NullPointerException("Row data model key cannot be null.");
			}

			return new Entry(
				rowDMK,
				DataModelUtil.getValue(dataModel, Integer.class, EngineUtil.mergeModelKey("Titres.Divers.DiversTable.TypeDeFortunePosition", rowDMK)),
				DataModelUtil.getValue(dataModel, Integer.class, EngineUtil.mergeModelKey("Titres.Divers.DiversTable.AppartenancePosition", rowDMK)),
				DataModelUtil.getValue(dataModel, String.class, EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Designation", rowDMK))
			);
		}


		@Nonnull
		public String getRowDMK() {
			return rowDMK;
		}

		@Override
		public int compareTo(@Nonnull Entry that) {
			int cmp;

			// Ordering is by type position, then appartenance position, then designation; a
			// missing value sorts before any present one at each level.
			cmp = nullSafeCompare(this.typePos, that.typePos);
			if (cmp == 0) {
				cmp = nullSafeCompare(this.appartenancePos, that.appartenancePos);
			}
			if (cmp == 0) {
				// The collator is built for each tie on both positions, so designations sort by
				// the default locale's rules rather than by character codes.
				Collator collator = Collator.getInstance(GeConstants.DEFAULT_LOCALE);
				// A null designation gives a null key, which sorts first through nullSafeCompare.
				cmp = nullSafeCompare(collator.getCollationKey(this.designation), collator.getCollationKey(that.designation));
			}

			return cmp;
		}

		/**
		 * Compares two possibly null values, where null sorts first
		 */
		private <T extends Comparable<T>> int nullSafeCompare(T o1, T o2) {
			// Two nulls compare equal, so such rows keep their order under a stable sort.
			if (o1 == null) {
				return (o2 == null) ? 0 : -1;
			}
			else {
				return (o2 != null) ? o1.compareTo(o2) : 1;
			}
		}

	}

}
