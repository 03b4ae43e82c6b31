package edu.bu.pas.tetris.game;

import edu.bu.pas.tetris.game.minos.Mino;
import edu.bu.pas.tetris.utils.Coordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Board contains a 2D grid of slots. Each slot should either be null 
 * (unoccupied) or house a single Block object (occupied).
 */
public class Board
{

    public static final int NUM_ROWS = 22;
    public static final int NUM_COLS = 10;

    /**
     * Indexed as [y][x], rows first and then columns. A null slot is empty.
     */
    private Block[][] board;

    public Board()
    {
        this.board = new Block[NUM_ROWS][NUM_COLS];
    }

    public Board(Board otherBoard)
    {
        // The blocks are copied too, so a setCoordinate made during one board's shift is not seen
        // through the other board.
        this();

        for(int r = 0; r < Board.NUM_ROWS; ++r)
        {
            for(int c = 0; c < Board.NUM_COLS; ++c)
            {
                Block b = otherBoard.getBoard()[r][c];
                this.getBoard()[r][c] = b == null ? null : new Block(b.getColor(), b.getCoordinate());
            }
        }
    }



    public Block[][] getBoard() { return this.board; }

    /**
     * Accept a Mino and place its individual blocks in our grid.
     */
    public void addMino(Mino m)
    {
        // There is no bounds check here. An out-of-range block throws from the array lookup, and
        // an overlap ends the whole process.
        for(Block b : m.getBlocks())
        {
            Coordinate c = b.getCoordinate();
            if(this.isCoordinateOccupied(c))
            {
                System.err.println("[ERROR] Board.addMino: cannot add mino to coord " + c + " b/c its already occupied!");
                System.exit(-1);
            }

            this.getBoard()[c.getYCoordinate()][c.getXCoordinate()] = b;
        }
    }

    /**
     * Return the block occupying a coordinate.
     */
    public Block getBlockAt(Coordinate coord) { return this.getBlockAt(coord.getXCoordinate(), coord.getYCoordinate()); }
    public Block getBlockAt(int x, int y) { return this.getBoard()[y][x]; }

    /*  Some convenience methods below  */

    /**
     * Is the coordinate occupied? Useful when checking target destinations of any Mino.
     */
    public boolean isCoordinateOccupied(Coordinate coord) { return this.getBlockAt(coord) != null; }
    public boolean isCoordinateOccupied(int x, int y) { return this.getBlockAt(x, y) != null; }

    /**
     * Bounds are checked first so the occupancy lookup never indexes outside the grid. An empty
     * array counts as legal.
     */
    public boolean isLegalPosition(Block[] blocks)
    {
        boolean legalPosition = false;

        if(this.isInBounds(blocks))
        {
            legalPosition = true;
            for(Block b : blocks)
            {
                // If the coordinate it occupied then it isn't a legal position
                legalPosition = legalPosition && !this.isCoordinateOccupied(b.getCoordinate());
            }
        }
        
        return legalPosition;
    }

    /**
     * Is a coordinate in bounds?
     */
    public boolean isInBounds(Coordinate coord) 
    {
        return 0 <= coord.getXCoordinate() && coord.getXCoordinate() < Board.NUM_COLS &&
               0 <= coord.getYCoordinate() && coord.getYCoordinate() < Board.NUM_ROWS;
    }

    public boolean isInBounds(Block[] blocks)
    {
        boolean inBounds = true;
        
        for(Block b : blocks)
        {
            inBounds = inBounds && this.isInBounds(b.getCoordinate());
        }

        return inBounds;
    }


    /**
     * Blocks must be in bounds. The bottom-row test short-circuits before row y+1 is read, which
     * would be off the grid. The result is true if any one block rests on the floor or on an
     * occupied cell.
     */
    public boolean isFinalMinoPosition(Block[] blocks)
    {
        boolean isFinal = false;

        for(Block b : blocks)
        {
            isFinal = isFinal || b.getCoordinate().getYCoordinate() == Board.NUM_ROWS-1 ||
                this.isCoordinateOccupied(b.getCoordinate().getXCoordinate(), b.getCoordinate().getYCoordinate() + 1);
        }
        return isFinal;
    }



    /**
     * A line is considered "full" if all its columns are occupied, i.e. a 
     * Block occupies that position.
     */
    protected List<Integer> getFullLines()
    {
        List<Integer> full = new ArrayList<Integer>(Board.NUM_ROWS);

        // Scanning bottom up makes the list descending, e.g. [21, 19]. clearFullLines depends on
        // that order.
        for(int r = Board.NUM_ROWS - 1; r > 1; --r) // rows 0 and 1 are not checked
        {
            boolean isFull = true;
            for(int c = 0; c < Board.NUM_COLS; ++c)
            {
                isFull = isFull && this.isCoordinateOccupied(c, r);
            }
            
            if(isFull) { full.add(r); }
        }

        return full;
    }

    /**
     * Any lines above our "line" will be shifted down by 1.
     */
    protected void shiftAllRowsDown(int line)
    {
        // Moves rows 0..line-1 down by one and leaves row 0 empty. Whatever was in row line is
        // overwritten, so it must already be cleared. Going bottom up copies each row before it is
        // nulled.
        for(int r = line; r > 0; --r)
        {
            // You can't just MOVE rows as the Blocks contained in move down 1 as well, so
            // their coordinates become incorrect when you move them without adjusting them.
            for(int c = 0; c < Board.NUM_COLS; ++c)
            {
                this.getBoard()[r][c] = this.getBoard()[r-1][c];
                this.getBoard()[r-1][c] = null; // set the newly freed space to null
            }
        }

        // finally, go in and set each of the new blocks to point to the correct coordinate
        for(int r = line; r > 0; --r)
        {
            for(int c = 0; c < Board.NUM_COLS; ++c)
            {
                if(this.isCoordinateOccupied(c, r))
                {
                    this.getBlockAt(c, r).setCoordinate(new Coordinate(c, r));
                }
            }
        }
    }

    /**
     * Erase any full lines and shift the rows above them down.
     * Returns the rows that were cleared.
     */
    public List<Integer> clearFullLines()
    {
        List<Integer> fullLinesClearedFromBottomToTop = this.getFullLines();
        for(Integer line : fullLinesClearedFromBottomToTop)
        {
            for(int c = 0; c < Board.NUM_COLS; ++c)
            {
                this.getBoard()[line][c] = null;
            }
        }

        // we have set all the full lines we found to be null (should be in descending order from bottom to top)
        // now we need to move all the rows ABOVE those full lines down.
        ListIterator<Integer> iter = fullLinesClearedFromBottomToTop.listIterator(fullLinesClearedFromBottomToTop.size());
        // Shift the topmost cleared row first so that the lower indices stay valid. For cleared
        // [21, 19], shifting at 19 leaves row 21 alone, then shifting at 21 drops everything.
        // Shifting bottom first would move the empty row 19 to row 20 and then shift at the wrong
        // row.
        while(iter.hasPrevious())
        {
            this.shiftAllRowsDown(iter.previous());
        }

        // The returned list is the same descending list. Game.containsTetris sorts it in place.
        return fullLinesClearedFromBottomToTop;
    }

    /**
     * Return true if there are no blocks on the board.
     */
    public boolean isClear()
    {
        for(int r = 0; r < Board.NUM_ROWS; ++r)
        {
            for(int c = 0; c < Board.NUM_COLS; ++c)
            {
                if(this.isCoordinateOccupied(c, r))
                {
                    return false;
                }
            }
        }
        
        return true;
    }

}
