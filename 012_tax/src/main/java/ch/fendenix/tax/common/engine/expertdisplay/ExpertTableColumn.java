/*
 * Turns a table column element of the expert display definition into an ExpertTableColumn, then
 * into per-request column and cell DTOs. The nested XMLFactory parses the element's attributes and
 * child elements into a column object. additionalInitialization then resolves the column's named
 * logic model items against a name map. After that, getColumnDTO describes the column once per
 * request and getCellDTO builds one cell per row. The resolved items stay null until
 * additionalInitialization runs, so both DTO methods depend on it having been called first.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * One column of an expert table, holding static layout settings plus names of logic model items
 * that are resolved later; each cell it produces is a button cell, a value cell or a label cell.
 */
public class ExpertTableColumn extends ExpertDisplayModelItem {
	private String title;
	private int type;
	private int width;
	private int alignment;
    private boolean readonly;
    private String readonlyItemName;
    /**
     * Resolved from readonlyItemName; a Boolean.TRUE value for it in the request's data model
     * makes the column read-only even when readonly is false.
     */
    private LogicModelItem readonlyItem;
	private ExpertDisplayInfoDTO.FontDTO font;
	private ExpertDisplayInfoDTO.ColorDTO bgColor;
	private String logicModelItemName;
	/**
	 * Resolved from logicModelItemName, which the parser takes from the "value" attribute or,
	 * failing that, from "buttonCommand"; it supplies the cell values or the button command.
	 */
	private LogicModelItem logicModelItem;
	private AbstractConverter rendererAndInputValidator;
	/**
	 * Keyed by ValuePositionDTO.getValue(); null when the element has no value-position children.
	 */
	private Map valuePositions;
	/**
	 * ExpertLabelAddOn objects in document order, or null when there are none; the parser only
	 * allows them together with a key.
	 */
	private List labelAddOns;

	/**
	 * Label key; if null, the cells show the value of the logic model item
	 */
	private String key;
	
	/**
	 * The parser rejects a column that sets both this flag and extraPagesSumKey, so at most one of
	 * the two is in effect.
	 */
	private boolean isExtraPagesSum;
	private String extraPagesSumKey;
    private ExtraPagesSumItem extraPagesSumPos;

    
    /**
     * Only passed through to the column DTO.
     */
    private boolean submitOnChange;

    /**
     * Names the item whose model key becomes the value key of button cells.
     */
    private String buttonValueItemName;
    private LogicModelItem buttonValueItem;
    /**
     * When non-null, every cell of the column is a button cell, whatever key is set to.
     */
    private String uri;
    private String icon;

    /**
     * Only consulted for TYPE_COMBO columns; the parser defaults it to true.
     */
    private boolean blankItem = false;
    
    private boolean autoWidthOnFocus;
    
    
	public ExpertTableColumn(String title,
	                         int type,
	                         int width,
	                         int alignment,
	                         boolean readonly,
	                         ExpertDisplayInfoDTO.FontDTO font,
	                         ExpertDisplayInfoDTO.ColorDTO bgColor,
	                         String logicModelItemName,
	                         AbstractConverter rendererAndInputValidator,
	                         Map valuePositions,
	                         String key,
	                         List labelAddOns,
	                         boolean isExtraPagesSum,
	                         String extraPagesSumKey,
	                         int printMode,
	                         boolean isInputItem,
                             ExtraPagesSumItem extraPagesSumPos,
                             boolean submitOnChange,
                             String buttonValueItemName,
                             String icon,
                             String uri,
                             boolean blankItem,
                             boolean autoWidthOnFocus,
                             String readonlyItemName
	                         ) {
        // printMode and isInputItem are kept by the superclass and read back through
        // getPrintMode() and isInputItem() when the column DTO is built.
        super(null, printMode, isInputItem);

		this.title = title;
		this.type = type;
		this.width = width;
		this.alignment = alignment;
		this.readonly = readonly;
		this.font = font;
		this.bgColor = bgColor;
		this.logicModelItemName = logicModelItemName;
		this.rendererAndInputValidator = rendererAndInputValidator;
		this.valuePositions = valuePositions;
		this.labelAddOns = labelAddOns;
		this.key = key;
		this.isExtraPagesSum = isExtraPagesSum;
		this.extraPagesSumKey = extraPagesSumKey;
        this.extraPagesSumPos = extraPagesSumPos;
        this.submitOnChange = submitOnChange;
        this.buttonValueItemName = buttonValueItemName;
        this.icon = icon;
        this.uri = uri;
        this.blankItem = blankItem;
        this.autoWidthOnFocus = autoWidthOnFocus;
        this.readonlyItemName = readonlyItemName;
    }

