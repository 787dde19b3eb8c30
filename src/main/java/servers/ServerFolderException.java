/*
 * Checked signal that the URL was a folder whose links were queued separately.
 */
package servers;

public class ServerFolderException extends Exception {

	private static final long serialVersionUID = 1L;

}
