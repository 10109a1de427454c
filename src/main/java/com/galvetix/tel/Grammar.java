package com.galvetix.tel;

public interface Grammar {
	
	/** The grammar is available */
	public boolean available();

	/* Returns the grammar name */
	public String getGrammarName();

	/**
	 * Used in CoreTelephone only for debug logging.
	 */
	public String getGrammarFileName();

}
