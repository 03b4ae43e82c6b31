/*
 * Holds a weight matrix of inDim x outDim and a 1 x outDim bias. forward keeps its input so that
 * backward can compute the weight gradient. backward adds into the parameters' existing gradients
 * rather than overwriting them, so they must be zeroed between batches, and it returns the
 * gradient for the module before it.
 */
package edu.bu.pas.tetris.nn.layers;

import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.nn.Module;
import edu.bu.pas.tetris.nn.Parameter;

import java.util.List;
import java.util.Random;

/**
 * A fully connected layer: Y = X W + b, with b added to every row.
 */
public class Dense
    extends Module
{

    private final Parameter weights;
    private final Parameter bias;
    /**
     * Set by forward; backward must run after at least one forward.
     */
    private Matrix lastInput;

    public Dense(int inDim, int outDim, Random rng)
    {
        // uniform in [-1/sqrt(inDim), 1/sqrt(inDim)], so the outputs start small
        double bound = 1.0 / Math.sqrt(inDim);
        // Weights are drawn before the bias from the same rng, so one seed gives one
        // initialization. For inDim = 4, every entry lies in [-0.5, 0.5].
        this.weights = new Parameter(Matrix.zeros(inDim, outDim).map(x -> (2.0 * rng.nextDouble() - 1.0) * bound));
        this.bias = new Parameter(Matrix.zeros(1, outDim).map(x -> (2.0 * rng.nextDouble() - 1.0) * bound));
        this.lastInput = null;
    }

    public final Parameter getWeights() { return this.weights; }
    public final Parameter getBias() { return this.bias; }
    private Matrix getLastInput() { return this.lastInput; }
    private void setLastInput(Matrix X) { this.lastInput = X; }

    @Override
    public Matrix forward(Matrix X)
    {
        // The input is kept by reference, so the caller must not change X before backward runs.
        this.setLastInput(X);
        Matrix Y = X.matmul(this.getWeights().getValue());
        // Bias entry c is added to column c of each row of the batch.
        for(int r = 0; r < Y.getShape().getNumRows(); ++r)
        {
            for(int c = 0; c < Y.getShape().getNumCols(); ++c)
            {
                Y.set(r, c, Y.get(r, c) + this.getBias().getValue().get(0, c));
            }
        }
        return Y;
    }

    @Override
    public Matrix backward(Matrix dLdY)
    {
        // X transposed (inDim x n) times dLdY (n x outDim) gives an inDim x outDim gradient,
        // summed over the n samples.
        Matrix dLdW = this.getLastInput().transpose().matmul(dLdY);
        this.getWeights().setGradient(this.getWeights().getGradient().zip(dLdW, Double::sum));

        // every row of the batch added the same bias, so its gradient sums over the rows
        Matrix dLdb = this.getBias().getGradient().map(x -> x);
        for(int r = 0; r < dLdY.getShape().getNumRows(); ++r)
        {
            for(int c = 0; c < dLdY.getShape().getNumCols(); ++c)
            {
                dLdb.set(0, c, dLdb.get(0, c) + dLdY.get(r, c));
            }
        }
        // dLdb started as a copy of the old gradient, so this call accumulates the new gradient
        // into it.
        this.getBias().setGradient(dLdb);

        // Uses the current weights, so this must run before the optimizer changes them; n x outDim
        // times outDim x inDim gives n x inDim.
        return dLdY.matmul(this.getWeights().getValue().transpose());
    }

    @Override
    public List<Parameter> getParameters() { return List.of(this.getWeights(), this.getBias()); }

}
