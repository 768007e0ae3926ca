package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * One test-result table (volt_test, crank_test, charge_test): rows of mac, the test time in
 * milliseconds (longTime), a Java-serialized bean and an upload flag.
 */
class TestResultTable<T> {
    private final String table;
    private final BiConsumer<T, String> macSetter;

    TestResultTable(String table, BiConsumer<T, String> macSetter) {
        this.table = table;
        this.macSetter = macSetter;
    }

    /**
     * Replaces the row of the same key; the new row is not uploaded yet.
     */
    void save(String mac, long testTime, T bean) {
        try {
            ContentValues values = new ContentValues();
            values.put("mac", mac);
            values.put("longTime", testTime);
            values.put("data", DatabaseHelper.toBytes(bean));
            values.put("upload", false);
            DatabaseHelper.getInstance().getDatabase().replace(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateUpload(String whereClause, String[] whereArgs, boolean isUpload) {
        ContentValues values = new ContentValues();
        values.put("upload", isUpload);
        DatabaseHelper.getInstance().getDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Matching rows, newest first, as a list the caller may change.
     */
    @SuppressWarnings("unchecked")
    List<T> query(String selection, String[] selectionArgs) {
        List<T> list = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance().getDatabase().query(table, new String[]{"mac", "data"},
                selection, selectionArgs, null, null, "longTime DESC")) {
            while (c.moveToNext()) {
                T bean = (T) DatabaseHelper.fromBytes(c.getBlob(1));
                if (bean != null) {
                    // The mac column is the key the upload flag is updated by.
                    macSetter.accept(bean, c.getString(0));
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
