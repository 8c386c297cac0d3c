package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

import java.util.Locale;

/**
 * One menu entry per language. The entry for the language already active starts disabled, and
 * setOther must be called before run, otherwise run fails on a null partner.
 */
public class ChangeLanguageAction extends ActionBase {

	String language;
	ChangeLanguageAction other;

	public ChangeLanguageAction(String name, String language){
		super(name, "", "");
		this.language = language;
		// Throws if the "language" setting is absent, because equals is called on the looked-up
		// value.
		if (TaxmeConfig.getString("language").equals(language))
			this.setEnabled(false);
	}

	public void setOther(ChangeLanguageAction other){
		this.other = other;
	}

	@Override
	public void run() {
		// Any code other than "fr" selects English. The question of setLocale may be declined:
		// then the language and the two entries stay as they were (the declined language was
		// kept for the next start).
		if (language.equals("fr"))
			TaxmeController.getInstance().setLocale(Locale.FRENCH);
		else
			TaxmeController.getInstance().setLocale(Locale.ENGLISH);
		if (!language.equals(TaxmeConfig.getString("language"))) {
			return;
		}

		setEnabled(false);

		// re-enable the action of the other language
		other.setEnabled(true);

		// change default language
		TaxmeConfig.setValue("language", language);
		// Both "language" and "language.0" are set so they stay in step.
		TaxmeConfig.setValue("language.0", language);

		super.run();
	}
}
