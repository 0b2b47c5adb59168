/*
 * Runs one four-seat card round on a background thread and records its scores on the shared
 * HeartsScreen. The constructor shuffles a shared 52-card deck, deals 13 cards to each PlayerHand
 * and fills the view of your hand. run then ticks about every 70 ms. Each tick it either plays the
 * next computer seat's card, animates by counting canvas.frameCounter up to 13, or resolves a full
 * table through playTrick, which picks the next leader. phase and tableCards carry the turn state
 * between ticks, and your card enters slot 3 through playYourCard. finishRound adds the results to
 * the canvas totals once 13 tricks are played.
 */
import java.util.Random;
import java.util.Vector;

public final class GameSession implements Runnable {
    /**
     * run only plays while this equals "game", which the constructor sets.
     */
    private String mode;
    /**
     * refreshYourHand sets this once it has filled the view, and isRoundOver reports false until
     * then.
     */
    private boolean dealt = false;
    /**
     * While the game is started and advanceRequested is set, advanceTurn runs only if this is
     * true; otherwise the flag stays set and the loop just repaints.
     */
    public boolean autoPlayEnabled = false;
    private boolean finished = false;
    /**
     * The first true value starts the game. After that, each true value is used up by one
     * advanceTurn call when autoplay is on. updateYourHandView sets it.
     */
    public boolean advanceRequested = false;
    /**
     * A single generator for all sessions, reseeded from the clock by each constructor.
     */
    private static Random random = new Random();
    /**
     * Shared by all sessions and built once by initDeck. Indices 0-12 hold suit 0, 13-25 suit 2,
     * 26-38 suit 1 and 39-51 suit 3, each with rank 2 through 14.
     */
    public static PlayingCard[] deck = null;
    /**
     * A permutation of deck indices 0 to 51. Seat i is dealt entries 13*i through 13*i+12.
     */
    private int[] deckOrder;
    /**
     * Gets the seat and card whenever a seat puts a card on the table in advanceTurn or run.
     */
    private NextStep animator;
    public HeartsScreen canvas;
    public PlayerHand leftSeat;
    public PlayerHand upSeat;
    public PlayerHand rightSeat;
    public PlayerHand yourSeat;
    /**
     * Index 0 is left, 1 up, 2 right and 3 yours. These indices match the tableCards slots and the
     * seats that passDirection 0 to 2 selects.
     */
    private PlayerHand[] seats;
    /**
     * Winner of the previous trick. When it is a computer seat, run has it choose its lead card as
     * soon as the trick resolves.
     */
    private PlayerHand lastSeat;
    /**
     * run keeps looping only while this still points to the running thread, so replacing or
     * clearing it stops the loop.
     */
    public static Thread gameThread;
    public boolean gameStarted;
    public int tricksPlayed;
    /**
     * Seat that led the current trick, or -1 when no trick is under way; its card sets the suit in
     * findTrickWinnerSeat.
     */
    public int currentSeat;
    /**
     * -1 means no trick is under way and the leader is still to be found. 1, 2 and 3 mean seats 0,
     * 1 and 2 play next, 0 means your turn, and -2 animates and then hands play to the left seat.
     */
    public int phase;
    /**
     * One slot per seat in seats order. A trick is complete when all four are non-null.
     */
    public PlayingCard[] tableCards;
    public int winnerSeat;
    public String lastPlayer;
    public Vector trickHistory;
    /**
     * The Card objects shown for each computer seat in the current trick. run clears them after
     * every trick except the 13th.
     */
    public Vector leftTrick;
    public Vector upTrick;
    public Vector rightTrick;
    public Vector yourTrick;
    /**
     * View of your seat's cards, held as values suit*13 + rank - 1.
     */
    public Sprite yourHand;
    public boolean heartsBroken;
    /**
     * Last result of playTrick, which is the winning seat index.
     */
    private int lastWinner;
    /**
     * Per-slot values of the cards won in a trick, rebuilt by playTrick and filled by countHearts
     * and markQueenScore.
     */
    private int[] trickValues;
    /**
     * Whatever passCards returned, later handed to canvas.selectCards.
     */
    public int[] chosenCards;
    
