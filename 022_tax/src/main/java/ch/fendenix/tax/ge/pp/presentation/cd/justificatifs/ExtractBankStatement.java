/*
 * Imports an electronic tax statement (eCH-0196 XML, taken from a PDF's embedded attachment or, in
 * debug mode, read directly from an .xml file) into the session's model for the import row named
 * by commandDmk. extract first obtains, parses and validates the XML through extractXmlFromPdf.
 * readAndWriteToModel then checks the tax year and writes in a fixed order: the import row, one
 * table row per bank account, one per liability and one per security, and for each security its
 * mutation subtable rows. All writers share one map of pending DTOs, filled through
 * putValueIntoModel, sent with session.update and cleared after each row. Every created row gets
 * the same group number, and TaxPeriod turns opening and closing dates into the Operation and
 * DateOperation fields.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.justificatifs;

import ch.fendenix.lib.esteuerauszug.ERFException;
import ch.fendenix.lib.esteuerauszug.ERFUtils;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.utils.GeConstants;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;
import ch.ech.xmlns.ech_0196._2.BankAccountType;
import ch.ech.xmlns.ech_0196._2.LiabilityAccountType;
import ch.ech.xmlns.ech_0196._2.SecurityDepotType;
import ch.ech.xmlns.ech_0196._2.SecurityPaymentType;
import ch.ech.xmlns.ech_0196._2.SecuritySecurityType;
import ch.ech.xmlns.ech_0196._2.SecurityStockType;
import ch.ech.xmlns.ech_0196._2.TaxStatement;

import com.google.common.base.Enums;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Service Klasse für das Extrahieren von XML-Daten und Befüllen des Models
 *
 */
public final class ExtractBankStatement {
    private static final Logger LOG = LoggerFactory.getLogger(ExtractBankStatement.class);

    /**
     * Only static methods exist here, so the private constructor keeps the class from being
     * instantiated.
     */
    private ExtractBankStatement(){}

    /**
     * Option values written into the Operation fields; TaxPeriod picks one constant per period and
     * stores only its long value in the model.
     */
    public enum OperationType {
        // @formatter:off
        AUCUNE(1, false),
        OUVERTURE(2, true),
        FERMETURE(3, true)
        ;
        // @formatter:on

        private final long optionItemValue;
        /**
         * True for opening and closing, false for AUCUNE, so callers can tell whether a period
         * holds an operation.
         */
        private final boolean operation;

        OperationType(long optionItemValue, boolean operation) {
            this.optionItemValue = optionItemValue;
            this.operation = operation;
        }

        /**
         * This long, not the constant itself, is what the Operation fields receive, e.g. 2 for
         * OUVERTURE.
         */
        public long getOptionItemValue() {
            return optionItemValue;
        }

        /**
         * Reports the flag given in the constructor: false only for AUCUNE.
         */
        public boolean isOperation() {
            return operation;
        }
    }

    /**
     * Type Fortune
     */
    private enum SecurityCategory {
        // @formatter:off
        BOND("OBL"),
        COINBULL("MET"),
        DEVT("DEV"),
        FUND("FDS"),
        /**
         * Several categories deliberately share a code: DEVT, LIBOSWAP and OPTION all yield "DEV",
         * so the mapping is not reversible.
         */
        LIBOSWAP("DEV"),
        OPTION("DEV"),
        OTHER("AUT"),
        SHARE("ACT"),
        /**
         * This constant is matched against the security's type, not its category, in
         * writeTypeTitres; the other constants are looked up by category name.
         */
        SHARE_PARTCERT("PQ")
        ;
        // @formatter:on

        private final String typeFortune;

        SecurityCategory(String typeFortune) {
            this.typeFortune = typeFortune;
        }

        /**
         * Returns the code written to the TypeDeFortune field of a security row.
         */
        private String getTypeFortune() {
            return typeFortune;
        }

        /**
         * Returns the constant name so it can be compared as a string with the name of a constant
         * from the XML binding's own enum type.
         */
        private String getName() {
            return this.name();
        }
    }

    /**
     * Extract einer XML aus E-Steuerauszug Document. Wenn die XML nicht für das jeweilige Anlagejahr steht, wird der
     * Fall abgelehnt. Das Model wird dann jeweilig mit den entsprechenden Daten befüllt.
     */
    public static void extract(@NonNull Path filePath, @NonNull String description, @NonNull String commandDmk)
        throws SteuerauszugExtractionException {

        // SteuerauszugExtractionException also escapes extractXmlFromPdf, which declares no throws
        // clause, so it is unchecked; a missing file or invalid XML stops the import before
        // anything is written.
        TaxStatement taxStatement = extractXmlFromPdf(filePath);
        // A null statement means unmarshalling failed but validation passed; in that case nothing
        // is written and the method returns normally.
        if (taxStatement != null) {
            readAndWriteToModel(filePath, description, commandDmk, taxStatement);
        }
    }

