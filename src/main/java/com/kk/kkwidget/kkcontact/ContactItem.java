/*
 * Holds one row of the contact picker: a display name, a phone number and the decoded photo
 * bitmap, which the list shows and which is later saved to a file.
 */
package com.kk.kkwidget.kkcontact;

import android.graphics.Bitmap;

public final class ContactItem {
    private String name ;
    private String number ;
    private Bitmap photo ;
    
    public final String getName() {
        return name ;
    }

    public final void setName(String name) {
        this.name = name ;
    }

    public final String getNumber() {
        return number ;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final Bitmap getPhoto() {
        return photo ;
    }

    public final void setPhoto(Bitmap photo) {
        this.photo = photo ;
    }

}
