/*
 * Checks a security (valor) number only when the row's command item holds "doSearch". validate
 * gathers the command, the tax year and the number from the same data-model row. It passes the
 * numbers to validateWithICTax or to validateWithoutICTax, chosen by the application
 * configuration; the latter looks the number up in the "valor" data resource. Both return the item
 * unchanged or cloned with an error or warning state and message. Without a type, a number that is
 * not found is flagged. With a type, the kind of the security found decides whether and how the
 * item is flagged.
 */
package ch.fendenix.tax.be.common.engine.validators;

import ch.fendenix.stvbe.valoren.transfer.dto.Aktie;
import ch.fendenix.stvbe.valoren.transfer.dto.Derivate;
import ch.fendenix.stvbe.valoren.transfer.dto.Obligation;
import ch.fendenix.stvbe.valoren.transfer.dto.Valor;
import ch.fendenix.tax.be.common.integration.ValorenICTaxUtil;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.integration.util.failure.ICTaxNoResultsException;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDatabaseDTO;

import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prüft eine Valorennummer. Feldstatus 4 bedeutet Fehler, 2 Warnung.
 */
public class VerifyValorNumber implements Validator {

	private static final Logger LOG = LoggerFactory.getLogger(VerifyValorNumber.class);
	/**
	 * Message key used when the ICTax lookup reports no results.
	 */
	private static final String NO_RESULTS = "error.valor.number.no.results";

	private final Integer	type;
	private final DataResource dataResource;
	private final Reference	steuerjahr;
	private final Reference	valorNummer;
	private final Reference	commandItem;
	private final String	message;

	/**
	 * Ohne type wird mit message ein Fehler gemeldet, wenn der Valor nicht gefunden wird.
	 */
	public VerifyValorNumber(DataResource dataResource, Reference steuerjahr, Reference valorNummer, Reference commandItem, String message) {
		// A null type selects the not-found check in both lookup paths.
		this.type = null;
		this.dataResource = dataResource;
		this.steuerjahr = steuerjahr;
		this.valorNummer = valorNummer;
		this.commandItem = commandItem;
		this.message = message;
	}

	public VerifyValorNumber(int type, DataResource dataResource, Reference steuerjahr, Reference valorNummer, Reference commandItem,
		String message) {
		// With a type the check is reversed: finding a security of that type is what gets
		// reported.
		this.type = type;
		this.dataResource = dataResource;
		this.steuerjahr = steuerjahr;
		this.valorNummer = valorNummer;
		this.commandItem = commandItem;
		this.message = message;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem)
		throws InvalidModelException {
		steuerjahr.registerListenerOnReference(logicModel, logicModelItem, false);
		valorNummer.registerListenerOnReference(logicModel, logicModelItem, false);
		commandItem.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey, @Nonnull ModelItemDTO modelItemDTO) {

		// The empty default keeps a missing command from matching "doSearch".
		String command = "";
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(
			commandItem.getName(),
			dataModelKey));
		if (miDTO != null && miDTO.getValue() != null) {
			command = miDTO.getValue().toString();
		}

		// Any other command leaves the item untouched, so lookups happen only on an explicit
		// search.
		if(!"doSearch".equalsIgnoreCase(command))  {
			return modelItemDTO;
		}

		Long steuerJahr = null;
		miDTO = dataModel.get(EngineUtil.mergeModelKey(
			steuerjahr.getName(),
			dataModelKey));
		// A non-numeric year or number stays null; each Number is narrowed to long.
		if(miDTO !=null && miDTO.getValue() instanceof Number){
			steuerJahr = ((Number)miDTO.getValue()).longValue();
		}

		Long valorenNummer = null;
		miDTO = dataModel.get(EngineUtil.mergeModelKey(
			valorNummer.getName(),
			dataModelKey));
		if(miDTO !=null && miDTO.getValue() instanceof Number){
			valorenNummer = ((Number)miDTO.getValue()).longValue();
		}

		// The flag is consulted on each call.
		if (ApplicationConfig.getInstance().useICTax()) {
			modelItemDTO = validateWithICTax(valorenNummer, steuerJahr, modelItemDTO);
		} else {
			modelItemDTO = validateWithoutICTax(valorenNummer, steuerJahr, modelItemDTO);
		}

