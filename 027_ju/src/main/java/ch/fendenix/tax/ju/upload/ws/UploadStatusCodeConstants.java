package ch.fendenix.tax.ju.upload.ws;

/**
 * Constants for the WS upload status codes, which are represented as strings.
 */
public class UploadStatusCodeConstants {

    public static final String UNKNOWN = "Unknown";

    public static final String NOT_CONFIRMED = "NotConfirmed";

    public static final String CONFIRMED_WITH_SWISS_ID = "ConfirmedWithSuisseID";

    public static final String CONFIRMED_ANONYMOUS = "ConfirmedAnonymous";

    public static final String SIGNED = "Signed";

    public static final String RECEIVED_DOCUMENTS = "ReceivedDocuments";

    /**
     * No case in GetUploadStatusCommand handles this value.
     */
    public static final String RECEIVED_PAPER = "ReceivedPaper";
}
