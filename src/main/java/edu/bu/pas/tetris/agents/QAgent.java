package edu.bu.pas.tetris.agents;

import edu.bu.pas.tetris.game.Board;
import edu.bu.pas.tetris.game.Game;
import edu.bu.pas.tetris.game.minos.Mino;
import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.nn.LossFunction;
import edu.bu.pas.tetris.nn.Model;
import edu.bu.pas.tetris.nn.Optimizer;
import edu.bu.pas.tetris.nn.layers.Dense;
import edu.bu.pas.tetris.nn.layers.ReLU;
import edu.bu.pas.tetris.training.data.Dataset;
import edu.bu.pas.tetris.utils.Pair;

import java.util.List;
import java.util.Random;

import net.sourceforge.argparse4j.inf.Namespace;

/**
 * Scores each placement of the current mino with a Q network that reads the board drawn with that
 * placement. TrainerAgent loads this class, or a subclass, by the name given with -q.
 */
public class QAgent
    extends Agent
{

    public static final int HIDDEN_DIM = 64;
    public static final double INITIAL_EXPLORATION_PROB = 1.0;
    // the chance to explore is multiplied by this for every game played, down to the floor below
    public static final double EXPLORATION_DECAY = 0.99;
    public static final double MIN_EXPLORATION_PROB = 0.05;
    public static final double LOSS_PENALTY = 10.0;

    private Random random;
    private Model qFunction;

    public QAgent(String name)
    {
        super(name);
        this.random = null;
        this.qFunction = null;
    }

    public Random getRandom() { return this.random; }
    public Model getQFunction() { return this.qFunction; }

    protected void setRandom(Random random) { this.random = random; }
    protected void setQFunction(Model qFunction) { this.qFunction = qFunction; }

    @Override
    public void initialize(Namespace namespace)
    {
        long seed = namespace.getLong("seed");
        // A seed of -1 selects an unseeded Random, as in TrainerAgent.
        if(seed == -1)
        {
            this.setRandom(new Random());
        } else
        {
            this.setRandom(new Random(seed));
        }

        this.setQFunction(new Model(List.of(new Dense(Board.NUM_ROWS * Board.NUM_COLS, HIDDEN_DIM, this.getRandom()),
                                            new ReLU(),
                                            new Dense(HIDDEN_DIM, 1, this.getRandom()))));
    }

    /**
     * Epsilon-greedy: explores with a chance that falls as more games are played.
     */
    public boolean shouldExplore(final Game.GameView game, final TrainerAgent.GameCounter counter)
    {
        double explorationProb = Math.max(MIN_EXPLORATION_PROB,
            INITIAL_EXPLORATION_PROB * Math.pow(EXPLORATION_DECAY, counter.getTotalGamesPlayed()));
        return this.getRandom().nextDouble() < explorationProb;
    }

    public Mino getExplorationMove(final Game.GameView game)
    {
        List<Mino> actions = game.getFinalMinoPositions();
        return actions.get(this.getRandom().nextInt(actions.size()));
    }

    /**
     * The grayscale image of the board with the action drawn on it, laid out row after row as a
     * 1 x (NUM_ROWS * NUM_COLS) matrix.
     */
    public Matrix getQFunctionInput(final Game.GameView game, final Mino potentialAction)
    {
        Matrix input = Matrix.zeros(1, Board.NUM_ROWS * Board.NUM_COLS);
        try
        {
            Matrix image = game.getGrayscaleImage(potentialAction);
            for(int r = 0; r < Board.NUM_ROWS; ++r)
            {
                input.copySlice(0, 1, r * Board.NUM_COLS, (r + 1) * Board.NUM_COLS, image.getRow(r));
            }
        } catch(Exception e)
        {
            System.err.println("[ERROR] QAgent.getQFunctionInput: cannot draw mino at " +
                               potentialAction.getPivotBlockCoordinate());
            e.printStackTrace();
            System.exit(-1);
        }
        return input;
    }

    public Pair<Mino, Double> getBestActionAndQValue(final Game.GameView game)
    {
        Mino bestAction = null;
        double bestQValue = Double.NEGATIVE_INFINITY;
        for(Mino action : game.getFinalMinoPositions())
        {
            double qValue = this.getQFunction().forward(this.getQFunctionInput(game, action)).get(0, 0);
            if(qValue > bestQValue)
            {
                bestAction = action;
                bestQValue = qValue;
            }
        }
        return new Pair<Mino, Double>(bestAction, bestQValue);
    }

    /**
     * The points that the last placement scored, less LOSS_PENALTY once the agent has lost.
     */
    public double getReward(final Game.GameView game)
    {
        double reward = game.getScoreThisTurn();
        if(game.didAgentLose())
        {
            reward -= LOSS_PENALTY;
        }
        return reward;
    }

    public void trainQFunction(Dataset dataset, LossFunction lossFunction, Optimizer optimizer, int numUpdates)
    {
        for(int update = 0; update < numUpdates; ++update)
        {
            dataset.shuffle();
            for(Pair<Matrix, Matrix> batch : dataset.getBatches())
            {
                optimizer.reset();
                Matrix Y_hat = this.getQFunction().forward(batch.getFirst());
                this.getQFunction().backward(lossFunction.backward(Y_hat, batch.getSecond()));
                optimizer.step();
            }
        }
    }

    @Override
    public Mino makeMove(final Game.GameView game)
    {
        return this.getBestActionAndQValue(game).getFirst();
    }

    @Override
    public void onGameEnd(final Game.GameView game) {}

}
