/*
 * Keeps one first-moment and one second-moment matrix for each parameter, matched by its position
 * in the list. step raises the step count before the base class calls update for each parameter,
 * so every update in one step uses the same count, starting at 1.
 */
package edu.bu.pas.tetris.nn.optimizers;

import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.nn.Optimizer;
import edu.bu.pas.tetris.nn.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps decaying averages of each entry's gradient (m) and squared gradient (v), corrects their
 * bias toward zero, and steps by learningRate * m / (sqrt(v) + EPSILON).
 */
public class AdamOptimizer
    extends Optimizer
{

    public static final double EPSILON = 1e-8;

    private final double beta1;
    private final double beta2;
    /**
     * Both lists are parallel to the parameter list, with entry i shaped like parameter i.
     */
    private final List<Matrix> firstMoments;
    private final List<Matrix> secondMoments;
    private int numSteps;

    public AdamOptimizer(List<Parameter> parameters, double learningRate, double beta1, double beta2,
                         double minClip, double maxClip)
    {
        super(parameters, learningRate, minClip, maxClip);
        this.beta1 = beta1;
        this.beta2 = beta2;
        this.firstMoments = new ArrayList<Matrix>();
        this.secondMoments = new ArrayList<Matrix>();
        for(Parameter p : parameters)
        {
            this.firstMoments.add(p.getValue().map(x -> 0.0));
            this.secondMoments.add(p.getValue().map(x -> 0.0));
        }
        this.numSteps = 0;
    }

    public final double getBeta1() { return this.beta1; }
    public final double getBeta2() { return this.beta2; }
    private List<Matrix> getFirstMoments() { return this.firstMoments; }
    private List<Matrix> getSecondMoments() { return this.secondMoments; }
    private int getNumSteps() { return this.numSteps; }
    private void setNumSteps(int n) { this.numSteps = n; }

    @Override
    public void step()
    {
        // Incrementing first keeps the corrections below from being 1 - beta^0 = 0, which would
        // divide by zero.
        this.setNumSteps(this.getNumSteps() + 1);
        super.step();
    }

    @Override
    protected Matrix update(int i, Matrix value, Matrix clippedGradient)
    {
        Matrix m = this.getFirstMoments().get(i).zip(clippedGradient,
            (mOld, g) -> this.getBeta1() * mOld + (1.0 - this.getBeta1()) * g);
        Matrix v = this.getSecondMoments().get(i).zip(clippedGradient,
            (vOld, g) -> this.getBeta2() * vOld + (1.0 - this.getBeta2()) * g * g);
        // The stored moments are replaced, so the next step decays these.
        this.getFirstMoments().set(i, m);
        this.getSecondMoments().set(i, v);

        // With beta1 = 0.9 on step 1, the correction is 0.1 and m = 0.1 * g, so m / mCorrection =
        // g.
        double mCorrection = 1.0 - Math.pow(this.getBeta1(), this.getNumSteps());
        double vCorrection = 1.0 - Math.pow(this.getBeta2(), this.getNumSteps());
        // On step 1, both corrected moments equal g and g * g, so each entry moves by about
        // learningRate * g / |g|, that is, learningRate with the sign of g.
        Matrix stepSizes = m.zip(v, (mEntry, vEntry) ->
            this.getLearningRate() * (mEntry / mCorrection) / (Math.sqrt(vEntry / vCorrection) + EPSILON));
        return value.zip(stepSizes, (x, s) -> x - s);
    }

}
