/*
 * Declares a class with no fields or methods in the status package.
 */
package status;

public class DownloadItem {

}
