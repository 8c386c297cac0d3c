/*
 * Builds the compressed payload of a 2D barcode from a tax form's data model. generateData walks
 * every data-model entry, finds its logic item and turns each persistence-key template of that
 * item into a BarcodeItem held in the result map. generateBarcodeContent then takes name, address,
 * postcode, city and contributor number from the SA or AF form, passes them with the items to
 * BarcodeHelper, encodes the text as ISO-8859-15 and zips it as the entry TaxMe.xml. The result
 * map is instance state replaced by each generateData call, so concurrent calls on one instance
 * share it.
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

public class GeBarcodeGenerator implements Barcode2DGenerator {

	
	private static final String ENCODING = "ISO-8859-15";
	/**
	 * Used only by generateId.
	 */
	private Random random;
	/**
	 * Null until the first generateData call; afterwards maps keys of the form formular;code or
	 * formular;code;index to BarcodeItem.
	 */
	private Map result;
	
	public GeBarcodeGenerator() {
		this.random = new Random();
		this.result = null;
	}

	/**
	 * Returns four bytes: the fixed bytes 3 and 1, then two random bytes, so two ids can differ
	 * only in 65536 ways.
	 */
	public byte[] generateId(ExpertDisplayModel.RequestContext req) {
		byte[] id = new byte[4];
		id[0] = 3;
		id[1] = 1;
		
		byte[] rand = new byte[2];
		random.nextBytes(rand);
		id[2] = rand[0];
		id[3] = rand[1];
		return id;
	}
	
	public byte getContentType() {
		return 0;
	}

	public byte[] generateData(ExpertDisplayModel.RequestContext requestContext) {
		ExpertDisplayModel.ProtectedMap dataModel = requestContext.getDataModel();
		Map logicModel = requestContext.getLogicModelItems();

		this.result = new HashMap();
		
		Iterator iter = dataModel.entrySet().iterator();
		while( iter.hasNext() ) {
			Map.Entry entry = (Map.Entry) iter.next();
			String dmk = (String) entry.getKey();
			ModelItemDTO modelItemDTO = (ModelItemDTO) entry.getValue();

			// The logic model is looked up by the key with its table indices stripped, so every
			// row of a table shares one logic item; entries with no logic item add nothing.
			LogicModelItem logicModelItem = (LogicModelItem) logicModel.get(EngineUtil.removeTableIndices(dmk));
			if( logicModelItem != null ) {
				List pkts = logicModelItem.getPersistenceKeyTemplates();
				BarcodeItem item = null;
				Long index = null;
				for(Iterator iterator = pkts.iterator(); iterator.hasNext();) {
					String persistenceKey = (String) iterator.next();
					index = null;
					String key = (String) entry.getKey();
					Object value = (Object) ((ModelItemDTO) entry.getValue()).getValue();
					
					persistenceKey = EngineUtil.convertPersistenceKey(persistenceKey, dmk);
					// After conversion a template must hold at least four semicolon-separated
					// tokens (write flag, formular, code, format); with fewer, nextToken throws
					// NoSuchElementException.
					StringTokenizer tokenizer2 = new StringTokenizer(persistenceKey, ";");
					String isToWrite = tokenizer2.nextToken();
					String formular = tokenizer2.nextToken();
					String code = tokenizer2.nextToken();
					String format = tokenizer2.nextToken();
					
					// validation if it is warning
					boolean bIsToWrite = true;
					// State 2 marks a warning; a template flagged W is marked not-to-write unless
					// the item is in that state, but the item is still added with that flag.
					boolean isWarning = (modelItemDTO.getState()==2);
					if( isToWrite.equalsIgnoreCase("W") && !isWarning ) {
						bIsToWrite = false;
					}
					
					// An optional fifth token is the numeric index.
					if( tokenizer2.hasMoreTokens() ) {
						String next = tokenizer2.nextToken();
						
						// For example "1234567890" becomes "6789012345" before parsing; any other
						// length is parsed as it stands, and a non-numeric token throws
						// NumberFormatException.
						if( next.length() == 10 ) {
							// swap the high and low halves of a 10-digit index
							String poidsFort = next.substring(0,5);
							String poidsFaible = next.substring(5);
							next = poidsFaible + poidsFort;
						}
						index = Long.valueOf(next);
					}
							
					if( modelItemDTO != null && modelItemDTO.getValue() != null) {
						
						if( value != null ) {
							
							// Items whose value is null or equals the string "0" are skipped.
							if( value != null && !value.equals("0") ) {
								item = new BarcodeItem(formular, code, format , value, key, index, isWarning, bIsToWrite);
								addToResult(item);
							} 
						}
						
					}
					
				}
			}
		}
		
		try {
			// Any failure, including an IOException from encoding or zipping, is rethrown
			// unchecked.
			byte[] data = generateBarcodeContent(dataModel, result);
			return data;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	
	/**
	 * Formular "F1", code "100" and index 42 give the key "F1;100;42"; a later item with the same
	 * key replaces the earlier one.
	 */
	private void addToResult(BarcodeItem item) {
		StringBuffer buf = new StringBuffer(item.getFormular()+";"+item.getCode());
		if( item.getIndex() != null ) {
			buf.append(";" + item.getIndex().toString() );
		}
		
		result.put(buf.toString(), item);
	}
	

	private byte[] generateBarcodeContent(ExpertDisplayModel.ProtectedMap dataModel, Map result) throws IOException {

		String anneeTaxation = "2006";

		String name = "";
		String addr = "";
		String zip ="";
		String city ="";

		ModelItemDTO selection_sa = dataModel.get("Selection.SA");
		String noContribuable = null;
		// The AF block runs after the SA block, so when both selections are true the AF values
		// overwrite the SA ones. A selected form without NumeroContribuableBareCode leaves
		// noContribuable null.
		if( selection_sa != null && selection_sa.getValue() != null && (Boolean) selection_sa.getValue() ) {
			ModelItemDTO raisonSociale = dataModel.get("Declaration.Form1.RaisonSociale");
			ModelItemDTO adresse = dataModel.get("Declaration.Form1.Adresse");
			ModelItemDTO cp = dataModel.get("Declaration.Form1.CP");
			ModelItemDTO ville = dataModel.get("Declaration.Form1.Ville");

			if( raisonSociale != null && raisonSociale.getValue() != null) {
				name = (String) dataModel.get("Declaration.Form1.RaisonSociale").getValue().toString();
			}
			if( adresse != null && adresse.getValue() != null) {
				addr = (String) dataModel.get("Declaration.Form1.Adresse").getValue().toString();
			}
			if( dataModel.get("Declaration.Form1.RaisonSoc") != null && cp != null && cp.getValue() != null) {
				zip = (String) dataModel.get("Declaration.Form1.CP").getValue().toString();
			}
			if( ville != null && ville.getValue() != null) {
				city = (String) dataModel.get("Declaration.Form1.Ville").getValue().toString();
			}
			ModelItemDTO numeroContribuable = dataModel.get("Declaration.Form1.NumeroContribuableBareCode");
			if( numeroContribuable != null && numeroContribuable.getValue() != null) {
				noContribuable = numeroContribuable.getValue().toString();
			}
		}
		
		ModelItemDTO selection_af = dataModel.get("Selection.AF");
		if( selection_af != null && selection_af.getValue() != null && (Boolean) selection_af.getValue()) {
			ModelItemDTO raisonSociale = dataModel.get("Declaration_af.Form1_af.RaisonSociale");
			ModelItemDTO adresse = dataModel.get("Declaration_af.Form1_af.Adresse");
			ModelItemDTO cp = dataModel.get("Declaration_af.Form1_af.CP");
			ModelItemDTO ville = dataModel.get("Declaration_af.Form1_af.Ville");

			if( raisonSociale != null && raisonSociale.getValue() != null) {
				name = (String) dataModel.get("Declaration_af.Form1_af.RaisonSociale").getValue().toString();
			}
			if( adresse != null && adresse.getValue() != null) {
				addr = (String) dataModel.get("Declaration_af.Form1_af.Adresse").getValue().toString();
			}
			if( dataModel.get("Declaration_af.Form1_af.RaisonSoc") != null && cp != null && cp.getValue() != null) {
				zip = (String) dataModel.get("Declaration_af.Form1_af.CP").getValue().toString();
			}
			if( ville != null && ville.getValue() != null) {
				city = (String) dataModel.get("Declaration_af.Form1_af.Ville").getValue().toString();
			}
			ModelItemDTO numeroContribuable = dataModel.get("Declaration_af.Form1_af.NumeroContribuableBareCode");
			if( numeroContribuable != null && numeroContribuable.getValue() != null) {
				noContribuable = numeroContribuable.getValue().toString();
			}
		}
		
		// All four fields pass through BarcodeItem.encode and stay empty strings when the form
		// gave no value.
		name = BarcodeItem.encode(name);
		addr = BarcodeItem.encode(addr);
		zip = BarcodeItem.encode(zip);
		city = BarcodeItem.encode(city);
		
		
		//nur wenn Selection.SA == true sonst AF zusammenbasteln!
		String content = BarcodeHelper.generate(result, anneeTaxation, name, addr, zip , city, noContribuable, selection_sa, selection_af);
		System.out.println("BARCODE");
		System.out.println(content);

		// Characters that ISO-8859-15 cannot represent are replaced by getBytes with the charset's
		// substitute byte.
		byte[] data =   content.getBytes(ENCODING);
		
		String sDebugEnabled = TaxmeConfig.getString("DebugEnabled");
		// Only the exact value "true" enables the dump of the unzipped bytes to a file named after
		// the contributor number.
		if( (sDebugEnabled != null) && (sDebugEnabled.equals("true")) ) {
			createAsciiFile(noContribuable, data);
		}

		return ZipHelper.zip( data , "TaxMe.xml");
		
	}
	
	/**
	 * Writes to the working directory; IOExceptions are only printed, so a failed dump never stops
	 * barcode generation.
	 */
	private void createAsciiFile(String zpv, byte[] content) {
		try {
			System.out.println("generiere " + zpv + ".xml" );
			FileOutputStream os = new FileOutputStream( zpv + ".xml");
			os.write(content);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Big-endian split: 0x01020304 gives {1, 2, 3, 4}.
	 */
	private byte[] getIntToByteArray(final int v) {
	    byte[] b = new byte[4];
	    for (int i = 0, shift = 24; i < 4; i++, shift -= 8) {
	        b[i] = (byte)(0xFF & (v >> shift));
	    }
	    return b;
	}

}
