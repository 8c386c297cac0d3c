/*
 * Turns a filled data model into a barcode Doc object tree that can be marshalled to XML. generate
 * fills the metadata and identification. build walks the data model keys in sorted order and turns
 * each non-null value that has a persistence key template into a DataRow. process files each row
 * into a form, table row or sub-table row, found or created through the shared Context index maps.
 * sort puts forms in order by letter prefix and then by number, and puts the rows in every
 * container in numeric order. Each instance is meant for a single generate call.
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.engine.dto.PKey;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyTemplate;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.DataRow;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.Doc;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.FormData;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.FormHeader;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.Identification;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.MetaData;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.SubTable;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.SubTableData;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.Table;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.TableData;
import ch.fendenix.tax.ge.pp.transfer.utils.BarcodeValueMarshaller;
import ch.fendenix.tax.ge.pp.utils.GeConstants;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;

import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.builder.HashCodeBuilder;

class BarcodeHelper {
    /**
     * A value of -1 for either identifier means no matching row is added to PG1.
     */
    private final int systemIdentifier;
    private final int jvmIdentifier;
    /**
     * The first generate call sets this flag. A second call trips the assertion only when
     * assertions are enabled; otherwise it runs again unguarded.
     */
    private boolean done = false;

    BarcodeHelper(int systemIdentifier, int jvmIdentifier) {
        this.systemIdentifier = systemIdentifier;
        this.jvmIdentifier = jvmIdentifier;
    }

    Doc generate(ExpertDisplayModel.ProtectedMap dataModel, Map<String, LogicModelItem> logicModel, BarcodeProfile profile,
                 long timestamp) {
        assert !done : "Generation already performed.";
        done = true;

        // create and fill metadata
        Doc document = new Doc();
        MetaData md = new MetaData();
        document.setIi(md);
        // The tax period is required, is read as a Long and is narrowed with intValue.
        Long anneeTaxation = (Long) DataModelUtil.getRequiredValue(dataModel, Long.class, "Stammdaten.Declaration.PeriodeTaxation");
        md.setPeriod(anneeTaxation.intValue());

        // The timestamp is read in ApplicationConfig.TIMEZONE, so dategeneration carries that
        // zone's offset.
        GregorianCalendar cal = new GregorianCalendar(ApplicationConfig.TIMEZONE, GeConstants.DEFAULT_LOCALE);
        cal.setTimeInMillis(timestamp);
        XMLGregorianCalendar xmlCal;
        try {
            xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
        } catch (DatatypeConfigurationException e) {
            throw new InternalFailureException("Failed to create data type factory.", e);
        }
        md.setDategeneration(xmlCal);
        md.setProvider(profile.getProviderString());
        // The version is the configured "version.nr" followed by the profile suffix. For example,
        // TELEVERSEMENT appends "-TLV", while PRINT and ONLINE append nothing.
        md.setVersion(ApplicationConfig.getInstance().getString("version.nr") + profile.getVersionSuffix());

        // create identification and fill it
        Identification id = new Identification();
        document.setId(id);
        String firstname = (String) DataModelUtil.getRequiredValue(dataModel, String.class, "Stammdaten.Contribuable.Prenom");
        String lastname = (String) DataModelUtil.getRequiredValue(dataModel, String.class, "Stammdaten.Contribuable.Nom");
        String addr = (String) DataModelUtil.getRequiredValue(dataModel, String.class, "Stammdaten.Declaration.RueNo");
        String zip = (String) DataModelUtil.getRequiredValue(dataModel, String.class, "Stammdaten.Declaration.Npa");
        String city = (String) DataModelUtil.getRequiredValue(dataModel, String.class, "Stammdaten.Declaration.Localite");
        String noContribuable = (String) DataModelUtil.getRequiredValue(dataModel, String.class, "Stammdaten.Declaration.NoContribuableBarcode");
        // CodeDeclaration is the only identification field read with getValue rather than
        // getRequiredValue.
        String codeDeclaration = (String) DataModelUtil.getValue(dataModel, String.class, "Stammdaten.Declaration.CodeDeclaration");

        id.setFirstname(firstname);
        id.setLastname(lastname);
        id.setAddr(addr);
        id.setZip(zip);
        id.setCity(city);
        id.setSno(noContribuable);
        id.setIddecla(codeDeclaration);

        // build must run first, because the form headers only exist once it has filed rows. If no
        // row created form PG1, no identifier rows are added.
        build(document, dataModel, logicModel);

        // add system and JVM identifiers to PG1
        for (FormHeader fh : document.getFhs()) {
            if (!fh.getId().equals("PG1")) {
                continue;
            }
            List<Object> records = fh.getFd().getDrsAndTbs();
            if (this.systemIdentifier != -1) {
                DataRow dr = new DataRow();
                dr.setF("8");
                dr.setC("10");
                dr.setV(String.valueOf(this.systemIdentifier));
                records.add(dr);
            }
            if (this.jvmIdentifier != -1) {
                DataRow dr = new DataRow();
                dr.setF("8");
                dr.setC("11");
                dr.setV(String.valueOf(this.jvmIdentifier));
                records.add(dr);
            }
            break;
        }

        return document;
    }

    /**
     * The keys are sorted as strings, so "T.10" comes before "T.2". This only fixes the creation
     * order of forms and tables; sort later reorders the data rows numerically.
     */
    private void build(Doc document, ExpertDisplayModel.ProtectedMap dataModel, Map<String, LogicModelItem> logicModel) {
        List<String> dmks = new LinkedList<String>(dataModel.keySet());
        Collections.sort(dmks);

        Context ctx = new Context(document);
        for (String dmk : dmks) {
            assert dmk != null : "Null dmk in data model.";

            // The logic model is keyed without table indices. A data model key that is missing
            // there aborts the whole generation.
            LogicModelItem logicModelItem = logicModel.get(EngineUtil.removeTableIndices(dmk));
            if (logicModelItem == null) {
                throw new InternalFailureException("Data model contains unknown logic model item: " + dmk);
            }

            ModelItemDTO modelItem = dataModel.get(dmk);
            // A null item or value is skipped, and so is an item without a persistence key
            // template. Two or more templates raise an exception.
            Object value = modelItem != null ? modelItem.getValue() : null;
            if (value == null) {
                continue;
            }
            List<String> pkts = logicModelItem.getPersistenceKeyTemplates();
            if (pkts.isEmpty()) {
                continue;
            }
            if (pkts.size() > 1) {
                throw new InternalFailureException("Only a single pKey per item currently supported.");
            }
            PKeyTemplate pKeyTemplate = PKeyTemplate.parse(pkts.get(0));

            String nameWithTableIndexShapes = logicModelItem.getNameWithTableIndexShapes();
            // The name is split at each ".#." marker. For example, "A.#.B.#.C" gives the tokens
            // ["A","B","C"].
            String[] lmkTokens = nameWithTableIndexShapes.split("\\.#\\.");
            // Each "#" becomes a digit group. For example, with the name "A.#.B.#.C" and the key
            // "A.2.B.5.C", group 1 is "2" and group 2 is "5".
            Pattern ptn = Pattern.compile(nameWithTableIndexShapes.replace("#", "([0-9]+)"));
            Matcher m = ptn.matcher(dmk);
            boolean match = m.matches();
            assert match && (pKeyTemplate.multipleDoc && pKeyTemplate.multipleLine && m.groupCount() == 2 ||
                pKeyTemplate.multipleDoc ^ pKeyTemplate.multipleLine && m.groupCount() == 1 ||
                m.groupCount() == 0);

            // Group 1 holds the document line when multipleDoc is set. The cell line is group 2
            // when both flags are set and group 1 otherwise. A flag that is off gives 0. In the
            // example above both flags are set, so the lines are 2 and 5. With only multipleLine,
            // "T.3.X" gives 0 and 3.
            int lnDocument = pKeyTemplate.multipleDoc ? Integer.parseInt(m.group(1)) : 0;
            int lnZelle = pKeyTemplate.multipleLine ? Integer.parseInt(m.group(pKeyTemplate.multipleDoc ? 2 : 1)) : 0;
            PKey pKey = pKeyTemplate.generatePKey(lnDocument, lnZelle);

            process(ctx, pKeyTemplate, pKey, lmkTokens, value);

            sort(document);
        }
    }

    /**
     * Files one value: it marshals the value by the template type, builds the row and places it
     * according to which of the two line numbers are non-zero.
     */
    private void process(Context ctx, PKeyTemplate pKeyTemplate, PKey pKey, String[] lmkTokens, Object value) {
        assert ctx != null && pKeyTemplate != null && pKey != null && lmkTokens != null && value != null;

        String marshalledValue;
        try {
            marshalledValue = ctx.valueMarshaller.marshall(value, pKeyTemplate.type);
        } catch (IllegalArgumentException e) {
            // A marshalling failure is rethrown without its cause, and the message keeps the value
            // and the pKey.
            throw new InternalFailureException(String.format("Failed to marshall value %s for pKey %s.", value, pKey));
        }

        DataRow dr = new DataRow();
        dr.setF(pKey.pkTuple.ziffer);
        dr.setC(pKey.pkTuple.zelle);
        dr.setV(marshalledValue);

        // For dokument "F", every document line shares the single form at index 0, and the
        // document line becomes a sub-table level. Every other dokument gets its own FormHeader
        // for each lnDokument.
        boolean useSubTables = pKey.pkTuple.dokument.equals("F");
        int documentIndex = useSubTables ? 0 : pKey.lnDokument;

        FormData formData = getOrCreateFormData(ctx, pKey.pkTuple.dokument, documentIndex);

        String dispatchKey = BarcodeDispatchInfo.getDispatchKey(pKey.pkTuple);
        // The dispatch key is prefixed with ":" so it can be joined into table keys. For example,
        // table "T" with dispatch key "K" is indexed as "T:K". Without dispatch info the key is
        // empty and the table key stays "T".
        dispatchKey = dispatchKey == null ? "" : ":" + dispatchKey;

        // Rows with no cell line go straight into the form. Rows with a cell line go into a table
        // row keyed by the logic name, the dispatch key and the cell line.
        if (pKey.lnDokument == 0) {
            if (pKey.lnZelle == 0) {
                formData.getDrsAndTbs().add(dr);
            } else {
                TableData tableRow = getOrCreateTableRow(ctx, formData, lmkTokens[0], pKey.lnZelle, dispatchKey);
                tableRow.getDrsAndStbs().add(dr);
            }
        } else {
            if (pKey.lnZelle == 0) {
                formData.getDrsAndTbs().add(dr);
            } else {
                // Three tokens mean the name holds two index markers: one for the document and one
                // for the cell.
                assert lmkTokens.length == 3;
                if (useSubTables) {
                    SubTableData subTableRow = getOrCreateSubTableRow(ctx, formData, lmkTokens, pKey.lnDokument,
                        pKey.lnZelle, dispatchKey);
                    subTableRow.getDrs().add(dr);
                } else {
                    // Outside form "F", each document line gets its own table key built from the
                    // first token, the line and the second token.
                    TableData tableRow = getOrCreateTableRow(ctx, formData, lmkTokens[0] + "." + pKey.lnDokument +
                        lmkTokens[1], pKey.lnZelle, dispatchKey);
                    tableRow.getDrsAndStbs().add(dr);
                }
            }
        }
    }

    /**
     * Looks up or creates the form for the pair (id, document line). A new FormHeader is appended
     * to the document and is reordered later by sort.
     */
    private FormData getOrCreateFormData(Context ctx, String id, int lnDocument) {
        DocumentKey docKey = new DocumentKey(id, lnDocument);
        FormData formData = ctx.docIndexMap.get(docKey);
        if (formData == null) {
            formData = new FormData();
            FormHeader form = new FormHeader();
            form.setId(id);
            form.setFd(formData);
            ctx.document.getFhs().add(form);
            ctx.docIndexMap.put(docKey, formData);
        }
        return formData;
    }

    /**
     * Rows are keyed with the dispatch key, so cells carrying another dispatch key go to the row of
     * the table for that dispatch key.
     */
    private TableData getOrCreateTableRow(Context ctx, FormData formData, String tableDmk, int ln, String dispatchKey) {
        // With tableDmk "T", dispatchKey ":K" and ln 3, the row key is "T:K.3" and the table key
        // is "T:K". A Table is added to formData only when its key is first seen.
        String rowDmk = tableDmk + dispatchKey + "." + ln;
        TableData tableRow = ctx.tableRowsIndexMap.get(rowDmk);
        if (tableRow == null) {
            Table table = ctx.tableIndexMap.get(tableDmk + dispatchKey);
            if (table == null) {
                table = new Table();
                formData.getDrsAndTbs().add(table);
                ctx.tableIndexMap.put(tableDmk + dispatchKey, table);
            }
            tableRow = new TableData();
            table.getTds().add(tableRow);
            ctx.tableRowsIndexMap.put(rowDmk, tableRow);
        }
        return tableRow;
    }

    /**
     * Looks up or creates a cell row inside a sub-table that hangs off the parent table row for
     * the document line.
     */
    private SubTableData getOrCreateSubTableRow(Context ctx, FormData formData, String[] lmkTokens, int lnDocument,
                                                int lnZelle, String dispatchKey) {
        assert lmkTokens.length >= 3;
        String tableDmk = lmkTokens[0] + dispatchKey + "." + lnDocument + "." + lmkTokens[1];
        String rowDmk = tableDmk + "." + lnZelle;
        SubTableData subTableRow = ctx.subTableRowsIndexMap.get(rowDmk);
        if (subTableRow == null) {
            TableData tableRow = getOrCreateTableRow(ctx, formData, lmkTokens[0], lnDocument, dispatchKey);
            SubTable subTable = ctx.subTableIndexMap.get(tableDmk);
            if (subTable == null) {
                subTable = new SubTable();
                ctx.subTableIndexMap.put(tableDmk, subTable);
                tableRow.getDrsAndStbs().add(subTable);
            }
            subTableRow = new SubTableData();
            subTable.getStds().add(subTableRow);
            ctx.subTableRowsIndexMap.put(rowDmk, subTableRow);
       }
        return subTableRow;
    }

    /**
     * A form id must be uppercase letters, optionally followed by digits. Otherwise matches()
     * fails, and group() throws IllegalStateException when assertions are disabled.
     */
    private static final Pattern FORM_ID_PTN = Pattern.compile("([A-Z])+(\\d+)?");

    /**
     * Sorts in place: forms first, then the top-level entries of each form, then the rows inside
     * each table row and sub-table row.
     */
    static void sort(Doc document) {

        Collections.sort(document.getFhs(), new Comparator<FormHeader>() {
            @Override
            public int compare(FormHeader o1, FormHeader o2) {
                Matcher m1 = FORM_ID_PTN.matcher(o1.getId());
                Matcher m2 = FORM_ID_PTN.matcher(o2.getId());
                boolean allMatches = m1.matches() && m2.matches();
                assert allMatches;

                // Letters are compared with the shared collator. The numeric suffix is compared as
                // an int, and an id with no number comes first. For example, the order is "F",
                // "F1", "F2", "F10".
                int cmp = GeConstants.getCollator().compare(m1.group(1), m2.group(1));
                if (cmp != 0) {
                    return cmp;
                }

                String numberPart1 = m1.group(2);
                String numberPart2 = m2.group(2);
                if (numberPart1 != null) {
                    if (numberPart2 != null) {
                        return Integer.valueOf(numberPart1).compareTo(Integer.valueOf(numberPart2));
                    }
                    return 1;
                }
                if (numberPart2 != null) {
                    return -1;
                }

                return 0;
            }
        });

        // Within each container, data rows come first in numeric order. Tables and sub-tables
        // follow in their creation order, because the comparator treats them as equal and
        // Collections.sort is stable.
        for (FormHeader formHeader : document.getFhs()) {
            List<Object> drsAndTbs = formHeader.getFd().getDrsAndTbs();
            SortComparator cmp = new SortComparator();
            Collections.sort(drsAndTbs, cmp);

            for (Object drOrTb : formHeader.getFd().getDrsAndTbs()) {
                if (drOrTb instanceof Table) {
                    Table table = (Table) drOrTb;
                    for (TableData td : table.getTds()) {
                        Collections.sort(td.getDrsAndStbs(), cmp);
                        for (Object drOrStb : td.getDrsAndStbs()) {
                            if (drOrStb instanceof SubTable) {
                                SubTable subTable = (SubTable) drOrStb;
                                for (SubTableData subTableData : subTable.getStds()) {
                                    Collections.sort(subTableData.getDrs(), cmp);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Holds the state of one build. Its maps make repeated keys reuse the same form, table, table
     * row, sub-table and sub-table row. One marshaller serves every value.
     */
    private static class Context {
        final Doc document;
        final Map<DocumentKey, FormData> docIndexMap = new HashMap<DocumentKey, FormData>();
        final Map<String, Table> tableIndexMap = new HashMap<String, Table>();
        final Map<String, SubTable> subTableIndexMap = new HashMap<String, SubTable>();
        final Map<String, TableData> tableRowsIndexMap = new HashMap<String, TableData>();
        final Map<String, SubTableData> subTableRowsIndexMap = new HashMap<String, SubTableData>();
        final BarcodeValueMarshaller valueMarshaller = new BarcodeValueMarshaller();

        Context(Doc document) {
            this.document = document;
        }

    }

    /**
     * Puts any DataRow before any other object. It compares two rows by the tokens [ziffer head,
     * ziffer sub or null, zelle], and at each position a null sorts before a number.
     */
    private static class SortComparator implements Comparator<Object>{

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof DataRow) {
                DataRow dr1 = (DataRow) o1;
                if (o2 instanceof DataRow) {
                    DataRow dr2 = (DataRow) o2;
                    // For example, f "3" with c "2" gives [3,null,2], and f "3.1" with c "1" gives
                    // [3,1,1]. The first row sorts first at position 1. f "9" sorts before f "10".
                    Integer[] tokens1 = tokenize(dr1.getF(), dr1.getC());
                    Integer[] tokens2 = tokenize(dr2.getF(), dr2.getC());
                    assert tokens1.length == tokens2.length;
                    for (int i = 0; i < tokens1.length; i++) {
                        Integer token1 = tokens1[i];
                        Integer token2 = tokens2[i];
                        if (token1 != null) {
                            if (token2 == null) {
                                return 1;
                            }
                            int cmp = token1.compareTo(token2);
                            if (cmp != 0) {
                                return cmp;
                            }
                        } else {
                            if (token2 != null) {
                                return -1;
                            }
                        }
                    }
                    return 0;
                }
                return -1;
            }
            if (o2 instanceof DataRow) {
                return 1;
            }
            return 0;
        }

        /**
         * Only the first two dot-separated parts of the ziffer are used. A non-numeric part throws
         * NumberFormatException.
         */
        private Integer[] tokenize(String f, String c) {
            Integer[] tokens = new Integer[3];
            String[] fTokens = f.split("\\.");
            tokens[0] = Integer.valueOf(fTokens[0]);
            if (fTokens.length > 1) {
                tokens[1] = Integer.valueOf(fTokens[1]);
            }
            tokens[2] = Integer.valueOf(c);
            return tokens;
        }
    }

    /**
     * Key of docIndexMap. Two keys are equal when they have the same dokument and the same line
     * number.
     */
    public static class DocumentKey {
        final String dokument;
        final int lnDokument;
        final int hashcode;

        private DocumentKey(String dokument, int lnDokument) {
            assert dokument != null;

            this.dokument = dokument;
            this.lnDokument = lnDokument;

            // The hash is computed once in the constructor from the same two fields that equals
            // compares.
            this.hashcode = new HashCodeBuilder(1931854427, 1754708441)
                .append(dokument).append(lnDokument).build();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DocumentKey) {
                DocumentKey that = (DocumentKey) obj;
                return dokument.equals(that.dokument) && this.lnDokument == that.lnDokument;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return hashcode;
        }
    }
}
