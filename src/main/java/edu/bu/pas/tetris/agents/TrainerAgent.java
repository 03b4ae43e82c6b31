/*
 * Runs a repeating train-then-evaluate loop around a pluggable QAgent, where each cycle plays a
 * block of training games followed by a block of evaluation games. During training games makeMove
 * picks moves, sometimes exploratory, and holds each move's Q-function input until the next move
 * or game end. It is then stored in the ReplayBuffer with the reward seen afterward. After a
 * cycle's last training game, onGameEnd turns the buffer into a Dataset, trains the Q-function and
 * saves it under a cycle-numbered path. Evaluation games only play greedy moves and sum discounted
 * rewards, and their per-game average is printed when the cycle's last evaluation game ends.
 * initialize must run before any move, and GameCounter holds the shared position that every branch
 * reads.
 */
package edu.bu.pas.tetris.agents;

import edu.bu.pas.tetris.game.Game;
import edu.bu.pas.tetris.game.minos.Mino;
import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.nn.LossFunction;
import edu.bu.pas.tetris.nn.Optimizer;
import edu.bu.pas.tetris.nn.losses.MeanSquaredError;
import edu.bu.pas.tetris.nn.optimizers.AdamOptimizer;
import edu.bu.pas.tetris.nn.optimizers.SGDOptimizer;
import edu.bu.pas.tetris.training.data.Dataset;
import edu.bu.pas.tetris.training.data.ReplayBuffer;
import edu.bu.pas.tetris.utils.Pair;

import java.util.Random;

import net.sourceforge.argparse4j.inf.Namespace;


