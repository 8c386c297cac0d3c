package ch.fendenix.tax.common.presentation.cd.widgets;

import ch.fendenix.tax.common.presentation.cd.parts.DebugPart;
import ch.fendenix.tax.common.presentation.cd.parts.HelpPart;
import ch.fendenix.tax.common.presentation.cd.parts.MessagePart;
import ch.fendenix.tax.common.presentation.cd.parts.TranslationPart;
import ch.fendenix.tax.common.presentation.common.Mode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.swt.widgets.Composite;

/**
 * Manages the sub-panels in the main part: navigation part, message part, help part. etc. The
 * composites are created inside the {@link #setupContentInternal(Composite, Mode)} method.
 */
public abstract class TaxmeCompositeManager {

    private boolean setupDone = false;

    private Mode mode;

    protected Composite navigationPart;

    protected Composite contentPart;

    protected MessagePart messagePart;

    protected HelpPart helpPart;

    protected TranslationPart translationPart;

    protected DebugPart debugPart;

    /**
     * Creates the composites; disposes previously created ones first, if any.
     */
    public void setupContent(@Nonnull Composite parent, @Nonnull Mode mode) {
        // Checked explicitly because the @Nonnull annotations are not enforced at run time.
        if (parent == null) {
            throw new NullPointerException("Parent composite cannot be null.");
        }
        if (mode == null) {
            throw new NullPointerException("Edition mode cannot be null.");
        }
        // Calling setup again disposes the previous composites first, so setup can be repeated.
        if (setupDone) {
            disposeComposites();
        }
        this.mode = mode;
        setupContentInternal(parent, mode);
        // Set only after setupContentInternal returns; if it throws, the manager stays marked as
        // not set up.
        setupDone = true;
    }

    protected abstract void setupContentInternal(@Nonnull Composite parent, @Nonnull Mode mode);

    public boolean isSetupDone() {
        return setupDone;
    }

    protected void checkSetupDone() {
        if (!setupDone) {
            throw new IllegalStateException("Setup not perfomed yet.");
        }
    }

    /**
     * @return actual mode passed in the {@link #setupContent(Composite, Mode)} call or null if no
     *         yet perfomed
     */
    @Nullable
    protected Mode getMode() {
        return this.mode;
    }

    @Nullable
    public Composite getNavigationPart() {
        return this.navigationPart;
    }

    @Nullable
    public Composite getContentPart() {
        return this.contentPart;
    }

    @Nullable
    public MessagePart getMessagePart() {
        return this.messagePart;
    }

    @Nullable
    public HelpPart getHelpPart() {
        return this.helpPart;
    }

    @Nullable
    public TranslationPart getTranslationPart() {
        return translationPart;
    }

    /**
     * Opens or closes the main window extra panel
     *
     * @param visible if <code>true</code> - panel should be visible
     */
    public abstract void setExtraPanelVisible(boolean visible);

    /**
     * Makes visible the help part.
     */
    public abstract void bringHelpPart();

    /**
     * Makes visible the message part.
     */
    public abstract void bringMessagePart();

    /**
     * Makes visible the debug part.
     */
    public abstract void bringDebugPart();


    public void disposeComposites() {
        // Does nothing before setup, so it may be called more than once.
        if (!setupDone) {
            return;
        }
        disposeCompositesInternal();
        // References are cleared so the getters return null for disposed widgets.
        this.navigationPart = null;
        this.contentPart = null;
        this.messagePart = null;
        this.helpPart = null;
        this.translationPart = null;
        this.debugPart = null;
        // mode is kept, so getMode still returns the last mode after disposal.
        this.setupDone = false;
    }

    protected abstract void disposeCompositesInternal();

    public abstract void resizeToDefault();

    public abstract void saveConfiguration();
}
