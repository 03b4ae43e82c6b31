/*
 * Builds the O piece, a 2x2 square whose pivot is its top-left cell. All four orientation methods
 * return the result of one shared method, so rotating the piece never changes the cells it covers,
 * and it reports a single distinct orientation.
 */
package edu.bu.pas.tetris.game.minos;

import edu.bu.pas.tetris.game.Block;
import edu.bu.pas.tetris.utils.Coordinate;

public class OMino
    extends Mino
{

    public OMino(Coordinate pivotBlock, Orientation o)
    {
        super(Mino.MinoType.O, pivotBlock, o);
    }

    public OMino(Coordinate pivotBlock)
    {
        super(Mino.MinoType.O, pivotBlock);
    }

    /**
     * o(?)o
     * oo
     */
    public Block[] getBlocksAnyOrientation()
    {
        // this orientation is THE SAME as ALL others.
    	Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        // The pivot is the top-left cell, with the other three below it and to its right. A pivot
        // at (0,0) covers (0,0), (0,1), (1,0) and (1,1). Each call builds a new array.
        blocks[0] = new Block(this.getColor(), new Coordinate(pivX,     pivY));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX,     pivY + 1));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY));
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY + 1));

        return blocks;
    }

    @Override
    public int getNumUniqueOrientations()
    {
        // One, because every orientation method returns the same square.
        return 1;
    }

    @Override
    public Block[] getOrientationABlocks()
    {
        return this.getBlocksAnyOrientation();
    }

    @Override
    public Block[] getOrientationBBlocks()
    {
        return this.getBlocksAnyOrientation();
    }

    @Override
    public Block[] getOrientationCBlocks()
    {
        return this.getBlocksAnyOrientation();
    }

    @Override
    public Block[] getOrientationDBlocks()
    {
        return this.getBlocksAnyOrientation();
    }

}
