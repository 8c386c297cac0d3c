/*
 * Collects what one print run needs: a required localization helper and image source, plus an
 * optional converter context, progress listener and rendering configuration, and an ordered list
 * of form keys. Callers chain the with… methods, then PrintUtil.print reads the request. The keys
 * and locale feed form preparation, while the configuration, converter context and image source go
 * to the PDF renderer. The key list only grows: each with…Keys call appends in the order given,
 * duplicates included.
 */
package ch.fendenix.tax.common.presentation.common.print;

import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PrintRequest {
	@Nonnull
	private final LocalizationHelper localizationHelper;
	@Nonnull
	private final ImageSource imageSource;
	@Nullable
	private AbstractConverter.ConverterContext converterContext;
	@Nullable
	private ProgressListener progressListener;
	@Nullable
	private FormRendererConfiguration configuration;
	/**
	 * Forms print in the order keys were added; nothing here removes or deduplicates them.
	 */
	@Nonnull
	private List<FormKey> formKeys = new ArrayList<>();
	public PrintRequest(
		@Nonnull LocalizationHelper localizationHelper, @Nonnull ImageSource imageSource)
	{
		if(localizationHelper == null)
			throw new NullPointerException("Localization helper instance cannot be null.");
		if(imageSource == null)
			throw new NullPointerException("Image source instance cannot be null.");

		this.localizationHelper = localizationHelper;
		this.imageSource = imageSource;
	}
	/**
	 * A print run whose printers render values with the converter context (language and data
	 * model).
	 */
	public PrintRequest(
		@Nonnull AbstractConverter.ConverterContext converterContext, @Nonnull ImageSource imageSource)
	{
		// The context's localization helper becomes this request's helper, so both stay
		// consistent; a null context throws NullPointerException here.
		this(converterContext.getLocalizationHelper(), imageSource);
		this.converterContext = converterContext;
	}

	@Nonnull
	public LocalizationHelper getLocalizationHelper() {
		return localizationHelper;
	}
	/**
	 * Converter context of the print run (its localization helper).
	 */
	@Nonnull
	public AbstractConverter.ConverterContext getConverterContext() {
		// Without a stored context, a new one is built from the localization helper alone, with
		// the other two arguments null; it is not kept, so each call returns a fresh instance.
		if (converterContext == null) {
			return new AbstractConverter.ConverterContext(localizationHelper, null, null);
		}
		return converterContext;
	}

	@Nonnull
	public ImageSource getImageSource() {
		return imageSource;
	}
	@Nonnull
	public FormRendererConfiguration getConfiguration() {
		FormRendererConfiguration configuration;
		// The first access creates and stores a default configuration, so changes made through the
		// returned object stay in this request.
		if(this.configuration == null)
			this.configuration = configuration = new FormRendererConfiguration();
		else
			configuration = this.configuration;
		return configuration;
	}
	@Nonnull
	public PrintRequest withConfiguration(FormRendererConfiguration configuration) {
		// Null is accepted; the next getConfiguration call then replaces it with a fresh default.
		this.configuration = configuration;
		return this;
	}
	@Nonnull
	public PrintRequest withExpertKeys(@Nonnull Collection<String> keys) {
		if(keys == null) throw new NullPointerException("Keys cannot be null.");
		for(String key : keys) {
			// A null element makes FormKey throw, but the keys before it in the same collection
			// are already appended.
			formKeys.add(new FormKey(key, Mode.EXPERT));
		}
		return this;
	}
	@Nonnull
	public PrintRequest withExpertKeys(@Nonnull String... keys) {
		if(keys == null) throw new NullPointerException("Keys cannot be null.");
		// Delegates to the collection form so both variants share one path.
		withExpertKeys(Arrays.asList(keys));
		return this;
	}
	@Nonnull
	public PrintRequest withWizardKeys(@Nonnull Collection<String> keys) {
		if(keys == null) throw new NullPointerException("Keys cannot be null.");
		for(String key : keys) {
			formKeys.add(new FormKey(key, Mode.WIZARD));
		}
		return this;
	}
	@Nonnull
	public PrintRequest withWizardKeys(@Nonnull String... keys) {
		if(keys == null) throw new NullPointerException("Keys cannot be null.");
		withWizardKeys(Arrays.asList(keys));
		return this;
	}
	@Nonnull
	public PrintRequest withFormKeys(@Nonnull Collection<FormKey> keys) {
		if(keys == null) throw new NullPointerException("Keys cannot be null.");
		for(FormKey key : keys) {
			// Keys are added as given rather than built here, so null must be checked explicitly;
			// earlier keys of the collection stay appended.
			if (key == null) {
				throw new NullPointerException("Null key not permitted.");
			}
			formKeys.add(key);
		}
		return this;
	}
	@Nonnull
	public PrintRequest withFormKeys(@Nonnull FormKey... keys) {
		if(keys == null) throw new NullPointerException("Keys cannot be null.");
		withFormKeys(Arrays.asList(keys));
		return this;
	}
	@Nonnull
	public PrintRequest withProgressListener(@Nullable ProgressListener progressListener) {
		this.progressListener = progressListener;
		return this;
	}
	@Nullable
	public ProgressListener getProgressListener() {
		return progressListener;
	}
	@Nonnull
	public List<FormKey> getFormKeys() {
		// The live list is returned, so callers can change the request's keys through it.
		return formKeys;
	}
}
