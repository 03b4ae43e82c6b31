/*
 * Chains modules into one network. forward feeds each module's output to the next, and backward
 * walks the list in reverse, passing each module's input gradient to the module before it.
 * Parameters are gathered in module order, and save writes them in that same order. The given list
 * is stored as it is.
 */
package edu.bu.pas.tetris.nn;

import edu.bu.pas.tetris.linalg.Matrix;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A network: its modules applied in order.
 */
public class Model
    extends Module
{

    private final List<Module> modules;

    public Model(List<Module> modules)
    {
        this.modules = modules;
    }

    public final List<Module> getModules() { return this.modules; }

    @Override
    public Matrix forward(Matrix X)
    {
        // With no modules, forward returns X itself.
        Matrix Y = X;
        for(Module m : this.getModules())
        {
            Y = m.forward(Y);
        }
        return Y;
    }

    @Override
    public Matrix backward(Matrix dLdY)
    {
        Matrix dLdX = dLdY;
        // Reverse order is needed because each module's backward takes the gradient with respect
        // to its own output, which is the input gradient of the module after it.
        for(int i = this.getModules().size() - 1; i >= 0; --i)
        {
            dLdX = this.getModules().get(i).backward(dLdX);
        }
        return dLdX;
    }

    @Override
    public List<Parameter> getParameters()
    {
        // The order of this list has to stay the same between calls, because optimizers match
        // their per-parameter state by position in it.
        List<Parameter> parameters = new ArrayList<Parameter>();
        for(Module m : this.getModules())
        {
            parameters.addAll(m.getParameters());
        }
        return parameters;
    }

    /**
     * Writes each parameter in order as a line "numRows numCols" followed by one line of values
     * per row.
     */
    public void save(String path)
    {
        // FileWriter replaces any existing file at path, and try-with-resources closes it even
        // when a write fails.
        try(Writer out = new FileWriter(path))
        {
            for(Parameter p : this.getParameters())
            {
                Matrix value = p.getValue();
                out.write(value.getShape().getNumRows() + " " + value.getShape().getNumCols() + "\n");
                for(int r = 0; r < value.getShape().getNumRows(); ++r)
                {
                    StringBuilder line = new StringBuilder();
                    for(int c = 0; c < value.getShape().getNumCols(); ++c)
                    {
                        // Values are separated by single spaces, so the row [0.5, -1.0] is written
                        // as "0.5 -1.0".
                        line.append(c == 0 ? "" : " ").append(value.get(r, c));
                    }
                    out.write(line.append("\n").toString());
                }
            }
        } catch(IOException e)
        {
            System.err.println("[ERROR] Model.save: could not write parameters to " + path + ": " + e.getMessage());
            // A failed save ends the whole process.
            System.exit(-1);
        }
    }

}
