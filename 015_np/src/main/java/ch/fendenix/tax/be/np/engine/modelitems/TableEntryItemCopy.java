package ch.fendenix.tax.be.np.engine.modelitems;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Diese Klasse kopiert Zeilenelemente einer Tabelle in Zeilenelemente einer anderen Tabelle.
 * Der Zeilenindex im Ziel ist der Zeilenindex der Quelle plus einem 'Zeilenversatz' (Offset).
 * Wird eine Zeile in der Quelltabelle gelöscht, so wird die entsprechende Zeile in der Zieltabelle gelöscht.
 * Quell- und Zielelement müssen jeweils in genau einer Tabelle liegen.
 */
public class TableEntryItemCopy extends LogicModelItem implements LogicModelItem.TableItem.TableEventListener {
	/**
	 * Der Offset (Zeilenoffset) zwischen Quell- und Zielmodel
	 */
	int offset;

	/** 
	 * Der Pfad zum zu kopierenden Zeilenelement der Quelltabelle.
	 */
	private Reference sourceItem;
	
	/**
	 * Der Pfad zum Zeilenelement der Zieltabelle.
	 */
	private Reference targetItem;
	
	/**
	 * Die Tabelle, die sourceItem enthält.
	 */
	private LogicModelItem sourceTable;
	
	/**
	 * Die Tabelle, die targetItem enthält.
	 */
	private LogicModelItem targetTable;




	/**
	 * Optionales Constraint in der sourceTable. Wenn false, wird target gelöscht. 
	 */
	private Reference constraintItem = null;	
	

	/**
	 * Konstruktor ohne Constraint.
	 * @param name der Name der zu erstellenden Instanz
	 * @param offset der Zeilenoffset zwischen Quell- und Zieltabelle
	 * @param sourceItem der Pfad des Quell-Items
	 * @param targetItem der Pfad des Ziel-Items
	 */
	public TableEntryItemCopy(String name,
			int offset,
			Reference sourceItem,
			Reference targetItem) {
		super(name, null, null, true, "false", true, false);
		this.offset = offset;
		this.sourceItem = sourceItem;
		this.targetItem = targetItem;
	}
	
