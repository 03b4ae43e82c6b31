/*
 * Builds the Z piece, the mirror image of the S, from a pivot cell and an orientation. A lays it
 * flat, with an upper pair that starts left of the pivot above a lower pair that starts at the
 * pivot. B stands it upright. C and D return A's and B's cells, so there are only two distinct
 * layouts. The pivot is at index 0, and Y grows downward.
 */
package edu.bu.pas.tetris.game.minos;

import edu.bu.pas.tetris.game.Block;
import edu.bu.pas.tetris.utils.Coordinate;

public class ZMino
    extends Mino
{

    public ZMino(Coordinate pivotBlock, Orientation o)
    {
        super(Mino.MinoType.Z, pivotBlock, o);
    }

    public ZMino(Coordinate pivotBlock)
    {
        super(Mino.MinoType.Z, pivotBlock);
    }

    @Override
    public int getNumUniqueOrientations()
    {
        // Two, because C delegates to A and D to B, and a Z turned a half turn about this pivot
        // covers the same cells.
        return 2;
    }

    /**
     * oo
     *  o(?)o
     */
    @Override
    public Block[] getOrientationABlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX,     pivY));
        // The lower pair runs right from the pivot. The upper pair runs from above the pivot to
        // the cell on its left. A pivot at (5,5) gives (5,5), (6,5), (5,4), (4,4).
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX,     pivY - 1));
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY - 1));

        return blocks;
    }

    /**
     *     o
     * o(?)o
     * o
     */
    @Override
    public Block[] getOrientationBBlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX,     pivY));
        // The left column runs down from the pivot. The right column runs from the pivot's row up
        // one. A pivot at (5,5) gives (5,5), (5,6), (6,5), (6,4).
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX,     pivY + 1));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY));
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY - 1));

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
