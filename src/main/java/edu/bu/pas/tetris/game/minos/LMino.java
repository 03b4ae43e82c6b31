/*
 * Builds the L piece, the mirror image of the J, from a pivot cell and one of four orientations.
 * Each orientation method makes a fresh array of four Blocks in the piece's color, with the pivot
 * at index 0. Three cells form a row or column through the pivot, and the fourth sits diagonally
 * off one end. Mino.getBlocks chooses the method from the stored orientation. Y grows downward, so
 * y - 1 is the row above.
 */
package edu.bu.pas.tetris.game.minos;

import edu.bu.pas.tetris.game.Block;
import edu.bu.pas.tetris.utils.Coordinate;

public class LMino
    extends Mino
{

    public LMino(Coordinate pivotBlock, Orientation o)
    {
        super(Mino.MinoType.L, pivotBlock, o);
    }

    public LMino(Coordinate pivotBlock)
    {
        super(Mino.MinoType.L, pivotBlock);
    }

    @Override
    public int getNumUniqueOrientations()
    {
        // Four, because every orientation method builds its own layout and none of them returns
        // another one's cells.
        return 4;
    }

    /**
     *      o
     * oo(?)o
     *
     * Notable Features:
     *      1) all blocks in the horizontal will have the same Y coordinate.
     */
    @Override
    public Block[] getOrientationABlocks()
    {
        Block[] blocks = new Block[4];
        int pivX = this.getPivotBlockCoordinate().getXCoordinate();
        int pivY = this.getPivotBlockCoordinate().getYCoordinate();

        blocks[0] = new Block(this.getColor(), new Coordinate(pivX, pivY));
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY));
        // The hook rises above the right end of the row. For a pivot at (5,5) it lands at (6,4),
        // while the row covers x = 4 to 6 on row 5.
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY - 1));

        return blocks;
    }

    /**
     * o
     * o(?)
     * oo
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
        blocks[1] = new Block(this.getColor(), new Coordinate(pivX, pivY - 1));
        blocks[2] = new Block(this.getColor(), new Coordinate(pivX, pivY + 1));
        // The foot sticks out to the right at the bottom of the column. Offset (+1,+1) gives (6,6)
        // for a pivot at (5,5).
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX + 1, pivY + 1));

        return blocks;
    }

    /**
     * oo(?)o
     * o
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
        // The hook hangs below the left end of the row. Offset (-1,+1) gives (4,6) for a pivot at
        // (5,5).
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY + 1));

        return blocks;
    }

    /**
     * oo
     *  o(?)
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
        // The cap sits at the top left of the column. Offset (-1,-1) gives (4,4) for a pivot at
        // (5,5).
        blocks[3] = new Block(this.getColor(), new Coordinate(pivX - 1, pivY - 1));

        return blocks;
    }

}
