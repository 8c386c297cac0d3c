/*
 * One menu entry per language. Running it switches the controller's locale, and the entry is
 * checked while the controller's language matches its own.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

import java.util.Locale;

public class UtilSelectLanguageAction extends ActionBase
{
    private Locale lang;

    public UtilSelectLanguageAction(String display, Locale lang)
    {
        super(display);
        this.lang = lang;
        updateChecked();
    }

    @Override
    public void run () {
        TaxmeController.getInstance().setLocale(lang);
        // Only this entry's check mark is refreshed here, and other entries change only when their
        // own updateChecked is called.
        updateChecked();
    }

    public void updateChecked() {
        // Only the language part is compared, so a locale with a country still checks the entry
        // for its plain language.
        setChecked(TaxmeController.getInstance().getLocale().getLanguage().equals(lang.getLanguage()));
    }
}