	public LogicModelItem getLogicModelItem() {
		return logicModelItem;
	}

	/**
	 * Exposes the label add-ons as the column's children; may return null.
	 */
	public List getChildren() {
		return labelAddOns;
	}

	/**
	 * Calls the superclass first, then looks up each of the three item names in logicModelItems; a
	 * null name is skipped, but a name with no entry in the map throws InvalidModelException.
	 */
	protected void additionalInitialization(Map logicModelItems, Map navigationItems) throws InvalidModelException {
		super.additionalInitialization(logicModelItems, navigationItems);

		if(logicModelItemName != null) {
			logicModelItem = (LogicModelItem)logicModelItems.get(logicModelItemName);
			if(logicModelItem == null) {
				throw new InvalidModelException("invalid item reference ("+logicModelItemName+") in "+getClass().getName());
			}
		}

		if(buttonValueItemName != null) {
			buttonValueItem = (LogicModelItem)logicModelItems.get(buttonValueItemName);
			if(buttonValueItem == null) {
				throw new InvalidModelException("invalid item reference ("+buttonValueItemName+") in "+getClass().getName());
			}
		}

        if(readonlyItemName != null) {
        	readonlyItem = (LogicModelItem)logicModelItems.get(readonlyItemName);
            if(readonlyItem == null) {
                throw new InvalidModelException("invalid item reference ("+readonlyItemName+") in "+getClass().getName());
            }
        }

	}

	/**
	 * Cell font precedence is column font, then the table's cell font, then the request's default
	 * table font, then its default font; for example, a null column font with a non-null table
	 * cell font yields the table cell font.
	 */
	private ExpertDisplayInfoDTO.FontDTO getCellFont(ExpertDisplayInfoDTO.FontDTO tableCellFont, ExpertDisplayModel.RequestContext requestContext) {
		if(font != null) return font;
		if(tableCellFont != null) return tableCellFont;
		if(requestContext.getDefaultTableFont() != null) return requestContext.getDefaultTableFont();
 		return requestContext.getDefaultFont();
	}

	/**
	 * Header font precedence differs from cells: a table header font or the request's default
	 * header font wins over the column's own font, which only applies when neither is set.
	 */
	private ExpertDisplayInfoDTO.FontDTO getHeaderFont(ExpertDisplayInfoDTO.FontDTO tableHeaderFont, ExpertDisplayModel.RequestContext requestContext) {
		if(tableHeaderFont != null) return tableHeaderFont;
		if(requestContext.getDefaultTableHeaderFont() != null) return requestContext.getDefaultTableHeaderFont();
		if(font != null) return font;
		if(requestContext.getDefaultTableFont() != null) return requestContext.getDefaultTableFont();
		return requestContext.getDefaultFont();
	}

