/*
 * Checks a valor (security) number entered in a tax model item and marks the item with an error or
 * a warning. validate reads the command, tax year and valor number items that sit beside the
 * validated item in the data model. Only a "doSearch" command starts a lookup, which goes either
 * to the valor search service or to a data resource, depending on the application config. In
 * existence mode (no type), a valor that is not found is flagged. In type mode, a found valor of
 * the requested kind is flagged.
 */
package ch.fendenix.tax.ju.engine.validators;

import ch.fendenix.tax.common.ejb.util.CDIHelper;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDatabaseDTO;
import ch.fendenix.tax.ju.integration.valoren.Aktie;
import ch.fendenix.tax.ju.integration.valoren.Derivate;
import ch.fendenix.tax.ju.integration.valoren.Obligation;
import ch.fendenix.tax.ju.integration.valoren.Valor;
import ch.fendenix.tax.ju.integration.valoren.ValorenSearchService;

import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyValorNumber implements Validator {
	private static final Logger LOG = LoggerFactory.getLogger(VerifyValorNumber.class);

	/**
	 * Null from the six-argument constructor, which selects existence mode; otherwise one of the
	 * VALOR_TYPE_ constants, and the message is raised only when the found valor is of that kind.
	 */
	@SuppressWarnings("NullableProblems")
	private final @Nullable Integer type;

	@SuppressWarnings("NullableProblems")
	private final @NonNull DataResource dataResource;

	/**
	 * Key passed to dataResource.get together with the tax year when the ICTax lookup is off.
	 */
	@SuppressWarnings("NullableProblems")
	private final @NonNull String dataResourceValor;

	/**
	 * The names of these three references, merged with the data model key, locate the sibling
	 * items that hold the tax year, the valor number and the command.
	 */
	@SuppressWarnings("NullableProblems")
	private final @NonNull Reference steuerjahr;

	@SuppressWarnings("NullableProblems")
	private final @NonNull Reference valorNummer;

	@SuppressWarnings("NullableProblems")
	private final @NonNull Reference commandItem;

	/**
	 * In type mode, a message starting with "error" gives error state and any other message gives
	 * warning state; existence mode always raises it as an error.
	 */
	@SuppressWarnings("NullableProblems")
	private final @NonNull String message;

	/**
	 * Values for the type constructor argument; type 3 differs from type 2 only through
	 * Obligation.isEinmalverzinsung.
	 */
	public static final int VALOR_TYPE_AKTIE = 1;
	public static final int VALOR_TYPE_OBLIGATION = 2;
	public static final int VALOR_TYPE_OBLIGATION_EINMALVERZINSUNG = 3;
	public static final int VALOR_TYPE_DERIVATE = 4;

	public VerifyValorNumber(
		@NonNull DataResource dataResource,
		@NonNull String dataResourceValor,
		@NonNull Reference steuerjahr,
		@NonNull Reference valorNummer,
		@NonNull Reference commandItem,
		@NonNull String message
	) {
		this.type = null;
		// These asserts run only when assertions are enabled; otherwise nulls are stored as given.
		assert dataResource != null;
		this.dataResource = dataResource;
		assert dataResourceValor != null;
		this.dataResourceValor = dataResourceValor;
		assert steuerjahr != null;
		this.steuerjahr = steuerjahr;
		assert valorNummer != null;
		this.valorNummer = valorNummer;
		assert commandItem != null;
		this.commandItem = commandItem;
		assert message != null;
		this.message = message;
	}

	/**
	 * constructor with type
	 *
	 * @param type       VALOR_TYPE_AKTIE, VALOR_TYPE_OBLIGATION, VALOR_TYPE_OBLIGATION_EINMALVERZINSUNG or
	 *                   VALOR_TYPE_DERIVATE
	 * @param message    the message
	 */
	public VerifyValorNumber(
		int type,
		@NonNull DataResource dataResource,
		@NonNull String dataResourceValor,
		@NonNull Reference steuerjahr,
		@NonNull Reference valorNummer,
		@NonNull Reference commandItem,
		@NonNull String message
	) {
		this.type = type;
		this.dataResource = dataResource;
		this.dataResourceValor = dataResourceValor;
		this.steuerjahr = steuerjahr;
		this.valorNummer = valorNummer;
		this.commandItem = commandItem;
		this.message = message;
	}


	/**
	 * Registers this item on all three referenced items, each with the flag false.
	 */
	@Override
	public void initializeReferences(@NonNull Map<String, LogicModelItem> logicModel, @NonNull LogicModelItem logicModelItem) throws InvalidModelException {
		steuerjahr.registerListenerOnReference(logicModel, logicModelItem, false);
		valorNummer.registerListenerOnReference(logicModel, logicModelItem, false);
		commandItem.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	@SuppressWarnings({"checkstyle:OperatorWrap", "PMD.NPathComplexity"})
	public @NonNull ModelItemDTO validate(
		LogicModelItem.ProtectedMap dataModel, @NonNull String dataModelKey, @NonNull ModelItemDTO modelItemDTO
	) {
		// An empty default means that a missing item or a null command value skips the search.
		String command = "";
		final ModelItemDTO miDTOCommand = dataModel.get(EngineUtil.mergeModelKey(commandItem.getName(), dataModelKey));
		if (miDTOCommand != null && miDTOCommand.getValue() != null) {
			command = miDTOCommand.getValue().toString();
		}

		// Compared ignoring case, so "DOSEARCH" also triggers it; any other command returns the
		// item unchanged.
		if ("doSearch".equalsIgnoreCase(command)) {
			Long steuerJahr = null;
			final ModelItemDTO miDTOSteuerjahr = dataModel.get(EngineUtil.mergeModelKey(steuerjahr.getName(), dataModelKey));
			// The instanceof check also rejects null and non-numeric values such as strings, which
			// leave the year null; a Double 2023.0 becomes 2023L.
			if ((miDTOSteuerjahr != null) && (miDTOSteuerjahr.getValue() instanceof Number)) {
				steuerJahr = ((Number) miDTOSteuerjahr.getValue()).longValue();
			}

			Long valorenNummer = null; //NOPMD
			final ModelItemDTO itemDTOValorNummer = dataModel.get(EngineUtil.mergeModelKey(valorNummer.getName(), dataModelKey));
			if ((itemDTOValorNummer != null) && (itemDTOValorNummer.getValue() instanceof Number)) {
				valorenNummer = ((Number) itemDTOValorNummer.getValue()).longValue();
			}

			if (ApplicationConfig.getInstance().useICTax()) {
				modelItemDTO = validateWithICTax(valorenNummer, steuerJahr, modelItemDTO);
			} else {
				modelItemDTO = validateWithoutICTax(valorenNummer, steuerJahr, modelItemDTO);
			}
		}

		return modelItemDTO;
	}
	/**
	 * Return model item where invalid is either true or false if the valor number exists in database or not
	 * <p>
	 * if invalid is set to true the error message has to be defined
	 *
	 * @return new value of model item with possibly some changed properties
	 */
	public @NonNull ModelItemDTO validateWithoutICTax(
		@Nullable Long vn,
		@Nullable Long sj,
		@NonNull ModelItemDTO modelItemDTO
	) {
		ModelItemDTO result = modelItemDTO;
		// Gets the valor map for the tax year and takes the entry for the number; no entry leaves
		// vDTO null.
		final ValorDatabaseDTO vDTO = (ValorDatabaseDTO) dataResource.get(dataResourceValor, sj, null).get(vn); //NOPMD
		if (type == null && vDTO == null) { //invalid
			result = result.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
		}

		// Type mode: if the valor is missing or its type differs, the item is returned unchanged.
		if (type != null && vDTO != null && type.equals(vDTO.getType())) { //invalid
			if (message.startsWith("error")) {
				result = result.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);

			} else {
				result = result.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
			}
		}

		return result;
	}

	/**
	 * Return model item where invalid is either true or false if the valor number exists in database or not
	 * <p>
	 * if invalid is set to true the error message has to be defined
	 *
	 * @return new value of model item with possibly some changed properties
	 */
	@SuppressWarnings({"PMD.AvoidInstantiatingObjectsInLoops", "PMD.NcssCount", "checkstyle:OperatorWrap", "PMD.NPathComplexity"})
	public @NonNull ModelItemDTO validateWithICTax(
		@Nullable Long valorenNummer,
		@Nullable Long steuerJahr,
		@NonNull ModelItemDTO modelItemDTO
	) {
		// Obtained outside the try block, so a failure to get the service reaches the caller
		// instead of being logged.
		final ValorenSearchService valorSearch = CDIHelper.get(ValorenSearchService.class);
		ModelItemDTO result = modelItemDTO;
		Valor vDTO = null;
		try {
			// If either input is null, no search runs and vDTO stays null: existence mode then
			// reports the message, while type mode leaves the item unchanged.
			if (valorenNummer != null && steuerJahr != null) {
				// Searches with no type filter and a single number; the long year is narrowed with
				// intValue.
				final List<Valor> valoren = valorSearch.readValoren(steuerJahr.intValue(), null, valorenNummer);
				if (valoren.isEmpty()) {
					// An empty result returns at once with a fixed not-found key, in both modes
					// and regardless of the configured message.
					return modelItemDTO.clone(ModelItemDTO.STATE_ERROR, "error.valor.valornotfound", null, MessageItemDTO.TYPE_ERROR);
				} else {
					// Only the first result is looked at.
					vDTO = valoren.get(0);
				}
			}

			if (type == null && vDTO == null) { //invalid
				result = result.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
			} else
			if (type != null && vDTO != null) //invalid
			{
				final boolean aktie_retValue = vDTO instanceof Aktie;
				final boolean aktie_abfrage = type.equals(VALOR_TYPE_AKTIE);
				final boolean obligation_retValue = vDTO instanceof Obligation;
				final boolean obligation_abfrage = type.equals(VALOR_TYPE_OBLIGATION);
				final boolean einmalVerzinsung = vDTO instanceof Obligation && ((Obligation) vDTO).isEinmalverzinsung();
				final boolean einmalVerzinsung_abfrage = type.equals(VALOR_TYPE_OBLIGATION_EINMALVERZINSUNG);
				final boolean derivate_abfrage = type.equals(VALOR_TYPE_DERIVATE);

				// The branches are checked in order and at most one applies; a valor whose kind
				// does not match the type leaves the item unchanged.
				if (aktie_abfrage && aktie_retValue) {
					if (message.startsWith("error")) {
						result = result.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
					} else {
						result = result.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
					}
				} else if (obligation_abfrage && obligation_retValue) {
					// For a plain obligation request, a single-interest bond is given the
					// message as an error.
					if (message.startsWith("error") && (!einmalVerzinsung)) {
						result = result.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
					} else if (!einmalVerzinsung) {
						result = result.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
					} else if (type.equals(2)) {
						result = result.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
					}
				} else if (einmalVerzinsung && einmalVerzinsung_abfrage) {
					// A type 3 request warns only for single-interest obligations; a plain
					// obligation found under type 3 gets no message.
					result = result.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
				} else if (derivate_abfrage && vDTO instanceof Derivate) {
					result = result.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
				}
			}
		} catch (Exception e) {
			// Any exception thrown inside the try block is logged as a warning, and the result
			// built so far is returned.
			LOG.warn("could not verify valor number", e);
		}

		return result;
	}
}
