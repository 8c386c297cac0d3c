/*
 * Provides Barcode2DGenerator content for the barcode. For each request it builds a Doc with a
 * fresh BarcodeHelper, marshals it to formatted XML with JAXB, and for the PRINT profile zips the
 * XML under an entry named after the taxpayer barcode number. The profile, timestamp and
 * identifiers are fixed at construction, so every call on one instance stamps the same generation
 * date. generateId returns four bytes: two fixed and two random.
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.transfer.util.ZipHelper;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.Doc;
import ch.fendenix.tax.ge.pp.online.integration.xml.barcode.ObjectFactory;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Random;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class GePPBarcodeGenerator implements Barcode2DGenerator {

    public static final String CODE_DECLARATION_DMK = "Stammdaten.Declaration.CodeDeclaration";
    private final Random random = new Random();
    private final BarcodeProfile profile;
    private final long timestamp;
    private final int systemIdentifier;
    private final int jvmIdentifier;

    /**
     * Passes -1 for both identifiers, so no identifier rows are added to form PG1.
     */
    public GePPBarcodeGenerator(BarcodeProfile profile, long timestamp) {
        this(profile, timestamp, -1, -1);
    }

    public GePPBarcodeGenerator(BarcodeProfile profile, long timestamp, int systemIdentifier, int jvmIdentifier) {
        this.profile = profile;
        this.timestamp = timestamp;
        this.systemIdentifier = systemIdentifier;
        this.jvmIdentifier = jvmIdentifier;
    }

    @Override
    public byte[] generateId(ExpertDisplayModel.RequestContext req) {
        // Only the last two bytes vary, drawn from the shared Random, so two calls can return the
        // same id.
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
        return 0;
    }

    @Override
    public byte[] generateData(ExpertDisplayModel.RequestContext requestContext) {
        ExpertDisplayModel.ProtectedMap dataModel = requestContext.getDataModel();
        Map<String, LogicModelItem> logicModel = requestContext.getLogicModelItems();
        return generateBarcodeContent(dataModel, logicModel);
    }

    private byte[] generateBarcodeContent(ExpertDisplayModel.ProtectedMap dataModel, Map<String, LogicModelItem> logicModel) {
        // A new helper is needed for each call, because BarcodeHelper allows only one generate per
        // instance.
        BarcodeHelper bh = new BarcodeHelper(this.systemIdentifier, this.jvmIdentifier);
        Doc document = bh.generate(dataModel, logicModel, profile, timestamp);

        ByteArrayOutputStream baos = new ByteArrayOutputStream(16384);
        try {
            SharedUtils.fixContextClassLoader();
            Thread.currentThread().getContextClassLoader();
            // The context path is the package of ObjectFactory, so JAXB loads the barcode XML
            // classes from that package.
            JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(document, baos);
        } catch (JAXBException e) {
            throw new InternalFailureException("Failed to create marshaller.", e);
        }

        byte[] data = baos.toByteArray();
        // Only PRINT output is zipped. For example, NoContribuableBarcode "123" gives the entry
        // "123.xml". The other profiles return the plain XML bytes.
        if (profile == BarcodeProfile.PRINT) {
            String noContribuable = (String) DataModelUtil.getRequiredValue(dataModel, String.class, "Stammdaten.Declaration.NoContribuableBarcode");
            String filename = noContribuable.concat(".xml");
            return ZipHelper.zip(data, filename);
        }

        return data;
    }
}
