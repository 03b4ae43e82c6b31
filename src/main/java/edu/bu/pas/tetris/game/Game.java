package edu.bu.pas.tetris.game;

import edu.bu.pas.tetris.agents.Agent;
import edu.bu.pas.tetris.game.minos.Mino;
import edu.bu.pas.tetris.game.minos.Mino.MinoType;
import edu.bu.pas.tetris.game.minos.Mino.Orientation;
import edu.bu.pas.tetris.game.minos.TMino;
import edu.bu.pas.tetris.linalg.Matrix;
import edu.bu.pas.tetris.utils.Coordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

/**
 * The main game class for a Tetris game. 
 */
public class Game
{

    /**
     * A GameView object is passed to agents so they can make game decisions.
     */
    public static class GameView
    {

        /**
         * Pixel values for getGrayscaleImage. The current mino is drawn last, so 1.0 replaces 0.5
         * where they overlap.
         */
        public static final double UNOCCUPIED_COORDINATE_VALUE = 0.0;
        public static final double BACKGROUND_BLOCK_VALUE = 0.5;
        public static final double CURRENT_BLOCK_PLACEMENT_VALUE = 1.0;

        private final List<Mino> finalMinoPositions;
        private final Board board;
        private final List<MinoType> nextThreeMinoTypes;
        private int totalScore;
        private int scoreThisTurn;

        /**
         * The positions go into a new list, but the Mino objects inside are the game's own
         * instances. The board is copied with its blocks. Fewer than three types are kept when the
         * queue holds fewer.
         */
        public GameView(
            Set<Mino> finalMinoPositions,
            Board board,
            Queue<MinoType> minoTypesInGame,
            int totalScore,
            int scoreThisTurn)
        {
            this.finalMinoPositions = Collections.unmodifiableList(new ArrayList<Mino>(finalMinoPositions));
            this.board = new Board(board);
            
            List<MinoType> nextThreeMinos = new ArrayList<MinoType>(3);
            Iterator<MinoType> it = minoTypesInGame.iterator();
            for(int i = 0; i < 3 && it.hasNext(); ++i)
            {
                nextThreeMinos.add(it.next());
            }
            this.nextThreeMinoTypes = Collections.unmodifiableList(nextThreeMinos);

            this.totalScore = totalScore;
            this.scoreThisTurn = scoreThisTurn;
        }

        /**
         * Return the reachable final mino positions.
         */
        public List<Mino> getFinalMinoPositions() { return this.finalMinoPositions; }
        /**
         * Get the game's board.
         */
        public final Board getBoard() { return this.board; }
        /**
         * Return the next three minos in the game. You do not have to access this
         * to play the game, but it can provide useful info.
         */
        public List<MinoType> getNextThreeMinoTypes() { return this.nextThreeMinoTypes; }
        /**
         * Get the current total score.
         */
        public int getTotalScore() { return this.totalScore; }
        /**
         * Get the score you just achieved!
         */
        public int getScoreThisTurn() { return this.scoreThisTurn; }

        /**
         * Convert the game into a grayscaled image.
         */
        public Matrix getGrayscaleImage(Mino m) throws Exception
        {
            // Matrix rows are board rows (y) and its columns are x. Every block of m must be in
            // bounds.
            Matrix img = Matrix.zeros(Board.NUM_ROWS, Board.NUM_COLS); // black canvas
            
            // first lets draw the background
            for(int r = 0; r < Board.NUM_ROWS; ++r)
            {
                for(int c = 0; c < Board.NUM_COLS; ++c)
                {
                    img.set(r, c, this.getBoard().isCoordinateOccupied(c, r) ? BACKGROUND_BLOCK_VALUE : UNOCCUPIED_COORDINATE_VALUE);
                }
            }

            // second lets draw the new positions on the screen
            for(Block b : m.getBlocks())
            {
                img.set(b.getCoordinate().getYCoordinate(), b.getCoordinate().getXCoordinate(), CURRENT_BLOCK_PLACEMENT_VALUE);
            }
            
            return img;
        }

