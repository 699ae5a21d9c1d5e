// Stand-in for the AOSP colour picker library com.android.colorpicker: b is its
// (obfuscated) colour picker dialog, a grid of swatches that reports the picked colour.
package com.android.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.GridLayout;

public class b extends AlertDialog {

    /** Receives the colour the user picked. */
    public interface a {
        void a(int color);
    }

    private static final int[] PALETTE = {
        0xFF000000, 0xFF424242, 0xFF9E9E9E, 0xFFFFFFFF,
        0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7,
        0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
        0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
        0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFF795548,
    };
    private static final int COLUMNS = 4;

    private a listener;

    /**
     * No file shows what the last two arguments mean; this stand-in reads them as
     * "also offer extraColor" (made opaque) when addExtra is true.
     */
    public b(Context context, int selectedColor, boolean addExtra, int extraColor) {
        super(context);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int margin = size / 6;
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        int extra = extraColor | 0xFF000000;
        boolean extraInPalette = false;
        for (int color : PALETTE) {
            extraInPalette |= color == extra;
            addSwatch(grid, color, selectedColor, size, margin);
        }
        if (addExtra && !extraInPalette) {
            addSwatch(grid, extra, selectedColor, size, margin);
        }
        setView(grid);
    }

    private void addSwatch(GridLayout grid, int color, int selectedColor, int size, int margin) {
        ColorPickerSwatch swatch = new ColorPickerSwatch(getContext(), color,
                color == selectedColor, new ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int picked) {
                        if (listener != null) {
                            listener.a(picked);
                        }
                        dismiss();
                    }
                });
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(margin, margin, margin, margin);
        grid.addView(swatch, params);
    }

    /** Option setter the callers turn on; the stand-in has no matching option. */
    public void a() {
    }

    /** Option setter the callers turn on; the stand-in has no matching option. */
    public void b() {
    }

    public void a(a listener) {
        this.listener = listener;
    }
}
