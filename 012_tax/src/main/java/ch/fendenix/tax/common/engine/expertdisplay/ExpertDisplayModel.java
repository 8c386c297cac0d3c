/*
 * Holds an expert display definition, made of form items keyed by name and an ordered list of top
 * level navigation items, and answers display requests against a data model. XMLFactory builds it
 * from the children of an XML element, parsing each child with the parser registered for that
 * child's name. The constructor then indexes every navigation item, nested ones included, by name.
 * getExpertDisplayInfo resolves a form access key, choosing a default when none is given, and
 * hands a RequestContext to the matching form item to build its DTO. ProtectedMap wraps the data
 * model so that reads of missing items can be written back through the Engine, with the resulting
 * persistence writes and table updates recorded.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.util.ExpertModelVisitor;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.UpdateResultDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.Element;

/**
 * A ExpertDisplayModel is constructed from the contents of an expert display XML definition.
 *
 */
public class ExpertDisplayModel {

  /**
   * Form items keyed by ExpertFormItem.getName(); null when the definition has no form children.
   */
  private Map formItems;
  /**
   * Top level navigation items in document order; null when the definition has no navigation
   * children.
   */
  private List mainNavigationItems;
  /**
   * Flat index of navigation items at every depth, keyed by name, used to look up form state items
   * and passed on when a form builds its DTO.
   */
  private Map allNavigationItems = new HashMap();

  public ExpertDisplayModel(Map formItems, List mainNavigationItems) {
    this.formItems = formItems;
    this.mainNavigationItems = mainNavigationItems;
    
    registerAllNavigationItems(mainNavigationItems);
  }

  /**
   * Depth first: each item is stored before its sub items are walked, so the item visited last
   * wins a duplicate name. Example: A with sub item B, followed by a top level item also named B,
   * leaves the top level one in the index.
   */
  private void registerAllNavigationItems(List navigationItems) {
    if (navigationItems == null || navigationItems.size() == 0) {
      return;
    }

    Iterator i = navigationItems.iterator();
    while (i.hasNext()) {
      ExpertNavigationItem element = (ExpertNavigationItem) i.next();
      allNavigationItems.put(element.getName(), element);
      registerAllNavigationItems(element.getSubItems());
    }
  }

  /**
   * Initializes all form items first, then the top level navigation items, passing the form map to
   * each; every item then initializes its own children recursively and becomes their parent.
   */
  public void initializeExpertDisplayModel(Map logicModelItems) throws InvalidModelException {
    if (formItems != null) {
      for (Iterator i = formItems.values().iterator(); i.hasNext(); ) {
        ExpertFormItem element = (ExpertFormItem) i.next();
        element.initializeExpertDisplayModel(logicModelItems, formItems);
      }
    }

    if (mainNavigationItems != null) {
      for (Iterator i = mainNavigationItems.iterator(); i.hasNext(); ) {
        ExpertNavigationItem element = (ExpertNavigationItem) i.next();
        element.initializeExpertDisplayModel(logicModelItems, formItems);
      }
    }
  }

  /**
   * Hands every item of the forms and of the navigation to the visitor, parents before children.
   */
  public void visit(ExpertModelVisitor visitor) {
    if (formItems != null) {
      for (Iterator i = formItems.values().iterator(); i.hasNext(); ) {
        ((ExpertDisplayModelItem) i.next()).accept(visitor);
      }
    }
    if (mainNavigationItems != null) {
      for (Iterator i = mainNavigationItems.iterator(); i.hasNext(); ) {
        ((ExpertDisplayModelItem) i.next()).accept(visitor);
      }
    }
  }

