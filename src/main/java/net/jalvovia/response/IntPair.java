/*
 * Mutable holder for two int values. It extends ResponseBase, so it can be passed as an
 * HttpResource, and its constructor assigns both values through the setters.
 */
package net.jalvovia.response;

/**
 * a simple class for first and second pair int value.
 */
public class IntPair extends ResponseBase {
    private int first;
    private int second;

    public IntPair(int first, int second){
        setFirst(first);
        setSecond(second);
    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
