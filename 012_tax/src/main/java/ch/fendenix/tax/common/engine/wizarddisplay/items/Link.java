/*
 * Link is a leaf display item for a hyperlink with its text, target frame, cell span, style class
 * and optional add-ons. At render time, getFormInfo collects the add-ons' DTOs and builds a
 * LinkItemDTO. Inside a Form, the link keeps its declared colspan. Otherwise its parent must be a
 * Row and its grandparent a Section: the link's column position is found, and the span shrinks by
 * each disabled column definition it covers. The nested XMLFactory builds a Link from an XML
 * element, turning child elements into add-ons and attributes into fields.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Link extends WizardDisplayModelItem {

	private static final Logger LOG = LoggerFactory.getLogger(Link.class);

	private final int colspan;
	private final String uri;
	private final String name; // Wert im Label
	private final String target;
	private final String styleClass;
	private final boolean transparentIfView; // if mode==view and property is set
												// true then make opacity of
												// link invisible
	private final List<LabelAddOn> listAddOns;
	
	// uri: target address of the link
	// name: Text der standardm??ssig im Link angezeigt wird
	// target: target frame of the link
	// colspan: Anzahl belegter Zellen
	// transparentIfView: link is transparent in view mode
	// styleClass: name of a style class as defined in css
	// labelAddOns: additional ValueItems displayed next to link
	public Link(final String uri, final String name,
			final String target, final int colspan,
			final boolean transparentIfView, final String styleClass, final List<LabelAddOn> labelAddOns) {
		super();
		this.uri = uri;
		this.name = name;
		this.target = target;
		this.colspan = colspan;
		this.transparentIfView = transparentIfView;
		this.styleClass = styleClass;
		this.listAddOns = labelAddOns;

		LOG.debug("LINK: uri=" + uri + ", label=" + name + ", target="
				+ target + ", styleClass=" + styleClass);
	}

	@Override
	public List<WizardDisplayModelItem> getChildren() {
		// A link has no child items; callers get null, not an empty list.
		return null;
	}

	public int getColspan() {
		return colspan;
	}

	@Override
	public WizardDisplayInfoDTO.LinkItemDTO getFormInfo(final ProtectedMap dataModel,
			final String key) {

		List<WizardDisplayInfoDTO.LabelAddOnDTO> labelAddOnDTOs = new ArrayList<>();
		if (listAddOns != null) {
			for (LabelAddOn element : listAddOns) {
				WizardDisplayInfoDTO.LabelAddOnDTO formInfo = element.getFormInfo(dataModel, key);
				if (formInfo != null) {
					labelAddOnDTOs.add(formInfo);
				}
			}
		}
		// With no add-on DTOs, the DTO gets null instead of an empty list.
		if (labelAddOnDTOs.size() == 0) {
			labelAddOnDTOs = null;
		}

		// Form parents skip the column checks, so the declared colspan goes out unchanged.
		if (getParent() instanceof Form) {
			// handle forms
			return new WizardDisplayInfoDTO.LinkItemDTO(getUniqueItemIdentifier(), uri, name,
					target, colspan, transparentIfView, styleClass, labelAddOnDTOs);
		}
		// Outside a Form, the parent is cast to Row. The index counts the cells before this link,
		// adding the extra cells spanned by earlier Label, Link or Item siblings. For example,
		// with columns [Label colspan 2, Item colspan 1, this], index becomes 1 after the Label,
		// then adds i=2 to give 3.
		int index = 0;
		for (int i = 0; i < ((Row) this.getParent()).getCols().size(); i++) {
			final WizardDisplayModelItem element = ((Row) this.getParent())
					.getCols().get(i);

			if (element == this) {
				index += i;
				break;
			}
			if (element instanceof Label) {
				if (((Label) element).getColspan() > 1) {
					index = index + ((Label) element).getColspan() - 1;
				}
			}

			if (element instanceof Link) {
				if (((Link) element).getColspan() > 1) {
					index = index + ((Link) element).getColspan() - 1;
				}
			}
			if (element instanceof Item) {
				if (((Item) element).getColspan() > 1) {
					index = index + ((Item) element).getColspan() - 1;
				}
			}
		}

		// Each disabled ColDef in the grandparent Section's range index..index+colspan-1 removes
		// one cell. For example, colspan 3 with one disabled column gives 2. The coldefs list must
		// reach that far, or get throws IndexOutOfBoundsException.
		int corrColspan = colspan;
		for (int i = 0; i < colspan; i++) {
			final ColDef coldef = ((Section) this.getParent().getParent())
					.getColdefs().get(index + i);
			final WizardDisplayInfoDTO.ColDefItemDTO cdiDTO = coldef.getFormInfo(dataModel, key);
			if (cdiDTO.getState() == ModelItemDTO.STATE_DISABLED) {
				corrColspan -= 1;
			}
		}
		// When every spanned column is disabled, no DTO is produced.
		if (corrColspan <= 0) {
			return null;
		} else {
			return new WizardDisplayInfoDTO.LinkItemDTO(getUniqueItemIdentifier(), uri, name,
					target, corrColspan, transparentIfView, styleClass, labelAddOnDTOs);
		}
	}

	// factory to parse Link
	public static class XMLFactory implements ElementParser {

		@SuppressWarnings("unchecked")
		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull final Element element,
				@Nonnull final ParserFactory factory)
				throws ElementParserException {
			// Each child must parse to a LabelAddOn. Any other result, or a name with no
			// registered parser, aborts the whole parse with ElementParserException.
			final List<Element> elements = element.getChildren();
			List<LabelAddOn> labelAddOns = new ArrayList<>();

			for (final Element subElement : elements) {
				try {
					final String subElementName = subElement.getName();
					final ElementParser parser = factory
							.getParser(subElementName);
					final ClassObjectPair cop = parser.parse(subElement,
							factory);
					final Object ref = cop.getObject();
					if (ref instanceof LabelAddOn) {
						labelAddOns.add((LabelAddOn) ref);
					} else {
						throw new ElementParserException(
								"invalid child element type: " + ref);
					}
				} catch (final ParserNotRegisteredException pnre) {
					throw new ElementParserException(
							"could not locate parser for "
									+ subElement.getName(), pnre);
				}
			}
			
			final String uri = element.getAttributeValue("URI");

			// The URI attribute is the only required one; a missing or empty value fails the
			// parse.
			if (uri == null || uri.length() == 0) {
				throw new ElementParserException("missing URI argument for "
						+ element);
			}

			// colspan defaults to 1. A non-numeric value makes parseInt throw
			// NumberFormatException, which is not wrapped in ElementParserException.
			final int colspan = element.getAttribute("colspan") != null ? Integer
					.parseInt(element.getAttributeValue("colspan")) : 1;
			// Boolean.valueOf gives true only for "true" in any letter case; any other text gives
			// false. The result goes to the transparentIfView constructor parameter.
			boolean transparentIfEdit = false;
			if ( element.getAttribute("transparent-if-view") != null ) {
			  transparentIfEdit = Boolean.valueOf(element.getAttributeValue("transparent-if-view"));
			}
					

			// name, target and styleClass are optional and are passed as null when absent.
			return new ClassObjectPair(
					Link.class,
					new Link(uri, element.getAttributeValue("name"), element
							.getAttributeValue("target"), colspan, transparentIfEdit, element.getAttributeValue("styleClass"), labelAddOns));
		}
	}
}
