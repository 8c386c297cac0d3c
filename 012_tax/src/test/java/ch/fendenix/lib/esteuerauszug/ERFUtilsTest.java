/*
 * Tests that ERFUtils.extractEmbeddedXml takes the eCH-0196 statement XML out of a bank's PDF.
 * JAXB then reads that XML into a Steuerauszug, whose header, accounts, liabilities, expenses and
 * securities are checked. A PDF without a statement and a file that is no PDF must each raise
 * ERFException.
 */
package ch.fendenix.lib.esteuerauszug;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.xml.bind.JAXBContext;

import ch.fendenix.dvbtax.esteuerauszugextractor.dto.BankAccount;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Security;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.SecurityType;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Steuerauszug;
import junit.framework.TestCase;

public class ERFUtilsTest extends TestCase {

	/**
	 * The statement PDF of a bank: its embedded eCH-0196 XML is read into the statement data.
	 */
	public void testExtractStatementFromPdf() throws Exception {
		byte[] xml = ERFUtils.extractEmbeddedXml(resource("releve_fiscal_2022.pdf"));

		// The returned bytes are the raw XML, unmarshalled here with Steuerauszug as the root
		// class.
		Steuerauszug st = (Steuerauszug) JAXBContext.newInstance(Steuerauszug.class).createUnmarshaller()
			.unmarshal(new ByteArrayInputStream(xml));

		assertEquals("CH0000000000000000000042022123100001", st.getId());
		assertEquals(2022, st.getTaxPeriod().intValue());
		assertEquals("Banque Exemple SA", st.getOrganisationName());
		assertEquals("4711-01", st.getClients().get(0).getClientNumber());

		List<BankAccount> accounts = st.getKonten().getBankAccounts();
		assertEquals(2, accounts.size());
		assertEquals("CH9300762011623852957", accounts.get(0).getIban());
		assertEquals(new BigDecimal("12450.30"), accounts.get(0).getBalance());
		assertEquals(new BigDecimal("20000.00"), st.getSchulden().getLiabilityAccounts().get(0).getValue());
		assertEquals(new BigDecimal("120.00"), st.getSpesen().getTotalExpenses());

		List<Security> securities = st.getWertschriften().getSecurities();
		assertEquals(3, securities.size());
		// Securities keep the file's order: the third one is the share checked below, and the
		// second is a bond.
		Security apple = securities.get(2);
		assertEquals("D-123456", apple.getDepotNumber());
		assertEquals(Long.valueOf(908440), apple.getValorNumber());
		assertEquals(SecurityType.SHARE_COMMON, apple.getSecurityType());
		assertEquals(SecurityType.BOND_BOND, securities.get(1).getSecurityType());
		assertEquals(new BigDecimal("1201.50"), apple.getTaxValue().getValue());
		// The second stock entry of that share is a mutation with the quantity -5.
		assertEquals(new BigDecimal("-5"), apple.getStocks().get(1).getQuantity());
		assertEquals(Boolean.TRUE, apple.getStocks().get(1).isMutation());
		assertEquals(new BigDecimal("2.19"), apple.getPayments().get(0).getGrossRevenueB());
	}

	/**
	 * A PDF without a statement, and a file that is no PDF, are refused.
	 */
	public void testPdfWithoutStatementIsRefused() throws Exception {
		try {
			ERFUtils.extractEmbeddedXml(resource("document_sans_releve.pdf"));
			fail("PDF without statement accepted");
		} catch (ERFException expected) {
			// ok
		}
		try {
			ERFUtils.extractEmbeddedXml(resource("ERFUtilsTest.txt"));
			fail("text file accepted as PDF");
		} catch (ERFException expected) {
			// ok
		}
	}

	private Path resource(String name) throws Exception {
		// A relative name is resolved in the test class's package directory. A missing resource
		// gives null and so a NullPointerException here, and Paths.get only accepts a file URI, so
		// the resources must lie in a directory rather than a JAR.
		return Paths.get(getClass().getResource(name).toURI());
	}
}
