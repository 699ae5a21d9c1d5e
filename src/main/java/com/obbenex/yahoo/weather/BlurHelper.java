/*
 * Blurs an Android bitmap in place. blur reads the packed pixels into an int array and runs a row
 * pass that writes blurred red, green and blue values into three scratch arrays. A column pass
 * then reads those arrays and writes the final colour back into the pixel array, keeping each
 * pixel's alpha. Both passes share one circular stack, the division table and the xPixels offset
 * cache, so the row pass must finish before the column pass starts. Samples that fall outside the
 * image repeat the nearest edge pixel.
 */
package com.obbenex.yahoo.weather;

import android.graphics.Bitmap;

/**
 * Applies a blur effect to images
 */
public final class BlurHelper {

    /**
     * Stack blur with a fixed radius of 40. A horizontal pass followed by a
     * vertical pass keeps running sums over a sliding stack of pixels, so each
     * pixel costs a constant number of operations. The alpha channel is kept.
     */
    public static final class StackBlur {

        /**
         * Changes and returns the same bitmap object it was given. Bitmap.setPixels throws
         * IllegalStateException on an immutable bitmap, so callers must pass a mutable one.
         * Working memory is four int arrays of width*height plus the 430336-entry table.
         */
        public static Bitmap blur(Bitmap bitmap) {

            // Pixels are stored in a one-dimensional array: index = x + y * width
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pix = new int[width * height];
            // Each int holds packed ARGB with 8 bits per channel; rows are read with stride width,
            // so they sit back to back in pix.
            bitmap.getPixels(pix, 0, width, 0, 0, width, height);

            // These are the last valid column and row indexes, used to clamp sample positions at
            // the right and bottom edges.
            int widthSource = width - 1;
            int heightSource = height - 1;
            int widthAndHeight = width * height;
            int radius = 40;

            int[] convolutionArrayR = new int[widthAndHeight];
            int[] convolutionArrayG = new int[widthAndHeight];
            int[] convolutionArrayB = new int[widthAndHeight];
            int[] xPixels = new int[Math.max(width, height)];
            int radiusTotal = radius + radius + 1;  // total = 81
            int divSum = (radius + 1) * (radius + 1);  // total = 1681

            // lookup table replacing the division of a weighted sum by divSum
            int[] valueDivideTable = new int[256 * divSum];
            // Each channel sum is at most 255 * 1681 = 428655, which is below the table size of
            // 256 * 1681 = 430336, so every lookup stays in range. For example, index 3362 maps to
            // 2.
            for (int i = 0; i < 256 * divSum; i++)
                valueDivideTable[i] = i / divSum;

            // sliding stack of radiusTotal pixels, each int[R,G,B]
            int[][] stack = new int[radiusTotal][3];

            // horizontal pass
            int widthNext = 0;
            int pixIndex = 0;
            for (int y = 0; y < height; y++) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                int inSumR = 0;
                int inSumG = 0;
                int inSumB = 0;
                int outSumR = 0;
                int outSumG = 0;
                int outSumB = 0;

                // fill the stack around the first pixel of the row
                int pixPixel;
                // Weights rise from 1 at i = -40 to 41 at i = 0 and fall back to 1 at i = 40, for
                // a total of 1681. Positions left of the row clamp to 0 and repeat its first
                // pixel; positions past the right end repeat its last pixel.
                for (int i = -radius; i <= radius; i++) {
                    pixPixel = pix[pixIndex + Math.min(widthSource, Math.max(i, 0))];
                    int[] stackTemp = stack[i + radius];
                    stackTemp[0] = (pixPixel & 0x00FF0000) >> 16;
                    stackTemp[1] = (pixPixel & 0x0000FF00) >> 8;
                    stackTemp[2] = (pixPixel & 0x000000FF);

                    int weight = radius + 1 - Math.abs(i);
                    sumR += stackTemp[0] * weight;
                    sumG += stackTemp[1] * weight;
                    sumB += stackTemp[2] * weight;

                    // outSum holds the left half plus the centre, and inSum holds the right half.
                    // Each step moves the new centre's slot from inSum into outSum, which lets
                    // every triangle weight shift by one with a few additions and subtractions per
                    // channel.
                    if (i > 0) {
                        inSumR += stackTemp[0];
                        inSumG += stackTemp[1];
                        inSumB += stackTemp[2];
                    } else {
                        outSumR += stackTemp[0];
                        outSumG += stackTemp[1];
                        outSumB += stackTemp[2];
                    }
                }

                // The pointer marks the stack slot of the current centre pixel; slots wrap modulo
                // 81.
                int stackPointer = radius;

                for (int x = 0; x < width; x++) {

                    // Output is written before sliding, so the first pixel of the row uses the
                    // sums prepared by the fill loop.
                    convolutionArrayR[pixIndex] = valueDivideTable[sumR];
                    convolutionArrayG[pixIndex] = valueDivideTable[sumG];
                    convolutionArrayB[pixIndex] = valueDivideTable[sumB];

                    // Subtracting outSum lowers the weight of every left and centre pixel by one,
                    // which drops the leftmost pixel (weight 1) to zero.
                    sumR -= outSumR;
                    sumG -= outSumG;
                    sumB -= outSumB;

                    // (stackPointer + 41) % 81 is the slot of the pixel 40 places left of the
                    // centre, which now leaves the window. For example, with the pointer at 40 it
                    // is slot 0, filled at i = -40. The slot is then reused for the entering
                    // pixel.
                    int[] stackTemp = stack[(stackPointer - radius + radiusTotal) % radiusTotal];

                    outSumR -= stackTemp[0];
                    outSumG -= stackTemp[1];
                    outSumB -= stackTemp[2];

                    // Entering column offsets depend only on x, so they are computed on the first
                    // row and reused for every later row. Near the right edge they clamp to the
                    // last column.
                    if (y == 0)
                        xPixels[x] = Math.min(x + radius + 1, widthSource);

                    // replace the leaving pixel with the one entering on the right
                    pixPixel = pix[widthNext + xPixels[x]];

                    stackTemp[0] = (pixPixel & 0x00FF0000) >> 16;
                    stackTemp[1] = (pixPixel & 0x0000FF00) >> 8;
                    stackTemp[2] = (pixPixel & 0x000000FF);

                    inSumR += stackTemp[0];
                    inSumG += stackTemp[1];
                    inSumB += stackTemp[2];

                    // Adding inSum, which now includes the new pixel at weight 1, raises the
                    // weight of every right-half pixel by one.
                    sumR += inSumR;
                    sumG += inSumG;
                    sumB += inSumB;

                    stackPointer = (stackPointer + 1) % radiusTotal;
                    stackTemp = stack[stackPointer];

                    outSumR += stackTemp[0];
                    outSumG += stackTemp[1];
                    outSumB += stackTemp[2];

                    inSumR -= stackTemp[0];
                    inSumG -= stackTemp[1];
                    inSumB -= stackTemp[2];

                    pixIndex++;
                } // for loop end

                // widthNext tracks the start index of the next row, while pixIndex has already
                // moved past this row.
                widthNext += width;
            } // for loop end

