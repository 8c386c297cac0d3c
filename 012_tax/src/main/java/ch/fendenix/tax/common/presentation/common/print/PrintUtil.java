/*
 * Static helpers that turn a session and a print request into a PDF. getPrintAllKeys walks the
 * expert navigation tree and collects leaf form keys for a full printout. prepareForms fetches
 * each key's display data from the session and, when any wizard form is present, loads the wizard
 * background into the configuration. print chains these steps: prepareForms runs before the
 * renderer is created, so the background it stores is already in the configuration the factory
 * receives, then rendering writes to the given stream.
 */
package ch.fendenix.tax.common.presentation.common.print;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.transfer.dto.DisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.NavigationDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;

public final class PrintUtil {
	/**
	 * Session key of the expert form fetched as the background for printed wizard forms.
	 */
	public static final String WIZARD_PRINT_BACKGROUND_FORM_KEY =
		"wizardprintbackground";

	private PrintUtil() {}

	@Nonnull
	public static List<FormKey> getPrintAllKeys(@Nonnull DvbTaxSession session) {
		if(session == null)
			throw new NullPointerException("User session cannot be null.");
		List<FormKey> allKeys = new ArrayList<>();
		for(NavigationDTO navigationDTO : session.getExpertNavigationItems()) {
			// A top-level item is expanded only if it is in OK or warning state, not
			// print-disabled and flagged by isPrintGesamtausdruck; a skipped item drops its whole
			// subtree.
			if ((navigationDTO.getState() == ModelItemDTO.STATE_OK
				|| navigationDTO.getState() == ModelItemDTO.STATE_WARNING)
				&& navigationDTO.getPrintState() != ModelItemDTO.STATE_DISABLED
				&& navigationDTO.isPrintGesamtausdruck())
			{
				addSubItems(navigationDTO, allKeys);
			}
		}
		return allKeys;
	}
	
	private static void addSubItems(NavigationDTO navigationDTO, List<FormKey> items) {
		assert navigationDTO != null && items != null;
		// A non-null sub-item list marks a group that contributes only its print-enabled
		// descendants, while a null list marks a leaf that becomes one expert key; an empty list
		// adds nothing.
		if(navigationDTO.getSubItems() != null) {
			for(NavigationDTO item : navigationDTO.getSubItems()) {
				if (item.getPrintState() != ModelItemDTO.STATE_DISABLED) {
					addSubItems(item, items);
				}
			}
		}
		else {
			FormKey key = new FormKey(navigationDTO.getAccessKey(), Mode.EXPERT);
			items.add(key);
		}
	}

	public static List<? extends DisplayInfoDTO> prepareForms(DvbTaxSession session,
		List<FormKey> formKeys, Locale locale, FormRendererConfiguration configuration)
	{
		if(session == null)
			throw new NullPointerException("Session cannot be null.");
		if(formKeys == null)
			throw new NullPointerException("Forms cannot be null.");
		if(configuration == null)
			throw new NullPointerException("Form rendering configuration cannot be null.");

		boolean wizardForms = false;
		// One entry per key, in the same order as formKeys.
		List<DisplayInfoDTO> displayForms = new ArrayList<>(formKeys.size());
		for(FormKey formKey : formKeys) {
			if(formKey.getType() == Mode.EXPERT) {
				ExpertDisplayInfoDTO expertDisplayInfo = session.getExpertDisplayInfo(formKey.getKey(), locale, ExpertDisplayInfoDTO.MODE_PRINT);
				displayForms.add(expertDisplayInfo);
			}
			else {
				// Any key that is not EXPERT is handled as a wizard key; the assertion checks this
				// only when assertions are enabled.
				assert formKey.getType() == Mode.WIZARD;
				wizardForms = true;
				WizardDisplayInfoDTO wizardDisplayInfo = session.getWizardDisplayInfo(formKey.getKey());
				displayForms.add(wizardDisplayInfo);
			}
		}
		// The background is fetched once however many wizard forms there are, and it overwrites
		// any background already set.
		if(wizardForms) {
			ExpertDisplayInfoDTO wizardBackground = session.getExpertDisplayInfo(
				WIZARD_PRINT_BACKGROUND_FORM_KEY, locale, ExpertDisplayInfoDTO.MODE_PRINT);
			configuration.withWizardBackground(wizardBackground);
		}
		return displayForms;
	}
	
	/**
	 * Prints all requested forms as a PDF to out and flushes it; the stream is closed afterwards
	 * when closeStream is set.
	 */
	public static void print(DvbTaxSession session, PrintRequest request,
		OutputStream out, boolean closeStream)
	throws FormRendererException, InterruptedException {
		try {
			print(session, request, out);
		} finally {
			// Closing sits in finally, so the stream is closed even when rendering throws, and
			// closeQuietly keeps a close error from hiding the original exception.
			if (closeStream) {
				IOUtils.closeQuietly(out);
			}
		}
	}

	public static void print(DvbTaxSession session, PrintRequest request,
		OutputStream out)
	throws FormRendererException, InterruptedException {
		if(session == null)
			throw new NullPointerException("User session cannot be null.");
		if(request == null)
			throw new NullPointerException("Print request cannot be null.");
		if(out == null)
			throw new NullPointerException("Output stream cannot be null.");
		
		// getConfiguration creates a default if none was set, so prepareForms and the renderer
		// work on the same instance.
		FormRendererConfiguration configuration = request.getConfiguration();
		List<? extends DisplayInfoDTO> displayForms = prepareForms(
			session, request.getFormKeys(),
			request.getLocalizationHelper().getCurrentLocale(),
			configuration);
		final FormRenderer r = FormRendererFactory.createRenderEngine(configuration, 
			FormRendererFactory.TYPE_PDF, request.getConverterContext(), request.getImageSource());
		
		ProgressListener progressListener = request.getProgressListener();
		// The listener is registered before render, so it is in place for the whole run.
		if(progressListener != null)
			r.addProgressListener(progressListener);
		
		r.render(displayForms, out);
		
		try {
			// A flush failure is rethrown as FormRendererException, and the stream stays open
			// here.
			out.flush();
		} catch (IOException e) {
			throw new FormRendererException("Error flushing output", e);
		}
	}
}
