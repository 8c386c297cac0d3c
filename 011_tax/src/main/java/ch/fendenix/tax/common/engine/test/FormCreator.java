/*
 * Writes an HTML preview of a form model to a file under src/test named after the form, and does
 * all the writing from inside the constructor. The constructor opens one PrintWriter, then
 * createHTML walks the form's children. Sections and tables are handed to the inner SectionCreator
 * and TableCreator classes, whose constructors render at once through the same writer. Both inner
 * classes share the outer createHelp, createHeaders, print and println helpers, so the HTML
 * appears in exactly the order the calls are made. The writer is flushed and closed at the end of
 * createHTML, once every child has been rendered.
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
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.SectionItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.StateItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.TableItemDTO;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * Creates the logic of the Form in a HTML File.
 */
public class FormCreator {


    /**
     * Form model being rendered; the inner creators read its name to build the edit links to
     * <name>Edit.html.
     */
    private FormItemDTO form;
    /**
     * The one output stream shared by the outer class and both inner creators; it is opened in the
     * constructor and closed by createHTML.
     */
    private PrintWriter writer;

    /**
     * CSS class names passed as the mode to createHelp; MODE_STD and MODE_STDDISABLED are the ones
     * that select the dark help icon.
     */
    private final static String MODE_STD = "STD";
    private final static String MODE_STDBG = "STDBG";
    private final static String MODE_STDDISABLED = "STDDISABLED";
    private final static String MODE_STDBGDISABLED = "STDBGDISABLED";


    /**
     * Passed to createHeaders; only TYPE_TABLE adds the extra Status header cell.
     */
    private final static int TYPE_SECTION = 1;
    private final static int TYPE_TABLE = 2;


    /**
     * A tab, written before most td cells to indent them in the output.
     */
    private final static String SPACE = "\t";
    /**
     * Creates the Form Creator
     */
    public FormCreator(FormItemDTO form) {
        this.form = form;
        try {
            // The path is relative to the working directory, so a form named Steuer is written to
            // src/test/Steuer.html.
            File file = new File("src/test/" + form.getName() + ".html");
            this.writer = new PrintWriter(new FileWriter(file));
        }
        catch (IOException io) {
            // An IOException is only printed, and construction still goes on to createHTML.
            io.printStackTrace();
        }

        // Rendering runs inside the constructor, so creating the object is what produces the file.
        createHTML();

    }


    /**
     * erzugt das HTML
     */
    public void createHTML(){
        println("<html>");
        println("<head>");
        println("<link rel=\"stylesheet\" type=\"text/css\" href=\"../test/STYLESBLAU.css\">");
        println("</head>");
        println("<body class=\"BGC\">");
        println("");
        // Outer table that holds the form header row and any label rows.
        println("<table width=\"800\" border=\"0\">");
        println("");
        println("<tr> <td class=\"STDBG\">"+ form.getHeader()+"</td></tr>");

        // Labels and BR items among the form children produce their own content here.
        // Sections and tables emit a closing table tag and are then rendered by their creators.
        List sections = form.getChildren();
        // Children of any type other than the four checked below are skipped without output.
        for (Iterator iter = sections.iterator(); iter.hasNext(); ) {
            AbstractItemDTO element = (AbstractItemDTO) iter.next();
            if (element instanceof SectionItemDTO) {
                // The open table is closed before the nested creator writes its own table element.
                println("</table>");
                // The creator's constructor writes the whole section before the loop moves on.
                new SectionCreator((SectionItemDTO) element);
            } else if (element instanceof TableItemDTO) {
                println("</table>");
                new TableCreator((TableItemDTO) element);
            } else if (element instanceof LabelItemDTO) {
                print("<tr><td class=\"STD\">");
                print(((LabelItemDTO)element).getName());
                println("</td></tr>");
            } else if (element instanceof BRItemDTO) {
                println("<br/>");
            }

        }

        println("</body>");
        println("</html>");
        // Everything has to be written before this point because the writer is closed here.
        writer.flush();
        writer.close();

    }


    /**
     * Erzeugt eine Tabelle
     */
    public class TableCreator {
        /**
         * Table model that createTable and createRow read.
         */
        private TableItemDTO table;
        /**
         * Colspan used for the table header cell.
         */
        private int cntColumns;

        public TableCreator(TableItemDTO table) {
            this.table = table;
            // For example, three coldefs give a header cell with colspan 5.
            cntColumns = table.getColdefs().size() + 2; // one extra for help and on for Status
            createTable();
        }


