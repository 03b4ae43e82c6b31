package edu.bu.pas.tetris.nn;

import edu.bu.pas.tetris.linalg.Matrix;

import java.util.List;

/**
 * Updates parameters from their gradients. Each gradient entry is clipped into [minClip, maxClip]
 * before it is used.
 */
public abstract class Optimizer
{

    private final List<Parameter> parameters;
    private final double learningRate;
    private final double minClip;
    private final double maxClip;

    public Optimizer(List<Parameter> parameters, double learningRate, double minClip, double maxClip)
    {
        this.parameters = parameters;
        this.learningRate = learningRate;
        this.minClip = minClip;
        this.maxClip = maxClip;
    }

    public final List<Parameter> getParameters() { return this.parameters; }
    public final double getLearningRate() { return this.learningRate; }
    public final double getMinClip() { return this.minClip; }
    public final double getMaxClip() { return this.maxClip; }

    /**
     * Zeroes every gradient, before the backward pass of the next batch.
     */
    public void reset()
    {
        for(Parameter p : this.getParameters())
        {
            p.setGradient(Matrix.zeros(p.getValue().getShape().getNumRows(), p.getValue().getShape().getNumCols()));
        }
    }

    public void step()
    {
        for(int i = 0; i < this.getParameters().size(); ++i)
        {
            Parameter p = this.getParameters().get(i);
            Matrix clippedGradient = p.getGradient().map(g -> Math.min(this.getMaxClip(), Math.max(this.getMinClip(), g)));
            p.setValue(this.update(i, p.getValue(), clippedGradient));
        }
    }

    /**
     * Returns the new value of parameter i.
     */
    protected abstract Matrix update(int i, Matrix value, Matrix clippedGradient);

}
