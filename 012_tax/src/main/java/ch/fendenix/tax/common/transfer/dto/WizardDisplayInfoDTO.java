/*
 * Carries what a wizard controller needs to render one page: a form tree rooted in a FormItemDTO
 * and a NavigationDTO holding the navigation tree plus the current, next, previous and back page
 * keys. The tree nodes extend AbstractItemDTO, which holds an identifier and a display state. That
 * state decides, through hasStateForVisibleMessages, whether a subtree's messages count. Messages
 * start on ItemItemDTO cells or are added to sections directly; collectMessagesOnWizardDisplayForm
 * walks each section through collectItemMessages and stores the result on the section, where
 * hasErrors, hasWarnings and FormItemDTO.getMessages read it.
 */
package ch.fendenix.tax.common.transfer.dto;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.items.FormHeaderTemplateAddOn;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Display info for Controller
 */
public class WizardDisplayInfoDTO implements DisplayInfoDTO {
	private static final long serialVersionUID = 3763094171963307828L;

	/**
	 * The form tree shown on the page; the outer class only hands it out and never walks it
	 * itself.
	 */
	private FormItemDTO formItemDTO;
	/**
	 * May be null: the key getters below check for that and return null, so callers must handle a
	 * missing navigation.
	 */
	private NavigationDTO navigationDTO;
	/**
	 * Not set by the constructor, so it stays null until setDeleteWarnings is called.
	 */
	private Collection deleteWarnings;
	private boolean released;

	/**
	 * Integer type codes; the hidden code sits at 100, apart from the consecutive range 0 to 3.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_RADIO = 1;
	public static final int TYPE_COMBO = 2;
	public static final int TYPE_BOOLEAN = 3;
	public static final int TYPE_HIDDEN = 100;

	public WizardDisplayInfoDTO(FormItemDTO formItemDTO, NavigationDTO navigationDTO, boolean released) {
		this.formItemDTO = formItemDTO;
		this.navigationDTO = navigationDTO;
		this.released = released;
	}

	public FormItemDTO getFormItemDTO() {
		return formItemDTO;
	}

	/**
	 * Needs a navigation DTO to be present, because it is dereferenced here without a null check.
	 */
	public List getNavigationsItemDTO() {
		return getNavigationDTO().getNavigationsItems();
	}

	public NavigationDTO getNavigationDTO() {
		return navigationDTO;
	}

	/**
	 * This getter and the three after it delegate to the navigation DTO and yield null when no
	 * navigation was given.
	 */
	public String getThisKey() {
		if (getNavigationDTO() != null) {
			return getNavigationDTO().getThisKey();
		}
		return null;
	}

	public String getNextKey() {
		if (getNavigationDTO() != null) {
			return getNavigationDTO().getNextKey();
		}
		return null;
	}

	public String getPrevKey() {
		if (getNavigationDTO() != null) {
			return getNavigationDTO().getPrevKey();
		}
		return null;
	}

	public String getBackKey() {
		if (getNavigationDTO() != null) {
			return getNavigationDTO().getBackKey();
		}
		return null;
	}

	public void setDeleteWarnings(Collection deleteWarnings) {
		this.deleteWarnings = deleteWarnings;
	}

	public Collection getDeleteWarnings() {
		return deleteWarnings;
	}

	public boolean isReleased() {
		return released;
	}

	/**
	 * Holds the navigation item tree and the four page keys; its fields are set once in the
	 * constructor and have no setters.
	 */
	public static class NavigationDTO implements Serializable {
		private static final long serialVersionUID = 3258131340921747507L;

		private List navigationsItems;
		private String nextKey;
		private String prevKey;
		private String backKey;
		private String thisKey;
		private int state;

		public NavigationDTO(List navigationsItems, String nextKey, String prevKey, String backKey, String thisKey, int state) {
			this.navigationsItems = navigationsItems;
			this.nextKey = nextKey;
			this.prevKey = prevKey;
			this.backKey = backKey;
			this.thisKey = thisKey;
			this.state = state;
		}

		public List getNavigationsItems() { return navigationsItems; }
		public String getNextKey() { return nextKey; }
		public String getPrevKey() { return prevKey; }
		public String getBackKey() { return backKey; }
		public String getThisKey() { return thisKey; }
		public int getState() { return state; }

