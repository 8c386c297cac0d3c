/*
 * Stand-in for the canton Jura "JuraTax" upload web service (WCF UploadService, contract
 * https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09), which cannot be had here, and
 * for the tax office that sends each tax payer a Code DI by letter. It serves the operations of
 * 001_ch's generated client interface UploadService (GetToken, ValidateWithCodeDI,
 * HasAlreadySubmitted, UploadTaxWithMTOM, GetUploadStatus, WriteToBinaryLog, Ping) with the JAX-WS
 * RI on localhost: it hands out session tokens, checks the Code DIs it issued itself (written to
 * <store>/codes-di.properties and printed at start), checks the SHA-256 checksum and the info.json
 * of each uploaded ZIP, stores the ZIP in <store>/uploads/ with its status, answers status, GUIDs
 * and "already submitted", and stores the error logs sent to it in <store>/logs/.
 *
 * Start: mvn -q -pl stubs/ju-upload exec:exec [-Dju.upload.port=8095] [-Dju.upload.store=DIR]
 *        [-Dju.upload.issue=201.234.567.88:2023,...]
 */
package ch.fendenix.stubs.juupload;

import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;
import com.sun.net.httpserver.HttpServer;

import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.UploadPackage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.UploadPackageResponse;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceGetTokenGetTokenFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.jws.WebService;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Holder;
import javax.xml.ws.soap.MTOM;

import org.datacontract.schemas._2004._07.acju_juratax.ArrayOfUploadStatus;
import org.datacontract.schemas._2004._07.acju_juratax.GetTokenFault;
import org.datacontract.schemas._2004._07.acju_juratax.GetTokenStatusCode;
import org.datacontract.schemas._2004._07.acju_juratax.GetUploadStatusCode;
import org.datacontract.schemas._2004._07.acju_juratax.GetUploadStatusFault;
import org.datacontract.schemas._2004._07.acju_juratax.ObjectFactory;
import org.datacontract.schemas._2004._07.acju_juratax.UploadStatus;
import org.datacontract.schemas._2004._07.acju_juratax.UploadTaxFault;
import org.datacontract.schemas._2004._07.acju_juratax.UploadTaxStatusCode;
import org.datacontract.schemas._2004._07.acju_juratax.WriteToBinaryLogFault;
import org.datacontract.schemas._2004._07.acju_juratax.WriteToBinaryLogStatusCode;
import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.HasAlreadySubmittedFault;
import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.HasAlreadySubmittedStatusCode;
import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.ValidateWithCodeDIFault;
import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.ValidateWithCodeDIStatusCode;

@WebService(serviceName = "UploadService", portName = "WSHttpBinding_UploadService",
        targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09",
        endpointInterface = "ch.fendenix.stubs.juupload.UploadServiceContract")
@MTOM
public class JuUploadStandIn implements UploadServiceContract {

    /** Path of the service below http://localhost:<port>. */
    public static final String PATH = "/juratax/UploadService";

    static final String CONFIRMED_ANONYMOUS = "ConfirmedAnonymous";
    static final String CONFIRMED_WITH_SUISSE_ID = "ConfirmedWithSuisseID";
    static final String NOT_CONFIRMED = "NotConfirmed";

    private static final Duration TOKEN_LIFETIME = Duration.ofMinutes(30);
    /** Code DI alphabet without the look-alikes 0/O and 1/I. */
    private static final String CODE_DI_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int CODE_DI_LENGTH = 9;

    private static final ObjectFactory FACTORY = new ObjectFactory();

    private final File codesFile;
    private final File uploadDir;
    private final File logDir;
    /** issued Code DIs: "<11 digits>.<year>" to the code (upper case, no dashes) */
    private final Properties codes = new Properties();
    /** open sessions: token to the tax payer (11 digits) it was issued for and its expiry */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static final class Session {
        final String taxPayer;
        final Instant expires;

        Session(String taxPayer, Instant expires) {
            this.taxPayer = taxPayer;
            this.expires = expires;
        }
    }

    public JuUploadStandIn(File store) throws IOException {
        this.codesFile = new File(store, "codes-di.properties");
        this.uploadDir = new File(store, "uploads");
        this.logDir = new File(store, "logs");
        Files.createDirectories(uploadDir.toPath());
        Files.createDirectories(logDir.toPath());
        if (codesFile.exists()) {
            try (InputStream in = new FileInputStream(codesFile)) {
                codes.load(in);
            }
        }
    }

