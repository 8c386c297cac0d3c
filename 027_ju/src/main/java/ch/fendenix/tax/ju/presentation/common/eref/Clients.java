/*
 * Copies the client entries of a parsed e-tax statement into the Clients table under a tax
 * statement row, one table row per client. Each row index comes from
 * EngineUtil.getNextTableItemIndex, and each row's fields are sent through the updater as one
 * batch.
 */
package ch.fendenix.tax.ju.presentation.common.eref;

import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Client;
import ch.fendenix.dvbtax.esteuerauszugextractor.dto.Steuerauszug;
import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.JuModelConstants;
import ch.fendenix.tax.ju.utils.TaxStatementModelMap;

import java.util.Map;
import java.util.function.Consumer;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Clients {
	private static final Logger LOG = LoggerFactory.getLogger(Clients.class);
	private final @NonNull Map<String, LogicModelItem> logicModel;
	private final Map<String, ModelItemDTO> dataModel;
	private final @NonNull Consumer<Map<String, ModelItemDTO>> updater;

	public Clients(
		@NonNull final Map<String, LogicModelItem> logicModel,
		final Map<String, ModelItemDTO> dataModel,
		@NonNull final Consumer<Map<String, ModelItemDTO>> updater) {
		this.logicModel = logicModel;
		this.dataModel = dataModel;
		this.updater = updater;
	}

	/**
	 * Nothing is written when the statement has no client list, and an empty list also writes
	 * nothing.
	 */
	public void writeClientsTemporaryModel(@NonNull Steuerauszug steuerauszug, LogicModelItem.ProtectedMap protectedData, @NonNull DMK taxStatementRow) {
		if (steuerauszug.getClients() != null) {
			DMK clientsTableDmk = taxStatementRow.append("Clients");
			// The table definition is fetched once and reused for every client's index lookup.
			LogicModelItem.TableItem clientsTable = (LogicModelItem.TableItem) this.logicModel.get(JuModelConstants.TAX_STATEMENTS_CLIENTS.toExternalForm());
			steuerauszug.getClients().forEach(client -> {
				// A new index is requested from protectedData for each client, inside the loop.
				int clientIdx = EngineUtil.getNextTableItemIndex(protectedData, clientsTable, clientsTableDmk.toExternalForm());
				DMK clientRow = clientsTableDmk.toTableRow(clientIdx);
				this.updater.accept(getClientItems(clientRow, client).getChanges());
			});
		}
	}

	/**
	 * Maps five client fields onto the row under keys named after their getters without the get
	 * prefix.
	 */
	private TaxStatementModelMap getClientItems(DMK clientRow, Client client) {
		final TaxStatementModelMap newClientItems = new TaxStatementModelMap(clientRow);
		newClientItems.add("ClientNumber", client.getClientNumber());
		newClientItems.add("Tin", client.getTin());
		newClientItems.add("Salutation", client.getSalutation());
		newClientItems.add("FirstName", client.getFirstName());
		newClientItems.add("LastName", client.getLastName());
		return newClientItems;
	}

}
