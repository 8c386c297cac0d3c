/*
 * Writes a static HTML preview of one wizard form to src/test/<form name>Edit.html, with each
 * field's current value shown as text rather than as an input. The constructor opens the file and
 * immediately calls createHTML, which walks the form's children in order. Labels and line breaks
 * go straight into the header table. Each section child closes that table and hands its rows to
 * the inner SectionCreator, which writes a header row, then createRow for every row, then submit
 * and reset buttons. All output passes through print and println into the one shared PrintWriter,
 * which createHTML flushes and closes at the end.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.AbstractItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.BRItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ColDefItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.HelpItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ItemItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.LabelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.RowItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.SectionItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.StateItemDTO;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;



/**
 * Holds the form being rendered and the writer that every nested creator appends to, so all markup
 * lands in one file in call order.
 */
public class SectionEditCreator {
    private WizardDisplayInfoDTO.FormItemDTO form;
    private PrintWriter writer;
    
    /**
     * CSS class names written into the page; the BG variants are used for header cells and the
     * DISABLED variants for transparent items.
     */
    private static final String MODE_STD = "STD";
    private static final String MODE_STDBG = "STDBG";
    private static final String MODE_STDDISABLED = "STDDISABLED";
    private static final String MODE_STDBGDISABLED = "STDBGDISABLED";
    
    private static final String SPACE = "\t";
    
    public SectionEditCreator(WizardDisplayInfoDTO.FormItemDTO form) {
        this.form = form;
        try {
            // The path is relative to the working directory, so the file lands under src/test of
            // whatever directory the program is started from.
            File file = new File("src/test/"+form.getName()+"Edit.html");
            writer = new PrintWriter(new FileWriter(file));
        } catch (IOException io) {
            io.printStackTrace();
        }
        // Rendering starts inside the constructor, so creating an instance is enough to produce
        // the whole file.
        createHTML();
    }
    
    /**
     * Emits the page in document order and closes the writer at the end, so it yields a complete
     * file only once per instance.
     */
    public void createHTML() {
        println("<html>");
		println("<head>");
		println("<link rel=\"stylesheet\" type=\"text/css\" href=\"../test/STYLESBLAU.css\">");		
		println("</head>");
		println("<body class=\"BGC\">");	
		println("");
		println("<table width=\"800\" border=\"0\">");
		println("");
		println("<tr> <td class=\"" + MODE_STDBG+"\">" + form.getHeader() + "</td>"+"</tr>");
		// Children are read as AbstractItemDTO; any type other than section, label or line break
		// is skipped without output.
		List sections = form.getChildren();
        Iterator iter = sections.iterator();
        while (iter.hasNext()) {
            AbstractItemDTO element = (AbstractItemDTO) iter.next();
            // A section child closes the table opened for the header, then SectionCreator writes
            // the section's rows in a table of its own.
            if (element instanceof SectionItemDTO) {
                println("</table>");
                new SectionCreator((SectionItemDTO) element);
                continue;
            } else if (element instanceof LabelItemDTO) {
                print("<tr><td class=\"" + MODE_STD+"\">");
				print(((LabelItemDTO)element).getName());
				println("</td></tr>");
            } else if (element instanceof BRItemDTO) {
                println("<br/>");
            }
            
        }
        println("</body>");
		println("</html>");
		writer.flush();
		writer.close();
    }
    
    /**
     * Inner (non-static) class so it can use the enclosing instance's writer through print and
     * println; its constructor writes the section immediately.
     */
    public class SectionCreator {
        private SectionItemDTO section;
        /**
         * Total columns per row: one help column plus one per column definition, so 3 column
         * definitions give 4.
         */
        private int cntColumns;
        
        
        public SectionCreator(SectionItemDTO section) {
            this.section = section;
            cntColumns = section.getColdefs().size()+1;
            createSection();
        }
        
