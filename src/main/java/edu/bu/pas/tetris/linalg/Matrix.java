/*
 * Stores a matrix as a row-major 2D array of doubles together with its shape. Every operation
 * returns a new matrix and leaves its operands unchanged, except set and copySlice, which write
 * into this matrix. copySlice, matmul and zip check operand shapes, and map is built on zip.
 */
package edu.bu.pas.tetris.linalg;

import java.util.List;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * A dense matrix of doubles. A bad index throws ArrayIndexOutOfBoundsException, and operands of
 * the wrong shape throw IllegalArgumentException.
 */
public class Matrix
{

    /**
     * Holds a row and column count, with no range checks; a negative count fails only when the
     * array is allocated, with NegativeArraySizeException.
     */
    public static class Shape
    {

        private final int numRows;
        private final int numCols;

        public Shape(int numRows, int numCols)
        {
            this.numRows = numRows;
            this.numCols = numCols;
        }

        public final int getNumRows() { return this.numRows; }
        public final int getNumCols() { return this.numCols; }

        @Override
        public String toString() { return "(" + this.getNumRows() + ", " + this.getNumCols() + ")"; }

    }

    private final Shape shape;
    private final double[][] data;

    /**
     * Java fills new double arrays with zeros, so zeros needs no loop.
     */
    private Matrix(int numRows, int numCols)
    {
        this.shape = new Shape(numRows, numCols);
        this.data = new double[numRows][numCols];
    }

    public static Matrix zeros(int numRows, int numCols)
    {
        return new Matrix(numRows, numCols);
    }

    public final Shape getShape() { return this.shape; }

    public double get(int r, int c) { return this.data[r][c]; }
    public void set(int r, int c, double value) { this.data[r][c] = value; }

    /**
     * A 1 x numCols copy of row r.
     */
    public Matrix getRow(int r)
    {
        return this.getRows(List.of(r));
    }

    /**
     * A copy of the given rows, in the given order.
     */
    public Matrix getRows(List<Integer> rowIdxs)
    {
        // A repeated index gives repeated rows, and an empty list gives a 0 x numCols matrix.
        Matrix rows = Matrix.zeros(rowIdxs.size(), this.getShape().getNumCols());
        for(int i = 0; i < rowIdxs.size(); ++i)
        {
            // arraycopy copies the values, so later changes to the result do not reach this
            // matrix.
            System.arraycopy(this.data[rowIdxs.get(i)], 0, rows.data[i], 0, this.getShape().getNumCols());
        }
        return rows;
    }

    /**
     * Writes src into rows [rowStart, rowStop) and columns [colStart, colStop) of this matrix.
     */
    public void copySlice(int rowStart, int rowStop, int colStart, int colStop, Matrix src)
    {
        // Only the sizes are checked; a slice that lies outside this matrix fails inside
        // arraycopy. For example, a 1 x 10 source fits rows [0, 1) and columns [20, 30).
        if(src.getShape().getNumRows() != rowStop - rowStart || src.getShape().getNumCols() != colStop - colStart)
        {
            throw new IllegalArgumentException("Matrix.copySlice: cannot copy a matrix of shape " + src.getShape() +
                " into rows [" + rowStart + ", " + rowStop + ") and columns [" + colStart + ", " + colStop + ")");
        }
        for(int r = rowStart; r < rowStop; ++r)
        {
            // Row r - rowStart of src lands on row r of this matrix, starting at column colStart.
            System.arraycopy(src.data[r - rowStart], 0, this.data[r], colStart, colStop - colStart);
        }
    }

    public Matrix matmul(Matrix other)
    {
        if(this.getShape().getNumCols() != other.getShape().getNumRows())
        {
            throw new IllegalArgumentException("Matrix.matmul: cannot multiply shapes " + this.getShape() +
                " and " + other.getShape());
        }
        // Entries start at zero and are summed into below.
        Matrix product = Matrix.zeros(this.getShape().getNumRows(), other.getShape().getNumCols());
        // Each product entry is the sum over k of this[r][k] * other[k][c]; for [1 2] times the
        // column [3 4] that is 1*3 + 2*4 = 11. The r-k-c order reads rows of other from start to
        // end.
        for(int r = 0; r < this.getShape().getNumRows(); ++r)
        {
            for(int k = 0; k < this.getShape().getNumCols(); ++k)
            {
                for(int c = 0; c < other.getShape().getNumCols(); ++c)
                {
                    product.data[r][c] += this.data[r][k] * other.data[k][c];
                }
            }
        }
        return product;
    }

    public Matrix transpose()
    {
        // The result swaps the row and column counts.
        Matrix t = Matrix.zeros(this.getShape().getNumCols(), this.getShape().getNumRows());
        for(int r = 0; r < this.getShape().getNumRows(); ++r)
        {
            for(int c = 0; c < this.getShape().getNumCols(); ++c)
            {
                t.data[c][r] = this.data[r][c];
            }
        }
        return t;
    }

    /**
     * A new matrix holding f of each entry.
     */
    public Matrix map(DoubleUnaryOperator f)
    {
        // Zipping with itself always passes the shape check, and the second argument is ignored.
        // The result is a new matrix even for an identity function, so map(x -> x) yields a copy.
        return this.zip(this, (a, b) -> f.applyAsDouble(a));
    }

    /**
     * A new matrix holding f(this[r][c], other[r][c]) for each entry. Both must have one shape.
     */
    public Matrix zip(Matrix other, DoubleBinaryOperator f)
    {
        // Both the row and the column counts must match.
        if(this.getShape().getNumRows() != other.getShape().getNumRows() ||
           this.getShape().getNumCols() != other.getShape().getNumCols())
        {
            throw new IllegalArgumentException("Matrix.zip: shapes " + this.getShape() + " and " +
                other.getShape() + " differ");
        }
        Matrix result = Matrix.zeros(this.getShape().getNumRows(), this.getShape().getNumCols());
        for(int r = 0; r < this.getShape().getNumRows(); ++r)
        {
            for(int c = 0; c < this.getShape().getNumCols(); ++c)
            {
                result.data[r][c] = f.applyAsDouble(this.data[r][c], other.data[r][c]);
            }
        }
        return result;
    }

}
