package gr.prisazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootAndNetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsMainInTheBackUnlessTurnedOff() {
        boot();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(main.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("onBoot", false));

        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("run_on_startup", false).commit();
        boot();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void netCheckerFollowsActiveNetwork() {
        NetChecker n = new NetChecker(app);
        assertTrue(NetChecker.isOnline());
        assertTrue(n.isOnline2());
        Phone.goOffline();
        assertFalse(NetChecker.isOnline());
        assertFalse(n.isOnline2());
        assertEquals(NetChecker.NetStatus.CONN_MISSING, NetChecker.checkNet());
        assertFalse(NetChecker.hasInternetAccess());
    }

    @Test
    public void serverAnswersRecordOrNothing() throws Exception {
        HttpServer server = Phone.setUp();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/android/index2.php";
        List<NameValuePair> ask = new ArrayList<>();
        ask.add(new BasicNameValuePair("i", "2310555123"));
        HashMap record = new TalkToServer(url).getResponse(ask);
        assertEquals("Ιωάννου Μαρία", record.get("name"));
        assertEquals("", record.get("epag"));
        assertEquals(7, record.size());
        server.stop(0);
        assertTrue(new TalkToServer(url).getResponse(ask).isEmpty());
    }
}
