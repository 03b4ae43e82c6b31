/*
 * Holds a fixed number of experience samples for Q-learning: a state-action feature row, its
 * reward, and the game view reached afterward. `addSample` fills slots in order until the buffer
 * is full, then overwrites a slot picked by the replacement policy. `getTrainingData` gathers the
 * valid rows into X and pairs them with targets from `getGroundTruth`. The feature matrix is
 * allocated on the first add, with its width taken from that first sample.
 */
package edu.bu.pas.tetris.training.data;

import edu.bu.pas.tetris.agents.QAgent;
import edu.bu.pas.tetris.game.Game;
import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.utils.Pair;

import java.util.Random;

public class ReplayBuffer
{

    /**
     * RANDOM overwrites a uniformly random slot. OLDEST overwrites slots in ring order, starting
     * from slot 0.
     */
    public static enum ReplacementType
    {
        RANDOM,
        OLDEST;
    }

    private ReplacementType type;

    // number of valid entries in the buffer
    private int size;
    // if replacement policy is oldest, index of the most recently written sample
    private int newestSampleIdx;
    // list of all previous states and actions, rewards and the state reached
    private Matrix prevStatesAndActions;
    /**
     * Row i of the features, entry i of this column vector and `nextStates[i]` together describe
     * one sample.
     */
    private Matrix rewards;
    private Game.GameView[] nextStates;
    //source of randomness for RANDOM replacement type
    private Random rng;

    public ReplayBuffer(ReplacementType type, int bufferSize)
    {
        // A null seed gives an unseeded `Random`, so RANDOM eviction differs from run to run.
        this(type, bufferSize, null);
    }

    public ReplayBuffer(ReplacementType type, int bufferSize, Long seed)
    {
        this.type = type;
        this.size = 0;
        // For OLDEST, each add records its slot, so once the buffer is full this holds capacity-1
        // and the first eviction wraps to slot 0.
        this.newestSampleIdx = -1;
        // Stays null until the first `addSample`, because only then is the feature width known.
        this.prevStatesAndActions = null;
        this.rewards = Matrix.zeros(bufferSize, 1);
        this.nextStates = new Game.GameView[bufferSize];

        if(seed == null) {
            this.rng = new Random();
        } else {
            this.rng = new Random(seed);
        }
    }

    public int size() { return this.size; }

    public final ReplacementType getReplacementType() { return this.type; }

    private int getNewestSampleIdx() { return this.newestSampleIdx; }
    private Matrix getPrevStatesAndActions() { return this.prevStatesAndActions; }
    private Game.GameView[] getNextStates() { return this.nextStates; }
    private Matrix getRewards() { return this.rewards; }
    private Random getRandom() { return this.rng; }

    private void setSize(int size) { this.size = size; }
    private void setPrevStatesAndActions(Matrix prevStatesAndActions) { this.prevStatesAndActions = prevStatesAndActions; }
    private void setNewestSampleIdx(int idx) { this.newestSampleIdx = idx; }

    // get index for new sample
    private int chooseSampleToEvict()
    {
        int idx = -1;
        switch(this.getReplacementType()) {
            case RANDOM:
            {
                // Any slot in [0, capacity) can be picked, including the one written most
                // recently.
                idx = this.getRandom().nextInt(this.getNextStates().length);
                break;
            }
            case OLDEST:
            {
                // With capacity 4 and newest slot 3, this gives (3+1)%4 = 0, the oldest entry.
                idx = (this.getNewestSampleIdx() + 1) % this.getNextStates().length;
                break;
            }
            default:
            {
                System.err.println("[ERROR] ReplayBuffer.chooseSampleToEvict: unknown replacement type " + this.getReplacementType());
                // An unrecognised type ends the process instead of returning -1.
                System.exit(-1);
            }
        }
        return idx;
    }

    // add a new state-action pair with corresponding reward and state reached
    public void addSample(final Matrix prevStateAndAction,
                          double reward,
                          final Game.GameView currentState)
    {
        // The width is fixed by the first sample. Every later sample is copied into that same
        // number of columns.
        if(this.getPrevStatesAndActions() == null) {
            this.setPrevStatesAndActions(Matrix.zeros(this.getNextStates().length,
                                                      prevStateAndAction.getShape().getNumCols()));
        }

        // Until the buffer is full, the sample is appended at index `size`. With capacity 3, the
        // first three samples go to slots 0, 1 and 2.
        int idx = this.size();
        if(this.size() >= this.getNextStates().length) {
            // replay buffer is at capacity -> evict existing sample
            idx = this.chooseSampleToEvict();
        }
        try {
            // Any failure while copying here, or while setting the reward below, ends the program.
            this.getPrevStatesAndActions().copySlice(idx, idx + 1, 0, this.getPrevStatesAndActions().getShape().getNumCols(), prevStateAndAction);
        } catch(Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
        this.getNextStates()[idx] = currentState;
        try {
            this.getRewards().set(idx, 0, reward);
        } catch(Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }

        // `size` grows with each add until it reaches capacity, then stays there while slots are
        // overwritten.
        if(this.size() < this.getNextStates().length) {
            this.setSize(this.size() + 1);
        }
        // The newest index is only tracked, and only needed, under OLDEST.
        if(this.getReplacementType().equals(ReplacementType.OLDEST)) {
            this.setNewestSampleIdx(idx);
        }
    }

    public Matrix getGroundTruth(QAgent q, double discount)
    {
        // One target is built for each valid sample, in the same row order as X.
        Matrix groundtruth = Matrix.zeros(this.size(), 1);
        try {
            for(int i = 0; i < this.size(); ++i) {
                double value = this.getRewards().get(i, 0);
                // A null next state is treated as terminal, so the target is just the reward.
                // Otherwise the target is reward + discount * best Q, for example 1 + 0.9*5 = 5.5.
                if(this.getNextStates()[i] != null) {
                    value += discount * q.getBestActionAndQValue(this.getNextStates()[i]).getSecond();
                }
                groundtruth.set(i, 0, value);
            }
        } catch(Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }

        return groundtruth;
    }

    public Pair<Matrix, Matrix> getTrainingData(QAgent q, double discount)
    {
        // Requires at least one earlier `addSample`, because the feature matrix is null before
        // that.
        Matrix X = Matrix.zeros(this.size(), this.getPrevStatesAndActions().getShape().getNumCols());

        try {
            for(int i = 0; i < this.size(); ++i) {
                // Rows 0 to size-1 are exactly the filled slots, because slots are filled in order
                // before any eviction.
                X.copySlice(i, i + 1, 0, X.getShape().getNumCols(), this.getPrevStatesAndActions().getRow(i));
            }
        } catch(Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }

        // Targets use the agent's Q estimates at the moment of this call, so they change as the
        // agent learns.
        Matrix groundtruth = this.getGroundTruth(q, discount);

        return new Pair<Matrix, Matrix>(X, groundtruth);
    }
}
