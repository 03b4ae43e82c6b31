/*
 * forward and backward divide by the row count of Y.
 */
package edu.bu.pas.tetris.nn.losses;

import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.nn.LossFunction;

/**
 * The squared error of each sample's row, averaged over the rows of the batch.
 */
public class MeanSquaredError
    extends LossFunction
{

    @Override
    public double forward(Matrix Y_hat, Matrix Y)
    {
        Matrix squaredErrors = Y_hat.zip(Y, (yHat, y) -> (yHat - y) * (yHat - y));
        double sum = 0.0;
        for(int r = 0; r < squaredErrors.getShape().getNumRows(); ++r)
        {
            for(int c = 0; c < squaredErrors.getShape().getNumCols(); ++c)
            {
                sum += squaredErrors.get(r, c);
            }
        }
        // Divides by the number of rows, not entries: for Y_hat [[1], [3]] and Y [[0], [1]], (1 +
        // 4) / 2 = 2.5.
        return sum / Y.getShape().getNumRows();
    }

    @Override
    public Matrix backward(Matrix Y_hat, Matrix Y)
    {
        double numSamples = Y.getShape().getNumRows();
        // For the same example this yields [[1], [2]]: 2 * (1 - 0) / 2 and 2 * (3 - 1) / 2.
        return Y_hat.zip(Y, (yHat, y) -> 2.0 * (yHat - y) / numSamples);
    }

}
