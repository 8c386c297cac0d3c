package ch.fendenix.tax.common.presentation.common.print;

import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * FormRenderer define the methods for rendering the Model of a FormRenderer
 * object into another format like PDF, HTML ...
 */

public abstract class FormRenderer {

    private LocalizationHelper locHelper;
    private ImageSource imgSource;
    /**
     * Listeners are notified in the order added; adding the same one twice makes it notified
     * twice.
     */
    private Collection progressListeners = new ArrayList();

    private ExpertDisplayInfoDTO wizardBackground;

    private boolean useBoldFonts = false;
    private FormRendererConfiguration configuration = new FormRendererConfiguration();
    private AbstractConverter.ConverterContext converterContext;

    public FormRenderer(final LocalizationHelper locHelper, final ImageSource imgSource) {
        this.locHelper = locHelper;
        this.imgSource = imgSource;
    }

    public void setUseBoldFonts(boolean useBoldFonts) {
        this.useBoldFonts = useBoldFonts;
    }

    public boolean isUseBoldFonts() {
        return this.useBoldFonts;
    }

    /**
     * Render a single form.
     *
     * @param form from which the data will be used
     *             to render the output.
     */

    public void render(final ExpertDisplayInfoDTO form, final OutputStream os) throws FormRendererException {
        // Single forms go through the list variant with no watermark.
        render(Collections.singletonList(form), os, null);
    }

    public void render(final WizardDisplayInfoDTO form, final OutputStream os) throws FormRendererException {
        render(Collections.singletonList(form), os, null);
    }

    /**
     * Render a set of forms to one output with the watermark of the configuration: its text, or
     * for a copy the translated copy label (label.print.kopie).
     */
    public void render(final List forms, final OutputStream os) throws FormRendererException {
        String watermark = configuration.getWatermark();
        if (watermark == null && configuration.isCopyWatermark()) {
            watermark = locHelper.translate("label.print.kopie", null);
        }
        render(forms, os, watermark);
    }

    /**
     * Sets the configuration of the print run (watermark, wizard background, bold fonts, outline,
     * timestamp, properties for the printers).
     */
    public void setConfiguration(final FormRendererConfiguration configuration) {
        this.configuration = configuration;
        setUseBoldFonts(configuration.isUseBoldFonts());
        setWizardBackground(configuration.getWizardBackground());
    }

    public FormRendererConfiguration getConfiguration() {
        return this.configuration;
    }

    /**
     * Sets the converter context (language and data model) the printers render values with.
     */
    public void setConverterContext(final AbstractConverter.ConverterContext converterContext) {
        this.converterContext = converterContext;
    }

    /**
     * @return the converter context given to the renderer, null if none
     */
    protected AbstractConverter.ConverterContext getConverterContext() {
        return this.converterContext;
    }

    /**
     * Render a set of forms to one output (e.g. pdf).
     *
     * @param forms list of forms from which the data will be used
     *              to render the output. Possible types are
     *              ExpertDisplayInfoDTO or WizardDisplayInfoDTO
     */
    public abstract void render(final List forms, final OutputStream os, String watermark)
        throws FormRendererException;


    protected LocalizationHelper getLocalizationHelper() {
        return this.locHelper;
    }

    protected ImageSource getImageSource() {
        return this.imgSource;
    }

    public void addProgressListener(final ProgressListener li) {
        // Null listeners are silently ignored so notification never meets a null.
        if (li != null)
            this.progressListeners.add(li);
    }

    public void removeProgressListener(final ProgressListener li) {
        if (li != null)
            this.progressListeners.remove(li);
    }

    /**
     * Subclasses call this after each rendered form; the number passed is chosen by the renderer.
     */
    protected void notifyProgressListeners(final int form) {
        for (Iterator it = this.progressListeners.iterator(); it.hasNext();) {
            ProgressListener listener = (ProgressListener) it.next();
            listener.formRendered(form);
        }
    }

    /**
     * May stay null; subclasses read it through getWizardBackground.
     */
    public void setWizardBackground(final ExpertDisplayInfoDTO background) {
        this.wizardBackground = background;
    }

    protected ExpertDisplayInfoDTO getWizardBackground() {
        return this.wizardBackground;
    }

}
