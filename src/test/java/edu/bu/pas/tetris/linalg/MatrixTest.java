/*
 * Checks Matrix multiplication against a hand-worked 2x3 by 3x2 product, and checks that copySlice
 * writes only its slice and refuses a source of the wrong shape. Helpers build a matrix from
 * nested arrays and compare one entry at a time within 1e-9.
 */
package edu.bu.pas.tetris.linalg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MatrixTest
{

    static Matrix of(double[][] rows)
    {
        // The column count comes from the first row, so the rows must all be the same length and
        // at least one must exist.
        Matrix m = Matrix.zeros(rows.length, rows[0].length);
        for(int r = 0; r < rows.length; ++r)
        {
            for(int c = 0; c < rows[0].length; ++c)
            {
                m.set(r, c, rows[r][c]);
            }
        }
        return m;
    }

    static void assertMatrixEquals(double[][] expected, Matrix actual)
    {
        assertEquals(expected.length, actual.getShape().getNumRows());
        assertEquals(expected[0].length, actual.getShape().getNumCols());
        for(int r = 0; r < expected.length; ++r)
        {
            for(int c = 0; c < expected[0].length; ++c)
            {
                assertEquals(expected[r][c], actual.get(r, c), 1e-9, "entry (" + r + ", " + c + ")");
            }
        }
    }

    @Test
    void productMatchesAWorkedExample()
    {
        Matrix a = of(new double[][]{{1, 2, 3}, {4, 5, 6}});
        Matrix b = of(new double[][]{{7, 8}, {9, 10}, {11, 12}});

        // For example, the top-left entry is 1*7 + 2*9 + 3*11 = 58.
        assertMatrixEquals(new double[][]{{58, 64}, {139, 154}}, a.matmul(b));
        // A 2x3 times a 2x3 has inner sizes 3 and 2, which do not match.
        assertThrows(IllegalArgumentException.class, () -> a.matmul(a));
    }

    @Test
    void copySliceWritesOnlyItsSliceAndRefusesAnotherShape()
    {
        Matrix m = Matrix.zeros(3, 4);
        // The half-open ranges of rows 1 to 2 and columns 1 to 3 make a 1x2 slice, the shape of
        // the source.
        m.copySlice(1, 2, 1, 3, of(new double[][]{{5, 6}}));

        assertMatrixEquals(new double[][]{{0, 0, 0, 0}, {0, 5, 6, 0}, {0, 0, 0, 0}}, m);
        // Rows 0 to 1 and columns 0 to 4 make a 1x4 slice, so a 1x3 source is refused.
        assertThrows(IllegalArgumentException.class, () -> m.copySlice(0, 1, 0, 4, of(new double[][]{{1, 2, 3}})));
    }

}