	/**
	 * Konstruktor 
	 * @param name der Name der zu erstellenden Instanz
	 * @param offset der Zeilenoffset zwischen Quell- und Zieltabelle
	 * @param sourceItem der Pfad des Quell-Items
	 * @param targetItem der Pfad des Ziel-Items
	 * @param constraintItem das Constraint-Item (source). Wenn false, dann wird target gelöscht.
	 */
	public TableEntryItemCopy(String name,
			int offset,
			Reference sourceItem,
			Reference targetItem,
			Reference constraintItem) {
		super(name, null, null, true, "false", true, false);
		this.offset = offset;
		this.sourceItem = sourceItem;
		this.targetItem = targetItem;
		this.constraintItem = constraintItem;
	}

	
	

	
	/**
	 * {@inheritDoc}
	 */
	protected void additionalInitializeReferences(Map logicModel)
			throws InvalidModelException {
		super.additionalInitializeReferences(logicModel);
		
		sourceItem.registerListenerOnReference(logicModel, this, true);
		
		// The target is only resolved and not listened to, so writes to the target never trigger
		// this item.
		targetItem.initializeReference(logicModel, this, true);
		
		// bestimme ob sourceItem in einer Tabelle verwaltet wird.
		LogicModelItem parent = sourceItem.getReference().getParent();
		// sourceItem muss in genau einer Tabelle liegen
		while(parent != null) {
			if(parent instanceof TableItem) {
				if(this.sourceTable != null) {
					throw new InvalidModelException("the source argument ("+
							sourceItem.getName()+") of "+
							"TableEntryItemCopy ("+
							this.getName()+") is defined within multiple table structures");
				}
				sourceTable = parent;
			}
			parent = parent.getParent();
		}
		if(this.sourceTable == null) {
			throw new InvalidModelException("the source argument ("+
					sourceItem.getName()+") of "+
					"TableEntryItemCopy ("+
					this.getName()+") is defined outside of table structures");
		}
		((TableItem)sourceTable).addTableEventListener(this);
		
		// Zielelement muss in Tabelle liegen ! 
		parent = targetItem.getReference().getParent();
		while(parent != null) {
			if(parent instanceof TableItem) {
				if(this.targetTable != null) {
					throw new InvalidModelException("the target argument ("+
							targetItem.getName()+") of "+
							"TableEntryItemCopy ("+
							this.getName()+") is defined within multiple table structures");
				}
				targetTable = parent;
			}
			parent = parent.getParent();
		}
		if(this.targetTable == null) {
			throw new InvalidModelException("the target argument ("+
					targetItem.getName()+") of "+
					"TableEntryItemCopy ("+
					this.getName()+") is defined outside of table structures");
		}
		
		
		if(constraintItem != null) {
			constraintItem.registerListenerOnReference(logicModel, this, true);
		}
	
	}
	

	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dataChanged(ProtectedMap dataModel, String dataModelKey,
			ModelItemDTO oldValue, ModelItemDTO newValue,
			String changedEventsOnlyOutsideOfThisTable) {
		// A removed value (null) is handled through onTableEntryRemove, not here.
		if(newValue == null) {
			return;
		}
		if(changedEventsOnlyOutsideOfThisTable != null) {
			if(dataModelKey.startsWith(changedEventsOnlyOutsideOfThisTable)) {
				return;
			}
		}
		

		// The source row index is taken from the key, e.g. "tab1.3.text" with table "tab1" gives
		// 3.
		Integer index = getTableEntryIndex(dataModelKey, sourceTable.getName());
		// Checke Constraint, falls kein Constraint gesetzt ist, gilt, als wär's erfüllt.
		// ist das Constraint nicht erfüllt, lösche Zielzeile.
		if(this.constraintItem != null) {
			String constraintDMK = EngineUtil.mergeModelKey(constraintItem.getName(), dataModelKey);
			ModelItemDTO constraintDTO = dataModel.get(constraintDMK);
			// Only an explicit FALSE deletes the target row; a missing or null constraint counts
			// as satisfied.
			if(constraintDTO != null && Boolean.FALSE.equals(constraintDTO.getValue())) {
				targetTable.deleteValue(dataModel, this.targetTable.getName()+"."+(index+this.offset));
				return;
			}
		}
		
		
		if(index != null) {
			String sourceDMK = EngineUtil.mergeModelKey(sourceItem.getName(),dataModelKey);
			ModelItemDTO sourceDTO = dataModel.get(sourceDMK);
			if(sourceDTO != null) {
				// The target key is rebuilt by putting index+offset after the table-name prefix,
				// e.g. target "tab2.x" (a logic model name, without row index), index 3, offset 1
				// gives "tab2.4.x".
				int position = targetTable.getName().length()+1;
				StringBuffer newDMK = new StringBuffer();
				newDMK.append(targetItem.getName().substring(0, position));
				newDMK.append(index+offset);
				newDMK.append(targetItem.getName().substring(position-1));
				targetItem.getReference().setValue(dataModel,
						newDMK.toString(), sourceDTO,
						changedEventsOnlyOutsideOfThisTable);
			}
		}
	}
	
	/**
	 * Extrahiert aus dem tableEntryItem Namen den Index. 
	 * @param dmk ein relativer dmk z.B. innerhalb des targetItems
	 * @param tableItemName der relative Tabellen Item Name
	 * @return z.B. <code>
	 * getTableEntryIndex("tab1.3.text", "tab1");
	 * liefert 3</code>
	 */
	private Integer getTableEntryIndex(String dmk, String tableItemName) {
		Integer result = null;
		int begin = tableItemName.length()+1;
		// Returns null unless the key contains a dot after the index; a non-numeric index is only
		// printed and also gives null.
		if(dmk.length() > begin) {
			int end = dmk.indexOf(".", begin);
			if(end > begin) {
				String s = dmk.substring(begin, end);
				try {
					result = Integer.valueOf(s);
				} catch (NumberFormatException nfe) {
					// sollte nicht vorkommen
					nfe.printStackTrace();
				}
			}
		}
		return result;
	}
	
	

	public void onTableEntryAdd(LogicModelItem source, ProtectedMap dataModel, String tableDMK, String index) {
	}

	public void onTableEntryRemove(LogicModelItem source, ProtectedMap dataModel, String tableDMK, String index) {
		// The same offset as in dataChanged keeps the deleted target row aligned with the source
		// row.
		int i = Integer.parseInt(index);
		this.targetTable.deleteValue(dataModel, this.targetTable.getName()+"."+(i+this.offset));
	}
	
	
}
