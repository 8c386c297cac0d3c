/*
 * Builds the zipped XML payload of a 2D barcode from a request's data model. generateData walks
 * every data-model entry, finds its logic-model item, and turns each of that item's
 * persistence-key templates into a BarcodeItem, collected in the result field under form, code and
 * index. generateBarcodeContent then takes the taxpayer name, address and number from the SA or AF
 * section, has BarcodeHelper produce the XML text, encodes it as ISO-8859-15 and zips it.
 * generateId and getContentType supply the header values that Barcode2DGenerator asks for.
 */
package ch.fendenix.tax.ge.pm.engine.expertdisplay;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.util.ZipHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

public class GeBarcodeGenerator implements Barcode2DGenerator
{
    /**
     * Charset for the XML bytes; String.getBytes replaces characters it cannot map instead of
     * failing.
     */
    private static final String ENCODING = "ISO-8859-15";
    private Random random = new Random();
    /**
     * Shared between generateData and addToResult. It is created anew at the start of each
     * generateData call, so addToResult must not run before that.
     */
    private Map result = null;
	@Override
	public byte[] generateId(ExpertDisplayModel.RequestContext requestContext)
	{
		// two fixed header bytes followed by two random bytes
		byte[] id = new byte[4];
		id[0] = (byte)3;
		id[1] = (byte)1;
		byte[] rand = new byte[2];
		random.nextBytes(rand);
		id[2] = rand[0];
		id[3] = rand[1];
		return id;
	}

	@Override
	public byte getContentType()
	{
		return 0x00;
	}

