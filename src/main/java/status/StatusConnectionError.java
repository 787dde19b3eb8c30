/*
 * Shows a row that is waiting for a network connection, blanks its speed and time, and sets the
 * pause icon. It counts as an error, and clicks are ignored.
 */
package status;

import android.view.View;
import android.widget.AdapterView;

import com.lannedor.R;
import com.elvitec.AdaActivity;

import lib.Utilities;

public class StatusConnectionError extends Status {

	@Override
	public boolean isError() {
		return true;
	}

	@Override
	public void createView(AdaActivity activity, items.DownloadItem downloadItem) {
		String message;
		// The only_wifi preference defaults to true, so if no value is saved the row says it is
		// waiting for Wi-Fi, not for any internet connection.
		if(Utilities.getBooleanPreference(activity, "only_wifi", true)) {
			message = activity.getString(R.string.waiting_wifi);
		} else {
			message = activity.getString(R.string.waiting_internet);
		}
		fileDataTextView.setText(message);
		fileSpeedTextView.setText("");
		fileTimeRemainingTextView.setText("");
		
		// The progress bar is left untouched here, unlike in the cancelled state.
		image.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.ic_media_pause));
	}
	
	@Override
	public void onClick(items.DownloadItem downloadItem, AdapterView<?> parent, View v,int filePosition, long id) {
	}
	
}
