/*
 * Writes a static HTML page that shows one row of a form's table inside an HTML form with submit
 * and reset buttons. The constructor opens the output file and at once calls createHTML, so
 * building an instance writes, flushes and closes the whole page. createHTML writes the form
 * header and its label and break items, then calls createTable. createTable writes the table
 * header with its help cell, hands the row at index to createRow and ends with the buttons. All
 * text reaches the shared writer through print and println.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.AbstractItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.BRItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ColDefItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.FormItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.HelpItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ItemItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.LabelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.RowItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.StateItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.TableItemDTO;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class TableEntryEditCreator
	{
	private FormItemDTO form;
	private TableItemDTO table;
	/**
	 * Zero-based position in the table's row list of the single row rendered; a value outside the
	 * list makes the get in createTable throw IndexOutOfBoundsException.
	 */
	private int index;

	private PrintWriter writer;

	/**
	 * CSS class names written into cells; createHelp also tests its mode against STD and
	 * STDDISABLED to pick the help icon.
	 */
	private final static String MODE_STD = "STD";
	private final static String MODE_STDBG = "STDBG";
	private final static String MODE_STDDISABLED = "STDDISABLED";

	private final static String SPACE = "\t";

	public TableEntryEditCreator(FormItemDTO form, TableItemDTO table, int index)
		{
		this.form = form;
		this.table = table;
		this.index = index;

		try
			{
			// Relative to the working directory and named only after the form, so a later instance
			// for the same form replaces the file.
			File file = new File("src/test/" + form.getName() + "Edit.html");
			writer = new PrintWriter(new FileWriter(file));
			}
		catch (IOException io)
			{
			io.printStackTrace();
			}

		createHTML();
		}

	public void createHTML()
		{
		println("<html>");
		println("<head>");
		println("<link rel=\"stylesheet\" type=\"text/css\" href=\"../test/STYLESBLAU.css\">");
		println("</head>");

		println("<body class=\"BGC\">");
		println("");
		println("<table width=\"800\" border=\"0\">");
		println("");

		println("<tr> <td class=\"STDBG\">"+form.getHeader()+"</td></tr>");

		// Only label and line-break children produce output; children of any other type are
		// skipped.
		List sections = form.getChildren();
		Iterator iter = sections.iterator();
		while (iter.hasNext())
			{
			AbstractItemDTO element = (AbstractItemDTO) iter.next();

			if (element instanceof LabelItemDTO)
				{
				print("<tr><td class=\"STD\">");
				print(((LabelItemDTO) element).getName());
				println("</td></tr>");
				}
			else if (element instanceof BRItemDTO)
				{
				println("<br/>");
				}
			}

		createTable();

		println("</body>");
		println("</html>");

		// Closing ends the file, and nothing reopens the writer.
		writer.flush();
		writer.close();
		}

	public void createTable()
		{
		println("");
		println("<table width=\"800\" border=\"0\">");

		println("<form name=\"form1\" method=\"post\" action=\"\">");

		println("<tr>");

		// STDBG is not one of the dark-icon modes, so a help link in the header gets the light
		// icon.
		createHelp(table.getHelp(), MODE_STDBG);

		// STATE_TRANSPARENT is rendered with the disabled header style; the same code selects the disabled
		// cell style for items.
		String sClass = (table.getState() == ModelItemDTO.STATE_TRANSPARENT) ? "STDBGDISABLED" : MODE_STDBG;
		print("\t<td class=\"" + sClass + "\" colspan=\"2\">");
		print(table.getHeader());
		println(" </td>");

		println("</tr>");

		createRow((RowItemDTO) table.getRows().get(index));

		println("<tr>");
		println("\t<td></td>");
		println("\t<td colspan=\"2\">");
		println("<input type=\"submit\" name=\"Abschicken\" value=\"Abschicken\">");
		println("<input type=\"reset\" name=\"Zuruecksetzen\" value=\"Zuruecksetzen\">");
		println("</td></tr>");

		println("</form>");
		println("</table>");
		}

	private void createHelp(HelpItemDTO help, String mode)
		{
		// The cell is written even without help, which keeps the header's 20-pixel leading column
		// in line with the empty first cell of each row below.
		print("\t<td width=\"20\" class=\"" + mode + "\">");
		if (help != null)
			{
			String sImg = ((mode.equals(MODE_STD)) || (mode.equals(MODE_STDDISABLED))) ? "../test/images/help_b.gif" : "../test/images/help_w.gif";
			print("<a href=\"bookmarks.html\"><img src=\"" + sImg + "\" width=\"16\" height=\"16\" border=\"0\" valign=\"top\" align=\"texttop\"></a>");
			}
		println(" </td>");
		}

	private void createRow(RowItemDTO row)
		{
		// i indexes the row's columns and j the table's column definitions; the two drift apart
		// after each state column.
		int i = 0;
		int j = 0;
		for (; i < row.getCols().size(); i++)
			{
			// Each column, a state column too, becomes its own tr with an empty 20-pixel cell
			// first.
			print("<tr>");
			println("\t<td width=\"20\" class=\"" + MODE_STD + "\"></td>");

			AbstractItemDTO element = (AbstractItemDTO) row.getCols().get(i);

			if (element instanceof StateItemDTO)
				{
				// state columns have no column definition
				j--;
				}
			else if (element instanceof ItemItemDTO)
				{
				String header = ((ColDefItemDTO) table.getColdefs().get(j)).getHeader();
				println("<td class=\"" + MODE_STD + "\">" + header + "</td>");

				ItemItemDTO itemDTO = (ItemItemDTO) element;

				String sClass = (itemDTO.getState() == ModelItemDTO.STATE_TRANSPARENT) ? "INFODISABLED" : "INFO";
				// Empty unless the span exceeds 1; a colspan of 3 gives colspan="3".
				String sColspan = (itemDTO.getColspan() > 1) ? "colspan=\"" + ((ItemItemDTO) element).getColspan() + "\"" : "";

				// TYPE_RADIO and TYPE_COMBO look up the display text of the selected option by the item's
				// value; a value with no matching option throws on getText.
				if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_RADIO)
					{
					print("\t<td class=\"INFO\"" + sColspan + ">");

					OptionItemsDTO itemOptions = itemDTO.getOptionItems();
					OptionItemDTO optionItem = itemOptions.get(itemDTO.getValue());
					print(optionItem.getText());
					}
				else if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_COMBO)
					{
					print("\t<td class=\"INFO\"" + sColspan + ">");

					OptionItemsDTO itemOptions = itemDTO.getOptionItems();
					OptionItemDTO optionItem = itemOptions.get(itemDTO.getValue());
					print(optionItem.getText());
					}
				else if ("right".equals(itemDTO.getAlign()))
					{
					// This test comes before the boolean one, so a right-aligned boolean prints
					// its raw value, not Ja or Nein.
					print("\t<td class=\"" + sClass + "\" " + sColspan + " align=\"right\">");
					print(itemDTO.getValue());
					}
				else if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_BOOLEAN)
					{
					print("\t<td class=\"" + sClass + "\" " + sColspan + " align=\"center\">");

					// Ja only for a Boolean that is true; null, false or any non-Boolean value
					// prints Nein.
					if ((itemDTO.getValue() instanceof Boolean) && ((Boolean) itemDTO.getValue()).booleanValue())
						print("Ja");
					else
						print("Nein");
					}
				else
					{
					print("\t<td class=\"" + sClass + "\" " + sColspan + ">");
					// PrintWriter.print(Object) uses String.valueOf, so a null value is written as
					// the text null.
					print(itemDTO.getValue());
					}

				println("</td>");
				}

			println("</tr>");
			// For a state column this undoes the earlier decrement, so with columns [state, item,
			// item] the items take column definitions 0 and 1; any other column type still
			// advances j.
			j++;
			}
		}

	private void println(Object s)
		{
		writer.println(s);
		}

	private void print(Object s)
		{
		writer.print(s);
		}
	}
