/*
 * Shows the paused text with the pause icon and blanks the speed and time fields. It is not an
 * error, but canDownload is still false because the code is not 1.
 */
package status;

import android.view.View;
import android.widget.AdapterView;

import com.lannedor.R;
import com.elvitec.AdaActivity;

public class StatusPaused extends Status {

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public void createView(AdaActivity activity, items.DownloadItem downloadItem) {
		fileDataTextView.setText(activity.getString(R.string.Paused));
		fileSpeedTextView.setText("");
		fileTimeRemainingTextView.setText("");
		
		image.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.ic_media_pause));
	}
	
	@Override
	public void onClick(items.DownloadItem downloadItem, AdapterView<?> parent, View v,int filePosition, long id) {
	}
	
}
