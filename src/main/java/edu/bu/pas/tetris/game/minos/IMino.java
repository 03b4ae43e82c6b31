package edu.bu.pas.tetris.game.minos;

import edu.bu.pas.tetris.game.Block;
import edu.bu.pas.tetris.utils.Coordinate;

public class IMino
    extends Mino
{

    public IMino(Coordinate pivotBlock, Orientation o)
    {
        super(Mino.MinoType.I, pivotBlock, o);
    }

    public IMino(Coordinate pivotBlock)
    {
        super(Mino.MinoType.I, pivotBlock);
    }

    @Override
    public int getNumUniqueOrientations()
    {
        // Two, because orientation C returns A's cells and D returns B's. Turning the piece a half
        // turn about the same pivot leaves its cells unchanged.
        return 2;
    }

    /**
     * oo(?)oo
     *
     * Notable Features:
     *      1) all blocks will have the same Y coordinate
     */
    @Override
    public Block[] getOrientationABlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        // Index 0 holds the pivot, with one cell to its left and two to its right. A pivot at
        // (4,0) fills x = 3, 4, 5, 6 on row 0.
        blocks[0] = new Block(this.getColor(), new Coordinate(pivX, pivY));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY));
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX + 2, pivY));

        return blocks;
    }

    @Override
    public Block[] getOrientationBBlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX, pivY));
        // The column reaches one row above the pivot and two below, since Y grows downward
        // (moveDown adds one to Y). A pivot at (4,5) fills y = 4 to 7 in column 4.
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX, pivY - 1));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX, pivY + 1));
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX, pivY + 2));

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
