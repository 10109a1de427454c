/*
 * Checked exception for flow errors, offering the four standard message and cause constructors.
 */
package com.galvetix.pbx.vm.designer;

public class IvrFlowException extends Exception {

	public IvrFlowException() {
		super();
	}

	public IvrFlowException(String message) {
		super(message);
	}

	public IvrFlowException(Throwable cause) {
		super(cause);
	}

	public IvrFlowException(String message, Throwable cause) {
		super(message, cause);
	}

}
