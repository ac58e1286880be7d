/*
 * Shows the owner of a looked-up number from two Intent extras: the number under gr.prisazo.tel
 * and a HashMap of server fields under gr.prisazo.SpecialValue. onCreate copies the fields into
 * instance strings and builds one address line, which the call and add-to-contacts actions then
 * read. Adding a contact first searches the contacts provider for the number. Before DONUT it
 * writes rows into the legacy Contacts tables, later it opens a prefilled insert-or-edit screen,
 * and if the number is already saved a dialog closes the activity.
 */
package gr.prisazo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.HashMap;

public class NumberOwn extends Activity{

    /**
     * Set once in onCreate from the extra; callnumber, addtocontacts and the duplicate check all
     * use this exact string.
     */
    public String number;//the telephone number
	private String name1, address, adr1, poli, tk, epag1, distr, nomos;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numberown);
        
        LinearLayout llad = (LinearLayout)findViewById(R.id.ll1);        
        // The number's TextView, looked up again below as tel, also serves as the call button.
        TextView btn_call = (TextView)findViewById(R.id.txt_tel);
        
        // Each key read below, tk, epag, distr and nomos included, must be in the map: a missing
        // one makes get return null and toString throw, so onCreate fails; empty strings are fine.
        HashMap m = (HashMap) this.getIntent().getExtras().get("gr.prisazo.SpecialValue");
        number = this.getIntent().getExtras().get("gr.prisazo.tel").toString();//the telephone number
        name1 = m.get("name").toString();
        adr1 = m.get("adr").toString();
        poli = m.get("poli").toString();
        tk = m.get("tk").toString();
        epag1 = m.get("epag").toString();
        distr = m.get("distr").toString();
        nomos = m.get("nomos").toString();
        // Empty parts drop out, but the comma and the space after the postcode stay, and a
        // non-empty distr ends in a line break: adr "Street 1", poli "Town", tk "12345", distr "",
        // nomos "Region" gives "Street 1,Town 12345 Region".
        address = (m.get("adr").toString().length() != 0 ? m.get("adr").toString():"")+","+ 
			(m.get("poli").toString().length() != 0 ? m.get("poli").toString():"")+
				(m.get("tk").toString().length() != 0 ? (" "+m.get("tk").toString()):"")+" "+  
			(m.get("distr").toString().length() != 0 ? (m.get("distr").toString()+"\n"):"")+  
			(m.get("nomos").toString().length() != 0 ? m.get("nomos").toString():"");
        
        btn_call.setOnClickListener(new View.OnClickListener() //The TextView click listener - call the number
        {
            @Override
            public void onClick(View v) {
                  callnumber();
            }
        });
        
        //find the textviews and put all results
        TextView name = (TextView)findViewById(R.id.txt_name);
        name.setText(name1);
        TextView tel = (TextView)findViewById(R.id.txt_tel);
        tel.setText(number);
        
        TextView epag = (TextView)findViewById(R.id.txt_occupation);
        // With no occupation the whole ll1 layout is hidden rather than showing an empty line.
        if (epag1.length() != 0){
        	epag.setText(epag1);
        }else{
        	llad.setVisibility(View.GONE);//if there isnt any occupation results, make the linear layout invisible
        }
        
        TextView adr = (TextView)findViewById(R.id.txt_address);
        adr.setText(address);
        
        AdView view = (AdView)findViewById(R.id.ad);
        //.... THIS IS THE AD FIELD
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.numberown_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Both menu items reuse the same actions as the tap on the number; anything else goes to
	    // the default handling.
	    switch (item.getItemId()) {
	    case R.id.call_number://call the number
	    	callnumber();
	        return true;
	    case R.id.add_tocontacts://save contact to contacts
	    	addtocontacts();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	    
	public void addtocontacts(){
	        if (!contactExists(getApplicationContext(), number)){
				// Below DONUT the contact is written directly: a person row in My Contacts, then
				// organisation, phone and postal rows under its URI.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT){
					 ContentValues personValues = new ContentValues();
					 personValues.put(Contacts.People.NAME, name1);
					 personValues.put(Contacts.People.STARRED, 0);
					           
					 Uri newPersonUri = Contacts.People.createPersonInMyContactsGroup(getContentResolver(), personValues);      
					 
					 // If the person row could not be created, none of the child rows are
					 // inserted.
					 if (newPersonUri != null) {
							 // Add a specific company
							 ContentValues organisationValues = new ContentValues();
							 Uri orgUri = Uri.withAppendedPath(newPersonUri,
							                       Contacts.Organizations.CONTENT_DIRECTORY);

							 organisationValues.put(Contacts.Organizations.COMPANY,
							                       epag1);
							 organisationValues.put(Contacts.Organizations.TYPE,
							                       Contacts.Organizations.TYPE_WORK);

							 getContentResolver().insert(orgUri, organisationValues);
						         

							 ContentValues mobileValues = new ContentValues();
							 Uri mobileUri = Uri.withAppendedPath(newPersonUri,
							                       Contacts.People.Phones.CONTENT_DIRECTORY);
								  
							 mobileValues.put(Contacts.Phones.NUMBER, number);
							 mobileValues.put(Contacts.Phones.TYPE,
							                       Contacts.Phones.TYPE_HOME);

							 getContentResolver().insert(mobileUri, mobileValues);
					 
							 ContentValues addressValues = new ContentValues();
							 Uri addressUri = Uri.withAppendedPath(newPersonUri,Contacts.People.ContactMethods.CONTENT_DIRECTORY);
							 // The postal row carries the whole address string, line break
							 // included, in a single DATA field.
							 addressValues.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
							 addressValues.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
							 addressValues.put(Contacts.ContactMethods.DATA, address);
							 
							 getContentResolver().insert(addressUri, addressValues);
					 }
				 }else{
					// From DONUT on nothing is written here; the system screen gets the fields as
					// extras and the user decides whether to save to a new or an existing contact.
					Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			
					intent.putExtra(ContactsContract.Intents.Insert.NAME, name1);
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
					intent.putExtra(ContactsContract.Intents.Insert.COMPANY, epag1);
					intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
			
					startActivity(intent);
				}
			}
	        else{
			    // The only button closes this activity as well as the dialog.
			    new AlertDialog.Builder(NumberOwn.this)
		        .setTitle("Υπάρχει ήδη")
		        .setMessage("Υπάρχει ήδη μια αποθηκευμένη επαφή με αυτό το νούμερο.")
		        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                NumberOwn.this.finish();
		            }
		        }).show();
	        }		
	}
	
	/**
	 * call the number
	 */
	public void callnumber(){
		// Any failure to start the call, such as a SecurityException without the CALL_PHONE
		// permission, is swallowed, so the tap does nothing.
		try{
	    	Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:"+number));
            startActivity(intent);
        }catch(Exception err){}		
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
    	// Before DONUT the raw number is appended to the legacy phones filter URI; later versions
    	// URI-encode it for PhoneLookup, so characters such as + or spaces survive in the path.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT){
    		lookupUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, number);
        	mPhoneNumberProjection = new String[] { Contacts.Phones._ID, Contacts.Phones.NUMBER, Contacts.Phones.DISPLAY_NAME };
        	cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
    	}else{
        	lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        	mPhoneNumberProjection = new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
        	cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
    	}
    	try {
    	    // A contact counts as existing when the lookup returns at least one row; the projected
    	    // columns are never read.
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
