/*
 * Saves one widget's contact through ContactStore and reads it back through fresh store instances.
 * It then removes the contact and checks that both the stored entry and its photo file are gone.
 */
package com.kk.kkwidget.kkcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact widget keeps each widget's contact, and forgets it with its photo when removed. */
@RunWith(RobolectricTestRunner.class)
public class ContactStoreTest {

    @Test
    public void keepsAndRemovesAWidgetsContact() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Creates an empty file in the files directory under the name the contact's photo path
        // uses, so removal has a file to delete.
        new FileOutputStream(new File(context.getFilesDir(), "photo_7")).close();
        ContactWidgetInfo info = new ContactWidgetInfo();
        info.setWidgetId(7);
        info.setName("Ann");
        info.setNumber("555 0100");
        info.setPhotoPath("photo_7");
        // Each step builds a new ContactStore, so every value read must come from persisted
        // storage rather than from one instance's fields.
        new ContactStore(context).saveContact(info);

        ContactWidgetInfo read = new ContactStore(context).getContact(7);
        assertEquals("Ann", read.getName());
        assertEquals("555 0100", read.getNumber());
        assertEquals("photo_7", read.getPhotoPath());
        // Id 8 was never saved, so the store is expected to return null rather than an empty
        // contact.
        assertNull(new ContactStore(context).getContact(8));

        new ContactStore(context).removeContact(context, 7);
        assertNull(new ContactStore(context).getContact(7));
        assertFalse(new File(context.getFilesDir(), "photo_7").exists());
    }
}
