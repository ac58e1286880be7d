package gr.prisazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = Phone.setUp();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static CharSequence dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    private static void search(main activity, String number) {
        ((EditText) activity.findViewById(R.id.searchbar)).setText(number);
        activity.findViewById(R.id.btnsearch).performClick();
    }

    /** Waits for the lookup's answer: NumberOwn started, or a dialog; returns the started intent. */
    private static Intent answer(main activity) throws InterruptedException {
        Phone.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsSearchScreenAndStartsService() {
        main activity = Robolectric.setupActivity(main.class);
        assertTrue(activity.findViewById(R.id.searchbar) instanceof EditText);
        assertEquals("Αναζήτηση", ((Button) activity.findViewById(R.id.btnsearch)).getText().toString());
        assertTrue(activity.findViewById(android.R.id.list) instanceof ListView);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CallerID_Service.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void startWithoutNetworkAsksForItAndOkCloses() {
        Phone.goOffline();
        main activity = Robolectric.setupActivity(main.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Σύνδεση με το Διαδίκτυο", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchOpensOwnerOrSaysNotFound() throws Exception {
        main activity = Robolectric.setupActivity(main.class);
        search(activity, "2101234567");
        Intent found = answer(activity);
        assertEquals(NumberOwn.class.getName(), found.getComponent().getClassName());
        assertEquals("2101234567", found.getStringExtra("gr.prisazo.tel"));
        assertEquals("Παπαδόπουλος Γιώργος", ((HashMap) found.getSerializableExtra("gr.prisazo.SpecialValue")).get("name"));

        search(activity, "2100000000");
        assertNull(answer(activity));
        assertEquals("Δεν βρέθηκε", dialogTitle());

        // a number found once is served from the cache, with the server gone
        server.stop(0);
        search(activity, "2101234567");
        assertEquals("2101234567", answer(activity).getStringExtra("gr.prisazo.tel"));
    }

    @Test
    public void secondSearchBeforeFirstAnswerKeepsEachAnswerWithItsNumber() throws Exception {
        main activity = Robolectric.setupActivity(main.class);
        search(activity, "2101234567");
        ShadowDialog.getLatestDialog().cancel();
        search(activity, "2310555123");
        HashMap<String, String> opened = new HashMap<>();
        Phone.waitFor(() -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null) opened.put(i.getStringExtra("gr.prisazo.tel"),
                    (String) ((HashMap) i.getSerializableExtra("gr.prisazo.SpecialValue")).get("name"));
            return opened.size() == 2;
        });
        assertEquals("Παπαδόπουλος Γιώργος", opened.get("2101234567"));
        assertEquals("Ιωάννου Μαρία", opened.get("2310555123"));
    }

    @Test
    public void badNumbersAreRefusedWithoutAsking() {
        main activity = Robolectric.setupActivity(main.class);
        for (String bad : new String[] {"21012345ab", "210123456", "6912345678"}) {
            search(activity, bad);
            // the answer comes at once, before any lookup could
            assertEquals(bad, "Μη έγκυρος αριθμός", dialogTitle());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void searchWithoutNetworkAsksForIt() {
        main activity = Robolectric.setupActivity(main.class);
        Phone.goOffline();
        search(activity, "2101234567");
        assertEquals("Σύνδεση με το Διαδίκτυο", dialogTitle());
    }

    @Test
    public void searchKeyFocusesEmptyBarAndSearchesFilledOne() {
        main activity = Robolectric.setupActivity(main.class);
        EditText bar = activity.findViewById(R.id.searchbar);
        activity.onSearchRequested();
        assertTrue(bar.hasFocus());
        bar.setText("123");
        activity.onSearchRequested();
        assertEquals("Μη έγκυρος αριθμός", dialogTitle());
    }

    private static void call(String number, String name, long date) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.DATE, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    @Test
    public void callLogListsUnknownNumbersNewestFirstAndLooksThemUp() throws Exception {
        call("2101234567", null, 1);
        call("2310555123", null, 3);
        call("2101234567", null, 2);
        call("6912345678", null, 4);
        call("2109999999", "Φίλος", 5);
        call("210123", null, 6);
        main activity = Robolectric.setupActivity(main.class);
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2310555123", list.getAdapter().getItem(0));
        assertEquals("2101234567", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(0);
        assertEquals("2310555123", answer(activity).getStringExtra("gr.prisazo.tel"));
    }

    @Test
    public void aboutShowsVersionName() {
        main activity = Robolectric.setupActivity(main.class);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem help = menu.findItem(R.id.help);
        assertEquals("Βοήθεια", help.getTitle().toString());
        activity.onOptionsItemSelected(help);
        assertEquals("GR CallerID ver 3.0", dialogTitle());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Παπαδάκης Κώστας"));
    }

    @Test
    public void settingsShowAndSaveRunOnStartup() {
        main activity = Robolectric.setupActivity(main.class);
        shadowOf(activity).clickMenuItem(R.id.settings);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ToggleButton toggle = dialog.findViewById(R.id.toggleButton1);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        dialog.findViewById(R.id.btn_save).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("run_on_startup", true));
    }
}