    /**
     * Order matters here: the deck must exist before dealing, initSeats must create the hands
     * before dealCards fills them, and your seat must be dealt before refreshYourHand reads it.
     * canvas is only assigned after dealing, so the steps before that must not use it.
     */
    public GameSession(HeartsScreen viewCanvas) {
    this.deckOrder = new int[52];
    this.animator = null;
    this.gameStarted = false;
    this.heartsBroken = false;
    this.lastWinner = -1;
    this.winnerSeat = -1;
    this.seats = new PlayerHand[4];
    this.lastSeat = null;
    this.currentSeat = -1;
    this.tableCards = new PlayingCard[4];
    this.tricksPlayed = 0;
    // Reseeding the shared generator from the clock makes each session deal differently.
    random.setSeed(System.currentTimeMillis());
    initDeck();
    this.animator = new NextStep(this);
    this.gameStarted = false;
    this.finished = false;
    this.advanceRequested = false;
    this.autoPlayEnabled = false;
    this.initSeats();
    this.dealCards();
    this.mode = "game";
    this.lastPlayer = "";
    this.phase = -1;
    this.canvas = viewCanvas;
    this.leftTrick = new Vector(1, 1);
    this.upTrick = new Vector(1, 1);
    this.rightTrick = new Vector(1, 1);
    this.trickHistory = new Vector(1, 1);
    this.yourTrick = new Vector(1, 1);
    // The concrete subclass behind the hand view; refreshYourHand fills it next.
    this.yourHand = new HandCardIds();
    this.refreshYourHand();
    // A pass direction of 3 or more starts the game at once with autoplay on and an advance pending.
    if (this.canvas.passDirection >= 3) {
        this.gameStarted = true;
        this.autoPlayEnabled = true;
        this.advanceRequested = true;
    }
    }
    
    /**
     * The thread is not interrupted. It leaves its loop at the next check of the reference, after
     * at most the current step and wait.
     */
    public static void stopGameThread() {
    GameSession.gameThread = null;
    }
    
    /**
     * Each call replaces the static reference, so a thread started earlier leaves its loop at its
     * next check.
     */
    public final void startGameThread() {
        	GameSession.gameThread = new Thread(this);
        	GameSession.gameThread.start();
    }
    
    /**
     * Builds the deck only once; later sessions reuse the same PlayingCard objects. Suits are laid out
     * in the order 0, 2, 1, 3.
     */
    private static void initDeck() {
        if (GameSession.deck == null) {
            GameSession.deck = new PlayingCard[52];
            int index = 0;
            int i = 2;
            // Each of the four loops adds ranks 2 through 14, 13 cards, so index ends at 52.
            while (i <= 14) {
                GameSession.deck[index++] = new PlayingCard(0, i);
                ++i;
            }
            for (int j = 2; j <= 14; ++j) {
                GameSession.deck[index++] = new PlayingCard(2, j);
            }
            for (int k = 2; k <= 14; ++k) {
                GameSession.deck[index++] = new PlayingCard(1, k);
            }
            int l = 2;
            
            while (l <= 14) {
                GameSession.deck[index++] = new PlayingCard(3, l);
                ++l
                        ;
            }
        }
    }
    
    /**
     * Each hand is reachable both through its named field and through seats at the same index. The
     * table and trick count are cleared as well.
     */
    private void initSeats() {
        this.seats[0] = (this.leftSeat = new PlayerHand(this, "Left ", 13));
        this.seats[1] = (this.upSeat = new PlayerHand(this, "Up ", 13));
        this.seats[2] = (this.rightSeat = new PlayerHand(this, "Right ", 13));
        this.seats[3] = (this.yourSeat = new PlayerHand(this, "Your", 13));
        this.lastSeat = null;
        this.currentSeat = -1;
        this.clearTableSlots();
        this.tricksPlayed = 0;
    }
    
    /**
     * Starts from the identity and applies 52 swaps of two random positions. a and b may be equal,
     * which changes nothing. Since only swaps are used, the result is always a permutation of 0 to
     * 51.
     */
    private void shuffleDeck() {
        for (int i = 0; i < 52; ++i) {
            this.deckOrder[i] = i;
        }
        
        for (int j = 0; j < 52; ++j) {
            int a = randomIndex(52);
            int b = randomIndex(52);
            int t = this.deckOrder[a];
            this.deckOrder[a] = this.deckOrder[b];
            this.deckOrder[b] = t;
        }
    }
    
