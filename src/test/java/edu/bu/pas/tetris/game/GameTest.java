/*
 * Drives Game through a scripted agent that returns whatever mino the test last set, so each test
 * chooses a placement directly. Helpers write gray blocks straight into the board array and build
 * a three-mino game whose next mino is drawn after the board is prepared. Another helper plays a
 * move only after checking that it is one of the game's final positions. The tests cover scores
 * for line, four-row, perfect and T-spin clears, and a null move. They also cover the O mino's
 * placements, a kicked rotation and losing by a block in the top two rows.
 */
package edu.bu.pas.tetris.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.bu.pas.tetris.agents.Agent;
import edu.bu.pas.tetris.game.minos.Mino;
import edu.bu.pas.tetris.game.minos.Mino.MinoType;
import edu.bu.pas.tetris.game.minos.Mino.Orientation;
import edu.bu.pas.tetris.utils.Coordinate;

import java.awt.Color;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.sourceforge.argparse4j.inf.Namespace;

import org.junit.jupiter.api.Test;

class GameTest
{

    /**
     * Plays the mino it is given and counts the ends of games.
     */
    static class ScriptedAgent
        extends Agent
    {
        /**
         * Returned on every makeMove; it stays null until setMove, which the null-move test relies
         * on.
         */
        private Mino move;
        /**
         * Incremented once per onGameEnd call, so a test can see that a game's end is reported
         * exactly once.
         */
        private int numGameEnds;

        ScriptedAgent() { super("scripted"); }

        void setMove(Mino move) { this.move = move; }
        int getNumGameEnds() { return this.numGameEnds; }

        @Override
        public void initialize(Namespace namespace) {}

        @Override
        public Mino makeMove(final Game.GameView game) { return this.move; }

        @Override
        public void onGameEnd(final Game.GameView game) { ++this.numGameEnds; }
    }

    static void fill(Board board, int x, int y)
    {
        // The array is indexed by row and then column, so y comes first.
        board.getBoard()[y][x] = new Block(Color.GRAY, new Coordinate(x, y));
    }

    static void fillRow(Board board, int y, int fromX, int toX)
    {
        for(int x = fromX; x <= toX; ++x)
        {
            fill(board, x, y);
        }
    }

    /**
     * A game of three minos of one type on a board that setup fills: the second mino is taken
     * after the setup, so its placements are found on the filled board.
     */
    static Game gameOf(MinoType type, ScriptedAgent agent, Consumer<Board> setup)
    {
        Game game = new Game(new LinkedList<MinoType>(List.of(type, type, type)), agent);
        setup.accept(game.getBoard());
        game.getNextMino();
        return game;
    }

    /**
     * Plays the move, which must be one of the game's placements, and returns what it scored.
     */
    static int play(Game game, ScriptedAgent agent, Mino move)
    {
        assertTrue(game.getFinalPositions().containsKey(move), "not a placement: " + move.getPivotBlockCoordinate());
        agent.setMove(move);
        // One update asks the agent for its move and plays it; the score is read for that turn
        // alone.
        game.update();
        return game.getScoreThisTurn();
    }

    @Test
    void lineClearScoresOneARow()
    {
        ScriptedAgent agent = new ScriptedAgent();
        Game game = gameOf(MinoType.I, agent, board ->
            {
                fillRow(board, 21, 4, 9);
                // This block survives the clear, so the result is a single line clear rather than
                // a perfect clear, which scores 6.
                fill(board, 9, 20);
            });

        assertEquals(1, play(game, agent, Mino.create(MinoType.I, new Coordinate(1, 21), Orientation.A)));
    }

    @Test
    void tetrisScoresFour()
    {
        ScriptedAgent agent = new ScriptedAgent();
        Game game = gameOf(MinoType.I, agent, board ->
            {
                for(int y = 18; y <= 21; ++y)
                {
                    fillRow(board, y, 1, 9);
                }
                // This block is left after the four rows clear, which rules out a perfect clear.
                fill(board, 9, 17);
            });

        assertEquals(4, play(game, agent, Mino.create(MinoType.I, new Coordinate(0, 19), Orientation.B)));
    }

