/*
 * Builds and refreshes the list of completed files shown in one tab. It reads the activity's
 * current directory, sorts the entries with a comparator chosen from preferences, drops any entry
 * the activity's database still lists as downloading, and binds the result to a ListView. A tap
 * opens a file, and a long press offers a menu that leads to extracting, renaming, deleting,
 * sharing or a properties dialog. update does nothing until createView has stored the view.
 * lastFiles keeps the last bound list so hasUpdates can compare counts.
 */
package com.elvitec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import collections.DownloadingsCollection;

import com.lannedor.R;

import comparators.ComparatorFileDateAsc;
import comparators.ComparatorFileDateDesc;
import comparators.ComparatorFileNameAsc;
import comparators.ComparatorFileNameDesc;
import comparators.ComparatorFileSizeAsc;
import comparators.ComparatorFileSizeDesc;
import comparators.ComparatorFoldersBottom;
import comparators.ComparatorFoldersTop;

import interfaces.OnExtractFinishedListener;
import interfaces.Viewable;

import items.AdaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import lib.Bytes;
import lib.Drawer;
import lib.FilesUtilities;
import lib.Utilities;

import org.apache.commons.lang3.StringUtils;

import utilities.ExtractManager;

public class FinishedViewable implements Viewable{

	private FinishedBaseAdapter adapter;
	private View view;
	/**
	 * Newest first by default. update replaces it whenever the SortBy preference holds one of the
	 * three known values, so a value passed to setComparator lasts only until then.
	 */
	private Comparator<File> comparator = new ComparatorFileDateDesc();
	/**
	 * Only the size of this list is read, in hasUpdates.
	 */
	private ArrayList<AdaFile> lastFiles = new ArrayList<AdaFile>();
	
	private AdaActivity activity;
	
	public FinishedViewable(AdaActivity activity) {
		this.activity = activity;
	}	
	
	/**
	 * Rebuilds the filtered list from disk and reports a change only when the entry count differs.
	 * A rename, or one file swapped for another, leaves the count equal and reads as no update.
	 */
	public boolean hasUpdates(){
		
		ArrayList<AdaFile> files = getFinishedFiles();
		
		return lastFiles.size() != files.size();
	}
	
