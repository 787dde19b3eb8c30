/*
 * Tells the user that a server's limit has been reached, blanks the speed and time fields, and
 * sets the clear/cancel icon. It counts as an error, and clicks are ignored.
 */
package status;

import android.view.View;
import android.widget.AdapterView;

import com.lannedor.R;
import com.elvitec.AdaActivity;

public class StatusLimitReachedError extends Status {

	@Override
	public boolean isError() {
		return true;
	}

	@Override
	public void createView(AdaActivity activity, items.DownloadItem downloadItem) {
		// When the item has no server, the generic "server" string is used. Either way the name
		// fills the format argument of error_limit_reached.
		String serverName = (downloadItem.getServer() != null) ? downloadItem.getServer().getName() : activity.getString(R.string.server);
		fileDataTextView.setText(activity.getString(R.string.error_limit_reached, serverName));
		fileSpeedTextView.setText("");
		fileTimeRemainingTextView.setText("");
		
		image.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
	}
	
	@Override
	public void onClick(items.DownloadItem downloadItem, AdapterView<?> parent, View v,int filePosition, long id) {}
}
