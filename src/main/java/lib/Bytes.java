package lib;

import java.text.DecimalFormat;

/**
 * Holds a byte count and formats it by dividing in steps of 1024, labelled with the prefixes in
 * PREFIXS.
 */
public class Bytes {
	private double bytes;
	//Strings
	public static final String[] PREFIXS = new String[] {"B", "KB", "MB","GB", "TB", "PB", "EB", "ZB", "YB"};
	public static final int MAX_VALUE_TO_STRING = 1000;
	public static final String DECIMAL_FORMAT = "#.##";
	
	/**
	 * Constructor.
	 * 
	 * @param bytes Number of bytes to represent
	 */
	public Bytes(double bytes){
		setBytes(bytes);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param bytes Number of bytes to represent as String
	 */
	public Bytes(String bytes){
		// Double.valueOf throws NumberFormatException for text that is not a number.
		this(Double.valueOf(bytes));
	}
	
	/**
	 * Returns the string representation of the bytes passed.
	 * 
	 * @param maxValueToString The maximum value for which the method will show the number in a lower prefix. iE: at 1000 the method will show 1000 B instead of 1 KB
	 * @param decimalFormat The format for the decimal numbers
	 * @return Example: 256 KB
	 */
	public static String getString(double bytes, int maxValueToString, String decimalFormat){
		int pref = 0;
		// Negative counts are shown as 0 B.
		bytes = bytes < 0 ? 0 : bytes;
		// The value is divided while it exceeds the limit. With the limit 1000, 1000 stays "1000
		// B", 1001 becomes "0.98 KB" and 262144 becomes "256 KB".
		while(bytes > maxValueToString){
			bytes /= 1024; pref++;
		}
		DecimalFormat df = new DecimalFormat(decimalFormat);
		String string = df.format(bytes);
		// pref counts the divisions and picks the label, so it must stay below PREFIXS.length.
		return string += " " + PREFIXS[pref];
	}
	
	/**
	 * Returns the string representation of the bytes passed.
	 * 
	 * @param maxValueToString The maximum value for which the method will show the number in a lower prefix. iE: at 1000 the method will show 1000 B instead of 1 KB
	 * @return Example: 256 KB
	 */
	public static String getString(double bytes, int maxValueToString){
		return getString(bytes, maxValueToString, DECIMAL_FORMAT);
	}
	
	/**
	 * Returns the string representation of the bytes passed.
	 * 
	 * @return Example: 256 KB
	 */
	public static String getString(double bytes){
		return getString(bytes, MAX_VALUE_TO_STRING);
	}
	
	/**
	 * Returns the string representation of the bytes.
	 * 
	 * @param maxValueToString The maximum value for which the method will show the number in a lower prefix. iE: at 1000 the method will show 1000 B instead of 1 KB
	 * @return Example: 256 KB
	 */
	public String toString(int maxValueToString){
		return getString(getBytes(), maxValueToString);
	}
	
	/**
	 * Returns the string representation of the bytes.
	 * 
	 * @return Example: 256 KB
	 */
	@Override
	public String toString(){
		return toString(MAX_VALUE_TO_STRING);
	}
	
	/**
	 * Each larger unit divides the one below it by 1024 again, so getMegaBytes() is bytes /
	 * 1048576.
	 */
	public double getKiloBytes(){
		return bytes / 1024;
	}
	
	public double getMegaBytes(){
		return getKiloBytes() / 1024D;
	}
	
	public double getGigaBytes(){
		return getMegaBytes() / 1024D;
	}
	
	public double getTeraBytes(){
		return getGigaBytes() / 1024D;
	}
	
	public double getPetaBytes(){
		return getTeraBytes() / 1024D;
	}
	
	public double getExaBytes(){
		return getPetaBytes() / 1024D;
	}
	
	public double getZettaBytes(){
		return getExaBytes() / 1024D;
	}
	
	public double getYottaBytes(){
		return getZettaBytes() / 1024D;
	}
	
	//Get & Set
	public double getBytes() {
		return bytes;
	}

	public void setBytes(double bytes) {
		this.bytes = bytes;
	}
}
