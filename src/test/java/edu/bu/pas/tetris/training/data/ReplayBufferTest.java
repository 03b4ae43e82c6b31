/*
 * Checks the replay buffer's training data. Inputs are stacked one sample per row. Each target is
 * the reward plus the discount times the best Q-value over the next state's final placements, or
 * the reward alone when the next state is null. A second test fills a two-slot buffer under OLDEST
 * replacement and checks which slot each new sample overwrites.
 */
package edu.bu.pas.tetris.training.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.bu.pas.tetris.agents.QAgent;
import edu.bu.pas.tetris.game.Game;
import edu.bu.pas.tetris.game.minos.Mino;
import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.utils.Pair;

import java.util.Map;

import net.sourceforge.argparse4j.inf.Namespace;

import org.junit.jupiter.api.Test;

class ReplayBufferTest
{

    private static Matrix row(double... values)
    {
        Matrix m = Matrix.zeros(1, values.length);
        for(int c = 0; c < values.length; ++c)
        {
            m.set(0, c, values[c]);
        }
        return m;
    }

    @Test
    void targetsAddTheDiscountedBestQOfTheNextStateAndTerminalOnesTheRewardAlone()
    {
        QAgent qAgent = new QAgent("qFunction");
        qAgent.initialize(new Namespace(Map.<String, Object>of("seed", 3L)));
        // A real game's view supplies the next state whose placements the target maximizes over.
        Game.GameView nextState = new Game(8L, 5, qAgent).getView();
        ReplayBuffer buffer = new ReplayBuffer(ReplayBuffer.ReplacementType.RANDOM, 4, 0L);
        buffer.addSample(row(1, 2), 2.0, nextState);
        // A null next state marks this sample as terminal.
        buffer.addSample(row(3, 4), -10.0, null);

        Pair<Matrix, Matrix> data = buffer.getTrainingData(qAgent, 0.9);

        double bestQ = Double.NEGATIVE_INFINITY;
        for(Mino action : nextState.getFinalMinoPositions())
        {
            bestQ = Math.max(bestQ, qAgent.getQFunction().forward(qAgent.getQFunctionInput(nextState, action)).get(0, 0));
        }
        assertEquals(2, data.getFirst().getShape().getNumRows());
        // Row 1 holds the second sample, (3, 4), so rows keep insertion order here.
        assertEquals(4.0, data.getFirst().get(1, 1));
        // With discount 0.9 and reward 2, the target is 2 + 0.9 * bestQ.
        assertEquals(2.0 + 0.9 * bestQ, data.getSecond().get(0, 0), 1e-12);
        assertEquals(-10.0, data.getSecond().get(1, 0));
    }

    @Test
    void oldestEvictsInOrderOnceFull()
    {
        ReplayBuffer buffer = new ReplayBuffer(ReplayBuffer.ReplacementType.OLDEST, 2);
        for(int sample = 1; sample <= 4; ++sample)
        {
            buffer.addSample(row(sample), sample, null);
            if(sample == 3)
            {
                // sample 1, the oldest, was replaced
                Matrix X = buffer.getTrainingData(null, 0.9).getFirst();
                // After samples 1 to 3, sample 3 has taken slot 0 from sample 1, so the rows read
                // 3 and then 2.
                assertEquals(3.0, X.get(0, 0));
                assertEquals(2.0, X.get(1, 0));
            }
        }

        Pair<Matrix, Matrix> data = buffer.getTrainingData(null, 0.9);
        assertEquals(2, buffer.size());
        assertEquals(3.0, data.getFirst().get(0, 0));
        // Sample 4 then replaced sample 2 in slot 1, so eviction moves through the slots in order.
        assertEquals(4.0, data.getFirst().get(1, 0));
        // The target is terminal, so it equals the reward of 4.
        assertEquals(4.0, data.getSecond().get(1, 0));
    }

}
