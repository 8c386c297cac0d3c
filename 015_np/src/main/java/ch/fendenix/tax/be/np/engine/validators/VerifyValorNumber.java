/*
 * Checks a valor number against the valor list, but only when the command item holds "doSearch" in
 * any letter case. validate reads the tax year and valor number from the data model and hands them
 * to one of two lookups, chosen by the application config: an ICTax query or the injected
 * DataResource. With type null, a missing valor marks the item as an error; with type set, a found
 * valor of that type marks it as error or warning, depending on whether the message key starts
 * with "error". initializeReferences registers the three references on this item.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.stvbe.valoren.transfer.dto.Aktie;
import ch.fendenix.stvbe.valoren.transfer.dto.Derivate;
import ch.fendenix.stvbe.valoren.transfer.dto.Obligation;
import ch.fendenix.stvbe.valoren.transfer.dto.Valor;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.be.common.integration.ValorenICTaxUtil;
import ch.fendenix.tax.common.integration.util.failure.ICTaxNoResultsException;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDTO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validiert eine Valor-Nummer auf Vorkommen in der Valoren-Liste
 */
public class VerifyValorNumber implements Validator {

	private static final Logger LOG = LoggerFactory.getLogger(VerifyValorNumber.class);

	/**
	 * Message key used instead of the configured message when ICTax reports no results.
	 */
	private static final String NO_RESULTS = "error.valor.number.no.results";

	/**
	 * Null when built with the five-argument constructor, which puts both lookups into the plain
	 * existence check; non-null puts them into the type match.
	 */
	private Integer type;
	private DataResource dataResource;
	private Reference steuerjahr;
	private Reference valorNummer;
	private Reference commandItem;
	private String message;

	public VerifyValorNumber(
		DataResource dataResource, Reference steuerjahr, Reference valorNummer,
		Reference commandItem, String message) {
		this.dataResource = dataResource;
		this.steuerjahr = steuerjahr;
		this.valorNummer = valorNummer;
		this.commandItem = commandItem;
		this.message = message;

	}

