/*
 * Saves one contact per widget in shared preferences, keyed by the widget id as decimal text, with
 * name, number and photo file path joined by ';'. ContactsSelectActivity writes an entry, and
 * ContactWidget reads it to bind and dial. removeContact deletes both the entry and the photo
 * file.
 */
package com.kk.kkwidget.kkcontact;

import android.content.Context;
import android.content.SharedPreferences;

public final class ContactStore {
    private static String PREFS_NAME = "contact_share_pre";
    private SharedPreferences prefs;

    public ContactStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public final ContactWidgetInfo getContact(int widgetId) {
        ContactWidgetInfo info = null;
        // A widget with no saved entry yields null.
        String contactInfo = prefs.getString(widgetId + "", "");
        if (!contactInfo.equals("")) {
            info = new ContactWidgetInfo();
            info.setWidgetId(widgetId);
            // saveContact ends the text with ';', and split drops the trailing empty part, so
            // "Ann;555;a.png;" gives three parts. Any other count reads as no contact.
            String[] infos = contactInfo.split(";");
            if (infos != null && infos.length == 3) {
                info.setName(infos[0]);
                info.setNumber(infos[1]);
                info.setPhotoPath(infos[2]);
            } else {
                info = null;
            }
        } 
        return info;
    }

    public final void saveContact(ContactWidgetInfo info) {
        int widgetId = info.getWidgetId();
        String name = info.getName();
        String number = info.getNumber();
        String photoPath = info.getPhotoPath();
        StringBuffer contactInfo = new StringBuffer();
        contactInfo.append(name).append(";").append(number).append(";").append(photoPath).append(";");
        prefs.edit().putString(widgetId + "", contactInfo.toString()).commit();
    }

    public final void removeContact(Context context, int widgetId) {
        // The entry is read before removal so its photo path is still known for deleting the file.
        ContactWidgetInfo info = getContact(widgetId);
        prefs.edit().remove(widgetId + "").commit();
        if (info != null) {
            context.deleteFile(info.getPhotoPath());
        }
    }
}
