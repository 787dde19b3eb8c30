/*
 * Callback for download events, with arguments passed as untyped varargs.
 */
package interfaces;

public interface OnDownloadListener {
	void onDownload(Object ...objects);
}