	/**
	 * Konstruktor mit Valor-Typ, der mit dem Typ des gefundenen Valors verglichen wird
	 */
	public VerifyValorNumber(
		int type, DataResource dataResource, Reference steuerjahr,
		Reference valorNummer, Reference commandItem, String message) {
		this.type = type;
		this.dataResource = dataResource;
		this.steuerjahr = steuerjahr;
		this.valorNummer = valorNummer;
		this.commandItem = commandItem;
		this.message = message;

	}

	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		steuerjahr.registerListenerOnReference(logicModel, logicModelItem, false);
		valorNummer.registerListenerOnReference(logicModel, logicModelItem, false);
		commandItem.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		// Defaults to an empty string, so a missing command item or a null value skips the whole
		// check.
		String command = "";
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(commandItem.getName(), dataModelKey));
		if (miDTO != null && miDTO.getValue() != null) {
			command = miDTO.getValue().toString();
		}

		// wenn wir nicht suchen, dann ists nicht unser Problem!
		if ("doSearch".equalsIgnoreCase(command)) {

			// Only Number values are taken; anything else leaves sj null, and the same holds for
			// vn below.
			Long sj = null;
			miDTO = dataModel.get(EngineUtil.mergeModelKey(steuerjahr.getName(), dataModelKey));
			if (miDTO != null && miDTO.getValue() instanceof Number) {
				sj = ((Number) miDTO.getValue()).longValue();
			}

			Long vn = null;
			miDTO = dataModel.get(EngineUtil.mergeModelKey(valorNummer.getName(), dataModelKey));
			if (miDTO != null && miDTO.getValue() instanceof Number) {
				vn = ((Number) miDTO.getValue()).longValue();
			}

			// The ICTax path classifies the valor by its Java subclass, the other path by the type
			// value the DataResource entry carries.
			if (ApplicationConfig.getInstance().useICTax()) {
				modelItemDTO = validateWithICTax(vn, sj, modelItemDTO);
			} else {
				modelItemDTO = validateWithoutICTax(vn, sj, modelItemDTO);
			}
		}

		return modelItemDTO;
	}

	public ModelItemDTO validateWithoutICTax(Long vn, Long sj, ModelItemDTO modelItemDTO) {

		// Fetches the valors for tax year sj, then the entry keyed by vn; an absent entry gives
		// null.
		ValorDTO vDTO = (ValorDTO) dataResource.get("valor", sj, null).get(vn);

		if (type == null && vDTO == null) {
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
		}

		// In type mode, a valor with a different type, or no valor at all, leaves the item
		// unchanged.
		if (type != null && vDTO != null) {
			if (type.equals(vDTO.getType())) {
				// Example: a message "error.valor.aktie" gives STATE_ERROR, while any other
				// message, or a null one, gives a warning.
				if (message != null && message.startsWith("error")) {
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
				} else {
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
				}
			}
		}

		return modelItemDTO;
	}

	public ModelItemDTO validateWithICTax(Long vn, Long sj, ModelItemDTO modelItemDTO) {
		ValorenICTaxUtil util = new ValorenICTaxUtil();

		try {
			// A null sj or vn makes intValue throw, which the generic catch below logs, and the
			// item is returned unchanged.
			Valor vDTO = util.readValor(sj.intValue(), vn.intValue());

			if (type == null && vDTO == null) {
				modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);

			} else if (type != null && vDTO != null) {
				// Each flag pair compares what the valor is with what type asks for; only the
				// first matching type branch below runs.
				boolean aktieRetValue = vDTO instanceof Aktie;
				boolean aktieAbfrage = type.equals(ValorenICTaxUtil.VALOR_TYPE_AKTIE);

				boolean obligationRetValue = vDTO instanceof Obligation;
				boolean obligationAbfrage = type.equals(ValorenICTaxUtil.VALOR_TYPE_OBLIGATION);

				// An Obligation with Einmalverzinsung is handled by the obligation branch when
				// type asks for an obligation, and by the branch after it only when type asks for
				// Einmalverzinsung.
				boolean einmalVerzinsung = vDTO instanceof Obligation && ((Obligation) vDTO).isEinmalverzinsung();
				boolean einmalVerzinsungAbfrage = type.equals(ValorenICTaxUtil.VALOR_TYPE_OBLIGATION_EINMALVERZINSUNG);

				boolean derivateAbfrage = type.equals(ValorenICTaxUtil.VALOR_TYPE_DERIVATE);

				if (aktieAbfrage) {
					if (aktieRetValue) {
						if (message != null && message.startsWith("error")) {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
						} else {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
						}
					}
				} else if (obligationAbfrage) {
					if (obligationRetValue) {
						// For an Obligation with Einmalverzinsung, only the third branch can
						// apply; type is 2 here, so it reports the message as an error.
						if (message != null && message.startsWith("error") && !einmalVerzinsung) {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
						} else if (!einmalVerzinsung) {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
						} else if (!einmalVerzinsung || type.equals(2)) {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
						}
					}
				} else if (einmalVerzinsung && einmalVerzinsungAbfrage) {
					// Example: type VALOR_TYPE_OBLIGATION_EINMALVERZINSUNG and an Obligation with
					// Einmalverzinsung give a warning whatever the message prefix.
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
				} else if (derivateAbfrage && vDTO != null) {
					if (vDTO instanceof Derivate) {
						modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
					}
				}
			}

		} catch (ICTaxNoResultsException e) {
			// No results from ICTax is an error even in type mode, where a missing valor otherwise
			// leaves the item untouched.
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, VerifyValorNumber.NO_RESULTS, null, MessageItemDTO.TYPE_ERROR);

		} catch (Exception e) {
			// Any other failure is only logged, and the incoming item is returned as it was.
			LOG.warn("could not verify valor number", e);
		}

		return modelItemDTO;
	}
}