  /**
   * Returns null when there is no navigation. An unknown form key throws
   * InvalidModelItemKeyException.
   */
  public ExpertDisplayInfoDTO getExpertDisplayInfo(ProtectedMap dataModel, String key, Map logicModelItems, Locale locale, int mode) throws InvalidModelItemKeyException {
    if (mainNavigationItems == null)
      return null;

    if (key == null) {
      // One stack is shared by every item checked during the default search.
      FastStack tableIndices = new FastStack();
      // With no key, the default form is the first top level navigation item whose DTO exists, is
      // neither transparent nor disabled, and is not an extra form. Example: items [X transparent,
      // Y extra form, Z ok] select Z's access key.
      search:
      for (Iterator i = mainNavigationItems.iterator(); i.hasNext(); ) {
        ExpertNavigationItem eni = (ExpertNavigationItem)i.next();
        ExpertDisplayInfoDTO.NavigationDTO navDTO = eni.getDTO(dataModel, key, tableIndices, null, true);
        if (navDTO != null) {
          switch (navDTO.getState()) {
            case ModelItemDTO.STATE_TRANSPARENT:
            case ModelItemDTO.STATE_DISABLED:
              break;
            default:
              if (!navDTO.isExtraForm()) {
                key = eni.getAccessKey(); // this is the default element
                break search; // stop iterating since default is found
              }
              // This break leaves only the switch, so the search goes on with the next item.
              break;
          }
        }
      }
    }
    
    // Forms are looked up by the key with its table indices removed, as returned by
    // ExpertDisplayUtil, while the context below keeps the full key.
    ExpertFormItem efi = (ExpertFormItem) formItems.get(ExpertDisplayUtil.getFormKeyWithoutTableIndizes(key));
    if (efi == null) {
      throw new InvalidModelItemKeyException("invalid form access key (" + key + ")");
    }
    
    // The context bundles the data model, the full key, the form's default fonts and title
    // pattern, and the logic model items for the form's DTO building.
    RequestContext ctx = new RequestContext(dataModel, key, efi.getDefaultFont(), efi.getDefaultTableFont(), efi.getDefaultTableHeaderFont(), efi.getDefaultTableTitleFont(), efi.getDefaultTableTitlePattern(), logicModelItems);
    return efi.getDTO(ctx, mainNavigationItems, allNavigationItems, locale, mode);
  }

  /**
   * Returns the state items of the navigation item registered under the key with its table indices
   * removed, or null when no such item exists.
   */
  public List getFormStateItems(String formAccessKey) {
    ExpertNavigationItem navItem = 
      (ExpertNavigationItem) allNavigationItems.get(ExpertDisplayUtil.getFormKeyWithoutTableIndizes(formAccessKey));
    if (navItem != null) {
      return navItem.getStateItems();
    } else {
      return null;
    }
  }

  /**
   * Only top level navigation items are turned into DTOs, each with a fresh stack and no key, and
   * null DTOs are dropped; an absent navigation gives an empty list.
   */
  public List getExpertNavigationItems (ProtectedMap dataModel) throws InvalidModelItemKeyException {
    List result = new ArrayList();
    if (mainNavigationItems == null) {
      return result;
    }
    for (Iterator i = mainNavigationItems.iterator(); i.hasNext(); ) {
      ExpertNavigationItem eni = (ExpertNavigationItem)i.next();
      ExpertDisplayInfoDTO.NavigationDTO dto = eni.getDTO(dataModel, null, new FastStack(), null, true);
      if (dto != null) {
        result.add(dto);
      }
    }
    return result;
  }

  /**
   * Per request state passed to form items; barcodeLines is the only field with a setter and stays
   * null until it is set.
   */
  public static class RequestContext {
    ProtectedMap dataModel;
    String formAccessKey;
    ExpertDisplayInfoDTO.FontDTO defaultFont;
    ExpertDisplayInfoDTO.FontDTO defaultTableFont;
    ExpertDisplayInfoDTO.FontDTO defaultTableHeaderFont;
    ExpertDisplayInfoDTO.FontDTO defaultTableTitleFont;
    ExpertDisplayInfoDTO.PatternDTO defaultTableTitlePattern;
    Map logicModelItems;
    List barcodeLines;

