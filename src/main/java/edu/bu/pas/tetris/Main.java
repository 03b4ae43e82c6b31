/*
 * Parses the command-line options, builds one TrainerAgent from them and plays a fixed number of
 * games with it, one after another. A single Random hands each game its seed, so a fixed --seed
 * repeats the same run of games. A game is either drawn in a Swing window or stepped headless by
 * calling Game.update until it is over. Each game gets the same agent, so anything the agent
 * learns carries into later games.
 */
package edu.bu.pas.tetris;

import edu.bu.pas.tetris.agents.TrainerAgent;
import edu.bu.pas.tetris.game.Game;
import edu.bu.pas.tetris.rendering.GamePanel;
import edu.bu.pas.tetris.training.data.ReplayBuffer;

import java.util.Random;

import javax.swing.JFrame;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.Namespace;

/**
 * The training run: a TrainerAgent plays numCycles cycles of numTrainingGames training games and
 * numEvalGames eval games.
 */
public class Main
{

    /**
     * The name and type of each option here must match what main and the agent read from the
     * Namespace: seed is declared Long, so namespace.getLong("seed") works on it.
     */
    private static ArgumentParser createParser()
    {
        ArgumentParser parser = ArgumentParsers.newFor("Main").build()
            .defaultHelp(true)
            .description("Trains a Q agent to play Tetris.");

        parser.addArgument("-q", "--qFunction").type(String.class)
            .help("the QAgent class to train, e.g. edu.bu.pas.tetris.agents.QAgent");
        parser.addArgument("--numCycles").type(Long.class).setDefault(2L)
            .help("cycles of training games, a training pass and eval games");
        parser.addArgument("--numTrainingGames").type(Long.class).setDefault(10L)
            .help("training games in each cycle");
        parser.addArgument("--numEvalGames").type(Long.class).setDefault(5L)
            .help("eval games in each cycle");
        parser.addArgument("--numMinos").type(Integer.class).setDefault(30)
            .help("minos in each game");
        parser.addArgument("--numUpdates").type(Integer.class).setDefault(5)
            .help("passes over the replay buffer in each training pass");
        parser.addArgument("--miniBatchSize").type(Integer.class).setDefault(32)
            .help("samples in each minibatch");
        parser.addArgument("--maxBufferSize").type(Integer.class).setDefault(1000)
            .help("capacity of the replay buffer");
        // The option's text is parsed into a ReplayBuffer.ReplacementType constant, and RANDOM is
        // used when the option is absent.
        parser.addArgument("--replacementType").type(ReplayBuffer.ReplacementType.class)
            .setDefault(ReplayBuffer.ReplacementType.RANDOM)
            .help("which sample a full replay buffer evicts");
        parser.addArgument("--optimizerType").type(String.class).setDefault("adam")
            .help("sgd or adam");
        parser.addArgument("--lr").type(Double.class).setDefault(1e-3)
            .help("learning rate");
        parser.addArgument("--clip").type(Double.class).setDefault(100.0)
            .help("each gradient entry is clipped into [-clip, clip]");
        parser.addArgument("--gamma").type(Double.class).setDefault(0.99)
            .help("discount factor");
        parser.addArgument("--beta1").type(Double.class).setDefault(0.9)
            .help("Adam's first moment decay");
        parser.addArgument("--beta2").type(Double.class).setDefault(0.999)
            .help("Adam's second moment decay");
        parser.addArgument("--outFile").type(String.class).setDefault("qFunction")
            .help("path template of the saved parameters: cycle n writes <outFile><outOffset + n>.model");
        parser.addArgument("--outOffset").type(Long.class).setDefault(0L)
            .help("added to the cycle number in the saved file names");
        parser.addArgument("--seed").type(Long.class).setDefault(-1L)
            .help("seed of every random choice; -1 is unseeded");
        // storeTrue makes this a flag that takes no value and reads false when it is left out.
        parser.addArgument("--visualize").action(Arguments.storeTrue())
            .help("show each game in a window");

        return parser;
    }

    public static void main(String[] args)
    {
        // prints the help and exits for -h, and exits non-zero on a bad option
        Namespace namespace = Main.createParser().parseArgsOrFail(args);

        // One seed is drawn from this Random per game, so with the same --seed the games come in
        // the same order.
        Random random;
        // Game seeds are drawn the way TrainerAgent makes its own Random: -1 is unseeded.
        if(namespace.getLong("seed") == -1)
        {
            random = new Random();
        } else
        {
            random = new Random(namespace.getLong("seed"));
        }

        TrainerAgent agent = new TrainerAgent("TrainerAgent");
        // The agent reads its own options from the whole namespace before the first game starts.
        agent.initialize(namespace);

        // A null frame selects headless play in the game loop below.
        JFrame frame = null;
        if(namespace.getBoolean("visualize"))
        {
            frame = new JFrame("Tetris");
            // Closing the window ends the whole process, not just the current game.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }

        // With the defaults this is 2 * (10 + 5) = 30 games, played back to back with no break
        // between cycles.
        long numGames = namespace.getLong("numCycles") *
            (namespace.getLong("numTrainingGames") + namespace.getLong("numEvalGames"));
        for(long gameIdx = 0; gameIdx < numGames; ++gameIdx)
        {
            Game game = new Game(random.nextLong(), namespace.getInt("numMinos"), agent);
            if(frame != null)
            {
                GamePanel panel = new GamePanel(game);
                // Each game's panel replaces the previous one in the same window.
                frame.setContentPane(panel);
                frame.pack();
                frame.setVisible(true);
                // The loop moves on to the next game only after run returns.
                panel.run();
            } else
            {
                // Headless play steps the game until it reports it is over.
                while(!game.isOver())
                {
                    game.update();
                }
            }
        }

        if(frame != null)
        {
            // Releases the window once every game has been played.
            frame.dispose();
        }
    }

}
