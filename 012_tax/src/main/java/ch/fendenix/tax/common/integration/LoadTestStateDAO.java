/*
 * Declares creating, clearing, checking and resetting load test data, either in full, for a count
 * of users starting at a user number, or for a number range.
 */
package ch.fendenix.tax.common.integration;

public interface LoadTestStateDAO {
    void initLoadTestData();
    void initLoadTestData(int anzahl, int vonUserNummer);
    void clearLoadTestData();
    void clearLoadTestData(int anzahl, int vonUserNummer);
    boolean isLoadtestDataAvailable();
    void resetForLoadTestUser(int userNummer);
    void resetForLoadTestRange(int startNummer, int endeNummer);
}