        /**
         * If a block fills up either row 0 or row 1, then the agent has lost!
         * There isn't much it can do to recover
         */
        public boolean didAgentLose()
        {
            // This is the same rows-0/1 test as Game.isOver, without the empty-queue or
            // no-placement conditions.
            boolean agentLost = false;
            for(int c = 0; c < Board.NUM_COLS; ++c)
            {
                agentLost = agentLost || this.getBoard().isCoordinateOccupied(c, 0) || this.getBoard().isCoordinateOccupied(c, 1);
            }
            return agentLost;
        }
        
    }

    public enum Event
    {
        LINE_CLEAR,
        TETRIS,
        PERFECT_CLEAR,
        T_SPIN,
        DOUBLE_T_SPIN;
    }

    /**
     * Equality and hash use only the Mino, so the flags are ignored. The first node to reach a
     * placement is the one kept in visited and in the final positions map.
     */
    public static class BFSNode
    {
        private Mino m;
        private boolean isRotationMove;
        private boolean isMovedDownTwice;

        public BFSNode(Mino m)
        {
            this(m, false, false);
        }

        public BFSNode(Mino m, boolean isRotationMove)
        {
            this(m, isRotationMove, false);
        }

        public BFSNode(Mino m, boolean isRotationMove, boolean isMovedDownTwice)
        {
            this.m = m;
            this.isRotationMove = isRotationMove;
            this.isMovedDownTwice = isMovedDownTwice;
        }

        public final Mino getMino() { return this.m; }
        public final boolean isRotationMove() { return this.isRotationMove; }
        public final boolean isMovedDownTwice() { return this.isMovedDownTwice; }

        @Override
        public int hashCode() { return this.getMino().hashCode(); }

        @Override
        public boolean equals(Object o)
        {
            boolean areEqual = false;
            if(o instanceof BFSNode)
            {
                areEqual = this.getMino().equals(((BFSNode)o).getMino());
            }
            return areEqual;
        }

        public List<BFSNode> getChildren()
        {
            // Moves are not checked here; getFinalMinoPositions filters them. Rotation children
            // use the first getNumUniqueOrientations Orientation constants in declaration order.
            // They are flagged so that a blocked one can be kicked.
            List<BFSNode> children = new LinkedList<BFSNode>();

            children.add(new BFSNode(this.getMino().moveLeft()));
            children.add(new BFSNode(this.getMino().moveRight()));
            children.add(new BFSNode(this.getMino().moveDown()));

            for(int i = 0; i < this.getMino().getNumUniqueOrientations(); ++i)
            {
                if(!Orientation.values()[i].equals(this.getMino().getOrientation()))
                {
                    children.add(new BFSNode(this.getMino().rotateTo(Orientation.values()[i]), true));
                }
            }

            return children;
        }

    }

    private Board board;
    private Queue<MinoType> minoTypesInGame; // the minos this game will feed to its Board
    private Mino currentMino; // the current mino that the agent knows about and needs to place on the board
    private Map<Mino, BFSNode> finalMinoPositions; // all final minos that the current mino could be sent to (see Game.getFinalMinoPositions)
    private Agent agent; // the Agent that the Game has control of

    private int totalScore;
    private int scoreThisTurn;

    public Game(Queue<MinoType> minoTypesInGame, Agent agent)
    {
        // The board and queue must be set before getNextMino, since its search reads both. The
        // agent is not needed yet.
        this.board = new Board(); // always start with an empty board

        this.minoTypesInGame = minoTypesInGame;
        this.currentMino = null;
        this.finalMinoPositions = null;
        this.getNextMino(); // populates currentMino and finalMinoPositions

        this.agent = agent;

        this.totalScore = 0;
        this.scoreThisTurn = 0;
    }

    public Game(long randomSeed, int numMinosInGame, Agent agent)
    {
        // The same seed and count always give the same mino sequence.
        this(Game.createRandomMinosInGame(new Random(randomSeed), numMinosInGame), agent);
    }

