/*
 * Callback receiving whether a window has gained or lost focus.
 */
package interfaces;

public interface OnWindowFocusChangedListener {
	void onWindowFocusChanged( boolean hasFocus );
}
