/*
 * Fills a row for an active download with its speed per second, its remaining time, its progress
 * and a downloaded-of-total line. It is not an error, and clicks are ignored.
 */
package status;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lannedor.R;
import com.elvitec.AdaActivity;

import lib.Bytes;

public class StatusDownloading extends Status {

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public void createView(final AdaActivity activity, final items.DownloadItem downloadItem) {
		fileSpeedTextView.setText(Bytes.getString(downloadItem.getSpeed()) + "/s");
		// Zero or a negative remaining time clears the field, so no bogus span is shown.
		if(downloadItem.getTimeRemaining() > 0) {
			// The value is multiplied by 1000 and measured against a reference time of 0. For
			// example, 90 becomes 90000 ms, which is shown as a span that far away.
			String timeRemaining = DateUtils.getRelativeTimeSpanString(downloadItem.getTimeRemaining() * 1000, 0, 0).toString();
			fileTimeRemainingTextView.setText(timeRemaining);
		} else {
			fileTimeRemainingTextView.setText("");
		}
		
		// This state never sets the image or the bar's visibility, so both keep whatever the row
		// already had.
		bar.setProgress(downloadItem.getProgress());
		// Builds text of the form "<downloaded> of <total>", using the localized word for "of".
		fileDataTextView.setText(Bytes.getString(downloadItem.getDownloadedLength(), 800) + " " + activity.getString(R.string.of) + " " 
				+ Bytes.getString(downloadItem.getLength(), 800));
	}

	@Override
	public void onClick(items.DownloadItem downloadItem, AdapterView<?> parent, View v,int filePosition, long id) {
	}
	
}
