package ch.fendenix.tax.ge.pp.ictax;

import ch.admin.estv.xmlns.ictax._1_2_0.kursliste.Instrument;
import ch.admin.estv.xmlns.ictax._1_2_0.kursliste.ObjectFactory;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;

import java.io.StringReader;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection of ICTAX-related utility methods.
 */
public final class ICTAXUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ICTAXUtils.class);

    /** JAXB context path. This must point to the package of the generated {@linkplain ObjectFactory}. */
    private static final String CTX_PATH = ObjectFactory.class.getPackage().getName();

    /**
     * Group 1 is the 11-character payload (2 letters, 9 alphanumerics), group 2 the single check
     * digit; input is upper-cased first.
     */
    private static final Pattern ISIN_PTN = Pattern.compile("(\\p{Alpha}{2}\\p{Alnum}{9})(\\p{Digit})");

    /**
     * Leading zeros are rejected, so "0123" fails while "123" passes.
     */
    private static final Pattern VALOR_NUMBER_PTN = Pattern.compile("[1-9][0-9]*");

    /**
     * Threadlocal ICTAX Unmarshaller
     */
    private static final ThreadLocal<Unmarshaller> UNMARSHALLER =
            new ThreadLocal<Unmarshaller>() {
                @Override
                protected Unmarshaller initialValue() {
                    try {
                        return createICTAXJAXBContext().createUnmarshaller();
                    } catch (JAXBException e) {
                        throw new InternalFailureException("Failed to create unmarshaller.", e);
                    }
                }
            };

    /**
     * Threadlocal JAXB marshaller
     */
    private static final ThreadLocal<Marshaller> MARSHALLER =
            new ThreadLocal<Marshaller>() {
                @Override
                protected Marshaller initialValue() {
                    try {
                        return createICTAXJAXBContext().createMarshaller();
                    } catch (JAXBException e) {
                        throw new InternalFailureException("Failed to create unmarshaller.", e);
                    }
                }
            };

    private ICTAXUtils() {
    }

    /**
     * Tests whether specified ICTax number is in fact a valor number, thus conforming with the ID scheme.
     * @param number The number to test.
     * @return Returns true if the number conforms with ICTax valor number IDs.
     */
    public static boolean isValorNumber(@Nonnull String number) {

        // A valor number is a numeric sequence of at least one digit which ***does*** not start with 0

        if (number == null) {
            throw new NullPointerException("Number cannot be null.");
        }

        return VALOR_NUMBER_PTN.matcher(number).matches();

    }

    /**
     * Tests whether specified ICTax number is in fact an ISIN number, thus conforming with the ID scheme.
     * @param number The number to test.
     * @return Returns true if the number conforms with ISIN valor number IDs.
     */
    public static boolean isISIN(@Nonnull String number) {

        // An ISIN number is 12 characters long:
        // Composition: 2 chars country id + 9 free chars + 1 check digit at the very end
        // Example: CH0019180606
        // So, with CH0019180606 we have CH followed by 001918060 with last digit 6 being the check digit

        if (number == null) {
            throw new NullPointerException("Number cannot be null.");
        }

        // Lower-case input is accepted because it is upper-cased before matching and digit
        // conversion.
        Matcher m = ISIN_PTN.matcher(number.toUpperCase());
        if (!m.matches()) {
            return false;
        }
        String payload = m.group(1);
        int checkDigit = Integer.parseInt(m.group(2));

        // Using the Luhn Algorithm

        // This step-by-step instruction is exactly what the algorithm does but in a performance-efficient way
        //
        //  1. Drop the check digit (last digit).
        //  2. Iterate through the remaining digits from right to left, multiplying alternate digits by 2 (start with the right most digit).
        //  3. Convert each letter to its numerical equivalent. So A=10, B=11, C=12 … Z=35. If the conversion produces two digits, treat these as two independent digits.
        //  4. Sum all remaining digits from step 2, plus all digits from step 3.
        //  5. Subtract the sum modulo 10 from 10 (0 if the sum modulo 10 is 0). The result should equal the check digit.

        int pos = 1;
        int sum = 0;

        for (int i = payload.length() - 1; i >= 0; i--) {
            // this will also convert A=10 ... Z=35 if it is a letter
            int n = Character.digit(payload.charAt(i), Character.MAX_RADIX);
            // For a letter only its low digit is added here; its high digit follows as the next
            // position. Example C=12: 2 doubled gives 4, then 1 taken once.
            int toAddRight = (n % 10) * (pos % 2 == 0 ? 1 : 2);
            // Adds the digits of the product, so 7 doubled to 14 contributes 1+4=5.
            sum += (toAddRight / 10) + (toAddRight % 10);
            pos++;
            if (n >= 10) {
                // it is an alpha character A-Z which represents a two digit number if converted
                int toAddLeft = (n / 10) * ((pos % 2 == 0 ? 1 : 2));
                sum += (toAddLeft / 10) + (toAddLeft % 10);
                pos++;
            }
        }
        int modulus = sum % 10;

        // in case modulus is 0 then we return 0, else 10 - modulus
        int actualCheckDigit = modulus == 0 ? 0 : 10 - modulus;

        return actualCheckDigit == checkDigit;
    }

    /**
     * Creates a JAXB context for the ICTAX XSD.
     *
     * @return JAXBContext instance.
     * @throws JAXBException
     */
    @Nonnull
    public static JAXBContext createICTAXJAXBContext() throws JAXBException {
        return JAXBContext.newInstance(CTX_PATH);
    }

    /**
     * Unmarshalls an Instrument XML fragment into corresponding objects.
     * NOTE: This method does NOT throw exceptions if unmarshalling fails.
     *
     * @param xmlFragment XML fragment to unmarshall.
     * @param type The type of the instrument to be unmarshalled
     * @return The unmarshalled Instrument or null if unmarshalling has failed.
     */
    @Nullable
    @SuppressWarnings({"ReturnOfNull", "unchecked"})
    public static DvbTaxInstrument unmarshall(@Nonnull String xmlFragment, @Nonnull DvbTaxInstrumentType type) {
        if (xmlFragment == null) {
            throw new NullPointerException("XML fragment cannot be null.");
        }
        if (type == null) {
            throw new NullPointerException("Instrument type cannot be null.");
        }
        try {
            // DTDs and external entities are not resolved
            XMLInputFactory inputFactory = XMLInputFactory.newFactory();
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader reader = inputFactory.createXMLStreamReader(new StringReader(xmlFragment));
            // The fragment's root is expected as a JAXBElement wrapping an Instrument; type.build
            // casts to the concrete JAXB type.
            return type.build(((JAXBElement<Instrument>) UNMARSHALLER.get()
                    .unmarshal(reader))
                    .getValue());
        } catch (JAXBException | XMLStreamException e) {
            LOG.error("Error unmarsahlling ICTax XML fragment", e);
        } catch (ClassCastException e) {
            // assertion because otherwise the underlying database has an error!
            assert false : "Invalid XML fragment: " + e.getMessage();
            LOG.error("Error unmarsahlling ICTax XML fragment", e);
        }
        return null;
    }

    /**
     * Unmarshalls the XML fragment from specified stream into a corresponding Java object.
     *
     * @param reader The input stream.
     * @param cls The Instrument subclass to produce.
     * @return An Instrument representing the XML fragment.
     * @param <I> The Java type of the Instrument.
     */
    @SuppressWarnings("unchecked")
    public static <I extends Instrument> Instrument unmarshallFragment(XMLStreamReader reader, Class<I> cls)
            throws JAXBException
    {
        if (reader == null) {
            throw new NullPointerException("XML reader cannot be null.");
        }
        if (cls == null) {
            throw new NullPointerException("Target class cannot be null.");
        }
        // Unmarshals the current element as cls regardless of its element name; the reader is
        // advanced past the fragment.
        return ((JAXBElement<Instrument>) UNMARSHALLER.get()
                .unmarshal(reader, cls))
                .getValue();
    }

    /**
     * Marshalls the specified instruments XML representation and writes it to the specified writer.
     * @param instrument The ICTax Instrument to serialize
     * @param writer The writer instance.
     * @throws JAXBException
     */
    public static void marshall(DvbTaxInstrument instrument, Writer writer) throws JAXBException {
        if (instrument == null) {
            throw new NullPointerException("Instrument cannot be null.");
        }
        if (writer == null) {
            throw new NullPointerException("Writer instance cannot be null.");
        }
        // Wraps the raw instrument in an element named by its type's QName, so the output element
        // matches what unmarshall expects for that type.
        MARSHALLER.get().marshal(new JAXBElement<>(
                instrument.getType().getqName(),
                Instrument.class,
                instrument.getIctaxInstrument()),
                writer);
    }
}
