package ch.fendenix.tax.common.engine.wizarddisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.ModelRoot;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.WizardModelVisitor;
import ch.fendenix.tax.common.engine.wizarddisplay.items.Form;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class WizardDisplayModel {

    public static final int TMO_STATE_RELEASED = 100;

	private List forms = null;  // Forms
    
	/**
	 * ctor used by the xml factory
	 */
	public WizardDisplayModel(List forms){
		this.forms = forms;
	}
    
	
	public void initializeWizardDisplayModel(Map logicModelItems, Map wizardDisplayModelItems) throws InvalidModelException {
        if (forms!=null) {
            for (Iterator iterator = forms.iterator(); iterator.hasNext();) {
                Form element = (Form) iterator.next();
                // Each form is registered under its name before it is initialized, so a later form
                // with the same name replaces the earlier entry.
                wizardDisplayModelItems.put(element.getName(), element);
                element.initializeWizardDisplayModel(logicModelItems, wizardDisplayModelItems);
            }
        }
    }


	/**
	 * Hands every item of the forms to the visitor, parents before children.
	 */
	public void visit(WizardModelVisitor visitor) {
		if (forms != null) {
			for (Iterator iterator = forms.iterator(); iterator.hasNext();) {
				((WizardDisplayModelItem) iterator.next()).accept(visitor);
			}
		}
	}

	/**
	 * Returns the wizard navigations as a list of NavigationsItemDTOs for a given data model key
	 * @param dataModel 			the current data model
	 * @param dataModelKey			the selected data model key
     * @param tmoState              the selected tmo data state
	 * @param caller                the type of user that queried this object
	 * @return Returns the wizard navigations as a list of NavigationsItemDTOs for a given data model key
     *         returns null if no matching module or table item or no top level navigation items have been found
	 */
    public List getNavigationsInfo(Map logicModelItems, WizardDisplayModelItem.ProtectedMap dataModel, ModelRoot tmoRoot, String dataModelKey, int tmoState, int caller) {
        List result = null;
        // The logic model is keyed without table indices, so indexed keys are stripped before the
        // lookup; the full key is kept for merging into data model keys.
        LogicModelItem current = (LogicModelItem)logicModelItems.get(EngineUtil.removeTableIndices(dataModelKey));
        if (!(current instanceof LogicModelItem.ModuleItem)  &&  !(current instanceof LogicModelItem.TableItem)) {
            // When the key points at a field rather than a module or table, its last key part is
            // dropped to reach the enclosing item.
            current = (LogicModelItem)logicModelItems.get(EngineUtil.removeLastKeyPart(EngineUtil.removeTableIndices(dataModelKey)));
        }
        // Any other item type, or a key unknown to the logic model, leaves result null.
        if (current instanceof LogicModelItem.ModuleItem  ||  current instanceof LogicModelItem.TableItem) {
            List topLMIs = null;
            // go up until top level
            Object parent = current.getParent();
            // Climbs past nested modules only; the first non-module ancestor decides where the
            // top-level list comes from: the model's modules at the root, or the children of an
            // enclosing table.
            while (parent instanceof LogicModelItem.ModuleItem) {
                parent = ((LogicModelItem)parent).getParent();
            }
            if (parent == null) {
                topLMIs = tmoRoot.getLogicModel().getModuls();
            }
            if (parent instanceof LogicModelItem.TableItem) {
                topLMIs = ((LogicModelItem)parent).getChildren();
            }
            if (topLMIs != null) {
                result = getChildNavigationItems(dataModel, topLMIs, current, dataModelKey, tmoState, caller);
            }
        }
        return result;
    }


    private List getChildNavigationItems(WizardDisplayModelItem.ProtectedMap dataModel, List childLMIs, LogicModelItem current, String dataModelKey, int tmoState, int caller) {
        List result = new ArrayList();
        if (childLMIs == null) {
            return result;
        }
        for (Iterator iterator = childLMIs.iterator(); iterator.hasNext();) {
            LogicModelItem lmi = (LogicModelItem)iterator.next();
            if (lmi instanceof LogicModelItem.ModuleItem) {
                String navItemDMK = EngineUtil.mergeModelKey(lmi.getName(), dataModelKey);
                ModelItemDTO dto = dataModel.getWithoutTouch(navItemDMK);
                // getWithoutTouch never returns null, so the dto null check below never fails; a
                // missing key yields state 3, so only items stored with state 12 are left out of
                // the navigation.
                if (dto.getState() != ModelItemDTO.STATE_DISABLED) {
                    List childNavItems = null;
                    // Children are built only for modules whose name is a prefix of the current
                    // item's name, so only the branch leading to the current item is expanded;
                    // others get null children.
                    if (current.getName().startsWith(lmi.getName())) {
                        childNavItems = getChildNavigationItems(dataModel, lmi.getChildren(), current, dataModelKey, tmoState, caller);
                    }
                    if (dto != null) {
                        int state = dto.getState();
                        if (isTransparentModule(lmi, tmoState))  { // navigation point transparent?
                            // A transparent module keeps its navigation entry but is shown with
                            // state 11, the same state that isSelectableItem skips for previous
                            // and next.
                            state = ModelItemDTO.STATE_TRANSPARENT;
                        }
                        if (!isDisabledModule(lmi, caller))  {
                            WizardDisplayInfoDTO.NavigationsItemDTO navigationItem = new WizardDisplayInfoDTO.NavigationsItemDTO(navItemDMK, ((LogicModelItem.ModuleItem)lmi).getTitle(), state, 
                                                                                                                                 current.getName().equals(lmi.getName()), childNavItems);
                            result.add(navigationItem);
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Checks if a navigation item for a given caller should be disabled, as configured in the wizard display logic model
     * @return  true, if the lmi should be disabled
     */
    private boolean isDisabledModule(LogicModelItem lmi, int caller) {
        boolean result = false;
        if (lmi instanceof LogicModelItem.ModuleItem) {
            LogicModelItem.ModuleItem module = (LogicModelItem.ModuleItem)lmi;
            // Both flags are checked independently, so a module with both set is disabled for
            // caller 1 and for caller 2; other caller values never disable it.
            if (module.isDisabledIfCd())  {
                if (caller == Engine.CALLER_CD) {
                    result = true;
                }
            }
            if (module.isDisabledIfOnline())  {
                if (caller == Engine.CALLER_ONLINE) {
                    result = true;
                }
            }
        }
        return result;
    }


	/**
	 * Checks if a navigation item in the wizard display logic model should be transparent in the navigation,
     * as configured in the wizard display logic model
	 * @param lmi    the model item that should be checked
	 * @return  true, if the lmi should be transparent
	 */
    private boolean isTransparentModule(LogicModelItem lmi, int tmoState) {
        boolean result = false;
        if (lmi instanceof LogicModelItem.ModuleItem) {
            LogicModelItem.ModuleItem module = (LogicModelItem.ModuleItem)lmi;
            // The conditions are ORed: any one matching flag makes the module transparent. With
            // both released flags set, a module is transparent in every tmo state.
            if (module.isTransparentIfNotReleasable()) {
                if (ModelItemDTO.isMoreImportantState(tmoState, ModelItemDTO.STATE_WARNING)) {
                    result = true;
                }
            }
            if (module.isTransparentIfNotReleased()) {
                // Only the exact value TMO_STATE_RELEASED (100) counts as released; any other
                // tmoState is treated as not released.
                if (tmoState != TMO_STATE_RELEASED) {
                    result = true;
                }
            }
            if (module.isTransparentIfReleased()) {
                if (tmoState == TMO_STATE_RELEASED) {
                    result = true;
                }
            }
        }
        return result;
    }


	/**
	 *  Finds the merged model key for the form meant for the ---back button
	 *  Normally this returns the name of the module containing the TableItem within the path
	 *  The dataModelKey is used to determine the right table row
	 * 
	 * @return returns the next form to show (for the ---back-button)
	 */
	public String getBack(String dataModelKey, Map logicModelItems){
			// get corresponding logic model item
		LogicModelItem logicModelItem = (LogicModelItem)logicModelItems.get(EngineUtil.removeTableIndices(dataModelKey));

		if (!(logicModelItem instanceof LogicModelItem.ModuleItem)) {
			return null; // only ModuleItems are valid
		}

			// iterate over the parents until the parent is a table element
			// and then return the key of the module containing it
		LogicModelItem current = logicModelItem;
		while (current.getParent() != null){
			// Returns at the first table ancestor, so for nested tables the innermost one wins;
			// the table's parent is cast to LogicModelItem and its name is used as the module
			// name.
			if (current.getParent() instanceof LogicModelItem.TableItem){
					// merge the name of the table's module and the data model key
				String modulName = ((LogicModelItem)((LogicModelItem.TableItem)current.getParent()).getParent()).getName();
				return EngineUtil.mergeModelKey(modulName, dataModelKey);
			}
			current = current.getParent();
		}
			// nothing found at the parents
		return null;
	}
    

	/**
	 * Finds the merged model key for the form meant for the 'previous' button
	 * in the HMI. The key will identify the previous form in the dataModel.
	 * Normally this returns only the name of the selectable module item before the current item. 
	 *
	 * @param dataModelKey Cannot be null
	 * 
	 * @return returns the previous form to show (for the 'previous' button) 
	 * or null if there wasn't a form to show before; null is returned also if currently there is no active form
	 */
	public String getPrev(String dataModelKey, WizardDisplayModelItem.ProtectedMap dataModel, Map logicModelItems, int tmoState, int caller){
		// get corresponding logic model item
		LogicModelItem logicModelItem = (LogicModelItem)logicModelItems.get(EngineUtil.removeTableIndices(dataModelKey));

		if (!(logicModelItem instanceof LogicModelItem.ModuleItem)) {
			return null; // only ModuleItems are valid
		}

        // iterate over the preceding entries until a selectable module is found or no more entries exist
        LogicModelItem result = logicModelItem.getPreviousItem();
        // Walks backwards through the logic model order, skipping unselectable items; null means
        // nothing selectable precedes the current item.
        while (result != null  &&  !isSelectableItem(dataModel, result, dataModelKey, tmoState, caller)) {
            result = result.getPreviousItem();
        }
        
		return (result != null) ? EngineUtil.mergeModelKey(result.getName(), dataModelKey) : null;
	}

    
    /** 
     * Helper method for getPrev() and getNext(): an item is selectable if it is neither
     * transparent nor disabled and neither it nor any of its parents has state 11 or 12
     */
    private boolean isSelectableItem(WizardDisplayModelItem.ProtectedMap dataModel, LogicModelItem lmi, String dataModelKey, int tmoState, int caller) {
        boolean result = false;
        if (!isTransparentModule(lmi, tmoState)  &&  !isDisabledModule(lmi, caller)) {
            result = true;
            // Checks the item and every ancestor in the data model; one ancestor with state 11 or
            // 12 makes the whole subtree unselectable.
            while (lmi != null) {
                String dmk = EngineUtil.mergeModelKey(lmi.getName(), dataModelKey);
                ModelItemDTO miDTO = dataModel.getWithoutTouch(dmk);
                int state = miDTO.getState();
                // Missing keys read as state 3 through getWithoutTouch, so absent data never
                // blocks selection.
                if (state == ModelItemDTO.STATE_TRANSPARENT  ||  state == ModelItemDTO.STATE_DISABLED) {
                    result = false;
                    break;
                }
                lmi = lmi.getParent();
            }
        }
        return result;
    }

    

    /**
     * Finds the merged model key for the form meant for the 'next' button in the HMI.
     * The key will identify the next form in the dataModel.
     * 
     * @param dataModelKey Cannot be null
     * 
     * @return returns the next form to show, or null there wasn't a matching one
  	 *  	 returns null also if currently there is no active form
     */
    public String getNext(String dataModelKey, WizardDisplayModelItem.ProtectedMap dataModel, Map logicModelItems, int tmoState, int caller) {
        // get corresponding logic model item
        LogicModelItem logicModelItem = (LogicModelItem)logicModelItems.get(EngineUtil.removeTableIndices(dataModelKey));
        if (!(logicModelItem instanceof LogicModelItem.ModuleItem)) {
            return null; // only ModuleItems are valid
        }
        // iterate over the following entries until a selectable module is found or no more entries exist
        LogicModelItem result = logicModelItem.getNextItem();
        // Same skipping rule as getPrev, walking forward through the logic model order.
        while (result != null  &&  !isSelectableItem(dataModel, result, dataModelKey, tmoState, caller)) {
            result = result.getNextItem();
        }
        return (result != null) ? EngineUtil.mergeModelKey(result.getName(), dataModelKey) : null;
    }

    

	/**
	 * Factory for the Wizard-Display-Model
	 */
	public static class XMLFactory implements ElementParser {

		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
			List elements = element.getChildren();
			// With no child elements the list stays null and the model is built with null forms,
			// which initializeWizardDisplayModel tolerates.
			List childItems = (elements.size() > 0) ? new ArrayList() : null;
			for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
				Element subElement = (Element)iterator.next();
				try {
					ElementParser parser = factory.getParser(subElement.getName());
					ClassObjectPair cop = parser.parse(subElement, factory);
					Object ref = cop.getObject();
					// Only Form children are accepted; any other parsed object aborts parsing of
					// the whole model.
					if(ref instanceof Form) {
						childItems.add(ref);
					} else {
						throw new ElementParserException("invalid child element type: " + ref);
					}
				} 
				catch ( ParserNotRegisteredException pnre ) {
					throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
				}

			}
			return new ClassObjectPair(WizardDisplayModel.class, new WizardDisplayModel(childItems));
		}
	}
}//end class WizardDisplayModel
