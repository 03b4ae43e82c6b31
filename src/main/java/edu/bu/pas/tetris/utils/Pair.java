/*
 * Holds two values of independent types, set once at construction and read through getters.
 */
package edu.bu.pas.tetris.utils;

public class Pair<F, S>
{

    private final F first;
    private final S second;

    public Pair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    public final F getFirst() { return this.first; }
    public final S getSecond() { return this.second; }

}
