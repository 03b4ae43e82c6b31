package edu.bu.pas.tetris.training.data;

import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.utils.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Inputs X and targets Y, row i of one belonging to row i of the other, handed out in shuffled
 * minibatches.
 */
public class Dataset
{

    private final Matrix X;
    private final Matrix Y;
    private final int batchSize;
    private final Random rng;
    private final List<Integer> rowOrder;

    public Dataset(Matrix X, Matrix Y, int batchSize, Random rng)
    {
        this.X = X;
        this.Y = Y;
        this.batchSize = batchSize;
        this.rng = rng;
        this.rowOrder = new ArrayList<Integer>();
        for(int r = 0; r < X.getShape().getNumRows(); ++r)
        {
            this.rowOrder.add(r);
        }
    }

    public final Matrix getX() { return this.X; }
    public final Matrix getY() { return this.Y; }
    public final int getBatchSize() { return this.batchSize; }
    private Random getRandom() { return this.rng; }
    private List<Integer> getRowOrder() { return this.rowOrder; }

    public void shuffle()
    {
        Collections.shuffle(this.getRowOrder(), this.getRandom());
    }

    /**
     * The rows in their current order, batchSize at a time; the last batch may be smaller.
     */
    public List<Pair<Matrix, Matrix>> getBatches()
    {
        List<Pair<Matrix, Matrix>> batches = new ArrayList<Pair<Matrix, Matrix>>();
        for(int start = 0; start < this.getRowOrder().size(); start += this.getBatchSize())
        {
            List<Integer> rows = this.getRowOrder().subList(start,
                Math.min(start + this.getBatchSize(), this.getRowOrder().size()));
            batches.add(new Pair<Matrix, Matrix>(this.getX().getRows(rows), this.getY().getRows(rows)));
        }
        return batches;
    }

}