	/**
	 * Rebuilds result from the data model and then builds the content; any exception raised while
	 * building is rethrown wrapped in a RuntimeException.
	 */
	@Override
	public byte[] generateData(ExpertDisplayModel.RequestContext requestContext)
	{
		ExpertDisplayModel.ProtectedMap dataModel = requestContext.getDataModel();
		
        Map logicModel = requestContext.getLogicModelItems();
        
        result = new HashMap();
        Map.Entry entry;
        for (Iterator iter = dataModel.entrySet().iterator(); iter.hasNext();)
        {
            entry = (Map.Entry)iter.next();

            String dmk = (String)(entry.getKey());

            ModelItemDTO modelItemDTO = (ModelItemDTO)entry.getValue();

            // Table indices are stripped from the key so that every row of a table finds the same
            // logic item; entries without a logic item are skipped.
            LogicModelItem logicModelItem = (LogicModelItem)logicModel.get(EngineUtil.removeTableIndices(dmk));
            
            if (logicModelItem != null) {
   
	            List pkts = logicModelItem.getPersistenceKeyTemplates();
	            BarcodeItem item = null;
	            Iterator iterator = pkts.iterator(); 
	            Long index = null;
	            while (iterator.hasNext()) {
	            	String persistenceKey = (String)iterator.next();
	            	// Each template has its own index; a template without a fifth token has none.
	            	index = null;
	            	
		            String key = (String)entry.getKey();
		            
		            Object value = ((ModelItemDTO)entry.getValue()).getValue();
		            
		            // The template is filled in from the concrete key dmk before it is split.
		            persistenceKey = EngineUtil.convertPersistenceKey(persistenceKey, dmk);
		            
		            // Fields are separated by ';': the first is skipped, then come form, code and
		            // format, plus an optional index. For "W;PG2;2.1.1-2;N" this gives form PG2,
		            // code 2.1.1-2, format N and no index; fewer than four fields throws
		            // NoSuchElementException.
		            StringTokenizer tokenizer2 = new StringTokenizer(persistenceKey, ";");
		            
	            	tokenizer2.nextToken();
	            	
	            	String formular = tokenizer2.nextToken();
	            	String code = tokenizer2.nextToken();
	            	String format = tokenizer2.nextToken();
	            	
	            	if (persistenceKey.equalsIgnoreCase("W;PG2;2.1.1-2;N"))
	            		System.out.println("test");
	            	
	            	boolean bIsToWrite = true;
	            	
	            	// The warning flag is true exactly when the item's state is 2.
	            	boolean isWarning = modelItemDTO.getState() == 2;
	            	if (tokenizer2.hasMoreTokens()) {
	            		String next = tokenizer2.nextToken();
	            		// a 10-digit index has its two 5-digit halves swapped
	            		if (next.length() == 10) {
	            			String poidsFort = next.substring(0,5);
	            			String poidsFaible = next.substring(5);
	            			next = poidsFaible+poidsFort;
	            		}
	            		// A token of any other length is parsed unchanged, and a non-numeric token
	            		// throws NumberFormatException. For example, "0000100002" becomes
	            		// "0000200001", which gives the index 200001.
	            		index = Long.valueOf(next);
	            	}
		           	
	            	// An item is built only for a non-null value that is not the String "0".
	            	if (modelItemDTO != null && modelItemDTO.getValue() != null) {
	            		if (value != null && value != null
			                    && !value.equals("0")) {
			            	item = new BarcodeItem(formular, code, format, value, key, index, isWarning, bIsToWrite);
			            	addToResult(item);
			            }
	            	}
	            }
            }
            
        }
     
        byte[] data;
        try
        {
            data = generateBarcodeContent(dataModel, result);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        return data;
	}
    
    
    /**
     * The key is "form;code", plus ";index" when an index exists, for example "PG2;2.1.1-2". A
     * later item with the same key replaces the earlier one.
     */
    private void addToResult(BarcodeItem item) {
    	StringBuffer buf = new StringBuffer(item.getFormular() + ";" + item.getCode());
    	if (item.getIndex() != null)
    		buf.append(";" + item.getIndex().toString());
    	
        result.put(buf.toString(), item);
    }
	
	private byte[] generateBarcodeContent(ExpertDisplayModel.ProtectedMap dataModel, Map result)
	        throws IOException
	{

        String anneeTaxation = "2007";
        
        // Fields that are missing stay empty strings rather than null.
        String name = "";
        String addr = "";
        String zip = "";
        String city = "";
        // This stays null when neither SA nor AF is selected, or the selected form has no taxpayer
        // number. It is then handed on as null, and debug output goes to "null.xml".
        String noContribuable = null;

        ModelItemDTO selection_sa = (ModelItemDTO)dataModel.get("Selection.SA");
        if (selection_sa != null && selection_sa.getValue() != null && ((Boolean)selection_sa.getValue()).booleanValue()) {
        	
	        ModelItemDTO raisonSociale = (ModelItemDTO)dataModel.get("Declaration.Form1.RaisonSociale");
	        ModelItemDTO adresse = (ModelItemDTO)dataModel.get("Declaration.Form1.Adresse");
	        ModelItemDTO cp = (ModelItemDTO)dataModel.get("Declaration.Form1.CP");
	        ModelItemDTO ville = (ModelItemDTO)dataModel.get("Declaration.Form1.Ville");
        
	        if (raisonSociale != null && raisonSociale.getValue() != null)
	        	name = ((ModelItemDTO)dataModel.get("Declaration.Form1.RaisonSociale")).getValue().toString();
	        if (adresse != null && adresse.getValue() != null)
        		addr = ((ModelItemDTO)dataModel.get("Declaration.Form1.Adresse")).getValue().toString();
	        if (cp != null && cp.getValue() != null)
        		zip = ((ModelItemDTO)dataModel.get("Declaration.Form1.CP")).getValue().toString();
	        if (ville != null && ville.getValue() != null)
	        	city = ((ModelItemDTO)dataModel.get("Declaration.Form1.Ville")).getValue().toString();
	        ModelItemDTO numeroContribuable = (ModelItemDTO)dataModel.get("Declaration.Form1.NumeroContribuableBareCode");
	        if (numeroContribuable != null && numeroContribuable.getValue() != null)
	        	noContribuable = numeroContribuable.getValue().toString();
        }
        
        // AF is read after SA, so when both selections are true the AF values overwrite any SA
        // values found. An AF field that is absent leaves the SA value in place.
        ModelItemDTO selection_af = (ModelItemDTO)dataModel.get("Selection.AF");
        if (selection_af != null && selection_af.getValue() != null && ((Boolean)selection_af.getValue()).booleanValue()) {
        	
	        ModelItemDTO raisonSociale = (ModelItemDTO)dataModel.get("Declaration_af.Form1_af.RaisonSociale");
	        ModelItemDTO adresse = (ModelItemDTO)dataModel.get("Declaration_af.Form1_af.Adresse");
	        ModelItemDTO cp = (ModelItemDTO)dataModel.get("Declaration_af.Form1_af.CP");
	        ModelItemDTO ville = (ModelItemDTO)dataModel.get("Declaration_af.Form1_af.Ville");
        
	        if (raisonSociale != null && raisonSociale.getValue() != null)
        		name =((ModelItemDTO)dataModel.get("Declaration_af.Form1_af.RaisonSociale")).getValue().toString();
	        if (adresse != null && adresse.getValue() != null)
        		addr = ((ModelItemDTO)dataModel.get("Declaration_af.Form1_af.Adresse")).getValue().toString();
	        if (cp != null && cp.getValue() != null)
        		zip = ((ModelItemDTO)dataModel.get("Declaration_af.Form1_af.CP")).getValue().toString();
	        if (ville != null && ville.getValue() != null)
	        	city = ((ModelItemDTO)dataModel.get("Declaration_af.Form1_af.Ville")).getValue().toString();
	        ModelItemDTO numeroContribuable = (ModelItemDTO)dataModel.get("Declaration_af.Form1_af.NumeroContribuableBareCode");
	        if (numeroContribuable != null && numeroContribuable.getValue() != null)
	        	noContribuable = numeroContribuable.getValue().toString();
        }
        // The identity fields are XML-escaped here; the item values were already converted in
        // BarcodeItem's constructor.
        name = BarcodeItem.encode(name);
        addr = BarcodeItem.encode(addr);
        zip = BarcodeItem.encode(zip);
        city = BarcodeItem.encode(city);
        
        String content = BarcodeHelper.generate(result, anneeTaxation, name, addr, zip, city, noContribuable, selection_sa, selection_af);
        
        System.out.println("BARCODE");
        System.out.println(content);
        
		byte[] data = content.getBytes(ENCODING);
		
        // Only the exact string "true" turns on writing the unzipped bytes to disk.
        String sDebugEnabled = TaxmeConfig.getString("DebugEnabled");
        if (sDebugEnabled != null && sDebugEnabled.equals("true"))
            createAsciiFile(noContribuable, data);
        // ZipHelper receives the bytes together with the entry name TaxMe.xml, and its output is
        // returned as the barcode data.
        return ZipHelper.zip(data,"TaxMe.xml");
	}
	
	/**
	 * Writes the bytes to a file named after the taxpayer number in the working directory. IO
	 * errors are printed and not rethrown, so generation carries on.
	 */
	private void createAsciiFile(final String zpv, byte[] content)
    {
        try {
            System.out.println("generiere "+zpv+".xml");
            FileOutputStream os = new FileOutputStream(zpv+".xml");
            os.write(content);
            os.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits v into four bytes, most significant first; for example, 258 gives {0, 0, 1, 2}.
     */
    private byte[] getIntToByteArray(final int v)
    {
        final byte[] b = new byte[4];
        int shift = 24;
        for(int i=0; i<4; i++)
        {
            b[i] = (byte)((255 & (v>>shift)) & 0xFF);
            shift -= 8;
            
        }
        return b;
    }

}