    /**
     * In dieser Methode wird die XML datei aus der PDF extrahiert, in ein TaxStatement umgewandelt und dann
     * validiert und verifiziert
     */
    private static @Nullable TaxStatement extractXmlFromPdf(@NonNull Path filePath) {

        // Remains null if ERFUtils cannot extract an embedded file, which is then reported as
        // "Parsed XML is null" below.
        byte[] xml = null;
        TaxStatement ts = null;

        // Raw XML files are accepted only when debugging is enabled and the extension is exactly
        // "xml"; any other file, including an upper-case ".XML", takes the PDF path.
        if(TaxmeConfig.isDebugEnabled() && "xml".equals(FilenameUtils.getExtension(filePath.toString()))) {
            try (FileInputStream in = new FileInputStream(filePath.toFile())) {
                xml = IOUtils.toByteArray(in);
            } catch (IOException e) {
                throw new SteuerauszugExtractionException("couldn't read xml-File", e);
            }
        } else {
            // sonst wird die Datei als PDF behandelt
            PDDocument pdfDoc = null;
            try {
                // The PDF is loaded only to confirm that PDFBox can open it; the embedded XML is
                // read separately from the path afterwards.
                pdfDoc = PDDocument.load(filePath.toFile());
            } catch (IOException e) {
                throw new SteuerauszugExtractionException("PDDocument loading failure", e);
            }
            if (pdfDoc == null) {
                throw new SteuerauszugExtractionException("PDDocument cannot be null");
            }
            // The document is closed at once because nothing else uses it; a close failure is only
            // logged, since the file was already read.
            try {
                pdfDoc.close();
            } catch (IOException e) {
                LOG.warn("Failed to close PDDocument", e);
            }

            try {
                // An ERFException leaves xml null, so the null check below turns it into a
                // SteuerauszugExtractionException.
                xml = ERFUtils.extractEmbeddedXml(filePath);
            } catch (ERFException e) {
                e.printStackTrace();
            }
        }
        if (xml == null) {
            throw new SteuerauszugExtractionException("Parsed XML is null");
        }

        if(TaxmeConfig.isDebugEnabled()) {
            // try to dump xml to disk for debugging
            try {
                // The dump is named after the input file plus "_embedded.xml" and, as a relative
                // path, lands in the process's working directory; a write failure is logged and
                // the import goes on.
                File debugFile = new File(filePath.getFileName() + "_embedded.xml");
                FileUtils.writeByteArrayToFile(debugFile, xml);
                LOG.info("PDF embedded XML: {}", debugFile.getAbsolutePath());
            } catch (IOException e) {
                LOG.error("Failed to dump barcode file.", e);
            }
        }

        try {
            // A new JAXB context is built on every call; the unmarshaller maps the bytes onto the
            // eCH-0196 TaxStatement classes.
            JAXBContext jbx = JAXBContext.newInstance(TaxStatement.class);
            Unmarshaller um = jbx.createUnmarshaller();

            // no DTDs or external entities
            XMLInputFactory xif = XMLInputFactory.newFactory();
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

            // Unmarshalling goes through the configured stream reader rather than straight from
            // the bytes so the factory settings above apply; on failure ts stays null and the code
            // still continues to validation.
            ts = (TaxStatement) um.unmarshal(xif.createXMLStreamReader(new ByteArrayInputStream(xml)));
        } catch (JAXBException | XMLStreamException e) {
            LOG.error("xml does not seam to be valid.", e);
        }

        try {
            // Validation runs even when unmarshalling failed, and any of its exceptions aborts the
            // whole import.
            ch.ewv.taxstatement.TaxStatement.validateXML(xml);
        } catch (IOException | ParseException | ParserConfigurationException | SAXException | XPathExpressionException e) {
            throw new SteuerauszugExtractionException("XML validation failure", e);
        }

        try {
            // Unlike validation, a failed signature verification is only logged as a warning and
            // the statement is still returned.
            ch.ewv.taxstatement.TaxStatement.verifyXML(xml);
        } catch (IOException | MarshalException | ParserConfigurationException | SAXException | XMLSignatureException e) {
            LOG.warn("XML verification failure", e);
        }

        // Reached only when validation passed; may still be null if unmarshalling failed.
        return ts;
    }