    /*  Getters */

    public Board getBoard() { return this.board; }
    public final Queue<MinoType> getMinoTypesInGame() { return this.minoTypesInGame; }
    public Mino getCurrentMino() { return this.currentMino; }
    public final Map<Mino, BFSNode> getFinalPositions() { return this.finalMinoPositions; }
    public Agent getAgent() { return this.agent; }
    public int getTotalScore() { return this.totalScore; }
    public int getScoreThisTurn() { return this.scoreThisTurn; }

    /*  Setters  */

    protected void setCurrentMino(Mino currentMino) { this.currentMino = currentMino; }
    protected void setTotalScore(int totalScore) { this.totalScore = totalScore; }
    protected void setScoreThisTurn(int scoreThisTurn) { this.scoreThisTurn = scoreThisTurn; }
    protected void setFinalPositions(Map<Mino, BFSNode> fp) { this.finalMinoPositions = fp; }

    public GameView getView() { return new GameView(this.getFinalPositions().keySet(), this.getBoard(), this.getMinoTypesInGame(), this.getTotalScore(), this.getScoreThisTurn()); }

    public void getNextMino()
    {
        // Removes one type from the queue and spawns it at (4, 1) without checking that the cell
        // is free. With an empty queue the current mino stays as it was and the map becomes null.
        if(!this.getMinoTypesInGame().isEmpty())
        {
            this.setCurrentMino(Mino.create(this.getMinoTypesInGame().poll(), new Coordinate(4, 1)));
            this.setFinalPositions(this.getFinalMinoPositions());
        } else
        {
            this.setFinalPositions(null);
        }
    }

    public List<MinoType> viewNextThreeMinoTypes()
    {

        // Reads without removing anything, and returns fewer than three when the queue is short.
        List<MinoType> nextThreeMinos = new ArrayList<MinoType>(3);
        Iterator<MinoType> it = this.getMinoTypesInGame().iterator();
        for(int i = 0; i < 3 && it.hasNext(); ++i)
        {
            nextThreeMinos.add(it.next());
        }

        return nextThreeMinos;
    }

    public List<BFSNode> getAllKicks(BFSNode bfsNode)
    {
        // Kicked nodes are flagged as rotations. The T-only down-by-two kicks are also flagged
        // isMovedDownTwice, which wasDoubleTSpin reads for scoring.
        List<BFSNode> kickMinos = new ArrayList<BFSNode>(4);
        kickMinos.add(new BFSNode(bfsNode.getMino().moveLeft(), true));
        kickMinos.add(new BFSNode(bfsNode.getMino().moveRight(), true));
        
        if(bfsNode.getMino().getType().equals(MinoType.T))
        {
            kickMinos.add(new BFSNode(bfsNode.getMino().moveLeft().moveDown().moveDown(), true, true));
            kickMinos.add(new BFSNode(bfsNode.getMino().moveRight().moveDown().moveDown(), true, true));
        }

        return kickMinos;
    }