        public void createSection() {
            println("");
			println("<table width=\"800\" border=\"0\">");
			println("<form name=\"form1\" method=\"post\" action=\"\">");
			
			// The header row must come before the rows so the cells line up under the column
			// headers.
			createHeaders(section.getColdefs(),section.getHelp(),section.getState());
            
            Iterator iter = section.getRows().iterator();
        
    
            while (iter.hasNext()) {
                
                RowItemDTO element = (RowItemDTO) iter.next();
                
    	        
    	        createRow(element,cntColumns);
                
            }
            // The button row spans every column, using the same count as the blank rows in
            // createRow.
            println("<tr><td colspan=\""+cntColumns+"\">");
				println("<input type=\"submit\" name=\"Abschicken\" value=\"Abschicken\">");
				println("<input type=\"reset\" name=\"Zuruecksetzen\" value=\"Zuruecksetzen\">");
				println("</td></tr>");
				println("</form>");
			println("</table>");
            
            
        }
    }//End of Class SectionCreator

    /**
     * Writes the fixed 20-pixel help cell that starts each row; the cell is written even without
     * help, so columns stay aligned. The first image is used for the STD and STDDISABLED modes,
     * the second for every other mode.
     */
    private void createHelp(HelpItemDTO help, String mode) {
        print(SPACE+"<td width=\"20\" class=\"" + mode +"\">");
        
        if (help != null) {
            String sImg = (mode.equals(MODE_STD)||mode.equals(MODE_STDDISABLED)?"../test/images/help_b.gif":"../test/images/help_w.gif");
            print ("<a href=\"bookmarks.html\"><img src=\"" + sImg + "\" width=\"16\" height=\"16\" border=\"0\" valign=\"top\" align=\"texttop\"></a>");
        } 
        println(" </td>");
    }
    
    /**
     * Writes the section's header row: one help cell, then one cell per column definition. State
     * STATE_TRANSPARENT on the section marks every header cell disabled, whatever the column's own state is.
     */
    private void createHeaders(List coldefs, HelpItemDTO help,int state) {
        println("<tr>");
		print(SPACE+"<td width=\"20\" class=\"" + MODE_STDBG + "\">");
        if (help != null) {
            
            // Only the icon image depends on the section state; the cell class stays MODE_STDBG.
            String sImg = (state==ModelItemDTO.STATE_TRANSPARENT?"../test/images/help_b.gif":"../test/images/help_w.gif");
            print ("<a href=\"bookmarks.html\"><img src=\"" + sImg + "\" width=\"16\" height=\"16\" border=\"0\" valign=\"top\" align=\"texttop\"></a>");
        } 
        println("</td>");
        String sClass = (state==ModelItemDTO.STATE_TRANSPARENT?MODE_STDBGDISABLED:MODE_STDBG);
        
        Iterator iter = coldefs.iterator();
        while (iter.hasNext()) {
            ColDefItemDTO coldef = (ColDefItemDTO) iter.next();
            // a disabled section disables all of its column headers
            int stateColdef = (state==ModelItemDTO.STATE_TRANSPARENT?ModelItemDTO.STATE_TRANSPARENT:coldef.getState());
            // A coldef that is itself transparent is also disabled even when the section is not,
            // e.g. section state OK with coldef TRANSPARENT gives STDBGDISABLED.
            sClass = (stateColdef==ModelItemDTO.STATE_TRANSPARENT?MODE_STDBGDISABLED:MODE_STDBG);
            // The width is inserted as given, so a coldef width of 120 yields width="120".
            String sWidth = " width=\""+coldef.getWidth()+"\"";
            print(SPACE+"<td class=\""+sClass+"\" "+sWidth+">");
            
            print(coldef.getHeader());
        
            println("</td>");
        }
        println("</tr>");
    }
    
