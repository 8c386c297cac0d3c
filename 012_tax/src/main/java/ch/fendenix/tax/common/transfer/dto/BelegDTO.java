/*
 * Holds a stored document record in serializable form: an id, a data model key, a description, a
 * save date and the raw content bytes. The byte array is copied when it is passed into the
 * constructor or the setter. The save date can also be rendered as medium-style date text in the
 * application time zone.
 */
package ch.fendenix.tax.common.transfer.dto;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class BelegDTO implements Serializable
{
	/** serial version */
	private static final long serialVersionUID = 1L;

	private Integer id;

	private String dataModelKey;

	private String beschreibung;

	private Date speicherDatum;

	private byte[] content;

	public BelegDTO()
	{
		// nothing must be done here
	}

	public BelegDTO(
		final String dataModelKey,
		final String beschreibung,
		final byte[] content)
	{
		this.dataModelKey = dataModelKey;
		this.beschreibung = beschreibung;
		// The clone keeps later changes to the caller's array out of this object; a null content
		// fails here.
		this.content = content.clone();
	}

	public Integer getId()
	{
		return this.id;
	}

	public void setId(final Integer id)
	{
		this.id = id;
	}

	public String getDataModelKey()
	{
		return this.dataModelKey;
	}

	public void setDataModelKey(final String dataModelKey)
	{
		this.dataModelKey = dataModelKey;
	}

	public String getBeschreibung()
	{
		return this.beschreibung;
	}

	public void setBeschreibung(final String beschreibung)
	{
		this.beschreibung = beschreibung;
	}

	public Date getSpeicherDatum()
	{
		return this.speicherDatum;
	}

	public void setSpeicherDatum(final Date speicherDatum)
	{
		this.speicherDatum = speicherDatum;
	}

	public String getRenderedSpeicherDatum()
	{
		// Uses the default locale's medium date style, so speicherDatum must be set before
		// calling.
		final DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		df.setTimeZone(ApplicationConfig.TIMEZONE);
		return df.format(
			this.getSpeicherDatum());
	}

	public byte[] getContent()
	{
		return this.content;
	}

	public void setContent(final byte[] content)
	{
		this.content = content.clone();
	}
}
