/*
 * Declares Stammdaten access: a nullable map looked up by one required key and two optional ones,
 * storing ValorDatabaseDTO entries for a year, and writing text content to a file per locale and
 * subfolder.
 */
package ch.fendenix.tax.common.integration;

import ch.fendenix.tax.common.transfer.dto.ValorDatabaseDTO;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings("rawtypes")
public interface StammdatenDAO {

	@Nullable
	public Map<?,?> get(@Nonnull  String key, @Nullable Object key2, @Nullable Object key3);

	void setValoren(Integer jahr, List<ValorDatabaseDTO> valorDTOs);

	public void writeFile(Locale locale, String filename, String subfolderName, String content);
}
