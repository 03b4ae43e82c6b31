/*
 * Defines the shared base of every falling piece: a type, a pivot coordinate and an orientation,
 * all fixed once the mino is built. Moving or rotating never changes a mino. Instead, moveLeft,
 * moveRight, moveDown and rotateTo pass a changed pivot or orientation to the create factory,
 * which returns a new subclass instance. getBlocks turns the stored orientation into one of four
 * abstract calls, and each subclass answers it with four Blocks placed around the pivot. Equality
 * and hashing use type, pivot and orientation, so equal minos can be looked up in hash-based
 * collections.
 */
package edu.bu.pas.tetris.game.minos;

import edu.bu.pas.tetris.game.Block;
import edu.bu.pas.tetris.utils.Coordinate;

import java.awt.Color;

public abstract class Mino
{

    public static enum MinoType
    {
        I, J, L, O, S, T, Z;
    }

    public static enum Orientation
    {
        A, B, C, D;
    }

    /**
     * The fields are final and have no setters, so a mino's position and rotation can only change
     * by building a new mino.
     */
    private final MinoType          type;
    private final Coordinate        pivotBlockCoordinate;
    private final Orientation       orientation;

    protected Mino(MinoType type, Coordinate pivotBlockCoordinate, Orientation o)
    {
        this.type                = type;
        this.pivotBlockCoordinate = pivotBlockCoordinate;
        this.orientation         = o;
    }

    protected Mino(MinoType type, Coordinate pivotBlockCoordinate)
    {
        // Minos built without an orientation start in orientation A, the same default the
        // two-argument create uses.
        this(type, pivotBlockCoordinate, Orientation.A);
    }

    protected Mino(MinoType type)
    {
        // Builds a mino in orientation A with no pivot coordinate.
        this(type, null, Orientation.A);
    }

    public final MinoType getType()
    {
        return this.type;
    }

    public final Coordinate getPivotBlockCoordinate()
    {
        return this.pivotBlockCoordinate;
    }

    public final Orientation getOrientation()
    {
        return this.orientation;
    }

    public final Color getColor()
    {
        Color c;
        // Maps each of the seven types to one fixed color, so every Block a mino builds shares
        // that color. The default branch prints an error and ends the process with status -1; each
        // current enum constant has its own case, so it is reached only if a new type is added
        // without a color.
        switch(this.getType())
        {
            case I:
                c = Color.CYAN;
                break;
            case J:
                c = Color.BLUE;
                break;
            case L:
                c = Color.ORANGE;
                break;
            case O:
                c = Color.YELLOW;
                break;
            case S:
                c = Color.GREEN;
                break;
            case T:
                c = Color.MAGENTA;
                break;
            case Z:
                c = Color.RED;
                break;
            default:
                System.err.println("[ERROR] Mino.getColor: unknown MinoType " + this.getType());
                c = null;
                System.exit(-1);
        }
        return c;
    }

    @Override
    public int hashCode()
    {
        int a = this.getPivotBlockCoordinate().hashCode();
        int b = this.getOrientation().ordinal();

        // This is a Cantor pairing of the pivot hash a and the orientation's ordinal b. For
        // example, a=2 and b=1 give 3*4/2+1 = 7. Type is left out, so minos differing only in type
        // share a hash; equals still tells them apart. The ordinal, unlike the enum's identity
        // hash, is the same in every run, and large sums wrap around int.
        return (a + b) * (a + b + 1) / 2 + b;
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        
        if(other instanceof Mino)
        {
            // Type and pivot are compared with equals. Orientation is compared with ==, which
            // works because each enum constant exists only once. Objects that are not Minos are
            // never equal, and null also yields false.
            result = this.getType().equals(((Mino)other).getType()) &&
                     this.getPivotBlockCoordinate().equals(((Mino)other).getPivotBlockCoordinate()) &&
                     this.getOrientation() == ((Mino)other).getOrientation();
        }

        return result;
    }