	/**
	 * Each call installs a fresh FinishedManager on the activity, rebuilds the list, and wires a
	 * new adapter and new listeners onto the same ListView.
	 */
	public void update(){
		if(view != null){
			activity.setFinishedManager(new FinishedManager(activity));
			
			setComparatorFromPreferences();
			
			ArrayList<AdaFile> files = getFinishedFiles();
			
			// This is the same list object that is sorted by folder below, so lastFiles ends up in
			// that order too.
			lastFiles = files;
			
			// "1" keeps the plain comparator order, "2" moves folders to the top, and any other
			// value moves them to the bottom. Collections.sort is stable, so each group keeps the
			// comparator order.
			String sortFolders = Utilities.getPreference(activity, "sort_folders_list", "1");
			if(!sortFolders.equals("1")){
				if(sortFolders.equals("2"))
					Collections.sort(files, new ComparatorFoldersTop());
				else Collections.sort(files, new ComparatorFoldersBottom());			
			}
			
			
			adapter = new FinishedBaseAdapter(activity, files);
			
			ListView listView = (ListView) view.findViewById(R.id.fileList);
			
			// Held in a final local so the anonymous scroll listener refers to the adapter built
			// on this call.
			final FinishedBaseAdapter finalAdapter = adapter;
			
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// True while the list is flinging or being dragged, false once it is idle.
					finalAdapter.setScrolling(scrollState != SCROLL_STATE_IDLE);
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					
				}
			});
			
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                        int position, long id) {
	                
	            	// The clicked position is used as an index into the activity's FinishedManager
	            	// files, not into the adapter's list.
	            	AdaFile fileItem = activity.getFinishedManager().getFiles().getFromPosition(position);
	            	
	                fileItem.open(activity);
	                
	            }		
	         });
			
			listView.setLongClickable(true);
			
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					AdaFile fileItem = activity.getFinishedManager().getFiles().getFromPosition(position);
					
					showLongOptions(fileItem);
					
					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
				
			 });
			
			// Clears checked state on the manager created at the start of this call.
			activity.getFinishedManager().unCheckAll();
		}
	}

	/**
	 * The menu has a fixed order: open first, then "extract here" only when ExtractManager accepts
	 * the file, then rename, delete, share and properties. Because the extract entry may be
	 * absent, every choice after index 0 is matched by its label text, not by its position.
	 */
	private void showLongOptions(final AdaFile file) {
		ArrayList<CharSequence> list = new ArrayList<CharSequence>();
		
		if(file.isDirectory())
			list.add(activity.getString(R.string.open_folder));
		else list.add(activity.getString(R.string.open_file));
		
		if(ExtractManager.canExtract(activity, file))
			list.add(activity.getString(R.string.extract_here));
		
		list.add(activity.getString(R.string.rename));
		list.add(activity.getString(R.string.delete));
		list.add(activity.getString(R.string.share));
		list.add(activity.getString(R.string.properties));
		
		// Copied into an array for setItems. It is final so the click listener can compare labels
		// against it.
		final CharSequence[] options = new CharSequence[list.size()];
		int i = 0;
		for(CharSequence cs: list){
			options[i++] = cs;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(options, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 is always the open entry, whether its label says folder or file.
					if(which == 0)
						file.open(activity, true);
					else if(options[which].equals(activity.getString(R.string.extract_here))){
						extract(file);
					}
					else if(options[which].equals(activity.getString(R.string.rename))){
						showRenameDialog(file);
					}
					else if(options[which].equals(activity.getString(R.string.delete))){
						deleteFile(file);
					}
					else if(options[which].equals(activity.getString(R.string.share))){
						shareFile(file);
					}
					else if(options[which].equals(activity.getString(R.string.properties))){
						showPropertiesDialog(file);
					}
				}
		});
		
		AlertDialog alert = builder.create();

		alert.show();		
	}

	/**
	 * Prefills the box with the current name and renames the file inside the same parent folder.
	 */
	private void showRenameDialog(final File file){
		
		AlertDialog.Builder folderDialog = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.rename_dialog, null);
        folderDialog.setView(dialogLayout);

        final EditText editName = (EditText) dialogLayout.findViewById(R.id.rename);
        
        editName.setText(file.getName());
        
		folderDialog
		.setIcon(android.R.drawable.ic_menu_edit)
		.setTitle(R.string.insert_name)
		.setPositiveButton(R.string.rename,  new DialogInterface.OnClickListener() {
	  	public void onClick(DialogInterface dialog, int whichButton) {
	    	  
	    	  File newFile = new File(file.getParent(),editName.getText().toString());	  
  		    				
  		  		// A free target name is renamed to at once, and then the list is refreshed.
  		  		if(!newFile.exists()){
  		  			file.renameTo(newFile);
  		  			update();
  		  			
  		  		}
	    	  	else{
	    	  		// An existing target is still accepted when it matches the current name apart
	    	  		// from letter case, for example "Photo.jpg" to "photo.JPG". Any other clash
	    	  		// shows an error and reopens this dialog for the same file.
	    	  		if(!newFile.getName().toLowerCase(Locale.US).equals(file.getName().toLowerCase(Locale.US))){		  
	    	  			Utilities.msg(activity, activity.getString(R.string.error_already_file_with_name));
			  					
	    	  			showRenameDialog(file);
	    	  		}
	    	  		else {
	    	  			file.renameTo(newFile);
	    	  			update();	    	  			
	    	  		}
	    	  		
	    	  	}	    	  
	      }
		});
		folderDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
		  }
		});
		AlertDialog alert = folderDialog.create();

		alert.show();		
	}
	
	/**
	 * The message holds an optional "can be extracted" line, then total size, type and path, each
	 * separated by a blank line. Type is the folder label for a directory and the extension for a
	 * file, and its line is left out when Utilities.isEmpty reports it empty.
	 */
	private void showPropertiesDialog(AdaFile file){
		String type;
		if(file.isDirectory())
			type = activity.getString(R.string.folder);
		else type = file.getExtension();
		
		String message = "";
		
		if(ExtractManager.canExtract(activity, file))
			message += activity.getString(R.string.can_be_extracted) + "\n\n";
		
		message += 
				activity.getString(R.string.total_size) + " " + Bytes.getString(file.length()) + "\n\n" + 
				(Utilities.isEmpty(type) ? "" : activity.getString(R.string.type) + " " + type + "\n\n") + 
				activity.getString(R.string.path) + " " + file.getPath();			
				
		Drawer.showDialog(activity, 
				file.getName(),
				message, 
				activity.getString(android.R.string.ok),
				file.getDrawable());
	}		
	
	/**
	 * Index 0 of R.array.open_zip_options opens the archive and index 1 extracts it. Any other
	 * index does nothing.
	 */
	public void showOpenZipDialog(final AdaFile file){
	
		Drawer.showListDialog(activity, R.array.open_zip_options, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){					
					file.open(activity, true);
				}
				else if(which == 1){
					extract(file);
				}				
			}
		});
		
	}
	
	/**
	 * Extracts the archive into a new folder beside it, named after the archive without its
	 * extension, with a numeric suffix if that name is taken. When ExtractManager reports the
	 * extraction finished, the list is refreshed.
	 */
	private void extract(final AdaFile file){
		// If getExtension gives "zip", "photos.zip" becomes "photos." and then, once the trailing
		// dot is cut, "photos". Only the extension at the end is removed.
		String folder = StringUtils.removeEnd(file.getName(), file.getExtension());
		
		String pathFolder;
		
		// If removing the extension leaves nothing, the archive's own path is used. That path
		// already exists, so the loop below always adds a suffix to it.
		if(folder.equals(""))
			pathFolder = file.getPath();
		else{
			// Al extraer el archivo zip: "asd.asd.zip", el programa deberia extraerlo a la carpeta "asd.asd"
			// pero si analizo su extensión encuentro ".asd.zip", por tanto quito el ultimo punto si tiene
			if(folder.endsWith("."))
				folder = folder.substring(0, folder.length()-1);
			
			pathFolder = file.getParent() + "/" +
					folder;	
		}
		
		File directory = new File(pathFolder);
		int i = 0;
		boolean existe = false;
		// Tries " (1)", " (2)" and so on until a free name is found. For example, with "photos"
		// and "photos (1)" already present, the loop stops at i = 2.
		while(directory.exists()){
			i++;
			existe = true;
			directory = new File(pathFolder + " (" + i + ")");
		}
		
		// Gives pathFolder the same suffix as directory, so ExtractManager targets the folder that
		// mkdirs creates.
		if(existe)
			pathFolder += " (" + i + ")";	
		
		// Crea el directorio antes de comenzar a extraer los archivos
		// de lo contrario justo después de comenzar se llama a un metro update::FinishedViewable()
		// que comprueba si hay algún archivo más que el número de archivos anteriores (para saber 
		// si hay que actualizar la la vista) y aquí se creará después.
		directory.mkdirs();
		
		// Extraigo en esta misma actividad, pasándole el directorio donde extraer el .zip
		OnExtractFinishedListener listener = new OnExtractFinishedListener() {			
			
			@Override
			public void extractFinished() {
				FinishedViewable.this.update();
			}
		};		
		
		new ExtractManager(activity).setOnExtractFinishedListener(listener).extract(file,pathFolder);	
	}
	
	public void shareFile(AdaFile file){
		final Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		i.setType(file.getMimetype());
		activity.startActivity(Intent.createChooser(i, activity.getResources().getText(R.string.share)));
	}
	
	public void deleteFile(AdaFile item){
		// No update is called here, so a deleted entry stays on screen until the next refresh.
		FilesUtilities.deleteRecursive(item);				
	}
	
	/**
	 * Lists the activity's current directory, wraps each entry as an AdaFile and applies the
	 * current comparator. It then removes the files the database reports as downloading in that
	 * folder.
	 */
	private ArrayList<AdaFile> getFinishedFiles(){
		ArrayList<File> filesAux = FilesUtilities.getFilesInFolder(activity.getDirectory());		

		ArrayList<AdaFile> files = new ArrayList<AdaFile>();
		
		for(File f: filesAux)
			files.add(new AdaFile(f.getParent(), f.getName()));
		
		// Ordena los archivos con el comparador actual
		try{
			// Any exception from sorting is ignored, and the method carries on with the list as it
			// stands.
			Collections.sort(files, comparator);
		}catch(Exception e){
			
		}
		
		// Quita de la lista de archivos finalizados aquellos archivos que aun se encuentran siendo 
		// descargados
		try{
			// If this lookup or the loop throws, the exception is ignored. Entries removed so far
			// stay removed, and the rest are returned unfiltered.
			DownloadingsCollection d = activity.getDb().getDownloadingItemsFromFolder(activity.getDirectory());
			Iterator<AdaFile> i = files.iterator();
	        while(i.hasNext())
	        	if(d.containsFile(i.next())) i.remove();
			
			return files;
		}catch(Exception e){}
		
		return files;
	}
	
	/**
	 * Any SortOrder other than "SortOrderAsc" means descending. A SortBy other than date, name or
	 * size leaves the current comparator unchanged. The defaults give newest first.
	 */
	private void setComparatorFromPreferences(){
		String sortBy = Utilities.getPreference(activity, "SortBy", "SortByDate");
		String sortOrder = Utilities.getPreference(activity, "SortOrder", "SortOrderDesc");
		
		if(sortBy.equals("SortByDate")){
        	if(sortOrder.equals("SortOrderAsc")){
        		comparator = new ComparatorFileDateAsc();
	    	}
        	else comparator = new ComparatorFileDateDesc();
		}
        else if(sortBy.equals("SortByName")){
        	if(sortOrder.equals("SortOrderAsc")){
        		comparator = new ComparatorFileNameAsc();	    		
	    	}
        	else comparator = new ComparatorFileNameDesc();	    		
	    	
		}
		else if(sortBy.equals("SortBySize")){
        	if(sortOrder.equals("SortOrderAsc")){
        		comparator = new ComparatorFileSizeAsc();	    		
	    	}
        	else comparator = new ComparatorFileSizeDesc();	    		
	    	
		}
	}

	/**
	 * The view is stored before update runs, because update returns early while view is null.
	 */
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.files_listview, null);
				
		update();
		
		return view;
	}

	@Override
	public View getView() {
		return view;
	}
	
	public Comparator<File> getComparator() {
		return comparator;
	}

	public void setComparator(Comparator<File> comparator) {
		this.comparator = comparator;
	}
	
	/**
	 * Does nothing until update has built an adapter.
	 */
	public void notifyDataSetChanged(){
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
}