public class TrainerAgent
    extends Agent
{

    /**
     * Tracks where play stands as cycle, game within cycle and move within game. A game index
     * below numTrainingGames marks a training game, and the rest of the cycle are evaluation
     * games. For example, with 3 training and 2 eval games, indices 0 to 2 train and 3 and 4
     * evaluate.
     */
    public static class GameCounter
    {

        private final long numCycles;
        private final long numTrainingGames;
        private final long numEvalGames;
        /**
         * The mutable position is advanced only by nextMove and nextGame, and makeMove and
         * onGameEnd read it before they advance it.
         */
        private long currentCycleIdx;
        private long currentGameIdx;
        private long currentMoveIdx;

        public GameCounter(Namespace namespace)
        {
            // The namespace values must be stored as Long, or getLong throws. The indices start at
            // the first move of the first game of cycle 0.
            this(namespace.getLong("numCycles"),
                 namespace.getLong("numTrainingGames"),
                 namespace.getLong("numEvalGames"),
                 0L,
                 0L,
                 0L);
        }

        /**
         * Copies all six values, so a caller handed the copy cannot move the original's indices.
         */
        public GameCounter(GameCounter c)
        {
            this(c.getNumCycles(),
                 c.getNumTrainingGames(),
                 c.getNumEvalGames(),
                 c.getCurrentCycleIdx(),
                 c.getCurrentGameIdx(),
                 c.getCurrentMoveIdx());
        }

        public GameCounter(long numCycles, long numTrainingGames, long numEvalGames,
                      long currentCycleIdx, long currentGameIdx, long currentMoveIdx)
        {
            this.numCycles = numCycles;
            this.numTrainingGames = numTrainingGames;
            this.numEvalGames = numEvalGames;
            this.currentCycleIdx = currentCycleIdx;
            this.currentGameIdx = currentGameIdx;
            this.currentMoveIdx = currentMoveIdx;
        }

        public final long getNumCycles() { return this.numCycles; }
        public final long getNumTrainingGames() { return this.numTrainingGames; }
        public final long getNumEvalGames() { return this.numEvalGames; }
        public long getCurrentCycleIdx() { return this.currentCycleIdx; }
        public long getCurrentGameIdx() { return this.currentGameIdx; }
        public long getCurrentMoveIdx() { return this.currentMoveIdx; }

        public void setCurrentCycleIdx(long i) { this.currentCycleIdx = i; }
        public void setCurrentGameIdx(long i) { this.currentGameIdx = i; }
        public void setCurrentMoveIdx(long i) { this.currentMoveIdx = i; }

        /**
         * Games per cycle, training plus evaluation.
         */
        public final long getCycleLength() { return this.getNumTrainingGames() + this.getNumEvalGames(); }

        /**
         * Counts the games finished before the current one across all cycles. For example, 3
         * training and 2 eval games at cycle 2, game 1 gives 5*2+1 = 11.
         */
        public final long getTotalGamesPlayed()
        { return this.getCycleLength() * this.getCurrentCycleIdx() + this.getCurrentGameIdx(); }

        public boolean isTrainingGame()
        { return this.getCurrentGameIdx() < this.getNumTrainingGames(); }

        public boolean isEvalGame() { return !this.isTrainingGame(); }

        public void nextMove() { this.setCurrentMoveIdx(this.getCurrentMoveIdx() + 1L); }

        /**
         * Moves to the next game and restarts the move count at 0, which evaluation discounting
         * relies on because it uses the move index as the exponent.
         */
        public void nextGame()
        {
            this.setCurrentGameIdx(this.getCurrentGameIdx() + 1L);
            this.setCurrentMoveIdx(0L);
            // Wraps past the cycle's last game: with a cycle length of 5, going from game 4 to 5
            // sets the cycle to cycle+1 and the game to 0.
            if(this.getCurrentGameIdx() >= this.getCycleLength())
            {
                this.setCurrentCycleIdx(this.getCurrentCycleIdx() + 1L);
                this.setCurrentGameIdx(0L);
            }
        }

    }

    /**
     * Builds the output path for each cycle's saved Q-function parameters from the outFile and
     * outOffset arguments.
     */
    public static class FileManager
    {

        private final String paramsFilePathTemplate;
        private final long paramsFilePathOffset;

        public FileManager(Namespace namespace)
        {
            this.paramsFilePathTemplate = namespace.getString("outFile");
            this.paramsFilePathOffset = namespace.getLong("outOffset");
        }

        public final String getParamsFilePathTemplate() { return this.paramsFilePathTemplate; }
        public final long getParamsFilePathOffset() { return this.paramsFilePathOffset; }

        /**
         * Appends offset plus cycle index and the .model suffix straight onto the template with no
         * separator. A template "out/q" with offset 10 at cycle 3 yields "out/q13.model".
         */
        public final String getFilePath(long cycleIdx)
        { 
            long actualNumber = this.getParamsFilePathOffset() + cycleIdx;
            return this.getParamsFilePathTemplate() + actualNumber + ".model";
        }
    }

    public static class ModelTrainCycleCollector
    {

        /**
         * Q-function input for the last training move, kept until its reward and successor state
         * are known; it is null at the start of each training game.
         */
        private Matrix pastStateAndAction;

        public ModelTrainCycleCollector(Namespace namespace)
        {
            this.pastStateAndAction = null;
        }

        public Matrix getPastStateAndAction() { return this.pastStateAndAction; }
        public void setPastStateAndAction(Matrix m) { this.pastStateAndAction = m; }

    }

    /**
     * Accumulates rewards from the evaluation games within one cycle.
     */
    public static class ModelEvalCycleCollector
    {

        private final long numEvalGames;
        private double currentObservedTrajectoryReward;
        /**
         * Holds the running sum of finished evaluation games' totals until onGameEnd divides it by
         * the number of eval games at the cycle's end.
         */
        private double observedAvgTrajectoryReward;

        public ModelEvalCycleCollector(Namespace namespace)
        {
            this.numEvalGames = namespace.getLong("numEvalGames");
            this.currentObservedTrajectoryReward = 0.0;
            this.observedAvgTrajectoryReward = 0.0;
        }

        public final long getNumEvalGames() { return this.numEvalGames; }
        public double getCurrentObservedTrajectoryReward() { return this.currentObservedTrajectoryReward; }
        public double getObservedAvgTrajectoryReward() { return this.observedAvgTrajectoryReward; }

        public void setCurrentObservedTrajectoryReward(double reward)
        { this.currentObservedTrajectoryReward = reward; }
        public void setObservedAvgTrajectoryReward(double avgReward)
        { this.observedAvgTrajectoryReward = avgReward; }

        public void addReward(double rewardToAdd)
        { this.setCurrentObservedTrajectoryReward(this.getCurrentObservedTrajectoryReward() + rewardToAdd); }

        /**
         * Folds the finished game's total into the running sum and clears the per-game total for
         * the next evaluation game.
         */
        public void finishGame()
        {
            this.setObservedAvgTrajectoryReward(
                this.getObservedAvgTrajectoryReward() + this.getCurrentObservedTrajectoryReward());
            this.setCurrentObservedTrajectoryReward(0.0);
        }

        /**
         * Clears both totals so the next cycle's sum starts from zero.
         */
        public void reset()
        {
            this.setCurrentObservedTrajectoryReward(0.0);
            this.setObservedAvgTrajectoryReward(0.0);
        }

    }

    /**
     * These hyperparameters and helpers stay null or -1 until initialize fills them from the
     * parsed arguments.
     */
    private Random                 random;
    private QAgent                 qAgent;
    private LossFunction           lossFunction;
    private Optimizer              optimizer;
    private double                 gradientClipValue;
    private double                 gamma;
    private double                 learningRate;
    private int                    batchSize;
    private int                    numUpdates;
    private GameCounter            gameCounter;
    private FileManager            fileManager;
    private ModelTrainCycleCollector modelTrainer;
    private ModelEvalCycleCollector  modelEvaluator;
    private ReplayBuffer           replayBuffer;

    public TrainerAgent(String name)
    {
        super(name);
        this.random            = null;
        this.qAgent            = null;
        this.lossFunction      = null;
        this.optimizer         = null;
        this.gradientClipValue = -1;
        this.gamma             = -1;
        this.learningRate      = -1;
        this.batchSize         = -1;
        this.numUpdates        = -1;
        this.gameCounter       = null;
        this.fileManager       = null;
        this.modelTrainer      = null;
        this.modelEvaluator    = null;
        this.replayBuffer      = null;
    }

    public Random getRandom() { return this.random; }
    public QAgent getQAgent() { return this.qAgent; }
    public LossFunction getLossFunction() { return this.lossFunction; }
    public Optimizer getOptimizer() { return this.optimizer; }
    public double getGradientClipValue() { return this.gradientClipValue; }
    public double getGamma() { return this.gamma; }
    public double getLearningRate() { return this.learningRate; }
    public int getBatchSize() { return this.batchSize; }
    public int getNumUpdates() { return this.numUpdates; }
    public GameCounter getGameCounter() { return this.gameCounter; }
    public FileManager getFileManager() { return this.fileManager; }
    public ModelTrainCycleCollector getModelTrainer() { return this.modelTrainer; }
    public ModelEvalCycleCollector getModelEvaluator() { return this.modelEvaluator; }
    public ReplayBuffer getReplayBuffer() { return this.replayBuffer; }

    protected void setRandom(Random random) { this.random = random; }
    protected void setQAgent(QAgent qAgent) { this.qAgent = qAgent; }
    protected void setLossFunction(LossFunction f) { this.lossFunction = f; }
    protected void setOptimizer(Optimizer o) { this.optimizer = o; }
    protected void setGradientClipValue(double g) { this.gradientClipValue = g; }
    protected void setGamma(double g) { this.gamma = g; }
    protected void setLearningRate(double l) { this.learningRate = l; }
    protected void setBatchSize(int b) { this.batchSize = b; }
    protected void setNumUpdates(int n) { this.numUpdates = n; }
    protected void setGameCounter(GameCounter m) { this.gameCounter = m; }
    protected void setFileManager(FileManager f) { this.fileManager = f; }
    protected void setModelTrainer(ModelTrainCycleCollector m) { this.modelTrainer = m; }
    protected void setModelEvaluator(ModelEvalCycleCollector m) { this.modelEvaluator = m; }
    protected void setReplayBuffer(ReplayBuffer r) { this.replayBuffer = r; }

    @Override
    public void initialize(Namespace fileNamespace)
    {
        if(this.getGameCounter() == null) // this hasn't been initialized yet... so we can do stuff!
        {
            // A seed of -1 selects an unseeded Random and passes null as the buffer seed; any
            // other value seeds both.
            long seed = fileNamespace.getLong("seed");
            if(seed == -1)
            {
                this.setRandom(new Random());
            } else
            {
                this.setRandom(new Random(seed));
            }

            this.setNumUpdates(fileNamespace.getInt("numUpdates"));
            this.setBatchSize(fileNamespace.getInt("miniBatchSize"));
            this.setLearningRate(fileNamespace.getDouble("lr"));
            this.setGradientClipValue(fileNamespace.getDouble("clip"));
            this.setGamma(fileNamespace.getDouble("gamma"));

            this.setGameCounter(new GameCounter(fileNamespace));
            this.setFileManager(new FileManager(fileNamespace));
            this.setModelTrainer(new ModelTrainCycleCollector(fileNamespace));
            this.setModelEvaluator(new ModelEvalCycleCollector(fileNamespace));
            // The replacementType argument must already be a ReplayBuffer.ReplacementType, or the
            // cast throws; the seed is boxed to Long or left null.
            this.setReplayBuffer(new ReplayBuffer((ReplayBuffer.ReplacementType)fileNamespace.get("replacementType"),
                                                  fileNamespace.getInt("maxBufferSize"),
                                                  seed == -1 ? null : seed));
            System.out.println("[INFO] TrainerAgent.initialize: creating replay buffer of size [" +
                               fileNamespace.get("maxBufferSize") + "]");
            
            // Without a Q-function class name the process exits with status -1 before any
            // reflection is tried.
            if(fileNamespace.get("qFunction") == null)
            {
                System.err.println("[ERROR] TrainerAgent.initialize: missing qfunction -q arg!");
                System.exit(-1);
            }

            try
            {
                // Loads the named class by reflection and calls its constructor that takes one
                // String. The class must be a QAgent, or the cast fails and the catch below exits.
                Class<?> qFunctionClass = Class.forName(fileNamespace.getString("qFunction"));
                this.setQAgent((QAgent)qFunctionClass.getConstructor(String.class).newInstance("qFunction"));
                this.getQAgent().initialize(fileNamespace);

                this.setLossFunction(new MeanSquaredError());

                // Both optimizers are built over the Q-function's parameters, so the QAgent must
                // be initialized first. Gradients are clipped to [-clip, clip], so clip 5 gives
                // [-5, 5].
                if(fileNamespace.get("optimizerType").equals("sgd"))
                {
                    this.setOptimizer(new SGDOptimizer(this.getQAgent().getQFunction().getParameters(),
                                                       this.getLearningRate(),
                                                       -this.getGradientClipValue(),
                                                       this.getGradientClipValue()));
                } else if(fileNamespace.get("optimizerType").equals("adam"))
                {
                    this.setOptimizer(new AdamOptimizer(this.getQAgent().getQFunction().getParameters(),
                                                        this.getLearningRate(),
                                                        fileNamespace.getDouble("beta1"),
                                                        fileNamespace.getDouble("beta2"),
                                                        -this.getGradientClipValue(),
                                                        this.getGradientClipValue()));
                } else
                {
                    System.err.println("[ERROR] TrainerAgent.initialize: unknown optimizer type " +
                                       fileNamespace.get("optimizerType"));
                    System.exit(-1);
                }

            } catch(Exception e)
            {
                // Any failure while loading, constructing or initializing the QAgent, or while
                // building an optimizer, ends the process with status -1 after printing the trace.
                System.err.println("[ERROR] TrainerAgent.initialize: caught error trying to instantiate qFunction " +
                    fileNamespace.get("qFunction"));
                e.printStackTrace();
                System.exit(-1);
            }

        }
    }

    /**
     * Chooses a move and records learning data for it. Exploration is only considered in training
     * games, while evaluation games always take the greedy action from getBestActionAndQValue.
     */
    @Override
    public Mino makeMove(final Game.GameView game)
    {
        Mino toReturn = null;
        // shouldExplore is only called in training games, and the QAgent gets a copy of the
        // counter, so whatever it does with it cannot shift the trainer's indices.
        if(this.getGameCounter().isTrainingGame() &&
           this.getQAgent().shouldExplore(game, new GameCounter(this.getGameCounter())))
        {
            toReturn = this.getQAgent().getExplorationMove(game);
        } else
        {
            toReturn = this.getQAgent().getBestActionAndQValue(game).getFirst();
        }

        if(this.getGameCounter().isTrainingGame())
        {
            Matrix qFunctionInput = this.getQAgent().getQFunctionInput(game, toReturn);

            // The previous move's input is stored with the reward read now and the current view as
            // its successor. On the first move of a training game there is no previous input, so
            // nothing is added.
            if(this.getModelTrainer().getPastStateAndAction() != null)
            {
                this.getReplayBuffer().addSample(this.getModelTrainer().getPastStateAndAction(),
                                                 this.getQAgent().getReward(game),
                                                 game);
            }
            // Keeps this move's input to be paired on the next move, or by onGameEnd when the game
            // ends.
            this.getModelTrainer().setPastStateAndAction(qFunctionInput);
        } else
        {
            // discounted reward for the evaluation trajectory
            double rewardToAdd = Math.pow(this.getGamma(), this.getGameCounter().getCurrentMoveIdx()) *
                this.getQAgent().getReward(game);
            // Weights the reward by gamma raised to the move index. With gamma 0.9, move 2 and
            // reward 4, it adds 0.81*4 = 3.24.
            this.getModelEvaluator().addReward(rewardToAdd);
        }

        // Advanced after the reward is computed, so move 0 gets weight 1.
        this.getGameCounter().nextMove();
        return toReturn;
    }

    /**
     * Closes out the finished game, triggers training or reporting at cycle boundaries, then
     * advances the counter. Every check reads the index of the game just finished, because
     * nextGame runs last. With 3 training games, training runs after game index 2 ends: the
     * buffer's training data becomes a mini-batched Dataset, numUpdates updates run, and the
     * Q-function is saved under the current cycle's path.
     */
    @Override
    public void onGameEnd(final Game.GameView game)
    {
        if(this.getGameCounter().isTrainingGame()) // just finished a training game! we should factor it into
        {                                              // our replay buffer

            // The game's last pending input is stored with null as its successor state, since no
            // further move follows it.
            this.getReplayBuffer().addSample(this.getModelTrainer().getPastStateAndAction(),
                                             this.getQAgent().getReward(game),
                                             null);
            // Cleared so the next game's first move adds no sample.
            this.getModelTrainer().setPastStateAndAction(null);
        }

        // if the next game is an eval game, or we have just finished eval games...
        if(this.getGameCounter().isTrainingGame() &&
           this.getGameCounter().getCurrentGameIdx() == this.getGameCounter().getNumTrainingGames() - 1)
        {
            // then the next game we play is an eval game OR we've finished the set of training games and so
            // now we should train!

            Pair<Matrix, Matrix> trainingData = this.getReplayBuffer().getTrainingData(this.getQAgent(), this.getGamma());
            // get a new dataset
            Dataset dataset = new Dataset(trainingData.getFirst(), trainingData.getSecond(), this.getBatchSize(), this.getRandom());
            // actuall trian!
            this.getQAgent().trainQFunction(dataset, this.getLossFunction(), this.getOptimizer(), this.getNumUpdates());
            // autosave (effectively)
            this.getQAgent().getQFunction().save(this.getFileManager().getFilePath(this.getGameCounter().getCurrentCycleIdx()));
        } else if(this.getGameCounter().isEvalGame())
        {
            // Adds this evaluation game's discounted total to the cycle's running sum.
            this.getModelEvaluator().finishGame();

            // start of a new cycle! we just finished eval games
            if(this.getGameCounter().getCurrentGameIdx() == this.getGameCounter().getCycleLength() - 1)
            {
                // The reported count is one-based, because the cycle index is only advanced by the
                // nextGame call below.
                long currentCycleIdxPlusOne = this.getGameCounter().getCurrentCycleIdx() + 1;

                // Averages over numEvalGames, so totals 6.0 and 4.0 over 2 games print 5.0. This
                // branch only runs in evaluation games, so the divisor is at least 1.
                double avgTrajectoryUtility = this.getModelEvaluator().getObservedAvgTrajectoryReward() /
                    this.getGameCounter().getNumEvalGames();
                System.out.println("[INFO] TrainerAgent.onGameEnd: After " + currentCycleIdxPlusOne + " cycle(s), " +
                                   "avg trajectory utility = " + avgTrajectoryUtility);
                // Clears the sums here, before nextGame wraps to the next cycle, so that cycle's
                // average starts from zero.
                this.getModelEvaluator().reset(); // for next cycle
            }
        }

        // Runs last so all checks above see the finished game's index; after the last eval game it
        // wraps to game 0 of the next cycle.
        this.getGameCounter().nextGame();
    }

}
