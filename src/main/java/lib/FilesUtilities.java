package lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipFile;

/**
 * fileCount is shared static state. Each getFileCount call resets it, so two counts must not run
 * at the same time.
 */
public class FilesUtilities {
	private static int fileCount = 0;
	
	/**
	 * Gets all the files in a folder.
	 * Does not load the images.
	 * 
	 * @param path Folder path
	 * @return An ArrayList<File> with all the files in the folder 
	 */
	public static ArrayList<File> getFilesInFolder(String path){
		ArrayList<File> fileList = new ArrayList<File>();
    	try{
    		File f = new File(path);
    		// mkdirs creates the folder if it is missing, so listing a path that does not exist
    		// returns an empty list and leaves the folder behind.
    		f.mkdirs();
    		// listFiles returns null when the path cannot be listed. The loop then throws, and the
    		// empty catch returns an empty list.
    		File[] filesInFolder = f.listFiles();
    		for (File file : filesInFolder) {
    			fileList.add(file);
    		}
    	} catch(Exception e){}
    	return fileList;
	}
	
	/**
	 * Opens a file using an external intent.
	 * 
	 * @param context The context
	 * @param file The file to open
	 */
	public static void openFile(Context context, File file){
    	String mimetype = getMimetype(file);
    	Intent intent = new Intent();
    	intent.setAction(android.content.Intent.ACTION_VIEW);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.setDataAndType(Uri.fromFile(file), mimetype);
    	context.startActivity(intent);
	}
	
	/**
	 * Gets the MIME type of a file.
	 * 
	 * @param file The file
	 * @return String with the MIME type of the file
	 */
	public static String getMimetype(File file){
    	String filename = file.getName();
    	String extension = FilesUtilities.getExtension(filename);
    	// Files without an extension have no leading dot to strip
    	String extToQuery = extension.startsWith(".") ? extension.substring(1) : extension;
    	return getMimetypeFromExtension(extToQuery);
	}
	
	/**
	 * Gets the MIME type of an extension.
	 * 
	 * @param extension The extension to query
	 * @return String with the MIME type of the file
	 */
	public static String getMimetypeFromExtension(String extension){
    	String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    	//If unknown or a unknown to Android extension then following...
    	if(mimetype == null){
    		if (extension.equals("flv"))
    			mimetype = "video/x-flv";
    		else if (extension.equals("mkv")) 
    			mimetype = "video/x-matroska";
    		else if (extension.equals("ogg"))
    			mimetype = "audio/ogg";
    		else if(extension.equals("srt") || extension.equals("log") || extension.equals("csv"))
    			mimetype = "text/plain";
    		else
    			mimetype = "*/*";
    	}
    	return mimetype;
	}
	
	/**
	 * Retrieves the extension of a file name, including the leading dot.
	 * 
	 * @param uri String to retrieve the extension of
	 * @return String with the extension, "" if there is none
	*/
	public static String getExtension(String uri){
		if(uri == null)
			return null;
		else{
			// Only the last dot counts: "backup.tar.gz" gives ".gz". A name with no dot gives "",
			// and a null name gives null.
			int dot = uri.lastIndexOf(".");
	   	   	return dot >= 0 ? uri.substring(dot) : "";
		}
	}
	
	/**
	 * Verifies if a file is a compressed file.
	 * The quick parameter selects between just confirming that
	 * the extension is the correct one or verifying that the
	 * file can be opened as a zip file.
	 * 
	 * @param file File to check
	 * @param quick True: only verifies the extension, False: checks if the file can be opened as a zip
	 */
	public static boolean isZipFile(File file, boolean quick){
		boolean isZip = false;
		
		if(!file.isDirectory()){
			if(quick){
				String extToQuery = FilesUtilities.getExtension(file.getName());
				// The quick check is case-sensitive, so "A.ZIP" is not treated as a zip.
				if(extToQuery.equals(".zip"))
					isZip = true;
			} else {
				try {
					// Any failure to open the file as a zip, including a missing file, leaves
					// isZip false.
					new ZipFile(file).close();
					isZip = true;
				} catch (Exception e) {}
			}
		}
				
		return isZip;
	}
	
	/**
	 *  Returns true if the uri given is a local uri.
	 *  Does not take in consideration the 404 errors.
	 * 
	 * @param uri String uri
	 */
	public static boolean isLocal(String uri){
		return uri != null && !uri.startsWith("http") && !uri.startsWith("ftp") && !uri.startsWith("ssh");
	}
	
	/**
	 *  Deletes all the content in a folder recursively.
	 * 
	 * @param file File to delete or folder
	 * @return Returns true if all the content and folder has been deleted
	 */
	public static boolean deleteRecursive(File file){
		// Plain files and missing paths go straight to File.delete.
		if (!file.isDirectory())
			return file.delete();
	    else {
	        if (file.exists()){
	            File[] files = file.listFiles();
	            // A folder that cannot be listed returns true without deleting the folder itself.
	            if (files == null)
	                return true;
	            for (int i = 0; i < files.length; i++){
	            	if (files[i].isDirectory())
	            		deleteRecursive(files[i]);
	            	else
	            		files[i].delete();
	            }
	        }
	        // The result reflects only this final delete. It fails if any child could not be
	        // removed, because a folder must be empty to be deleted.
	        return file.delete();
	    }
	}
	
	/**
	 * Verifies if the uri passed leads to a media file recognized by Android.
	 * 
	 * Uri's must have format like EXTERNAL_CONTENT_URI + "/id"
	 * 
	 * @param uri The URI to verify
	 * @return True if the uri starts with an internal or external audio or video content URI
	 */
	public static boolean isMediaUri(final String uri) {
		// The test compares the text of the four MediaStore audio and video content URIs as
		// prefixes. A null uri throws.
		return uri.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString()) || uri.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()) ||
			uri.startsWith(MediaStore.Video.Media.INTERNAL_CONTENT_URI.toString()) || uri.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
	}
	
	/**
	 * Verifies the total size of a folder.
	 * 
	 * @param directory The directory
	 * @return The size of the directory in bytes 
	 */
	public static long folderSize(File directory) {
	    long length = 0;
	    File[] files = directory.listFiles();
	    if(files != null){
	    	for (File file : files) {
	    		// Anything that is not a regular file is recursed into. Unreadable folders add 0.
	    		if (file.isFile()) length += file.length();
	    		else length += folderSize(file);
	    	}
	    }
	    return length;
	}
	
	/**
	 * Calculates the number of files in this folder and subfolders.
	 * 
	 * @param file The folder to check
	 * @return Number of files
	 */
	public static int getFileCount(File file){
		// The counter must be reset here, because calculateFileCount only ever adds to it.
		fileCount = 0;
		calculateFileCount(file);
		return fileCount;
	}
	
	private static void calculateFileCount(File file){
		//If the passed file is a file, increase file count
		if(!file.isDirectory())
			fileCount++;
		else {
			//If the file is a folder, iterate to it recursively calculating number of files
			if(file.list() != null){
				for(String temp : file.list()){
					//construct the file structure
					File f = new File(file.getAbsolutePath() + File.separator + temp);
					//recursive call
					calculateFileCount(f);
				}
			}
		}
	}
}
