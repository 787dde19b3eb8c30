/*
 * Sends empty message 0 to the activity's handler every 500 ms until its thread is interrupted.
 */
package com.elvitec;

public class UpdaterRunnable implements Runnable{

	private AdaActivity activity;
	
	public UpdaterRunnable(AdaActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		 
		  try {
			while (true){					
				
				Thread.sleep(500);
				activity.handler.sendEmptyMessage(0); 				
		    }
		  } catch (InterruptedException e) {

		  }  
	  
	 }
}
