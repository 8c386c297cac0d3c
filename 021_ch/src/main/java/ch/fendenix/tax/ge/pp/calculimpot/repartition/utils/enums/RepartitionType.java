/*
 * Six constants: two FORTUNE kinds and four REVENU kinds, one of them quasi-resident.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums;

public enum RepartitionType {
    FORTUNE,
    FORTUNE_COMMUNALE,
    REVENU_COMMUNAL,
    REVENU_CANTONAL,
    REVENU_NATIONAL,
    REVENU_NATIONAL_QUASI_RESIDENT
}