	/**
	 * Builds the per-request column description: both fonts are resolved, the extra-pages sum
	 * position is converted, and the read-only state is computed before everything goes into the
	 * ColumnDTO.
	 */
	public ExpertDisplayInfoDTO.TableDTO.ColumnDTO getColumnDTO(ExpertDisplayModel.RequestContext requestContext,
	                                                            ExpertDisplayInfoDTO.FontDTO tableHeaderFont,
	                                                            ExpertDisplayInfoDTO.FontDTO tableCellFont
	                                                            ) throws InvalidModelItemKeyException {
		ExpertDisplayInfoDTO.FontDTO headerFontDTO = getHeaderFont(tableHeaderFont, requestContext);
		ExpertDisplayInfoDTO.FontDTO cellFontDTO = getCellFont(tableCellFont, requestContext);
		
		ExpertDisplayInfoDTO.TableDTO.ExtraPagesSumDTO extraPagesSumDTO = null;
		// The sum position is rendered with the header font and the column's own alignment.
		if(extraPagesSumPos != null) {
			extraPagesSumDTO = extraPagesSumPos.getDTO(headerFontDTO, alignment);
		}

		// Read-only is the static flag OR the dynamic item; the dynamic item can only switch
		// read-only on, and a missing model item or any value other than Boolean.TRUE leaves the
		// static flag in force.
		boolean ro = readonly;
        if(readonlyItem != null) {
            // The key uses the request's form access key, not a row key, so one value decides
            // read-only for the whole column.
            String dmk = ExpertDisplayUtil.getModelItemKey(readonlyItem, requestContext.getFormAccessKey());
            ModelItemDTO miDTO = requestContext.getDataModel().getModelItem(dmk);
            if(miDTO != null && Boolean.TRUE.equals(miDTO.getValue()))
                ro = true;
        }

        ExpertDisplayInfoDTO.TableDTO.ColumnDTO colDTO =  new ExpertDisplayInfoDTO.TableDTO.ColumnDTO(title,
		                                               type,
		                                               width,
		                                               alignment,
		                                               ro,
		                                               headerFontDTO,
		                                               bgColor,
                                                       rendererAndInputValidator,
		                                               valuePositions,
		                                               isExtraPagesSum,
		                                               extraPagesSumKey,
		                                               getPrintMode(),
                                                       isInputItem(),
		                                               extraPagesSumDTO,
				                                       submitOnChange,
				                                       autoWidthOnFocus,
				                                       getUniqueItemIdentifier(),
				                                       logicModelItemName,
				                                       cellFontDTO
		                                                );
		
		return colDTO;
	}