    /**
     * This method is used to search for all possible positions the current mino can be
     * placed on the board, i.e. all valid columns and orientations for the current mino.
     *
     * After this method is done, you should have a map of all final "down" states that the
     * mino can possibly be placed on. At a later time, our Agents can process these and 
     * determine which is best.
     * 
     * If the game is over, then the map will be empty.
     * 
     * Its important to only call this method ONCE per turn for performance reasons!
     */
    public Map<Mino, BFSNode> getFinalMinoPositions()
    {
        // The start node itself is never tested for legality or finality; only nodes reached by a
        // move are recorded. Both the visited set and the map rely on Mino's equals and hashCode.
        // The map keeps the order in which the search found the positions, which HashMap does not
        // promise where many minos share a bucket.
        Queue<BFSNode> q = new LinkedList<BFSNode>();
        Set<BFSNode> visited = new HashSet<BFSNode>();
        Map<Mino, BFSNode> finalPositions = new LinkedHashMap<Mino, BFSNode>();
        
        // do a BFS to get all of the possible mino positions the current mino can be placed
        q.add(new BFSNode(this.getCurrentMino()));
        while(!q.isEmpty())
        {
            BFSNode currNode = q.poll();

            // A node can be queued more than once before it is polled, so the visited check is
            // repeated here.
            if(visited.contains(currNode)) { continue; }
            visited.add(currNode);

            for(BFSNode newNode : currNode.getChildren())
            {
                if(!visited.contains(newNode) &&
                    this.getBoard().isLegalPosition(newNode.getMino().getBlocks()))
                {
                    // we haven't visited it and its a legal position, so append it to our BFS queue
                    q.add(newNode);
                    if(!finalPositions.containsKey(newNode.getMino()) &&
                        this.getBoard().isFinalMinoPosition(newNode.getMino().getBlocks()))
                    {
                        finalPositions.put(newNode.getMino(), newNode);
                    }
                } else if(!visited.contains(newNode) && newNode.isRotationMove() &&
                    this.getBoard().isInBounds(newNode.getMino().getBlocks()) &&
                    this.getBoard().isFinalMinoPosition(newNode.getMino().getBlocks()))
                {
                    // If a rotation lands on occupied cells, we try to "kick" the rotated
                    // mino one space left or right so that the rotation can happen.
                    // T-minos may additionally be kicked one space left or right and
                    // down 2 spaces, which "tucks" them into a new slot (a T-spin).
                    
                    List<BFSNode> kickMinos = this.getAllKicks(newNode);
                    // Reached only for a rotation that is in bounds, overlaps a block and is
                    // final. Kicked nodes are never queued, so no further moves are searched from
                    // them; they count only if they are final. They are not marked visited either,
                    // so that ordinary moves may still reach them and search on from there.
                    for(BFSNode kickNode : kickMinos)
                    {
                        if(!visited.contains(kickNode) &&
                            this.getBoard().isLegalPosition(kickNode.getMino().getBlocks()))
                        {
                            if(!finalPositions.containsKey(kickNode.getMino()) &&
                                this.getBoard().isFinalMinoPosition(kickNode.getMino().getBlocks()))
                            {
                                finalPositions.put(kickNode.getMino(), kickNode);
                            }
                        }
                    }
                }
            }
        }

        return finalPositions;
    }

    /**
     * Sorts the caller's list ascending in place. Four consecutive rows count, e.g. [21, 20, 19,
     * 18] becomes [18, 19, 20, 21].
     */
    public boolean containsTetris(List<Integer> fullLinesCleared)
    {
        boolean isTetris = false;
        if(fullLinesCleared.size() == 4)
        {
            Collections.sort(fullLinesCleared, new Comparator<Integer>()
                {
                    @Override
                    public int compare(Integer i1, Integer i2)
                    {
                        return Integer.compare(i1, i2);
                    }
                });

            isTetris = true;
            for(int i = 1; i < fullLinesCleared.size(); ++i)
            {
                // The right side is an int, so the Integer on the left is unboxed and compared by
                // value.
                isTetris = isTetris && fullLinesCleared.get(i) == fullLinesCleared.get(i-1) + 1;
            }
        }
        
        return isTetris;
    }

    /**
     * Must run after lines are cleared, because isClear reads the board. Line events are
     * exclusive: clearing lines that leave the board empty (a perfect clear) scores 6, otherwise
     * four consecutive rows score 4, otherwise each row scores 1. A T-spin adds 6 (double) or 4 on
     * top. For example, a T-spin clearing 2 rows scores 2 + 4 = 6.
     */
    public void score(List<Integer> fullLinesCleared, boolean isTSpin, boolean isDoubleTSpin)
    {
        Map<Event, Integer> eventCounts = new HashMap<Event, Integer>();

        if(fullLinesCleared.size() > 0 && this.getBoard().isClear())
        {
            eventCounts.put(Event.PERFECT_CLEAR, 1);
        } else if(this.containsTetris(fullLinesCleared))
        {
            eventCounts.put(Event.TETRIS, 1);
        } else if(fullLinesCleared.size() > 0)
        {
            eventCounts.put(Event.LINE_CLEAR, fullLinesCleared.size());
        }

        int score = 0;
        score += 6*eventCounts.getOrDefault(Event.PERFECT_CLEAR, 0);
        score += 4*eventCounts.getOrDefault(Event.TETRIS, 0);
        score += 1*eventCounts.getOrDefault(Event.LINE_CLEAR, 0);
        
        // tuck double T-piece
        if(isDoubleTSpin)
        {
            score += 6;
        } else if(isTSpin) // normal T-piece
        {
            score += 4;
        }

        this.setTotalScore(this.getTotalScore() + score);
        this.setScoreThisTurn(score);
    }

