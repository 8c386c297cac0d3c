/*
 * Builds an Engine test fixture from an XML model: the constructor installs a
 * TestApplicationConfig as the global ApplicationConfig, reads the model text (gzip-decoded when
 * zipped), creates the engine over a fresh TestDataResourceImpl, lets the subclass hook fill
 * dataModel, then asks the engine for default values. After construction, update runs engine
 * updates against that same dataModel.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.UpdateResultDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractModelTest {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractModelTest.class);

	public static final String ENCODING = "UTF-8";
	/**
	 * Static and shared by every instance, overwritten on each construction from the configured
	 * year: with TestApplicationConfig that is 2010, so vorjahr becomes 2009.
	 */
	public static int steuerjahr;
	public static int vorjahr;

	private final InputStream modelInputStream;

	private final boolean zipped;

	protected Engine engine = null;

	protected Map<String, ModelItemDTO> dataModel = null;

	private TestDataResourceImpl dataResourceImpl;

	public AbstractModelTest(InputStream modelInputStream, boolean zipped) throws Exception {
		this.modelInputStream = modelInputStream;
		this.zipped = zipped;

		doSetUp();
	}

	public AbstractModelTest(String modelPath, boolean zipped) throws Exception {
		// A path without a leading slash resolves relative to this class's package, not the
		// subclass's.
		this.modelInputStream = AbstractModelTest.class.getResourceAsStream(modelPath);
		this.zipped = zipped;

		doSetUp();
	}

	private void doSetUp() throws Exception {
		// Must come first so getJahr below reads the test configuration.
		ApplicationConfig.setInstance(new TestApplicationConfig());
		steuerjahr = ApplicationConfig.getInstance().getJahr();
		vorjahr = steuerjahr - 1;

		String xmlStructure;

		if(zipped) {
			xmlStructure = readModelZipped();
		} else {
			xmlStructure = readModelUnzipped();
		}

		dataResourceImpl = new TestDataResourceImpl();
		engine = Engine.createEngine(xmlStructure, dataResourceImpl, false);

		dataModel = new HashMap<>();

		// The hook runs inside the superclass constructor, so subclass field initializers have not
		// run yet; it must rely only on dataModel and the engine.
		initializeTestData();
		// Runs after the hook, so the engine sees the subclass's entries when filling defaults.
		initializeEngine();
	}

	private String readModelZipped() {
		BufferedReader br = null;
		StringBuilder xmlStructure = new StringBuilder();

		try {
			GZIPInputStream is = new GZIPInputStream(new BufferedInputStream(modelInputStream));
			br = new BufferedReader(new InputStreamReader(is, ENCODING));

			String line = br.readLine();

			while(line != null) {
				// readLine drops line terminators, so lines are joined directly: "<a>" and "<b/>"
				// give "<a><b/>".
				xmlStructure.append(line);
				line = br.readLine();
			}

			return xmlStructure.toString();

		} catch(IOException e) {
			throw new ApplicationException("can't read zipped model", e);
		} finally {
			// Closing the reader also closes the gzip stream and the caller's stream beneath it.
			if(br != null) {
				try {
					br.close();
				} catch(IOException e) {
					LOG.error("Error closing bufffered reader: ", e);
				}
			}
		}
	}

	private String readModelUnzipped() {
		try {
			// Reads to the end of the stream, however few bytes available() reports or a single
			// read hands over.
			byte[] xmlStructureByte = modelInputStream.readAllBytes();
			// Unlike the zipped path, line breaks are kept here.
			return new String(xmlStructureByte, ENCODING);
		} catch(IOException e) {
			throw new ApplicationException("can't read model", e);
		}
	}

	private void initializeEngine() {
		engine.initializeDefaultValues(dataModel);
	}

	/**
	 * hook to enter data in dataModel
	 */
	protected void initializeTestData() {
		// nothing here
	}

	public Map<String, ModelItemDTO> getDataModel() {
		return dataModel;
	}

	public LogicModelItem.ProtectedMap getProtectedMap() {
		// Builds a new wrapper over the live dataModel on each call.
		return new LogicModelItem.ProtectedMap(dataModel, true);
	}

	public Engine getEngine() {
		return engine;
	}

	public TestDataResourceImpl getDataResourceImpl() {
		return dataResourceImpl;
	}

	public UpdateResultDTO update(final Map<String, ModelItemDTO> newValues, final boolean allowDelete) {
		// Uses the fixture's own dataModel as the current state.
		return engine.update(dataModel, newValues, allowDelete);
	}
}
