/*
 * Builds the barcode payload for a tax declaration: generateData takes the request's data and
 * logic models, reads seven header values from the data model, and passes them to BarcodeHelper
 * with the timestamp, upload type and system info. It then validates the returned XML against the
 * schema from BarcodeSchemaProvider, encodes it as ISO-8859-1 and optionally zips it under the
 * taxpayer number. generateId and getContentType supply the fixed identifying bytes that go with
 * the data, and the instance holds only settings fixed at construction plus one Random for the id.
 */
package ch.fendenix.tax.ju.engine.expertdisplay;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.presentation.common.util.StringUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.util.ZipHelper;
import ch.fendenix.tax.ju.SystemInfo;
import ch.fendenix.tax.ju.upload.UploadConfiguration;

import java.io.IOException;
import java.io.StringReader;
import java.time.Instant;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Random;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class JuBarcodeGenerator implements Barcode2DGenerator {
    private static final Logger LOG = LoggerFactory.getLogger(JuBarcodeGenerator.class);

    /**
     * String.getBytes with this charset does not fail on characters ISO-8859-1 cannot represent;
     * it writes the charset's replacement byte in their place.
     */
    public static final String ENCODING = "ISO-8859-1";

    private final boolean compressOutput;

    private final Instant timestamp;

    private final UploadConfiguration.UploadType uploadType;

    private final SystemInfo sysInfo;

    /**
     * Each generateId call draws two fresh bytes from this generator, so the first two bytes of
     * every id are fixed and only the last two vary.
     */
    private final Random random = new Random();

    /**
     * Timestamp and upload type are checked here, so a missing one fails at construction rather
     * than during generation; sysInfo may be null and is passed to BarcodeHelper unchanged.
     */
    public JuBarcodeGenerator(boolean compressOutput, Instant timestamp,
							  UploadConfiguration.@NonNull UploadType uploadType, @Nullable SystemInfo sysInfo) {
        Objects.requireNonNull(timestamp, "Timestamp cannot be null.");
        Objects.requireNonNull(uploadType, "Upload type cannot be null.");
        this.compressOutput = compressOutput;
        this.timestamp = timestamp;
        this.uploadType = uploadType;
		this.sysInfo = sysInfo;
	}

    @Override
    public byte[] generateId(ExpertDisplayModel.RequestContext req) {
        // two fixed bytes (0x03, 0x01) followed by two random bytes
        byte[] id = new byte[4];
        id[0] = 3;
        id[1] = 1;
        byte[] rand = new byte[2];
        random.nextBytes(rand);
        id[2] = rand[0];
        id[3] = rand[1];

        return id;
    }

    @Override
    public byte getContentType() {
        // content type 0: custom format
        return 0;
    }

    @Override
    public byte[] generateData(ExpertDisplayModel.RequestContext requestContext) {
        ExpertDisplayModel.ProtectedMap dataModel = requestContext.getDataModel();
        Map<String, LogicModelItem> logicModel = requestContext.getLogicModelItems();

        // generateData declares no checked exceptions, so any failure in generation, encoding or
        // zipping is rethrown as a RuntimeException that keeps the original as its cause.
        try {
            return generateBarcodeContent(dataModel, logicModel);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] generateBarcodeContent(ExpertDisplayModel.ProtectedMap dataModel, Map<String, LogicModelItem> logicModel) throws Exception {
        // Each lookup yields an empty string when the key is absent or its value is null, so
        // BarcodeHelper never receives null for these fields.
        String anneeTaxation = getStringValue(dataModel, "Stammdaten.Declaration.PeriodeTaxation");
        String firstname = getStringValue(dataModel, "Stammdaten.Monsieur.Prenom");
        String lastname = getStringValue(dataModel, "Stammdaten.Monsieur.Nom");
        String addr = getStringValue(dataModel, "Stammdaten.Declaration.RueNo");
        String zip = getStringValue(dataModel, "Stammdaten.Declaration.Npa");
        String city = getStringValue(dataModel, "Stammdaten.Declaration.Localite");
        String noContribuable = getStringValue(dataModel, "Stammdaten.Declaration.NoContribuable");

        String content = BarcodeHelper.generate(dataModel, logicModel, timestamp, anneeTaxation, firstname, lastname, addr,
                zip, city, noContribuable, uploadType, sysInfo);

        // A failed validation is logged, and it trips the assertion only when assertions are
        // enabled; otherwise the content is still encoded and returned.
        if (!validate(content)) {
            String msg = "Schema validation unsuccessful.";
            LOG.error(msg);
            assert false : msg;
        } else {
            LOG.info("Barcode content successfuly validated.");
        }

        byte[] data = content.getBytes(ENCODING);

        // The zip entry is named after the taxpayer number, so "123456" becomes "123456.xml"; an
        // absent number gives ".xml".
        String filename = noContribuable.concat(".xml");
        return compressOutput ? ZipHelper.zip(data, filename) : data;
    }

    private String getStringValue(ExpertDisplayModel.ProtectedMap dataModel, String key) {
        ModelItemDTO mi = dataModel.get(key);
        if (mi != null && mi.getValue() != null) {
            return StringUtil.escapeAndFilterXml(mi.getValue().toString());
        }
        return "";
    }

    /**
     * Returns false for null input, for any failure to obtain the schema, for I/O errors, and for
     * SAX errors other than parse errors. BarcodeSchemaProvider caches the schema after its first
     * successful load, but a fresh Validator is created on every call.
     */
    private boolean validate(String xml){
        if(xml == null) {
            LOG.error("XML parameter is null, will not validate.");
            return false;
        }

        Schema schema;
        try {
            schema = BarcodeSchemaProvider.retrieveSchema();
        } catch(SAXException e) {
            LOG.error("Schema retrieval failed, abording validation.", e);
            return false;
        } catch(MissingResourceException e) {
            LOG.error("Schema retrieval failed, abording validation.", e);
            return false;
        } catch(IllegalStateException e) {
            LOG.error("Schema retrieval failed, abording validation.", e);
            return false;
        }

        // Convert XML to source
        try {
            schema.newValidator().validate(new StreamSource(new StringReader(xml)));
        } catch (IOException e) {
            LOG.error("Validation failed due to I/O Error.", e);
            return false;
        } catch (SAXParseException e) {
            LOG.error("Failed to parse barcode file [{}:{}]", e.getLineNumber(), e.getColumnNumber(), e);
            // errors in the barcode structure are only logged, the content still counts as valid
            return true;
        } catch (SAXException e) {
            LOG.error("Validation failed.", e);
            return false;
        }
        return true;
    }
}
