/*
 * Lets the user pick a phone number from the device contacts for a contact widget. onCreate reads
 * every phone row that has a number, decodes its photo, sorts the rows by name and shows the list.
 * A tap saves the photo to a file and stores name, number and path in ContactStore under the
 * widget id from the launch intent. It then broadcasts that the contact changed and finishes.
 * launch builds the intent whose extras the tap handler reads back.
 */
package com.kk.kkwidget.kkcontact;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.IoUtils;
import com.kk.kkwidget.rahmen.util.ImageFileUtils;

import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsSelectActivity extends ListActivity {
    /**
     * Column order is what onCreate reads by index: 0 is the name, 1 the number, 2 the photo id
     * and 3 the contact id.
     */
    private final static String[] PROJECTION = new String[] {
            Phone.DISPLAY_NAME ,
            Phone.NUMBER,
            Photo.PHOTO_ID,
            Phone.CONTACT_ID
    };
    Context context = null;
    /**
     * Filled in onCreate and sorted before the adapter is set, so list positions index into it
     * directly.
     */
    private List <ContactItem> contacts = new ArrayList<ContactItem>();
    ListView listView = null;
    ContactListAdapter adapter = null;

    public void onCreate(Bundle icicle) {

        this.context = this;
        listView = this.getListView();
        ContentResolver cr = context.getContentResolver();
        // Phone rows come one per number, so a contact with two numbers appears twice.
        Cursor cursor = cr.query(Phone.CONTENT_URI, PROJECTION , null, null, null);
        if (cursor != null) 
        {
            while ( cursor.moveToNext() ) 
            {
                String phone = cursor.getString ( 1 );
                // Rows with an empty number are skipped, since the widget needs a number to call.
                if( TextUtils.isEmpty (phone)) 
                    continue ;
                String name = cursor.getString(0);
                Bitmap contactPhoto;
                Long photoId = cursor.getLong ( 2 );
                Long contactId = cursor.getLong ( 3 );
                // A photo id above zero means a photo row exists, and the photo is fetched by
                // contact id; otherwise the default drawable is used.
                if ( photoId > 0 ) {
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId );
                    InputStream input = Contacts.openContactPhotoInputStream(cr, uri );
                    contactPhoto = BitmapFactory.decodeStream(input);
                    if( input !=null )
                        IoUtils.closeQuietly(input);
                }else {
                    contactPhoto = BitmapFactory.decodeResource(this.getResources(),R.drawable.contact_photo_default);
                }            
                ContactItem item = new ContactItem();
                item.setName(name) ;
                item.setNumber(phone) ;
                item.setPhoto(contactPhoto) ;
                contacts.add(item);
            }
            cursor.close() ;
        }

        if (contacts.size() > 0) 
        {
            // Sorts by trimmed name with the locale's Collator. Names equal after trimming fall
            // back to an exact compareTo, so "Ann" sorts before "Ann " because the shorter string
            // is a prefix.
            Collections.sort(contacts, new Comparator() {
                public int compare(Object name1, Object name2) {
                    Collator cmp = Collator.getInstance() ;
                    ContactItem t1 = (ContactItem) name1 ;
                    ContactItem t2 = (ContactItem) name2 ;
                    int result = cmp.compare( t1.getName().trim(), t2.getName().trim() ) ;
                    if( result ==0 ) {
                        result = t1.getName().compareTo(t2.getName()) ;
                    }
                    return result;
                }
            });
        }

        adapter = new ContactListAdapter(this);
        this.setListAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Without a widget id, nothing is saved and the picker just closes.
                int widgetId = getIntent().getIntExtra(ContactWidget.EXTRA_WIDGET_ID, ContactWidget.INVALID_WIDGET_ID);
                if (widgetId != ContactWidget.INVALID_WIDGET_ID) {
                    boolean isDropWidget = getIntent().getBooleanExtra(ContactWidget.EXTRA_IS_DROP_WIDGET, false);
                    boolean isUpdateWidget = getIntent().getBooleanExtra(ContactWidget.EXTRA_IS_UPDATE_WIDGET, false);
                    // pos indexes the sorted contacts list, which is the same order the adapter
                    // shows.
                    String imagePath = ImageFileUtils.saveBitmap(ContactsSelectActivity.this, contacts.get(pos).getPhoto());
                    // The entry is committed before the broadcast, so ContactWidget's receiver
                    // finds it when it reads the store.
                    saveWidgetContact(widgetId, contacts.get(pos).getName(), contacts.get(pos).getNumber(), imagePath);
                    // Update mode sends UPDATE_CONTACT_ACTION so an existing ContactWidget
                    // rebinds. Otherwise SELECT_CONTACT_ACTION carries the widget id and the drop
                    // flag.
                    if (!isUpdateWidget) {
                        Intent intent = new Intent(ContactWidget.SELECT_CONTACT_ACTION);
                        intent.putExtra(ContactWidget.EXTRA_WIDGET_ID, widgetId);
                        intent.putExtra(ContactWidget.EXTRA_IS_DROP_WIDGET, isDropWidget);
                        sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent(ContactWidget.UPDATE_CONTACT_ACTION);
                        intent.putExtra(ContactWidget.EXTRA_WIDGET_ID, widgetId);
                        sendBroadcast(intent);
                    }
                }
                ContactsSelectActivity.this.finish();
            }

        });
        super.onCreate(icicle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause of this screen to the analytics agent.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Extras set here are read back in onItemClick. ContactWidget calls this with isDropWidget
     * false and isUpdateWidget true.
     */
    public static void launch(Activity context, int widgetId, boolean isDropWidget, boolean isUpdateWidget) {
        Intent i = new Intent(context, ContactsSelectActivity.class);
        i.putExtra(ContactWidget.EXTRA_WIDGET_ID, widgetId);
        i.putExtra(ContactWidget.EXTRA_IS_DROP_WIDGET, isDropWidget);
        i.putExtra(ContactWidget.EXTRA_IS_UPDATE_WIDGET, isUpdateWidget);
        context.startActivity(i);
    }


    /**
     * Shows contacts by position; getItem returns the position itself rather than the ContactItem.
     */
    final class ContactListAdapter extends BaseAdapter {
        public ContactListAdapter(Context context) {
            // Sets the outer context field, which getView uses to inflate rows.
            ContactsSelectActivity.this.context = context;
        }

        public final boolean areAllItemsEnabled() {
            return false;
        }

        public final int getCount() {
            return contacts.size() ;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row, so convertView is not reused.
            convertView = LayoutInflater.from( context ).inflate(R.layout.activity_contacts_list, null );
            ImageView contact_image=(ImageView)convertView.findViewById( R.id.contacts_list_image ) ;
            TextView contact_name=(TextView)convertView.findViewById( R.id.contacts_list_title ) ;
            TextView contact_number=(TextView)convertView.findViewById( R.id.contacts_list_text ) ;
            contact_name.setText(contacts.get(position).getName()) ;
            contact_number.setText(contacts.get(position).getNumber()) ;
            contact_image.setImageBitmap(contacts.get(position).getPhoto()) ;
            return convertView;
        }

    }

    /**
     * Writes a ContactStore entry for widgetId, replacing any earlier one under the same key.
     */
    protected final void saveWidgetContact(int widgetId, String name, String number, String imagePath) {
        ContactStore store = new ContactStore(this);
        ContactWidgetInfo contactWidgetInfo = new ContactWidgetInfo();
        contactWidgetInfo.setWidgetId(widgetId);
        contactWidgetInfo.setName(name);
        contactWidgetInfo.setNumber(number);
        contactWidgetInfo.setPhotoPath(imagePath);
        store.saveContact(contactWidgetInfo);
    }
}
