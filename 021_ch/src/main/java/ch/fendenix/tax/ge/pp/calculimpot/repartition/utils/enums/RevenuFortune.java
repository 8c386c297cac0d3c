/*
 * Two-valued choice between REVENU and FORTUNE, whose ordinal() values are 0 and 1.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums;

public enum RevenuFortune {

    REVENU,
    FORTUNE
}
