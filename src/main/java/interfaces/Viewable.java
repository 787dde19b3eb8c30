/*
 * Contract for objects that create their view from an inflater, container and saved state and
 * expose it.
 */
package interfaces;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Viewable {
	View getView();
	View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