    /**
     * Seat i gets the 13 indices starting at deckOrder position 13*i; for example, left gets
     * positions 0 to 12 and your seat gets 39 to 51. Hearts-broken state, the table and the trick
     * count are also reset for the new deal.
     */
    private void dealCards() {
        this.shuffleDeck();
        this.heartsBroken = false;
        this.leftSeat.loadCards(this.deckOrder, 0, 13);
        this.upSeat.loadCards(this.deckOrder, 13, 13);
        this.rightSeat.loadCards(this.deckOrder, 26, 13);
        this.yourSeat.loadCards(this.deckOrder, 39, 13);
        this.resetTrick();
        this.tricksPlayed = 0;
        this.lastSeat = null;
    }
    
    /**
     * True if any card on the table has suit 2 and rank 13 or 14.
     */
    public final boolean hasSpadeKingOrAce() {
        for (int i = 0; i < this.tableCards.length; ++i) {
            if (this.tableCards[i] != null && this.tableCards[i].suit == 2
                    && this.tableCards[i].rank > 12) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Also writes every trickValues slot: 39 + rank - 1 for suit 3 cards and -1 for the rest.
     * Example: rank 14 gives 52. trickValues must be allocated first, which playTrick does.
     */
    public final int countHearts() {
        int count = 0;
        for (int j = 0; j < this.tableCards.length; ++j) {
            if (this.tableCards[j] != null
                    && this.tableCards[j].suit == 3) {
                this.trickValues[j] = 39 + this.tableCards[j].rank - 1;
                ++count;
            } else {
                this.trickValues[j] = -1;
            }
        }
        
        return count;
    }
    
    /**
     * True if a card with suit 2 and rank 12 is on the table.
     */
    public final boolean hasQueenOfSpades() {
        for (int i = 0; i < this.tableCards.length; ++i) {
            if (this.tableCards[i] != null && this.tableCards[i].suit == 2
                    && this.tableCards[i].rank == 12) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Counts the non-null table slots, from 0 to 4.
     */
    public final int countPlayed() {
        int count = 0;
        for (int j = 0; j < this.tableCards.length; ++j) {
            if (this.tableCards[j] != null) {
                ++count;
            }
        }
        
        return count;
    }
    
    /**
     * Must run after countHearts, which sets every slot that is not suit 3 to -1 and would erase
     * this value. The value is 26 + 12 - 1 = 37. Only the first match is marked.
     */
    private boolean markQueenScore() {
        for (int i = 0; i < this.tableCards.length; ++i) {
            if (this.tableCards[i] != null && this.tableCards[i].suit == 2
                    && this.tableCards[i].rank == 12) {
                this.trickValues[i] = 26 + this.tableCards[i].rank - 1;
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Clears the leader and all four slots but leaves phase alone; run sets phase from the trick
     * winner.
     */
    private void resetTrick() {
        this.currentSeat = -1;
        this.clearTableSlots();
    }
    
    private void clearTableSlots() {
        this.tableCards[0] = null;
        this.tableCards[1] = null;
        this.tableCards[2] = null;
        this.tableCards[3] = null;
    }
    
    /**
     * Returns false while fewer than 13 tricks are played. The first call after the 13th trick
     * scores the round and sets finished, so later calls return true without adding the points
     * again.
     */
    public final boolean finishRound() {
        if (this.finished) {
            return true;
        }
        if (this.tricksPlayed == 13) {
            this.finished = true;
            int leftCount = this.leftSeat.getHandPoints();
            int upCount = this.upSeat.getHandPoints();
            int rightCount = this.rightSeat.getHandPoints();
            int yourCount = this.yourSeat.getHandPoints();
            // A seat whose hand points are 26 scores 0, and every other seat scores 26. Seats are
            // checked left, up, right, yours, and only the first match applies.
            if (leftCount == 26) {
                leftCount = 0;
                upCount = 26;
                rightCount = 26;
                yourCount = 26;
            } else if (upCount == 26) {
                leftCount = 26;
                upCount = 0;
                rightCount = 26;
                yourCount = 26;
            } else if (rightCount == 26) {
                leftCount = 26;
                upCount = 26;
                rightCount = 0;
                yourCount = 26;
            } else if (yourCount == 26) {
                leftCount = 26;
                upCount = 26;
                rightCount = 26;
                yourCount = 0;
            }
            try {
                System.out.println("--------------------isFinish----="
                        + leftCount + "=" + upCount + "=" + rightCount + "=" + yourCount);
                // finalScore is your seat's running total, kept alongside the left, up and right
                // totals.
                this.canvas.leftTotal += leftCount;
                this.canvas.upTotal += upCount;
                this.canvas.rightTotal += rightCount;
                this.canvas.finalScore += yourCount;
                // Each seat receives its new running total, not the points from this round.
                this.leftSeat.addPoints(this.canvas.leftTotal);
                this.upSeat.addPoints(this.canvas.upTotal);
                this.rightSeat.addPoints(this.canvas.rightTotal);
                this.yourSeat.addPoints(this.canvas.finalScore);
                // Each round appends one row of running totals. scoreRows is rebuilt from all
                // rows, so row i holds the left, up, right and your totals after round i+1. An
                // exception here is swallowed, and the round still counts as finished.
                this.canvas.leftScores.addElement(this.canvas.leftTotal + "");
                this.canvas.upScores.addElement(this.canvas.upTotal + "");
                this.canvas.rightScores.addElement(this.canvas.rightTotal + "");
                this.canvas.yourScores.addElement(this.canvas.finalScore + "");
                Messages.scoreRows = new String[this.canvas.leftScores
                        .size()][4];
                for (int i = 0; i < this.canvas.leftScores.size(); ++i) {
                    Messages.scoreRows[i][0] = this.canvas.leftScores
                            .elementAt(i).toString();
                    Messages.scoreRows[i][1] = this.canvas.upScores
                            .elementAt(i).toString();
                    Messages.scoreRows[i][2] = this.canvas.rightScores
                            .elementAt(i).toString();
                    Messages.scoreRows[i][3] = this.canvas.yourScores
                            .elementAt(i).toString();
                }
            } catch (Exception localException) {
            }
            // passDirection cycles 0, 1, 2, 3 and back to 0, once per finished round.
            ++this.canvas.passDirection;
            if (this.canvas.passDirection > 3) {
                this.canvas.passDirection = 0;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Returns -1 while every seat is under 101 points. Otherwise it returns the seat with the
     * fewest points, ties going to the lower index, and resets passDirection to 0.
     */
    public final int findLowestScoreSeat() {
        // Example: points 40, 110, 35 and 35 pass this check and give index 2, because the later
        // 35 is not strictly lower.
        if (this.leftSeat.points < 101 && this.upSeat.points < 101
                && this.rightSeat.points < 101 && this.yourSeat.points < 101) {
            return -1;
        }
        int lowest = this.seats[0].points;
        int index = 0;
        
        for (int j = 1; j < this.seats.length; ++j) {
            if (this.seats[j].points < lowest) {
                lowest = this.seats[j].points;
                index = j;
            }
        }
        
        this.canvas.passDirection = 0;
        return index;
    }
    
    /**
     * nextInt can be negative, so the remainder falls between -(size-1) and size-1 and abs maps it
     * into 0 to size-1; for example, -53 % 52 is -1, which gives 1. size must be positive, and
     * zero throws ArithmeticException.
     */
    public static int randomIndex(final int size) {
        return Math.abs(GameSession.random.nextInt() % size);
    }
    
    /**
     * With passDirection 0 to 2, your seat swaps cards with seats[passDirection]. With 3, the
     * input is returned unchanged.
     */
    private int[] passCards(final int[] input) {
        if (this.passTargetSeat() != null) {
            return this.yourSeat.swapCards(
                    this.seats[this.canvas.passDirection], input);
        }
        return input;
    }
    
    /**
     * passDirection must be 0 to 3. 0 to 2 select that seat, and 3 gives null, which means no
     * pass.
     */
    private PlayerHand passTargetSeat() {
        if (this.canvas.passDirection == 3) {
            return null;
        }
        return this.seats[this.canvas.passDirection];
    }
    
    /**
     * The loop takes at most one step of play per tick, then repaints and waits so ticks start
     * about 70 ms apart. Any exception ends the loop with nothing reported.
     */
    @Override
    public final void run() {
        if (this.mode.equals("game")) {
            try {
                final Thread thread = Thread.currentThread();
                while (GameSession.gameThread == thread) {
                    final long tick = System.currentTimeMillis();
                    // One step of play per tick until 13 tricks are played.
                    if (!this.isRoundOver()) {
                        // Before the game starts, the loop only repaints until advanceRequested
                        // turns true.
                        if (!this.gameStarted) {
                            if (this.advanceRequested) {
                                this.gameStarted = true;
                            }
                            this.canvas.repaint();
                        } else if (this.advanceRequested) {
                            if (this.autoPlayEnabled) {
                                this.advanceRequested = false;
                                this.advanceTurn();
                            }
                            this.canvas.repaint();
                        } else {
                            // For seats 0 to 2, an empty slot means the seat plays now. A filled
                            // slot means the card was chosen when that seat won the previous
                            // trick, so it is only recorded, once per trick.
                            if (this.phase == 1) {
                                // The seat's card is shown in leftTrick whether it was played now
                                // or chosen earlier. The isEmpty check keeps a pre-chosen card
                                // from being recorded twice.
                                if (this.tableCards[0] == null) {
                                    this.tableCards[0] = this.leftSeat
                                            .playCard();
                                    // Card values are suit*13 + rank - 1; for example, suit 2
                                    // and rank 12 give 37.
                                    this.leftTrick
                                            .addElement(Card
                                                    .fromValue(this.tableCards[0].suit
                                                            * 13
                                                            + this.tableCards[0].rank
                                                            - 1));
                                    // The animator is told only when the card was played in this
                                    // tick.
                                    this.animator.setPlayer(this.leftSeat,
                                            this.tableCards[0]);
                                } else if (this.leftTrick.isEmpty()) {
                                    this.leftTrick
                                            .addElement(Card
                                                    .fromValue(this.tableCards[0].suit
                                                            * 13
                                                            + this.tableCards[0].rank
                                                            - 1));
                                }
                                // The seat holds the turn while frameCounter counts up to 13, one
                                // per tick here. After that it resets to -1 and play moves on.
                                if (this.canvas.frameCounter < 13) {
                                    ++this.canvas.frameCounter;
                                    this.canvas.repaint();
                                    this.canvas.serviceRepaints();
                                } else {
                                    this.canvas.frameCounter = -1;
                                    this.canvas.repaint();
                                    this.canvas.serviceRepaints();
                                    // A full table sets phase to -1 so the block below resolves
                                    // the trick. Otherwise advanceTurn moves phase to the next
                                    // seat.
                                    if (this.tableCards[0] != null
                                            && this.tableCards[1] != null
                                            && this.tableCards[2] != null
                                            && this.tableCards[3] != null) {
                                        this.phase = -1;
                                    } else {
                                        this.advanceTurn();
                                    }
                                }
                            } else if (this.phase == 2) {
                                // Same steps as phase 1, for the up seat and slot 1.
                                if (this.tableCards[1] == null) {
                                    this.tableCards[1] = this.upSeat
                                            .playCard();
                                    this.upTrick
                                            .addElement(Card
                                                    .fromValue(this.tableCards[1].suit
                                                            * 13
                                                            + this.tableCards[1].rank
                                                            - 1));
                                    this.animator.setPlayer(this.upSeat,
                                            this.tableCards[1]);
                                } else if (this.upTrick.isEmpty()) {
                                    this.upTrick
                                            .addElement(Card
                                                    .fromValue(this.tableCards[1].suit
                                                            * 13
                                                            + this.tableCards[1].rank
                                                            - 1));
                                }
                                if (this.canvas.frameCounter < 13) {
                                    ++this.canvas.frameCounter;
                                    this.canvas.repaint();
                                    this.canvas.serviceRepaints();
                                } else {
                                    this.canvas.frameCounter = -1;
                                    this.canvas.repaint();
                                    this.canvas.serviceRepaints();
                                    if (this.tableCards[0] != null
                                            && this.tableCards[1] != null
                                            && this.tableCards[2] != null
                                            && this.tableCards[3] != null) {
                                        this.phase = -1;
                                    } else {
                                        this.advanceTurn();
                                    }
                                }
                            } else if (this.phase == 3) {
                                // Same steps as phase 1, for the right seat and slot 2.
                                if (this.tableCards[2] == null) {
                                    this.tableCards[2] = this.rightSeat
                                            .playCard();
                                    this.rightTrick
                                            .addElement(Card
                                                    .fromValue(this.tableCards[2].suit
                                                            * 13
                                                            + this.tableCards[2].rank
                                                            - 1));
                                    this.animator.setPlayer(this.rightSeat,
                                            this.tableCards[2]);
                                } else if (this.rightTrick.isEmpty()) {
                                    this.rightTrick
                                            .addElement(Card
                                                    .fromValue(this.tableCards[2].suit
                                                            * 13
                                                            + this.tableCards[2].rank
                                                            - 1));
                                }
                                if (this.canvas.frameCounter < 13) {
                                    ++this.canvas.frameCounter;
                                    this.canvas.repaint();
                                    this.canvas.serviceRepaints();
                                } else {
                                    this.canvas.frameCounter = -1;
                                    this.canvas.repaint();
                                    this.canvas.serviceRepaints();
                                    if (this.tableCards[0] != null
                                            && this.tableCards[1] != null
                                            && this.tableCards[2] != null
                                            && this.tableCards[3] != null) {
                                        this.phase = -1;
                                    } else {
                                        this.advanceTurn();
                                    }
                                }
                            } else if (this.phase == -2) {
                                if (this.canvas.frameCounter < 13) {
                                    ++this.canvas.frameCounter;
                                    this.canvas.repaint();
                                    this.canvas.serviceRepaints();
                                } else {
                                    this.canvas.frameCounter = -1;
                                    this.canvas.repaint();
                                    this.canvas.serviceRepaints();
                                    if (this.tableCards[0] != null
                                            && this.tableCards[1] != null
                                            && this.tableCards[2] != null
                                            && this.tableCards[3] != null) {
                                        this.phase = -1;
                                    } else {
                                        this.phase = 0;
                                        this.advanceTurn();
                                    }
                                }
                            }
                            // Phase 0 has no branch above, so your turn lasts until slot 3 is
                            // filled through playYourCard. After the animation, a full table is
                            // resolved here.
                            if (this.tableCards[0] != null
                                    && this.tableCards[1] != null
                                    && this.tableCards[2] != null
                                    && this.tableCards[3] != null) {
                                if (this.canvas.frameCounter < 13) {
                                    ++this.canvas.frameCounter;
                                    this.canvas.repaint();
                                    this.canvas.serviceRepaints();
                                } else {
                                    this.canvas.frameCounter = -1;
                                    // Winner 3 gives phase 0, your turn. Winner 0 to 2 gives phase
                                    // winner+1, which runs that seat's branch; for example, winner
                                    // 1 gives phase 2, the up seat. A result of -1 leaves phase
                                    // and currentSeat unchanged.
                                    this.lastWinner = this.playTrick();
                                    if (this.lastWinner == 3
                                            || this.lastWinner == -1) {
                                        if (this.lastWinner != -1) {
                                            this.currentSeat = this.lastWinner;
                                            this.phase = 0;
                                        }
                                    } else {
                                        this.currentSeat = this.lastWinner;
                                        this.phase = this.lastWinner + 1;
                                    }
                                    // After the 13th trick, the display vectors keep the final
                                    // trick's cards.
                                    if (this.tricksPlayed != 13) {
                                        this.leftTrick.removeAllElements();
                                        this.upTrick.removeAllElements();
                                        this.rightTrick.removeAllElements();
                                        this.canvas.playedThisTurn
                                                .removeAllElements();
                                    }
                                    // A computer winner places its lead card at once and becomes
                                    // currentSeat. Its phase branch then sees a filled slot and
                                    // only records the card.
                                    if (this.lastSeat != null
                                            && this.lastSeat != this.yourSeat
                                            && this.tricksPlayed != 13) {
                                        final PlayingCard card = this.lastSeat
                                                .chooseCardToPlay();
                                        if (this.lastSeat == this.leftSeat) {
                                            this.tableCards[0] = card;
                                            this.currentSeat = 0;
                                        } else if (this.lastSeat == this.upSeat) {
                                            this.tableCards[1] = card;
                                            this.currentSeat = 1;
                                        } else if (this.lastSeat == this.rightSeat) {
                                            this.tableCards[2] = card;
                                            this.currentSeat = 2;
                                        } else {
                                            this.currentSeat = 3;
                                        }
                                    }
                                    this.canvas.repaint();
                                    this.canvas.serviceRepaints();
                                }
                            }
                        }
                    }
                    // Checking again lets a stop during this step end the loop before the repaint
                    // and wait.
                    if (GameSession.gameThread != thread) {
                        break;
                    }
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                    // Example: a step that took 20 ms waits 50 ms. A step that took more than 70
                    // ms just yields.
                    final long delay = tick + 70L
                            - System.currentTimeMillis();
                    if (delay > 0L) {
                        // wait needs this object's monitor, so it runs inside a block synchronized
                        // on the session.
                        synchronized (this) {
                            this.wait(delay);
                        }
                    } else {
                        Thread.yield();
                    }
                }
            } catch (Exception localException3) {
            }
        }
    }
    
    /**
     * Returns the leader's slot, or null when currentSeat is -1 or out of range.
     */
    public final PlayingCard getCurrentCard() {
        if (this.currentSeat >= 0 && this.currentSeat < this.tableCards.length) {
            return this.tableCards[this.currentSeat];
        }
        return null;
    }
    
    /**
     * The leader is currentSeat, and the other three are checked in index order with wrap; for
     * example, leader 2 checks 3, 0, 1. Only a card of the leading suit with a higher rank takes
     * the trick. All four slots must be filled and currentSeat valid, or a NullPointerException
     * follows.
     */
    private PlayerHand findTrickWinnerSeat() {
        this.winnerSeat = -1;
        PlayingCard topCard = this.getCurrentCard();
        int next = this.currentSeat + 1;
        int winningIndex = this.currentSeat;
        if (next > 3) {
            next = 0;
        }
        
        for (int j = 0; j < 3; ++j) {
            if (next > 3) {
                next = 0;
            }
            // Example: leader 2 plays suit 1 rank 9. Slot 3 holds suit 0 and is skipped, and slot
            // 0 holds suit 1 rank 12, so it becomes the top card. Slot 1 then needs suit 1 and a
            // rank above 12 to win.
            if (this.tableCards[next].suit == topCard.suit
                    && this.tableCards[next].rank > topCard.rank) {
                topCard = this.tableCards[next];
                winningIndex = next;
            }
            ++next;
        }
        
        this.winnerSeat = winningIndex;
        return switch (winningIndex) {
            case 0 -> this.leftSeat;
            case 1 -> this.upSeat;
            case 2 -> this.rightSeat;
            case 3 -> this.yourSeat;
            default -> null;
        };
    }
    
    /**
     * Order matters: the winner is found before resetTrick clears currentSeat and the slots.
     * trickValues is fresh for every trick. The winner's heartsTaken grows by the number of suit 3
     * cards.
     */
    private int playTrick() {
        this.trickValues = new int[4];
        final PlayerHand winner = this.findTrickWinnerSeat();
        winner.addHeartsTaken(this.countHearts());
        if (this.markQueenScore()) {
            winner.setTookQueen();
        }
        // The winner gets all four slot values: suit 3 cards and the queen mark hold their values,
        // and the other slots hold -1.
        winner.addWonCards(this.trickValues);
        ++this.tricksPlayed;
        this.resetTrick();
        // run reads this to let a computer winner lead the next trick at once.
        this.lastSeat = winner;
        return this.winnerSeat;
    }
    
    /**
     * Because of dealt, the view is filled from the seat only on the first call. A later call just
     * empties it.
     */
    private void refreshYourHand() {
        if (this.yourHand.cards.size() != 0) {
            this.yourHand.cards.removeAllElements();
        }
        if (!this.dealt) {
            for (int i = 0; i < 13; ++i) {
                this.yourHand.addCard(this.yourSeat.getCard(i).suit * 13
                        + this.yourSeat.getCard(i).rank - 1);
            }
            this.dealt = true;
        }
    }
    
    /**
     * At phase -1, the holder of suit 0, rank 2 leads, checked left, up, then right. If none of
     * them holds it, you lead with phase 0. Otherwise phase steps 1, 2, 3, 0 and wraps.
     */
    private void advanceTurn() {
        if (this.phase == -1) {
            final PlayingCard leftTwo = this.leftSeat.removeCard(0, 2);
            if (leftTwo != null) {
                this.tableCards[0] = leftTwo;
                this.currentSeat = 0;
                this.phase = 1;
                this.animator.setPlayer(this.leftSeat, leftTwo);
                return;
            }
            final PlayingCard upTwo = this.upSeat.removeCard(0, 2);
            if (upTwo != null) {
                this.tableCards[1] = upTwo;
                this.currentSeat = 1;
                this.phase = 2;
                this.animator.setPlayer(this.upSeat, upTwo);
                return;
            }
            final PlayingCard rightTwo = this.rightSeat.removeCard(0, 2);
            if (rightTwo != null) {
                this.tableCards[2] = rightTwo;
                this.currentSeat = 2;
                this.phase = 3;
                this.animator.setPlayer(this.rightSeat, rightTwo);
                return;
            }
            // You hold the lowest card of suit 0, so you lead. No card is placed for you here, and
            // slot 3 stays empty until you play.
            this.currentSeat = 3;
            this.phase = 0;
        } else {
            ++this.phase;
            if (this.phase > 3) {
                this.phase = 0;
            }
        }
    }
    
    /**
     * Returns false until the hand view has been filled once, then true exactly when 13 tricks are
     * played.
     */
    public final boolean isRoundOver() {
        if (this.dealt) {
            return this.tricksPlayed == 13;
        }
        return false;
    }
    
    /**
     * index counts only the cards you still hold. If canPlayCard refuses the card, the table is
     * left unchanged and false is returned.
     */
    public final boolean playYourCard(final int index) {
        if (this.yourSeat.canPlayCard(this.indexOfYourCard(index))) {
            this.tableCards[3] = this.yourSeat
                    .playCardAt(this.indexOfYourCard(index));
            return true;
        }
        return false;
    }
    
    /**
     * Maps a position among the held cards to a slot index by skipping empty slots. Example: with
     * slots 0 and 2 empty, 0 gives 1 and 1 gives 3. An index at or past the number of held cards
     * is returned unchanged.
     */
    private int indexOfYourCard(final int logicalIndex) {
        int count = 0;
        for (int i = 0; i <= 12; ++i) {
            if (this.yourSeat.cards[i] != null) {
                if (logicalIndex == count) {
                    return i;
                }
                ++count;
            }
        }
        return logicalIndex;
    }
    
    public final void submitChosenCards(final int[] indices) {
        // chosenCards takes whatever passCards returns, either the swapped result or the input
        // itself.
        this.chosenCards = this.passCards(indices);
        // The view is rebuilt, the chosen cards are marked on the canvas and an advance is
        // requested, all in this order.
        this.updateYourHandView();
    }
    
    /**
     * An exception while rebuilding leaves the view partly filled with nothing reported. The
     * canvas still selects chosenCards, and advanceRequested is still set.
     */
    private void updateYourHandView() {
        try {
            if (this.yourHand.cards.size() != 0) {
                this.yourHand.cards.removeAllElements();
            }
            for (int i = 0; i < 13; ++i) {
                this.yourHand
                        .addCard(this.yourSeat.getCard(i).suit
                                * 13
                                + this.yourSeat.getCard(i).rank
                                - 1);
            }
        } catch (Exception ex) {
        }
        this.canvas.selectCards(this.chosenCards);
        this.canvas.repaint();
        this.advanceRequested = true;
    }
}
