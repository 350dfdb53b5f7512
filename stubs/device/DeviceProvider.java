// Stand-in for two parts of the phone that Robolectric lacks: the contacts provider (authority
// com.android.contacts) and the SIM card's contacts (content://icc/adn). Register it under each
// authority. Every raw contact has one name, one phone number and a deleted flag; a SIM contact a
// name and a number. The SQL runs in an in-memory SQLite database through sqlite-jdbc, and rows
// come back under ContactsContract's column names. The first path segment names the table or view.
// As on the phone, reading needs READ_CONTACTS and writing WRITE_CONTACTS.
package device;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DeviceProvider extends ContentProvider {
    private static final String SCHEMA = ""
            + "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, display_name TEXT, number TEXT,"
            + " deleted INTEGER NOT NULL DEFAULT 0);"
            // Phone.CONTENT_URI (data/phones): the phone numbers of the contacts not deleted
            + "CREATE VIEW data AS SELECT _id, display_name, number AS data1 FROM raw_contacts"
            + " WHERE deleted = 0 AND number IS NOT NULL;"
            + "CREATE VIEW contacts AS SELECT _id, display_name, _id AS lookup FROM raw_contacts"
            + " WHERE deleted = 0;"
            // one row for each data item: the name first, then the phone number
            + "CREATE VIEW raw_contact_entities AS SELECT _id, 'vnd.android.cursor.item/name' AS mimetype,"
            + " display_name AS data1 FROM raw_contacts WHERE display_name IS NOT NULL UNION ALL"
            + " SELECT _id, 'vnd.android.cursor.item/phone_v2', number FROM raw_contacts WHERE number IS NOT NULL;"
            // the SIM card names a contact's name "tag" in a delete's where clause
            + "CREATE TABLE adn (_id INTEGER PRIMARY KEY, name TEXT, number TEXT,"
            + " tag TEXT GENERATED ALWAYS AS (name))";
    private Connection db;

    @Override
    public boolean onCreate() {
        try {
            db = DriverManager.getConnection("jdbc:sqlite::memory:");
            try (Statement statement = db.createStatement()) {
                for (String sql : SCHEMA.split(";")) {
                    statement.execute(sql);
                }
            }
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        check(Manifest.permission.READ_CONTACTS);
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection))
                + " FROM " + table(uri) + where(selection)
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        try (PreparedStatement statement = prepare(sql, args(selectionArgs));
             ResultSet rows = statement.executeQuery()) {
            ResultSetMetaData meta = rows.getMetaData();
            String[] columns = new String[meta.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = meta.getColumnLabel(i + 1);
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            while (rows.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rows.getObject(i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        check(Manifest.permission.WRITE_CONTACTS);
        List<String> columns = new ArrayList<>(values.keySet());
        List<Object> args = new ArrayList<>();
        for (String column : columns) {
            args.add(values.get(column));
        }
        String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
        execute("INSERT INTO " + table(uri) + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")", args);
        try (Statement statement = db.createStatement();
             ResultSet id = statement.executeQuery("SELECT last_insert_rowid()")) {
            return ContentUris.withAppendedId(uri, id.getLong(1));
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(Manifest.permission.WRITE_CONTACTS);
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (String column : values.keySet()) {
            sets.add(column + " = ?");
            args.add(values.get(column));
        }
        args.addAll(args(selectionArgs));
        return execute("UPDATE " + table(uri) + " SET " + String.join(", ", sets) + where(selection), args);
    }

    /** Deleting a contact by its lookup key flags its raw contact deleted, as a synced account's does. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        check(Manifest.permission.WRITE_CONTACTS);
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && path.get(1).equals("lookup")) {
            return execute("UPDATE raw_contacts SET deleted = 1 WHERE _id = ?", Arrays.asList(path.get(2)));
        }
        return execute("DELETE FROM " + table(uri) + where(selection), args(selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void check(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: requires " + permission);
        }
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String where(String selection) {
        return selection == null ? "" : " WHERE " + selection;
    }

    private static List<Object> args(String[] selectionArgs) {
        return selectionArgs == null ? new ArrayList<>() : new ArrayList<Object>(Arrays.asList(selectionArgs));
    }

    private PreparedStatement prepare(String sql, List<Object> args) throws SQLException {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < args.size(); i++) {
            statement.setObject(i + 1, args.get(i));
        }
        return statement;
    }

    private int execute(String sql, List<Object> args) {
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
