/*
 * Shows a message that a server is asking for a captcha and sets a wait icon. It is not an error,
 * and clicks are ignored. Drawing the row also has a side effect. When the item has no captcha
 * yet, it stores the current time in the item's downloading record and shows a short message.
 */
package status;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;

import com.lannedor.R;
import com.elvitec.AdaActivity;

import lib.Utilities;

import org.apache.commons.lang3.StringUtils;

public class StatusRequestCaptcha extends Status {

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public void createView(AdaActivity activity, items.DownloadItem downloadItem) {
		// The server name falls back to the generic "server" string when the item has no server.
		String serverName = (downloadItem.getServer() != null) ? downloadItem.getServer().getName() : activity.getString(R.string.server);
		fileDataTextView.setText(activity.getString(R.string.error_request_captcha, serverName));
		fileSpeedTextView.setText("");
		fileTimeRemainingTextView.setText("");
		
		image.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_menu_wait));
		
		//lo busco solo si no tiene captcha
		if(StringUtils.isEmpty(downloadItem.getCaptcha())) {
			// This runs on every createView while the captcha is empty, so each redraw stores a
			// fresh timestamp and shows the message again.
			ContentValues values = new ContentValues();
			values.put("downloadingCaptcha", String.valueOf(Utilities.getTime()));
			// Only the downloadingCaptcha column is put in the values, and the item selects the
			// record to update.
			activity.getDb().updateDownloading(downloadItem, values);
			
			Utilities.msg(activity, "Buscando captcha...");
		}
	}
	
	@Override
	public void onClick(items.DownloadItem downloadItem, AdapterView<?> parent, View v,int filePosition, long id) {
	}
	
}
