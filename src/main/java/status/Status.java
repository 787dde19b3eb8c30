/*
 * Models the state of one download row as an object that fills in that row's widgets. getInstance
 * turns a numeric code into one subclass per state and stores the code on it. The caller hands
 * over the row's text views, progress bar and image through the setters, then calls createView
 * with the activity and the item. Each subclass writes its own text and icon into those shared
 * fields. isError and canDownload let callers sort states without checking the concrete type.
 */
package status;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvitec.AdaActivity;

public abstract class Status {
	/**
	 * The codes run from 1 to 9 and each one maps to exactly one subclass in getInstance.
	 */
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_CANCELLED = 3;
	public static final int STATUS_CONNECTION_ERROR = 4;
	public static final int STATUS_SDCARD_ERROR = 5;
	public static final int STATUS_FILE_NOT_FOUND = 6;
	public static final int STATUS_FINISHED = 7;
	public static final int STATUS_LIMIT_REACHED = 8;
	public static final int STATUS_REQUEST_CAPTCHA = 9;
	
	/**
	 * Stays 0 unless getInstance or setCode sets it, so canDownload is false for an instance built
	 * directly.
	 */
	private int code;
	/**
	 * The widget fields belong to the row being drawn and must be set before createView, because
	 * most subclasses call methods on them without null checks.
	 */
	protected TextView fileDataTextView;
	protected TextView fileSpeedTextView;
	protected TextView fileTimeRemainingTextView;
	protected ProgressBar bar;
	protected ImageView image;
	
	/**
	 * Writes this state's text, and for most states an icon, into the widget fields; the item
	 * supplies speed, sizes, server or captcha where the state needs them.
	 */
	public abstract void createView(AdaActivity activity, items.DownloadItem downloadItem);	
	public abstract void onClick(items.DownloadItem downloadItem, AdapterView<?> parent, View v,int filePosition, long id);
	/**
	 * Used to tell failure states apart from active or neutral ones; cancelled counts as an error
	 * here.
	 */
	public abstract boolean isError();
	
	/**
	 * For example, getInstance(7) returns a StatusFinished whose code is 7, while 0, 10 or any
	 * other unmatched value returns null, so callers must handle null.
	 */
	public static Status getInstance(int status) {
		Status s = null;
		
		if(status == STATUS_DOWNLOADING) s = new StatusDownloading();
		else if(status == STATUS_PAUSED) s = new StatusPaused();
		else if(status == STATUS_CANCELLED) s = new StatusCancelled();
		else if(status == STATUS_CONNECTION_ERROR) s = new StatusConnectionError();
		else if(status == STATUS_SDCARD_ERROR) s = new StatusSDCardError();
		else if(status == STATUS_FILE_NOT_FOUND) s = new StatusFileNotFoundError();
		else if(status == STATUS_FINISHED) s = new StatusFinished();
		else if(status == STATUS_LIMIT_REACHED) s = new StatusLimitReachedError();
		else if(status == STATUS_REQUEST_CAPTCHA) s = new StatusRequestCaptcha();
		
		else s = null;
		
		// The code is stored only on a real instance, which keeps getCode consistent with the
		// subclass chosen.
		if(s != null) s.setCode(status);
		
		return s;
	}
	
	/**
	 * True only for code 1. A paused state (2) or a finished one (7) returns false, as does an
	 * instance whose code was never set.
	 */
	public boolean canDownload() {
		return (getCode() == STATUS_DOWNLOADING);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
	public TextView getFileDataTextView() {
		return fileDataTextView;
	}
	
	public void setFileDataTextView(TextView fileDataTextView) {
		this.fileDataTextView = fileDataTextView;
	}
	
	public TextView getFileSpeedTextView() {
		return fileSpeedTextView;
	}
	
	public void setFileSpeedTextView(TextView fileSpeedTextView) {
		this.fileSpeedTextView = fileSpeedTextView;
	}
	
	public TextView getFileTimeRemainingTextView() {
		return fileTimeRemainingTextView;
	}
	
	public void setFileTimeRemainingTextView(TextView fileTimeRemainingTextView) {
		this.fileTimeRemainingTextView = fileTimeRemainingTextView;
	}
	
	public ProgressBar getBar() {
		return bar;
	}
	
	public void setBar(ProgressBar bar) {
		this.bar = bar;
	}
	
	public ImageView getImage() {
		return image;
	}
	
	public void setImage(ImageView image) {
		this.image = image;
	}
}