	/**
	 * Builds the cell for one row, with rowFormAccessKey making the model keys row-specific: a
	 * non-null uri gives a button cell, otherwise a null key gives a value cell and a non-null key
	 * a label cell.
	 */
	public ExpertDisplayInfoDTO.TableDTO.CellDTO getCellDTO(ExpertDisplayModel.RequestContext requestContext,
	                                                        String rowFormAccessKey,
	                                                        ExpertDisplayInfoDTO.FontDTO tableCellFont
	                                                        ) throws InvalidModelItemKeyException {

        // Both model keys are built from the row key; the command item's current value is read
        // from the data model and placed in the button cell.
        if(uri != null) {
            String cmdDmk = ExpertDisplayUtil.getModelItemKey(logicModelItem, rowFormAccessKey);
            String valueDmk = ExpertDisplayUtil.getModelItemKey(buttonValueItem, rowFormAccessKey);
            return new ExpertDisplayInfoDTO.TableDTO.ButtonCellDTO(cmdDmk,
                                                              valueDmk,
                                                              key,
                                                              icon,
                                                              uri,
                                                              requestContext.getDataModel().get(cmdDmk),
                                                              1,
                                                              getUniqueItemIdentifier()+"."+rowFormAccessKey,
                                                              getCellFont(tableCellFont, requestContext)
                                                              );
        }

        // Without a label key the cell shows the logic model item's value for this row.
        if(key == null) {
            String cellDMK = ExpertDisplayUtil.getModelItemKey(getLogicModelItem(), rowFormAccessKey);
            ModelItemDTO cell_miDTO = requestContext.getDataModel().getModelItem(cellDMK);

            OptionItemsDTO optionItems = null;
            LogicModelItem lmi = getLogicModelItem();
            // Option items are only loaded for select items and are computed for this row's model
            // key; other items leave them null.
            if(lmi instanceof LogicModelItem.SelectItem) {
                optionItems = ((LogicModelItem.SelectItem)lmi).getOptionItems(requestContext.getDataModel(), cellDMK);
            }

            // Only combo columns pass the blankItem flag on to the option items.
            if(type == ExpertDisplayInfoDTO.TYPE_COMBO)
                ExpertDisplayUtil.handleBlankItem(optionItems, blankItem);

            // Unlike the other cell kinds, this identifier joins the unique item identifier and
            // the model key with no "." separator.
            return new ExpertDisplayInfoDTO.TableDTO.ValueCellDTO(cellDMK,
                                                             cell_miDTO,
                                                             optionItems,
                                                             1,
                                                             getUniqueItemIdentifier()+cellDMK,
                                                             getCellFont(tableCellFont, requestContext)
                                                             );
        } else {
            // Each add-on is converted with the row key, in list order; the list stays null when
            // the column has no add-ons.
            List labelAddOnDTOs = null;
            if(labelAddOns != null && labelAddOns.size() > 0) {
                labelAddOnDTOs = new ArrayList();
                Iterator i = labelAddOns.iterator();
                while(i.hasNext()) {
                    ExpertLabelAddOn labelAddOn = (ExpertLabelAddOn)i.next();
                    ExpertDisplayInfoDTO.LabelDTO.LabelAddOnDTO labelAddOnDTO = labelAddOn.getLabelAddOnDTO(requestContext, rowFormAccessKey);
                    labelAddOnDTOs.add(labelAddOnDTO);
                }
            }
            // The identifier is the unique item identifier, a ".", and the row key, the same form
            // button cells use.
            return new ExpertDisplayInfoDTO.TableDTO.LabelCellDTO(key,
                                                             labelAddOnDTOs,
                                                             1,
                                                             getUniqueItemIdentifier()+"."+rowFormAccessKey,
                                                             getCellFont(tableCellFont, requestContext)
                                                             );
        }
	}

	/**
	 * Only returns the key; it is set from the "extraPagesSumKey" attribute and is null when that
	 * attribute is absent.
	 */
	public String getExtraPagesSumKey() {
		return extraPagesSumKey;
	}

	public boolean isExtraPagesSum() {
		return isExtraPagesSum;
	}

	/**
	 * Builds an ExpertTableColumn from its XML element and returns it paired with
	 * ExpertDisplayModelItem.class.
	 */
	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
			List elements = element.getChildren();

			Map valuePositions = null;
			ExpertDisplayInfoDTO.FontDTO font = null;
			AbstractConverter converter = null;

			List labelAddOns = null;
			ExtraPagesSumItem extraPagesSumPos = null;

			// Each child element is handed to the parser registered under its element name, and
			// the parsed object is sorted by its runtime type.
			Iterator i = elements.iterator();
			while(i.hasNext()) {
				Element subElement = (Element)i.next();

				try {
					String subElementName = subElement.getName();
					ElementParser parser = factory.getParser(subElementName);

					ClassObjectPair cop = parser.parse(subElement, factory);
					Object ref = cop.getObject();
					if(ref instanceof ExpertDisplayInfoDTO.ValuePositionDTO) {
						ExpertDisplayInfoDTO.ValuePositionDTO vp = (ExpertDisplayInfoDTO.ValuePositionDTO)ref;
						if(valuePositions == null) {
							valuePositions = new HashMap();
						}
						// A later value position with the same value replaces an earlier one in
						// the map.
						valuePositions.put(vp.getValue(), vp);
					} else if(ref instanceof ExpertLabelAddOn) {
						if(labelAddOns == null) labelAddOns = new ArrayList();
						labelAddOns.add(ref);
					} else if(ref instanceof ExpertDisplayInfoDTO.FontDTO) {
						// Repeated font or converter children overwrite each other, so the last
						// one in document order wins.
						font = (ExpertDisplayInfoDTO.FontDTO)ref;
					} else if(ref instanceof AbstractConverter) {
						converter = (AbstractConverter)ref;
					} else if(ref instanceof ExtraPagesSumItem) {
						extraPagesSumPos = (ExtraPagesSumItem)ref;
					} else {
						// Any parsed child of another type makes the whole column invalid.
						throw new ElementParserException("invalid child element type: "+ref);
					}

				} catch (ParserNotRegisteredException pnre) {
					// A child element with no registered parser is reported as an
					// ElementParserException that carries the original exception.
					throw new ElementParserException("could not locate parser for "+subElement.getName(), pnre);
				}

			}

