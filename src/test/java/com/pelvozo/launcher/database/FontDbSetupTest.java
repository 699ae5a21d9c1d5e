/*
 * Writes an empty font file, registers it in font.db through FontDbHelper, reads it back with
 * FontDbSetup.getUserFonts and selects a bold copy of that record. The check builds a
 * RingtoneSeekBar and compares its title's typeface with the chosen typeface in bold.
 */
package com.pelvozo.launcher.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;
import com.kk.switchwidget.util.RingtoneSeekBar;
import com.pelvozo.launcher.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A font the user added to font.db, once chosen, is the font of the launcher's texts. */
@RunWith(RobolectricTestRunner.class)
public class FontDbSetupTest {

    @Test
    public void chosenUserFontShowsInTheTexts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "Comic.ttf");
        // An empty file is enough for the path to exist; the test never reads its content.
        new FileOutputStream(file).close();
        FontDbHelper db = new FontDbHelper(context);
        db.addFont("com.fonts.comic", new FontRecord("Comic", null, null, file.getPath(), "Comic Fonts"));
        // Closed so the writes are done before FontDbSetup reads the same database.
        db.close();

        List<FontRecord> fonts = FontDbSetup.getUserFonts(context);
        // One record, whose string form is expected to be its path followed by the app name in
        // brackets.
        assertEquals("[" + file.getPath() + "[Comic Fonts]]", fonts.toString());
        FontRecord comic = fonts.get(0);
        // The same record with its style set to bold, the style the title is checked against.
        FontDbSetup.selectFont(context, new FontRecord(comic.fontName, "bold", comic.fontCategory, comic.fontPath, comic.appName));

        // The volume bar's title, like the launcher's other texts, is drawn in the chosen font and style.
        TextView title = (TextView) new RingtoneSeekBar(context).findViewById(R.id.title);
        Typeface font = FontDbSetup.getTypeface(context);
        assertNotSame(Typeface.DEFAULT, font);
        assertEquals(Typeface.create(font, Typeface.BOLD), title.getTypeface());
    }
}
