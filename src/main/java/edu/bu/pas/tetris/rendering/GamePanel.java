/*
 * Runs the game loop at a fixed rate and paints the game inside a Swing panel. `run` keeps
 * checking elapsed time and, once each frame interval passes, calls `Game.update` and then
 * `repaint`, until the game reports it is over. `paintComponent` hands the drawing to a
 * `GameRenderer` built around the same `Game`.
 */
package edu.bu.pas.tetris.rendering;

import edu.bu.pas.tetris.game.Game;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class GamePanel
    extends JPanel
    implements Runnable
{

    public static final int WIDTH   = 1280;
    public static final int HEIGHT  = 720;

    /**
     * Two frames per second, so the game advances once every 0.5 s.
     */
    public static final int FPS     = 2;

    private Game game;
    private GameRenderer gameRenderer;

    public GamePanel(final Game game)
    {
        super();
        this.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        this.setBackground(Color.BLACK);
        this.setLayout(null);

        this.game = game;
        this.gameRenderer = new GameRenderer(this.game);
    }

    private Game getGame() { return this.game; }
    private GameRenderer getGameRenderer() { return this.gameRenderer; }

    @Override
    public void run()
    {
        // Nanoseconds per frame: 1e9 / 2 = 5e8.
        final double ns = 1000000000.0 / FPS;
        double timeSinceLastUpdate = 0.0;

        long t1 = System.nanoTime();
        boolean gameHasEnded = this.getGame().isOver();
        while(!gameHasEnded) {
            long t2 = System.nanoTime();
            // Elapsed time is measured in frames, so 750 ms adds 1.5.
            timeSinceLastUpdate += (t2 - t1) / ns;
            t1 = t2;
            if(timeSinceLastUpdate >= 1) {
                this.update();
                this.repaint();
                // Subtracting 1 instead of resetting keeps the leftover fraction. After 1.5
                // frames, one update runs and 0.5 carries forward, so a backlog is worked off one
                // update per later pass.
                timeSinceLastUpdate -= 1;
                // Game-over is checked again only after an update, so the loop ends right after
                // the update that finishes the game.
                gameHasEnded = this.getGame().isOver();
            }
        }
    }

    private void update()
    {
        this.getGame().update();
    }

    @Override
    public void paintComponent(final Graphics g)
    {
        // The superclass call first fills the panel with the black background, which clears the
        // previous frame.
        super.paintComponent(g);

        this.getGameRenderer().draw((Graphics2D)g);
    }


}
