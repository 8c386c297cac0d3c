/*
 * Stand-in for the ICTax adapter web service of the Bern tax administration (valors, tax values,
 * dividends and interest per tax year), which cannot be had here. It speaks the document/literal
 * SOAP of 010_valoren's ictaxAdapter.wsdl (operations GetValoren and SucheValoren) and answers
 * from a table of valors loaded from a CSV file (default: the resource ictax/valoren.csv).
 */
package ch.fendenix.stubs.ictax;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.soap.SOAPFaultException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@WebServiceProvider(serviceName = "ICTaxAdapterService", portName = "ICTaxAdapterService",
        targetNamespace = ICTaxStandIn.NS)
@ServiceMode(Service.Mode.PAYLOAD)
public class ICTaxStandIn implements Provider<Source> {

    static final String NS = "http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter";
    static final String NS_FAULT = "http://sv.fin.be.ch/schemas/base/20070131/ExceptionInfo";
    private static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final int DEFAULT_MAX = 1000;

    /** one map per valor: column (= XML element) name to value, in the column order of the file */
    private final List<Map<String, String>> valoren = new ArrayList<>();

    public ICTaxStandIn(InputStream csv) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(csv, StandardCharsets.UTF_8));
        String[] header = null;
        for (String line; (line = in.readLine()) != null;) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split(";", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> valor = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                valor.put(header[i], i < cells.length ? cells[i].trim() : "");
            }
            valoren.add(valor);
        }
    }

    /** Publishes the stand-in at address, e.g. http://localhost:8089/ictax/ICTaxAdapterService. */
    public static Endpoint publish(String address, InputStream csv) throws IOException {
        return Endpoint.publish(address, new ICTaxStandIn(csv));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 && !args[0].isEmpty() ? Integer.parseInt(args[0]) : 8089;
        InputStream csv = args.length > 1 && !args[1].isEmpty() ? new FileInputStream(args[1])
                : ICTaxStandIn.class.getResourceAsStream("/ictax/valoren.csv");
        String address = "http://localhost:" + port + "/ictax/ICTaxAdapterService";
        publish(address, csv);
        System.out.println("ICTax stand-in listening at " + address);
    }

    @Override
    public Source invoke(Source request) {
        try {
            DOMResult dom = new DOMResult();
            TransformerFactory.newInstance().newTransformer().transform(request, dom);
            Node root = dom.getNode();
            Element req = root instanceof Document ? ((Document) root).getDocumentElement() : (Element) root;
            Document resp = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            if ("GetValoren".equals(req.getLocalName())) {
                getValoren(req, resp);
            } else if ("SucheValoren".equals(req.getLocalName())) {
                sucheValoren(req, resp);
            } else {
                throw fault("InvalidArgumentsFault", "unknown operation " + req.getLocalName(), "");
            }
            return new DOMSource(resp);
        } catch (SOAPFaultException e) {
            throw e;
        } catch (Exception e) {
            throw fault("InfrastructureFault", e.toString(), null);
        }
    }

    private void getValoren(Element req, Document resp) {
        String jahr = text(req, "Steuerjahr");
        List<String> nummern = texts(req, "ValorenNummer");
        if (nummern.isEmpty()) {
            throw fault("InvalidArgumentsFault", "keine Valorennummer angegeben", "ValorenNummer");
        }
        Element out = (Element) resp.appendChild(resp.createElementNS(NS, "GetValorenResponse"));
        for (Map<String, String> valor : valoren) {
            if (valor.get("Steuerjahr").equals(jahr) && nummern.contains(valor.get("Valorennummer"))) {
                writeValor(out, valor);
            }
        }
    }

    private void sucheValoren(Element req, Document resp) {
        String jahr = text(req, "Steuerjahr");
        String bezeichnung = text(req, "Bezeichnung");
        if (bezeichnung == null || bezeichnung.replace("*", "").trim().isEmpty()) {
            throw fault("InvalidArgumentsFault", "Bezeichnung fehlt", "Bezeichnung");
        }
        String typ = text(req, "Typ");
        String max = text(req, "MaxAnzahlRecords");
        int maxAnzahl = max == null || max.isEmpty() ? DEFAULT_MAX : Integer.parseInt(max);
        // "*" steht fuer beliebig viele Zeichen, Gross-/Kleinschreibung zaehlt nicht
        String[] parts = bezeichnung.split("\\*", -1);
        StringBuilder regex = new StringBuilder(Pattern.quote(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            regex.append(".*").append(Pattern.quote(parts[i]));
        }
        Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

        Element out = (Element) resp.appendChild(resp.createElementNS(NS, "SucheValorenResponse"));
        Element resultat = (Element) out.appendChild(resp.createElementNS(NS, "ValorenSucheResultat"));
        int total = 0;
        for (Map<String, String> valor : valoren) {
            if (valor.get("Steuerjahr").equals(jahr) && (typ == null || typ.equals(valor.get("Typ")))
                    && pattern.matcher(valor.get("Bezeichnung")).matches()) {
                if (total < maxAnzahl) {
                    writeValor(resultat, valor);
                }
                total++;
            }
        }
        out.appendChild(resp.createElementNS(NS, "HasMoreResults")).setTextContent(String.valueOf(total > maxAnzahl));
        out.appendChild(resp.createElementNS(NS, "TotalResults")).setTextContent(String.valueOf(total));
    }

    /** One Valoren element with xsi:type of the valor's type; empty cells are left out. */
    private static void writeValor(Element parent, Map<String, String> valor) {
        Document doc = parent.getOwnerDocument();
        Element el = (Element) parent.appendChild(doc.createElementNS(NS, "Valoren"));
        el.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ict", NS);
        el.setAttributeNS(NS_XSI, "xsi:type", "ict:" + valor.get("Typ"));
        for (Map.Entry<String, String> cell : valor.entrySet()) {
            if (!"Typ".equals(cell.getKey()) && !cell.getValue().isEmpty()) {
                String value = cell.getValue();
                if (value.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    value += "T00:00:00";
                }
                el.appendChild(doc.createElementNS(NS, cell.getKey())).setTextContent(value);
            }
        }
    }

    private static String text(Element parent, String name) {
        List<String> all = texts(parent, name);
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<String> texts(Element parent, String name) {
        List<String> result = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagNameNS(NS, name);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add(nodes.item(i).getTextContent().trim());
        }
        return result;
    }

    /** A SOAP fault whose detail is the ExceptionInfo fault element named faultName. */
    private static SOAPFaultException fault(String faultName, String message, String argumentName) {
        try {
            SOAPFactory factory = SOAPFactory.newInstance();
            SOAPFault fault = factory.createFault(message, new QName(SOAPConstants.URI_NS_SOAP_ENVELOPE,
                    "InvalidArgumentsFault".equals(faultName) ? "Client" : "Server"));
            Detail detail = fault.addDetail();
            SOAPElement info = detail.addChildElement(new QName(NS_FAULT, faultName, "exc"));
            info.addChildElement(new QName(NS_FAULT, "UserMessage", "exc")).addTextNode(message);
            if (argumentName != null) {
                info.addChildElement(new QName(NS_FAULT, "ArgumentName", "exc")).addTextNode(argumentName);
            }
            return new SOAPFaultException(fault);
        } catch (SOAPException e) {
            throw new IllegalStateException(e);
        }
    }
}
