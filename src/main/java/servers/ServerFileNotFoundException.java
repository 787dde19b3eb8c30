/*
 * Checked signal that the fetched page offers no downloadable file.
 */
package servers;

public class ServerFileNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

}
