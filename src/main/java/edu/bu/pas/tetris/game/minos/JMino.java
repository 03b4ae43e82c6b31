/*
 * Builds the J piece from a pivot cell and one of four orientations, each with its own layout.
 * Every orientation method makes a fresh array of four Blocks in the piece's color, with the pivot
 * at index 0. Mino.getBlocks chooses which method to call from the mino's stored orientation. Y
 * grows downward, so an offset of y - 1 is the row above the pivot.
 */
package edu.bu.pas.tetris.game.minos;

import edu.bu.pas.tetris.game.Block;
import edu.bu.pas.tetris.utils.Coordinate;

public class JMino
    extends Mino
{

    public JMino(Coordinate pivotBlock, Orientation o)
    {
        super(Mino.MinoType.J, pivotBlock, o);
    }

    public JMino(Coordinate pivotBlock)
    {
        super(Mino.MinoType.J, pivotBlock);
    }

    @Override
    public int getNumUniqueOrientations()
    {
        // Four, because each orientation method below builds a different layout rather than
        // reusing another one.
        return 4;
    }

    /**
     * o
     * oo(?)o
     *
     * Notable Features:
     *      1) all blocks in the horizontal will have the same Y coordinate
     */
    @Override
    public Block[] getOrientationABlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX, pivY));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY));
        // The hook sits above the left end of the row. With the pivot at (5,5) it is at (4,4), and
        // the row covers x = 4 to 6 on row 5.
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY - 1));

        return blocks;
    }

    /**
     * oo
     * o(?)
     * o
     *
     * Notable Features:
     *      1) all blocks in the vertical will have the same X coordinate.
     */
    @Override
    public Block[] getOrientationBBlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX, pivY));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX, pivY + 1));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX, pivY - 1));
        // The extra cell is at the top right of the column. With the pivot at (5,5) it is at
        // (6,4), and the column covers y = 4 to 6.
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY - 1));

        return blocks;
    }

    /**
     * oo(?)o
     *      o
     */
    @Override
    public Block[] getOrientationCBlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX, pivY));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY));
        // The hook hangs below the right end of the row. Offset (+1,+1) puts it at (6,6) for a
        // pivot at (5,5).
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY + 1));

        return blocks;
    }

    /**
     *  o
     *  o(?)
     * oo
     */
    @Override
    public Block[] getOrientationDBlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX, pivY));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX, pivY - 1));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX, pivY + 1));
        // The foot is at the bottom left of the column. Offset (-1,+1) puts it at (4,6) for a
        // pivot at (5,5).
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY + 1));

        return blocks;
    }

}