		/**
		 * Two navigations are equal when all four keys, the state and the item lists match; the
		 * lists are compared with List.equals, which runs NavigationsItemDTO.equals on each pair
		 * of elements.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null) return false;
			NavigationDTO other = (NavigationDTO)obj;
			return equals(nextKey, other.nextKey) && equals(prevKey, other.prevKey) && equals(backKey, other.backKey)
					&& equals(thisKey, other.thisKey) && state == other.state
					&& equals(navigationsItems, other.navigationsItems);
		}

		/**
		 * Null-tolerant comparison: two nulls count as equal; with one null it calls the non-null
		 * side's equals with null, e.g. ("a", null) becomes "a".equals(null), which is false.
		 */
		private static boolean equals(Object obj1, Object obj2){
			if (obj1 != null) return obj1.equals(obj2);
			if (obj2 != null) return obj2.equals(obj1);
			return true;
		}
	}

	/**
	 * Base of every tree node: an identifier that may be any object, and a state compared against
	 * the ModelItemDTO state constants.
	 */
	public static class AbstractItemDTO implements Serializable {
		private static final long serialVersionUID = 3688503290383970865L;
		private int state;
		private Object uniqueItemIdentifier;

		/**
		 * Boxes the long identifier, so nodes built this way return a Long from
		 * getUniqueItemIdentifier, e.g. 42 becomes Long 42.
		 */
		public AbstractItemDTO(long uniqueItemIdentifier, int state) {
			this(new Long(uniqueItemIdentifier), state);
		}
		public AbstractItemDTO(Object uniqueItemIdentifier, int state) {
			this.state = state;
			this.uniqueItemIdentifier = uniqueItemIdentifier;
		}

		public int getState() { return state; }
		public Object getUniqueItemIdentifier() { return uniqueItemIdentifier; }

		/**
		 * Transparent and disabled nodes hide their messages; collectItemMessages relies on this
		 * to skip such a node together with everything beneath it.
		 */
		public boolean hasStateForVisibleMessages() {
			return state != ModelItemDTO.STATE_TRANSPARENT && state != ModelItemDTO.STATE_DISABLED;
		}
	}

	/**
	 * This is the index page of the wizard (the start page of the wizard)
	 */
	public static class FormItemDTO extends AbstractItemDTO {

		private static final long serialVersionUID = 3257854259579203889L;
		private String name;
		private String header;
		private List children;
		/**
		 * Set to false in the constructor whatever the caller has; only setIsTableEntry changes
		 * it.
		 */
		private boolean isTableEntry;
		private String editOut;
		/**
		 * Not a constructor argument, so it is false until setAllNavigationItemsTouched is called.
		 */
		private boolean allNavigationItemsTouched;

		public FormItemDTO(long uniqueItemIdentifier, int state, String name, String header, List children, String editOut) {
			super(uniqueItemIdentifier, state);
			this.children = children;
			this.name = name;
			this.header = header;
			this.isTableEntry = false;
			this.editOut = editOut;
		}

		public List getChildren() { return children; }

