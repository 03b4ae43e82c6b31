package edu.bu.pas.tetris.agents;

import edu.bu.pas.tetris.game.Game;
import edu.bu.pas.tetris.game.minos.Mino;

import net.sourceforge.argparse4j.inf.Namespace;

/**
 * A player of a Game: Game.update asks it for each move and tells it when the game ends.
 */
public abstract class Agent
{

    private final String name;

    public Agent(String name)
    {
        this.name = name;
    }

    public final String getName() { return this.name; }

    public abstract void initialize(Namespace namespace);

    /**
     * Returns one of game.getFinalMinoPositions().
     */
    public abstract Mino makeMove(final Game.GameView game);

    public abstract void onGameEnd(final Game.GameView game);

}
