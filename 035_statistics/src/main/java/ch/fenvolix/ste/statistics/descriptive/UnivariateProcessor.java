/*
 * Receiver of single numeric values, with one call per observation.
 */
package ch.fenvolix.ste.statistics.descriptive;

public interface UnivariateProcessor
{
    void processValue(double aValue);
}