		/**
		 * returns the set of all messages contained on this index page (from all included sections and editable tables)
		 */
		public Collection getMessages() {
			// a set is used because the same MessageItemDTO may occur several times
			Set messages = new LinkedHashSet();
			// With no children the result is an empty set, never null.
			if (getChildren() != null) {
				Iterator iter = getChildren().iterator();
				while(iter.hasNext()) {
					AbstractItemDTO formChild = (AbstractItemDTO) iter.next();
					// A section contributes the messages stored on it, which
					// collectMessagesOnWizardDisplayForm or the section's add methods put there;
					// its rows are not walked again here.
					if (formChild instanceof SectionItemDTO) {
						if (((SectionItemDTO)formChild).getMessages() != null) {
							messages.addAll(((SectionItemDTO)formChild).getMessages());
						}
					} else if (formChild instanceof TableItemDTO) {
						// Tables contribute only when editable, and then only messages of
						// ItemItemDTO cells in their rows; other child types and other cell types
						// add nothing.
						if (((TableItemDTO) formChild).isEditable()) {
							TableItemDTO tableItemDTO = (TableItemDTO) formChild;
							if (tableItemDTO.getRows() != null) {
								Iterator iteratorRows = tableItemDTO.getRows().iterator();
								while (iteratorRows.hasNext()) {
									RowItemDTO rowItemDTO = (RowItemDTO) iteratorRows.next();
									// Each row of an editable table needs a non-null column list
									// here, since it is iterated without a check.
									Iterator iteratorCols = rowItemDTO.getCols().iterator();
									while (iteratorCols.hasNext()) {
										Object element = iteratorCols.next();
										if (element instanceof ItemItemDTO) {
											ItemItemDTO itemItemDTO = (ItemItemDTO) element;
											if (itemItemDTO.getMessages() != null) {
												messages.addAll(itemItemDTO.getMessages());
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Duplicate messages are dropped by equals, and the remaining ones keep the order in
			// which they were first met.
			return messages;
		}

		public String getName() { return name; }
		public String getHeader() { return header; }
		public String getEditOut() { return editOut; }
		public void setEditOut(String editOut) {
			this.editOut = editOut;
		}
		public boolean getIsTableEntry() { return isTableEntry; }
		public void setIsTableEntry(boolean isTableEntry) {
			this.isTableEntry = isTableEntry;
		}
		public boolean getAllNavigationItemsTouched(){
			return allNavigationItemsTouched;
		}

		public void setAllNavigationItemsTouched(boolean allNavigationItemsTouched){
			this.allNavigationItemsTouched = allNavigationItemsTouched;
		}
	}



	/**
	 * This is a wizard page (section).
	 * It contains a header name and a table of questions
	 */
	public static class SectionItemDTO extends AbstractItemDTO {
		private static final long serialVersionUID = 3257568390867401017L;
		
		private List coldefs;
		private List headers;
		private HelpItemDTO help;
		private List rows;
		private boolean readonly;
		/**
		 * Null until a message is added or setMessages is called; removeMessage sets it back to
		 * null when it becomes empty, so "no messages" is usually null, not an empty list.
		 */
		private List messages;

		public SectionItemDTO(long uniqueItemIdentifier, int state, List coldefs, List headers, HelpItemDTO help, List rows, boolean readonly) {
			super(uniqueItemIdentifier, state);
			this.coldefs = coldefs;
			this.headers = headers;
			this.help = help;
			this.rows = rows;
			this.readonly = readonly;
		}

		public List getColdefs() { return coldefs; }
		public List getHeaders() { return headers; }
		public List getRows() { return rows; }
		public HelpItemDTO getHelp() { return help; }
		public List getMessages() { return messages; }

		public void setMessages(List messages) {
			this.messages = messages;
		}

		public void setRows(List rows) {
			this.rows = rows;
		}

		public void setColdefs(List coldefs) {
			this.coldefs = coldefs;
		}

		/**
		 * Counts the column definitions plus one, e.g. 3 definitions give 4; coldefs must be
		 * non-null.
		 */
		public int getCntCols() { 
			return coldefs.size()+1; 
		}
		
		public boolean getReadonly() { return readonly; }

		/**
		 * Creates the list on first use so a section without messages keeps a null list.
		 */
		public void addMessage(MessageItemDTO message ) {
			if (messages == null) {
				messages = new ArrayList();
			}
			messages.add(message);
		}
		/**
		 * The given collection must be non-null, because ArrayList.addAll throws on null.
		 */
		public void addMessages(Collection msgs) {
			if (messages == null) {
				messages = new ArrayList();
			}
			messages.addAll(msgs);
		}
		/**
		 * Returns the list to null once the last message is removed, matching the state of a
		 * section that never had messages.
		 */
		public void removeMessage(MessageItemDTO message ) {
			if (messages != null) {
				messages.remove(message);
				if (messages.size() == 0) {
					messages = null;
				}
			}
		}
		
		/**
		 * Stops at the first error-type message; a null list means no errors.
		 */
		public boolean hasErrors() {
			if (this.getMessages() == null) return false;
			
			Iterator i = this.getMessages().iterator();
			while (i.hasNext()) {
				MessageItemDTO miDTO = (MessageItemDTO)i.next();
				// type 4: error
				if (miDTO.getType() == MessageItemDTO.TYPE_ERROR) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Same scan as hasErrors, but for warning-type messages.
		 */
		public boolean hasWarnings() {
			if (this.getMessages() == null) return false;
			
			Iterator i = this.getMessages().iterator();
			while (i.hasNext()) {
				MessageItemDTO miDTO = (MessageItemDTO)i.next();
				// type 2: warning
				if (miDTO.getType() == MessageItemDTO.TYPE_WARNING) {
					return true;
				}
			}
			return false;
		}
	}

	/** column definition of a table */
	public static class ColDefItemDTO extends AbstractItemDTO {
		private static final long serialVersionUID = 3257286941727994681L;
		private String width;
		private String header;
		private String align;

		public ColDefItemDTO(long uniqueItemIdentifier, int state, String width, String header, String align) {
			super(uniqueItemIdentifier, state);
			this.width = width;
			this.header = header;
			this.align = align;
		}
		public String getWidth() { return width; }
		public String getHeader() { return header; }
		public String getAlign() { return align; }

	}

	/** for the output of a header */
	public static class HeaderItemDTO extends AbstractItemDTO {
		private static final long serialVersionUID = 3834589889839575605L;
		private String name;
		private int colspan;

		public HeaderItemDTO(long uniqueItemIdentifier, int state, String name, int colspan) {
			super(uniqueItemIdentifier, state);
			this.name = name;
			this.colspan = colspan;
		}
		public String getName() { return name; }
		public int getColspan() { return colspan; }

	}

	/**
	 * A row of a section or table; its identifier may be any object, unlike most nodes built from
	 * a long.
	 */
	public static class RowItemDTO extends AbstractItemDTO {
		private static final long serialVersionUID = 3256721779782202676L;

		private HelpItemDTO help;
		private List cols;
		private String dmkTableEntry;
		private boolean deletable;

		public RowItemDTO(Object uniqueItemIdentifier, int state, String dmkTableEntry, List cols, HelpItemDTO help, boolean deletable) {
			super(uniqueItemIdentifier, state);
			this.dmkTableEntry = dmkTableEntry;
			this.cols = cols;
			this.help = help;
			this.deletable = deletable;
		}

		public String getDmkTableEntry() { return dmkTableEntry; }
		public List getCols() { return cols; }

		/**
		 * Creates the column list on first use, so rows built with a null list can still receive
		 * cells.
		 */
		public void addChild(AbstractItemDTO child) {
			if (cols == null) {
				cols = new ArrayList();
			}
			cols.add(child);
		}
		public HelpItemDTO getHelp() {
			return help;
		}
		public boolean isDeletable() {
			return deletable;
		}
	}

	/**
	 * Cells placed in a row report how many columns and rows they span; labels, items and buttons
	 * always span one row, while tables return their stored rowspan.
	 */
	public interface RowContent {
		int getColspan();
		int getRowspan();
	}

	public static class LabelItemDTO extends AbstractItemDTO implements RowContent {
		private static final long serialVersionUID = 3977012938160747316L;

		/**
		 * Held as Object though the constructor only accepts a String.
		 */
		private Object name;
		private int colspan;
		private String align;
		private String style;
		private List labelAddOns;
		private String toString;
		private String fgColor;

		public LabelItemDTO(long uniqueItemIdentifier, int state, String name, int colspan, String align, String style, List labelAddOns, String fgColor) {
			super(uniqueItemIdentifier, state);
			this.name = name;
			this.colspan = colspan;
			this.align = align;
			this.style = style;
			this.labelAddOns = labelAddOns;
			this.fgColor = fgColor;
		}

		public String getForegroundColor() { return fgColor; }
		public Object getName() { return name; }
		public int getColspan() { return colspan; };
		public String getAlign() { return align; }
		public String getStyle() { return style; }
		public List getLabelAddOns() { return labelAddOns; }
		public int getRowspan() { return 1; }
		
		/**
		 * Built once and cached in the toString field, so later changes to the add-on list are not
		 * reflected. For name "Total" with add-ons valued 5 and 7 the result is "Total {5,7,}",
		 * with the trailing comma kept; without add-ons it is just the name.
		 */
		public String toString() {
			if (this.toString == null) {
				StringBuffer sb = new StringBuffer();
				if (name != null) sb.append(name.toString());
				if (labelAddOns != null && labelAddOns.size() > 0) {
					sb.append(" {");
					Iterator it = labelAddOns.iterator();
					while (it.hasNext()) {
						LabelAddOnDTO element = (LabelAddOnDTO) it.next();
						sb.append(element.toString());
						sb.append(",");
					}
					sb.append("}");
				}
				this.toString = sb.toString();
			}
			return this.toString;
		}
	}
	
	/**
	 * A link in a wizard page (w-link): target address, shown text, frame, and the add-ons shown
	 * next to it.
	 */
	public static class LinkItemDTO extends AbstractItemDTO {
		private static final long serialVersionUID = 1L;

		private String uri;
		private String name;
		private String target;
		private int colspan;
		private boolean transparentIfView;
		private String styleClass;
		private List labelAddOns;

		public LinkItemDTO(long uniqueItemIdentifier, String uri, String name, String target, int colspan,
				boolean transparentIfView, String styleClass, List labelAddOns) {
			// Links are always created in the OK state, whatever they show.
			super(uniqueItemIdentifier, ModelItemDTO.STATE_OK);
			this.uri = uri;
			this.name = name;
			this.target = target;
			this.colspan = colspan;
			this.transparentIfView = transparentIfView;
			this.styleClass = styleClass;
			this.labelAddOns = labelAddOns;
		}

		public String getUri() { return uri; }
		public String getName() { return name; }
		public String getTarget() { return target; }
		public int getColspan() { return colspan; }
		public boolean isTransparentIfView() { return transparentIfView; }
		public String getStyleClass() { return styleClass; }
		public List getLabelAddOns() { return labelAddOns; }
	}

	/**
	 * A page part included into a wizard page from the address uri.
	 */
	public static class IncludeItemDTO extends AbstractItemDTO {
		private static final long serialVersionUID = 1L;

		private String uri;

		public IncludeItemDTO(long uniqueItemIdentifier, int state, String uri) {
			super(uniqueItemIdentifier, state);
			this.uri = uri;
		}

		public String getUri() { return uri; }
	}

	/**
	 * A value put into the header template of a form: a model value shown directly or a text key
	 * to translate, with its converter.
	 */
	public static class FormHeaderTemplateAddOnDTO implements Serializable {
		private static final long serialVersionUID = 1L;

		private FormHeaderTemplateAddOn.ResolverMethod resolverMethod;
		private Object value;
		private AbstractConverter rendererAndInputValidator;
		private OptionItemsDTO optionItems;

		public FormHeaderTemplateAddOnDTO(FormHeaderTemplateAddOn.ResolverMethod resolverMethod, Object value,
				AbstractConverter rendererAndInputValidator, OptionItemsDTO optionItems) {
			this.resolverMethod = resolverMethod;
			this.value = value;
			this.rendererAndInputValidator = rendererAndInputValidator;
			this.optionItems = optionItems;
		}

		public FormHeaderTemplateAddOn.ResolverMethod getResolverMethod() { return resolverMethod; }
		public Object getValue() { return value; }
		public AbstractConverter getRendererAndInputValidator() { return rendererAndInputValidator; }
		public OptionItemsDTO getOptionItems() { return optionItems; }
	}

	/**
	 * An extra value shown with a label, together with its converter, options, length and fill
	 * pattern.
	 */
	public static class LabelAddOnDTO implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private Object value;
		private AbstractConverter rendererAndInputValidator;
		private OptionItemsDTO optionItems;
		private Integer length;
		private String fillpattern;

		public LabelAddOnDTO(Object value, AbstractConverter rendererAndInputValidator, OptionItemsDTO optionItems, Integer length, String fillpattern) {
			this.value = value;
			this.rendererAndInputValidator = rendererAndInputValidator;
			this.optionItems = optionItems;
			this.length = length;
			this.fillpattern = fillpattern;
		}

		public Object getValue() {
			return value;
		}
		
		public AbstractConverter getRendererAndInputValidator() {
			return rendererAndInputValidator;
		}
		
		public OptionItemsDTO getOptionItems() {
			return optionItems;
		}
		
		public Integer getLength() {
			return length;
		}
		
		public String getFillpattern() {
			return fillpattern;
		}
		
		/**
		 * Used by LabelItemDTO.toString; value must be non-null for this to work.
		 */
		public String toString() {
			return value.toString();
		}
	}
	
	

	/**
	 * An input or output cell bound to a data model key, with its value, converter, messages and
	 * display settings.
	 */
	public static class ItemItemDTO extends AbstractItemDTO implements RowContent {
		private static final long serialVersionUID = 3906934486578312753L;

		private int type;
		private String dataModelKey;
		private Object value;
		private int colspan;
		private OptionItemsDTO optionItems;
		private Collection messages;
		private boolean readonly;
		private String align;
		private String style;
		private String id;
		private boolean negative;
		private AbstractConverter rendererAndInputValidator;
		/**
		 * Filled from the constructor parameter validateIfLeftEmpty and read back through
		 * isValidateIfLeftEmpty.
		 */
		private boolean validateIfEmpty;
		private String shortHelpKey;
		private String scriptFile;
		private String javaScript;
		private String fgColor;

		public ItemItemDTO(Object uniqueItemIdentifier, int state, int type, String dataModelKey, Object value, int colspan, 
				   OptionItemsDTO optionItems, Collection messages, boolean readonly,
				   String align, String style, String id, boolean negative, AbstractConverter rendererAndInputValidator,
				   boolean validateIfLeftEmpty, String shortHelpKey, String scriptFile, String javaScript, String fgColor) {
			super(uniqueItemIdentifier, state);
			this.type = type;
			this.dataModelKey = dataModelKey;
			this.value = value;
			this.colspan = colspan;
			this.optionItems = optionItems;
			this.messages = messages;
			this.readonly = readonly;
			this.align = align;
			this.style = style;
			this.id = id;
			this.negative = negative;
			this.rendererAndInputValidator = rendererAndInputValidator;
			this.validateIfEmpty = validateIfLeftEmpty;
			this.shortHelpKey = shortHelpKey;
			this.scriptFile = scriptFile;
			this.javaScript = javaScript;
			this.fgColor = fgColor;
		}

		public String getForegroundColor() { return fgColor; }
		/**
		 * Writes the base class's private field, which is reachable because both classes are
		 * nested in the same top-level class.
		 */
		public void setState(int state) { super.state = state; }
		public int getType() { return type; }
		public String getDataModelKey() { return dataModelKey; }
		/**
		 * With negative set, a Double or Long is returned with its sign flipped, e.g. stored Long
		 * 250 is read as -250; other types, including Integer, come back unchanged.
		 */
		public Object getValue() {
			if (negative && value instanceof Double) {
				return new Double(0 - ((Number)value).doubleValue());
			} else if (negative && value instanceof Long) {
				return new Long(0 - ((Number)value).longValue());
			} else {
				return value;
			}
		}
		/**
		 * Stores the raw value, so writing back a value read from getValue flips its sign again on
		 * the next read when negative is set.
		 */
		public void setValue(Object value) { this.value = value; }
		public int getColspan() { return colspan; };
		/**
		 * Takes the converter's maximum length, or 100 when there is no converter.
		 */
		public int getMaxlength() {
			if (rendererAndInputValidator != null) {
				return rendererAndInputValidator.getMaxLength();
			}
			return 100;
		}
		public OptionItemsDTO getOptionItems() { return optionItems; }
		public Collection getMessages() { return messages; }
		public boolean getReadonly() { return readonly; }
		public String getAlign() { return align; }
		public String getStyle() { return style; }
		/**
		 * Wraps the id in double quotes on each call, e.g. id abc gives "abc" with the quotes
		 * included; a null id stays null.
		 */
		public String getId() { return id != null ? new StringBuffer().append("\"").append(id).append("\"").toString() : null; }
		public String getJavaScript() { return javaScript; }
		public String getScriptFile() { return scriptFile; }

		/**
		 * Same lazy creation and reset-to-null rule as the section's message list.
		 */
		public void addMessage(MessageItemDTO message ) {
			if (messages == null) {
				messages = new ArrayList();
			}
			messages.add(message);
		}
		public void removeMessage(MessageItemDTO message ) {
			if (messages != null) {
				messages.remove(message);
				if (messages.size() == 0) {
					messages = null;
				}
			}
		}
		public AbstractConverter getRendererAndInputValidator() {
			return rendererAndInputValidator;
		}
		public boolean isValidateIfLeftEmpty() {
			return validateIfEmpty;
		}
		public int getRowspan() { return 1; }
		public String getShortHelpKey() { return shortHelpKey; }
	}

	public static class HelpItemDTO extends AbstractItemDTO {
		private static final long serialVersionUID = 3906087858295879222L;

		private String id;

		public HelpItemDTO(long uniqueItemIdentifier, int state, String id) {
			super(uniqueItemIdentifier, state);
			this.id = id;
		}

		public String getId() { return id; }

		@Override
		public boolean equals(Object other) {
			if (other == null) {
				return false;
			}
			HelpItemDTO helpItemDTO = (HelpItemDTO) other;
			return helpItemDTO.id.equals(this.id);
		}
	}

	public static class TableItemDTO extends AbstractItemDTO implements RowContent {
		private static final long serialVersionUID = 3256721796996019254L;

		private List coldefs;
		private List rows;
		private HelpItemDTO help;
		private String dataModelKey;
		private String header;
		private boolean isSubnavigation;
		private boolean editable;
		private RowItemDTO emptyRow;
		private String align;
		private int colspan;
		private int rowspan;
		/**
		 * Derived once in the constructor by EngineUtil.removeTableIndices from dataModelKey; it
		 * is not recomputed later.
		 */
		private String logicModelKey;
		private boolean readOnly;
		private String viewId;

		public TableItemDTO(long uniqueItemIdentifier, int state, String dataModelKey, String header, List coldefs, List rows, 
				    HelpItemDTO help, boolean isSubnavigation, boolean editable, RowItemDTO emptyRow, String align, 
				    int colspan, int rowspan, boolean readOnly) {
			super(uniqueItemIdentifier, state);
			this.coldefs = coldefs;
			this.rows = rows;
			this.dataModelKey = dataModelKey;
			this.header = header;
			this.help = help;
			this.isSubnavigation = isSubnavigation;
			this.editable = editable;
			this.emptyRow = emptyRow;
			this.align = align;
			this.rowspan = rowspan;
			this.colspan = colspan;
			this.logicModelKey = EngineUtil.removeTableIndices(dataModelKey);
			this.readOnly = readOnly;
		}

		public List getColdefs() { return coldefs; }
		public void setColdefs(List coldefs) { this.coldefs = coldefs; }
		public List getRows() { return rows; }
		public String getHeader() { return header; }
		public String getDataModelKey() { return dataModelKey; }
		public String getLogicModelKey() { return logicModelKey; }
		public HelpItemDTO getHelp() { return help; }
		/**
		 * Counts the column definitions plus two, e.g. 3 definitions give 5; coldefs must be
		 * non-null.
		 */
		public int getCntCols() { return getColdefs().size() + 2; }
		public boolean getIsSubnavigation() { return isSubnavigation; }
		public boolean isEditable() { return editable; }
		public RowItemDTO getEmptyRow() { return emptyRow; }
		public String getAlign() { return align; }
		public int getColspan() { return colspan; }
		public int getRowspan() { return rowspan; }
		public boolean isReadOnly() { return readOnly; }
		/**
		 * Null unless withViewId was called.
		 */
		public String getViewId() { return viewId; }
		/** Sets the id of the table's view (model attribute viewId) and returns this DTO. */
		public TableItemDTO withViewId(String viewId) { this.viewId = viewId; return this; }
	}

	/** only as container for ItemItemDTO */
	public static class ColItemDTO extends AbstractItemDTO {
		private static final long serialVersionUID = 3616447899530310195L;

		/**
		 * The cells held by this column; collectItemMessages does not look inside it.
		 */
		private List itemDTOs;

		public ColItemDTO(long uniqueItemIdentifier, int state, List itemDTOs) {
			super(uniqueItemIdentifier, state);
			this.itemDTOs = itemDTOs;
		}
		public List getItems() {
			return itemDTOs;
		}
	}

	/**
	 * Item that only carries an identifier and a state.
	 */
	public static class StateItemDTO extends AbstractItemDTO {
		private static final long serialVersionUID = 4121699876493865012L;

		public StateItemDTO(Object uniqueItemIdentifier, int state) {
			super(uniqueItemIdentifier, state);
		}
	}

	/** for simple BR-Tag */
	public static class BRItemDTO extends AbstractItemDTO {
		private static final long serialVersionUID = 3256442516780692274L;

		public BRItemDTO(long uniqueItemIdentifier) {
			super(uniqueItemIdentifier, ModelItemDTO.STATE_OK);
		}
	}
	
	/**
	 * A button placed in a row; it always starts in the OK state and spans one row.
	 */
	public static class ButtonDTO extends AbstractItemDTO implements RowContent {
		private static final long serialVersionUID = 3257569494791434296L;

		private int colspan;
		private String uri;
		private String name;
		private String dmk;
		private String target;
		private String dmkValue;
		private Integer width;
		private Integer height;
		private boolean transparentIfView;
		
		public ButtonDTO(long uniqueItemIdentifier, String uri, String name, String dmk, String dmkValue, String target,
				 int colspan, boolean transparentIfView, Integer width, Integer height) {
			super(uniqueItemIdentifier, ModelItemDTO.STATE_OK);
			this.uri = uri;
			this.name = name;
			this.dmk = dmk;
			this.dmkValue = dmkValue;
			this.target = target;
			this.colspan = colspan;
			this.transparentIfView = transparentIfView;
			this.width = width;
			this.height = height;
		} 

		public String getName() { return name; }
		public String getUri() { return uri; }
		public String getDmk() { return dmk; }
		public String getTarget() { return target; }
		public int getColspan() { return colspan; }
		/**
		 * Returns an empty style on every call; there is no style field.
		 */
		public String getStyle() { return ""; }
		public boolean isTransparentIfView() { return transparentIfView; }
		public Integer getWidth() {
			return width;
		}
		public Integer getHeight() {
			return height;
		}
		public String getDmkValue() {
			return dmkValue;
		}
		public int getRowspan() { return 1; }
	}
	
	public static class NavigationsItemDTO implements Serializable {
		private static final long serialVersionUID = 3256442495255982129L;

		private String key;
		private String title;
		private int state;
		private boolean selected;
		private List children;
		/**
		 * Set by the parent's constructor; top-level items keep null.
		 */
		private NavigationsItemDTO parent;
		
		@Override
		public boolean equals(Object object) {
			if (!(object instanceof NavigationsItemDTO)) {
				return false;
			}
			
			NavigationsItemDTO navigationsItemDTO = (NavigationsItemDTO) object;
			
			if (!this.key.equals(navigationsItemDTO.getKey())) {
				return false;
			}

			if (!this.title.equals(navigationsItemDTO.getTitle())) {
				return false;
			}

			if (this.state != navigationsItemDTO.getState()) {
				return false;
			}

			if (this.selected != navigationsItemDTO.isSelected()) {
				return false;
			}
			
			// If either side has no child list, the items count as equal without looking at
			// children.
			if (this.children == null || navigationsItemDTO.getChildren() == null) {
				return true;
			}
			
			if (this.children.size() != navigationsItemDTO.getChildren().size()) {
				return false;
			}

			// Children are compared pairwise in order and recursively, so reordered children make
			// the items unequal.
			for (int i=0; i < this.getChildren().size(); i++) {
				if (!this.getChildren().get(i).equals(navigationsItemDTO.getChildren().get(i))) {
					return false;
				}
			}
			
			return true;
		}
		
		
		public String toString() { return key; }

		/**
		 * Links every child back to this item through setParent; each child must be a
		 * NavigationsItemDTO, and a child passed to two parents keeps the later one.
		 */
		public NavigationsItemDTO(String key, String title, int state, boolean selected, List children) {
			this.key = key;
			this.title = title;
			this.state = state;
			this.selected = selected;
			this.children = children;
			this.parent = null;
				
			if (children != null) {
				Iterator iter = children.iterator();
				while(iter.hasNext()) {
					NavigationsItemDTO element = (NavigationsItemDTO)iter.next();
					element.setParent(this);
				}
			}
		}
		public List getChildren() { return children; }
		public NavigationsItemDTO getParent() { return parent; }
		public void setParent(NavigationsItemDTO parent) { this.parent = parent; }
		public String getKey() { return key; }
		public void setKey(String key) { this.key = key; }
		public int getState() { return state; }
		public String getTitle() { return title; }
		public boolean isSelected() { return selected; }

		/**
		 * Prints key, state and selection to standard output, one line per item, indenting each
		 * level by two more spaces, e.g. root at "" and its children at "  ".
		 */
		public void printNavigation(String indent) {
			System.out.println(new StringBuffer().append(indent).append(key).append(" ").append(state).append(" ").append(selected).toString());
			if (children == null) return;
			for (int i = 0; i < children.size(); i++) {
				NavigationsItemDTO element = (NavigationsItemDTO) children.get(i);
				element.printNavigation(new StringBuffer().append(indent).append("  ").toString());
			}

		}
	}


	/** consolidates the item messages of every section contained in the given form onto the section */
	public static void collectMessagesOnWizardDisplayForm(FormItemDTO formDTO) {
		// Does nothing for a null form or a form without children; children other than sections
		// are skipped.
		if (formDTO == null || formDTO.getChildren() == null) return;

		Iterator i = formDTO.getChildren().iterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (o instanceof SectionItemDTO) {
				SectionItemDTO siDTO = (SectionItemDTO)o;
	
				// A fresh list replaces whatever the section held, so messages added to it earlier
				// are dropped.
				List messages = new ArrayList();
				
				// consolidate messages defined on lower levels (rows, tables, items)
				collectItemMessages(siDTO, messages);
	
				// Removing through the iterator avoids a ConcurrentModificationException; messages
				// whose key is null are kept.
				Iterator j = messages.iterator();
				while (j.hasNext()) {
					MessageItemDTO miDTO = (MessageItemDTO)j.next();
	
					// remove messages with an empty key
					if ("".equals(miDTO.getKey())){
						j.remove();
					}
				}
	
				siDTO.setMessages(messages);
			}
		}
	}

	/**
	 * Walks section and table rows, then row cells, and appends the messages of item cells to the
	 * given list. Any node in a transparent or disabled state cuts off its whole subtree;
	 * duplicates are kept because the target is a list.
	 */
	public static void collectItemMessages(Object o, List messages) {
		if (o instanceof AbstractItemDTO) {
			if (!((AbstractItemDTO)o).hasStateForVisibleMessages()) return;
		}

		// A section or table without rows, or a row without columns, falls through the later
		// branches and adds nothing.
		if (o instanceof SectionItemDTO && ((SectionItemDTO)o).getRows() != null) {
			Iterator i = ((SectionItemDTO)o).getRows().iterator();
			while (i.hasNext()) {
				collectItemMessages(i.next(), messages);
			}
		} else if (o instanceof TableItemDTO && ((TableItemDTO)o).getRows() != null) {
			Iterator i = ((TableItemDTO)o).getRows().iterator();
			while (i.hasNext()) {
				collectItemMessages(i.next(), messages);
			}
		} else if (o instanceof RowItemDTO && ((RowItemDTO)o).getCols() != null) {
			Iterator i = ((RowItemDTO)o).getCols().iterator();
			while (i.hasNext()) {
				collectItemMessages(i.next(), messages);
			}
		} else if (o instanceof ItemItemDTO && ((ItemItemDTO)o).getMessages() != null) {
			messages.addAll(((ItemItemDTO)o).getMessages());
		}
	}
}
