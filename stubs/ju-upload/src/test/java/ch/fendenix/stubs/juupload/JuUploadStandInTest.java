package ch.fendenix.stubs.juupload;

import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;
import com.sun.net.httpserver.HttpServer;

import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.UploadPackage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadService;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadService_Service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.ws.Holder;
import javax.xml.ws.soap.MTOMFeature;

import junit.framework.TestCase;

import org.datacontract.schemas._2004._07.acju_juratax.UploadStatus;
import org.datacontract.schemas._2004._07.acju_juratax.UploadTaxStatusCode;

/**
 * Runs 001_ch's generated upload-service client against the stand-in, over HTTP on localhost.
 */
public class JuUploadStandInTest extends TestCase {

    private static final String NO = "201.234.567.88";

    private File store;
    private HttpServer server;
    private JuUploadStandIn standIn;
    private UploadService service;

    @Override
    protected void setUp() throws Exception {
        store = Files.createTempDirectory("ju-upload").toFile();
        standIn = new JuUploadStandIn(store);
        server = JuUploadStandIn.start(standIn, 0);
        URL wsdl = new URL("http://localhost:" + server.getAddress().getPort() + JuUploadStandIn.PATH + "?wsdl");
        service = new UploadService_Service(wsdl).getWSHttpBindingUploadService(new MTOMFeature());
    }

    @Override
    protected void tearDown() throws Exception {
        server.stop(0);
        for (File f : Files.walk(store.toPath()).map(p -> p.toFile()).toArray(File[]::new)) {
            f.deleteOnExit();
        }
    }

    public void testUploadWithCodeDIAndStatus() throws Exception {
        String codeDI = standIn.issueCodeDI(NO, 2023);
        String token = service.getToken("juratax", "", NO);

        // the Code DI dialog's check: a wrong code is refused, the issued one (typed with dashes) accepted
        assertFalse(service.validateWithCodeDI(token, NO, 2023, "ABC-DEF-GHJ"));
        assertTrue(service.validateWithCodeDI(token, NO, 2023,
                codeDI.substring(0, 3) + "-" + codeDI.substring(3, 6) + "-" + codeDI.substring(6)));
        assertFalse(service.hasAlreadySubmitted(token, NO, 2023));

        byte[] zip = zip("{\"year\":2023,\"tax_payer_number\":\"" + NO + "\",\"code_di\":\"" + codeDI + "\"}");
        UploadPackage p = new UploadPackage();
        p.setData(zip);
        assertEquals(UploadTaxStatusCode.PARAMETER_ERROR, uploadFault(p, JuUploadStandIn.sha256(zip), "ABCDEFGHJ", token));
        assertEquals(UploadTaxStatusCode.BAD_OR_WRONG_CHECK_SUM, uploadFault(p, JuUploadStandIn.sha256(new byte[1]), codeDI, token));

        Holder<String> guid = new Holder<>();
        service.uploadTaxWithMTOM(p, JuUploadStandIn.sha256(zip), codeDI, token, guid);
        assertTrue(Arrays.equals(zip, Files.readAllBytes(new File(store, "uploads/" + guid.value + ".zip").toPath())));

        // status through the asynchronous form the app's GetUploadStatusCommand uses
        ArrayOfstring guids = new ArrayOfstring();
        guids.getStrings().add(guid.value);
        List<UploadStatus> statuses = service.getUploadStatusAsync(guids, token).get()
                .getGetUploadStatusResult().getValue().getUploadStatuses();
        assertEquals(1, statuses.size());
        UploadStatus status = statuses.get(0);
        assertEquals(guid.value, status.getUploadGuid().getValue());
        assertEquals(NO, status.getContribuableNumber().getValue());
        assertEquals(Integer.valueOf(2023), status.getYear());
        assertEquals(Arrays.asList(JuUploadStandIn.CONFIRMED_ANONYMOUS), status.getUploadStatusCode());
        assertEquals(codeDI, status.getCodeDI().getValue());

        // a validated declaration is not taken a second time
        assertTrue(service.hasAlreadySubmitted(token, NO, 2023));
        assertEquals(UploadTaxStatusCode.ALREADY_SUBMITTED, uploadFault(p, JuUploadStandIn.sha256(zip), codeDI, token));
        assertEquals(UploadTaxStatusCode.BAD_OR_EXPIRED_TOKEN, uploadFault(p, JuUploadStandIn.sha256(zip), codeDI, "x"));
    }

    private UploadTaxStatusCode uploadFault(UploadPackage p, String checkSum, String codeDI, String token) {
        try {
            service.uploadTaxWithMTOM(p, checkSum, codeDI, token, new Holder<String>());
            fail("upload accepted");
            return null;
        } catch (UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage e) {
            return e.getFaultInfo().getErrorCode();
        }
    }

    private static byte[] zip(String info) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(NO + ".tax"));
            zip.write("<tax/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("info.json"));
            zip.write(info.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
