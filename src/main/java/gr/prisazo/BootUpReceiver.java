/*
 * Reads the run_on_startup flag from the private Settings preferences, true by default, and when
 * it is set launches main with an onBoot extra.
 */
package gr.prisazo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootUpReceiver extends BroadcastReceiver{

	private boolean onBoot = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			SharedPreferences prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
			onBoot = prefs.getBoolean("run_on_startup", true);
		}catch(Exception err){}
		
		if (onBoot){   
			  Intent mainIntent = new Intent(context, main.class);
			  mainIntent.putExtra("onBoot", onBoot);
			  // Needed to start an activity from a receiver's context, which has no task of its
			  // own.
			  mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  context.startActivity(mainIntent);      
		}
	}
}