    // subclass API
    public abstract int      getNumUniqueOrientations();
    public abstract Block[]  getOrientationABlocks();
    public abstract Block[]  getOrientationBBlocks();
    public abstract Block[]  getOrientationCBlocks();
    public abstract Block[]  getOrientationDBlocks();

    public Block[] getBlocks()
    {
        Block[] blocks;
        // Sends the stored orientation to the matching subclass method. Pieces with fewer distinct
        // layouts still answer all four, because their C and D methods return A's or B's cells.
        switch(this.getOrientation())
        {
            case A:
                blocks = this.getOrientationABlocks();
                break;
            case B:
                blocks = this.getOrientationBBlocks();
                break;
            case C:
                blocks = this.getOrientationCBlocks();
                break;
            case D:
                blocks = this.getOrientationDBlocks();
                break;
            default:
                System.err.println("[ERROR] Mino.getBlocks: unknown orientation " + this.getOrientation());
                blocks = null;
                System.exit(-1);
        }
        return blocks;
    }

    // public API
    public Mino moveLeft()
    {
        // A copy one column to the left; this mino is left unchanged. Whether the new position
        // fits on the board is for the caller to check.
        return Mino.create(
            this.getType(),
            new Coordinate(
                this.getPivotBlockCoordinate().getXCoordinate() - 1,
                this.getPivotBlockCoordinate().getYCoordinate()
            ),
            this.getOrientation()
        );
    }

    public Mino moveRight()
    {
        return Mino.create(
            this.getType(),
            new Coordinate(
                this.getPivotBlockCoordinate().getXCoordinate() + 1,
                this.getPivotBlockCoordinate().getYCoordinate()
            ),
            this.getOrientation()
        );
    }

    public Mino moveDown()
    {
        // Down means Y + 1, so row numbers grow toward the bottom. A pivot at (3,7) becomes (3,8).
        return Mino.create(
            this.getType(),
            new Coordinate(
                this.getPivotBlockCoordinate().getXCoordinate(),
                this.getPivotBlockCoordinate().getYCoordinate() + 1
            ),
            this.getOrientation()
        );
    }

    public Mino rotateTo(Orientation newOrientation)
    {
        // The new mino shares this mino's Coordinate object and swaps only the orientation. The
        // pivot stays in place and the cells are laid out again around it.
        return Mino.create(
            this.getType(),
            this.getPivotBlockCoordinate(),
            newOrientation
        );
    }

    /**
     * Builds the Mino subclass matching the given type.
     */
    public static Mino create(MinoType type, Coordinate pivotBlockCoordinate, Orientation o)
    {
        Mino mino;
        // Each case calls the subclass whose constructor passes its own type back to Mino, so
        // create(type, ...).getType() always equals type. Moves and rotations keep their concrete
        // shape because they go through here. The default prints and exits with status -1.
        switch(type)
        {
            case I:
                mino = new IMino(pivotBlockCoordinate, o);
                break;
            case J:
                mino = new JMino(pivotBlockCoordinate, o);
                break;
            case L:
                mino = new LMino(pivotBlockCoordinate, o);
                break;
            case O:
                mino = new OMino(pivotBlockCoordinate, o);
                break;
            case S:
                mino = new SMino(pivotBlockCoordinate, o);
                break;
            case T:
                mino = new TMino(pivotBlockCoordinate, o);
                break;
            case Z:
                mino = new ZMino(pivotBlockCoordinate, o);
                break;
            default:
                System.err.println("[ERROR] Mino.create: unknown mino type " + type);
                mino = null;
                System.exit(-1);
        }
        return mino;
    }

    public static Mino create(MinoType type, Coordinate pivotBlockCoordinate)
    {
        // The default orientation is A, matching the two-argument constructor.
        return Mino.create(type, pivotBlockCoordinate, Mino.Orientation.A);
    }

}
