/*
 * Holds the rendering options of one print run as a mutable fluent object: every with… method
 * stores one value and returns the same instance so calls chain, and the getters read the values
 * back when the object is passed to FormRendererFactory. By default there is no watermark, and the
 * outline is printed but closed with regular fonts. Free-form properties live in a map created
 * only when first needed. PrintUtil.prepareForms also writes the wizard background into this
 * object during printing, so it can change after the caller has built it.
 */
package ch.fendenix.tax.common.presentation.common.print;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FormRendererConfiguration {
	private String watermark = null;
	private boolean copyWatermark = false;
	private boolean printOutline = true;
	private boolean openOutlineByDefault = false;
	private boolean useBoldFonts = false;
	/**
	 * Stays null until getProperties creates it; read it only through that getter.
	 */
	private Map<String, Object> properties = null;
	/**
	 * Set by PrintUtil.prepareForms when wizard forms are printed, replacing any value a caller
	 * gave.
	 */
	private ExpertDisplayInfoDTO wizardBackground;
	private Long timestamp;
	@Nonnull
	public FormRendererConfiguration withWatermark(@Nullable String watermark) {
		this.watermark = watermark;
		return this;
	}
	@Nonnull
	public FormRendererConfiguration withCopyWatermark(boolean copyWatermark) {
		this.copyWatermark = copyWatermark;
		return this;
	}
	@Nonnull
	public FormRendererConfiguration withOutline(boolean printOutline) {
		this.printOutline = printOutline;
		return this;
	}
	@Nonnull
	public FormRendererConfiguration withOutlineOpenByDefault(boolean openOutlineByDefault) {
		this.openOutlineByDefault = openOutlineByDefault;
		return this;
	}
	@Nonnull
	public FormRendererConfiguration withBoldFonts(boolean useBoldFonts) {
		this.useBoldFonts = useBoldFonts;
		return this;
	}
	@Nonnull
	public FormRendererConfiguration withProperty(
		@Nonnull String key, @Nullable Object value)
	{
		if(key == null) throw new NullPointerException("Property key cannot be null.");
		Map<String, Object> properties = getProperties();
		// A null value removes the key instead of storing null, e.g. withProperty("a", 1) then
		// withProperty("a", null) leaves no entry for "a".
		if(value == null)
			properties.remove(key);
		else
			properties.put(key, value);
		return this;
	}
	@Nonnull
	public FormRendererConfiguration withWizardBackground(@Nullable ExpertDisplayInfoDTO wizardBackground) {
		this.wizardBackground = wizardBackground;
		return this;
	}
	@Nonnull
	public FormRendererConfiguration withTimestamp(@Nullable Long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	@Nullable
	public String getWatermark() {
		return watermark;
	}
	public boolean isCopyWatermark() {
		return copyWatermark;
	}
	public boolean isPrintOutline() {
		return printOutline;
	}
	public boolean isOpenOutlineByDefault() {
		return openOutlineByDefault;
	}
	public boolean isUseBoldFonts() {
		return useBoldFonts;
	}
	@Nonnull
	public Map<String, Object> getProperties() {
		// The live field is returned, so changes made through the returned map alter this
		// configuration.
		if(properties == null) {
			properties = new HashMap<>();
		}
		return properties;
	}
	@Nullable
	public ExpertDisplayInfoDTO getWizardBackground() {
		return wizardBackground;
	}
	@Nullable
	public Long getTimestamp() {
		return timestamp;
	}
}
