/*
 * Checks how a table key finds its row keys in a data model map, and how row keys are built,
 * merged with a nested logic key, extended and turned back into a logic key. One test walks a
 * single table: first with an empty model, then with two rows, then with an account row nested in
 * one of them.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Data model keys of table rows, as the importers of tax statements walk them.
 */
public class DMKTest extends TestCase {

    public void testRows() {
        DMK table = DMK.parse("TaxStatement.TaxStatementTable");
        Map<String, ModelItemDTO> dataModel = new HashMap<>();
        // With no entry for the table key in the map, findRowDMKs gives an empty Optional, not an
        // empty set.
        assertFalse(table.findRowDMKs(dataModel).isPresent());

        // The table's model item holds the row ids as strings, and each one is expected back as
        // toTableRow of that number.
        dataModel.put("TaxStatement.TaxStatementTable", new ModelItemDTO(new HashSet<>(Arrays.asList("90000", "90001"))));
        assertEquals(new HashSet<>(Arrays.asList(table.toTableRow(90000), table.toTableRow(90001))),
            table.findRowDMKs(dataModel).get());

        // a row merged with a nested table's item, and back to its logic key
        DMK account = table.toTableRow(90001).merge(LMK.parse("TaxStatement.TaxStatementTable.BankAccount.BankAccountTable"))
            .toTableRow(90002).append("Iban");
        // Each row number follows its table name: row 90001 of the outer table, then row 90002 of
        // BankAccountTable, then Iban.
        assertEquals("TaxStatement.TaxStatementTable.90001.BankAccount.BankAccountTable.90002.Iban", account.toExternalForm());
        // toLMK drops the row numbers and keeps the logic path.
        assertEquals(LMK.parse("TaxStatement.TaxStatementTable.BankAccount.BankAccountTable.Iban"), account.toLMK());
        assertEquals(table.toTableRow(90001), account.findOutermostTableRowDMK());
        // The table key itself holds no row, so null is expected.
        assertNull(table.findOutermostTableRowDMK());
        assertEquals(LMK.parse("TaxStatement.TaxStatementTable.Id").toRootlevelDMK(), DMK.root().merge(LMK.parse("TaxStatement.TaxStatementTable.Id")));
        assertEquals(Collections.emptySet(), table.append("Clients").findRowDMKs(dataModel).orElse(Collections.<DMK>emptySet()));
    }
}