    /**
     * Diese Methode befüllt die DTOs mit den entsprechenden Daten von XML je nachdem ob eRelaver, Kontos, passive oder
     * Titres in relavantem XML Elementen gefunden wurden.
     */
    private static void readAndWriteToModel(@NonNull Path filePath,
        @NonNull String description, @NonNull String commandDmk, @NonNull TaxStatement auszug) {

        // All reads and writes go through this controller session, and its data model is what the
        // row-index lookups below inspect.
        DvbTaxSession session = TaxmeController.getInstance().getTmoCdSession();
        Map<String, ModelItemDTO> newTitreDTOs = new HashMap<>();

        // Maps the command key to its table key; requireNonNull throws with the command key in the
        // message when no table corresponds.
        String titreTableDmk = Objects.requireNonNull(
            EngineUtil.getTableDataModelKey(commandDmk), "Fehler beim Referenzieren der Tabelle " + commandDmk);
        LogicModelItem.TableItem titreTable = (LogicModelItem.TableItem) session.getLogicModel().get(titreTableDmk);

        // The year comes from the statement's tax period; a missing period throws
        // NullPointerException with "Steuerjahr fehlt im XML".
        int steuerjahr = Objects.requireNonNull(getLocalDate(auszug.getTaxPeriod()), "Steuerjahr fehlt im XML")
            .getYear();
        // The year is checked before any value is written, so a statement for another year leaves
        // the model untouched.
        if (steuerjahr != ApplicationConfig.getInstance().getJahr()) {
            throw new DocNotCorrespondingTaxYearException();
        }

        // create a unique number for the group of titres
        ModelItemDTO maxGroupNoDTO = Objects.requireNonNull(session.getDataModel()).get("Titres.Divers.MaxGroupNo");
        // The group number is one above the stored maximum, e.g. a MaxGroupNo of 4 gives 5; with
        // no stored value the first import gets 1.
        long eReleveNo = 1;
        if (maxGroupNoDTO != null && maxGroupNoDTO.getValue() != null) {
            eReleveNo = (Long) maxGroupNoDTO.getValue() + 1;
        }

        // Ownership and the commercial-assets flag are read once from the import row and copied
        // unchanged onto every account, liability and security row created below.
        Long appartenance = (Long) session.getDataModel()
            .get(EngineUtil.mergeModelKey(titreTableDmk + ".Appartenance", commandDmk))
            .getValue();

        Boolean fortuneCommerciale = (Boolean) session.getDataModel()
            .get(EngineUtil.mergeModelKey("Titres.Divers.DiversTable.EReleves.AvoirCommerciauxCheck", commandDmk))
            .getValue();

        // The import row is written first; the three table writers then add rows in the order
        // accounts, liabilities, securities, all sharing eReleveNo and the same pending map.
        writeTypeERF(newTitreDTOs, commandDmk, steuerjahr, eReleveNo,
            auszug, session, filePath, description);

        // Each writer requests a fresh row index per entry, so the rows of one statement end up
        // one after another in the table.
        writeTypeComptes(
            newTitreDTOs, titreTableDmk, titreTable, steuerjahr, eReleveNo,
            auszug, session, appartenance, fortuneCommerciale);

        writeTypeDettes(
            newTitreDTOs, titreTableDmk, titreTable, steuerjahr, eReleveNo,
            auszug, session, appartenance, fortuneCommerciale);

        // Securities come last because each security row also triggers writing into its own
        // transactions subtable.
        writeTypeTitres(newTitreDTOs, titreTableDmk, titreTable, steuerjahr, eReleveNo,
            auszug, session, appartenance, fortuneCommerciale);

        // recalculate to show new values
        session.recalculate();
    }

