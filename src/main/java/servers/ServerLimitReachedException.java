/*
 * Checked signal of a host limit or captcha page; message may be empty.
 */
package servers;

public class ServerLimitReachedException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ServerLimitReachedException(String message) {
		super(message);
	}
}
