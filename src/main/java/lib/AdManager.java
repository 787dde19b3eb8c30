package lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Places an AdMob banner at the bottom of the layout whose id is mainLayout in the given activity.
 * adView stays null until loadAd or setAdView runs, so hideAd and getAdView depend on one of them
 * being called first.
 */
public class AdManager {
	private Activity activity;
	private String code;
	private AdView adView;
	private AdSize size;
	private int mainLayout;
	private boolean debugging = false;
	private boolean linearLayout = false;
	
	/**
	 * Constructor
	 * 
	 * @param activity The activity where the ads will be shown
	 * @param mainLayout Id of the main layout for the view
	 * @param code Your AdMob code for the view
	 * @param size The desired ad size
	 */
	public AdManager(Activity activity, int mainLayout, String code, AdSize size){
		this.activity = activity;
		this.mainLayout = mainLayout;
		this.code = code;
		this.size = size;
	}
	
	/**
	 * Constructor
	 * The default ad size added is SMART_BANNER
	 * 
	 * @param activity The activity where the ads will be shown
	 * @param mainLayout Id of the main layout for the view
	 * @param code Your AdMob code for the view
	 */
	public AdManager(Activity activity, int mainLayout, String code){
		// SMART_BANNER is used when no size is given.
		this(activity, mainLayout, code, AdSize.SMART_BANNER);
	}
	
	/**
	 * Loads an ad using the activity, the mainLayout id and the AdMob code
	 */
	public void loadAd(){
		// A new AdView is built and added on every call, so each call adds another banner to the
		// layout. size and code are read here, so changing them only affects the next call.
		adView = new AdView(activity, size, code);  
        // Add the ad view to the activity's layout  
        if(isLinearLayout())
        	loadAdFromLinearLayout();
        else{
        	// The cast requires mainLayout to be a RelativeLayout unless setLinearLayout(true) was
        	// called before loadAd.
        	RelativeLayout relativeLayout = (RelativeLayout)activity.findViewById(mainLayout);  
        	RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(  
	                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
        	// Aligning to the parent bottom together with bottom gravity keeps the banner below
        	// the other children.
        	relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	relativeLayout.setGravity(Gravity.BOTTOM);
        	relativeLayout.addView(adView, relativeParams);  
        	relativeLayout.invalidate();  
        	// Initiate a generic request to load it with an ad
        	AdRequest details = new AdRequest();
        	addTestDevices(details);
        	adView.loadAd(details);
        }
	}
	
	/**
	 * LinearLayout variant of loadAd. The banner is appended after the existing children, and
	 * bottom gravity pushes the group to the bottom edge.
	 */
	private void loadAdFromLinearLayout(){
		LinearLayout linearLayout = (LinearLayout)activity.findViewById(mainLayout);  
    	LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(  
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
    	linearLayout.setGravity(Gravity.BOTTOM);
    	linearLayout.addView(adView, linearParams);  
    	linearLayout.invalidate();  
    	// Initiate a generic request to load it with an ad
    	AdRequest details = new AdRequest();
    	addTestDevices(details);
    	adView.loadAd(details);
	}
	
	/**
	 * Test devices are added only while debugging is on, so setDebugging must be called before
	 * loadAd to take effect.
	 */
	private void addTestDevices(AdRequest details){
		if(isDebugging()){
        	details.addTestDevice(AdRequest.TEST_EMULATOR);
        	details.addTestDevice("TEST_DEVICE_ID_1");
    		details.addTestDevice("TEST_DEVICE_ID_2");
    		details.addTestDevice("TEST_DEVICE_ID_3");
        }
	}
	
	/**
	 * Hides the ad from the view
	 */
	public void hideAd(){
		// Only a visible banner is changed. GONE also frees the space the banner used in the
		// layout.
		if(adView.getVisibility() == View.VISIBLE)
			adView.setVisibility(View.GONE);
	}
	
	// Get & Set
	public AdView getAdView() {
		return adView;
	}
	public void setAdView(AdView adView) {
		this.adView = adView;
	}
	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	public AdSize getSize() {
		return size;
	}
	public void setSize(AdSize size) {
		this.size = size;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getMainLayout() {
		return mainLayout;
	}
	public void setMainLayout(int mainLayout) {
		this.mainLayout = mainLayout;
	}
	public boolean isDebugging() {
		return debugging;
	}
	public void setDebugging(boolean debugging) {
		this.debugging = debugging;
	}
	public boolean isLinearLayout() {
		return linearLayout;
	}
	public void setLinearLayout(boolean linearLayout) {
		this.linearLayout = linearLayout;
	}
}
