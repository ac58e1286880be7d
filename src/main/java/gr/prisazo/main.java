/*
 * Looks up who owns a phone number. A 10-digit number is either typed into a search bar or picked
 * from a list of recent unnamed callers taken from the call log. It is sent as parameter "i"
 * through TalkToServer on a background thread, and the returned map is shown by starting the
 * NumberOwn activity. Results with a non-empty "name" are kept in an in-memory map keyed by
 * number, so a repeat lookup skips the network. onCreate must run first because it builds the
 * server client, cache, progress dialog and connectivity checker that every later handler uses.
 */
package gr.prisazo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class main extends ListActivity {
    private EditText searchbar;
    private TalkToServer server;
    /**
     * Result map of the lookup being displayed; it is set either from the cache or from a worker's
     * answer just before updateResultsInUi reads it.
     */
    private HashMap infos;
    // Cache of already looked-up numbers and their results
    private HashMap all;
    /**
     * Unknown call-log numbers backing the list; it survives across onResume calls and entries are
     * only ever added while the activity lives.
     */
    private Vector<String> vc;
    private ProgressDialog pd;
    private NetChecker n;
    /**
     * Most recent lookup thread; each new lookup replaces this reference without stopping an
     * earlier thread.
     */
    private Thread t;

    /**
     * Number of the current lookup; updateResultsInUi uses it as the cache key and as the extra
     * passed on.
     */
    private String tel;
    private Button btn;
    private Button btn1;
    private List<NameValuePair> nameValuePairs;

    /**
     * Set from the onBoot extra in onCreate and reloaded from preferences when the settings dialog
     * opens.
     */
    public boolean run_on_startup;
    private ToggleButton run_on_startup_toggle;
    private Dialog dialog_settings;


    /**
     * Created during construction on the main thread, so Runnables posted here from worker threads
     * run on the UI thread, where dialogs and activities may be touched.
     */
    final Handler mHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }
    };

    /**
     * With an empty search bar, the search key focuses the bar and raises the soft keyboard;
     * otherwise it triggers the same path as tapping the search button. Returning false tells the
     * framework that no search UI was started.
     */
    @Override
    public boolean onSearchRequested() {
        searchbar = (EditText) findViewById(R.id.searchbar);
        if (searchbar.getText().toString().length() == 0) {

            searchbar.requestFocus();
            InputMethodManager keyboard = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(searchbar, 0);

        } else {
            btn = (Button) findViewById(R.id.btnsearch);
            btn.performClick();
        }

        return false;
    }

    private boolean emfaniseAbout() {

        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception whatever) { }
        // Any failure of the version lookup leaves versionName null, so the title falls back to
        // "3".
        if (versionName == null)
            versionName = "3";

        // The message is HTML with anchors; the message TextView then gets LinkMovementMethod so
        // those anchors respond to taps.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("GR CallerID ver " + versionName)
                .setMessage(Html.fromHtml("<html>Δημιουργοί:<br><a href=\"http://twitter.com/#!/dev_one\">Παπαδάκης Κώστας</a><br>"
                        + "<a href=\"http://twitter.com/#!/dev_two\">Νικολάου Πέτρος</a><br><br><a href=\"mailto:contact@lookup.example\">contact@lookup.example</a><br>"
                        + "<br><a href=\"http://www.lookup.example\">http://www.lookup.example</a><html>"))
                .setIcon(R.drawable.icon)
                .setPositiveButton(R.string.btnclose, null)
                .show();
        // A zero dim amount plus the blur flag makes the activity behind the dialog blurred
        // instead of darkened.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

        // Returning true marks the menu item as handled.
        return true;
    }

    private void emfanise_rithmiseis() {

        dialog_settings = new Dialog(main.this);
        dialog_settings.setContentView(R.layout.settings_layout);
        dialog_settings.setTitle("Ρυθμίσεις");
        dialog_settings.show();


        // The toggle shows the stored flag, which defaults to true when the key was never saved;
        // if this throws, the toggle keeps its layout default.
        this.run_on_startup_toggle = (ToggleButton) dialog_settings.findViewById(R.id.toggleButton1);
        try {
            SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
            run_on_startup = settings.getBoolean("run_on_startup", true);
            run_on_startup_toggle.setChecked(run_on_startup);
        } catch (Exception e) {
        }

        btn1 = (Button) dialog_settings.findViewById(R.id.btn_save);

        // Saving writes the toggle state under "run_on_startup" with a synchronous commit; the
        // dialog closes even if the write throws.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("run_on_startup", run_on_startup_toggle.isChecked());
                    editor.commit();
                } catch (Exception e) {
                }

                dialog_settings.dismiss();
            }
        });

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater infl = getMenuInflater();
        infl.inflate(R.menu.main_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rval = false;
        // help returns the about dialog's true, settings opens the settings dialog, and any other
        // item goes to the framework.
        switch (item.getItemId()) {
            case R.id.help:
                rval = this.emfaniseAbout();
                break;
            case R.id.settings:
                rval = true;
                emfanise_rithmiseis();
                break;
            default:
                rval = super.onOptionsItemSelected(item);
                break;
        }
        return rval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Boolean onBoot = false;
        try {

            // getExtras returns null when the launching intent has no extras; the resulting
            // exception and a missing key both end with onBoot false.
            Bundle extras = getIntent().getExtras();

            onBoot = (Boolean) extras.get("onBoot");
            if (onBoot == null)
                onBoot = false;
        } catch (Exception e) {
            onBoot = false;
        }

        // A launch flagged onBoot sends the task to the background, so the app starts without
        // coming to the front.
        if (onBoot)
            moveTaskToBack(true);

        run_on_startup = onBoot;


        n = new NetChecker(getApplicationContext());
        // When offline at startup, the dialog's only button finishes the activity; the setup below
        // still runs while the dialog is up.
        if (n.isOnline2() == false) {

            new AlertDialog.Builder(main.this)
                    .setTitle("Σύνδεση με το Διαδίκτυο")
                    .setMessage("Αυτό το πρόγραμμα χρειάζεται σύνδεση στο διαδίκτυο για να λειτουργήσει σωστά. Πατήστε ΟΚ για έξοδος")
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            finish();

                        }
                    }).show();

        }

        // Starts CallerID_Service every time this activity is created.
        Intent a = new Intent(this, CallerID_Service.class);
        startService(a);

        // The lookup endpoint can be overridden by a "server_url" entry in the Settings
        // preferences; otherwise the built-in default is used.
        String URL = getSharedPreferences("Settings", MODE_PRIVATE).getString("server_url", "http://lookup.example/android/index2.php");
        server = new TalkToServer(URL);

        vc = new Vector<String>();
        all = new HashMap();

        // One progress dialog is reused for all lookups. It is shown at the start of each one and
        // hidden by updateResultsInUi or by the invalid-number dialog, and being cancelable it can
        // be closed with back while a request runs.
        pd = new ProgressDialog(this);
        pd.setMessage("Αναζήτηση... Μπορεί να διαρκέσει από 5 μέχρι 15 δευτ.");
        pd.setIndeterminate(true);
        pd.setTitle("");
        pd.setCancelable(true);

        searchbar = (EditText) findViewById(R.id.searchbar);
        btn = (Button) findViewById(R.id.btnsearch);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The progress dialog appears before validation, which is why the invalid-number
                // dialog's OK button hides it again.
                pd.show();

                // Only 10-digit numbers starting with 2 or 8 are looked up
                if ((searchbar.getText().toString().length()) != 10 || !checkIfNumber(searchbar.getText().toString()) || !(searchbar.getText().toString().startsWith("2") || searchbar.getText().toString().startsWith("8"))) {
                    // Examples: "2101234567" passes (10 characters, parses as a long, starts with
                    // 2), "6912345678" fails the prefix test, and "210123456" fails the length
                    // test.
                    new AlertDialog.Builder(main.this)
                            .setTitle("Μη έγκυρος αριθμός")
                            .setMessage("Το νούμερο που πληκτρολογήσατε δεν ειναι έγκυρο")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (pd.isShowing()) pd.hide();
                                }
                            }).show();
                } else {

                    // Connectivity is checked again for each search; being offline here shows the
                    // same finish-on-OK dialog as at startup.
                    if (n.isOnline2() == true) {
                        tel = searchbar.getText().toString();
                        nameValuePairs = new ArrayList<NameValuePair>();
                        // The number is sent as the single request parameter "i".
                        nameValuePairs.add(new BasicNameValuePair("i", tel));

                        // A cache hit reuses the stored map and updates the UI synchronously,
                        // without starting a thread.
                        if (all.get(tel) == null) {
                            // The number and its answer travel with this lookup: a later search may
                            // change tel and nameValuePairs before it ends.
                            final String number = tel;
                            final List<NameValuePair> ask = nameValuePairs;
                            t = new Thread() {
                                public void run() {
                                    // The network call runs on the worker thread; only the
                                    // handler-posted Runnable touches UI state and the shared
                                    // fields.
                                    final HashMap answer = server.getResponse(ask);
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            tel = number;
                                            infos = answer;
                                            mUpdateResults.run();
                                        }
                                    });
                                }
                            };

                            t.start();
                        } else {
                            infos = (HashMap) all.get(tel);
                            updateResultsInUi();
                        }


                    } else {
                        new AlertDialog.Builder(main.this)
                                .setTitle("Σύνδεση με το Διαδίκτυο")
                                .setMessage("Αυτό το πρόγραμμα χρειάζεται σύνδεση στο διαδίκτυο για να λειτουργήσει σωστά. Πατήστε ΟΚ για έξοδος")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        finish();

                                    }
                                }).show();

                    }
                }

            }

        });

    }

    /**
     * A result counts as found only when infos holds a non-empty "name". A null infos, a missing
     * key or an empty name all throw or leave r at 0, which shows the not-found dialog. A name of
     * five characters gives r = 5, so the map is cached and NumberOwn is started.
     */
    protected void updateResultsInUi() {

        if (pd.isShowing()) pd.hide();
        int r = 0;
        try {
            r = infos.get("name").toString().length();
        } catch (Exception any) {
        }
        if (r != 0) {
            // Only found results are cached, so a number that was not found is requested again
            // next time.
            all.put(tel, infos);


            Intent myIntent = new Intent();
            myIntent.setClassName("gr.prisazo", "gr.prisazo.NumberOwn");
            myIntent.putExtra("gr.prisazo.tel", tel);
            // The whole result map travels to NumberOwn as a Serializable extra, alongside the
            // number.
            myIntent.putExtra("gr.prisazo.SpecialValue", infos);

            startActivity(myIntent);
        } else
            new AlertDialog.Builder(this)
                    .setTitle("Δεν βρέθηκε")
                    .setMessage("Το νούμερο που αναζητήσατε δεν βρέθηκε")
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
    }

    /**
     * Runs after onCreate and each time the user returns, for example from NumberOwn, so the list
     * is refreshed from the call log and the search bar cleared. Any exception from reading the
     * call log is discarded.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            getCallLogPhoneNumberTolist();
        } catch (Exception e) {
        }
        searchbar.setText("");
    }

    private void getCallLogPhoneNumberTolist() {

        // Column order matters: index 0 is NUMBER and index 2 is CACHED_NAME, and both are read by
        // position below.
        String[] strFields = {
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.CACHED_NUMBER_TYPE
        };

        // Newest calls come first, so on the first fill the list follows the latest calls; numbers
        // found on later resumes are appended after existing entries.
        String strOrder = CallLog.Calls.DATE + " DESC";
        Cursor mCallCursor = this.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, null, null, strOrder);

        // Collect unknown (no cached contact name) 10-digit numbers starting with 2
        if (mCallCursor.moveToFirst()) {
            do {
                // A number is added when it has no cached contact name, is not already listed,
                // starts with 2 and is 10 characters long; the contains check also drops repeat
                // calls from the same number.
                if (mCallCursor.getString(2) == null && !vc.contains(mCallCursor.getString(0)) && mCallCursor.getString(0).startsWith("2") && mCallCursor.getString(0).length() == 10)
                    vc.add(mCallCursor.getString(0));

            } while (mCallCursor.moveToNext());

            // The adapter is rebuilt over the same vector after each non-empty query.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, vc);
            setListAdapter(adapter);
        }
        mCallCursor.close();
    }

    /**
     * Same lookup flow as the search button, but the number comes from the tapped list row, so the
     * only format filter is the one applied when the list was built.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {

        pd.show();
        if (n.isOnline2() == true) {
            super.onListItemClick(l, v, position, id);
            tel = this.getListAdapter().getItem(position).toString();
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("i", tel));

            if (all.get(tel) == null) {
                final String number = tel;
                final List<NameValuePair> ask = nameValuePairs;
                t = new Thread() {
                    public void run() {
                        final HashMap answer = server.getResponse(ask);
                        mHandler.post(new Runnable() {
                            public void run() {
                                tel = number;
                                infos = answer;
                                mUpdateResults.run();
                            }
                        });
                    }
                };

                t.start();
            } else {
                infos = (HashMap) all.get(tel);
                updateResultsInUi();
            }


        } else
            new AlertDialog.Builder(this)
                    .setTitle("Σύνδεση με το Διαδίκτυο")
                    .setMessage("Αυτό το πρόγραμμα χρειάζεται σύνδεση στο διαδίκτυο για να λειτουργήσει σωστά. Πατήστε ΟΚ για έξοδος")
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            finish();

                        }
                    }).show();
    }

    /**
     * Returns true when Long.parseLong accepts the whole string, as with "2101234567". A space, a
     * letter or an empty string makes it throw, which gives false.
     */
    public boolean checkIfNumber(String in) {
        boolean flag = false;
        try {
            Long.parseLong(in);
            flag = true;

        } catch (NumberFormatException nfe) {
            flag = false;
        }
        return flag;
    }
}
