// Replacement for greedo-layout's size calculator (not served by any registry): it splits the
// items into rows by their aspect ratios and gives each item its place and size in pixels.
package com.fivehundredpx.greedolayout;

public class GreedoLayoutSizeCalculator {
    public interface SizeCalculatorDelegate {
        double aspectRatioForIndex(int index);
    }

    private final SizeCalculatorDelegate delegate;
    private int maxRowHeight = 600;
    private int count;
    private int[] lefts = new int[0];
    private int[] tops = new int[0];
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    private int contentHeight;

    GreedoLayoutSizeCalculator(SizeCalculatorDelegate delegate) {
        this.delegate = delegate;
    }

    void setMaxRowHeight(int maxRowHeight) {
        this.maxRowHeight = maxRowHeight;
    }

    /**
     * A row takes items until, scaled to the full width, it is no taller than maxRowHeight; its
     * last item takes up the rounding. A last row that never gets that low keeps maxRowHeight and
     * is left short of the width.
     */
    void compute(int count, int width) {
        this.count = count;
        if (lefts.length < count) {
            lefts = new int[count];
            tops = new int[count];
            widths = new int[count];
            heights = new int[count];
        }
        int top = 0;
        int start = 0;
        while (start < count) {
            double ratios = 0;
            int end = start;
            while (end < count && (ratios == 0 || width / ratios > maxRowHeight)) {
                ratios += ratio(end);
                end++;
            }
            boolean full = width / ratios <= maxRowHeight;
            int height = full ? Math.max(1, (int) Math.round(width / ratios)) : maxRowHeight;
            int left = 0;
            for (int i = start; i < end; i++) {
                int itemWidth = full && i == end - 1 ? width - left : (int) Math.round(ratio(i) * height);
                lefts[i] = left;
                tops[i] = top;
                widths[i] = itemWidth;
                heights[i] = height;
                left += itemWidth;
            }
            top += height;
            start = end;
        }
        contentHeight = top;
    }

    private double ratio(int index) {
        double ratio = delegate.aspectRatioForIndex(index);
        return ratio > 0 && !Double.isInfinite(ratio) ? ratio : 1.0;
    }

    int count() {
        return count;
    }

    int left(int index) {
        return lefts[index];
    }

    int top(int index) {
        return tops[index];
    }

    int width(int index) {
        return widths[index];
    }

    int height(int index) {
        return heights[index];
    }

    int contentHeight() {
        return contentHeight;
    }
}
