/*
 * Carries out one download on a worker thread. A Server lookup first may swap the stored URL for a
 * direct one. The file name is then made unique for a new download, and the bytes are streamed
 * into the download folder, resuming through an HTTP Range header when a partial file exists. Each
 * stage is reported as a Message to serviceItem.handler. The copy loop re-checks the download
 * status and the service connection on every chunk, so a pause, cancel or disconnect set elsewhere
 * stops it.
 */
package com.elvitec;

import android.os.Bundle;
import android.os.Message;

import items.DownloadItem;
import items.DownloadServiceItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import servers.Server;
import servers.ServerFileNotFoundException;
import servers.ServerFolderException;
import servers.ServerLimitReachedException;
import servers.ServerRequestCaptchaException;

import status.Status;

public class DownloadRunnable implements Runnable {

	/**
	 * 4 KiB read chunk, shrunk to the exact remaining size near the end.
	 */
	private static final int BUFFER_SIZE = 4 * 1024;
	public static String TAG             = "DownloadRunnable";
	
	private DownloadService service;
	private DownloadServiceItem serviceItem;
	private DownloadItem download;
	
	/**
	 * Set by prepareServers and read by errorOccurred. Only one catch runs, so at most one flag is
	 * true.
	 */
	private boolean serverFileNotFound = false;
	private boolean serverLimitReached = false;
	private boolean serverRequestCaptcha = false;
	private boolean downloadIsFolder = false;
	private boolean serverError = false;

	public DownloadRunnable(DownloadServiceItem serviceItem) {
		this.service = serviceItem.getService();
		this.serviceItem = serviceItem;
		this.download = serviceItem.getDownload();
	}
	
	private File getDownloadFolder() {
		return new File(download.getFolder());
	}
	
	
	/**
	 * Inserts " (aux)" before the last extension and joins the earlier parts without dots.
	 * "video.mp4" with aux 1 gives "video (1).mp4", and "a.b.zip" with aux 2 gives "ab (2).zip".
	 */
	private File getAlternativeFile(int aux) {
		File file = getDownloadFolder();
		if (file != null) {
			String[] filename = download.getFilename().split("\\.");
			String name = "";
			int size = filename.length;
			for (int i = 0; i < size - 1; i++) {
				name+= filename[i];
			}
			return new File(file, name + " (" + aux + ")." + filename[size-1]);
		}
		return null;
	}
	
	public void run() {
		File downloadFolder = getDownloadFolder();
		if (downloadFolder == null) {
			sendMessage(DownloadService.DOWNLOAD_ERROR);
		} else {
			
			// Must run before the file name check, because it may replace the URL and sets the
			// flags errorOccurred reads.
			prepareServers();
			if (!downloadIsFolder) {
				File file = new File(downloadFolder, download.getFilename());
				// Only a new download is renamed, trying suffixes 1, 2, … until a free name is
				// found. A resume keeps the existing file so it can append to it.
				if (file.exists() && serviceItem.isStartingDownload()) {		
					int aux = 1;
					while (file.exists()) {
						file = getAlternativeFile(aux);
						aux++;
					}							
					download.setFilename(file.getName());
				} 
				// START is sent before the error check, so the handler sees START even when a
				// server error follows.
				sendMessage(DownloadService.DOWNLOAD_START);
				if (!errorOccurred()) {					
					try {
						// A FileNotFoundException, which HttpURLConnection raises for missing
						// resources, is reported apart from every other failure.
						doDownload(file);
					} catch (FileNotFoundException e) {
						sendMessage(DownloadService.DOWNLOAD_FILE_NOT_FOUND);
					} catch (Exception e) {
						sendMessage(DownloadService.DOWNLOAD_ERROR);
					}	
				}
			}
		}
	}
	
	private void doDownload(File out) throws IOException {
		URL url = new URL(download.getUrl());
		
		URLConnection connection; // Open connection, following a redirect if there is one
		try {
			// Probe request that does not follow redirects. If there is no Location header or
			// anything fails, the original URL is used. A followed redirect is stored as the
			// download's URL for later resumes.
			HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
			ucon.setInstanceFollowRedirects(false);
			String location = ucon.getHeaderField("Location");
			ucon.disconnect();
			URL redirectUrl = new URL(location);
			connection = redirectUrl.openConnection();
			
			download.setUrl(redirectUrl.toString());
		} catch (Exception e) {
			connection = url.openConnection();
		}
			
		long total = 0;
		long totalLength;
		byte[] buffer = new byte[BUFFER_SIZE];
        
		if (out.exists()) {
			// For example, 3000 bytes on disk, 7000 bytes reported remaining and a stored length
			// of 10000 give totalLength 10000, so the download resumes at byte 3000.
			connection.setRequestProperty("Range", "bytes=" + out.length() + "-");
			total = out.length();
			// Existing bytes plus the remaining content length. If this exceeds the stored length,
			// the partial file is deleted and the count restarts from zero on a request without Range.
			totalLength = total + connection.getContentLength();
			if (totalLength > download.getLength()) {
                out.delete();
                connection = new URL(download.getUrl()).openConnection();
                totalLength = download.getLength();
                total = 0;
                sendMessage(DownloadService.DOWNLOAD_CANNOT_RESUME);
			}
			// Records the byte count the transfer starts from: the partial size, or 0 after a
			// restart.
			serviceItem.setLastDownloadLength(total);
		} else {
			totalLength = connection.getContentLength();
		}
		download.setLength(totalLength);

		BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
		// Appends unless this is a new download.
		BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(out, !serviceItem.isStartingDownload()));

