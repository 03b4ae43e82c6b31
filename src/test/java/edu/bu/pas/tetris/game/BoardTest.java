/*
 * Checks that clearing two full rows with a partly filled row between them removes only the full
 * rows. Each surviving block must move down by the number of cleared rows beneath it, in both the
 * board cell and the block's own coordinate.
 */
package edu.bu.pas.tetris.game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.bu.pas.tetris.utils.Coordinate;

import java.util.List;

import org.junit.jupiter.api.Test;

class BoardTest
{

    @Test
    void clearingRowsThatAreNotAdjacentDropsEachRowByTheRowsClearedBelowIt()
    {
        Board board = new Board();
        GameTest.fillRow(board, 21, 0, 9);
        GameTest.fillRow(board, 19, 0, 9);
        GameTest.fill(board, 0, 20);
        GameTest.fill(board, 5, 18);
        Block fromRow20 = board.getBlockAt(0, 20);
        Block fromRow18 = board.getBlockAt(5, 18);

        // Rows 21 and 19 are reported bottom first; row 20 holds only one block, so it stays.
        assertEquals(List.of(21, 19), board.clearFullLines());

        int numOccupied = 0;
        for(int y = 0; y < Board.NUM_ROWS; ++y)
        {
            for(int x = 0; x < Board.NUM_COLS; ++x)
            {
                numOccupied += board.isCoordinateOccupied(x, y) ? 1 : 0;
            }
        }
        assertEquals(2, numOccupied);
        // Row 20 has one cleared row below it (21), so it moves to 21; row 18 has two (19 and 21),
        // so it moves to 20.
        assertEquals(fromRow20, board.getBlockAt(0, 21));
        assertEquals(new Coordinate(0, 21), fromRow20.getCoordinate());
        assertEquals(fromRow18, board.getBlockAt(5, 20));
        assertEquals(new Coordinate(5, 20), fromRow18.getCoordinate());
    }

}
