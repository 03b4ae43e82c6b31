package edu.bu.pas.tetris.game;

import edu.bu.pas.tetris.utils.Coordinate;

import java.awt.Color;

/**
 * In Tetris, the board has blocks on it. Any mino is made of some number of blocks,
 * each with a color and a coordinate.
 */
public class Block
{   
    private Coordinate coord;
    private Color c;

    public Block(Color c, Coordinate coord)
    {
        this.coord = coord;
        this.c = c;
    }

    public Coordinate getCoordinate() { return this.coord; }
    public final Color getColor() { return this.c; }

    /**
     * Board.shiftAllRowsDown calls this so that a block's coordinate keeps matching its grid slot
     * after rows move.
     */
    public void setCoordinate(Coordinate coord) { this.coord = coord; }

}
