package ch.fendenix.tax.ju.codedi;

import ch.fendenix.tax.ju.transfer.dto.CodeDI;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;

import java.util.Collection;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Defines the contract of a service which provides services related code DI's.
 */
public interface CodeDIVerificationService {

    /**
     * Pings the server.
     *
     * @return
     *  an arbitrary (application defined) string to identify the server
     */
    @Nullable String ping();

    /**
     * Verifies whether the given code DI is valid for the given
     * tax payer number and year.
     *
     * @param year
     * @param noContribuable
     * @param codeDI
     * @return
     *  <code>true</code> if the code DI is valid for the given numero contribuable and year, <code>false</code> otherwise
     * @throws CodeDIVerificationServiceException if the code DI cannot be verified
     */
    boolean isCodeDIValid(int year, @NonNull NoContribuable noContribuable, @NonNull CodeDI codeDI)
        throws CodeDIVerificationServiceException;

    /**
     * Detects whether a tax case with the given number exists.
     *
     * @param year
     *  the year you are looking for the tax payer
     * @param noContribuable
     *  the number to look for
     * @return <code>true</code> if the tax case exists, <code>false</code> otherwise
     * @throws CodeDIVerificationServiceException
     */
    boolean hasTaxCase(int year, @NonNull NoContribuable noContribuable) throws CodeDIVerificationServiceException;

    /**
     * Selects, from a list of numeros contribuable, the one matching the given tax year.
     *
     * @param year
     * @param noContribuables
     * @return
     *  the matching numero contribuable of the given list, if any
     * @throws CodeDIVerificationServiceException
     */
    @NonNull
    Optional<NoContribuable> forYear(int year, @NonNull Collection<NoContribuable> noContribuables)
        throws CodeDIVerificationServiceException;
}
