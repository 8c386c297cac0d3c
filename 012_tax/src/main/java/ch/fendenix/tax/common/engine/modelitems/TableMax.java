/*
 * Keeps a computed field equal to the largest value of one table column, over Long, Double or Date
 * entries, skipping nulls. The field is wired as a listener on the watched column's reference, so
 * the engine calls dataChanged whenever a cell changes. dataChanged walks every row index stored
 * in the table's entry, folds the column values through max, and writes the result through the
 * parent setValue. Direct writes to the field are ignored, so this recomputation is its only
 * source of values. XMLFactory builds the item from an XML element and its validator children.
 */
package ch.fendenix.tax.common.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Berechnetes Feld, welches das Maximum einer Spalte in einer Tabelle enthält. Dabei können sämtliche Daten-Typen
 * behandelt werden, für welche eine Vergleichsoperation implementiert ist. (Long, Double, Date)
 * null - Werte werden ignoriert.
 */
public class TableMax extends LogicModelItem {

	private static final Logger LOG = LoggerFactory.getLogger(TableMax.class);

	/**
	 * Reference to the watched column; it has to resolve in the logic model when
	 * additionalInitializeReferences runs, or no change events reach this item.
	 */
	private final Reference relRef;

	public TableMax(@Nonnull final String name, @Nonnull final String persistenceKeyTemplate,
		@Nonnull final Reference relRef) {
		super(name, null, persistenceKeyTemplate, true, "false", false, false);
		this.relRef = relRef;
	}

	@Override
	public void additionalInitializeReferences(@Nonnull final Map<String, LogicModelItem> logicModel)
		throws InvalidModelException {
		// Registering this item as a listener is what makes dataChanged fire when the referenced
		// column changes.
		relRef.registerListenerOnReference(logicModel, this, true);
	}

	@Override
	public void setValue(@Nonnull final ProtectedMap dataModel, @Nonnull final String dataModelKey,
		@Nonnull final ModelItemDTO modelItemDTO, @Nullable final String changedEventsOnlyOutsideOfThisTable) {
		// direkte Werte werden ignoriert; der Wert wird in dataChanged berechnet
	}

	/**
	 * Recomputes the whole column on every event rather than comparing oldValue and newValue, so a
	 * shrinking or removed maximum is handled correctly.
	 */
	@Override
	public void dataChanged(@Nonnull final ProtectedMap dataModel, @Nonnull final String dataModelKey,
			@Nullable final ModelItemDTO oldValue, @Nullable final ModelItemDTO newValue,
			@Nullable final String changedEventsOnlyOutsideOfThisTable) {
		String maxItemKey = EngineUtil.mergeModelKey(getName(), dataModelKey);
		// Wenn wir uns innerhalb der Tabelle befinden, die wir beobachten, wollen wir nicht reagieren
		if(changedEventsOnlyOutsideOfThisTable != null && maxItemKey.startsWith(changedEventsOnlyOutsideOfThisTable)) {
			return;
		}

		// A new value that is neither Number nor Date clears the maximum to null. A null payload
		// (newValue present, value null) falls through and the maximum is recomputed.
		if(newValue != null && newValue.getValue() != null && !(newValue.getValue() instanceof Number) && !(newValue.getValue() instanceof Date)) {
			if(newValue.getValue() != null) {
				LOG.error("unsupported datatype to compare: " + newValue.getValue().getClass());
			}
			superSetValue(dataModel, maxItemKey, new ModelItemDTO(null), changedEventsOnlyOutsideOfThisTable);
			return;
		}

		// dataModelKey pointet in dasjenige Feld in welches gerade geschrieben wurde. holen wir allsfällige Tabellendaten
		String colName = EngineUtil.getLastKeyPart(dataModelKey);
		String tableDMK = EngineUtil.getTableDataModelKey(dataModelKey);
		ModelItemDTO tableDTO = dataModel.get(tableDMK);
		assert tableDTO.getValue() instanceof Set : "Value of a tableDTO must be a Set";
		@SuppressWarnings("unchecked") Set<String> tableIndices = (Set<String>)tableDTO.getValue();
		// An empty or null index set writes null as the maximum, so a table without rows has no
		// maximum.
		if(tableIndices != null && tableIndices.size() > 0) {
			Object max = null;
			for(String index : tableIndices) {
				// Example: table key t, indices {a, b, c} and column amount give keys t.a.amount,
				// t.b.amount and t.c.amount; with values 3L, null and 7L the fold yields 3L, then
				// 3L, then 7L.
				String tableEntryDMK = tableDMK + "." + index + "." + colName;
				ModelItemDTO tableEntryDTO = dataModel.get(tableEntryDMK);
				// A row without a cell for this column is skipped like a null value.
				if(tableEntryDTO != null) {
					Object entryValue = tableEntryDTO.getValue();
					max = max(max, entryValue);
				}
			}
			superSetValue(dataModel, maxItemKey, new ModelItemDTO(max), changedEventsOnlyOutsideOfThisTable);
		} else {
			LOG.debug("keine tabelleneintraege vorhanden");
			superSetValue(dataModel, maxItemKey, new ModelItemDTO(null), changedEventsOnlyOutsideOfThisTable);
		}
	}

