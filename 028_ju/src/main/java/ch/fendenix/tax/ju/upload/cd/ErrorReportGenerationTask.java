/*
 * Packs diagnostics for a failed upload into a zip archive written to the caller's stream. run
 * opens the archive and creates one entry per helper through nextEntry, then lets the helper fill
 * it. The entries hold the captured log (only when there are events), a report id with timestamp,
 * the current session's tax data, runtime details and the exception's stack trace. Every helper
 * writes through a close-shielded stream, so closing its writer leaves the archive open. The
 * archive itself is closed once at the end, and an IOException from any entry is rethrown as
 * InvocationTargetException.
 */
package ch.fendenix.tax.ju.upload.cd;

import ch.fendenix.tax.common.presentation.bd.cd.DvbTaxCdSession;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.ju.DateUtil;
import ch.fendenix.tax.ju.JuUtil;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.slf4j.LoggerFactory;

/**
 * Task responsible for generating an error report from a failed upload and write in an output stream.
 *
 */
public class ErrorReportGenerationTask implements IRunnableWithProgress {
	/**
	 * Only used for the stack trace entry.
	 */
	private final FatalUploadException exception;
	private final Instant timestamp;
	private final UUID correlationId;
	/**
	 * Written in list order; an empty list drops the log entry altogether.
	 */
	private final List<ILoggingEvent> logEvents;
	private final OutputStream output;



