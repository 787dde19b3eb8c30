/*
 * Single no-argument callback signalling that an extraction has finished.
 */
package interfaces;

public interface OnExtractFinishedListener {
	void extractFinished();
}
