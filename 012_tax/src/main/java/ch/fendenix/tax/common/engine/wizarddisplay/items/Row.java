/*
 * Models one row of a wizard section: an optional help item plus a list of column items, shown
 * only when its state keys and visibility keys allow it. The XMLFactory parses the child elements
 * and the "help", "state", "invisible-if-true" and "invisible-if-false" attributes. The
 * constructor splits the comma-separated key attributes into lists.
 * additionalInitializeWizardDisplayModel checks that each of those keys exists in the logic model.
 * getFormInfo then evaluates state and visibility against the data model and collects column DTOs,
 * filtered by the column definitions of the parent, which must be a Section because it is cast to
 * one.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;

public class Row extends WizardDisplayModelItem {
	private Help help;
	private List cols;
	
	/**
	 * Trimmed keys taken from comma-separated attributes; each list stays null when its attribute
	 * is absent.
	 */
	private List stateKeyList;
	private List invisibleIfTrueList;
	private List invisibleIfFalseList;
	
	public Row(Help help,  List cols, String stateKeys, String invisibleIfTrueKey, String invisibleIfFalseKey) {
		this.help = help;
		this.cols = cols;

		// For example "a, b" yields ["a","b"]. An empty state string leaves the list null, while
		// an empty invisibility string yields an empty list that getFormInfo skips through its
		// isEmpty check.
		if (stateKeys!=null && stateKeys.length()>0) {
			stateKeyList = new ArrayList();
			
			StringTokenizer st = new StringTokenizer(stateKeys, ",");
			while (st.hasMoreTokens()) { 
				stateKeyList.add(st.nextToken().trim()); 
			} 
		}

		if(invisibleIfTrueKey!=null) {
			invisibleIfTrueList = new ArrayList();
			StringTokenizer invisibleIfTrueTokenizer = new StringTokenizer(invisibleIfTrueKey, ",");
			while(invisibleIfTrueTokenizer!=null && invisibleIfTrueTokenizer.hasMoreTokens()) {
				invisibleIfTrueList.add(invisibleIfTrueTokenizer.nextToken().trim());
			}
		}
		if(invisibleIfFalseKey!=null) {
			invisibleIfFalseList = new ArrayList();
			StringTokenizer invisibleIfFalseTokenizer = new StringTokenizer(invisibleIfFalseKey, ",");
			while(invisibleIfFalseTokenizer!=null && invisibleIfFalseTokenizer.hasMoreTokens()) {
				invisibleIfFalseList.add(invisibleIfFalseTokenizer.nextToken().trim());
			}
		}		
		initializeParent();
	}


	public List<WizardDisplayModelItem> getCols() {
		return cols;
	}



	public List getChildren() {
		List result = new ArrayList();
		if (help!=null) { result.add(help); }
		if (cols!=null) { result.addAll(cols); }
		// null rather than an empty list marks a row without help and columns, which getFormInfo
		// treats as an empty row.
		if (result.size()==0) {	result = null; }
		return result;
	}

	/**
	 * Every state and visibility key must name an existing logic-model item; the first missing one
	 * aborts with InvalidModelException.
	 */
	public void additionalInitializeWizardDisplayModel(Map logicModelItems) throws InvalidModelException {
		if (stateKeyList!=null) {
			Iterator i = stateKeyList.iterator();
			while (i.hasNext()) {
				Object key = i.next(); 
				if (logicModelItems.get(key)==null) {
					throw new InvalidModelException("invalid state-reference in Row (key="+key+")");
				} 
			}			
		}
		if (invisibleIfTrueList!=null) {
			Iterator invisibleIfTrueIterator = invisibleIfTrueList.iterator();
			while (invisibleIfTrueIterator.hasNext()) {
				String key = (String)invisibleIfTrueIterator.next();
				if (logicModelItems.get(key)==null) {
					throw new InvalidModelException("invalid invisibleIfTrueKey-reference in Row (key="+key+")");
				}
			}
		}
		if (invisibleIfFalseList!=null) {
			Iterator invisibleIfFalseIterator = invisibleIfFalseList.iterator();
			while (invisibleIfFalseIterator.hasNext()) {
				String key = (String)invisibleIfFalseIterator.next();
				if (logicModelItems.get(key)==null) {
					throw new InvalidModelException("invalid invisibleIfFalseKey-reference in Row (key="+key+")");
				}
			}
		}
	}


	/**
	 * this method loops through all children cols and collects all cols, that return a form info, too.
	 * with this process, it is possible to filter colDefs...
	 */
	public Object getFormInfo(ProtectedMap dataModel, String key) {
		
		// An empty row still produces a DTO with STATE_OK and no key, columns or help.
		if (this.getChildren()==null) {
			return new WizardDisplayInfoDTO.RowItemDTO(new Long(getUniqueItemIdentifier()), ModelItemDTO.STATE_OK, null, null, null, false);
		}
				
		//create int[] with the size of colDefs and mark each col as available (1) or not (0)
		int[] coldefs = new int[((Section)this.getParent()).getColdefs().size()];
		for (int i=0; i<((Section)this.getParent()).getColdefs().size(); i++) {
			ColDef element = ((Section)this.getParent()).getColdefs().get(i);
			coldefs[i] = (element.getFormInfo(dataModel, key)==null) ? 0 : 1;
		}

		WizardDisplayInfoDTO.HelpItemDTO helpDTO = null;
		if (help!=null) {
			Object formInfo = help.getFormInfo(dataModel, key);
			if (formInfo!=null) {
				helpDTO = (WizardDisplayInfoDTO.HelpItemDTO)formInfo;				
			}
		}
		
		
		//analyse state (among all keys)
		//ok (1) => initial state
		//invisible (12) => after processing all keys: return null
		int state = ModelItemDTO.STATE_OK;
		// A key with no data-model entry forces STATE_DISABLED; otherwise hasMoreImportantState
		// decides whether the key's state replaces the current one.
		if (stateKeyList!=null) {                                       
			Iterator i = stateKeyList.iterator();
			while (i.hasNext()) {
				ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(i.next().toString(), key));
				if (miDTO==null) {
					state = ModelItemDTO.STATE_DISABLED;
				} else if (miDTO.hasMoreImportantState(state)) {
					state = miDTO.getState();
				}
			}
		}
		// A disabled state hides the whole row.
		if (state==ModelItemDTO.STATE_DISABLED) {
			return null;
		}

		// The row is hidden when any key has no entry or value, a number whose intValue is
		// non-zero, or Boolean true. For example 2 hides it, while 0.5 truncates to 0 and keeps it
		// visible; values of other types never hide the row.
		if (invisibleIfTrueList != null && !invisibleIfTrueList.isEmpty()) {
			Iterator invisibleIfTrueIterator = invisibleIfTrueList.iterator();
			while (invisibleIfTrueIterator.hasNext()) {
				String invisibleIfTrueKey = (String) invisibleIfTrueIterator.next();
				ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(invisibleIfTrueKey, key));
				if (miDTO == null || miDTO.getValue() == null) {
					return null;
				} else {
					if (miDTO.getValue() instanceof Number) {
						if (((Number) miDTO.getValue()).intValue() != 0) {
							return null;
						}
					} else if (miDTO.getValue() instanceof Boolean) {
						if ((Boolean) miDTO.getValue()) { 
							return null;
						}
					}								
				}				
			}			
		}
		
		// Mirror of the check above: a missing entry or value, a number whose intValue is 0 (so
		// 0.4 counts as zero), or Boolean false hides the row.
		if (invisibleIfFalseList != null && !invisibleIfFalseList.isEmpty()) {
			Iterator invisibleIfFalseIterator = invisibleIfFalseList.iterator();
			while (invisibleIfFalseIterator.hasNext()) {
				String invisibleIfFalseKey = (String) invisibleIfFalseIterator.next();
				ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(invisibleIfFalseKey, key));
				if (miDTO == null || miDTO.getValue() == null) {
					return null;
				} else {
					if (miDTO.getValue() instanceof Number) {
						if (((Number) miDTO.getValue()).intValue() == 0) {
							return null;
						}
					} else if (miDTO.getValue() instanceof Boolean) {
						if (!(Boolean) miDTO.getValue()) {
							return null;
						}
					}								
				}				
			}			
		}
		
		
		// Only columns whose definition slot is 1 and whose own form info is non-null are
		// collected, in their original order.
		List colsDTO = new ArrayList();
		for (int i=0; cols!=null && i<cols.size(); i++) {
			if (coldefs[i]==1) {
				WizardDisplayModelItem element = (WizardDisplayModelItem)cols.get(i);
				Object formInfo = element.getFormInfo(dataModel, key);
				if (formInfo!=null) {
					colsDTO.add(formInfo);
				} 
			} 
		}
		// A row whose columns all dropped out is hidden rather than shown empty.
		if (colsDTO.size()==0) {
			return null;
		} 
		
		// The DTO carries the aggregated state from the state keys and the row key passed in.
		return new WizardDisplayInfoDTO.RowItemDTO(new Long(getUniqueItemIdentifier()), state, key, colsDTO, helpDTO, false);		
	}

	protected void print() {
		System.out.println("Row - state="+stateKeyList);
	}
	
	
	static public class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
			List elements = element.getChildren();
			// childItems stays null when there are no child elements, so a row without children
			// gets null cols.
			List childItems = (elements.size()>0) ? new ArrayList() : null;
			Help help = null;
			Iterator i = elements.iterator();
			while (i.hasNext()) {
				Element subElement = (Element)i.next();
				
				try {
					String subElementName = subElement.getName();
					ElementParser parser = factory.getParser(subElementName);
					ClassObjectPair cop = parser.parse(subElement, factory);
					Object ref = cop.getObject();
				
					if (ref instanceof Help) {
						help = (Help)ref; 
					} else if (ref instanceof Label || ref instanceof Link || ref instanceof Item || ref instanceof Button || ref instanceof Table) {
						childItems.add(ref);
					} else {
						throw new ElementParserException("invalid child element type: "+ref);
					}
				} catch(ParserNotRegisteredException pnre) {
					throw new ElementParserException("could not locate parser for "+subElement.getName(), pnre);
				} 
			}
			
			// The "help" attribute takes precedence over any Help child element.
			if (element.getAttribute("help")!=null) {
				help = new Help(element.getAttributeValue("help"));
			}
			
			Row row = new Row(help, childItems, element.getAttributeValue("state"), element.getAttributeValue("invisible-if-true"), element.getAttributeValue("invisible-if-false"));
			return new ClassObjectPair(Row.class, row);
		}
			
	}
	
}
