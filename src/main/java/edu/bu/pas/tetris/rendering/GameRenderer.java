/*
 * Draws the current game state through `Graphics2D`: the playfield border, a box with the next
 * three minos, a score box, every occupied board cell and finally the falling mino. A grid cell
 * (x, y) maps to the pixel `x*BLOCK_SIZE + BLOCK_MARGIN + LEFT_X`, and likewise for y. Each square
 * is drawn 26 px wide in a 30 px cell, which leaves a gap between blocks. The constructor sets the
 * static playfield bounds, which every instance shares.
 */
package edu.bu.pas.tetris.rendering;

import edu.bu.pas.tetris.game.Block;
import edu.bu.pas.tetris.game.Board;
import edu.bu.pas.tetris.game.Game;
import edu.bu.pas.tetris.game.minos.Mino;
import edu.bu.pas.tetris.utils.Coordinate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

public class GameRenderer
{

    public static final int WIDTH         = 300;
    public static final int HEIGHT        = 660;

    /**
     * These static bounds are written by each constructor call and read by `draw` and `drawMino`.
     */
    public static int LEFT_X;
    public static int RIGHT_X;
    public static int TOP_Y;
    public static int BOTTOM_Y;

    private final int  minoStartX;
    private final int  minoStartY;

    private final int BLOCK_MARGIN        = 2;
    private final int BLOCK_SIZE          = 30;

    private Game game;

    public GameRenderer(Game game)
    {
        // This gives LEFT_X 490, RIGHT_X 790, TOP_Y 50 and BOTTOM_Y 710. 490 centres the 300 px
        // field in the 1280 px panel.
        LEFT_X = 490;
        RIGHT_X = LEFT_X + WIDTH;
        TOP_Y = 50;
        BOTTOM_Y = TOP_Y + HEIGHT;

        // Start position: 490 + 150 - 30 = 610 and 50 + 30 = 80.
        this.minoStartX = LEFT_X + (WIDTH / 2) - BLOCK_SIZE;
        this.minoStartY = TOP_Y + BLOCK_SIZE;

        this.game = game;
    }

    public int getMinoStartX() { return this.minoStartX; }
    public int getMinoStartY() { return this.minoStartY; }

    public Game getGame() { return this.game; }

    /**
     * Draws each block of the mino as a filled square when fill is true, or as an outline
     * otherwise. For example, a block at grid (3, 0) lands at pixel (582, 52) with size 26x26.
     */
    public void drawMino(final Graphics2D g, final Mino m, final boolean fill)
    {
        for(Block b : m.getBlocks()) {
            g.setColor(b.getColor());
            if(fill) {
                g.fillRect(b.getCoordinate().getXCoordinate() * BLOCK_SIZE + BLOCK_MARGIN + LEFT_X,
                           b.getCoordinate().getYCoordinate() * BLOCK_SIZE + BLOCK_MARGIN + TOP_Y,
                           BLOCK_SIZE - BLOCK_MARGIN*2,
                           BLOCK_SIZE - BLOCK_MARGIN*2);
            } else {
                g.drawRect(b.getCoordinate().getXCoordinate() * BLOCK_SIZE + BLOCK_MARGIN + LEFT_X,
                           b.getCoordinate().getYCoordinate() * BLOCK_SIZE + BLOCK_MARGIN + TOP_Y,
                           BLOCK_SIZE - BLOCK_MARGIN*2,
                           BLOCK_SIZE - BLOCK_MARGIN*2);
            }
        }
    }

    public void draw(final Graphics2D g)
    {
        // Draw main tetris box
        g.setColor(Color.WHITE);
        // The stroke width stays set on this Graphics for all later `drawRect` calls. The border
        // is moved out by 4 px, to (486, 46) at 308x668, so it lies outside the playfield.
        g.setStroke(new BasicStroke(4));
        g.drawRect(LEFT_X - 4, TOP_Y - 4, WIDTH + 8, HEIGHT + 8);

        // Draw next box
        int nextBoxX = RIGHT_X + 100;
        // This equals TOP_Y (50), so the NEXT box starts level with the top of the field, at x =
        // 890.
        int nextBoxY = BOTTOM_Y - HEIGHT;
        g.drawRect(nextBoxX, nextBoxY, 200, 400);
        g.setFont(new Font("Arial", Font.PLAIN, 30));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.drawString("NEXT", nextBoxX + 60, nextBoxY + 60);

        // Draw next pieces
        List<Mino.MinoType> nextMinoTypes = this.getGame().viewNextThreeMinoTypes();
        int i = 0;
        for(Mino.MinoType m : nextMinoTypes) {
            // Each upcoming mino is created at grid (1, i*4), so the pieces stack four rows (120
            // px) apart. They are shifted into the box by 50 px right and 100 px down rather than
            // placed against the playfield.
            Mino next = Mino.create(m, new Coordinate(1, i*4));
            for(Block b : next.getBlocks()) {
                g.setColor(b.getColor());
                g.fillRect(b.getCoordinate().getXCoordinate() * BLOCK_SIZE + BLOCK_MARGIN + nextBoxX + 50,
                           b.getCoordinate().getYCoordinate() * BLOCK_SIZE + BLOCK_MARGIN + nextBoxY + 100,
                           BLOCK_SIZE - BLOCK_MARGIN*2,
                           BLOCK_SIZE - BLOCK_MARGIN*2);
            }
            i++;
        }

        // Draw score box
        int scoreBoxX = RIGHT_X + 100;
        // 710 - 200 = 510, so the score box's bottom lines up with the field's bottom. The NEXT
        // box covers y 50 to 450, so the two do not overlap.
        int scoreBoxY = BOTTOM_Y - 200;
        // The colour must be reset because the last colour set came from a preview block.
        g.setColor(Color.WHITE);
        g.drawRect(scoreBoxX, scoreBoxY, 200, 200);
        g.setFont(new Font("Arial", Font.PLAIN, 30));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.drawString("SCORE", scoreBoxX + 60, scoreBoxY + 60);
        // Concatenating with an empty string turns the numeric score into text.
        g.drawString("" + this.getGame().getTotalScore(), scoreBoxX + 60, scoreBoxY + 120);

        // Draw the board (22 rows x 10 columns)
        for(int y = 0; y < Board.NUM_ROWS; ++y)
        {
            for(int x = 0; x < Board.NUM_COLS; ++x)
            {
                // Only occupied cells are painted, and empty cells show the black background. The
                // pixel position comes from the block's own coordinate, not from the loop's x and
                // y.
                if(this.getGame().getBoard().isCoordinateOccupied(x, y))
                {
                    Block b = this.getGame().getBoard().getBlockAt(x, y);
                    g.setColor(b.getColor());
                    g.fillRect(b.getCoordinate().getXCoordinate() * BLOCK_SIZE + BLOCK_MARGIN + LEFT_X,
                               b.getCoordinate().getYCoordinate() * BLOCK_SIZE + BLOCK_MARGIN + TOP_Y,
                               BLOCK_SIZE - BLOCK_MARGIN*2,
                               BLOCK_SIZE - BLOCK_MARGIN*2);
                }
            }
        }

        // Draw the current mino
        if(this.getGame().getCurrentMino() != null) {
            // The current mino is drawn last so it appears on top of the settled blocks. The null
            // check skips drawing when there is no active piece.
            this.drawMino(g, this.getGame().getCurrentMino(), true);
        }
    }

}
