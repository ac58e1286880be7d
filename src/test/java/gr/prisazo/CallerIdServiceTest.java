package gr.prisazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallerIdServiceTest {
    private HttpServer server;
    private ShadowTelephonyManager phone;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = Phone.setUp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(CallerID_Service.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        server.stop(0);
    }

    private void ring(String number) {
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    @Test
    public void ringingGreekNumberNamesCallerUntilAnswered() throws Exception {
        ring("+302101234567");
        // the lookup leaves the phone-state callback, on the main thread, at once
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        Phone.waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("Παπαδόπουλος Γιώργος\nΑθήνα", ShadowToast.getTextOfLatestToast());
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Αναγνωρίστηκε: Παπαδόπουλος Γιώργος", shown.get(0).tickerText.toString());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(NumberOwn.class.getName(), open.getComponent().getClassName());
        assertEquals("2101234567", open.getStringExtra("gr.prisazo.tel"));
        assertEquals("Ερμού 12", ((HashMap) open.getSerializableExtra("gr.prisazo.SpecialValue")).get("adr"));

        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        Thread.sleep(1900);
        int toasts = ShadowToast.shownToastCount();
        Thread.sleep(1900);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void countryPrefixesAreStripped() throws Exception {
        ring("302310555123");
        Phone.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        ring("00302810300400");
        Phone.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals("2310555123", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("gr.prisazo.tel"));
        assertEquals("2810300400", shadowOf(shown.get(1).contentIntent).getSavedIntent().getStringExtra("gr.prisazo.tel"));
    }

    @Test
    public void contactsForeignShortAndUnknownNumbersAreNotNamed() throws Exception {
        Phone.addContact("2101234567");
        ring("2101234567");
        ring("+442101234567");
        ring("2101");
        ring("2100000000");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
