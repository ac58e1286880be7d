package gr.prisazo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import lookup.LookupServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a phone has for the tests: its contacts and call log providers, and the lookup server. */
public class Phone extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table calls (number text, type integer, name text, numbertype integer, date integer)");
        db.execSQL("create table contacts (number text)");
        return true;
    }

    private String table(Uri uri) {
        return uri.getAuthority().equals(CallLog.AUTHORITY) ? "calls" : "contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (table(uri).equals("calls")) return db.query("calls", projection, selection, args, null, null, order);
        // phone_lookup/<number>
        return db.rawQuery("select rowid as _id, number, number as display_name from contacts where number = ?",
                new String[] {uri.getLastPathSegment()});
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

    /** Registers the contacts and call log. */
    public static void providers() {
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Phone.class, CallLog.AUTHORITY);
    }

    /** Registers the providers and starts the lookup stub that the app's setting points at. */
    public static HttpServer setUp() throws Exception {
        providers();
        HttpServer server = LookupServer.start(0, Paths.get("stubs/lookup/numbers.tsv"));
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/android/index2.php").commit();
        return server;
    }

    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    public static void addContact(String number) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
