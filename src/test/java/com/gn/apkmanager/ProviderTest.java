package com.gn.apkmanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.gn.clean.codebase.database.DatabaseHelper;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final ContentResolver resolver = TestHost.app().getContentResolver();

    private static ContentValues app(String packageName) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("app_name", packageName.toUpperCase());
        return values;
    }

    private long idOf(String packageName) {
        Cursor cursor = resolver.query(TestHost.APP_URI, new String[]{"_id"}, "package=?", new String[]{packageName}, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    @Test
    public void bulkInsertQueryUpdateAndDeleteByRow() {
        assertEquals(2, resolver.bulkInsert(TestHost.APP_URI, new ContentValues[]{app("a.one"), app("b.two")}));
        assertEquals(Arrays.asList("a.one", "b.two"), TestHost.storedPackages());

        ContentValues size = new ContentValues();
        size.put("app_size", 42L);
        Uri row = Uri.withAppendedPath(TestHost.APP_URI, String.valueOf(idOf("b.two")));
        assertEquals(1, resolver.update(row, size, null, null));
        assertEquals(0, resolver.update(row, size, "package=?", new String[]{"a.one"}));
        Cursor cursor = resolver.query(TestHost.APP_URI, new String[]{"package"}, "app_size=42", null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();

        assertEquals(1, resolver.delete(Uri.withAppendedPath(TestHost.APP_URI, String.valueOf(idOf("a.one"))), null, null));
        assertEquals(Collections.singletonList("b.two"), TestHost.storedPackages());
    }

    @Test
    public void bulkInsertRollsBackWhenOneRowFails() {
        ContentValues noPackage = new ContentValues();
        noPackage.put("app_name", "nameless");
        try {
            resolver.bulkInsert(TestHost.APP_URI, new ContentValues[]{app("a.one"), noPackage});
            fail("a row without package must fail");
        } catch (RuntimeException expected) {
        }
        assertEquals(Collections.emptyList(), TestHost.storedPackages());
    }

    @Test
    public void unknownUrisAreRefused() {
        Uri row = Uri.withAppendedPath(TestHost.APP_URI, "1");
        Uri other = Uri.parse("content://com.gn.apkmanager.standalone.provider/app_usage");
        Runnable[] calls = {
                () -> resolver.query(row, null, null, null, null),
                () -> resolver.insert(row, app("a.one")),
                () -> resolver.bulkInsert(row, new ContentValues[]{app("a.one")}),
                () -> resolver.update(other, app("a.one"), null, null),
                () -> resolver.delete(other, null, null),
        };
        for (Runnable call : calls) {
            try {
                call.run();
                fail("accepted an unknown URI");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void anUpgradeOpensTheDatabaseWhereTheHibernateListExists() {
        resolver.insert(TestHost.APP_URI, app("a.one"));
        SQLiteDatabase db = new DatabaseHelper(TestHost.app()).getWritableDatabase();
        db.setVersion(2);
        db.close();

        assertEquals(3, new DatabaseHelper(TestHost.app()).getWritableDatabase().getVersion());
        resolver.insert(TestHost.APP_URI, app("b.two"));
        assertEquals(Collections.singletonList("b.two"), TestHost.storedPackages());
    }
}
