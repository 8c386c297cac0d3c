package ch.fenvolix.ste.gaininsight.contrib;

/**
 * Wirft eine (auch geprüfte) Exception weiter, ohne sie zu deklarieren oder einzupacken.
 */
public final class UncheckedThrow {

    private UncheckedThrow() {
    }

    public static void throwUnchecked(final Throwable throwable) {
        // T is inferred as RuntimeException, so callers need no throws clause for checked
        // exceptions.
        UncheckedThrow.<RuntimeException> throwAs(throwable);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwAs(final Throwable throwable) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged.
        throw (T) throwable;
    }
}