    /**
     * Für jedes Wertpapier des Steuerauszugs wird eine neue Zeile in der Titres-Tabelle befüllt und danach deren
     * Transaktionen geschrieben.
     */
    private static void writeTypeTitres(
        Map<String, ModelItemDTO> newTitreDTOs, String titreTableDmk, LogicModelItem.TableItem titreTable,
        int steuerjahr, long eReleveNo,
        @NonNull TaxStatement auszug, DvbTaxSession session,
        @Nullable Long appartenance,
        @Nullable Boolean commerciaux) {
        // A statement without a securities list adds no security rows; the map for mutation rows
        // is shared by all securities of this statement.
        if (auszug.getListOfSecurities() != null) {
            Map<String, ModelItemDTO> newMutationDTOs = new HashMap<>();

            // Every security of every depot gets its own row; depots are not represented
            // separately.
            for (SecurityDepotType depot : auszug.getListOfSecurities().getDepot()) {
                for (SecuritySecurityType security : depot.getSecurity()) {
                    // The index is computed from the session's data model, so the previous row has
                    // already been sent through session.update before it is requested.
                    int newTitreRow = EngineUtil.getNextTableItemIndex(
                        new LogicModelItem.ProtectedMap(Objects.requireNonNull(session.getDataModel()), true),
                        titreTable, titreTableDmk);
                    String titreRowDmk = titreTableDmk + "." + newTitreRow;

                    // The security type takes precedence: a type named SHARE_PARTCERT always
                    // yields "PQ", whatever the category says.
                    if (security.getSecurityType() != null &&
                        security.getSecurityType().name().equals(SecurityCategory.SHARE_PARTCERT.getName())) {
                        putValueIntoModel(newTitreDTOs, titreRowDmk,
                            "Titres.Divers.DiversTable.TypeDeFortune",
                            SecurityCategory.SHARE_PARTCERT.getTypeFortune());
                    } else {
                        // Otherwise the category name is looked up in SecurityCategory, and an
                        // unknown name falls back to OTHER, e.g. a category absent from the enum
                        // gives "AUT"; the category itself is dereferenced here, so it must be
                        // present.
                        putValueIntoModel(newTitreDTOs, titreRowDmk,
                            "Titres.Divers.DiversTable.TypeDeFortune",
                            Enums.getIfPresent(SecurityCategory.class,
                                security.getSecurityCategory().name()).or(SecurityCategory.OTHER).getTypeFortune());
                    }

                    putValueIntoModel(newTitreDTOs, titreRowDmk,
                        "Titres.Divers.DiversTable.Titres.GroupNo", eReleveNo);

                    putValueIntoModel(newTitreDTOs, titreRowDmk,
                        "Titres.Divers.DiversTable.Titres.Appartenance", appartenance);

                    putValueIntoModel(newTitreDTOs, titreRowDmk,
                        "Titres.Divers.DiversTable.Titres.AvoirCommerciauxCheck", commerciaux);

                    // The valor number is stored as text, and a null number stays null instead of
                    // becoming the string "null".
                    putValueIntoModel(newTitreDTOs, titreRowDmk,
                        "Titres.Divers.DiversTable.Titres.NoValeur",
                        security.getValorNumber() == null ? null : String.valueOf(security.getValorNumber()));

                    // A security counts as quoted exactly when it has a valor number.
                    putValueIntoModel(newTitreDTOs, titreRowDmk,
                        "Titres.Divers.DiversTable.Titres.Cotation", security.getValorNumber() != null);

                    putValueIntoModel(newTitreDTOs, titreRowDmk,
                        "Titres.Divers.DiversTable.Titres.Designation", security.getSecurityName());

                    // Without a payment list the three revenue fields are not written at all,
                    // rather than being written as zero.
                    if (security.getPayment() != null) {
                        // Payments lacking a column-A amount are skipped, and an empty result sums
                        // to zero; e.g. payments of 10.00 and 2.50 give sumA 12.50.
                        BigDecimal sumA =
                            security.getPayment()
                                .stream()
                                .filter(a -> a.getGrossRevenueA() != null)
                                .map(SecurityPaymentType::getGrossRevenueA)
                                .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

                        BigDecimal sumB =
                            security.getPayment()
                                .stream()
                                .filter(b -> b.getGrossRevenueB() != null)
                                .map(SecurityPaymentType::getGrossRevenueB)
                                .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

                        // interests of column a to "RevenusAvecIAInput"
                        putValueIntoModel(newTitreDTOs, titreRowDmk,
                            "Titres.Divers.DiversTable.Titres.RevenusAvecIAInput", sumA);

                        // interests of column b to "RevenusSansIAInput"
                        putValueIntoModel(newTitreDTOs, titreRowDmk,
                            "Titres.Divers.DiversTable.Titres.RevenusSansIAInput", sumB);

                        // sum of a and b to field InteretsEchusInput
                        putValueIntoModel(newTitreDTOs, titreRowDmk,
                            "Titres.Divers.DiversTable.Titres.InteretsEchusInput", sumA.add(sumB));
                    }
                    // call update dto as soon as possible for subtable update
                    session.update(newTitreDTOs, false);
                    // The map is emptied after each update so the same instance can collect the
                    // next batch, here the tax value written by writeTypeTransactions.
                    newTitreDTOs.clear();
                    // call subtable writing method for each new line
                    writeTypeTransactions(newTitreDTOs, titreRowDmk, newMutationDTOs,
                        steuerjahr, session, security);
                }
            }
        }
    }

