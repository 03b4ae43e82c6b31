/*
 * Equal coordinates hash alike, so Coordinate works as a hash key.
 */
package edu.bu.pas.tetris.utils;

/**
 * An immutable cell of the board: x is the column and y the row, growing downward.
 */
public class Coordinate
{

    private final int x;
    private final int y;

    public Coordinate(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final int getXCoordinate() { return this.x; }
    public final int getYCoordinate() { return this.y; }

    @Override
    public int hashCode()
    {
        // Two different cells can collide: (0, 31) and (1, 0) both hash to 31, and equals then
        // tells them apart.
        return 31 * this.getXCoordinate() + this.getYCoordinate();
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        if(other instanceof Coordinate)
        {
            result = this.getXCoordinate() == ((Coordinate)other).getXCoordinate() &&
                     this.getYCoordinate() == ((Coordinate)other).getYCoordinate();
        }
        return result;
    }

    @Override
    public String toString()
    {
        return "(" + this.getXCoordinate() + ", " + this.getYCoordinate() + ")";
    }

}
