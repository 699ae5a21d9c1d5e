/*
 * Reads the icon pack's icon list once in onCreate, before the list gets its adapter. RowAdapter
 * then splits that list into rows of COLUMNS ids and passes each row, with the shared iconClick
 * listener, to IconSingleListItemView. A tap returns the tapped image's bitmap to the caller and
 * closes the screen.
 */
package com.pelvozo.launcher.desktop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvozo.launcher.ItemInfo;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * The icons of an icon pack (extra package_name; app_name is the title), five a row. A tap
 * answers the caller (IconEditor's request 16) with the icon as PNG bytes in the extra "icon".
 * The pack lists its icons in res/xml/drawable.xml (items with a drawable attribute).
 */
public class ChangeIconSelectActivity extends Activity {

    public static final String EXTRA_ICON = "icon";
    private static final int COLUMNS = 5;

    /**
     * Each id appears once, in the order the pack first names it, so a drawable listed twice shows
     * a single icon.
     */
    private final ArrayList<String> iconIds = new ArrayList<String>();
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra("package_name");
        setTitle(getIntent().getStringExtra("app_name"));
        loadIconIds();
        ListView list = new ListView(this);
        list.setAdapter(new RowAdapter());
        setContentView(list);
    }

    /** The resource ids (as decimal strings) of the drawables the pack lists. */
    private void loadIconIds() {
        // Any exception, including an unknown package, ends the reading quietly and keeps whatever
        // ids were gathered before it.
        try {
            Resources res = getPackageManager().getResourcesForApplication(packageName);
            int xmlId = res.getIdentifier("drawable", "xml", packageName);
            // getIdentifier gives 0 when the pack has no drawable.xml; the list then stays empty
            // and the screen shows no rows.
            if (xmlId == 0) {
                return;
            }
            XmlResourceParser parser = res.getXml(xmlId);
            // Every start tag with a drawable attribute counts, whatever the element is called.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "drawable");
                // A name the pack cannot resolve yields 0 and is skipped.
                int id = name != null ? res.getIdentifier(name, "drawable", packageName) : 0;
                if (id != 0 && !iconIds.contains(String.valueOf(id))) {
                    iconIds.add(String.valueOf(id));
                }
            }
            parser.close();
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
    }

    /** Answers with the tapped icon. */
    private final View.OnClickListener iconClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Drawable drawable = ((ImageView) v).getDrawable();
            // Only a bitmap can be flattened to PNG, so a tap on any other drawable, or on an
            // empty image, does nothing and the screen stays open.
            if (!(drawable instanceof BitmapDrawable)) {
                return;
            }
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ICON, ItemInfo.flattenBitmap(bitmap)));
            finish();
        }
    };

    private final class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Rounds up, so a partly filled last row still shows: 12 icons give (12 + 4) / 5 = 3
            // rows, the last holding 2.
            return (iconIds.size() + COLUMNS - 1) / COLUMNS;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconSingleListItemView row = convertView instanceof IconSingleListItemView
                    ? (IconSingleListItemView) convertView : new IconSingleListItemView(ChangeIconSelectActivity.this);
            int start = position * COLUMNS;
            // Copies the slice rather than keeping a subList view; for row 2 of 12 icons, start is
            // 10 and the end is min(15, 12) = 12, so the row gets ids 10 and 11.
            ArrayList<String> ids = new ArrayList<String>(
                    iconIds.subList(start, Math.min(start + COLUMNS, iconIds.size())));
            row.bindIcons(position, ids, packageName, iconClick);
            return row;
        }
    }
}