		int count;
		try {
			while (download.getStatus().canDownload() && service.isConnected()) {
				// For example, with totalLength 10000 and total 8192, size is 1808, so the buffer
				// becomes 1808 bytes and no read goes past the expected end.
				int size = (int) (totalLength - total);
				if ((size < BUFFER_SIZE) && (size > 0)) {
					buffer = new byte[size];
				}
			
				count = input.read(buffer);
				// A count of zero or below means the stream ended.
				if (count <= 0) {
					break;
				}

				output.write(buffer, 0, count);
				total += count;

				// For example, 2048 of 8192 bytes gives a progress of 25.
				int progress = (int) (total * 100F / totalLength);
				sendMessage(DownloadService.DOWNLOAD_PROGRESS, progress);
				download.setDownloadedLength(total);			
			}
		} finally {
			// The streams are closed even when a read or write throws. The exception then
			// propagates to run.
			if (input != null) input.close();
			if (output != null) output.close();
		}

        // A cancelled download removes the partial file. A paused one reports it. A short transfer
        // reports an error.
        if (download.getStatus().getCode() == Status.STATUS_CANCELLED) {
			try {
				out.delete();
			} catch (Exception e) { }
        } else if (download.getStatus().getCode() == Status.STATUS_PAUSED) {
        	sendMessage(DownloadService.DOWNLOAD_PAUSED);
        } else if (total < totalLength) {
        	sendMessage(DownloadService.DOWNLOAD_ERROR);
        } else {
        	sendMessage(DownloadService.DOWNLOAD_FINISH);
        }
	}
	
	/**
	 * Returns true, and sends the matching message, when a server step failed. The limit flag is
	 * checked first, then file not found, captcha and general error. The folder case sends nothing
	 * here because prepareServers already reported it.
	 */
	private boolean errorOccurred() {
		boolean err = true;
		if (serverLimitReached) {
			sendMessage(DownloadService.DOWNLOAD_LIMIT_REACHED);
		} else if (serverFileNotFound) {
			sendMessage(DownloadService.DOWNLOAD_FILE_NOT_FOUND);			
		} else if (serverRequestCaptcha) {			
			sendMessage(DownloadService.DOWNLOAD_REQUEST_CAPTCHA);						
		} else if (serverError) {
			sendMessage(DownloadService.DOWNLOAD_ERROR);
		} else if (downloadIsFolder) {
			// nothing to do
		} else {
			err = false;
		}
		return err;
	}
	
	// Resolve servers
	private boolean prepareServers() {
		boolean success = true;
		
		// When no Server handles this download, the URL stays as it is and success stays true.
		Server server = Server.getInstance(service, download);
		if (server != null) {

	        try {
				String downloadUrl = server.getDownloadUrl();
				download.setUrl(downloadUrl);
			} catch (ServerFileNotFoundException e) {
				serverFileNotFound = true;
				success = false;
			} catch (ServerLimitReachedException e) {
				serverLimitReached = true;
				success = false;
			} catch (ServerRequestCaptchaException e) {
				serverRequestCaptcha = true;
				success = false;
			} catch (ServerFolderException e) {				
				downloadIsFolder = true;
				// Reported right away; run then skips the file transfer altogether.
				sendMessage(DownloadService.DOWNLOAD_IS_FOLDER);
				success = false;
			} catch (Exception e) { 
				serverError = true;
				success = false;
			}		
		}
		return success;
	}
	
	private void sendMessage(int status, int progress) {
		try {
			Bundle bundle = new Bundle();
			bundle.putInt(DownloadService.STATUS_KEY, status);
			// Only a progress message carries PROGRESS_KEY. Every other message has just STATUS_KEY.
			if (status == DownloadService.DOWNLOAD_PROGRESS) {
				bundle.putInt(DownloadService.PROGRESS_KEY, progress);
			}
			Message msg = new Message();
			msg.setData(bundle);
			// Any exception while building or sending is swallowed, so reporting never interrupts
			// the transfer.
			serviceItem.handler.sendMessage(msg);
		} catch (Exception e) { }
	}
	
	private void sendMessage(int status) {
		// Non-progress messages pass 0, which is never stored.
		sendMessage(status, 0);
	}
	
}
