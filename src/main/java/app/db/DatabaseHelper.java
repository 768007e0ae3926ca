package app.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dc.battery.monitor2_ancel.app.MyApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Process-wide helper over the app's SQLite file, holding every table the DAOs use. longTime and
 * upload have INTEGER affinity so that the DAOs' text-bound comparisons are numeric, and upload
 * defaults to 0 (not uploaded).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "battery_monitor.db";
    private static final int DB_VERSION = 1;
    private static volatile DatabaseHelper instance;

    private DatabaseHelper() {
        super(MyApp.getInstance(), DB_NAME, null, DB_VERSION);
    }

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper();
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE new_record (mac TEXT, startTime TEXT, longTime INTEGER, data BLOB,"
                + " upload INTEGER DEFAULT 0, UNIQUE(mac, longTime))");
        db.execSQL("CREATE TABLE new_his_volt_table (mac TEXT, strTime TEXT, longTime INTEGER, data BLOB,"
                + " UNIQUE(mac, longTime))");
        // A month is rebuilt with plain inserts, so a repeated day replaces the old row.
        db.execSQL("CREATE TABLE his_volt_info (mac TEXT, time TEXT, day INTEGER, abnormal INTEGER,"
                + " UNIQUE(mac, time, day) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE HistoryUpload (mac TEXT, time TEXT, upload INTEGER DEFAULT 0, UNIQUE(mac, time))");
        // One latest live reading per device.
        db.execSQL("CREATE TABLE volt_test (mac TEXT, longTime INTEGER, data BLOB, upload INTEGER DEFAULT 0,"
                + " UNIQUE(mac))");
        db.execSQL("CREATE TABLE crank_test (mac TEXT, longTime INTEGER, data BLOB, upload INTEGER DEFAULT 0,"
                + " UNIQUE(mac, longTime))");
        db.execSQL("CREATE TABLE charge_test (mac TEXT, longTime INTEGER, data BLOB, upload INTEGER DEFAULT 0,"
                + " UNIQUE(mac, longTime))");
        db.execSQL("CREATE TABLE battery_info (mac TEXT PRIMARY KEY, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Java-serializes a bean for a data column.
     */
    static byte[] toBytes(Object bean) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(bean);
        oos.close();
        return baos.toByteArray();
    }

    /**
     * Reads back a bean written by toBytes, or null when the blob does not deserialize.
     */
    static Object fromBytes(byte[] buff) {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buff))) {
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
