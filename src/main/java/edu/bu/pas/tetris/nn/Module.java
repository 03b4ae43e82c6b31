package edu.bu.pas.tetris.nn;

import edu.bu.pas.tetris.linalg.Matrix;

import java.util.List;

/**
 * A layer of a network. Inputs and outputs hold one sample per row.
 */
public abstract class Module
{

    /**
     * Keeps what backward needs, so backward goes with the latest forward.
     */
    public abstract Matrix forward(Matrix X);

    /**
     * Adds the loss gradient of each parameter to its gradient and returns the loss gradient with
     * respect to the input of the latest forward.
     */
    public abstract Matrix backward(Matrix dLdY);

    public abstract List<Parameter> getParameters();

}
