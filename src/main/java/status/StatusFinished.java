/*
 * A finished download is not an error. Both createView and onClick do nothing, so the row keeps
 * whatever its widgets already show.
 */
package status;

import android.view.View;
import android.widget.AdapterView;

import com.elvitec.AdaActivity;

public class StatusFinished extends Status {

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public void createView(AdaActivity activity, items.DownloadItem downloadItem) { }
	
	@Override
	public void onClick(items.DownloadItem downloadItem, AdapterView<?> parent, View v,int filePosition, long id) { }
	
}