    /**
     * Issues the Code DI of a tax payer for a tax year (as the tax office does by letter), or
     * returns the one issued before.
     */
    public synchronized String issueCodeDI(String taxPayerNumber, int year) throws IOException {
        String key = digits(taxPayerNumber) + "." + year;
        String code = codes.getProperty(key);
        if (code == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < CODE_DI_LENGTH; i++) {
                sb.append(CODE_DI_CHARS.charAt(random.nextInt(CODE_DI_CHARS.length())));
            }
            code = sb.toString();
            codes.setProperty(key, code);
            try (OutputStream out = new FileOutputStream(codesFile)) {
                codes.store(out, "Code DI issued per tax payer and year");
            }
        }
        return code;
    }

    /** Publishes the service on localhost:port (0 = any free port) and starts it. */
    public static HttpServer start(JuUploadStandIn standIn, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        Endpoint.create(standIn).publish(server.createContext(PATH));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 && !args[0].isEmpty() ? Integer.parseInt(args[0]) : 8095;
        File store = new File(args.length > 1 && !args[1].isEmpty() ? args[1] : "ju-upload-store");
        JuUploadStandIn standIn = new JuUploadStandIn(store);
        if (args.length > 2 && !args[2].isEmpty()) {
            for (String issue : args[2].split(",")) {
                String[] noAndYear = issue.trim().split(":");
                standIn.issueCodeDI(noAndYear[0], Integer.parseInt(noAndYear[1].trim()));
            }
        }
        HttpServer server = start(standIn, port);
        System.out.println("JU upload service stand-in on http://localhost:" + server.getAddress().getPort() + PATH
                + " (WSDL: ?wsdl), store: " + store.getAbsolutePath());
        for (Map.Entry<Object, Object> code : new TreeMap<>(standIn.codes).entrySet()) {
            String key = (String) code.getKey();
            String value = (String) code.getValue();
            System.out.println("Code DI " + formatTaxPayer(key.substring(0, key.indexOf('.'))) + " / "
                    + key.substring(key.indexOf('.') + 1) + ": " + value.substring(0, 3) + "-" + value.substring(3, 6)
                    + "-" + value.substring(6));
        }
    }

    // ---------------------------------------------------------------- operations

    @Override
    public String getToken(String userName, String password, String contribuableNumber)
            throws UploadServiceGetTokenGetTokenFaultFaultMessage {
        if (userName == null || userName.trim().isEmpty()) {
            GetTokenFault fault = new GetTokenFault();
            fault.setErrorCode(GetTokenStatusCode.BAD_USER_NAME);
            fault.setErrorDescription(FACTORY.createFaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSNErrorDescription("No user name"));
            throw new UploadServiceGetTokenGetTokenFaultFaultMessage("No user name", fault);
        }
        String taxPayer = digits(contribuableNumber);
        if (taxPayer.length() != 11) {
            GetTokenFault fault = new GetTokenFault();
            fault.setErrorCode(GetTokenStatusCode.PARAMETER_ERROR);
            fault.setErrorDescription(FACTORY.createFaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSNErrorDescription(
                    "Invalid tax payer number: " + contribuableNumber));
            throw new UploadServiceGetTokenGetTokenFaultFaultMessage("Invalid tax payer number", fault);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(taxPayer, Instant.now().plus(TOKEN_LIFETIME)));
        return token;
    }

    @Override
    public Boolean validateWithCodeDI(String token, String contribuableNumber, Integer year, String codeDI)
            throws UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage {
        String error = checkSession(token, contribuableNumber, year);
        if (error != null) {
            ValidateWithCodeDIFault fault = new ValidateWithCodeDIFault();
            fault.setErrorCode(BAD_TOKEN.equals(error) ? ValidateWithCodeDIStatusCode.BAD_OR_EXPIRED_TOKEN
                    : ValidateWithCodeDIStatusCode.PARAMETER_ERROR);
            fault.setErrorDescription(FACTORY.createFaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8UErrorDescription(error));
            throw new UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage(error, fault);
        }
        return isIssuedCodeDI(digits(contribuableNumber), year, codeDI);
    }

    @Override
    public synchronized Boolean hasAlreadySubmitted(String token, String contribuableNumber, Integer year)
            throws UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage {
        String error = checkSession(token, contribuableNumber, year);
        if (error != null) {
            HasAlreadySubmittedFault fault = new HasAlreadySubmittedFault();
            fault.setErrorCode(BAD_TOKEN.equals(error) ? HasAlreadySubmittedStatusCode.BAD_OR_EXPIRED_TOKEN
                    : HasAlreadySubmittedStatusCode.PARAMETER_ERROR);
            fault.setErrorDescription(FACTORY.createFaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8UErrorDescription(error));
            throw new UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage(error, fault);
        }
        return isConfirmed(digits(contribuableNumber), year);
    }

    @Override
    public Boolean ping() {
        return Boolean.TRUE;
    }

    @Override
    public synchronized ArrayOfUploadStatus getUploadStatus(ArrayOfstring transactionsGuid, String token)
            throws UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage {
        Session session = session(token);
        if (session == null || transactionsGuid == null) {
            String error = session == null ? BAD_TOKEN : "No GUIDs";
            GetUploadStatusFault fault = new GetUploadStatusFault();
            fault.setErrorCode(session == null ? GetUploadStatusCode.BAD_OR_EXPIRED_TOKEN : GetUploadStatusCode.PARAMETER_ERROR);
            fault.setErrorDescription(FACTORY.createFaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSNErrorDescription(error));
            throw new UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage(error, fault);
        }
        ArrayOfUploadStatus statuses = new ArrayOfUploadStatus();
        for (String guid : transactionsGuid.getStrings()) {
            Properties upload = guid == null ? null : loadUpload(guid);
            // only the uploads of the tax payer the token was issued for
            if (upload == null || !session.taxPayer.equals(upload.getProperty("taxPayer"))) {
                continue;
            }
            UploadStatus status = new UploadStatus();
            status.setUploadGuid(FACTORY.createUploadStatusUploadGuid(guid));
            status.setContribuableNumber(FACTORY.createUploadStatusContribuableNumber(formatTaxPayer(upload.getProperty("taxPayer"))));
            status.setYear(Integer.valueOf(upload.getProperty("year")));
            GregorianCalendar date = new GregorianCalendar();
            date.setTimeInMillis(Instant.parse(upload.getProperty("date")).toEpochMilli());
            status.setUploadDate(datatypeFactory().newXMLGregorianCalendar(date));
            status.getUploadStatusCode().add(upload.getProperty("status"));
            if (upload.getProperty("codeDI") != null) {
                status.setCodeDI(FACTORY.createUploadStatusCodeDI(upload.getProperty("codeDI")));
            }
            statuses.getUploadStatuses().add(status);
        }
        return statuses;
    }

    @Override
    public synchronized UploadPackageResponse uploadTaxWithMTOM(UploadPackage uploadPackage, String checkSum,
            String codeDI, String token, Holder<String> guid)
            throws UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage {
        Session session = session(token);
        if (session == null) {
            throw uploadFault(UploadTaxStatusCode.BAD_OR_EXPIRED_TOKEN, BAD_TOKEN);
        }
        byte[] data = uploadPackage == null ? null : uploadPackage.getData();
        if (data == null || data.length == 0) {
            throw uploadFault(UploadTaxStatusCode.PARAMETER_ERROR, "No archive");
        }
        if (checkSum == null || !checkSum.equalsIgnoreCase(sha256(data))) {
            throw uploadFault(UploadTaxStatusCode.BAD_OR_WRONG_CHECK_SUM, "Checksum does not match the archive");
        }
        JsonObject info = readInfo(data);
        if (info == null || !info.containsKey("year") || !info.containsKey("tax_payer_number")) {
            throw uploadFault(UploadTaxStatusCode.PARAMETER_ERROR, "Archive without info.json (year, tax_payer_number)");
        }
        int year = info.getInt("year");
        if (!session.taxPayer.equals(digits(info.getString("tax_payer_number")))) {
            throw uploadFault(UploadTaxStatusCode.PARAMETER_ERROR, "Archive of another tax payer than the token's");
        }
        boolean withCodeDI = codeDI != null && !codeDI.trim().isEmpty();
        if (withCodeDI && !isIssuedCodeDI(session.taxPayer, year, codeDI)) {
            throw uploadFault(UploadTaxStatusCode.PARAMETER_ERROR, "Invalid Code DI");
        }
        if (withCodeDI && isConfirmed(session.taxPayer, year)) {
            throw uploadFault(UploadTaxStatusCode.ALREADY_SUBMITTED, "Declaration " + year + " already submitted");
        }

        String uuid = UUID.randomUUID().toString();
        Properties upload = new Properties();
        upload.setProperty("taxPayer", session.taxPayer);
        upload.setProperty("year", String.valueOf(year));
        upload.setProperty("date", Instant.now().toString());
        upload.setProperty("status", withCodeDI ? CONFIRMED_ANONYMOUS : NOT_CONFIRMED);
        if (withCodeDI) {
            upload.setProperty("codeDI", normalizeCode(codeDI));
        }
        try {
            Files.write(new File(uploadDir, uuid + ".zip").toPath(), data);
            try (OutputStream out = new FileOutputStream(new File(uploadDir, uuid + ".properties"))) {
                upload.store(out, "upload " + uuid);
            }
        } catch (IOException e) {
            throw uploadFault(UploadTaxStatusCode.INTERNAL_ERROR, "Cannot store the archive: " + e.getMessage());
        }
        guid.value = uuid;
        return new UploadPackageResponse();
    }

    @Override
    public Boolean writeToBinaryLog(String token, String source, String correlationID, byte[] binaryData)
            throws UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage {
        WriteToBinaryLogStatusCode code = null;
        String error = null;
        if (session(token) == null) {
            code = WriteToBinaryLogStatusCode.BAD_OR_EXPIRED_TOKEN;
            error = BAD_TOKEN;
        } else if (correlationID == null || correlationID.isEmpty() || binaryData == null) {
            code = WriteToBinaryLogStatusCode.PARAMETER_ERROR;
            error = "No correlation ID or data";
        } else {
            String name = (correlationID + "_" + source).replaceAll("[^A-Za-z0-9._-]", "_") + ".zip";
            try {
                Files.write(new File(logDir, name).toPath(), binaryData);
                return Boolean.TRUE;
            } catch (IOException e) {
                code = WriteToBinaryLogStatusCode.INTERNAL_ERROR;
                error = "Cannot store the log: " + e.getMessage();
            }
        }
        WriteToBinaryLogFault fault = new WriteToBinaryLogFault();
        fault.setErrorCode(code);
        fault.setErrorDescription(FACTORY.createFaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSNErrorDescription(error));
        throw new UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage(error, fault);
    }

    // ---------------------------------------------------------------- helpers

    private static final String BAD_TOKEN = "Bad or expired token";

    /** The open session of token, or null if the token is unknown or expired. */
    private Session session(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session != null && Instant.now().isAfter(session.expires)) {
            sessions.remove(token);
            session = null;
        }
        return session;
    }

    /** Null if token is open for that tax payer and the year is given, else the error. */
    private String checkSession(String token, String contribuableNumber, Integer year) {
        Session session = session(token);
        if (session == null) {
            return BAD_TOKEN;
        }
        if (contribuableNumber == null || !session.taxPayer.equals(digits(contribuableNumber))) {
            return "Tax payer number differs from the token's";
        }
        return year == null ? "No year" : null;
    }

    private synchronized boolean isIssuedCodeDI(String taxPayer, int year, String codeDI) {
        String issued = codes.getProperty(taxPayer + "." + year);
        return issued != null && codeDI != null && issued.equals(normalizeCode(codeDI));
    }

    /** True if an upload of that tax payer and year was validated. */
    private boolean isConfirmed(String taxPayer, int year) {
        File[] records = uploadDir.listFiles((dir, name) -> name.endsWith(".properties"));
        for (File record : records == null ? new File[0] : records) {
            Properties upload = loadUpload(record.getName().substring(0, record.getName().length() - ".properties".length()));
            if (upload != null && taxPayer.equals(upload.getProperty("taxPayer"))
                    && String.valueOf(year).equals(upload.getProperty("year"))
                    && (CONFIRMED_ANONYMOUS.equals(upload.getProperty("status"))
                            || CONFIRMED_WITH_SUISSE_ID.equals(upload.getProperty("status")))) {
                return true;
            }
        }
        return false;
    }

    private Properties loadUpload(String guid) {
        if (!guid.matches("[0-9a-fA-F-]{36}")) {
            return null;
        }
        File record = new File(uploadDir, guid.toLowerCase() + ".properties");
        if (!record.exists()) {
            return null;
        }
        Properties upload = new Properties();
        try (InputStream in = new FileInputStream(record)) {
            upload.load(in);
        } catch (IOException e) {
            return null;
        }
        return upload;
    }

    /** The info.json entry of the ZIP archive, or null if it has none. */
    private static JsonObject readInfo(byte[] zip) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                if ("info.json".equals(entry.getName())) {
                    try (JsonReader reader = Json.createReader(in)) {
                        return reader.readObject();
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // not a ZIP, or info.json is no JSON object
        }
        return null;
    }

    private static UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage uploadFault(UploadTaxStatusCode code,
            String error) {
        UploadTaxFault fault = new UploadTaxFault();
        fault.setErrorCode(code);
        fault.setErrorDescription(FACTORY.createFaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSNErrorDescription(error));
        return new UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage(error, fault);
    }

    static String sha256(byte[] data) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static DatatypeFactory datatypeFactory() {
        try {
            return DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    private static String normalizeCode(String codeDI) {
        return codeDI.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    private static String formatTaxPayer(String digits) {
        return digits.substring(0, 3) + "." + digits.substring(3, 6) + "." + digits.substring(6, 9) + "."
                + digits.substring(9);
    }
}
