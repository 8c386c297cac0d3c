/*
 * Looks up payments for a taxpayer, year, coding and reference date; failures arrive as
 * PaiementsException rather than a null result.
 */
package ch.fendenix.tax.ju.paiements;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;

import java.time.LocalDate;

import org.checkerframework.checker.nullness.qual.NonNull;

public interface PaiementsClient {

    @NonNull
    PaiementResult getPaiements(@NonNull NoContribuable noContribuable, int annee, @NonNull String codage, @NonNull LocalDate dateReference) throws PaiementsException;
}
