package ch.fendenix.tax.common.presentation.common.print.pdf.printer;

import ch.fendenix.tax.common.presentation.common.print.pdf.DocumentContext;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.Barcode1DPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.Barcode2DAdditionItem;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.Barcode2DPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.CustomPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ExpertItemPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ImagePrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ListAdditionItem;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ListAdditionPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ListPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.RectanglePrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.TableAdditionItem;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.TableAdditionPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.TablePrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.Template;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.TemplatePrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.TextPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard.BrPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard.ButtonPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard.LabelPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard.LinkPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard.SectionPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard.WizardItemPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard.WizardTablePrinter;
import ch.fendenix.tax.common.transfer.dto.CustomPrinterDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds reference to all available Printers. Printers can be obtained denpending on the DisplayInfoDTO to print. Should
 * be created once per PrintProcess. The same ItemPrinter-Instance is reused for items of all Wizards and Forms.
 */
public class ItemPrinterFactory {
	private DocumentContext ctx;
	/**
	 * Keys are DTO classes and values are printer instances. The map is filled only in the
	 * constructor.
	 */
	private Map printers = new HashMap();

	/**
	 * Printers an application registers for its own or the framework's expert items; each new
	 * factory takes them over the built-in ones.
	 */
	private static Map customExpertPrinters = new HashMap();

	/**
	 * Registers the printer of an application for the expert items of the given class.
	 */
	public static void putExpertPrinter(Class itemClass, ExpertItemPrinter printer) {
		customExpertPrinters.put(itemClass, printer);
	}

	/**
	 * One printer instance per item class, built once and shared by every item of every wizard and
	 * form. A printer therefore holds state only for the item it was last initialized with.
	 */
	public ItemPrinterFactory(DocumentContext ctx) {
		this.ctx = ctx;
		// Expert
		printers.put(ExpertDisplayInfoDTO.Barcode1DDTO.class, new Barcode1DPrinter());
		printers.put(ExpertDisplayInfoDTO.ImageDTO.class, new ImagePrinter());
		// Value items and expert labels map to separate TextPrinter instances, not a shared one.
		printers.put(ExpertDisplayInfoDTO.ValueItemDTO.class, new TextPrinter());
		printers.put(ExpertDisplayInfoDTO.LabelDTO.class, new TextPrinter());
		printers.put(ExpertDisplayInfoDTO.TableDTO.class, new TablePrinter());
		printers.put(TableAdditionItem.class, new TableAdditionPrinter());
		printers.put(ExpertDisplayInfoDTO.Barcode2DContainerDTO.class, new Barcode2DPrinter());
		// Both the 2D barcode container and its addition item get their own Barcode2DPrinter, so
		// the two never share state.
		printers.put(Barcode2DAdditionItem.class, new Barcode2DPrinter());
		printers.put(ExpertDisplayInfoDTO.RectangleDTO.class, new RectanglePrinter());
		printers.put(ExpertDisplayInfoDTO.ListDTO.class, new ListPrinter());
		printers.put(ListAdditionItem.class, new ListAdditionPrinter());
		printers.put(Template.class, new TemplatePrinter());
		printers.put(CustomPrinterDTO.class, new CustomPrinter());
		// Wizard
		printers.put(WizardDisplayInfoDTO.BRItemDTO.class, new BrPrinter());
		printers.put(WizardDisplayInfoDTO.ButtonDTO.class, new ButtonPrinter());
		printers.put(WizardDisplayInfoDTO.LabelItemDTO.class, new LabelPrinter());
		printers.put(WizardDisplayInfoDTO.LinkItemDTO.class, new LinkPrinter());
		printers.put(WizardDisplayInfoDTO.SectionItemDTO.class, new SectionPrinter());
		printers.put(WizardDisplayInfoDTO.TableItemDTO.class, new WizardTablePrinter());
		printers.putAll(customExpertPrinters);

	}

	/**
	 * gets the ItemPrinter for the specified ExpertDTO
	 *
	 * @param item
	 *            the Item to get the Printer for
	 */
	public ItemPrinter getPrinter(ExpertDisplayInfoDTO.ItemDTO item) {
		// initalize must run before the printer is returned, since the same instance was set up
		// for the previous item. Callers have to finish printing one item before fetching the next
		// printer.
		ExpertItemPrinter printer = (ExpertItemPrinter) findPrinter(item);
		printer.initalize(ctx, item);
		return printer;
	}

	/**
	 * gets the ItemPrinter for the specified WizardDTO
	 * 
	 * @param item
	 *            the Item to get the Printer for
	 */
	public ItemPrinter getPrinter(WizardDisplayInfoDTO.AbstractItemDTO item) {
		// If the class maps to a printer that is not a WizardItemPrinter, this cast throws
		// ClassCastException, not the IllegalArgumentException from findPrinter.
		WizardItemPrinter printer = (WizardItemPrinter) findPrinter(item);
		printer.initalize(ctx, item);
		return printer;
	}

	/**
	 * Lookup uses the exact runtime class, so a subclass of a registered DTO gets no printer and
	 * fails here. A null item throws a NullPointerException before the lookup.
	 */
	private Object findPrinter(Object item) {
		Object printer = printers.get(item.getClass());
		if (printer != null) {
			return printer;
		}
		throw new IllegalArgumentException("no ItemPrinter available for item class: " + item);
	}
}
