package ch.fendenix.tax.ge.pp.engine.expertdisplay;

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

public class GePPBarcodeGenerator implements Barcode2DGenerator {
    private static final String ENCODING = "UTF-8";
    private Random random = new Random();
    private Map result = null;

    public byte[] generateId(ExpertDisplayModel.RequestContext req) {
        // Four bytes: the first two are fixed and the last two are random, giving 65536 possible
        // ids.
        byte[] id = new byte[4];
        id[0] = (byte) 0x03;
        id[1] = (byte) 0x01;
        byte[] rand = new byte[2];
        random.nextBytes(rand);
        id[2] = rand[0];
        id[3] = rand[1];
        return id;
    }

    public byte getContentType() {
        return 0x00; // ZIP
    }

    public byte[] generateData(ExpertDisplayModel.RequestContext requestContext) {
        ExpertDisplayModel.ProtectedMap dataModel = requestContext.getDataModel();

        // LogicModel zum Zugriff auf ExpertDisplay-Persistence-Keys
        Map logicModel = requestContext.getLogicModelItems();

        // The result map is rebuilt on every call, so items from an earlier request never leak
        // into the next one.
        result = new HashMap();

        Iterator iter = dataModel.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String dmk = (String) entry.getKey();
            ModelItemDTO modelItemDTO = (ModelItemDTO) entry.getValue();

            LogicModelItem logicModelItem = (LogicModelItem) logicModel.get(EngineUtil.removeTableIndices(dmk));

            if (logicModelItem != null) {
                // liste des variables persistance possibles associees ä
                // cette donnee
                List pkts = logicModelItem.getPersistenceKeyTemplates();

                BarcodeItem item = null;
                Long index = null;

                Iterator iterator = pkts.iterator();
                while (iterator.hasNext()) {
                    String persistenceKey = (String) iterator.next();
                    // this is the a position to be specified in the barcode
                    // XML file
                    // let's check if this is the right pkts to hit !

                    if (persistenceKey.indexOf(";") < 0) {
                        continue;
                    }
                    String key = (String) entry.getKey();
                    Object value = ((ModelItemDTO) entry.getValue()).getValue();
                    persistenceKey = EngineUtil.convertPersistenceKey(persistenceKey, dmk);
                    StringTokenizer tokenizer2 = new StringTokenizer(persistenceKey, ";");
                    String formular = tokenizer2.nextToken();
                    String code = tokenizer2.nextToken();
                    String format = tokenizer2.nextToken();

                    // if there is a warning tag on this (state 2)
                    boolean isWarning = (modelItemDTO.getState() == 2);

                    // if this game is played into a table, we need the
                    // ligne information
                    if (tokenizer2.hasMoreTokens()) {
                        // there is "lignes" information
                        String next = tokenizer2.nextToken();
                        // A 10-character row token has its two 5-character halves swapped before
                        // parsing. For example, "0000200001" becomes "0000100002", which gives the
                        // index 100002.
                        if (next.length() == 10) {
                            String poidsFort = next.substring(0, 5);
                            String poidsFaible = next.substring(5);
                            next = poidsFaible + poidsFort;
                        }
                        index = Long.valueOf(next);
                    } // else there is no "lignes" information

                    if (modelItemDTO != null) {
                        if (modelItemDTO.getValue() != null) {
                            if (value != null) {
                                if (value != null) {
                                    // Only the String "0" is skipped. A Number holding zero is not
                                    // equal to "0" and is still written.
                                    if (!value.equals("0")) { // if value is
                                                              // not 0, we
                                                              // can process
                                        item = new BarcodeItem(formular, code, format, value, key, index, isWarning);
                                        // add to the result Map
                                        addToResult(item);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        try {
            byte[] data = generateBarcodeContent(dataModel, result);
            return data;
        } catch (Exception e) {
            // Checked exceptions from reading the model file or zipping are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * The key is "formular;code" or "formular;code;index", matching the lines and table ids in the
     * model file. An item with the same key replaces the earlier one.
     */
    private void addToResult(BarcodeItem item) {
        StringBuffer buf = new StringBuffer(item.getFormular() + ";" + item.getCode());
        if (item.getIndex() != null) {
            buf.append(";" + item.getIndex().toString());
        }
        result.put(buf.toString(), item);
    }

    /**
     * Generate the barcode content
     *
     * @param dataModel
     *            the data model
     * @param result
     *            the result items as a Map
     * @return a byte array containing the barcode to encode
     */
    private byte[] generateBarcodeContent(ExpertDisplayModel.ProtectedMap dataModel, Map result) throws IOException {

        // get the needed elements for the barcode
        String anneeTaxation = getStringValue(dataModel, "Stammdaten.Declaration.PeriodeTaxation");
        String firstname = getStringValue(dataModel, "Stammdaten.Contribuable.Prenom");
        String lastname = getStringValue(dataModel, "Stammdaten.Contribuable.Nom");
        String addr = getStringValue(dataModel, "Stammdaten.Declaration.RueNo");
        String zip = getStringValue(dataModel, "Stammdaten.Declaration.Npa");
        String city = getStringValue(dataModel, "Stammdaten.Declaration.Localite");

        // numero contribuable
        String noContribuable = getStringValue(dataModel, "Stammdaten.Declaration.NoContribuableBarcode");

        firstname = BarcodeItem.encode(firstname);

        lastname = BarcodeItem.encode(lastname);

        addr = BarcodeItem.encode(addr);

        zip = BarcodeItem.encode(zip);

        city = BarcodeItem.encode(city);

        // on recoit une exception si cela echoue
        String content = BarcodeHelper.generate(result, anneeTaxation, firstname, lastname, addr, zip, city,
            noContribuable);
        // Encoded as UTF-8 to match the encoding declared in the XML header.
        byte[] data = content.getBytes(ENCODING);

        // debug: write the XML content to a file if enabled in the configuration
        String sDebugEnabled = TaxmeConfig.getString("DebugEnabled");
        if (sDebugEnabled != null) {
            // The content is written only when the setting is exactly "true".
            if (sDebugEnabled.equals("true")) {
                createAsciiFile(noContribuable, data);
            }
        }

        // Enfin on zip !
        String filename = new String(noContribuable.concat(".xml"));
        return ZipHelper.zip(data, filename);
    }

    /**
     * Method to get String value of a data model item
     *
     * @param dataModel
     *            the whole data model
     * @param key
     *            the key of the data model item
     * @return String containing the data model item
     */
    private String getStringValue(ExpertDisplayModel.ProtectedMap dataModel, String key) {
        ModelItemDTO mi = dataModel.get(key);
        if (mi != null && mi.getValue() != null) {
            return mi.getValue().toString();
        }
        // A missing item or a null value becomes an empty string, so the header attributes are
        // never the text "null".
        return "";
    }

    // debug
    // Write to ASCII file
    private void createAsciiFile(String zpv, byte[] content) {
        FileOutputStream os;
        try {
            // The file is created in the working directory. Write errors are printed and not
            // propagated, so debugging never stops the barcode generation.
            os = new FileOutputStream(zpv + "interface.xml");
            os.write(content);
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