		return modelItemDTO;
	}

	public ModelItemDTO validateWithoutICTax(Long vn, Long sj, ModelItemDTO modelItemDTO) {

		// The map for the tax year is keyed by valor number; a null number, or one absent from the
		// map, finds no entry.
		@SuppressWarnings("unchecked")
		Map<Long, ValorDatabaseDTO> vMap = dataResource.get("valor", sj, null);
		ValorDatabaseDTO vDTO = vMap.get(vn);
		// Which of these two checks applies depends on whether a type was given; in every other
		// case the item is returned unchanged.
		if(type == null && vDTO == null){
			// Valor not found
			// field status and message updaten
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
		}
		if (type != null && vDTO != null) {
			// type is compared with the database record's type through equals, so a mismatch
			// leaves the item unchanged.
			if(type.equals(vDTO.getType())) {
				if(message != null && message.startsWith("error")){
					// field status and message updaten
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
				} else {
					// field status and message updaten
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
				}
			}
		}
		return modelItemDTO;
	}

	/**
	 * A new ValorenICTaxUtil is created for each call.
	 */
	public ModelItemDTO validateWithICTax(Long valorenNummer, Long steuerJahr, ModelItemDTO modelItemDTO) {
		ValorenICTaxUtil util = new ValorenICTaxUtil();
		Valor vDTO = null;
		try {
			// only search if both are set
			if(valorenNummer!= null && steuerJahr != null) {
				// Both values are narrowed to int for the service call.
				vDTO = util.readValor(steuerJahr.intValue(), valorenNummer.intValue());
			}
			if (type == null && vDTO == null) {
				// Valor not found
				// field status and message updaten
				modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
			} else if (type != null && vDTO != null) {
				// These flags pair the expected kind (type) with the kind returned. IUP marks an
				// Obligation or a Derivate that has Einmalverzinsung.
				boolean aktie_retValue = vDTO instanceof Aktie;
				boolean aktie_abfrage = type.equals(ValorenICTaxUtil.VALOR_TYPE_AKTIE);
				boolean obligation_retValue = vDTO instanceof Obligation;
				boolean obligation_abfrage = type.equals(ValorenICTaxUtil.VALOR_TYPE_OBLIGATION);
				boolean einmalVerzinsung = vDTO instanceof Obligation && ((Obligation) vDTO).isEinmalverzinsung();
				boolean einmalVerzinsung_abfrage = type.equals(ValorenICTaxUtil.VALOR_TYPE_OBLIGATION_EINMALVERZINSUNG);
				boolean derivate_abfrage = type.equals(ValorenICTaxUtil.VALOR_TYPE_DERIVATE);
				boolean IUP = vDTO instanceof Obligation && ((Obligation) vDTO).isEinmalverzinsung() || vDTO instanceof Derivate && ((Derivate) vDTO).isEinmalverzinsung();

				// When a share is expected, a share is reported with message, as an error or a
				// warning depending on the message prefix. Any other kind gets a fixed error key
				// naming what was found, and a Derivate gets the IUP key.
				if (aktie_abfrage) {
					if (aktie_retValue) {
						if (message != null && message.startsWith("error")) {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
						} else {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
						}
					} else {
						// IUP is tested before the plain Obligation case, so an Obligation with
						// Einmalverzinsung gets the IUP key.
						if (IUP) {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, "error.valor.number.of_type.iup", null, MessageItemDTO.TYPE_ERROR);
						} else if (vDTO instanceof Obligation) {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, "error.valor.number.of_type.obligation", null, MessageItemDTO.TYPE_ERROR);
						} else if (vDTO instanceof Derivate) {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, "error.valor.number.of_type.iup", null, MessageItemDTO.TYPE_ERROR);
						} else {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, "error.valor.number.of_type.undefined", null, MessageItemDTO.TYPE_ERROR);
						}
					}
				} else if (obligation_abfrage) {
					// When an obligation is expected, one without Einmalverzinsung is reported
					// with message, as an error or a warning depending on the message prefix. A
					// share gets the aktie error key.
					if (obligation_retValue) {
						if (message != null && message.startsWith("error") && einmalVerzinsung == false) {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
						} else if (einmalVerzinsung == false) {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
						} else if (einmalVerzinsung == false || type.equals(2)) {
							modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
						}
					} else if (aktie_retValue) {
						modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, "error.valor.number.of_type.aktie", null, MessageItemDTO.TYPE_ERROR);
					}
				} else if (einmalVerzinsung && einmalVerzinsung_abfrage) {
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
				} else if (derivate_abfrage && vDTO != null && vDTO instanceof Derivate) {
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
				}
			}
		} catch (ICTaxNoResultsException e) {
			// The no-results exception counts as an error with NO_RESULTS, even for a validator
			// that has a type.
			modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, NO_RESULTS, null, MessageItemDTO.TYPE_ERROR);
		} catch(Exception e){
			// fehler oder timeout
			LOG.warn("could not verify valor number",e);
		}
		// After any other exception, including a timeout, only a log entry is written and the item
		// is returned as passed in.
		return modelItemDTO;
	}
}
