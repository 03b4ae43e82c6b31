/*
 * Zeroes each negative entry and passes positive entries through; backward lets a gradient through
 * only where the cached input was positive, and there are no parameters.
 */
package edu.bu.pas.tetris.nn.layers;

import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.nn.Module;
import edu.bu.pas.tetris.nn.Parameter;

import java.util.List;

public class ReLU
    extends Module
{

    private Matrix lastInput;

    public ReLU()
    {
        this.lastInput = null;
    }

    private Matrix getLastInput() { return this.lastInput; }
    private void setLastInput(Matrix X) { this.lastInput = X; }

    @Override
    public Matrix forward(Matrix X)
    {
        this.setLastInput(X);
        return X.map(x -> Math.max(0.0, x));
    }

    @Override
    public Matrix backward(Matrix dLdY)
    {
        // An input of exactly 0 gets a zero gradient.
        return dLdY.zip(this.getLastInput(), (grad, x) -> x > 0.0 ? grad : 0.0);
    }

    @Override
    public List<Parameter> getParameters() { return List.of(); }

}
