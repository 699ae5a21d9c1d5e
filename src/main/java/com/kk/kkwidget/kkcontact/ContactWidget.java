/*
 * Shows one contact on the launcher as an icon with a title, tied to a widget id. When
 * ContactStore has no entry for the id, it shows an add icon and listens for the update broadcast,
 * and a tap opens ContactsSelectActivity. Once the broadcast for this id arrives and the entry
 * exists, it binds the photo and name, and a tap then calls the number. The receiver is registered
 * only while awaiting a selection, and it is dropped on detach or after binding.
 */
package com.kk.kkwidget.kkcontact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvozo.launcher.BubbleTextView;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WidgetFrameLayout;
import com.kk.kkwidget.rahmen.util.ImageFileUtils;
import com.pelvozo.launcher.util.AppUtils;

public final class ContactWidget extends WidgetFrameLayout{

    /**
     * Action and extra keys shared with ContactsSelectActivity, which reads the extras from its
     * launch intent and sends these actions back.
     */
    public static String SELECT_CONTACT_ACTION = "play.google.com/store/apps/developer?id=SampleDev.ACTION_SELECT_CREATE_CONTACT";
    public static String UPDATE_CONTACT_ACTION = "com.kk.kkwidget.contact.ACTION_CONTACT_UPDATE_EVENT";
    public static String EXTRA_WIDGET_ID = "widget_id";
    public static String EXTRA_IS_DROP_WIDGET = "is_drop_widget";
    public static String EXTRA_IS_UPDATE_WIDGET = "is_update_widget";
    
    /**
     * Marks a widget id that was not passed in; the picker saves nothing for it.
     */
    public static int INVALID_WIDGET_ID = -1;
    
    private BubbleTextView bubbleView;
    private int widgetId = INVALID_WIDGET_ID;
    private ContactStore store;
    /**
     * True while no contact is bound. It decides what a tap does and whether attaching registers
     * the receiver.
     */
    private boolean awaitingSelection;
    
    public ContactWidget(final Context context,int widgetId) {
        super(context);
        this.widgetId = widgetId;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.contact_widget_application, this);
        bubbleView = (BubbleTextView)view.findViewById(R.id.contact_bubble_id);
        store = new ContactStore(context);
        ContactWidgetInfo info = store.getContact(this.widgetId);
        if (info != null) {
            bindContact(info);
            awaitingSelection = false;
        } else {
            bubbleView.setIconAndTitle(BitmapFactory.decodeResource(this.getResources(), R.drawable.contact_photo_add),
                    getResources().getString(R.string.contact_widget_title));
            // The receiver is registered here and again in onAttachedToWindow, which drops this
            // registration first.
            AppUtils.registerReceiver(context, updateReceiver, new IntentFilter(UPDATE_CONTACT_ACTION));
            awaitingSelection = true;
        }
        bubbleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (awaitingSelection) {
                    // Opens the picker in update mode, so the chosen contact comes back as
                    // UPDATE_CONTACT_ACTION. context must be an Activity for this cast.
                    ContactsSelectActivity.launch((Activity )context, widgetId, false, true);
                } else {
                    // The entry is read on each tap, so the latest saved number is used.
                    // ACTION_CALL places the call directly rather than opening the dialer.
                    ContactWidgetInfo info = store.getContact(widgetId);
                    if (info != null) {
                        Intent phoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+info.getNumber()));
                        context.startActivity(phoneIntent);
                    }
                }
            }});
    }
    
    protected final void bindContact(ContactWidgetInfo info) {
        String path = info.getPhotoPath();
        // No photo path means the default contact image; otherwise the bitmap is loaded from the
        // saved file.
        if (path == null || path.equals("")) {
            bubbleView.setIconAndTitle(BitmapFactory.decodeResource(this.getResources(), R.drawable.contact_photo_default), info.getName());
        } else {
            Bitmap photo = ImageFileUtils.loadBitmap(this.getContext(), info.getPhotoPath());
            bubbleView.setIconAndTitle(photo, info.getName());
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (awaitingSelection) {
            // Registering the same receiver twice would deliver each broadcast twice, so any
            // registration still held is dropped first.
            try {
                this.getContext().unregisterReceiver(updateReceiver);
            } catch (Exception ignored) {

            }
            AppUtils.registerReceiver(this.getContext(), updateReceiver, new IntentFilter(UPDATE_CONTACT_ACTION));
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always drops the receiver. When it is not registered, unregisterReceiver
        // throws, and that is ignored.
        try {
            this.getContext().unregisterReceiver(updateReceiver);
        } catch (Exception ignored) {

        }
    }


    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every waiting contact widget gets this broadcast, so only the one whose id matches
            // acts on it.
            if (intent != null && TextUtils.equals(intent.getAction(), ContactWidget.UPDATE_CONTACT_ACTION)) {
                int targetId = intent.getIntExtra(EXTRA_WIDGET_ID, INVALID_WIDGET_ID);
                if (targetId == widgetId) {
                    // The picker saves the entry before broadcasting, so it can be read here. Once
                    // the contact is bound, the widget stops listening.
                    ContactWidgetInfo info = store.getContact(widgetId);
                    if (info != null) {
                        bindContact(info);
                        awaitingSelection = false;
                        try {
                            ContactWidget.this.getContext().unregisterReceiver(updateReceiver);
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
        }
    };
}
