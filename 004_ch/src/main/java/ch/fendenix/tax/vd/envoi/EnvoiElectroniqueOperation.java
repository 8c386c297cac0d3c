package ch.fendenix.tax.vd.envoi;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines the operations that should be defined for an electronic deposit service
 */
public enum EnvoiElectroniqueOperation {

	/**
	 * Each path is the part of the URL that selects the operation on the web service.
	 */
	LOGIN("di"),

	CONFIRM_OVERWRITE("annulerRemplacer"),

	CANCEL_OVERWRITE("annulerRemplacerRefus"),

	UPLOAD("diUpload");

	/** the path at which the operation is invoked */
	private final String path;

	EnvoiElectroniqueOperation(String path) {
		assert path != null;
		this.path = path;
	}

	/**
	 * the path at which the operation is invoked
	 */
	public String getPath() {
		return this.path;
	}

	/** constantes de status */
	public enum OperationStatus {

    /**
     * The codes above 599 are specific to this service and are not HTTP statuses.
     */
    OK(200),

    SERVICE_UNAVAILABLE(503),

		AUTHENTICATION_FAILED(600),

		MAX_TRY_NUMBER_REACHED(601),

		OUT_OF_PERIOD(602),

		WRONG_FISCAL_YEAR(603),

		APPEAL_TIME_EXPIRED(604),

		MAX_UPLOAD_COUNT_REACHED(605),

		GENERAL_FAILURE(606),

		INFECTED_UPLOAD(607),

		INVALID_ARCHIVE(608),

		WRONG_FORMAT_PJ_ZIP(609),

		APP_NOT_VALIDATED(610),

		/** Retour demandant l'accord pour remplacer la DI existante */
		CONFIRM_OVERWRITE(800),

		/** Ok pour annulation du remplacement */
		CANCEL_OVERWRITE_ACK_RETURN_CODE(801);

		/**
		 * Filled once in the static block and only read afterwards, so lookups need no locking;
		 * forCode returns null for an unknown code.
		 */
		private static Map<Integer, OperationStatus> codeToStatus;

		static {
			final OperationStatus[] statuses = OperationStatus.values();
			codeToStatus = new HashMap<>(statuses.length);
			for (OperationStatus os : statuses) {
				codeToStatus.put(os.getCode(), os);
			}
		}

		public static OperationStatus forCode(int code) {
			return codeToStatus.get(code);
		}

		/** the status code according to the specs */
		private final int code;

		OperationStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}

		@Override
		public String toString() {
			return name() + '(' + code + ')';
    }

	}

}