    @Test
    void perfectClearScoresSix()
    {
        ScriptedAgent agent = new ScriptedAgent();
        Game game = gameOf(MinoType.I, agent, board -> fillRow(board, 21, 4, 9));

        // The same move as the single line clear scores 6 here, because clearing the only occupied
        // row leaves the board empty.
        assertEquals(6, play(game, agent, Mino.create(MinoType.I, new Coordinate(1, 21), Orientation.A)));
        assertTrue(game.getBoard().isClear());
    }

    @Test
    void tSpinAddsFourToItsLineClear()
    {
        // The T drops into column 4 with its stub to the right; three corners of its box are
        // filled: (3, 19), (3, 21) and (5, 21). (2, 18) keeps a tuck kick from reaching it first.
        ScriptedAgent agent = new ScriptedAgent();
        Game game = gameOf(MinoType.T, agent, board ->
            {
                fillRow(board, 21, 0, 3);
                // Row 21 is full except for column 4, so the spin clears exactly one line.
                fillRow(board, 21, 5, 9);
                fill(board, 3, 20);
                fill(board, 3, 19);
                fill(board, 2, 18);
            });

        assertEquals(1 + 4, play(game, agent, Mino.create(MinoType.T, new Coordinate(4, 20), Orientation.B)));
    }

    @Test
    void nullMovePassesTheTurnWithoutScoring()
    {
        ScriptedAgent agent = new ScriptedAgent();
        // setMove is never called, so makeMove returns null for the T's turn.
        Game game = new Game(new LinkedList<MinoType>(List.of(MinoType.T, MinoType.O, MinoType.O)), agent);

        game.update();

        assertEquals(0, game.getScoreThisTurn());
        // The turn still passes: the first O becomes current and the game goes on.
        assertEquals(MinoType.O, game.getCurrentMino().getType());
        assertFalse(game.isOver());
    }

    @Test
    void oMinoLandsOnceInEveryColumnItFits()
    {
        Game game = new Game(new LinkedList<MinoType>(List.of(MinoType.O, MinoType.O)), new ScriptedAgent());

        Set<Mino> expected = new HashSet<Mino>();
        for(int x = 0; x <= 8; ++x)
        {
            // The board is ten columns wide and the O two, so pivots run from 0 to 8 and each
            // lands at row 20 on an empty board.
            expected.add(Mino.create(MinoType.O, new Coordinate(x, 20)));
        }
        // Compared as sets, so the order of the placement list does not matter.
        assertEquals(expected, new HashSet<Mino>(game.getView().getFinalMinoPositions()));
    }

    @Test
    void kickLandsABlockedRotation()
    {
        // The vertical I in column 3 cannot turn flat at row 19, since (5, 19) is filled; kicked
        // one column left it lies on (2, 20), under a roof at (1, 18) and beside a wall at (0, 19).
        ScriptedAgent agent = new ScriptedAgent();
        Game game = gameOf(MinoType.I, agent, board ->
            {
                fill(board, 5, 19);
                fill(board, 2, 20);
                fill(board, 1, 18);
                fill(board, 0, 19);
            });

        // The lookup finds how the placement is reached; it must be by a rotation, not a plain
        // drop.
        assertTrue(game.getFinalPositions().get(Mino.create(MinoType.I, new Coordinate(2, 19), Orientation.A))
                       .isRotationMove());
    }

    @Test
    void blockInRowZeroOrOneEndsTheGame()
    {
        // Each row gets a fresh game and agent, so the end count is checked per game.
        for(int row = 0; row <= 1; ++row)
        {
            ScriptedAgent agent = new ScriptedAgent();
            Game game = new Game(new LinkedList<MinoType>(List.of(MinoType.I, MinoType.I, MinoType.I)), agent);
            assertFalse(game.isOver());

            agent.setMove(Mino.create(MinoType.I, new Coordinate(4, row), Orientation.A));
            game.update();

            assertTrue(game.isOver());
            assertTrue(game.getView().didAgentLose());
            // The agent is told of the end exactly once.
            assertEquals(1, agent.getNumGameEnds());
        }
    }

}
