/*
 * Checks that QAgent's training routine fits its Q-function to random data. The data are 10 inputs
 * of 220 uniform features with Gaussian targets, wrapped in a Dataset with 4 and the shared
 * generator. The mean squared error is measured before and after one trainQFunction call with a
 * count of 20, using SGD with rate 0.01 and bounds -100 and 100. The loss must end below half its
 * starting value.
 */
package edu.bu.pas.tetris.agents;

import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.nn.LossFunction;
import edu.bu.pas.tetris.nn.losses.MeanSquaredError;
import edu.bu.pas.tetris.nn.optimizers.SGDOptimizer;
import edu.bu.pas.tetris.training.data.Dataset;

import java.util.Map;
import java.util.Random;

import net.sourceforge.argparse4j.inf.Namespace;

import org.junit.jupiter.api.Test;

class QAgentTest
{

    @Test
    void trainingPassLowersTheLoss()
    {
        QAgent qAgent = new QAgent("qFunction");
        qAgent.initialize(new Namespace(Map.<String, Object>of("seed", 3L)));
        Random rng = new Random(4);
        // The forward pass accepts 220 columns, so the Q-function's input width is 220.
        Matrix X = Matrix.zeros(10, 220).map(x -> rng.nextDouble());
        Matrix Y = Matrix.zeros(10, 1).map(y -> rng.nextGaussian());
        LossFunction mse = new MeanSquaredError();
        double lossBefore = mse.forward(qAgent.getQFunction().forward(X), Y);

        qAgent.trainQFunction(new Dataset(X, Y, 4, rng), mse,
                              new SGDOptimizer(qAgent.getQFunction().getParameters(), 0.01, -100.0, 100.0), 20);

        double lossAfter = mse.forward(qAgent.getQFunction().forward(X), Y);
        assertTrue(lossAfter < 0.5 * lossBefore, lossBefore + " -> " + lossAfter);
    }

}
