package edu.bu.pas.tetris.nn;

import edu.bu.pas.tetris.linalg.Matrix;

public abstract class LossFunction
{

    public abstract double forward(Matrix Y_hat, Matrix Y);

    /**
     * The gradient of forward's loss with respect to Y_hat.
     */
    public abstract Matrix backward(Matrix Y_hat, Matrix Y);

}
