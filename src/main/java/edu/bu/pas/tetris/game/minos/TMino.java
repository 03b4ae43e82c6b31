/*
 * Builds the T piece: three cells in a line through the pivot, plus one cell beside the pivot that
 * points the way the piece faces. Each orientation method returns a fresh array of four Blocks
 * with the pivot at index 0. The four methods point the nub up (A), right (B), down (C) and left
 * (D), with Y growing downward. getCornerBlocks also gives the four diagonal neighbours of the
 * pivot. None of them belong to the piece, and the piece's own cells are only the pivot and its
 * direct neighbours.
 */
package edu.bu.pas.tetris.game.minos;

import edu.bu.pas.tetris.game.Block;
import edu.bu.pas.tetris.utils.Coordinate;

public class TMino
    extends Mino
{

    public TMino(Coordinate pivotBlock, Orientation o)
    {
        super(Mino.MinoType.T, pivotBlock, o);
    }

    public TMino(Coordinate pivotBlock)
    {
        super(Mino.MinoType.T, pivotBlock);
    }

    @Override
    public int getNumUniqueOrientations()
    {
        // Four, because the nub points a different way in each orientation, so no two methods
        // return the same cells.
        return 4;
    }

    /**
     *  o
     * oo(?)o
     */
    @Override
    public Block[] getOrientationABlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX,     pivY));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY));
        // The nub is directly above the pivot, at (5,4) for a pivot at (5,5).
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX,     pivY - 1));

        return blocks;
    }

    /**
     * o
     * o(?)o
     * o
     */
    @Override
    public Block[] getOrientationBBlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX, pivY));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX, pivY - 1));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX, pivY + 1));
        // The column runs through the pivot, with the nub to its right at (6,5) for a pivot at
        // (5,5).
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY));

        return blocks;
    }

    /**
     * oo(?)o
     *  o
     */
    @Override
    public Block[] getOrientationCBlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX, pivY));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY));
        // The nub hangs below the pivot, at (5,6) for a pivot at (5,5). The row's left and right
        // cells are listed in the opposite order from A.
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX, pivY + 1));

        return blocks;
    }

    /**
     *  o
     * oo(?)
     *  o
     */
    @Override
    public Block[] getOrientationDBlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX, pivY));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX, pivY + 1));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX, pivY - 1));
        // The nub is to the left of the pivot, at (4,5) for a pivot at (5,5).
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY));

        return blocks;
    }

    /**
     * The four corners of the 3x3 box around the pivot block.
     */
    public Block[] getCornerBlocks()
    {
        // The corners are built as Blocks in the piece's color, though none of them is one of the
        // piece's cells. A pivot at (5,5) gives (4,4), (6,4), (4,6) and (6,6), in the order
        // top-left, top-right, bottom-left, bottom-right.
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY - 1));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY - 1));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY + 1));
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY + 1));

        return blocks;
    }
}
