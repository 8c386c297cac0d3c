/*
 * Computes the tax on net lottery winnings. It sets a taxable amount against a tax-free threshold,
 * which is doubled for married persons. It then adds the cantonal tax, an equal municipal tax, and
 * the church tax of each spouse who has a church affiliation. Missing marital status, no positive
 * winnings or a taxable amount of zero or less push 0L; otherwise a double is pushed.
 */
package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class CFLottoSteuer implements CalcItem  {
    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        // Arguments come off in reverse order: the spouse's church value is first and the cantonal
        // taxable income last.
        Object oAnlageKircheEhepartner = stack.pop();
        Object oAnlageKircheDossiertraeger = stack.pop();
        Boolean verheiratet = (Boolean) stack.pop();
        long freibetrag = (long) stack.pop();
        long satzKanton = (long) stack.pop();
        long satzKirche = (long) stack.pop();
        Object oNettoLotteriegewinn = stack.pop();
        Object oSteuerbaresEinkommenKanton = stack.pop();

        if (verheiratet == null) {
            stack.push(0L);
            return;
        }

        double anlageKircheEhepartner = !(oAnlageKircheEhepartner instanceof Number) ? 0.0
                : ((Number) oAnlageKircheEhepartner).doubleValue();
        double anlageKircheDossiertraeger = !(oAnlageKircheDossiertraeger instanceof Number) ? 0.0
                : ((Number) oAnlageKircheDossiertraeger).doubleValue();
        long nettoLotteriegewinn = !(oNettoLotteriegewinn instanceof Number) ? 0L
                : ((Number) oNettoLotteriegewinn).longValue();
        long steuerbaresEinkommenKanton = !(oSteuerbaresEinkommenKanton instanceof Number) ? 0L
                : ((Number) oSteuerbaresEinkommenKanton).longValue();


        if (nettoLotteriegewinn <= 0) {
            stack.push(0L);
            return;
        }
        long steuer = 0L;
        long faktor = 1;
        // With non-negative income the winnings alone are taxed. Negative income is first offset
        // against the winnings. Example: threshold 1000, married, so 2000; winnings 5000 and
        // income -1000 give 4000, which is at least 2000, so 4000 is taxed.
        if (steuerbaresEinkommenKanton >= 0) {
            if (verheiratet) {
                faktor = 2;
            }
            // The threshold only decides whether anything is taxed; when it is reached, the full
            // amount is taxed, not just the part above the threshold.
            if (nettoLotteriegewinn >= freibetrag * faktor) {
                steuer = nettoLotteriegewinn;
            }
        } else {
            if (verheiratet) {
                faktor = 2;
            }
            if (nettoLotteriegewinn + steuerbaresEinkommenKanton >= freibetrag * faktor) {
                steuer = nettoLotteriegewinn + steuerbaresEinkommenKanton;
            }
        }
        if (steuer <= 0) {
            stack.push(0L);
            return;
        }

        // Lotto-Steuern
        double lottoSteuerKanton = (steuer * satzKanton) / 100.0;
        // The municipal share is set equal to the cantonal share, so the two together make twice
        // the cantonal amount.
        double lottoSteuerGemeinde = lottoSteuerKanton;

        double lottoSteuerKircheDossiertraeger = 0.0;
        double lottoSteuerKircheEhepartner = 0.0;

        // Church tax is a percentage of the cantonal tax. For a married couple, each spouse with a
        // church value above zero bears half. Example: cantonal 400 at a church rate of 12 gives
        // 48, so 24 per spouse; the total is 400 + 400 + 24 + 24 = 848.
        if (anlageKircheDossiertraeger > 0) {
            if (verheiratet) {
                lottoSteuerKircheDossiertraeger = (lottoSteuerKanton / 100.0 * (double)satzKirche) / 2.0;
            } else {
                lottoSteuerKircheDossiertraeger = lottoSteuerKanton / 100.0 * (double)satzKirche;
            }
        }
        if (anlageKircheEhepartner > 0) {
            lottoSteuerKircheEhepartner = (lottoSteuerKanton / 100.0 * (double)satzKirche) / 2.0;
        }
        double result = lottoSteuerGemeinde + lottoSteuerKanton + lottoSteuerKircheDossiertraeger + lottoSteuerKircheEhepartner;
        stack.push(result);
    }
}
