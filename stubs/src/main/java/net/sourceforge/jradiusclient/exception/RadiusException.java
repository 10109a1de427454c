/* Stand-in for net.sourceforge.jradiusclient (JRadiusClient, not served by Maven Central): the
 * exception of the RADIUS client. */
package net.sourceforge.jradiusclient.exception;

public class RadiusException extends Exception {
	private static final long serialVersionUID = 1L;

	public RadiusException(String message) {
		super(message);
	}

	public RadiusException(String message, Throwable cause) {
		super(message, cause);
	}
}
