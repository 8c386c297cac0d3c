package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

/**
 * Tritt auf, wenn angaben einer Datei in bestimmter Form Fehlerhaft ist,
 * diese also nicht eingelesen werden kann.
 */
@SuppressWarnings("serial")
public class TaxFileCorruptedException extends RuntimeException implements Serializable
{

    private static final long serialVersionUID = 1L;

    public TaxFileCorruptedException(Throwable cause)
    {
        super(cause);
    }
}