    /**
     * Writes one table row: a help cell, then one cell per column item in list order. Items that
     * are not state, label or item DTOs produce no cell.
     */
    private void createRow(RowItemDTO row, int cntColumns) {
        // A row without a column list becomes an empty spacer spanning all columns, e.g.
        // colspan="4" for a section with 3 column definitions.
        if (row.getCols()==null) {
            println("<tr><td colspan=\""+cntColumns+"\">&nbsp;</td></tr>");
            return;
        }
	    println("<tr>");
	        
	        createHelp(row.getHelp(),MODE_STD);
	        
	        Iterator iter = row.getCols().iterator();
	        
	        while (iter.hasNext()) {
                
	            AbstractItemDTO element = (AbstractItemDTO) iter.next();
	            if (element instanceof StateItemDTO) {
                    
	                int state = ((StateItemDTO)element).getState();
	                
	                print(SPACE+"<td class=\"INFO\" width=\"50\" align=\"center\">");
	                
	                String sImage = "";
	                // A state not matched by any case leaves sImage empty, so the img tag is
	                // written with an empty src.
	                switch (state) {
		                case ModelItemDTO.STATE_OK: sImage = "../test/images/1.gif"; break;
		                case ModelItemDTO.STATE_WARNING: sImage = "../test/images/8.gif"; break;
		                case ModelItemDTO.STATE_MISSINGVALUE: sImage = "../test/images/0.gif"; break;
		                case ModelItemDTO.STATE_ERROR: sImage = "../test/images/9.gif"; break;
		                case ModelItemDTO.STATE_TRANSPARENT: sImage = "../test/images/0disabled.gif"; break;
	                }
	                
	                print("<img src=\"" + sImage + "\" width=\"16\" height=\"16\" border=\"0\" valign=\"top\" align=\"texttop\">");
					println(" </td>");
                    continue;
	            } else if (element instanceof LabelItemDTO) {
	                // The colspan attribute is added only for spans above 1; a span of 0 or 1
	                // leaves the attribute out.
	                String sColspan = (((LabelItemDTO)element).getColspan()>1?"colspan=\"" + ((LabelItemDTO)element).getColspan()+"\"":"");
	                print(SPACE+"<td class=\""+MODE_STD+"\" "+sColspan+">");
	                print(((LabelItemDTO)element).getName());
					print("</td>");
                    continue;
	            } else if (element instanceof ItemItemDTO) {
	                ItemItemDTO itemDTO = (ItemItemDTO)element;
                    // Transparent items get the INFODISABLED class; radio and combo cells ignore
                    // this and always use INFO.
                    String sClass = (itemDTO.getState()==ModelItemDTO.STATE_TRANSPARENT?"INFODISABLED":"INFO");
	                
                    String sColspan = (itemDTO.getColspan()>1?"colspan=\"" + ((ItemItemDTO)element).getColspan()+"\"":"");
	                
	                // TYPE_RADIO and TYPE_COMBO render the chosen option's text instead of the raw value. get
	                // returns the option whose key is the stored value. If no option matches,
	                // getText throws a NullPointerException.
	                if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_RADIO ) { //Select
	                    print(SPACE+"<td class=\"INFO\""+sColspan+">");
	                    OptionItemsDTO itemOptions = itemDTO.getOptionItems();
	                    OptionItemDTO optionItem = itemOptions.get(itemDTO.getValue());
	                    print(optionItem.getText());
	                } else if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_COMBO ) { //Select
	                    print(SPACE+"<td class=\"INFO\""+sColspan+">");
	                    OptionItemsDTO itemOptions = itemDTO.getOptionItems();
	                    OptionItemDTO optionItem = itemOptions.get(itemDTO.getValue());
	                    print(optionItem.getText());
	                } else if ("right".equals(itemDTO.getAlign())) {
	                    print(SPACE+"<td class=\""+sClass+"\" "+sColspan+" align=\"right\">");
	                    print(itemDTO.getValue());
	                } else if (itemDTO.getType() == WizardDisplayInfoDTO.TYPE_BOOLEAN ){
	                    print(SPACE+"<td class=\""+sClass+"\" "+sColspan+" align=\"center\">");
	                    // Only a Boolean TRUE prints Ja; null, FALSE or a value of any other type
	                    // prints Nein.
	                    if (itemDTO.getValue() instanceof Boolean && (Boolean) itemDTO.getValue()) {
	                        print("Ja");
	                    } else {
                            print("Nein");
                        }
	                } 
                    else {
                        print(SPACE+"<td class=\""+sClass+"\" "+sColspan+">");
                        // print passes the value to PrintWriter.print(Object), so a null value
                        // appears as the text null.
                        print(itemDTO.getValue());
                    }
	                
	                println("</td>");
	            } //is ItemItemDTO
	        } //next Coliterator
	        println("</tr>");
	}
    
    
    /**
     * Both helpers write through the one shared writer, so the order of calls across the outer and
     * inner classes is the order of the HTML in the file.
     */
    private void println(Object s) {
        writer.println(s);
    }
    
    private void print(Object s) {
        writer.print(s);
    }
}//End of Class SectionEditCreator
