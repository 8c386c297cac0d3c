/*
 * Lists three levels from COMMUNAL to FEDERAL, and ordinal() follows this declared order.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.utils.enums;

public enum RepartitionHierarchie {

    COMMUNAL,
    CANTONAL,
    FEDERAL
}