    /**
     * Schreibt den steuerbaren Wert, die Mutationen im Steuerjahr und den Anfangsbestand eines Wertpapiers.
     */
    private static void writeTypeTransactions(
        Map<String, ModelItemDTO> newTitreDTOs, String titreRowDmk, Map<String, ModelItemDTO> newMutationDTOs,
        int steuerjahr, DvbTaxSession session, SecuritySecurityType security) {
        // for field FortuneImposableInput
        BigDecimal quantityFinal = BigDecimal.ZERO;
        BigDecimal taxValue = BigDecimal.ZERO;
        // Without a tax value both the final quantity and the taxable value stay zero.
        if (security.getTaxValue() != null) {
            quantityFinal = security.getTaxValue().getQuantity();

            // A missing value becomes zero, so FortuneImposableInput is always written with a
            // number.
            taxValue = security.getTaxValue().getValue() != null ? security.getTaxValue().getValue() : BigDecimal.ZERO;
        }
        putValueIntoModel(newTitreDTOs, titreRowDmk,
            "Titres.Divers.DiversTable.Titres.FortuneImposableInput", taxValue);

        // Stays zero when the security has no stock list, so the initial nominal value then equals
        // the final quantity.
        BigDecimal totalQuantityMutation = BigDecimal.ZERO;

        // call update dto as soon as possible for subtable update
        session.update(newTitreDTOs, false);
        newTitreDTOs.clear();

        if (security.getStock() != null) {

            String titreRowMutationTableDmk = titreRowDmk + ".Titres.TransactionsTable";
            // The subtable's logic item is looked up under the key without row indices, while new
            // rows are addressed under the indexed key of this security row.
            String mutationTableDmk = EngineUtil.removeTableIndices(titreRowMutationTableDmk);
            LogicModelItem.TableItem mutationTable =
                (LogicModelItem.TableItem) session.getLogicModel().get(mutationTableDmk);

            // for field Operations
            Supplier<Stream<SecurityStockType>> stockStream = () -> security.getStock()
                .stream()
                .filter(stock -> {
                    // The date is converted for every stock, but requireNonNull below only runs
                    // for mutations because of the short-circuit, so a mutation without a
                    // reference date throws.
                    LocalDate refDate = getLocalDate(stock.getReferenceDate());
                    // Only mutations dated in the tax year count; plain balance entries and
                    // mutations from other years are ignored. The supplier rebuilds the stream
                    // each time because a Java stream can be consumed only once.
                    return stock.isMutation() && Objects.requireNonNull(refDate).getYear() == steuerjahr;
                });

            // Operations is true as soon as at least one mutation falls in the tax year.
            putValueIntoModel(newTitreDTOs, titreRowDmk,
                "Titres.Divers.DiversTable.Titres.Operations", !stockStream.get().collect(Collectors.toList()).isEmpty());

            // for field ValeurNominaleInitial
            totalQuantityMutation = stockStream.get()
                .map(SecurityStockType::getQuantity)
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);

            // Each qualifying mutation gets its own subtable row, indexed from the data model,
            // which is updated after every row.
            stockStream.get().forEach(stock -> {
                int newMutationRow = EngineUtil.getNextTableItemIndex(
                    new LogicModelItem.ProtectedMap(Objects.requireNonNull(session.getDataModel()), true),
                    mutationTable, titreRowMutationTableDmk);
                String mutationRowDmk = titreRowMutationTableDmk + "." + newMutationRow;

                // Converted through GregorianCalendar into a java.util.Date for the Date column.
                Date refDate = stock.getReferenceDate().toGregorianCalendar().getTime();
                // The count is stored unsigned, while the sign is carried by the Genre code below.
                BigDecimal quantityMutation = stock.getQuantity().abs();
                // Zero and positive quantities are written as "AE+", negative ones as "VR-", e.g.
                // a quantity of -10 becomes Nombre 10 with "VR-".
                String genre = stock.getQuantity().compareTo(BigDecimal.ZERO) >= 0 ? "AE+" : "VR-";

                putValueIntoModel(newMutationDTOs, mutationRowDmk,
                    "Titres.Divers.DiversTable.Titres.TransactionsTable.Date", refDate);
                putValueIntoModel(newMutationDTOs, mutationRowDmk,
                    "Titres.Divers.DiversTable.Titres.TransactionsTable.Nombre", quantityMutation);
                putValueIntoModel(newMutationDTOs, mutationRowDmk,
                    "Titres.Divers.DiversTable.Titres.TransactionsTable.Genre", genre);
                // call update dto
                session.update(newMutationDTOs, false);
                newMutationDTOs.clear();
            });

        }
        // The starting holding is derived by undoing this year's mutations, e.g. a final quantity
        // of 100 with mutations +30 and -10 gives 100 - 20 = 80; it is stored as a double.
        putValueIntoModel(newTitreDTOs, titreRowDmk,
            "Titres.Divers.DiversTable.Titres.ValeurNominaleInitial",
            quantityFinal.subtract(totalQuantityMutation).doubleValue());

