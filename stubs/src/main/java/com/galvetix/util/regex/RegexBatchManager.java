/* Stand-in for the maker's com.galvetix.util.regex library (not served by any registry): named
 * RegexBatches; execute(type, input) runs the batch of that type (null when there is none). */
package com.galvetix.util.regex;

import java.util.HashMap;

public class RegexBatchManager {

	protected final HashMap batches = new HashMap();

	public RegexBatchManager() {
	}

	public synchronized void put(String type, RegexBatch rb) {
		batches.put(type, rb);
	}

	protected synchronized RegexBatch get(String type) {
		return (RegexBatch) batches.get(type);
	}

	public String execute(String type, String input) {
		RegexBatch rb = get(type);
		return rb == null ? null : rb.execute(input);
	}
}
