package gr.prisazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void startShowsSearchScreenAndStartsService() {
        main activity = Robolectric.setupActivity(main.class);
        assertTrue(activity.findViewById(R.id.searchbar) instanceof EditText);
        assertEquals("Αναζήτηση", ((Button) activity.findViewById(R.id.btnsearch)).getText().toString());
        assertTrue(activity.findViewById(android.R.id.list) instanceof ListView);
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CallerID_Service.class.getName(), service.getComponent().getClassName());
    }
}