            // vertical pass, the same way column by column
            for (int x = 0; x < width; x++) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                int inSumR = 0;
                int inSumG = 0;
                int inSumB = 0;
                int outSumR = 0;
                int outSumG = 0;
                int outSumB = 0;

                // The offset starts 40 rows above the top; the Math.max below keeps negative
                // offsets on row 0, so the top row repeats.
                int yOffset = -radius * width;

                for (int i = -radius; i <= radius; i++) {
                    int yIndex = Math.max(0, yOffset) + x;

                    int[] stackTemp = stack[i + radius];
                    stackTemp[0] = convolutionArrayR[yIndex];
                    stackTemp[1] = convolutionArrayG[yIndex];
                    stackTemp[2] = convolutionArrayB[yIndex];

                    int weight = radius + 1 - Math.abs(i);
                    sumR += convolutionArrayR[yIndex] * weight;
                    sumG += convolutionArrayG[yIndex] * weight;
                    sumB += convolutionArrayB[yIndex] * weight;

                    if (i > 0) {
                        inSumR += stackTemp[0];
                        inSumG += stackTemp[1];
                        inSumB += stackTemp[2];
                    } else {
                        outSumR += stackTemp[0];
                        outSumG += stackTemp[1];
                        outSumB += stackTemp[2];
                    }
                    // The offset stops growing at the last row, so taps below the image keep
                    // reading the bottom row.
                    if (i < heightSource)
                        yOffset += width;
                }

                pixIndex = x;
                int stackPointer = radius;
                // The column pass uses the same sliding scheme as the row pass, walking down one
                // column by adding width to pixIndex each step. The blurred colour is combined
                // with the alpha still held in pix.
                for (int y = 0; y < height; y++) {
                    // keep the original alpha
                    pix[pixIndex] = (0xFF000000 & pix[pixIndex])
                            | (valueDivideTable[sumR] << 16)
                            | (valueDivideTable[sumG] << 8)
                            | valueDivideTable[sumB];

                    sumR -= outSumR;
                    sumG -= outSumG;
                    sumB -= outSumB;

                    int[] stackTemp = stack[(stackPointer - radius + radiusTotal) % radiusTotal];

                    outSumR -= stackTemp[0];
                    outSumG -= stackTemp[1];
                    outSumB -= stackTemp[2];

                    if (x == 0)
                        xPixels[y] = Math.min(y + radius + 1, heightSource) * width;

                    int yIndex = x + xPixels[y];
                    stackTemp[0] = convolutionArrayR[yIndex];
                    stackTemp[1] = convolutionArrayG[yIndex];
                    stackTemp[2] = convolutionArrayB[yIndex];

                    inSumR += stackTemp[0];
                    inSumG += stackTemp[1];
                    inSumB += stackTemp[2];

                    sumR += inSumR;
                    sumG += inSumG;
                    sumB += inSumB;

                    stackPointer = (stackPointer + 1) % radiusTotal;
                    stackTemp = stack[stackPointer];

                    outSumR += stackTemp[0];
                    outSumG += stackTemp[1];
                    outSumB += stackTemp[2];

                    inSumR -= stackTemp[0];
                    inSumG -= stackTemp[1];
                    inSumB -= stackTemp[2];

                    pixIndex += width;
                }
            }

            // put into bitmap
            bitmap.setPixels(pix, 0, width, 0, 0, width, height);

            return bitmap;
        }
    }
}
