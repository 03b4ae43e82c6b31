/*
 * Checks the network's backward pass and two optimizers. A small model, two dense layers around a
 * ReLU, runs on random data. The gradient it returns for the input and the gradient stored on each
 * parameter are compared with central differences of the mean squared error. The optimizer tests
 * set a parameter's values and gradient by hand, take steps, and compare the results with worked
 * numbers for clipping, SGD and Adam's bias-corrected moments.
 */
package edu.bu.pas.tetris.nn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.nn.layers.Dense;
import edu.bu.pas.tetris.nn.layers.ReLU;
import edu.bu.pas.tetris.nn.losses.MeanSquaredError;
import edu.bu.pas.tetris.nn.optimizers.AdamOptimizer;
import edu.bu.pas.tetris.nn.optimizers.SGDOptimizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.DoubleSupplier;

import org.junit.jupiter.api.Test;

class NetworkTest
{

    /**
     * The offset for the central differences; each estimate must lie within 1e-5 of the analytic
     * value.
     */
    private static final double H = 1e-6;

    private static Matrix random(int numRows, int numCols, Random rng)
    {
        return Matrix.zeros(numRows, numCols).map(x -> rng.nextGaussian());
    }

    /**
     * Compares each entry of the analytic gradient with a central difference of the loss.
     */
    private static void assertGradientMatches(Matrix analytic, Matrix point, DoubleSupplier loss)
    {
        for(int r = 0; r < point.getShape().getNumRows(); ++r)
        {
            for(int c = 0; c < point.getShape().getNumCols(); ++c)
            {
                double original = point.get(r, c);
                // The entry is moved in place, so the loss supplier sees the change on its next
                // forward pass.
                point.set(r, c, original + H);
                double lossUp = loss.getAsDouble();
                point.set(r, c, original - H);
                double lossDown = loss.getAsDouble();
                // The entry is restored before the next one is probed, so every estimate is taken
                // around the original point.
                point.set(r, c, original);
                // Estimates dL/dp as (L(p + H) - L(p - H)) / 2H.
                assertEquals((lossUp - lossDown) / (2 * H), analytic.get(r, c), 1e-5);
            }
        }
    }

    @Test
    void backwardMatchesFiniteDifferences()
    {
        Random rng = new Random(11);
        Model model = new Model(List.of(new Dense(3, 4, rng), new ReLU(), new Dense(4, 2, rng)));
        LossFunction mse = new MeanSquaredError();
        Matrix X = random(5, 3, rng);
        Matrix Y = random(5, 2, rng);

        // One forward and backward pass fills each parameter's gradient and returns dL/dX; this
        // happens once, before any entry is perturbed.
        Matrix dLdX = model.backward(mse.backward(model.forward(X), Y));
        List<Matrix> gradients = new ArrayList<Matrix>();
        for(Parameter p : model.getParameters())
        {
            gradients.add(p.getGradient());
        }

        assertEquals(4, gradients.size());
        assertGradientMatches(dLdX, X, () -> mse.forward(model.forward(X), Y));
        for(int i = 0; i < gradients.size(); ++i)
        {
            // Perturbing the matrix from getValue must change the model's output, so it has to be
            // the parameter the model actually reads.
            assertGradientMatches(gradients.get(i), model.getParameters().get(i).getValue(),
                                  () -> mse.forward(model.forward(X), Y));
        }
    }

    private static Parameter parameter(double[] values, double[] gradient)
    {
        // Builds a one-row parameter whose value and gradient entries are set directly.
        Parameter p = new Parameter(Matrix.zeros(1, values.length));
        for(int c = 0; c < values.length; ++c)
        {
            p.getValue().set(0, c, values[c]);
            p.getGradient().set(0, c, gradient[c]);
        }
        return p;
    }

    @Test
    void sgdStepClipsThenDescends()
    {
        Parameter p = parameter(new double[]{1.0, 2.0}, new double[]{0.5, 10.0});
        Optimizer sgd = new SGDOptimizer(List.of(p), 0.1, -1.0, 1.0);

        sgd.step();

        // The gradient 10 is clipped to 1, so the steps are 0.1 * 0.5 = 0.05 and 0.1 * 1 = 0.1,
        // giving 0.95 and 1.9.
        assertEquals(0.95, p.getValue().get(0, 0), 1e-12);
        assertEquals(1.9, p.getValue().get(0, 1), 1e-12);
    }

    @Test
    void adamStepsUseBiasCorrectedMoments()
    {
        Parameter p = parameter(new double[]{1.0, 2.0}, new double[]{0.5, 10.0});
        // The arguments are the learning rate 0.1, the decay rates 0.9 and 0.999, and the clip
        // range -1 to 1.
        Optimizer adam = new AdamOptimizer(List.of(p), 0.1, 0.9, 0.999, -1.0, 1.0);

        // first step: the corrected moments are g and g*g, so each entry moves by lr
        adam.step();
        // The gradient 10 is clipped to 1 first, so the second entry also moves by exactly 0.1.
        assertEquals(0.9, p.getValue().get(0, 0), 1e-6);
        assertEquals(1.9, p.getValue().get(0, 1), 1e-6);

        // second step with g = (-0.5, 1): m = (-0.005, 0.19), v = (0.00049975, 0.001999);
        // corrected by 0.19 and 0.001999 they give steps of 0.1 * (-0.005 / 0.19) / 0.5 and 0.1
        adam.reset();
        // These numbers need the first step's moments and step count to survive reset: 0.9 * 0.05
        // + 0.1 * (-0.5) = -0.005, and 1 - 0.9^2 = 0.19.
        p.getGradient().set(0, 0, -0.5);
        p.getGradient().set(0, 1, 1.0);
        adam.step();
        // The corrected second moment is 0.00049975 / 0.001999 = 0.25, whose square root gives the
        // divisor 0.5; the negative mean moves the entry up.
        assertEquals(0.9 + 0.1 * (0.005 / 0.19) / 0.5, p.getValue().get(0, 0), 1e-6);
        // For the second entry m = 0.19 and v = 0.001999, so both corrected values are 1 and the
        // entry falls by another 0.1.
        assertEquals(1.8, p.getValue().get(0, 1), 1e-6);
    }

}
