package gr.prisazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NumberOwnTest {
    @Before
    public void setUp() {
        Phone.providers();
    }

    private static NumberOwn open(String tel, String epag, String tk, String distr) {
        HashMap<String, String> m = new HashMap<>();
        m.put("name", "Παπαδόπουλος Γιώργος");
        m.put("adr", "Ερμού 12");
        m.put("poli", "Αθήνα");
        m.put("tk", tk);
        m.put("epag", epag);
        m.put("distr", distr);
        m.put("nomos", "Αττικής");
        Intent intent = new Intent().putExtra("gr.prisazo.tel", tel).putExtra("gr.prisazo.SpecialValue", m);
        return Robolectric.buildActivity(NumberOwn.class, intent).setup().get();
    }

    private static String text(NumberOwn activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOwnerAndDialsTheNumber() {
        NumberOwn activity = open("2101234567", "Δικηγόρος", "10563", "Σύνταγμα");
        assertEquals("Παπαδόπουλος Γιώργος", text(activity, R.id.txt_name));
        assertEquals("2101234567", text(activity, R.id.txt_tel));
        assertEquals("Δικηγόρος", text(activity, R.id.txt_occupation));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll1).getVisibility());
        assertEquals("Ερμού 12,Αθήνα 10563 Σύνταγμα\nΑττικής", text(activity, R.id.txt_address));

        activity.findViewById(R.id.txt_tel).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:2101234567", call.getDataString());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.call_number));
        assertEquals("tel:2101234567", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyOccupationTkAndDistrictAreLeftOut() {
        NumberOwn activity = open("2101234567", "", "", "");
        assertEquals(View.GONE, activity.findViewById(R.id.ll1).getVisibility());
        assertEquals("Ερμού 12,Αθήνα Αττικής", text(activity, R.id.txt_address));
    }

    @Test
    public void addToContactsOpensContactsAppForNewNumber() {
        NumberOwn activity = open("2101234567", "Δικηγόρος", "10563", "Σύνταγμα");
        shadowOf(activity).clickMenuItem(R.id.add_tocontacts);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, insert.getType());
        assertEquals("Παπαδόπουλος Γιώργος", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("2101234567", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Δικηγόρος", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Ερμού 12,Αθήνα 10563 Σύνταγμα\nΑττικής", insert.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
    }

    @Test
    public void addToContactsRefusesKnownNumberAndOkCloses() {
        Phone.addContact("2101234567");
        NumberOwn activity = open("2101234567", "Δικηγόρος", "10563", "Σύνταγμα");
        shadowOf(activity).clickMenuItem(R.id.add_tocontacts);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Υπάρχει ήδη", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