			// The column type comes from the element's attributes together with any converter
			// child, and the converter actually used is taken from the result.
			ExpertDisplayUtil.TypeAndConverter typeAndConverter = ExpertDisplayUtil.parseInputType(element, converter);
			// "value" takes precedence over "buttonCommand"; whichever is found becomes the logic
			// model item name.
			String value = element.getAttributeValue("value");
			if(value == null)
				value = element.getAttributeValue("buttonCommand");
			String key = element.getAttributeValue("key");
			// Either a key or a value must be present; for example, a column with only a title
			// attribute is rejected here.
			if(key == null && value == null)
				throw new ElementParserException("a column must have a key or a value");
			
			// Label add-ons are only rendered in label cells, which exist only when a key is set.
			if(key == null && labelAddOns != null && ! labelAddOns.isEmpty())
				throw new ElementParserException("you must specify a key if you add label-add-ons");
			
			// "extraPagesSum" defaults to false, and setting it true together with an
			// extraPagesSumKey is rejected.
			boolean isExtraPagesSum = ExpertDisplayUtil.getBoolean(element.getAttributeValue("extraPagesSum"), false);
			String extraPagesSumKey = element.getAttributeValue("extraPagesSumKey");
			if(isExtraPagesSum && extraPagesSumKey != null)
				throw new ElementParserException("a column can't have a extraPagesSumKey and be a extra pages sum");
				
			// Attribute defaults: readonly false, printColumn OUTPUT_ALL_PAGES, inputColumn true,
			// submitOnChange false, blank-item true and auto-width-on-focus false.
			return new ClassObjectPair(
				ExpertDisplayModelItem.class,
				new ExpertTableColumn(element.getAttributeValue("title"),
									    	 typeAndConverter.type,
									    	 ExpertDisplayUtil.toPixel(element.getAttributeValue("width")),
				                             ExpertDisplayUtil.parseHAlignment(element.getAttributeValue("halign")),
				                             ExpertDisplayUtil.getBoolean(element.getAttributeValue("readonly"), false),
									    	 font,
			                                 ExpertDisplayUtil.parseColor(element.getAttributeValue("bgColor")),
			                                 value,
			                                 typeAndConverter.converter,
			                                 valuePositions,
			                                 key,
			                                 labelAddOns,
			                                 isExtraPagesSum,
			                                 extraPagesSumKey,
			                                 ExpertDisplayUtil.parseOutputMode(element.getAttributeValue("printColumn"), ExpertDisplayInfoDTO.OUTPUT_ALL_PAGES),
			                                 ExpertDisplayUtil.getBoolean(element.getAttributeValue("inputColumn"), true),
	                                         extraPagesSumPos,
                                             ExpertDisplayUtil.getBoolean(element.getAttributeValue("submitOnChange"), false),
                                             element.getAttributeValue("buttonValue"),
                                             element.getAttributeValue("icon"),
                                             element.getAttributeValue("URI"),
                                             ExpertDisplayUtil.getBoolean(element.getAttributeValue("blank-item"), true),
                                             ExpertDisplayUtil.getBoolean(element.getAttributeValue("auto-width-on-focus"), false),
                                             element.getAttributeValue("readonly-ref")
		                                                )
			);
		}
	}
	
}
