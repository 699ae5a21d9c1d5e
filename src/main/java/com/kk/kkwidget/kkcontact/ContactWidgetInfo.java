/*
 * Holds the contact saved for one widget: the widget id it is keyed by, the name, the phone number
 * and the path of the saved photo file. ContactStore reads and writes it, and an empty or null
 * path selects the default image.
 */
package com.kk.kkwidget.kkcontact;

public final class ContactWidgetInfo {
    private int widgetId;
    private String name;
    private String number;
    private String photoPath;
    
    public final int getWidgetId() {
        return widgetId;
    }

    public final void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }
    
    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getNumber() {
        return number;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final String getPhotoPath() {
        return photoPath;
    }

    public final void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
