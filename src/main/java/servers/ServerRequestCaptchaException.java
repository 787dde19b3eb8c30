/*
 * Checked exception whose message text carries a captcha reference.
 */
package servers;

public class ServerRequestCaptchaException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerRequestCaptchaException(String captcha) {
		super(captcha);
	}
}