    public RequestContext(ProtectedMap dataModel, String formAccessKey,
        ExpertDisplayInfoDTO.FontDTO defaultFont, ExpertDisplayInfoDTO.FontDTO defaultTableFont, ExpertDisplayInfoDTO.FontDTO defaultTableHeaderFont, ExpertDisplayInfoDTO.FontDTO defaultTableTitleFont, ExpertDisplayInfoDTO.PatternDTO defaultTableTitlePattern,
        Map logicModelItems) {
      this.dataModel = dataModel;
      this.formAccessKey = formAccessKey;
      this.defaultFont = defaultFont;
      this.defaultTableFont = defaultTableFont;
      this.defaultTableHeaderFont = defaultTableHeaderFont;
      this.defaultTableTitleFont = defaultTableTitleFont;
      this.defaultTableTitlePattern = defaultTableTitlePattern;
      this.logicModelItems = logicModelItems;
    }
    public ProtectedMap getDataModel() {
      return dataModel;
    }
    public String getFormAccessKey() {
      return formAccessKey;
    }
    public ExpertDisplayInfoDTO.FontDTO getDefaultFont() {
      return defaultFont;
    }
    public ExpertDisplayInfoDTO.FontDTO getDefaultTableFont() {
      return defaultTableFont;
    }
    public ExpertDisplayInfoDTO.FontDTO getDefaultTableHeaderFont() {
      return defaultTableHeaderFont;
    }
    public ExpertDisplayInfoDTO.FontDTO getDefaultTableTitleFont() {
      return defaultTableTitleFont;
    }
    public ExpertDisplayInfoDTO.PatternDTO getDefaultTableTitlePattern() {
      return defaultTableTitlePattern;
    }
    public Map getLogicModelItems() {
      return logicModelItems;
    }
    /**
     * The barcode description lines of the data resource, set when a barcode is generated.
     */
    public List getBarcodeLines() {
      return barcodeLines;
    }
    public void setBarcodeLines(List barcodeLines) {
      this.barcodeLines = barcodeLines;
    }
  }

  /**
   * Map wrapper for data model used by expert display.
   */
  static public class ProtectedMap extends LogicModelItem.ProtectedMap {
    /**
     * Engine through which placeholder and table items are written into the nested map.
     */
    private Engine e;
    /**
     * Chooses whether reading a missing item writes a placeholder through the engine.
     */
    private boolean writeOnView;
    /**
     * The cache belongs to this wrapper, so a key read once keeps returning the same object even
     * if the nested map changes later.
     */
    private Map cache = new HashMap(); // cache model items to avoid multiple rewrites when calling getModelItem

    public ProtectedMap(Map nestedMap, boolean writeOnView, Engine e) {
      super(nestedMap, true);
      this.writeOnView = writeOnView;
      this.e = e;
    }

    /**
     * Looks in the cache first, then in the nested map, and finally falls back to a missing value
     * placeholder.
     */
    public ModelItemDTO getModelItem(Object key) {

      ModelItemDTO modelItemDTO;

      modelItemDTO = (ModelItemDTO) cache.get(key);
      if (modelItemDTO != null) {
        return modelItemDTO;
      }

      modelItemDTO = (ModelItemDTO) nestedMap.get(key);
      if (modelItemDTO == null) {
        // The placeholder has a null value and STATE_MISSINGVALUE.
        modelItemDTO = new ModelItemDTO(null, ModelItemDTO.STATE_MISSINGVALUE);
        if (writeOnView) {
          // With writeOnView the placeholder goes through the engine, and the engine's stored item
          // is read back, so the cached item is the one in nestedMap. Without writeOnView the
          // placeholder itself is cached and returned.
          writeItemInModelOnRead(modelItemDTO, key);
          modelItemDTO = (ModelItemDTO) nestedMap.get(key);
        }
      }

      // Placeholders are cached as well, so a second read of a missing key neither writes again
      // nor builds a new object.
      cache.put(key, modelItemDTO);

      return modelItemDTO;
    }

    /**
     * Put the given model item into the nested map. This is used to ensure that there are no 'null' elements in the
     * underlying map when reading from the map.
     * 
     * @param modelItemDTO
     * @param key
     */
    private void writeItemInModelOnRead(ModelItemDTO modelItemDTO, Object key) {
      // Sends a single change to the engine, then merges the persistence writes into the changed
      // map and the table updates into the table update map, both inherited from the parent map.
      Map changes = new HashMap();
      changes.put(key, modelItemDTO);
      UpdateResultDTO result = e.update(nestedMap, changes, true);
      getChangedMap().putAll(result.getPersistenceWriteDTOs());
      getTableUpdates().putAll(result.getTableUpdates());
    }