	/**
	 * Pairwise maximum used as a fold step; null acts as the neutral element, so the first
	 * non-null value becomes the running result. Dispatch is on the type of obj2, and obj1 must
	 * have the same type, otherwise null is returned. Ties return obj2.
	 */
	private Object max(Object obj1, Object obj2) {
		if(obj1 == null){
			return obj2;
		} else if(obj2 == null){
			return obj1;
		}else if(obj2 instanceof Long) {
			if(!(obj1 instanceof Long)) {
				LOG.warn("comparing diffent objects: " + obj1.getClass() + " and " + obj2.getClass());
				return null;
			}
			Long dObj1 = (Long)obj1;
			Long dObj2 = (Long)obj2;
			if(dObj1.compareTo(dObj2) > 0) {
				return dObj1;
			} else {
				return dObj2;
			}
		} else if(obj2 instanceof Double) {
			if(!(obj1 instanceof Double)) {
				LOG.warn("comparing diffent objects: " + obj1.getClass() + " and " + obj2.getClass());
				return null;
			}
			Double dObj1 = (Double)obj1;
			Double dObj2 = (Double)obj2;
			if(dObj1.compareTo(dObj2) > 0) {
				return dObj1;
			} else {
				return dObj2;
			}
		} else if(obj2 instanceof Date) {
			if(!(obj1 instanceof Date)) {
				LOG.warn("comparing diffent objects: " + obj1.getClass() + " and " + obj2.getClass());
				return null;
			}
			Date dObj1 = (Date)obj1;
			Date dObj2 = (Date)obj2;
			// after is strict, so equal dates return obj2.
			if(dObj1.after(dObj2)) {
				return dObj1;
			} else {
				return dObj2;
			}
		} else {
			LOG.warn("unsupported datatype to compare: " + obj1.getClass() + " and " + obj2.getClass());
			return null;
		}
	}

	/**
	 * Gives dataChanged access to the parent write, which the overridden setValue in this class no
	 * longer provides.
	 */
	private void superSetValue(@Nonnull final ProtectedMap dataModel, @Nonnull final String dataModelKey,
			@Nonnull final ModelItemDTO modelItemDTO, @Nullable final String changedEventsOnlyOutsideOfThisTable) {
		super.setValue(dataModel, dataModelKey, modelItemDTO, changedEventsOnlyOutsideOfThisTable);
	}

	// ************************************************************************
	// FACTORY **
	// ************************************************************************

	public static class XMLFactory implements ElementParser {

		/**
		 * Each child element is parsed by the parser registered under its name and must yield a
		 * Validator; any other result, or a name with no registered parser, aborts parsing with an
		 * ElementParserException.
		 */
		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull final Element element, @Nonnull final ParserFactory factory)
			throws ElementParserException {
			List<Object> validators = new ArrayList<Object>();

			final List<Element> elements = element.getChildren();
			for(final Element subElement : elements) {
				try {
					final String subElementName = subElement.getName();
					final ElementParser parser = factory.getParser(subElementName);

					ClassObjectPair cop;
					cop = parser.parse(subElement, factory);

					final Object ref = cop.getObject();
					if(ref instanceof Validator) {
						validators.add(ref);
					} else {
						throw new ElementParserException("invalid child element type: " + ref);
					}

				} catch(ParserNotRegisteredException e) {
					throw new ElementParserException("could not locate parser for " + subElement.getName(), e);
				}
			}

			// The name, pKey and ref attributes map to the item's name, persistence key template
			// and watched column reference.
			final TableMax result = new TableMax(
				element.getAttributeValue("name"),
				element.getAttributeValue("pKey"),
				new Reference(element.getAttributeValue("ref"), true)
			);

			for(Object object : validators) {
				result.addValidator((Validator) object);
			}

			return new ClassObjectPair(TableMax.class, result);
		}
	}
}