	public ErrorReportGenerationTask(
			FatalUploadException exception,
			Instant timestamp,
			UUID correlationId,
			List<ILoggingEvent> logEvents,
			OutputStream output)
	{
		Objects.requireNonNull(exception, "Source exception cannot be null");
		Objects.requireNonNull(timestamp, "Timestamp cannot be null.");
		Objects.requireNonNull(correlationId, "Correlation id cannot be null");
		Objects.requireNonNull(logEvents, "Logging events cannot be null");
		Objects.requireNonNull(output, "Output stream cannot be null");
		this.exception = exception;
		this.timestamp = timestamp;
		this.correlationId = correlationId;
		this.logEvents = logEvents;
		this.output = output;
	}



	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		final DvbTaxCdSession session = TaxmeController.getInstance().getTmoCdSession();
		// Wraps the caller's stream, so closing zipStream in the finally block also closes output.
		final ZipOutputStream zipStream = new ZipOutputStream(output);
		try {
			if (!logEvents.isEmpty())
				dumpLog(nextEntry("upload.log", zipStream));
			// Entries are created strictly one after another: each putNextEntry closes the entry
			// before it, so a helper must finish writing before the next nextEntry call.
			storeReportId(timestamp, correlationId, nextEntry("id.txt", zipStream));
			storeTaxFile(session, nextEntry("data.tax", zipStream));
			dumpSysInfo(nextEntry("sys_info.txt", zipStream));
			dumpStackstrace(nextEntry("stacktrace.txt", zipStream));
		}
		catch (IOException e) {
			throw new InvocationTargetException(e);
		}
		finally {
			// Runs on success and failure alike. It finishes the archive and closes the underlying
			// output, and close errors are ignored.
			IOUtils.closeQuietly(zipStream);
		}
	}

	/**
	 * Creates a new entry for the given stream and returns an uncloseable stream.
	 * @param name The entry name
	 * @param zipStream The stream
	 * @return Uncloseable stream, to make sure that filling the entry won't close the stream.
	 * @throws IOException If the entry cannot be created.
	 */
	private OutputStream nextEntry(String name, ZipOutputStream zipStream) throws IOException {
		assert name != null && zipStream != null;
		zipStream.putNextEntry(new ZipEntry(name));
		// Without the shield, a helper's writer closing its stream would close the zip, and the
		// next putNextEntry would fail.
		return new CloseShieldOutputStream(zipStream);
	}


	private void storeReportId(Instant timestamp, UUID correlationId, OutputStream output) throws IOException {
		assert correlationId != null && output != null;
		final OutputStreamWriter osw = new OutputStreamWriter(output, JuUtil.UTF_8);
		DateTimeFormatter fmt = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG);
		// A zone is required because an Instant has no date fields of its own; the locale picks
		// the language of the long format.
		fmt = fmt.withZone(DateUtil.APPLICATION_TIMEZONE).withLocale(JuUtil.APPLICATION_LOCALE);
		try {
			// The id goes on the first line and the formatted timestamp on the second, with no
			// trailing newline.
			osw.write(correlationId.toString() + '\n');
			osw.write(fmt.format(timestamp));
		}
		finally {
			// Closing the writer flushes its buffered characters into the entry, while the shield
			// keeps the zip open.
			IOUtils.closeQuietly(osw);
		}
	}

	private void storeTaxFile(DvbTaxCdSession session, OutputStream output) throws IOException {
		assert session != null && output != null;
		// The tax file is written from a HashMap copy of the session's data model, not from the
		// session's own map.
		final Map<String, ModelItemDTO> dataModel = new HashMap<>(session.getDataModel());
		try {
			TaxFileUtil.write(output, dataModel, "");
		}
		catch (ApplicationException e) {
			// Wrapped as IOException so run's single IOException handler reports it as
			// InvocationTargetException.
			throw new IOException("Failed to dump tax file", e);
		}
	}

	private void dumpLog(OutputStream output) throws IOException {
		assert output != null;
		final OutputStreamWriter osw = new OutputStreamWriter(output, JuUtil.UTF_8);
		try {
			@SuppressWarnings("resource")
			final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
			final PatternLayout logLayout = new PatternLayout();
			logLayout.setContext(lc);
			// Each line holds the time with milliseconds, the thread, the level padded to 5
			// characters, the logger name shortened to about 36 characters and the message.
			logLayout.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
			// The layout must be started before doLayout can format events.
			logLayout.start();

			for (ILoggingEvent evt : logEvents) {
				osw.write(logLayout.doLayout(evt));
			}
		}
		finally {
			IOUtils.closeQuietly(osw);
		}
	}

	private void dumpSysInfo(OutputStream output) throws IOException {
		assert output != null;
		final OutputStreamWriter osw = new OutputStreamWriter(output, JuUtil.UTF_8);
		try {
			// A row of 80 overline characters underlines each section heading.
			final String sectSep = StringUtils.repeat("\u203e", 80);
			osw.write("System runtime informations:\n");
			osw.write(StringUtils.repeat("*", 80) + '\n');

			// Runtime informations
			osw.write("\nGeneral\n");
			osw.write(sectSep + '\n');
			final Runtime r = Runtime.getRuntime();
			final int mb = 1024 * 1024;
			// Integer division truncates to whole megabytes, so 1.9 MB reads as 1.
			final long totalMemory = r.totalMemory() / mb;
			final long freeMemory = r.freeMemory() / mb;
			final long maxMemory = r.maxMemory() / mb;
			// The ratio is rounded to 4 decimals from the truncated MB values, e.g. free 30 and
			// total 120 give 0.2500.
			final BigDecimal freeMemoryRatio = new BigDecimal(freeMemory).divide(new BigDecimal(totalMemory), 4, RoundingMode.HALF_DOWN);
			osw.write("Total memory: " + totalMemory + " MB\n");
			// The percent pattern multiplies by 100, so 0.2500 prints as "25.00%".
			osw.write("Free memory: " + freeMemory + " MB (" + new DecimalFormat("###.00%").format(freeMemoryRatio) + ")\n");
			osw.write("Max memory: " + maxMemory + " MB\n");
			osw.write("Available processors: " + r.availableProcessors() + '\n');
			osw.write("Default Locale: " + Locale.getDefault() + '\n');
			osw.write("Default Timezone: " + TimeZone.getDefault() + '\n');
			osw.write("Default Charset: " + Charset.defaultCharset() + '\n');

			// Runtime MXBean
			osw.write("\nRuntime MXBean\n");
			osw.write(sectSep + '\n');
			final RuntimeMXBean rmxb = ManagementFactory.getRuntimeMXBean();
			osw.write("Name: " + rmxb.getName() + '\n');
			osw.write("Spec. name: " + rmxb.getSpecName() + '\n');
			osw.write("VM name: " + rmxb.getVmName() + '\n');
			osw.write("VM version: " + rmxb.getVmVersion() + '\n');
			osw.write("VM vendor: " + rmxb.getVmVendor() + '\n');
			// Java 9 and later have no boot class path (getBootClassPath throws there)
			if (rmxb.isBootClassPathSupported()) {
				osw.write("Boot classpath: " + rmxb.getBootClassPath() + '\n');
			}
			osw.write("Classpath: " + rmxb.getClassPath() + '\n');
			osw.write("Input arguments: " + rmxb.getInputArguments() + '\n');
			osw.write("Library path: " + rmxb.getLibraryPath() + '\n');
			// The start time is an epoch millisecond count, shown in the JVM's default zone
			// through Date.toString.
			osw.write("Start time: " + new Date(rmxb.getStartTime()) + '\n');
			osw.write("Uptime: " + rmxb.getUptime() + "ms.\n");

			// Memory MXBean
			osw.write("\nMemory MXBean\n");
			osw.write(sectSep + '\n');
			final MemoryMXBean mmxb = ManagementFactory.getMemoryMXBean();
			osw.write("Heap Memory usage:\n" + mmxb.getHeapMemoryUsage() + '\n');
			osw.write("Non-Heap Memory usage:\n" + mmxb.getNonHeapMemoryUsage() + '\n');

			osw.write("\nSystem properties\n");
			osw.write(sectSep + '\n');
			final Properties props = System.getProperties();
			final Set<Map.Entry<Object, Object>> entries = props.entrySet();
			// Every system property is listed with its value in single quotes, so empty values and
			// trailing blanks stay visible.
			for (Map.Entry<Object, Object> entry : entries) {
				osw.write(entry.getKey() + " = '" + entry.getValue() + "'\n");
			}
		}
		finally {
			IOUtils.closeQuietly(osw);
		}
	}

	private void dumpStackstrace(OutputStream output) {
		assert output != null;
		// A PrintWriter records write errors instead of throwing them, which is why this method
		// declares no IOException.
		final PrintWriter stream = new PrintWriter(new OutputStreamWriter(output, JuUtil.UTF_8));
		try {
			// printStackTrace also prints the chain of causes.
			exception.printStackTrace(stream);
			stream.flush();
		}
		finally {
			IOUtils.closeQuietly(stream);
		}
	}
}
