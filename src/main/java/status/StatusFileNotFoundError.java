/*
 * Shows a file-not-found message with the clear/cancel icon and blanks the speed and time fields.
 * It counts as an error, and clicks are ignored.
 */
package status;

import android.view.View;
import android.widget.AdapterView;

import com.lannedor.R;
import com.elvitec.AdaActivity;

public class StatusFileNotFoundError extends Status {

	@Override
	public boolean isError() {
		return true;
	}

	@Override
	public void createView(AdaActivity activity, items.DownloadItem downloadItem) {
		fileDataTextView.setText(activity.getString(R.string.error_file_not_found));
		fileSpeedTextView.setText("");
		fileTimeRemainingTextView.setText("");
		
		image.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
	}
	
	@Override
	public void onClick(items.DownloadItem downloadItem, AdapterView<?> parent, View v,int filePosition, long id) {
	}
}
