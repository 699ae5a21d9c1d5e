/*
 * Folder-name text field that renames the folder when back is pressed, catching the key before the
 * input method handles it.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class FolderEditText extends EditText {
	private Folder folder;
	
    public FolderEditText(Context context) {
        super(context);
    }

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setFolder(Folder folder) {
        this.folder = folder;
    }
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// setFolder must be called before this; after the rename, the key still goes on to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			folder.renameFolder();
		}
		
		return super.onKeyPreIme(keyCode, event);
	}
}
