package ch.fendenix.tax.ju.engine.calcitems;

/**
 * This class contains constants for the tax calculations.
 */
final class CFConstants {

    /**
     * Forfait 610.
     */
    static final long FORFAIT_610 = 2700;

    private CFConstants() {

    }
}
