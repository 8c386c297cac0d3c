/*
 * Writes the barcode content to a file when the DebugEnabled setting is "true", and takes the
 * barcode application version from TaxmeConfig.
 */
package ch.fendenix.tax.ge.pp.utils.barcode;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

import java.io.FileOutputStream;
import java.io.IOException;

public class GeGenerateBarcodeContentCd extends GeGenerateBarcodeContent
{
	public void debug(String noContribuable, byte[] data)
	{
		String sDebugEnabled = TaxmeConfig.getString("DebugEnabled");

		// Only the exact lowercase string "true" turns this on; a missing setting leaves it off.
		if (sDebugEnabled != null && sDebugEnabled.equals("true"))
		{
			createAsciiFile(noContribuable, data);
		}
	}

	private void createAsciiFile(String noContribuable, byte[] content)
	{
		FileOutputStream os = null;
		try
		{
			// Writes to the working directory, so a taxpayer number "123" gives 123interface.xml.
			os = new FileOutputStream(noContribuable + "interface.xml");
			os.write(content);
			os.flush();
			os.close();
		}
		catch (IOException e)
		{
			LOG.error("could not generate ASCII File with XML barcode", e);
		}
		finally
		{
			// The close in finally covers a failed write; after a successful close, closing again
			// does nothing.
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
					LOG.error("could not close file output stream", e);
				}
			}
		}
	}

	public String getApplicationVersion()
	{
		return TaxmeConfig.getApplicationVersionBarcode();
	}
}
