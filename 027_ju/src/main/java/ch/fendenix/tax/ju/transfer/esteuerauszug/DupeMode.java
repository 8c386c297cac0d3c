/*
 * Maps a duplicate-handling mode and an entry category to the Reason recorded for a duplicate
 * entry. REPLACE and KEEP_OLD give their own reasons for WERTSCHRIFTEN, SCHULDEN and KONTEN, and
 * the fallback for any other or null category. NO_DUPLICATE always gives the fallback.
 */
package ch.fendenix.tax.ju.transfer.esteuerauszug;

import ch.fendenix.tax.ju.transfer.Category;
import ch.fendenix.tax.ju.transfer.Reason;

import org.apache.commons.lang3.NotImplementedException;

public enum DupeMode {
	NO_DUPLICATE {
		@Override
		public Reason getReason(Category category){
			return Reason.DUPLICATE_ENTRY_FALLBACK;
		}
	},
	REPLACE {
		@Override
		public Reason getReason(Category category){
			if(category == Category.WERTSCHRIFTEN)
				return Reason.DUPLICATE_ENTRY_WERTSCHRIFTEN_REPLACE;
			if(category == Category.SCHULDEN)
				return Reason.DUPLICATE_ENTRY_SCHULDEN_REPLACE;
			if(category == Category.KONTEN)
				return Reason.DUPLICATE_ENTRY_KONTEN_REPLACE;
			return Reason.DUPLICATE_ENTRY_FALLBACK;
		}
	},
	KEEP_OLD{
		@Override
		public Reason getReason(Category category){
			if(category == Category.WERTSCHRIFTEN)
				return Reason.DUPLICATE_ENTRY_WERTSCHRIFTEN_KEEP;
			if(category == Category.SCHULDEN)
				return Reason.DUPLICATE_ENTRY_SCHULDEN_KEEP;
			if(category == Category.KONTEN)
				return Reason.DUPLICATE_ENTRY_KONTEN_KEEP;
			return Reason.DUPLICATE_ENTRY_FALLBACK;
		}
	};
	
	/**
	 * Each of the three constants overrides this, so the exception is reached only by a constant
	 * added without an override.
	 */
	public Reason getReason(Category category) {
		throw new NotImplementedException("This dupe mode does not have this method.");
	}
}
