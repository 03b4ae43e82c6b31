/*
 * Builds the S piece from a pivot cell and an orientation. A lays it flat, with a lower pair and
 * an upper pair offset one column right. B stands it upright. C and D return A's and B's cells, so
 * there are two distinct layouts. The pivot is always at index 0, and Y grows downward.
 */
package edu.bu.pas.tetris.game.minos;

import edu.bu.pas.tetris.game.Block;
import edu.bu.pas.tetris.utils.Coordinate;

public class SMino
    extends Mino
{

    public SMino(Coordinate pivotBlock, Orientation o)
    {
        super(Mino.MinoType.S, pivotBlock, o);
    }

    public SMino(Coordinate pivotBlock)
    {
        super(Mino.MinoType.S, pivotBlock);
    }

    @Override
    public int getNumUniqueOrientations()
    {
        // Two, because C delegates to A and D to B.
        return 2;
    }

    /**
     *   oo
     * oo(?)
     *               
     *      ^    ^              
     *     x-1   x  
     * 
     */
    @Override
    public Block[] getOrientationABlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX,     pivY));
        // The lower pair is the pivot and its left neighbor. The upper pair starts above the pivot
        // and runs right. A pivot at (5,5) gives (5,5), (4,5), (5,4), (6,4).
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX,     pivY - 1));
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY - 1));

        return blocks;
    }

    /**
     * o
     * o(?)o
     *     o
     */
    @Override
    public Block[] getOrientationBBlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX,     pivY));
        // The left column runs from above the pivot down to the pivot. The right column runs from
        // the pivot's row down one. A pivot at (5,5) gives (5,5), (5,4), (6,5), (6,6).
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX,     pivY - 1));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY));
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY + 1));

        return blocks;
    }

    @Override
    public Block[] getOrientationCBlocks()
    {
        return this.getOrientationABlocks();
    }

    @Override
    public Block[] getOrientationDBlocks()
    {
        return this.getOrientationBBlocks();
    }

}
