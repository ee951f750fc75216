package com.valronor.stmj.jat.newsstand.yjoms;

import android.app.Application;
import android.database.Cursor;

import com.valronor.stmj.jat.newsstand.yjoms.database.JBSMContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric: mvn test -Dtest=AppStart
 * Boots the app from its manifest and prints what started. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        try (Cursor cursor = app.getContentResolver().query(JBSMContract.JournalsTable.CONTENT_URI, null, null, null, null)) {
            System.out.println("Provider: " + (cursor == null ? "no answer" : "answers, journal rows: " + cursor.getCount()));
        }
    }
}
