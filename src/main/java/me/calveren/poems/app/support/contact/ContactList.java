/*
 * Queries the contacts provider's phone table, where each row is one number. A contact with two
 * numbers therefore yields two ContactUnits with the same name. Each row's type and custom label
 * become a readable label, and nulls become empty text. Needs the READ_CONTACTS permission.
 */
package me.calveren.poems.app.support.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone book: one ContactUnit per phone number.
 */
public class ContactList {

    public List<ContactUnit> listContacts(Context context) {
        List<ContactUnit> contacts = new ArrayList<ContactUnit>();
        // There is no selection and no sort order, so every phone row comes back in the provider's
        // default order. The column indexes 0 to 3 used below follow this projection.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL},
                null, null, null);
        // The provider can return a null cursor, and the list is then empty.
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                // For a custom type getTypeLabel gives the stored label; for any other type it
                // gives the type's built-in name.
                CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        context.getResources(), cursor.getInt(2), cursor.getString(3));
                contacts.add(new ContactUnit(name == null ? "" : name, number == null ? "" : number,
                        label == null ? "" : label.toString()));
            }
        } finally {
            // Closed in finally, so a failure while reading still frees the cursor.
            cursor.close();
        }
        return contacts;
    }
}