        // call update dto
        session.update(newTitreDTOs, false);
        // Sends the initial value and the Operations flag, which were put into the map after the
        // earlier update.
        newTitreDTOs.clear();

    }

    /**
     * In dieser Methode wird die Liste von Schulden von der Steuerauszug durchgegangen und die Informationen werden in
     * das c-core-model gemaped
     */
    private static void writeTypeDettes(Map<String, ModelItemDTO> newTitreDTOs, String titreTableDmk,
        LogicModelItem.TableItem titreTable, int steuerjahr, long eReleveNo,
        @NonNull TaxStatement auszug, DvbTaxSession session,
        @Nullable Long appartenance,
        @Nullable Boolean commerciaux) {

        // A statement without a liabilities list adds no rows here.
        if (auszug.getListOfLiabilities() != null) {

            for (LiabilityAccountType liabAcc : auszug.getListOfLiabilities()
                .getLiabilityAccount()) {
                // Liabilities land in the same table as accounts and securities and are marked
                // with the CPT type below.
                int newRow = EngineUtil.getNextTableItemIndex(
                    new LogicModelItem.ProtectedMap(Objects.requireNonNull(session.getDataModel()), true),
                    titreTable, titreTableDmk);
                String rowDmk = titreTableDmk + "." + newRow;

                // The row item itself is added to the same batch with a null value and without the
                // ok state, unlike writeTypeComptes, which flags the row ok in a separate update.
                putValueIntoModel(newTitreDTOs, rowDmk,
                    titreTableDmk, null);

                // CPT is the same type used for bank accounts, so liabilities are told apart only
                // by the two debit flags set below.
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.TypeDeFortune", GeConstants.TypeDeFortune.CPT.name());

                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.GroupNo", eReleveNo);

                // interet Debiteur wird immer mit den entsprechenden column filled
                // Value ist "TotalGrossRevenueB"
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.InteretsDebiteurs", true);

                // solde Debiteur wird immer mit den entsprechenden column filled
                // Value ist "TotalTaxValue"
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.SoldeDebiteur", true);

                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.NoCompte", liabAcc.getIban());

                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.NomEtablissement", liabAcc.getBankAccountName());

                // Debit interest is taken from column B of the liability, and the debit balance
                // from its total tax value.
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.InteretsDebiteurValueInput", liabAcc.getTotalGrossRevenueB());

                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.SoldeDebiteurValueInput", liabAcc.getTotalTaxValue());

                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.Appartenance", appartenance);

                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.AvoirCommerciauxCheck", commerciaux);

                // Opening and closing dates decide whether the liability is reported as opened,
                // closed or neither in the tax year.
                TaxPeriod period = new TaxPeriod(steuerjahr, getLocalDate(liabAcc.getOpeningDate()), getLocalDate(liabAcc.getClosingDate()));

                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.Operation", period.getOperationType());

                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.DateOperation", period.getOperationDate());

                // call update dto
                session.update(newTitreDTOs, false);
                // One update per liability, so the next row index is computed from a model that
                // already holds this row.
                newTitreDTOs.clear();
            }
        }

    }

    /**
     * Writes one account row per bank account of the statement: identity, revenues split into
     * columns A and B, their sum as interest due, taxable value, ownership, commercial flag and
     * opening or closing, then flags the row item ok in a second update. Statements without a bank
     * account list add nothing.
     */
    private static void writeTypeComptes(Map<String, ModelItemDTO> newTitreDTOs, String titreTableDmk,
        LogicModelItem.TableItem titreTable, int steuerjahr, long eReleveNo, @NonNull TaxStatement auszug,
        @NonNull DvbTaxSession session, @Nullable Long appartenance, @Nullable Boolean commerciaux) {

        if (auszug.getListOfBankAccounts() != null) {
            for (BankAccountType bankAcc : auszug.getListOfBankAccounts()
                .getBankAccount()) {
                // As for the other writers, each index is computed after the previous account row
                // was sent to the session.
                int newRow = EngineUtil.getNextTableItemIndex(
                    new LogicModelItem.ProtectedMap(Objects.requireNonNull(session.getDataModel()), true),
                    titreTable, titreTableDmk);
                String rowDmk = titreTableDmk + "." + newRow;

                // set field TypeDeFortun
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.TypeDeFortune",
                    GeConstants.TypeDeFortune.CPT.name());

                // set field GroupNo
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.GroupNo", eReleveNo);

                // set number for Compte
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.NoCompte", bankAcc.getIban());

                // set nom of compte
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.NomEtablissement", bankAcc.getBankAccountName());

                // set value of revenues from interets for RevenusAvecIAInput
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.RevenusAvecIAInput", bankAcc.getTotalGrossRevenueA());

                // set value of revenues from interets for RevenusSansIAInput
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.RevenusSansIAInput", bankAcc.getTotalGrossRevenueB());

                // set interets echus
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.InteretsEchusInput", bankAcc.getTotalGrossRevenueA().add(bankAcc.getTotalGrossRevenueB()));

                // set value for FortuneImposableInput
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.FortuneImposableInput",
                    bankAcc.getTotalTaxValue());

                // set Appartenance
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.Appartenance", appartenance);

                // set Fortune commerciale
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.AvoirCommerciauxCheck", commerciaux);

                // Account dates go through the same TaxPeriod rules as liabilities and the import
                // row.
                TaxPeriod period = new TaxPeriod(steuerjahr, getLocalDate(bankAcc.getOpeningDate()),
                    getLocalDate(bankAcc.getClosingDate()));

                // Opertion field
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.Operation", period.getOperationType());

                // Operation-Date field
                putValueIntoModel(newTitreDTOs, rowDmk,
                    "Titres.Divers.DiversTable.Comptes.DateOperation", period.getOperationDate());

                // call update dto
                session.update(newTitreDTOs, false);
                // The account fields are sent before the row item is marked, so the ok state goes
                // out in a batch of its own.
                newTitreDTOs.clear();

                // set the row item itself with state ok
                putValueIntoModel(newTitreDTOs, rowDmk,
                    titreTableDmk, null, true);

                // call update dto
                session.update(newTitreDTOs, false);
                // Clearing leaves the map empty for the next account and for the liability and
                // security writers that reuse it.
                newTitreDTOs.clear();
            }
        }
    }

    /**
     * Befüllt die EReleve-Zeile mit den entsprechenden Daten des Steuerauszugs
     */
    private static void writeTypeERF(Map<String, ModelItemDTO> newTitreDTOs, @NonNull String commandDmk,
        int steuerjahr, long eReleveNo, @NonNull TaxStatement auszug,
        DvbTaxSession session, @NonNull Path filePath, @NonNull String description) {
        // These fields are written on the import row itself (commandDmk), not on a new table row.
        putValueIntoModel(newTitreDTOs, commandDmk,
            "Titres.Divers.DiversTable.EReleves.EReleveImported", true);

        putValueIntoModel(newTitreDTOs, commandDmk,
            "Titres.Divers.DiversTable.EReleves.GroupNo", eReleveNo);

        putValueIntoModel(newTitreDTOs, commandDmk,
            "Titres.Divers.DiversTable.EReleves.AttachedFileName", filePath.getFileName().toString());

        putValueIntoModel(newTitreDTOs, commandDmk,
            "Titres.Divers.DiversTable.EReleves.AttachedFileDescription", description);

        // The statement's id fills the depot number, and the institution's name the designation;
        // the institution is dereferenced without a check.
        putValueIntoModel(newTitreDTOs, commandDmk,
            "Titres.Divers.DiversTable.EReleves.NoDepot", auszug.getId());

        putValueIntoModel(newTitreDTOs, commandDmk,
            "Titres.Divers.DiversTable.EReleves.Designation", auszug.getInstitution()
                .getName());

        // Bank fees are written only when the statement has an expense list; otherwise the field
        // is left as it was.
        if (auszug.getListOfExpenses() != null) {
            putValueIntoModel(newTitreDTOs, commandDmk,
                "Titres.Divers.DiversTable.EReleves.FraisBancairesInput",
                auszug.getListOfExpenses().getTotalExpenses());
        }

        // The statement's own period decides whether the import row records an opening or a
        // closing within the tax year.
        TaxPeriod period = new TaxPeriod(steuerjahr, getLocalDate(auszug.getPeriodFrom()),
            getLocalDate(auszug.getPeriodTo()));

        // Opertion field
        putValueIntoModel(newTitreDTOs, commandDmk,
            "Titres.Divers.DiversTable.EReleves.Operation", period.getOperationType());

        // Operation-Date field
        putValueIntoModel(newTitreDTOs, commandDmk,
            "Titres.Divers.DiversTable.EReleves.DateOperation", period.getOperationDate());

        // call update dto
        session.update(newTitreDTOs, false);
        // Clearing here hands an empty map to writeTypeComptes, which runs next.
        newTitreDTOs.clear();
    }

    /**
     * Puts a touched item for the key merged from lmk and rowDmk into the given map
     */
    private static void putValueIntoModel(
        @NonNull Map<String, ModelItemDTO> newValues,
        @NonNull String rowDmk,
        @NonNull String lmk,
        @Nullable Object value,
        boolean setStateOk) {

        // The model key is formed from the logical key and the row key, so the same field name
        // addresses a different row for each rowDmk.
        String dmk = EngineUtil.mergeModelKey(lmk, rowDmk);
        // Amounts go in as Double, which the engine rounds for int fields; a BigDecimal was cut.
        ModelItemDTO mi = SharedUtils.createTouchedItem(value instanceof BigDecimal ? ((BigDecimal) value).doubleValue() : value, setStateOk);
        // A second value for the same key replaces the first in the map, and only the last one
        // reaches session.update.
        newValues.put(dmk, mi);
    }

    /**
     * A null calendar gives null, so TaxPeriod receives null for missing opening or closing dates;
     * otherwise the date is taken in the calendar's own zone.
     */
    private static @Nullable LocalDate getLocalDate(@Nullable XMLGregorianCalendar cal) {
        return cal == null ? null : cal.toGregorianCalendar().toZonedDateTime().toLocalDate();
    }

    /**
     * Convenience overload used for ordinary fields: the touched item is created without the ok
     * state.
     */
    private static void putValueIntoModel(
        @NonNull Map<String, ModelItemDTO> newValues,
        @NonNull String rowDmk,
        @NonNull String lmk,
        @Nullable Object value) {

        // Only writeTypeComptes passes true, when it marks the account row item itself.
        putValueIntoModel(newValues, rowDmk, lmk, value, false);
    }

    /**
     * Bestimmt Operationstyp und Operationsdatum (Eröffnung oder Schliessung) innerhalb des Steuerjahres
     */
    private static class TaxPeriod {
        /**
         * Year against which both dates are compared; dates from other years never produce an
         * operation.
         */
        private final int steuerjahr;
        @Nullable
        private final LocalDate dateFrom;
        @Nullable
        private final LocalDate dateTo;

        /**
         * Computed once in the constructor; both results are fixed after construction.
         */
        private long operationType;
        @Nullable
        private LocalDate operationDate;

        /**
         * The results are available as soon as the constructor returns, because invoke runs inside
         * it.
         */
        public TaxPeriod(int steuerjahr, @Nullable LocalDate dateFrom, @Nullable LocalDate dateTo) {
            this.steuerjahr = steuerjahr;
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
            // Must run after both dates are assigned, since it reads them.
            invoke();
        }

        /**
         * The day-of-year count depends on the year's length: day 365 ends a common year, while a
         * leap year ends on day 366.
         */
        private static boolean isLastDayOfYear(LocalDate dateTo) {
            return dateTo.isLeapYear() ? dateTo.getDayOfYear() == 366 : dateTo.getDayOfYear() == 365;
        }

        /**
         * Returns the option value of the chosen OperationType, 1 for AUCUNE when neither rule
         * matched.
         */
        public long getOperationType() {
            return operationType;
        }

        public @Nullable LocalDate getOperationDate() {
            return operationDate;
        }

        /**
         * diese Methode wird benutzt um die operation-typ zu bestimmen aufgrund von 1 Januar Datum und letzte Tag in
         * jahr
         */
        private void invoke() {
            // default values
            operationType = OperationType.AUCUNE.getOptionItemValue();
            // Reset first so that a period covering the whole year, or one without dates, yields
            // AUCUNE with no date.
            operationDate = null;

            // determine the actual values
            if (dateFrom != null && dateFrom.getYear() == steuerjahr && dateFrom.getDayOfYear() != 1) {
                // wenn dateFrom existiert und mit dem Anlagejahr gleich ist und nicht 1. Januar
                operationType = OperationType.OUVERTURE.getOptionItemValue();
                // Opening is checked first, so a period that both starts and ends inside the year
                // is reported only as an opening, e.g. day 60 to day 200 of the tax year gives
                // OUVERTURE with dateFrom.
                operationDate = dateFrom;
            } else if (dateTo != null && dateTo.getYear() == steuerjahr && !isLastDayOfYear(dateTo)) {
                // wenn dateTo existiert und mit dem Anlagejahr gleich ist und nicht letzte Tag von diesem Jahr
                operationType = OperationType.FERMETURE.getOptionItemValue();
                // A closing is reported only when the period started on the first day of the year,
                // before it or without a start date, and ends in the tax year before its last day.
                operationDate = dateTo;
            }
        }
    }
}