    /**
     * A missing key creates a touched table item holding an empty HashSet with STATE_OK and writes
     * it at once, so the check below then finds a value and a touched item and writes nothing
     * more.
     */
    public ModelItemDTO getTable(Object key) {
      ModelItemDTO modelItemDTO = (ModelItemDTO) nestedMap.get(key);
      if (modelItemDTO == null) { // this represents a complete table
        modelItemDTO = new ModelItemDTO(new HashSet(), ModelItemDTO.STATE_OK);
        modelItemDTO.setTouched();
        Map changes = new HashMap();
        changes.put(key, modelItemDTO);
        Map result = e.update(nestedMap, changes, true).getPersistenceWriteDTOs();
        getChangedMap().putAll(result);
      }

      // make sure this model item is touched and written through the engine
      if (modelItemDTO.getValue() == null || !modelItemDTO.isTouched()) {
        // An untouched item gets its touched flag on a clone with the same value, and that clone
        // is written and returned.
        if (!modelItemDTO.isTouched()) {
          modelItemDTO = modelItemDTO.clone(modelItemDTO.getValue());
          modelItemDTO.setTouched();
        }
        Map changes = new HashMap();
        changes.put(key, modelItemDTO);
        Map result = e.update(nestedMap, changes, true).getPersistenceWriteDTOs();
        getChangedMap().putAll(result);
      }

      return modelItemDTO;
    }
    
    /**
     * Never writes or caches; a missing key yields a new placeholder on each call.
     */
    public ModelItemDTO getWithoutTouch(Object key) {
      ModelItemDTO modelItemDTO = (ModelItemDTO) nestedMap.get(key);
      if (modelItemDTO == null)
        modelItemDTO = new ModelItemDTO(null, ModelItemDTO.STATE_MISSINGVALUE);
      return modelItemDTO;
    }

    public boolean getWriteOnView() {
      return writeOnView;
    }

    /**
     * Only affects keys not yet cached, because cached entries are returned before this flag is
     * checked.
     */
    public void setWriteOnView(boolean writeOnView) {
      this.writeOnView = writeOnView;
    }
  }

  static public class XMLFactory implements ElementParser {

    public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

      // Children are processed in document order.
      List elements = element.getChildren();

      Map formItems = null;
      List navigationItems = null;
      for (Iterator i = elements.iterator(); i.hasNext(); ) {
        Element subElement = (Element) i.next();
        try {
          String subElementName = subElement.getName();
          ElementParser parser = factory.getParser(subElementName);
          ClassObjectPair cop = parser.parse(subElement, factory);
          Object ref = cop.getObject();
          // Navigation items keep document order, while forms are keyed by name, so a later form
          // with the same name replaces the earlier one.
          if (ref instanceof ExpertNavigationItem) {
            if (navigationItems == null) {
              navigationItems = new ArrayList();
            }
            navigationItems.add(ref);
          } else if (ref instanceof ExpertFormItem) {
            if (formItems == null) {
              formItems = new HashMap();
            }
            formItems.put(((ExpertFormItem)ref).getName(), ref);
          } else {
            // A child that parses to any other type aborts the whole parse.
            throw new ElementParserException("invalid child element type: " + ref);
          }
        } catch (ParserNotRegisteredException pnre) {
          // A child name with no registered parser is reported as a parse failure, with the
          // original exception kept as the cause.
          throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
        }
      }

        // The Class object is resolved once and then taken from the static field.
        return new ClassObjectPair(expertDisplayModelClass != null ? expertDisplayModelClass : (expertDisplayModelClass = class$("ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel")),
                                   new ExpertDisplayModel(formItems, navigationItems));

    }
  }
 /**
  * Loads a class by name and turns ClassNotFoundException into a NoClassDefFoundError that carries
  * it as the cause.
  */
 static Class class$ (String className) { try {return Class.forName (className); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) new NoClassDefFoundError ().initCause (e); }}

  /**
   * Holds the resolved model Class; null until the first parse.
   */
  static Class expertDisplayModelClass;

}
