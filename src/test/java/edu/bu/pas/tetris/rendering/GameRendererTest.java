package edu.bu.pas.tetris.rendering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.bu.pas.tetris.game.Game;
import edu.bu.pas.tetris.game.minos.Mino;
import edu.bu.pas.tetris.game.minos.Mino.MinoType;
import edu.bu.pas.tetris.utils.Coordinate;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GameRendererTest
{

    @Test
    void drawsPlacedBlocksFallingMinoAndNextPreviews()
    {
        // The agent is null; only drawing is exercised, and the game is never updated.
        Game game = new Game(new LinkedList<MinoType>(List.of(MinoType.O, MinoType.I, MinoType.T, MinoType.Z)), null);
        game.getBoard().addMino(Mino.create(MinoType.L, new Coordinate(1, 21)));
        GameRenderer renderer = new GameRenderer(game);
        BufferedImage image = new BufferedImage(GamePanel.WIDTH, GamePanel.HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();

        renderer.draw(g);

        // cell (x, y) of the board has its centre at (490 + 30x + 15, 50 + 30y + 15)
        int[][] placedCells = {{1, 21}, {0, 21}, {2, 21}, {2, 20}};
        for(int[] cell : placedCells)
        {
            assertEquals(Color.ORANGE.getRGB(), image.getRGB(505 + 30 * cell[0], 65 + 30 * cell[1]));
        }
        // The current O has a block at cell (4, 1).
        assertEquals(Color.YELLOW.getRGB(), image.getRGB(505 + 30 * 4, 65 + 30 * 1));
        // Cell (4, 21) is empty and is drawn black.
        assertEquals(Color.BLACK.getRGB(), image.getRGB(505 + 30 * 4, 65 + 30 * 21));

        // the NEXT box's previews have their pivots at (890 + 50 + 30 + 15, 50 + 100 + 120i + 15)
        Color[] nextColors = {Color.CYAN, Color.MAGENTA, Color.RED};
        for(int i = 0; i < 3; ++i)
        {
            // The previews show the I, T and Z that follow the current O, from top to bottom in
            // queue order.
            assertEquals(nextColors[i].getRGB(), image.getRGB(985, 165 + 120 * i));
        }
    }

}
