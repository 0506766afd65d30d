package com.ixviria.sticker.daodto;

/**
 * One batch of package numbers to print, from start to end inclusive.
 */
public class SlotData {

    private int start;
    private int end;

    /**
     * Both ends are inclusive: start 1 and end 5 cover five packages. start is not checked against
     * end.
     */
    public SlotData(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