        public void createTable() {
            println("");
            println("<table width=\"800\" border=\"0\">");

            println("<tr>");
            // With the literal STDBG mode, createHelp picks the white help icon.
            createHelp(table.getHelp(), "STDBG");
            // STATE_TRANSPARENT is the only value that switches a header to the disabled style; every other
            // state renders as STDBG.
            String sClass = table.getState() == ModelItemDTO.STATE_TRANSPARENT ? "STDBGDISABLED" : "STDBG";
            print(SPACE + "<td class=\""+ sClass +"\" colspan=\""+ cntColumns +"\">");
            print(table.getHeader());
            println(" </td>");
            println("</tr>");
            // A second header row; TYPE_TABLE makes createHeaders add the Status column.
            createHeaders(table.getColdefs(), table.getHelp(), TYPE_TABLE, table.getState());

            List rows = table.getRows();
            // A null rows list is treated like an empty one, and then no data rows are written.
            for (int i=0; rows != null && i < rows.size(); i++) {
                RowItemDTO row = (RowItemDTO)rows.get(i);
                createRow(row);
            }
            println("</table>");
        }

        private void createRow(RowItemDTO row) {

            // The first cell of each data row is an edit link, placed in the column that the help
            // cell takes in the header rows.
            println("<tr>");
            println("<td>");
            print("<a href=\""+ form.getName() +"Edit.html\"><img src=\"../test/images/edit.gif\" width=\"15\" height=\"15\" border=\"0\" title=\"Formular bearbeiten\" valign=\"top\" align=\"texttop\"></a>");
            println("</td>");

            List columns = row.getCols();
            // Only StateItemDTO and ItemItemDTO columns produce cells here, and any other column
            // type is skipped.
            for (Iterator iter = columns.iterator(); iter.hasNext(); ) {
                AbstractItemDTO element = (AbstractItemDTO) iter.next();
                if (element instanceof StateItemDTO) {
                    int state = ((StateItemDTO)element).getState();
                    print(SPACE + "<td class=\"INFO\" width=\"50\" align=\"center\">");

                    String sImage = "";
                    // States without a case here keep an empty image source, so the img tag
                    // is still written but points nowhere.
                    switch (state){
                        case ModelItemDTO.STATE_OK : sImage = "../test/images/1.gif"; break;
                        case ModelItemDTO.STATE_WARNING: sImage = "../test/images/8.gif"; break;
                        case ModelItemDTO.STATE_MISSINGVALUE : sImage ="../test/images/0.gif"; break;
                        case ModelItemDTO.STATE_ERROR : sImage = "../test/images/9.gif"; break;
                        case ModelItemDTO.STATE_TRANSPARENT: sImage = "../test/images/0disabled.gif"; break;
                    }
                    // The icon is drawn at a fixed 16 by 16 size whatever the state.
                    print("<img src=\""+ sImage + "\" width=\"16\" height=\"16\" border=\"0\" valign=\"top\" align=\"texttop\">");
                    println(" </td>");
                }
                else if (element instanceof ItemItemDTO) {
                    ItemItemDTO itemDTO = (ItemItemDTO)element;

                    // The class is used only by the right-aligned, boolean and default branches
                    // below, because radio and combo cells always use INFO.
                    String sClass = itemDTO.getState() == ModelItemDTO.STATE_TRANSPARENT ? "INFODISABLED" : "INFO";
                    // The attribute is added only for spans above 1, so a colspan of 2 gives
                    // colspan="2" and a colspan of 0 or 1 gives no attribute.
                    String sColspan = itemDTO.getColspan() > 1 ? "colspan=\""+((ItemItemDTO)element).getColspan()+"\"" : "";

                    // The order of these checks matters: TYPE_RADIO and TYPE_COMBO always use the option text
                    // and the INFO class, even when disabled or right aligned, and a right
                    // alignment wins over TYPE_BOOLEAN, so a right aligned TYPE_BOOLEAN item shows its raw
                    // value instead of Ja or Nein.
                    if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_RADIO){
                        print(SPACE + "<td class=\"INFO\""+ sColspan +">");
                        OptionItemsDTO itemOptions = itemDTO.getOptionItems();
                        // The item's value is the key into its option list, and the matching
                        // option's text is shown instead of the raw value.
                        OptionItemDTO optionItem = itemOptions.get(itemDTO.getValue());
                        print(optionItem.getText());
                    }
                    else if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_COMBO){
                        print(SPACE + "<td class=\"INFO\""+ sColspan +">");
                        OptionItemsDTO itemOptions = itemDTO.getOptionItems();
                        // Same lookup as the radio branch: the combo's value selects the option
                        // whose text is printed.
                        OptionItemDTO optionItem = itemOptions.get(itemDTO.getValue());
                        print(optionItem.getText());
                    }
                    else if ("right".equals(itemDTO.getAlign())){
                        print(SPACE + "<td class=\""+ sClass+  "\" "+sColspan+" align=\"right\">");
                        // print takes an Object, so the value is written through String.valueOf,
                        // and a null value appears as the text null.
                        print(itemDTO.getValue());
                    }
                    else if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_BOOLEAN){
                        print(SPACE + "<td class=\""+ sClass+ "\" "+sColspan+" align=\"center\">");
                        // Only a Boolean that is true prints Ja. Any other type, even a string
                        // such as true, prints Nein.
                        if (itemDTO.getValue() instanceof Boolean && (((Boolean)itemDTO.getValue()).booleanValue())) {
                            print("Ja");
                        }
                        else {
                            print("Nein");
                        }
                    }
                    else {
                        print(SPACE + "<td class=\""+ sClass+ "\" "+sColspan+">");
                        print(itemDTO.getValue());
                    }
                    // Closes the cell for whichever branch above opened it.
                    println("</td>");

                }

            }

            println("</tr>");


        }

    }

    /**
     * Zum erzeugen der Sections
     */
    public class SectionCreator {
        /**
         * Section model that createSection and createRow read.
         */
        private  SectionItemDTO section;
        /**
         * Colspan for spacer rows and the footer row.
         */
        private int cntColumns;

        public SectionCreator(SectionItemDTO section) {

            this.section = section;
            // For example, four coldefs give a colspan of 5, covering the help cell plus every
            // column.
            cntColumns = section.getColdefs().size() + 1; // one extra for help
            createSection();
        }

        /**
         * Stellt die Section dar.
         */
        public void createSection(){
            println("");
            println("<table width=\"800\" border=\"0\">");
            // TYPE_SECTION means no Status header cell, which matches section rows having no state
            // column.
            createHeaders(section.getColdefs(), section.getHelp(), TYPE_SECTION, section.getState());


            for (Iterator iter = section.getRows().iterator(); iter.hasNext(); ) {
                RowItemDTO element = (RowItemDTO) iter.next();
                createRow(element);
            }

            // Footer row across all columns with a large edit link to the form's edit page.
            println("<tr>");
            println(SPACE +"<td class=\"STDBG\" height=\"30\" colspan=\""+ cntColumns + "\">");
            print("<a href=\""+ form.getName() +"Edit.html\"><img src=\"../test/images/editbig.gif\" width=\"26\" height=\"24\" border=\"0\" title=\"Formular bearbeiten\" valign=\"top\" align=\"texttop\"></a>");
            println("Formular bearbeiten");
            println("</td>");
            println("</tr>");
            println("</table>");
        }

        private void createRow(RowItemDTO row) {
            // A row whose column list is null becomes an empty spacer row across the full width.
            // The return skips the help cell and the closing tr, which the spacer line already
            // contains.
            if (row.getCols() == null) {
                println("<tr><td colspan=\""+ cntColumns +"\">&nbsp;</td></tr>");
                return;
            }
            println("<tr>");
            // MODE_STD makes createHelp use the dark help icon for row help.
            createHelp(row.getHelp(), MODE_STD);

            List columns = row.getCols();
            for (Iterator iter = columns.iterator(); iter.hasNext(); ) {
                AbstractItemDTO element = (AbstractItemDTO) iter.next();

                // Section rows render labels and items only. Unlike table rows, state items here
                // produce no cell.
                if (element instanceof LabelItemDTO) {


                    // Same rule as for items: the attribute is written only when the span is above
                    // 1.
                    String sColspan = ((LabelItemDTO)element).getColspan() > 1
                            ? "colspan=\""+((LabelItemDTO)element).getColspan()+"\""
                            : "";
                    print(SPACE + "<td class=\""+ MODE_STD +"\" "+ sColspan + ">");
                    print(((LabelItemDTO)element).getName());
                    // Written without a newline, so the next cell follows on the same output line.
                    print("</td>");
                }
                else if (element instanceof ItemItemDTO) {
                    ItemItemDTO itemDTO = (ItemItemDTO)element;

                    String sClass = itemDTO.getState() == ModelItemDTO.STATE_TRANSPARENT ? "INFODISABLED" : "INFO";
                    String sColspan = itemDTO.getColspan() > 1 ? "colspan=\""+((ItemItemDTO)element).getColspan()+"\"" : "";

                    // These branches follow the same order and rules as the item rendering in
                    // TableCreator.createRow.
                    if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_RADIO){
                        print(SPACE + "<td class=\"INFO\""+ sColspan +">");
                        OptionItemsDTO itemOptions = itemDTO.getOptionItems();
                        OptionItemDTO optionItem = itemOptions.get(itemDTO.getValue());
                        print(optionItem.getText());
                    }
                    else if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_COMBO){
                        print(SPACE + "<td class=\"INFO\""+ sColspan +">");
                        OptionItemsDTO itemOptions = itemDTO.getOptionItems();
                        OptionItemDTO optionItem = itemOptions.get(itemDTO.getValue());
                        print(optionItem.getText());
                    }
                    else if ("right".equals(itemDTO.getAlign())){
                        print(SPACE + "<td class=\""+ sClass+  "\" "+sColspan+" align=\"right\">");
                        print(itemDTO.getValue());
                    }
                    else if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_BOOLEAN){
                        print(SPACE + "<td class=\""+ sClass+ "\" "+sColspan+" align=\"center\">");
                        if (itemDTO.getValue() instanceof Boolean && (((Boolean)itemDTO.getValue()).booleanValue())) {
                            print("Ja");
                        }
                        else {
                            print("Nein");
                        }
                    }
                    else {
                        print(SPACE + "<td class=\""+ sClass+ "\" "+sColspan+">");
                        print(itemDTO.getValue());
                    }
                    println("</td>");

                }


            }
            println("</tr>");
        }
    }

    /**
     * Erzeugt Bereich fuer wizard-text
     */
    private void createHelp(HelpItemDTO help, String mode){
        // The cell is always written, with a fixed width of 20 and the mode as its class, so
        // columns stay aligned; with no help it stays empty.
        print(SPACE + "<td width=\"20\" class=\""+ mode + "\">");
        if (help != null){
            // MODE_STD or MODE_STDDISABLED gives help_b. Any other mode, such as STDBG, gives
            // help_w.
            String sImg = (mode.equals(MODE_STD) || mode.equals(MODE_STDDISABLED))
                ? "../test/images/help_b.gif"
                : "../test/images/help_w.gif";
            // Every help icon links to the same bookmarks.html page.
            print("<a href=\"bookmarks.html\"><img src=\""+ sImg + "\" width=\"16\" height=\"16\" border=\"0\" valign=\"top\" align=\"texttop\"></a>");
        }

        println(" </td>");
    }

    /**
     *  Settet die Ueberschriftszeile
     */
    private void createHeaders(List coldefs, HelpItemDTO help, int type, int state){
        // Writes one header row: a help cell, an optional Status cell, then one cell per column
        // definition.
        println("<tr>");
        // The help cell keeps the STDBG class whatever the state; only the icon changes below.
        print(SPACE + "<td width=\"20\" class=\"STDBG\">");
        if (help != null){
            // In the header a disabled state (STATE_TRANSPARENT) picks the dark icon, and every other state picks
            // the white one.
            String sImg = state == ModelItemDTO.STATE_TRANSPARENT ? "../test/images/help_b.gif" : "../test/images/help_w.gif";
            print("<a href=\"bookmarks.html\"><img src=\""+ sImg + "\" width=\"16\" height=\"16\" border=\"0\" valign=\"top\" align=\"texttop\"></a>");
        }

        println("</td>");

        // Used for the Status cell here, then reassigned for each column inside the loop.
        String sClass = state == ModelItemDTO.STATE_TRANSPARENT ? "STDBGDISABLED" : "STDBG";
        if (type == TYPE_TABLE) {

            print(SPACE + "<td width=\"50\" class=\""+ sClass +"\">");
            print("Status");
            println(" </td>");
        }

        for (Iterator iter = coldefs.iterator(); iter.hasNext(); ) {
            ColDefItemDTO coldef = (ColDefItemDTO) iter.next();
            // A disabled parent state (STATE_TRANSPARENT) overrides each coldef's own state. Otherwise each
            // column header follows its own coldef state.
            int stateColdef = state == ModelItemDTO.STATE_TRANSPARENT ? ModelItemDTO.STATE_TRANSPARENT : coldef.getState();  // cheking the state of the coldefs and of the fform
            sClass = stateColdef == ModelItemDTO.STATE_TRANSPARENT ? "STDBGDISABLED" : "STDBG";
            // Each coldef sets its own column width, while only the table header cell in
            // createTable spans columns.
            String sWidth = " width=\""+ coldef.getWidth()  +"\"";

            print(SPACE + "<td class=\""+ sClass +"\" "+ sWidth +">");
            print(coldef.getHeader());
            println("</td>");
        }
        println("</tr>");
    }






    /**
     * All output goes through these two helpers to the shared writer, which keeps every line in
     * call order.
     */
    private void println(Object s) {
        writer.println(s);
    }

    private void print(Object s) {
         writer.print(s);
    }
}
