/*
 * Moves each entry against its clipped gradient, scaled by the learning rate; for example, lr 0.1
 * and gradient 2 lower the entry by 0.2.
 */
package edu.bu.pas.tetris.nn.optimizers;

import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.nn.Optimizer;
import edu.bu.pas.tetris.nn.Parameter;

import java.util.List;

public class SGDOptimizer
    extends Optimizer
{

    public SGDOptimizer(List<Parameter> parameters, double learningRate, double minClip, double maxClip)
    {
        super(parameters, learningRate, minClip, maxClip);
    }

    @Override
    protected Matrix update(int i, Matrix value, Matrix clippedGradient)
    {
        return value.zip(clippedGradient, (v, g) -> v - this.getLearningRate() * g);
    }

}
