/*
 * Turns an XML source document, by default a fixed minimal template, into prefill output by
 * applying the classpath stylesheet vorabfuellung.xslt, while a second XML stream is offered to
 * that stylesheet under the URI "afcDocument". Both public transform methods funnel into
 * internTransform, which wires the resolver, the logging error listener and any parameters, then
 * returns the output as bytes. A TransformerException makes either public method log and return
 * null.
 */
package ch.fendenix.tax.ge.pp.prefill;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.XMLConstants;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cette class permet de transformer un document XML en un autre, en utilisant une feuille de transformation XSLT.
 */
public final class PreFillXML {

    /**
     * Contenu minimal du document XML source de la transformation.
     */
    private static final String FENDENIX_TEMPLATE = "<?xml version='1.0' encoding='UTF-8'?>"
            + "<doc xmlns=\"http://www.fendenix.ch/taxme/GeTax/pp/barcode\">"
            + "<fh id=\"PG1\"></fh>"
            + "</doc>";
    private static final Logger LOG = LoggerFactory.getLogger(PreFillXML.class);

    /**
     * Le nom de la feuille de transformation XSLT
     */
    private static final String TRANSFORM_XSLT = "vorabfuellung.xslt";

    /**
     * Public and mutable; read on every call, and when true both input streams are first copied
     * into the temporary directory.
     */
    public static boolean SAVE_XML = false;

    protected PreFillXML() {
        // Utility class
    }

    /**
     * Null arguments throw NullPointerException before the try; a missing stylesheet resource also
     * escapes as NullPointerException, since only TransformerException is caught here and turned
     * into null.
     */
    @Nullable
    public static byte[] transform(@Nonnull Map<String, String> preFillParams,
            @Nonnull InputStream xmlAFCStream) {
        Objects.requireNonNull(preFillParams);
        Objects.requireNonNull(xmlAFCStream);
        try {
            LOG.debug("Generic transform with params");
            InputStream xmlDVBStream = new ByteArrayInputStream(FENDENIX_TEMPLATE.getBytes(StandardCharsets.UTF_8));
            if (SAVE_XML) {
                saveXML(xmlAFCStream, "xmlAFC.xml");
                saveXML(xmlDVBStream, "xmlDVB.xml");
            }
            return internTransform(xmlDVBStream, xmlAFCStream, preFillParams);
        } catch (TransformerException e) {
            LOG.error("Fehler bei der Transformation(Vorabfuellung)", e);
            return null;
        }
    }

    /**
     * Copies the stream into the named file in java.io.tmpdir, replacing an earlier copy, then
     * calls reset so the transformation can read it again from its mark, the start for a
     * ByteArrayInputStream. A stream reporting available() as 0 is skipped and left open;
     * otherwise it is closed quietly.
     */
    private static void saveXML(@NotNull InputStream xmlStream, String targetFilename) {
        String tmpDir = System.getProperty("java.io.tmpdir");
        // Without that property the path becomes just the separator plus the name, e.g.
        // /xmlAFC.xml.
        String fileDir = tmpDir != null ? tmpDir : "";
        File targetFile = new File(fileDir + File.separator + targetFilename);
        try {
            if (xmlStream.available() == 0) {
                return;
            }
            Files.copy(xmlStream, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            xmlStream.reset();
        } catch (IOException e) {
            LOG.error("Error presisting xml", e);
        }
        IOUtils.closeQuietly(xmlStream);
    }

    /**
     * Overloaded method for the transform(), receiving the external XML document
     *
     * @param xmlDVBStream The source document of the transformation
     * @param xmlAFCStream The afc document, resolved by the stylesheet as "afcDocument"
     * @return The resulting document, or null if the transformation failed
     */
    @Nullable
    public static byte[] transform(@Nonnull InputStream xmlDVBStream, @Nonnull InputStream xmlAFCStream) {
        try {
            return internTransform(xmlDVBStream, xmlAFCStream, Collections.emptyMap());
        } catch (TransformerException e) {
            LOG.debug("Fehler bei der Transformation(Vorabfuellung)", e);
            return null;
        }
    }

    private static byte[] internTransform(@Nonnull InputStream xmlDVBStream, @Nonnull InputStream xmlAFCStream,
            @Nullable Map<String, String> preFillParams)
            throws TransformerException {
        Objects.requireNonNull(xmlDVBStream);
        Objects.requireNonNull(xmlAFCStream);
        if (SAVE_XML) {
            saveXML(xmlAFCStream, "xmlAFC.xml");
            saveXML(xmlDVBStream, "xmlDVB.xml");
        }
        Source xmlSource = new StreamSource(xmlDVBStream);
        Source xsltSource = new StreamSource(getFile(TRANSFORM_XSLT));
        StreamResult xmlResult = new StreamResult(new ByteArrayOutputStream());

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // no external DTDs in the processed documents
        try {
            // An empty value permits no protocol for external DTD access; a factory that rejects
            // the attribute throws IllegalArgumentException, which is only logged, so
            // transformation continues without that restriction.
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (IllegalArgumentException e) {
            LOG.debug("Attribute not supported by the transformer factory", e);
        }
        Transformer transformer = transformerFactory.newTransformer(xsltSource);
        // Only the href "afcDocument" resolves to the second input; its stream backs a single
        // StreamSource, so the stylesheet can read it once per call.
        transformer.setURIResolver(new StringUriResolver("afcDocument", xmlAFCStream));

        // Each entry becomes a stylesheet parameter of the same name; the two-stream overload
        // passes an empty map and sets none.
        for(Map.Entry<String,String> entry : preFillParams.entrySet()) {
            transformer.setParameter(entry.getKey(), entry.getValue());
        }

        // No listener method rethrows, so reported warnings and errors are only logged at info
        // level.
        final ErrorListener errorListener = new MyErrorListener();
        transformer.setErrorListener(errorListener);
        transformer.transform(xmlSource, xmlResult);
        // The cast holds because the result wraps the ByteArrayOutputStream created above.
        return ((ByteArrayOutputStream) xmlResult.getOutputStream()).toByteArray();
    }

    /**
     * The relative name is looked up in this class's package on the classpath; absence throws
     * NullPointerException.
     */
    private static InputStream getFile(String filename) {
        InputStream xsltTransformStream = PreFillXML.class.getResourceAsStream(filename);
        Objects.requireNonNull(xsltTransformStream);
        return xsltTransformStream;
    }

    /**
     * Holds one href-to-source mapping; resolve returns null for every other href, which under
     * JAXP lets the processor use its default resolution.
     */
    static final class StringUriResolver implements URIResolver {

        Map<String, Source> documents = new HashMap<>();

        private StringUriResolver(String href, InputStream document) {
            this.documents.put(href, new StreamSource(document));
        }

        @Override
        public Source resolve(String href, String base) throws TransformerException {
            return documents.get(href);
        }
    }

    static final class MyErrorListener implements ErrorListener {

        @Override
        public void warning(final TransformerException exception) throws TransformerException {
            LOG.info(exception.getMessage());
        }

        @Override
        public void error(final TransformerException exception) throws TransformerException {
            LOG.info(exception.getMessage());
        }

        @Override
        public void fatalError(final TransformerException exception) throws TransformerException {
            LOG.info(exception.getMessage());
        }
    }
}
