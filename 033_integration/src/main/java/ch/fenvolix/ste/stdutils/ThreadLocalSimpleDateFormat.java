package ch.fenvolix.ste.stdutils;

import java.text.SimpleDateFormat;

/**
 * Ein SimpleDateFormat pro Thread, da SimpleDateFormat nicht thread-safe ist.
 */
public class ThreadLocalSimpleDateFormat extends ThreadLocal<SimpleDateFormat>
{
	private final String pattern;

	public ThreadLocalSimpleDateFormat(String pattern)
	{
		this.pattern = pattern;
	}

	@Override
	protected SimpleDateFormat initialValue()
	{
		// Called once per thread, on its first get(), so each thread parses and formats with its
		// own instance and none is ever shared.
		return new SimpleDateFormat(this.pattern);
	}
}
