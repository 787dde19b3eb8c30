package lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * Contains dialog-related utilities for the UI
 */
public class Drawer {
	/**
	 * Shows a dialog with a custom message.
	 * 
	 * @param context The context
	 * @param title Title of the dialog
	 * @param message Message in the dialog body
	 * @param ok The text of button 1
	 * @param icon Int reference of the icon
	 */
	public static void showDialog(Context context, String title, String message, String ok, int icon){
		// Passing a null listener to the positive button means a tap only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setIcon(icon)
		.setMessage(message).setPositiveButton(ok, null).show();
	}
	
	/**
	 * Shows a dialog with a custom message.
	 * 
	 * @param context The context
	 * @param title Title of the dialog
	 * @param message Message in the dialog body
	 * @param ok The text of button 1
	 * @param icon Drawable of the icon
	 */
	public static void showDialog(Context context, String title, String message, String ok, Drawable icon){
		new AlertDialog.Builder(context).setTitle(title).setIcon(icon)
		.setMessage(message).setPositiveButton(ok, null).show();
	}
	
	/**
	 * Shows a dialog with a custom message.
	 * 
	 * @param context The context
	 * @param title Title of the dialog
	 * @param message Message in the dialog body
	 * @param ok The text of button 1
	 */
	public static void showDialog(Context context, String title, String message, String ok){
		// Without an icon, the platform info icon is used.
		showDialog(context, title, message, ok, android.R.drawable.ic_dialog_info);
	}
	
	/**
	 * Shows a dialog with a custom message.
	 * 
	 * @param context The context
	 * @param title Title of the dialog
	 * @param message Message in the dialog body
	 */
	public static void showDialog(Context context, String title, String message){
		// The button text comes from the platform "OK" string, so it follows the device language.
		showDialog(context, title, message, context.getString(android.R.string.ok));
	}
	
	/**
	 * Shows a dialog with a custom message.
	 * 
	 * @param context The context 
	 * @param message Message in the dialog body
	 */
	public static void showDialog(Context context, String message){
		// Without a title, the platform alert title string is used.
		showDialog(context, context.getString(android.R.string.dialog_alert_title), message);
	}
	
	/**
	 * Shows an error dialog.
	 * 
	 * @param context The context
	 * @param title Title of the dialog
	 * @param message Message in the dialog body
	 * @param ok The text of button
	 */
	public static void showErrorDialog(Context context, String title, String message, String ok){
		// Error dialogs always show the platform alert icon, whatever the caller passes.
		new AlertDialog.Builder(context).setTitle(title).setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(message).setPositiveButton(ok, null).show();
	}
	
	/**
	 * Shows an error dialog.
	 * 
	 * @param context The context
	 * @param titleR Ref of the title of the dialog
	 * @param messageR Ref of the message in the dialog body
	 * @param okR Ref of the text of button
	 */
	public static void showErrorDialog(Context context, int titleR, int messageR, int okR ){
		// All three ids are resolved before the dialog is built. An unknown id throws
		// Resources.NotFoundException, and in that case no dialog is shown.
		String title = context.getResources().getString(titleR);
		String message = context.getResources().getString(messageR);
		String ok = context.getResources().getString(okR);
		
		showErrorDialog(context, title, message, ok);
	}
	
	/**
	 * Shows an error dialog.
	 * 
	 * @param context The context
	 * @param titleR Ref of the title of the dialog
	 * @param messageR Ref of the message in the dialog body
	 */
	public static void showErrorDialog(Context context, int titleR, int messageR){
		// The button defaults to the platform "OK" string.
		showErrorDialog(context, titleR, messageR, android.R.string.ok);
	}
	
	/**
	 * Shows a list dialog.
	 * 
	 * @param context The activity
	 * @param items The string array of items to add to the list
	 * @param title Ref of the title of the dialog, 0 for none
	 * @param icon Ref of the drawable icon, 0 for none
	 * @param onClickListener On click listener
	 */
	public static void showListDialog(Context context, int items, int title, int icon, DialogInterface.OnClickListener onClickListener){
		// items must be the id of a string-array resource.
		CharSequence[] options = context.getResources().getStringArray(items);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 0 means "none" for both title and icon. Each one is set only when a nonzero id is given.
		if(title != 0)
			builder.setTitle(context.getString(title));
		if(icon != 0)
			builder.setIcon(context.getResources().getDrawable(icon));
		// The listener receives the index of the tapped entry in options. Tapping an entry also
		// closes the dialog.
		builder.setItems(options, onClickListener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows a list dialog.
	 * 
	 * @param context The activity
	 * @param items The string array of items to add to the list
	 * @param title Ref of the title of the dialog, 0 for none
	 * @param onClickListener On click listener
	 */
	public static void showListDialog(Context context, int items, int title, DialogInterface.OnClickListener onClickListener){
		showListDialog(context, items, title, 0, onClickListener);
	}
	
	/**
	 * Shows a list dialog.
	 * 
	 * @param context The activity
	 * @param items The string array of items to add to the list
	 * @param onClickListener On click listener
	 */
	public static void showListDialog(Context context, int items, DialogInterface.OnClickListener onClickListener){
		showListDialog(context, items, 0, onClickListener);
	}
}
