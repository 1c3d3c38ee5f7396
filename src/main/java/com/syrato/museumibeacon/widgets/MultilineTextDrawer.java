/*
 * Wraps a string into at most maxLine lines no wider than textw, splitting it once in the
 * constructor and drawing the stored lines on demand. With down true, the first line sits at texty
 * and later lines go below it; with down false, the last line sits at texty and earlier lines
 * stack upward. getBottom reports the far edge of that block from the same text size and line
 * count.
 */
package com.syrato.museumibeacon.widgets;

import android.graphics.Canvas;
import android.text.TextPaint;

public class MultilineTextDrawer  {
    /**
     * print has room for ten wrapped lines; count tells how many are valid.
     */
    private String text, print[] = new String[10];
    private TextPaint text_line;
    private int textx, texty, textw, count = 0, maxLine;
    private boolean down = true;
    
    public MultilineTextDrawer(TextPaint   text_line, String text, int pos_x, int pos_y, int textw, int maxLine, boolean down) {
        this.text_line = text_line;
        this.text = text;
        this.textx = pos_x;
        this.texty = pos_y;
        this.textw = textw;
        this.maxLine = maxLine;
        this.down = down;
        calcText(text);
    }

    public int getBottom() {
        // The result falls 0.8 of the text size short of count full lines: three lines at size 40
        // drawn downward give texty + 40*2.2 = texty + 88.
        return (down)? (int)(texty + text_line.getTextSize()*(count-0.8)):(int)(texty - text_line.getTextSize()*(count-0.8));
    }
    
    private void calcText(String t) {
        float tw = text_line.measureText(t);
        // Text that fits stays on one line. Otherwise nextBreak cuts lines until the text or
        // maxLine runs out, and ".." marks a cut-off remainder.
        if (tw > textw) {
            count = 0;
            int ii = 0;
            for (;ii< t.length() && count < maxLine;) {
                int n = nextBreak(t, ii, t.length(), textw);
                String nt = t.substring(ii, n);
                print[count++] = nt;
                ii = n;
                // One space at the break is skipped so the next line does not start with it.
                if (t.length()> n && t.charAt(n) == ' ') ii++;
            }
            if (ii < t.length()) print[count-1] += "..";
        } else {
            print[0] = t;
            count = 1;
        }
    }
    
    /**
     * Returns the end index of the longest run from 'from' that fits in w. The run grows word by
     * word while the text up to the next space is still narrower than w; with no later space, the
     * run is the whole rest. If even the first word is too wide, the run falls back to that word
     * and trims characters until it fits. At least one character is kept, so the caller always
     * advances.
     */
    private int nextBreak(String t, int from, int max, int w) {
        int pos = from;
        int next = t.indexOf(" ", pos+1);
        if (next < 0) {
            next = max;
            pos = max;
        }
        float tw = text_line.measureText(t, from, next);
        while (w > tw && pos < max) {
            pos = next;
            next = t.indexOf(" ", pos+1);
            if (next < 0) next = max;
            tw = text_line.measureText(t, from, next);
        }
        
        if (pos == from) pos = next;
        tw = text_line.measureText(t, from, pos);
        while (tw > w && from +1 < pos ) {
            pos--;
            tw = text_line.measureText(t, from, pos);
        }
        return pos;
    }
    
    /**
     * Lines are spaced one text size apart; upward drawing walks print backwards so the last line
     * lands at texty.
     */
    public void drawText(Canvas canvas) {
        if (down)
            for (int i= 0;i<count; i++) canvas.drawText(print[i], textx, texty+text_line.getTextSize()*i, text_line);
        else for (int i= 0;i<count; i++) canvas.drawText(print[count-i-1], textx, texty-text_line.getTextSize()*i, text_line);
    }
}
