package gr.prisazo;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetChecker {
	private static Context context;
	
	public NetChecker(Context context){
		// The context is static and shared: constructing any NetChecker sets it for the static
		// isOnline and checkNet too. Those need one built first.
		NetChecker.context = context;
	}
	
	/**
	 * Check for internet connection
	 * 
	 * @return 	TRUE if connection is present, otherwise FALSE
	 */	
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    public boolean isOnline2() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean netInfo=false;
        try{
        	// getActiveNetworkInfo returns null with no network; the caught exception then leaves
        	// false.
        	netInfo = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }catch(Exception err){}
        return netInfo;
    }
    
    public enum NetStatus {
        NONET, FAULTYURL, NETOK, CONN_MISSING;
    }

    /**
     * Check to see if there is an Internet connection
     * and if so, if the URL returns any data.
     *
     * @return  The status of the internet connection
     */
    public static NetStatus checkNet() {
         // With no active network, no connection is attempted.
         if (!isOnline()) {
             return NetStatus.CONN_MISSING;
         }

         // check URL

         try {
             URL url = new URL("http://www.google.com");
             // This does network I/O, so on newer Android it must not run on the main thread.
             HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
             urlc.setConnectTimeout(5000);   // set timeout to 5 seconds

             urlc.connect();

             if (urlc.getResponseCode() == 200) {
                 return NetStatus.NETOK;
             } 
         } catch (MalformedURLException e1) {
             return NetStatus.FAULTYURL;
         } catch (IOException e) {
             return NetStatus.NONET;
         }
         return NetStatus.FAULTYURL;
    }
    
    /**
     * Public method to access internet connection status.
     *
     * @return  true if connection is possible
     */
    public static boolean hasInternetAccess() {
         switch(checkNet()) {
             case NONET:         
            	 return false;
             case NETOK:         
            	 return true;
             case FAULTYURL:     
            	 return false;
             case CONN_MISSING:  
            	 return false;
         }
    return false;
    }
 }
