package gr.prisazo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CallerID_Service extends Service{

    private TelephonyManager telephonyManager;
    private PhoneStateListener listener;
	private Context context;
	private TalkToServer server;
    private Toast toast;
    private volatile boolean stop = false;
    private int notification_id = 1;
    private final Handler handler = new Handler();
    
    @Override
    public void onCreate() {
        String url = getSharedPreferences("Settings", MODE_PRIVATE).getString("server_url", "https://lookup.example/android/index2.php");
		this.context = getApplicationContext();
		this.server = new TalkToServer(url);
    	
		telephonyManager = (TelephonyManager)
            getSystemService(Context.TELEPHONY_SERVICE);
		
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                 switch (state) {
                 case TelephonyManager.CALL_STATE_IDLE:
                	stop = true; 
                	break;
                 case TelephonyManager.CALL_STATE_RINGING:
                     // Numbers under 5 characters become empty and are skipped. So the prefix
                     // checks below never index past the end: substring(0,4) needs only 4
                     // characters.
                     String telephone = (incomingNumber == null || incomingNumber.length() < 5)? "" : incomingNumber;
                     if (telephone.length() != 0){
                     	
                     	// strip the +30 country code; other international numbers are left as they are
                     	if (telephone.substring(0,3).compareTo("+30") == 0){telephone = telephone.substring(3);}
                     	// strip a leading 30 country code
                     	else if (telephone.substring(0,2).compareTo("30") == 0){telephone = telephone.substring(2);}
                     	// strip the 0030 prefix
                     	else if (telephone.substring(0,4).compareTo("0030") == 0){telephone = telephone.substring(4);}
                     	
                     	// is it a greek telephone??
                     	if ((telephone.substring(0,1).compareTo("8") == 0) || (telephone.substring(0,1).compareTo("2") == 0)) {
                     		// Only numbers not already in the user's contacts are looked up on the
                     		// server.
                     		if (!contactExists(getApplicationContext(), telephone)){
    							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    							nameValuePairs.add(new BasicNameValuePair("i", telephone));
     							if (new NetChecker(getApplicationContext()).isOnline2()){//Check if network connection is present
     								// Clears any stop left by an earlier IDLE or OFFHOOK, so the
     								// toast loop for this call can run; one that comes during the lookup stays.
     								stop = false;
     								final String number = telephone;
     								// The lookup runs on its own thread; its answer is handled back on the main thread.
     								new Thread() { public void run() {
     								final HashMap infos = server.getResponse(nameValuePairs);
     								handler.post(new Runnable() { public void run() {
                     				
                     				// name, adr and poli must all be present, and name and adr
                     				// non-empty; poli may be empty.
                     				if (infos.get("name") != null && infos.get("adr") != null && infos.get("poli") != null
                     						&& (infos.get("name").toString().length() != 0) && (infos.get("adr").toString().length() != 0)){ // numbers exists in server's database
         								toast = Toast.makeText(context, infos.get("name").toString() + '\n' + infos.get("poli").toString(), Toast.LENGTH_LONG);
         								toast.setGravity( Gravity.BOTTOM, 0, 0);
         								// Runs on its own thread until IDLE or OFFHOOK sets stop,
         								// or for at most 1000 shows × 1850 ms ≈ 31 minutes.
         								fireLongToast(); // display the toast 1000 times or untill user picks up the phone

         								NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
         			            		int icon = R.drawable.icon;
         			            		CharSequence tickerText = "Αναγνωρίστηκε: "+infos.get("name").toString();
         			            		long when = System.currentTimeMillis();	
         			            		Notification notification = new Notification(icon, tickerText, when);
         			            		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
         			            		notification.defaults = notification.flags;
         			            		
         			            		Context context = getApplicationContext();
         			            		CharSequence contentTitle = infos.get("name").toString();
         			            		CharSequence contentText = number;
         		
 			            	    		Intent notificationIntent = new Intent(CallerID_Service.this, NumberOwn.class);
 			            	    		notificationIntent.putExtra("gr.prisazo.tel", number);
 			            	    		// The whole server map goes along; NumberOwn reads name,
 			            	    		// adr, poli, tk, epag, distr and nomos from it.
 			            	    		notificationIntent.putExtra("gr.prisazo.SpecialValue", infos);
 			            	    		// The request code equals the notification id, so each
 			            	    		// notification gets its own PendingIntent with its own
 			            	    		// extras.
 			            	    		PendingIntent contentIntent = PendingIntent.getActivity(CallerID_Service.this, notification_id, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
 			            	    		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
 			            	    		
 			            	    		// Post-increment: the first call uses id 1, and each later
 			            	    		// one gets a new id, so earlier notifications are not
 			            	    		// replaced.
 			            	    		mNotificationManager.notify(notification_id++, notification);
 			            	    	}
     								}}); }}.start();
     							}
                         	}
    					}              	
                     }//end of phone number greek parser
                     break;
                 case TelephonyManager.CALL_STATE_OFFHOOK: //Device call state: Off-hook. At least one call exists that is dialing, active, or on hold, and no calls are ringing or waiting.
                     stop = true;
                     break;
                 default:
                     break;

                 }
            }
        };
        try {
            // Listening starts once, in onCreate; onStart does nothing, so repeated starts add no
            // second listener.
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) { 
        }
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    @Override
    public void onDestroy() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onStart(Intent intent, int startid) {
	}
    
    private void fireLongToast() {
        Thread t = new Thread() {
            public void run() {
                try {
                  int count = 0;
                  // stop is written by the listener and read here on another thread.
                  while (!stop && (count < 1000)) {
                      toast.show();
                      sleep(1850);
                      ++count;
                  }
                } catch (Exception e) {
                }
            }
        };
        t.start();
    }
    
    /**
     * 
     * Check if a number exists in user's contacts.
     * Works in all versions of android
     * 
     * @param context 		The application context
     * @param number 		The number to check
     * @return Boolean 		Returns true if contact exists otherwise false
     */
    @SuppressWarnings("deprecation")
	public boolean contactExists(Context context, String number) {
    	/// number is the phone number
    	Uri lookupUri;
    	String[] mPhoneNumberProjection;
    	Cursor cur;
    	// Older devices use the deprecated Contacts.Phones filter; others use PhoneLookup.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT){
    		lookupUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, number);
        	mPhoneNumberProjection = new String[] { Contacts.Phones._ID, Contacts.Phones.NUMBER, Contacts.Phones.DISPLAY_NAME };
        	cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
    	}else{
        	// The number becomes a path segment, so characters such as '+' must be URI-encoded.
        	lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        	mPhoneNumberProjection = new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
        	cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
    	}
    	try {
    	    // Any matching row counts as an existing contact.
    	    if (cur.moveToFirst()) {
       	        return true;
    	    }   
    	} finally {
    	    if (cur != null)
    	        cur.close();
    	}//close cursor regardless of what happens
    	return false;//didn't find the number in contacts
    }
}
