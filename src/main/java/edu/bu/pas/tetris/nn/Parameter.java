package edu.bu.pas.tetris.nn;

import edu.bu.pas.tetris.linalg.Matrix;

/**
 * A trainable value and the gradient of the loss with respect to it, of the same shape.
 */
public class Parameter
{

    private Matrix value;
    private Matrix gradient;

    public Parameter(Matrix value)
    {
        this.value = value;
        this.gradient = Matrix.zeros(value.getShape().getNumRows(), value.getShape().getNumCols());
    }

    public Matrix getValue() { return this.value; }
    public Matrix getGradient() { return this.gradient; }

    public void setValue(Matrix value) { this.value = value; }
    public void setGradient(Matrix gradient) { this.gradient = gradient; }

}
