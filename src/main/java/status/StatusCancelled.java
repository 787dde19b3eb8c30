/*
 * Shows a cancelled download by hiding the progress bar and writing the cancelled text. It clears
 * the speed and time fields and sets the clear/cancel icon. It reports itself as an error, and
 * clicks do nothing.
 */
package status;

import android.view.View;
import android.widget.AdapterView;

import com.lannedor.R;
import com.elvitec.AdaActivity;

public class StatusCancelled extends Status {

	@Override
	public boolean isError() {
		return true;
	}

	@Override
	public void createView(AdaActivity activity, items.DownloadItem downloadItem) {
		// INVISIBLE hides the bar but keeps its space in the layout.
		bar.setVisibility(View.INVISIBLE);
		fileDataTextView.setText(activity.getString(R.string.Cancelled));
		fileSpeedTextView.setText("");
		fileTimeRemainingTextView.setText("");
		
		image.setImageDrawable(activity.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
	}
	
	@Override
	public void onClick(items.DownloadItem downloadItem, AdapterView<?> parent, View v,int filePosition, long id) {
	}
}
