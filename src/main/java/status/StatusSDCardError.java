/*
 * Shows the SD-card error text with the pause icon, not the cancel one, and blanks the speed and
 * time fields. It counts as an error, and clicks are ignored.
 */
package status;

import android.view.View;
import android.widget.AdapterView;

import com.lannedor.R;
import com.elvitec.AdaActivity;

public class StatusSDCardError extends Status {

	@Override
	public boolean isError() {
		return true;
	}

	@Override
	public void createView(AdaActivity activity, items.DownloadItem downloadItem) {
		fileDataTextView.setText(activity.getString(R.string.error_sdcard_unmonted));
		fileSpeedTextView.setText("");
		fileTimeRemainingTextView.setText("");
		
		image.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.ic_media_pause));
	}
	
	@Override
	public void onClick(items.DownloadItem downloadItem, AdapterView<?> parent, View v,int filePosition, long id) {
	}
}
