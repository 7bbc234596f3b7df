/*
 * Looks up the contacts display name for a phone number, falling back to a fixed "Incoming call
 * from" text.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

public class PhoneCallTasks {
    public static String getContactName(String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        String contactName = "Incoming call from";

        // A null cursor, no matching contact or any exception leaves the fallback text in place;
        // the finally block closes the cursor whenever one was returned.
        Cursor cursor= context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor == null) {
                return contactName;
            } else {
                int nameIndex = 0;
                if(cursor.getCount()>0) {
                    // When several contacts share the number, only the first match is used.
                    cursor.moveToNext();
                    nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    contactName = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            Log.i("caller name issue", String.valueOf(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactName;
    }
}
