package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.util.ExpertModelVisitor;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This is a base class for each element used in an expert display model definition.
 *
 */
public abstract class ExpertDisplayModelItem {

  private String uniqueItemIdentifier;
  private Set languages; // languages for which this item is enabled
  private int printMode;
  private boolean inputItem;
  private ExpertDisplayModelItem parent;

  public ExpertDisplayModelItem(Set languages, int printMode, boolean inputItem) {
    this.languages = languages;
    this.printMode = printMode;
    this.inputItem = inputItem;
  }
  
  public abstract List getChildren();

  /**
   * A new identifier is generated on every call, so initialising the model twice gives every item
   * a new identifier. Items are handled parent first, and child objects that are not model items
   * are skipped.
   */
  public final void initializeExpertDisplayModel(Map logicModelItems, Map navigationItems) throws InvalidModelException {
    uniqueItemIdentifier = ExpertDisplayUtil.generateUniqueItemIdentifier();
    additionalInitialization(logicModelItems, navigationItems);
    if (getChildren() != null) {
      for (Iterator i = getChildren().iterator(); i.hasNext(); ) {
        Object obj = i.next();
        if (obj instanceof ExpertDisplayModelItem) {
          ((ExpertDisplayModelItem)obj).parent = this;
          ((ExpertDisplayModelItem)obj).initializeExpertDisplayModel(logicModelItems, navigationItems);
        }
      }
    }
  }
  
  /**
   * Hands this item and then its child items to the visitor.
   */
  public final void accept(ExpertModelVisitor visitor) {
    visitor.accept(this);
    if (getChildren() != null) {
      for (Iterator i = getChildren().iterator(); i.hasNext(); ) {
        Object obj = i.next();
        if (obj instanceof ExpertDisplayModelItem) {
          ((ExpertDisplayModelItem)obj).accept(visitor);
        }
      }
    }
  }

  /**
   * @return the item this one is a child of (set by initializeExpertDisplayModel), null for forms
   * and top level navigation items
   */
  public ExpertDisplayModelItem getParent() {
    return parent;
  }

  protected void additionalInitialization(Map logicModelItems, Map navigationItems) throws InvalidModelException {
    // empty by default, subclasses may override
  }
  
  protected String getUniqueItemIdentifier() {
    return uniqueItemIdentifier;
  }
  
  public boolean isEnabledForLanguage(Locale locale) {
    // A null language set, locale or language means the item is enabled for every language.
    if (languages == null || locale == null || locale.getLanguage() == null) {
      return true;
    } else {
      return languages.contains(locale.getLanguage());
    }
  }

  /**
   * In mode 1 only input items are enabled; in every other mode an item is enabled unless its
   * print mode is 0.
   */
  public boolean isEnabledForMode(int mode) {
    if (mode == ExpertDisplayInfoDTO.MODE_INPUT)
      return inputItem;
    else
      return printMode != 0;
  }
  
  protected int getPrintMode() {
    return printMode;
  }
  
  protected boolean isInputItem() {
    return inputItem;
  }
}