    public boolean wasDoubleTSpin(Mino m)
    {
        // m must be a key of this turn's final positions map, or get returns null. Call this
        // before getNextMino replaces the map.
        if(this.wasTSpin(m))
        {
            return this.getFinalPositions().get(m).isMovedDownTwice();
        }
        return false;
    }

    public boolean wasTSpin(Mino m)
    {
        // Counts corner cells that are in bounds and occupied; three or more make a T-spin.
        // Out-of-bounds corners never count. When update calls this, the board already holds m.
        boolean wasTSpin = false;

        if(m.getType().equals(MinoType.T))
        {
            TMino tmino = (TMino)m;
            int numCornerBlocksOccupied = 0;

            for(Block b : tmino.getCornerBlocks())
            {
                // only in-bounds corners can count as occupied
                if(this.getBoard().isInBounds(b.getCoordinate()) && this.getBoard().isCoordinateOccupied(b.getCoordinate()))
                {
                    ++numCornerBlocksOccupied;
                }
            }

            wasTSpin = numCornerBlocksOccupied >= 3;
        }

        return wasTSpin;
    }

    /**
     * Order matters here. The mino is added before isOver, so a placement reaching rows 0 or 1
     * ends the game unscored. The T-spin checks run before clearFullLines shifts rows and before
     * getNextMino replaces the final positions map.
     */
    public void update()
    {
        // Get the Agent's move
        Mino move = this.getAgent().makeMove(this.getView());

        if(move == null)
        {
            System.err.println("[WARNING] Game.update: agent's move is null?");
        } else
        {
            // update the board's blocks
            this.getBoard().addMino(move);
        }
        
        if(!this.isOver())
        {

            // was the move a T-spin? A null move places nothing, so it is neither.
            boolean wasDoubleTSpin = move != null && this.wasDoubleTSpin(move);
            boolean wasTSpin = move != null && this.wasTSpin(move);

            this.score(this.getBoard().clearFullLines(), wasTSpin, wasDoubleTSpin);

            // prep the next mino for play
            this.getNextMino();
        }

        if(this.isOver())
        {
            this.getAgent().onGameEnd(this.getView());
        }
    }

    /**
     * If rows 0 or 1 are ever occupied, then we lose!
     */
    public boolean isOver()
    {
        // The game is also over when the queue is empty or no placement was found. Each call
        // builds a fresh GameView, which copies the board.
        boolean isOver = false;

        for(int c = 0; c < Board.NUM_COLS; ++c)
        {
            isOver = isOver ||
                this.getBoard().isCoordinateOccupied(c, 0) ||
                this.getBoard().isCoordinateOccupied(c, 1);
        }

        return isOver ||
            this.getMinoTypesInGame().isEmpty() ||
            this.getView().getFinalMinoPositions().size() == 0;
    }

    /**
     * Generate a problem instance randomly
     */
    public static Queue<MinoType> createRandomMinosInGame(Random rng, int numMinos)
    {
        Queue<MinoType> minos = new LinkedList<MinoType>();
        for(int i = 0; i < numMinos; ++i)
        {
            // Types are drawn uniformly with replacement, so repeats are possible.
            minos.add(MinoType.values()[rng.nextInt(MinoType.values().length)]);
        }
        return minos;
    }

}
