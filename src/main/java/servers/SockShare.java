/*
 * PutLocker behaviour under another display name, selected by getInstance for sockshare.com URLs.
 */
package servers;

public class SockShare extends PutLocker {
	@Override
	public String getName() {
		return "SockShare";
	}
}
