/*
 * Runs the whole card-game user interface on one full-screen canvas, where the integer screenState
 * picks what paint draws and how each key is read. Timed sequences work by paint calling repaint
 * while frameCounter counts up: the loading bars, the end-of-round reveal and the warning pop-up.
 * The splash chain runs from state 111 to 112 to 99 through one-shot timer tasks from
 * scheduleSplash, and the last of these unblocks the keys. KEYPRESSED turns keys into cursor
 * moves, menu moves, handleSelect and handleBack, which change screenState, playMode and the hand
 * vectors. A GameSession from startNewGame or restartSession owns seats, tricks and phase, while
 * this class mirrors the player's hand in handCards and tracks raised cards in selectedHand and
 * selectedFlags. initScreen and run must finish loading images and fonts before the play and menu
 * screens paint, because those screens read the loaded fields without null checks.
 */
import com.hellomoto.fullscreen.FullCn;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas for the Hearts card game
 */
public final class HeartsScreen extends FullCn implements Runnable {
    /**
     * Row index into the pass button sheet drawn by drawTrickCards. startNewGame resets it to 0,
     * and restartSession leaves it unchanged.
     */
    public int passDirection;
    /**
     * drawText picks these fonts by code: 1 is bigFont, 2 is menuFont, 4 is cardFont and 5 is
     * smallFont. cardFont and smallFont are built from the same image and width table.
     */
    private TextRenderer bigFont;
    private TextRenderer menuFont;
    private TextRenderer cardFont;
    private TextRenderer smallFont;
    private Image menuFontImage;
    private Image altMenuFontImage;
    private Image textFontImage;
    /**
     * Text shown on the sound settings screen (state 21), toggled between "YES" and "NO" by Select
     * there. Nothing in this class links it to musicOn.
     */
    private String soundState = "YES";
    /**
     * Index of the first score row shown on the score table (state 14). The state-13 branch and
     * the up and down handlers keep it between 0 and scoreRows.length - 4 whenever there are more
     * than four rows.
     */
    private int scrollOffset = 0;
    /**
     * Per-seat score vectors and totals. startNewGame replaces them with empty vectors and zeros,
     * and restartSession leaves them in place, so a continued game keeps its running scores.
     */
    public Vector leftScores;
    public Vector upScores;
    public Vector rightScores;
    public Vector yourScores;
    public int leftTotal;
    public int upTotal;
    public int rightTotal;
    /**
     * Score saved, with the name held by the MIDlet's score form, when Back is pressed on the
     * submission screen (state 27).
     */
    public int finalScore;
    /**
     * Set during paint of state 14 once a winner exists. Select then resets the game and opens the
     * submission screen rather than continuing, and Back on that screen does nothing.
     */
    private boolean menuEnabled = false;
    /**
     * Has two roles. In state 20 it picks restartSession over startNewGame. In state 12 it marks
     * that the quit dialog came from the score screen, so No returns to state 14 and Yes leads to
     * score submission.
     */
    private boolean pendingNewGame = false;
    /**
     * Wrapped, scrollable text for states 23, 24, 26 and 27. handleSelect builds it before
     * entering each of those states, because their paint and scroll code use it without a null
     * check.
     */
    private ScrollableText textPanel;
    /**
     * Wrapped lines of the current dialog message, rebuilt on every paint of states 12, 14 and 25.
     */
    private String[] pageLines = null;
    private Image arrowImage = null;
    private GameSession session;
    public Image menuBackground;
    private Image cardsSheet;
    private Image passImage;
    private Image playBgImage;
    private Image cardBgImage;
    private Image otherBgImage;
    private Image resultSheetImage;
    private Image cardImage;
    private Image loadingImage;
    private Image okImage;
    private Image warningImage;
    private Image lineImage;
    private Image gameBgImage;
    private Image iconImage;
    public Image pointerImage = null;
    /**
     * Selects the screen. Values 0 to 6 are the highlighted main menu item, 10 is play, 12 the
     * quit-game dialog, 13 the round-end reveal, 14 the score table, 15 a warning, 20 game
     * loading, 21 to 27 the secondary screens, and 99, 111 and 112 the splash sequence. The
     * constructor overwrites the initial 10 with 111.
     */
    public int screenState = 10;
    /**
     * Cursor position in handCards. The left and right keys wrap it at both ends. It is set back
     * to 0 after each card the player plays.
     */
    private int selectedCard = 0;
    /**
     * Picks the message drawn in state 15: 1 means fewer than three cards chosen at pass time, 2 a
     * fourth pick, 3 a second raised card during play, 4 nothing raised, 5 a play the session
     * rejected.
     */
    private int warningType;
    /**
     * Tick counter shared by every timed screen: 0 to 10 for the state-20 bar and card slides, 0
     * to 20 for the state-111 bar and warnings, and 0 to 30 for the state-13 reveal. Each state
     * resets it to 0 when it hands over, so a state starting with a stale count would cut its
     * sequence short.
     */
    public int frameCounter = 0;
    /**
     * True while a game screen owns the arrow keys. Up and down then act on the hand or the score
     * table, and left and right move the card cursor. When false, the arrows move through the menu
     * or scroll text panels.
     */
    public boolean playMode = false;
    /**
     * One slot per position in a 13-card hand. A 1 marks a card chosen for passing. The up and
     * down keys set and clear slots together with selectedHand while passing, and the pass Select
     * collects and clears them.
     */
    private int[] selectedFlags = null;
    /**
     * Starts true and only the type-3 splash task clears it, so KEYPRESSED ignores every key until
     * the last splash delay has run out.
     */
    private boolean keysBlocked = true;
    /**
     * Set right after the player plays a card so the raised card is no longer drawn in the hand.
     * drawTrickCards clears it once session.phase is no longer 0.
     */
    private boolean hideSelected = false;
    /**
     * The hand as this screen shows it, copied from session.yourHand.cards. Cursor positions and
     * the indices sent to the session are positions in this vector, so it must be rebuilt whenever
     * the session's hand changes.
     */
    private Vector handCards = new Vector();
    private Vector cardImages = new Vector();
    /**
     * Cards raised out of the hand: up to three while choosing cards to pass, at most one during
     * play.
     */
    private Vector selectedHand = new Vector();
    /**
     * The card the player just played, drawn in the trick area and slid up from the hand while
     * session.phase is -2 or 0.
     */
    public Vector playedThisTurn = new Vector();
    /**
     * Layout defaults only. run and paint recompute them from the card image and the canvas size.
     */
    private int handLeft = 5;
    private int cardHeight = 20;
    private int cardWidth = 13;
    private int handRaisedY = 130;
    private int handRestY = 136;
    private int highlightHeight = 24;
    private int highlightWidth = 17;
    private int raisedHighlightY = 128;
    private int restHighlightY = 134;
    /**
     * Half the canvas size, recomputed at the start of every paint and used to centre full-screen
     * images.
     */
    private int centerY;
    private int centerX;
    public int screenHeight;
    public int screenWidth;
    /**
     * Set by the constructor. Layout code reads sizes through it and the anonymous timer tasks
     * reach the canvas through it, so one HeartsScreen is in use at a time.
     */
    public static HeartsScreen instance = null;
    public Hearts midlet = null;
    /**
     * Height reserved at the bottom for the soft-key labels. run replaces it with
     * cardFont.lineHeight, and every zone and trick position subtracts twice this value from the
     * height.
     */
    private int margin = 15;
    
    // Character widths for the bitmap fonts
    private int[] letterWidths = {
        10, 10, 9, 10, 9, 9, 10, 10, 7, 9, 9, 8, 11, 10, 9, 9, 10, 9, 
        9, 10, 9, 9, 12, 10, 9, 9, 10, 7, 9, 9, 9, 9, 10, 9, 9, 10, 
        9, 9, 5, 6, 5, 5, 6, 11, 11, 11, 6, 7, 12, 8, 5, 6, 8, 10, 
        6, 10, 9, 15, 8, 8, 8, 8
    };
    /**
     * Width table for the two 7x12 fonts. It has 58 entries against 62 in the larger table above,
     * so each font must be paired with its own table.
     */
    private int[] smallLetterWidths = {
        7, 7, 7, 7, 7, 7, 7, 7, 6, 7, 7, 6, 8, 8, 7, 7, 7, 7, 
        7, 6, 7, 7, 9, 7, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 
        7, 7, 4, 4, 4, 4, 4, 9, 7, 9, 5, 5, 9, 6, 4, 4, 6, 7, 
        5, 7, 7, 12
    };
    
    /**
     * Toggled by main menu item 2. It decides whether play, resume and updateMusic start
     * background music, and whether pausing, hiding or quitting from the score screen stops it.
     */
    public boolean musicOn = false;
    /**
     * True when the player left play with Back, or when the canvas was hidden during play. Menu
     * item 0 then resumes at state 10 without reloading, and item 5 opens the quit-game dialog
     * instead of the About text.
     */
    private boolean gameInProgress = false;
    /**
     * Horizontal inset of the left and right soft-key labels drawn along the bottom edge.
     */
    private int buttonMargin = 17;
    /**
     * Static and recomputed by every paint as two sevenths of the height plus 11. For example, a
     * height of 220 gives 440/7 = 62, plus 11 = 73.
     */
    private static int titleY = 50;
    /**
     * Set by hideNotify when hidden during play, so that showNotify reopens on the menu with the
     * game kept for resuming.
     */
    private boolean pausedInPlay = false;

    public HeartsScreen(Hearts midlet) {
        // Starting in state 111 makes the first paint show the loading image and start the splash
        // timer chain. Images and fonts are still null here, so initScreen and run have to
        // complete before the menu or play states paint.
        setFullScreenMode(true);
        this.passDirection = 0;
        this.midlet = midlet;
        this.screenState = 111;
        instance = this;
        
        // One flag per position of a full 13-card hand, all cleared to 0.
        this.selectedFlags = new int[13];
        for(int i = 0; i < 13; i++) {
            this.selectedFlags[i] = 0;
        }
    }

    public final void initScreen() {
        try {
            // Exceptions are swallowed, so a missing image leaves its field null. Once menu.png
            // loads, the overridden getWidth and getHeight report its size instead of the
            // display's, so the sizes read below come from that image.
            this.cardImage = Image.createImage("/card.png");
            this.menuBackground = Image.createImage("/menu.png");
        } catch(Exception e) {}
        
        this.screenHeight = instance.getHeight();
        this.screenWidth = instance.getWidth();
        this.centerY = this.screenHeight >> 1;
        this.centerX = this.screenWidth >> 1;
    }

    public final void run() {
        try {
            // The texts and buttons of every screen need these images. An IOException from any
            // createImage skips all later loads and the layout below, leaving those fields null or
            // at their defaults.
            this.textFontImage = Image.createImage("/textFont.png");
            System.out.println("---1");
            this.menuFontImage = Image.createImage("/menuFont2.png");
            this.altMenuFontImage = Image.createImage("/menuFont1.png");
            System.out.println("---2");
            
            // bigFont and menuFont share metrics and widths but draw from different glyph images.
            // The menu uses code 1 (bigFont) for the highlighted item and code 2 (menuFont) for
            // the others.
            this.bigFont = new TextRenderer(10, 15, letterWidths, menuFontImage);
            this.menuFont = new TextRenderer(10, 15, letterWidths, altMenuFontImage);
            this.cardFont = new TextRenderer(7, 12, smallLetterWidths, textFontImage);
            this.smallFont = new TextRenderer(7, 12, smallLetterWidths, textFontImage);
            // The space-width divisor is set only on the two large fonts. The small fonts keep the
            // TextRenderer default.
            this.bigFont.spaceWidthDivisor = 2;
            this.menuFont.spaceWidthDivisor = 2;
            
            System.out.println("---3");
            
            this.okImage = Image.createImage("/ok.png");
            this.pointerImage = Image.createImage("/pointer.png");
            this.cardsSheet = Image.createImage("/cards.png");
            this.passImage = Image.createImage("/pass.png");
            this.warningImage = Image.createImage("/warning.png");
            this.resultSheetImage = Image.createImage("/resultSheet.png");
            this.lineImage = Image.createImage("/line.png");
            this.gameBgImage = Image.createImage("/gamebg.png");
            this.iconImage = Image.createImage("/icon.png");
            this.arrowImage = Image.createImage("/arrow.png");
            this.cardBgImage = Image.createImage("/cardBg.png");
            this.playBgImage = Image.createImage("/playBg.png");
            this.otherBgImage = Image.createImage("/otherBg.png");
            
            this.margin = this.cardFont.lineHeight;
            
            // The card back's size is used as the cell size for slicing cards.png. The sheet is
            // cut into 4 rows of 13 cells, row by row, so image index = row * 13 + column.
            this.cardHeight = this.cardImage.getHeight();
            this.cardWidth = this.cardImage.getWidth();
            
            for(int row = 0; row < 4; ++row) {
                for(int col = 0; col < 13; ++col) {
                    // getCardImage reads this list at card.value - 1. A value of 14 gives index
                    // 13, which is row 1, column 0.
                    this.cardImages.addElement(Image.createImage(this.cardsSheet, col * this.cardWidth, 
                                                               row * this.cardHeight, this.cardWidth, this.cardHeight, 0));
                }
            }
            
            // Centres 13 cards that overlap so each shows two thirds of its width. With a width of
            // 176 and a card width of 15: 13 * 15 * 2 / 3 = 130, and (176 - 130) / 2 = 23.
            this.handLeft = (this.screenWidth - 13 * this.cardImage.getWidth() * 2 / 3) / 2;
            // The one extra pixel is added only after slicing, so the sheet is cut at the exact
            // image height. Swapping this line with the loop above would shift every row of the
            // sheet.
            this.cardHeight = this.cardImage.getHeight() + 1;
            this.cardWidth = this.cardImage.getWidth();
            // The resting hand sits above a band of two and a half margins, centred on half a
            // card. With a height of 220, a margin of 12 and a card height of 21: 220 - 30 - 10 =
            // 180, and the raised row is 180 - 21/5 = 176.
            this.handRestY = this.screenHeight - this.margin * 5 / 2 - this.cardHeight / 2;
            this.handRaisedY = this.handRestY - this.cardHeight / 5;
            this.highlightHeight = this.cardHeight + 4;
            this.highlightWidth = this.cardWidth + 4;
            this.raisedHighlightY = this.handRaisedY - 2;
            this.restHighlightY = this.handRestY - 2;
            
        } catch(IOException e) {
            System.out.println(new StringBuffer().append("Unable to locate or read the png file").append(e).toString());
        }
        
        // The first repaint after loading lets the current state draw with the real fonts and
        // images.
        repaint();
    }

    public final void paint(Graphics g) {
        // Layout is recomputed on every paint, so all later drawing uses sizes taken from menu.png
        // (through the overridden getters), whatever size the display reports.
        this.screenHeight = instance.getHeight();
        this.screenWidth = instance.getWidth();
        this.centerY = this.screenHeight >> 1;
        this.centerX = this.screenWidth >> 1;
        
        titleY = this.screenHeight * 2 / 7 + 11;
        this.handRestY = this.screenHeight - margin * 5 / 2 - this.cardHeight / 2;
        this.handRaisedY = this.handRestY - this.cardHeight / 5;
        this.highlightHeight = this.cardHeight + 4;
        this.highlightWidth = this.cardWidth + 4;
        this.raisedHighlightY = this.handRaisedY - 2;
        this.restHighlightY = this.handRestY - 2;
        
        // Publishes this paint's Graphics in a static field of Hearts for code outside this class.
        Hearts.graphics = g;
        // Undoes any translation the platform applied, so all coordinates below are absolute
        // canvas pixels. Every later setClip relies on that origin.
        Hearts.graphics.translate(-Hearts.graphics.getTranslateX(), -Hearts.graphics.getTranslateY());
        Hearts.graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        
        int frames;
        int col;
        String cardText;
        
        switch(this.screenState) {
            case 0: // Main menu
            case 1: // Instructions
            case 2: // Sound
            case 3: // Score
            case 4: // Global score
            case 5: // About
            case 6: // Quit
                this.clearScreen(g);
                g.drawImage(this.menuBackground, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                
                // Items start one third of the way down, spaced by the font line height plus 10.
                // With a line height of 15, item 2 sits at height/3 + 58. The item whose index
                // equals screenState is drawn with font 1 as the highlight.
                int menuY = this.screenHeight / 3;
                int i = 0;
                while(i < Messages.mainMenuItems.length) {
                    col = (bigFont.lineHeight + 10) * i + 8;
                    frames = i == this.screenState ? 1 : 2;
                    
                    switch(i) {
                        case 0:
                            // A paused game swaps the labels of items 0, 1 and 5 for the
                            // pause-menu versions, and items 3, 4 and 6 always use the main-menu
                            // labels.
                            if(this.gameInProgress) {
                                this.drawText(frames, g, Messages.pauseMenuItems[i], 
                                            (this.screenWidth - bigFont.stringWidth(Messages.pauseMenuItems[i])) / 2, 
                                            menuY + col);
                            } else {
                                this.drawText(frames, g, Messages.mainMenuItems[i], 
                                            (this.screenWidth - bigFont.stringWidth(Messages.mainMenuItems[i])) / 2, 
                                            menuY + col);
                            }
                            break;
                        case 1:
                            if(this.gameInProgress) {
                                this.drawText(frames, g, Messages.pauseMenuItems[i], 
                                            (this.screenWidth - bigFont.stringWidth(Messages.pauseMenuItems[i])) / 2, 
                                            menuY + col);
                            } else {
                                this.drawText(frames, g, Messages.mainMenuItems[i], 
                                            (this.screenWidth - bigFont.stringWidth(Messages.mainMenuItems[i])) / 2, 
                                            menuY + col);
                            }
                            break;
                        case 2:
                            // Item 2 shows the pause-menu label while music is off and the
                            // main-menu label while it is on, so its text follows musicOn, not
                            // gameInProgress.
                            if(!this.musicOn) {
                                this.drawText(frames, g, Messages.pauseMenuItems[i], 
                                            (this.screenWidth - bigFont.stringWidth(Messages.pauseMenuItems[i])) / 2, 
                                            menuY + col);
                            } else {
                                this.drawText(frames, g, Messages.mainMenuItems[i], 
                                            (this.screenWidth - bigFont.stringWidth(Messages.mainMenuItems[i])) / 2, 
                                            menuY + col);
                            }
                            break;
                        case 3:
                            this.drawText(frames, g, Messages.mainMenuItems[i], 
                                        (this.screenWidth - bigFont.stringWidth(Messages.mainMenuItems[i])) / 2, 
                                        menuY + col);
                            break;
                        case 4:
                            this.drawText(frames, g, Messages.mainMenuItems[i], 
                                        (this.screenWidth - bigFont.stringWidth(Messages.mainMenuItems[i])) / 2, 
                                        menuY + col);
                            break;
                        case 5:
                            if(this.gameInProgress) {
                                this.drawText(frames, g, Messages.pauseMenuItems[i], 
                                            (this.screenWidth - bigFont.stringWidth(Messages.pauseMenuItems[i])) / 2, 
                                            menuY + col);
                            } else {
                                this.drawText(frames, g, Messages.mainMenuItems[i], 
                                            (this.screenWidth - bigFont.stringWidth(Messages.mainMenuItems[i])) / 2, 
                                            menuY + col);
                            }
                            break;
                        case 6:
                            this.drawText(frames, g, Messages.mainMenuItems[i], 
                                        (this.screenWidth - bigFont.stringWidth(Messages.mainMenuItems[i])) / 2, 
                                        menuY + col);
                    }
                    ++i;
                }
                break;
                
            case 10: // Play mode
                // Drawing order matters: background, opponent zones, hand and trick, then the turn
                // pointer, so cards cover the table and the pointer covers the cards.
                this.clearScreen(g);
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(this.gameBgImage, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                this.drawPlayerZones(g);
                this.drawTrickCards(g);
                this.drawTurnPointer(g);
                // The clip must be narrowed to the arrow, because drawClippedImage calls above
                // leave smaller clips behind that would otherwise cut it off.
                g.setClip(this.screenWidth - this.arrowImage.getWidth(), 
                         instance.getHeight() - this.arrowImage.getHeight(), 
                         this.arrowImage.getWidth(), 
                         this.arrowImage.getHeight());
                g.drawImage(this.arrowImage, 
                           this.screenWidth - this.arrowImage.getWidth(), 
                           instance.getHeight() - this.arrowImage.getHeight(), 
                           Graphics.TOP | Graphics.LEFT);
                
                // The round-end check runs inside paint. finishRound is called once, because the
                // state moves to 13 before the next paint.
                if(this.session.isRoundOver()) {
                    this.session.finishRound();
                    this.screenState = 13;
                }
                break;
                
            case 12: // Confirmation dialog
                this.clearScreen(g);
                g.drawImage(this.menuBackground, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                
                // ScrollableText is used here only to wrap the question. Its lines are centred
                // from mid-height down, each lineHeight + 2 apart.
                ScrollableText confirmText = new ScrollableText(this, this.cardFont, "DO YOU WANT TO QUIT THE GAME?");
                this.pageLines = confirmText.getLines();
                
                for(i = 0; i < this.pageLines.length; ++i) {
                    this.drawText(4, g, this.pageLines[i], 
                                (this.screenWidth - this.cardFont.stringWidth(this.pageLines[i])) / 2, 
                                this.screenHeight / 2 + (this.cardFont.lineHeight + 2) * i);
                }
                
                // Soft-key labels: the left one is inset by buttonMargin, and the right one is
                // right-aligned with the same inset. Both sit one font height above the bottom
                // edge.
                this.drawText(4, g, "YES", this.buttonMargin, this.screenHeight - this.cardFont.getFontHeight());
                this.drawText(4, g, "NO", this.screenWidth - this.cardFont.stringWidth("NO") - this.buttonMargin, 
                            this.screenHeight - this.cardFont.getFontHeight());
                break;
                
            case 13: // Animating cards
                this.clearScreen(g);
                // For 30 frames every seat's won cards are shown face up, with repaint driving the
                // count. After that the table opens on its last four rows: for 6 rows,
                // scrollOffset becomes 2, showing rows 3 to 6.
                if(this.frameCounter < 30) {
                    this.clearScreen(g);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    g.drawImage(this.gameBgImage, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                    this.drawHandCards(g);
                    ++this.frameCounter;
                    this.repaint();
                } else {
                    this.scrollOffset = Messages.scoreRows.length - 4 > 0 ? Messages.scoreRows.length - 4 : 0;
                    this.screenState = 14;
                    this.frameCounter = 0;
                    this.repaint();
                }
                break;
                
            case 14: // Score display
                this.clearScreen(g);
                // A negative result means no winner yet. The title then reads SCORE and the prompt
                // offers to continue. A non-negative seat moves the whole table down by one line
                // height plus 5 to make room for the banner.
                int winner = this.session.findLowestScoreSeat();
                int scoreOffset = -10;
                
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(this.menuBackground, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                
                if(winner >= 0) {
                    scoreOffset = bigFont.lineHeight + 5;
                    // Your seat (3) gets the congratulation banner and any other index gets the
                    // game-over banner. The index also picks the score column for the icon below.
                    if(winner == 3) {
                        this.drawText(2, g, "CONGRATULATIONS", 
                                    (this.screenWidth - bigFont.stringWidth("CONGRATULATIONS")) / 2, 
                                    titleY + scoreOffset);
                    } else {
                        this.drawText(2, g, "GAME OVER ", 
                                    (this.screenWidth - bigFont.stringWidth("GAME OVER ")) / 2, 
                                    titleY + scoreOffset);
                    }
                } else {
                    String scoreMsg = "SCORE";
                    // This title is centred by character count times charWidth, not by
                    // stringWidth, so the fixed width is only an estimate of the real proportional
                    // width.
                    this.drawText(2, g, scoreMsg, 
                                (this.screenWidth - scoreMsg.length() * bigFont.charWidth) / 2, 
                                titleY - 4);
                }
                
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                // The result sheet is centred on three fifths of the height and divided into five
                // equal columns: column 0 holds the row number and columns 1 to 4 hold seats 0 to
                // 3. With a sheet 150 wide, seat 1's column starts 60 pixels from the sheet's left
                // edge.
                g.drawImage(this.resultSheetImage, 
                           (this.screenWidth - this.resultSheetImage.getWidth()) / 2, 
                           this.screenHeight * 3 / 5 - this.resultSheetImage.getHeight() / 2 + scoreOffset, 
                           Graphics.TOP | Graphics.LEFT);
                
                // Headers fill the top fifth of the sheet and are centred in their columns by
                // character count.
                for(col = 0; col < 4; ++col) {
                    String header = Messages.playerNames[col];
                    this.drawText(5, g, header, 
                                (this.screenWidth - this.resultSheetImage.getWidth()) / 2 + 
                                (col + 1) * this.resultSheetImage.getWidth() / 5 + 
                                (this.resultSheetImage.getWidth() / 5 - header.length() * this.smallFont.charWidth) / 2, 
                                this.screenHeight * 3 / 5 - this.resultSheetImage.getHeight() / 2 + 
                                (this.resultSheetImage.getHeight() / 5 - this.smallFont.lineHeight) + scoreOffset);
                }
                
                // At most four score rows are shown at once
                int maxRows = Messages.scoreRows.length > 4 ? 4 : Messages.scoreRows.length;
                
                // Rows start in the second fifth of the sheet. Only four fit, and scrollOffset
                // picks which four.
                for(col = 0; col < maxRows; ++col) {
                    for(frames = 0; frames < 5; ++frames) {
                        // The number shown counts from the scroll position, so with an offset of 2
                        // the first visible row is labelled 3.
                        cardText = new StringBuffer().append("").append(col + 1 + this.scrollOffset).toString();
                        
                        if(frames == 0) {
                            this.drawText(4, g, cardText, 
                                        (this.screenWidth - this.resultSheetImage.getWidth()) / 2 + 
                                        frames * this.resultSheetImage.getWidth() / 5 + 
                                        (this.resultSheetImage.getWidth() / 5 - cardText.length() * this.cardFont.charWidth) / 2, 
                                        this.screenHeight * 3 / 5 - this.resultSheetImage.getHeight() / 2 + 
                                        ((col + 2) * this.resultSheetImage.getHeight() / 5 - this.cardFont.lineHeight) + scoreOffset);
                        } else {
                            // Columns 1 to 4 read that row's four seat scores from scoreRows.
                            cardText = new StringBuffer().append("").append(Messages.scoreRows[col + this.scrollOffset][frames - 1]).toString();
                            this.drawText(4, g, cardText, 
                                        (this.screenWidth - this.resultSheetImage.getWidth()) / 2 + 
                                        frames * this.resultSheetImage.getWidth() / 5 + 
                                        (this.resultSheetImage.getWidth() / 5 - cardText.length() * this.cardFont.charWidth) / 2, 
                                        this.screenHeight * 3 / 5 - this.resultSheetImage.getHeight() / 2 + 
                                        ((col + 2) * this.resultSheetImage.getHeight() / 5 - this.cardFont.lineHeight) + scoreOffset);
                        }
                    }
                    
                    // A separator line is drawn under each visible row except the overall last
                    // score row, so the bottom of a fully scrolled table has no trailing line.
                    if(col + this.scrollOffset + 1 != Messages.scoreRows.length) {
                        g.setClip(0, 0, instance.getWidth(), instance.getHeight());
                        g.drawImage(this.lineImage, 
                                   (this.screenWidth - this.lineImage.getWidth()) / 2, 
                                   this.screenHeight * 3 / 5 - this.resultSheetImage.getHeight() / 2 + 
                                   ((col + 2) * this.resultSheetImage.getHeight() / 5 - this.resultSheetImage.getHeight() / 10 + 2) + scoreOffset, 
                                   Graphics.TOP | Graphics.LEFT);
                    }
                }
                
                if(winner >= 0) {
                    // The icon goes in the winner's seat column, one row below the last visible
                    // row, clipped to its own size.
                    g.setClip((this.screenWidth - this.resultSheetImage.getWidth()) / 2 + 
                             (winner + 1) * this.resultSheetImage.getWidth() / 5 + 
                             (this.resultSheetImage.getWidth() / 5 - this.iconImage.getWidth()) / 2, 
                             this.screenHeight * 3 / 5 - this.resultSheetImage.getHeight() / 2 + 
                             ((maxRows + 2) * this.resultSheetImage.getHeight() / 5 - this.cardFont.lineHeight) + scoreOffset, 
                             this.iconImage.getWidth(), 
                             this.iconImage.getHeight());
                    g.drawImage(this.iconImage, 
                               (this.screenWidth - this.resultSheetImage.getWidth()) / 2 + 
                               (winner + 1) * this.resultSheetImage.getWidth() / 5 + 
                               (this.resultSheetImage.getWidth() / 5 - this.iconImage.getWidth()) / 2, 
                               this.screenHeight * 3 / 5 - this.resultSheetImage.getHeight() / 2 + 
                               ((maxRows + 2) * this.resultSheetImage.getHeight() / 5 - this.cardFont.lineHeight) + scoreOffset, 
                               Graphics.TOP | Graphics.LEFT);
                }
                
                if(winner >= 0) {
                    // Setting menuEnabled here, during paint, is what sends the next Select to
                    // score submission and makes Back do nothing on this screen.
                    this.menuEnabled = true;
                    this.drawText(4, g, "MENU", 
                                this.screenWidth - this.cardFont.stringWidth("MENU") - this.buttonMargin, 
                                this.screenHeight - this.cardFont.getFontHeight());
                } else {
                    ScrollableText continueText = new ScrollableText(this, this.cardFont, "DO YOU WANT TO CONTINUE?");
                    this.pageLines = continueText.getLines();
                    
                    // The continue question is wrapped and drawn about three line heights above
                    // the bottom, just above the soft-key labels.
                    for(i = 0; i < this.pageLines.length; ++i) {
                        this.drawText(4, g, this.pageLines[i], 
                                    (this.screenWidth - this.cardFont.stringWidth(this.pageLines[i])) / 2, 
                                    this.screenHeight - this.cardFont.lineHeight * 3 - 3 + this.cardFont.lineHeight * i);
                    }
                    
                    this.drawText(4, g, "CONTINUE", this.buttonMargin, this.screenHeight - this.cardFont.getFontHeight());
                    this.drawText(4, g, "EXIT", this.screenWidth - this.cardFont.stringWidth("EXIT") - this.buttonMargin, 
                                this.screenHeight - this.cardFont.getFontHeight());
                }
                break;
                
            case 15: // Error messages
                // The screen is not cleared first. The pop-up shows for 20 repaints and then play
                // resumes in state 10.
                if(this.frameCounter < 20) {
                    // warnX sits one eighth of the image width right of the image's left edge, so
                    // text centred by adding (image width - text width) / 2 lands that far right
                    // of the true centre. For example, an image 160 wide on a 176 screen gives
                    // warnX = 28, and 100-pixel text starts at 58.
                    int warnX = (this.screenWidth - this.warningImage.getWidth()) / 2 + this.warningImage.getWidth() / 8;
                    int warnY = (this.screenHeight - this.warningImage.getHeight() / 2) / 2 + 
                               (this.warningImage.getHeight() - this.cardFont.lineHeight) / 2 + 5;
                    
                    g.drawImage(this.warningImage, 
                               (this.screenWidth - this.warningImage.getWidth()) / 2, 
                               (this.screenHeight - this.warningImage.getHeight()) / 2, 
                               Graphics.TOP | Graphics.LEFT);
                    
                    // Warning type values outside 1 to 5 draw the frame with no message.
                    switch(this.warningType) {
                        case 1:
                            this.drawText(5, g, "CHOOSE 3 CARDS!", warnX + 
                                        (this.warningImage.getWidth() - this.cardFont.stringWidth("CHOOSE 3 CARDS!")) / 2, warnY);
                            break;
                        case 2:
                            this.drawText(5, g, "CHOOSE ONLY 3 CARDS!", warnX + 
                                        (this.warningImage.getWidth() - this.cardFont.stringWidth("CHOOSE ONLY 3 CARDS!")) / 2, warnY);
                            break;
                        case 3:
                            this.drawText(5, g, "SELECT ONLY ONE CARD!", warnX + 
                                        (this.warningImage.getWidth() - this.cardFont.stringWidth("SELECT ONLY ONE CARD!")) / 2, warnY);
                            break;
                        case 4:
                            this.drawText(5, g, "SELECT CARD TO PLAY!", warnX + 
                                        (this.warningImage.getWidth() - this.cardFont.stringWidth("SELECT CARD TO PLAY!")) / 2, warnY);
                            break;
                        case 5:
                            this.drawText(5, g, "WRONG SELECTION!", warnX + 
                                        (this.warningImage.getWidth() - this.cardFont.stringWidth("WRONG SELECTION!")) / 2, warnY);
                            break;
                    }
                    ++this.frameCounter;
                    this.repaint();
                } else {
                    this.screenState = 10;
                    this.frameCounter = 0;
                    this.repaint();
                }
                break;
                
            case 20: // Loading screen
                // The bar fills over frames 0 to 10 as (barWidth - 8) * frame / 10. With barWidth
                // 88, frame 5 gives 40 of 80 pixels.
                int barWidth = this.screenWidth / 2;
                int barHeight = (this.screenHeight - this.margin) / 3;
                int barX = (this.screenWidth - barWidth) / 2;
                int barY = (this.screenHeight - this.margin) / 2 - barHeight / 2;
                
                if(this.frameCounter < 11) {
                    g.setColor(0, 0, 0);
                    g.fillRect(barX - 2, barY - 2, barWidth + 4, barHeight + 4);
                    
                    g.setColor(0, 102, 0);
                    g.fillRect(barX, barY, barWidth, barHeight);
                    
                    g.setColor(255, 255, 200);
                    g.drawRect(barX + 3, barY + barHeight / 2, barWidth - 6, 8);
                    
                    g.setColor(255, 0, 0);
                    g.fillRect(barX + 4, barY + barHeight / 2 + 2, 
                              (barWidth - 8) * this.frameCounter / 10, 6);
                    
                    this.drawText(4, g, "LOADING...", barX + 5, barY + barHeight / 4);
                    
                    ++this.frameCounter;
                    this.repaint();
                } else {
                    // After frame 10 the bar is drawn full before the game starts, since creating
                    // the session happens within this same paint.
                    g.setColor(255, 0, 0);
                    g.fillRect(barX + 4, barY + barHeight / 2 + 2, barWidth - 8, 6);
                    
                    // A continue from the score screen keeps the running scores through
                    // restartSession. A fresh start resets them in startNewGame.
                    if(this.pendingNewGame) {
                        this.pendingNewGame = false;
                        this.restartSession();
                    } else {
                        this.startNewGame();
                    }
                    
                    this.screenState = 10;
                    this.frameCounter = 0;
                    this.repaint();
                }
                break;
                
            // Only soundState is shown and toggled here. This screen never touches musicOn.
            case 21: // Sound settings
                this.clearScreen(g);
                g.drawImage(this.menuBackground, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                
                String soundTitle = "SOUND";
                this.drawText(2, g, soundTitle, 
                            (this.screenWidth - soundTitle.length() * bigFont.charWidth) / 2, 
                            titleY - 4);
                
                this.drawText(1, g, this.soundState, 
                            (this.screenWidth - bigFont.stringWidth(this.soundState)) / 2, 
                            this.screenHeight >> 1);
                
                this.drawText(4, g, "CHANGE", this.buttonMargin, this.screenHeight - this.cardFont.getFontHeight());
                this.drawText(4, g, "BACK", this.screenWidth - this.cardFont.stringWidth("BACK") - this.buttonMargin, 
                            this.screenHeight - this.cardFont.getFontHeight());
                break;
                
            case 22: // High scores
                this.clearScreen(g);
                g.drawImage(this.menuBackground, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                
                String scoreTitle = "SCORE";
                this.drawText(2, g, scoreTitle, 
                            (this.screenWidth - bigFont.stringWidth(scoreTitle)) / 2, 
                            titleY - 4);
                
                // Saved scores are reloaded from storage on every paint of this screen.
                ScoreRecords records = new ScoreRecords();
                String[][] scores = records.loadScores();
                
                // A null or empty result draws only EMPTY.
                if(scores == null || scores.length == 0) {
                    this.drawText(4, g, "EMPTY", 
                                (this.screenWidth - this.cardFont.stringWidth("EMPTY")) / 2, 
                                this.screenHeight >> 1);
                } else {
                    // Records are drawn newest stored last first: rank 1 shows the last array
                    // entry. Column 0 is centred, column 1 is right-aligned eight character widths
                    // from the right edge, and the rank starts eight character widths from the
                    // left.
                    for(int scoreIdx = 1; scoreIdx <= scores.length; ++scoreIdx) {
                        this.drawText(4, g, scores[scores.length - scoreIdx][0], 
                                    (this.screenWidth - this.cardFont.stringWidth(scores[scores.length - scoreIdx][0])) / 2, 
                                    instance.getHeight() / 3 + this.cardFont.lineHeight * 3 + 
                                    (this.cardFont.lineHeight + 3) * (scoreIdx - 1));
                        
                        this.drawText(4, g, scores[scores.length - scoreIdx][1], 
                                    this.screenWidth - this.cardFont.charWidth * 8 - 
                                    this.cardFont.stringWidth(scores[scores.length - scoreIdx][1]), 
                                    instance.getHeight() / 3 + this.cardFont.lineHeight * 3 + 
                                    (this.cardFont.lineHeight + 3) * (scoreIdx - 1));
                        
                        this.drawText(4, g, new StringBuffer().append(" ").append(scoreIdx).toString(), 
                                    this.cardFont.charWidth * 8, 
                                    instance.getHeight() / 3 + this.cardFont.lineHeight * 3 + 
                                    (this.cardFont.lineHeight + 3) * (scoreIdx - 1));
                    }
                }
                break;
                
            case 23: // Instructions
                this.clearScreen(g);
                g.drawImage(this.menuBackground, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                
                String instructTitle = "INSTRUCTIONS";
                this.drawText(2, g, instructTitle, 
                            (this.screenWidth - bigFont.stringWidth(instructTitle)) / 2, 
                            titleY - 4);
                
                // textPanel was built with the instructions by handleSelect before entering this
                // state.
                this.textPanel.paint(g);
                break;
                
            case 24: // About
                this.clearScreen(g);
                g.drawImage(this.menuBackground, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                
                String aboutTitle = "ABOUT";
                this.drawText(2, g, aboutTitle, 
                            (this.screenWidth - bigFont.stringWidth(aboutTitle)) / 2, 
                            titleY - 4);
                
                // textPanel holds the About text, set by handleSelect from menu item 5.
                this.textPanel.paint(g);
                break;
                
            case 25: // Quit confirmation
                this.clearScreen(g);
                g.drawImage(this.menuBackground, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                
                ScrollableText quitText = new ScrollableText(this, this.cardFont, "WANNA TO QUIT?");
                this.pageLines = quitText.getLines();
                
                for(i = 0; i < this.pageLines.length; ++i) {
                    this.drawText(4, g, this.pageLines[i], 
                                (this.screenWidth - this.cardFont.stringWidth(this.pageLines[i])) / 2, 
                                this.screenHeight / 2 + (this.cardFont.lineHeight + 2) * i);
                }
                
                this.drawText(4, g, "YES", this.buttonMargin, this.screenHeight - this.cardFont.getFontHeight());
                this.drawText(4, g, "NO", this.screenWidth - this.cardFont.stringWidth("NO") - this.buttonMargin, 
                            this.screenHeight - this.cardFont.getFontHeight());
                break;
                
            case 26: // Global score
                this.clearScreen(g);
                g.drawImage(this.menuBackground, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                
                String globalTitle = "GLOBAL SCORECARD";
                this.drawText(2, g, globalTitle, 
                            (this.screenWidth - bigFont.stringWidth(globalTitle)) / 2, 
                            titleY - 4);
                
                // textPanel holds the global scorecard notice. Select continues into the MIDlet's
                // global score screen and Back returns to menu item 4.
                this.textPanel.paint(g);
                this.drawText(4, g, "CONTINUE", this.buttonMargin, this.screenHeight - this.cardFont.getFontHeight());
                this.drawText(4, g, "BACK", this.screenWidth - this.cardFont.stringWidth("BACK") - this.buttonMargin, 
                            this.screenHeight - this.cardFont.getFontHeight());
                break;
                
            case 27: // Score submission
                this.clearScreen(g);
                g.drawImage(this.menuBackground, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                // The submission prompt is in textPanel. Yes opens the MIDlet's score form and No
                // saves the score locally through handleBack.
                this.textPanel.paint(g);
                this.drawText(4, g, "YES", this.buttonMargin, this.screenHeight - this.cardFont.getFontHeight());
                this.drawText(4, g, "NO", this.screenWidth - this.cardFont.stringWidth("NO") - this.buttonMargin, 
                            this.screenHeight - this.cardFont.getFontHeight());
                break;
                
            case 99: // Splash screen 2
                // The splash image is reloaded on every paint, and a failure leaves only the black
                // screen. Each paint schedules a type-3 task that unblocks the keys 2.5 s later,
                // and after that any key goes to the main menu.
                this.clearScreen(g);
                Image splashImg = null;
                
                try {
                    splashImg = Image.createImage("/splash.png");
                    g.drawImage(splashImg, instance.getWidth() >> 1, instance.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } catch(Exception e) {}
                
                this.showSplash(1, 3);
                break;
                
            case 111: // Loading screen
                // The screen is painted white and the loading image centred. Exceptions are
                // swallowed, so a missing image still lets the progress bar below draw.
                try {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    this.loadingImage = Image.createImage("/loading.png");
                    g.drawImage(this.loadingImage, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                } catch(Exception e) {}
                
                // Only the first paint, when frameCounter is still 0, starts the type-1 timer.
                // That timer moves to state 112 after 2.5 s and resets frameCounter.
                if(this.frameCounter == 0) {
                    this.showSplash(1, 1);
                }
                
                // This bar uses its own geometry, two thirds down the screen, unlike the state-20
                // bar.
                barWidth = this.screenWidth / 2;
                barHeight = (this.screenHeight - this.margin) * 2 / 3;
                barX = (this.screenWidth - barWidth) / 2;
                barY = (this.screenHeight - this.margin) * 2 / 3;
                
                g.setColor(0, 0, 0);
                g.drawRect(barX + 3, barY + barHeight / 3, barWidth - 6, 8);
                
                g.setColor(255, 0, 0);
                // Fills over 20 frames and then stays full. With barWidth 88, frame 10 draws 80 *
                // 10 / 20 = 40 pixels.
                g.fillRect(barX + 4, barY + barHeight / 3 + 2, 
                          (barWidth - 8) * this.frameCounter / 20, 6);
                
                // Repaints without condition so the screen keeps redrawing until the timer task
                // changes the state.
                this.repaint();
                
                if(this.frameCounter < 20) {
                    ++this.frameCounter;
                }
                break;
                
            case 112: // Splash screen 1
                try {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    // The logo reuses the loadingImage field. The type-2 timer scheduled below
                    // moves to state 99 after 2.5 s.
                    this.loadingImage = Image.createImage("/logo.png");
                    g.drawImage(this.loadingImage, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
                } catch(Exception e) {}
                
                this.showSplash(1, 2);
        }
    }

    /**
     * Digit keys 2, 4, 6, 8 and 5 work beside the game actions, which cover devices that map
     * arrows differently.
     */
    public final void KEYPRESSED(int keyCode) {
        // Every key is ignored until the last splash timer clears keysBlocked.
        if(keysBlocked) return;
        
        // On the final splash screen, any key opens the main menu.
        if(this.screenState == 99) {
            this.screenState = 0;
            this.repaint();
            return;
        }
        
        // Up raises the card under the cursor if it is not raised already. The rules for how many
        // cards may be raised depend on whether cards are still being passed.
        if(keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP) {
            if(this.playMode) {
                if(this.screenState == 10) {
                    if(this.handCards.size() != 0) {
                        if(!this.selectedHand.contains(this.handCards.elementAt(this.selectedCard))) {
                            // When session.gameStarted is false the player is choosing three cards.
                            // Flags record hand positions, and a fourth card triggers warning 2.
                            if(!this.session.gameStarted) {
                                // Three or fewer cards in total may be raised while passing. The
                                // flag records the hand position so handleSelect can send
                                // positions to the session.
                                if(this.selectedHand.size() <= 2) {
                                    this.selectedFlags[this.selectedCard] = 1;
                                    this.selectedHand.addElement(this.handCards.elementAt(this.selectedCard));
                                } else {
                                    this.warningType = 2;
                                    this.screenState = 15;
                                    this.repaint();
                                }
                            } else if(this.selectedHand.size() > 0) {
                                // During play only one card may be raised, so a second one shows
                                // warning 3.
                                this.warningType = 3;
                                this.screenState = 15;
                                this.repaint();
                            } else {
                                this.selectedHand.addElement(this.handCards.elementAt(this.selectedCard));
                            }
                        }
                    }
                } else if(this.screenState == 14 && this.scrollOffset != 0 && 
                         (Messages.scoreRows.length - this.scrollOffset >= 4 && Messages.scoreRows.length > 4)) {
                    // Scrolls up only while more than four rows exist and the offset is positive.
                    // For 6 rows with an offset of 2, 6 - 2 = 4 passes the test and the offset
                    // becomes 1.
                    --this.scrollOffset;
                }
            } else if(this.screenState != 23 && this.screenState != 24 && 
                     this.screenState != 27 && this.screenState != 26) {
                // Moves the menu highlight up, wrapping from item 0 to item 6.
                if(this.screenState >= 0 && this.screenState <= 6) {
                    if(this.screenState != -1) {
                        --this.screenState;
                    }
                    
                    if(this.screenState == -1) {
                        this.screenState = 6;
                    }
                }
            } else {
                // Text screens 23, 24, 26 and 27 scroll their panel instead of moving the menu.
                this.textPanel.scrollUp();
                this.repaint();
            }
            
            this.repaint();
        } else if(keyCode == Canvas.KEY_NUM4 || getGameAction(keyCode) == Canvas.LEFT) {
            if(this.playMode) {
                // Left wraps from position 0 to the last card. With an empty hand this sets -1,
                // and the next Right then matches size - 1 and returns it to 0.
                if(this.selectedCard > 0) {
                    --this.selectedCard;
                } else if(this.selectedCard == 0) {
                    this.selectedCard = this.handCards.size() - 1;
                }
                
                this.repaint();
            }
        } else if(keyCode == Canvas.KEY_NUM6 || getGameAction(keyCode) == Canvas.RIGHT) {
            if(this.playMode) {
                // Right wraps from the last card back to 0.
                if(this.selectedCard == this.handCards.size() - 1) {
                    this.selectedCard = 0;
                } else if(this.selectedCard >= 0) {
                    ++this.selectedCard;
                }
                
                this.repaint();
            }
        } else if(keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN) {
            if(this.playMode) {
                if(this.screenState == 10) {
                    if(this.handCards.size() != 0) {
                        // Down lowers the card under the cursor if it is raised. Its pass flag is
                        // cleared only while passing, because flags are not read during play.
                        if(this.selectedHand.contains(this.handCards.elementAt(this.selectedCard))) {
                            if(!this.session.gameStarted) {
                                this.selectedFlags[this.selectedCard] = 0;
                            }
                            
                            this.selectedHand.removeElement(this.handCards.elementAt(this.selectedCard));
                        }
                    }
                } else if(this.screenState == 14 && 
                         Messages.scoreRows.length - this.scrollOffset > 4) {
                    // Scrolls down while more than four rows lie at or below the offset. For 6
                    // rows the offset stops at 2.
                    ++this.scrollOffset;
                }
            } else if(this.screenState == 23 || this.screenState == 24 || 
                     this.screenState == 27 || this.screenState == 26) {
                this.textPanel.scrollDown();
            } else if(this.screenState >= 0 && this.screenState <= 6) {
                if(this.screenState != 7) {
                    // Moves the menu highlight down, wrapping from item 6 to item 0.
                    ++this.screenState;
                }
                
                if(this.screenState == 7) {
                    this.screenState = 0;
                }
            }
            
            this.repaint();
        } else if(keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE) {
            // Fire and 5 select. Key code -6 also selects and -7 goes back.
            this.handleSelect();
        } else if(keyCode == -6) {
            this.handleSelect();
        } else if(keyCode == -7) {
            this.handleBack();
        }
    }

    public final void KEYRELEASED(int keyCode) {}

    /**
     * Handles select action based on current screen state
     */
    private void handleSelect() {
        // From the main menu's first item, a paused game resumes in play straight away and
        // restarts music if it is on. Otherwise the loading screen (state 20) creates the session.
        if(this.screenState == 0) {
            if(this.gameInProgress) {
                this.gameInProgress = false;
                this.playMode = true;
                this.screenState = 10;
                
                if(this.musicOn) {
                    Hearts.playBgMusic();
                }
            } else {
                this.playMode = true;
                this.screenState = 20;
                this.repaint();
            }
            
            this.repaint();
            return;
        }
        
        if(this.screenState == 1) {
            this.screenState = 23;
            // The instruction text is wrapped into textPanel before state 23 paints it.
            this.textPanel = new ScrollableText(this, this.cardFont, 
                "Playing Instructions: \n" +
                "The game objective is to have the lowest score at the end of the game. \n" +
                "1.Choose three cards to pass to an opponent (except for every fourth hand, when no cards are passed). Use LEFT/4, RIGHT/6, UP/2 key to select and Press Fire/5 key to pass. \n" +
                "2.The player who has the two of clubs starts the game by leading with it. \n" +
                "3.Each player, moving clockwise, selects a card to play. You must play a card in the same suit. If you do not have one, you can play any card, except that you cannot play a heart or the queen of spades on the first trick. Use LEFT/4, RIGHT/6, UP/2 key to select and Press Fire/5 key to pass. \n" +
                "4.The person who plays the highest card of the same suit as the first card played takes the trick. That player starts the next trick by selecting a card to lead. You cannot lead with a heart until a heart has been played on a previous trick. \n" +
                "Scoring: \n" +
                "1.At the end of each hand, you get one point for each heart in your hand and 13 points for the queen of spades. The game continues until one player gets 100 points or more, or until the dealer quits the game. \n" +
                "2.If you win all the hearts and the queen of spades in one hand (called Shooting the Moon), then you score zero points and each other player scores 26 points.");
            this.repaint();
            return;
        }
        
        if(this.screenState == 2) {
            this.repaint();
            
            // Only the flag changes here. Music starts or stops later, when play begins, resumes
            // or pauses.
            if(this.musicOn) {
                this.musicOn = false;
            } else {
                this.musicOn = true;
            }
            
            this.repaint();
            return;
        }
        
        if(this.screenState == 3) {
            this.screenState = 22;
            this.repaint();
            return;
        }
        
        if(this.screenState == 4) {
            this.screenState = 26;
            this.textPanel = new ScrollableText(this, this.cardFont, 
                "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility.");
            this.repaint();
            return;
        }
        
        if(this.screenState == 5) {
            // With a paused game this item leads to the quit-game dialog (state 12), otherwise to
            // the About text.
            if(this.gameInProgress) {
                this.screenState = 12;
            } else {
                this.textPanel = new ScrollableText(this, this.cardFont, 
                    "DID YOU KNOW THAT BLOWFISH IS A FATAL DELICACY? NOW EXPERIENCE THE SAME HEART POUNDING YET  DELICIOUSLY PREPARED MENU OF GAMES AT WWW.ACMEGAMES.EXAMPLE. WHAT R U WAITING FOR? GET HOOKED! \n-------------------\n\nDEVELOPED BY EXAMPLE GAME STUDIO, EXAMPLE CITY. ALL RIGHTS RESERVED. NOV, 2007.\nCREDITS:\nDEVELOPMENT HOUSE - EXAMPLE GAME STUDIO\nPORTING HOUSE - EXAMPLE GAME STUDIO\nPUBLISHED BY - ACME GAMES LTD.\nVISIT WWW.EXAMPLESTUDIO.EXAMPLE");
                this.screenState = 24;
            }
            
            this.repaint();
            return;
        }
        
        if(this.screenState == 7) {
            this.repaint();
            return;
        }
        
        if(this.screenState == 14) {
            // With no winner, Select continues: pendingNewGame makes the loading screen call
            // restartSession, which keeps the scores. With a winner, the game is reset and the
            // submission prompt opens.
            if(!this.menuEnabled) {
                this.pendingNewGame = true;
                this.screenState = 20;
            } else if(this.menuEnabled) {
                this.resetGame();
                this.textPanel = new ScrollableText(this, this.cardFont, 
                    "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)");
                this.screenState = 27;
                this.playMode = false;
            }
            
            this.repaint();
            return;
        }
        
        if(this.screenState == 10) {
            if(this.playMode) {
                // While choosing cards to pass, exactly three must be raised. Their flagged
                // positions are collected in ascending order and cleared, then handed to the
                // session.
                if(!this.session.gameStarted) {
                    if(this.selectedHand.size() == 3) {
                        int[] selectedIndices = new int[3];
                        int count = 0;
                        
                        for(int i = 0; i < 13; ++i) {
                            if(this.selectedFlags[i] == 1) {
                                selectedIndices[count++] = i;
                                this.selectedFlags[i] = 0;
                            }
                        }
                        
                        this.session.submitChosenCards(selectedIndices);
                    } else {
                        this.warningType = 1;
                        this.screenState = 15;
                        this.repaint();
                    }
                } else if(this.session.advanceRequested) {
                    // While the session is waiting to advance (the OK button is shown), Select
                    // turns on auto-play and drops any raised card.
                    this.session.autoPlayEnabled = true;
                    if(this.selectedHand.size() > 0) {
                        this.selectedHand.removeAllElements();
                    }
                } else {
                    System.out.println(new StringBuffer().append("Turn ").append(this.session.phase).toString());
                    
                    // Phase 0 is the player's turn. If the player took the last trick, the
                    // previous cards in yourTrick are cleared first.
                    if(this.session.phase == 0) {
                        if(this.session.lastPlayer.equals("p1")) {
                            this.session.yourTrick.removeAllElements();
                        }
                        
                        // With nothing raised, warning 4 shows and nothing is sent to the session.
                        if(this.selectedHand.size() == 0) {
                            this.warningType = 4;
                            this.screenState = 15;
                            this.repaint();
                            return;
                        }
                        
                        // The raised card, by its position in the hand view, is the one
                        // validated and played.
                        boolean isValid = this.session.playYourCard(this.handCards.indexOf(this.selectedHand.elementAt(0)));
                        
                        // The previous played card is cleared whether or not this play is
                        // accepted.
                        if(this.playedThisTurn.size() > 0) {
                            this.playedThisTurn.removeAllElements();
                        }
                        
                        System.out.println(new StringBuffer().append("Check valid ").append(isValid).toString());
                        
                        // On an accepted play, the card goes into the session's trick and history,
                        // lastPlayer becomes "p1", and the card is removed from the session's hand
                        // so handCards can be rebuilt from it.
                        if(isValid) {
                            this.session.yourTrick.removeAllElements();
                            
                            for(int i = 0; i < this.selectedHand.size(); ++i) {
                                this.session.yourTrick.addElement(this.selectedHand.elementAt(i));
                                this.playedThisTurn.addElement(this.selectedHand.elementAt(i));
                            }
                            
                            this.session.lastPlayer = "p1";
                            
                            for(int i = 0; i < this.session.yourTrick.size(); ++i) {
                                this.session.trickHistory.addElement(this.session.yourTrick.elementAt(i));
                            }
                            
                            for(int i = 0; i < this.session.yourHand.cards.size(); ++i) {
                                for(int j = 0; j < this.selectedHand.size(); ++j) {
                                    if(this.selectedHand.elementAt(j).equals(this.session.yourHand.cards.elementAt(i))) {
                                        this.session.yourHand.cards.removeElementAt(i);
                                        i = 0;
                                    }
                                }
                            }
                            
                            // Phase -2 keeps the slide animation of drawTrickCards running for
                            // this card, and hideSelected stops it drawing in the hand meanwhile.
                            this.session.phase = -2;
                            this.hideSelected = true;
                            this.selectedCard = 0;
                            this.selectedHand.removeAllElements();
                            
                            // handCards is rebuilt only when it was non-empty. Its positions must
                            // match the session's hand, because the next play sends an index into
                            // it.
                            if(this.handCards.size() > 0) {
                                this.handCards.removeAllElements();
                                
                                for(int i = 0; i < this.session.yourHand.cards.size(); ++i) {
                                    this.handCards.addElement(this.session.yourHand.cards.elementAt(i));
                                }
                            }
                        } else {
                            // A rejected play with a raised card shows warning 5.
                            if(this.selectedHand.size() == 0) {
                                this.warningType = 4;
                            } else {
                                this.warningType = 5;
                            }
                            
                            this.screenState = 15;
                            this.repaint();
                        }
                    }
                }
            }
        } else if(this.screenState == 25) {
            // Yes on the quit prompt ends the MIDlet at once, as does the menu's last item.
            this.midlet.notifyDestroyed();
        } else if(this.screenState == 6) {
            this.midlet.notifyDestroyed();
        } else if(this.screenState == 21) {
            // The sound screen only toggles the text shown.
            this.soundState = this.soundState.equals("YES") ? "NO" : "YES";
            this.repaint();
        } else if(this.screenState == 12) {
            // Yes on the quit-game dialog: if it came from the score screen, the game is reset and
            // the submission prompt opens. Otherwise the game is reset and the main menu opens.
            if(this.pendingNewGame) {
                this.resetGame();
                this.textPanel = new ScrollableText(this, this.cardFont, 
                    "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)");
                this.screenState = 27;
                this.playMode = false;
                this.pendingNewGame = false;
            } else {
                this.screenState = 0;
                this.resetGame();
            }
            
            this.repaint();
        } else if(this.screenState == 26) {
            // Global score continues into the MIDlet's global score screen, with index 10
            // preset.
            this.midlet.globalScoreScreen.refreshTicks = 10;
            Hearts.display.setCurrent(this.midlet.globalScoreScreen);
            this.midlet.globalScoreScreen.tick();
            this.repaint();
        } else {
            if(this.screenState == 27) {
                // Yes on the submission prompt passes the display to the MIDlet's score form and
                // leaves screenState at 27.
                Hearts.display.setCurrent(this.midlet.scoreForm);
                this.repaint();
                return;
            }
            
            if(this.screenState == 22) {
                // Select on the high score, instruction and About screens returns to the menu item
                // that opened them.
                this.screenState = 3;
                this.repaint();
                return;
            }
            
            if(this.screenState == 23) {
                this.screenState = 1;
                this.repaint();
                return;
            }
            
            if(this.screenState == 24) {
                this.screenState = 5;
                this.repaint();
                return;
            }
        }
    }

    /**
     * Handles back action based on current screen state
     */
    private void handleBack() {
        // Back in play pauses: music stops and the menu opens with gameInProgress set, so item 0
        // resumes the same session.
        if(this.screenState == 10) {
            if(this.musicOn) {
                Hearts.stopBgMusic();
            }
            
            this.screenState = 0;
            this.playMode = false;
            this.gameInProgress = true;
            this.repaint();
        } else if(this.screenState == 14) {
            // Back on the score screen asks to quit only when there is no winner yet.
            // pendingNewGame records the origin so No returns here.
            if(!this.menuEnabled) {
                if(this.musicOn) {
                    Hearts.stopBgMusic();
                }
                
                this.pendingNewGame = true;
                this.screenState = 12;
            }
            
            this.repaint();
        } else if(this.screenState == 12) {
            // No on the quit-game dialog returns to the score screen or to the main menu,
            // depending on where the dialog was opened from.
            if(this.pendingNewGame) {
                this.pendingNewGame = false;
                this.screenState = 14;
            } else {
                this.screenState = 0;
            }
            
            this.repaint();
        } else if(this.screenState == 21) {
            // Back on the sound screen only repaints, so the screen stays put.
            this.repaint();
        } else if(this.screenState == 26) {
            this.screenState = 4;
            this.repaint();
        } else if(this.screenState == 27) {
            // No on the submission prompt still stores finalScore locally under the score form's
            // name. A storage failure is printed and the menu opens anyway.
            try {
                ScoreRecords records = new ScoreRecords();
                records.saveScore(this.finalScore, this.midlet.scoreForm.playerName);
            } catch(Exception e) {
                e.printStackTrace();
            }
            
            this.screenState = 0;
            this.repaint();
        } else if(this.screenState == 25) {
            this.screenState = 0;
            this.repaint();
        }
    }

    /**
     * Called when the canvas is hidden
     */
    public final void hideNotify() {
        // Music stops whenever the canvas is hidden.
        if(this.musicOn) {
            Hearts.stopBgMusic();
        }
        
        //Pauses game in play mode if minimized
        if(this.screenState == 10) {
            // Only hiding during play marks a pause, so showNotify does not disturb other screens.
            this.pausedInPlay = true;
        }
    }

    /**
     * Called when the canvas is shown again
     */
    public final void showNotify() {
        //Opens in Main Menu after minimization
        if(this.pausedInPlay) {
            // Returning from a pause during play opens the main menu with the game kept for
            // resuming, not play itself.
            this.gameInProgress = true;
            this.pausedInPlay = false;
            this.playMode = false;
            this.screenState = 0;
        }
        this.repaint();
    }

    /**
     * Reset game state
     */
    private void resetGame() {
        // Clears only this screen's view of the game: the session object and the score vectors are
        // left as they are.
        try {
            this.gameInProgress = false;
            this.screenState = 0;
            this.playMode = false;
            
            if(this.playedThisTurn.size() > 0) {
                this.playedThisTurn.removeAllElements();
            }
            
            this.selectedHand.removeAllElements();
            // A new zeroed array drops any pass selections in progress.
            this.selectedFlags = new int[13];
            this.handCards.removeAllElements();
            this.pendingNewGame = false;
            this.menuEnabled = false;
        } catch(Exception e) {}
    }

    /**
     * Get card image by card object
     */
    private Image getCardImage(Card card) {
        // Card values 1 to 52 index the sliced sheet, so value v is row (v - 1) / 13 and column (v
        // - 1) % 13.
        return (Image) this.cardImages.elementAt(card.value - 1);
    }

    /**
     * Start a new game session
     */
    private void startNewGame() {
        // The session thread is stopped through a static call before the reference is dropped, so
        // the old session stops too.
        if(this.session != null) {
            GameSession.stopGameThread();
        }
        
        this.session = null;
        this.updateMusic();
        this.passDirection = 0;
        
        try {
            // Scores and totals start from zero, unlike restartSession, which keeps them.
            this.leftScores = new Vector();
            this.upScores = new Vector();
            this.rightScores = new Vector();
            this.yourScores = new Vector();
            this.leftTotal = 0;
            this.upTotal = 0;
            this.rightTotal = 0;
            this.finalScore = 0;
            this.menuEnabled = false;
            this.pendingNewGame = false;
            
            if(this.session != null) {
                GameSession.stopGameThread();
            }
            
            this.session = new GameSession(this);
            this.session.startGameThread();
            
            // handCards is appended to, not cleared, so it must already be empty here. resetGame
            // empties it before a new game from the menu.
            for(int i = 0; i < this.session.yourHand.cards.size(); ++i) {
                this.handCards.addElement(this.session.yourHand.cards.elementAt(i));
            }
        } catch(Exception e) {}
        
        this.repaint();
    }

    /**
     * Update music based on settings
     */
    private void updateMusic() {
        // Makes the music match musicOn when a new game starts.
        if(!this.musicOn) {
            Hearts.stopBgMusic();
        } else {
            Hearts.playBgMusic();
        }
    }

    /**
     * Restart game session
     */
    private void restartSession() {
        // The old session's thread is stopped and this screen's hand, raised and played cards are
        // cleared. The score vectors and totals are kept across the new session.
        if(this.session != null) {
            GameSession.stopGameThread();
            this.session = null;
            this.selectedHand.removeAllElements();
            this.handCards.removeAllElements();
            this.playedThisTurn.removeAllElements();
        }
        
        // The new session deals a fresh hand, which is copied into handCards for display and
        // selection.
        this.session = new GameSession(this);
        this.session.startGameThread();
        
        for(int i = 0; i < this.session.yourHand.cards.size(); ++i) {
            this.handCards.addElement(this.session.yourHand.cards.elementAt(i));
        }
    }

    /**
     * Draw text using specified font
     */
    private void drawText(int fontType, Graphics g, String text, int x, int y) {
        // Font code 3 and any other unlisted code draw nothing.
        switch(fontType) {
            case 1:
                this.bigFont.drawString(g, text, x, y);
                break;
            case 2:
                this.menuFont.drawString(g, text, x, y);
                break;
            case 4:
                this.cardFont.drawString(g, text, x, y);
                break;
            case 5:
                this.smallFont.drawString(g, text, x, y);
        }
    }

    /**
     * Schedule a splash transition 2.5 seconds from now
     */
    private void showSplash(int framesToShow, int splashType) {
        // The delay is fixed at 2500 ms from now. framesToShow becomes the task's tick count, and
        // 1 makes its only run act.
        this.scheduleSplash(System.currentTimeMillis() + 2500L, framesToShow, splashType);
    }

    /**
     * Schedule splash screen transition
     */
    private void scheduleSplash(long time, int frames, int type) {
        // Turns the absolute millisecond time into a Date for Timer.schedule, which runs the task
        // once at that time.
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        date.setTime(time);
        
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            private Timer splashTimer;
            private int splashType;
            public int remainingTicks;
            
            {
                // The task keeps its own Timer so it can cancel it after acting, ending that
                // timer's thread.
                this.splashTimer = timer;
                this.splashType = type;
                this.remainingTicks = frames;
            }
            
            public final void run() {
                System.out.println(new StringBuffer().append("------SPLASH_HOME-11--").append(this.splashType).toString());
                
                // Type 1 ends the loading splash by moving to the logo (state 112) and resetting
                // frameCounter. Type 2 moves to the final splash (99). Type 3 unblocks the keys.
                if(this.splashType == 1) {
                    --this.remainingTicks;
                    if(this.remainingTicks == 0) {
                        HeartsScreen.this.repaint();
                        this.splashTimer.cancel();
                        HeartsScreen.this.screenState = 112;
                        HeartsScreen.this.frameCounter = 0;
                    }
                } else if(this.splashType == 2) {
                    --this.remainingTicks;
                    if(this.remainingTicks == 0) {
                        HeartsScreen.this.repaint();
                        this.splashTimer.cancel();
                        HeartsScreen.this.screenState = 99;
                    }
                } else if(this.splashType == 3) {
                    --this.remainingTicks;
                    System.out.println("------SPLASH_HOME---");
                    if(this.remainingTicks == 0) {
                        this.splashTimer.cancel();
                        HeartsScreen.setKeysBlocked(HeartsScreen.this, false);
                    }
                }
            }
        }, date);
    }

    /**
     * Draw opponent player zones
     */
    private void drawPlayerZones(Graphics g) {
        int screenW = this.getWidth();
        // The zones are laid out in the height above the two bottom margins.
        int screenH = this.getHeight() - this.margin * 2;
        
        // Left player
        int leftCards = this.session.leftSeat.remaining;
        // Opponent cards drop one fifth of a card height below the top of their zones.
        int cardOffset = this.cardImage.getHeight() / 5;
        
        g.setClip(0, 0, instance.getWidth(), instance.getHeight());
        // The left opponent's name is centred over its background, one line above it.
        this.drawText(4, g, Messages.playerNames[0], 
            (this.otherBgImage.getWidth() - this.cardFont.stringWidth(Messages.playerNames[0])) / 2, 
            (screenH - this.otherBgImage.getHeight()) / 2 + cardOffset - this.cardFont.lineHeight);
        
        g.setClip(0, 0, screenW, instance.getHeight());
        g.drawImage(this.otherBgImage, 0, (screenH - this.otherBgImage.getHeight()) / 2 + cardOffset, Graphics.TOP | Graphics.LEFT);
        
        // The left opponent's card backs fan out from one third of a card width, each 1/12 of a
        // card width apart. With a card width of 24 the step is 2 pixels, starting at x 8.
        for(int i = 0; i < leftCards; ++i) {
            g.drawImage(this.cardImage, this.cardImage.getWidth() / 3 + i * this.cardImage.getWidth() / 12, 
                       cardOffset + (screenH - this.cardImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        
        // Top player
        int topCards = this.session.upSeat.remaining;
        this.drawText(4, g, Messages.playerNames[1], 
            (screenW - this.otherBgImage.getWidth()) / 2 - this.cardFont.stringWidth(Messages.playerNames[1]), 
            this.otherBgImage.getHeight() / 2 - this.cardFont.lineHeight / 2);
        
        g.setClip(0, 0, instance.getWidth(), instance.getHeight());
        g.drawImage(this.otherBgImage, (screenW - this.otherBgImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
        
        for(int i = 0; i < topCards; ++i) {
            // The top fan is centred by its total width, which is one card plus (n - 1) steps of
            // 1/12 card. For 13 cards 24 wide on a 176 screen: (176 - 24 - 24) / 2 = 64.
            g.drawImage(this.cardImage, (screenW - this.cardImage.getWidth() - (topCards - 1) * this.cardImage.getWidth() / 12) / 2 + 
                       i * this.cardImage.getWidth() / 12, cardOffset, Graphics.TOP | Graphics.LEFT);
        }
        
        // Right player
        int rightCards = this.session.rightSeat.remaining;
        g.setClip(0, 0, instance.getWidth(), instance.getHeight());
        this.drawText(4, g, Messages.playerNames[2], 
            screenW - this.otherBgImage.getWidth() + (this.otherBgImage.getWidth() - this.cardFont.stringWidth(Messages.playerNames[2])) / 2, 
            (screenH - this.otherBgImage.getHeight()) / 2 + cardOffset - this.cardFont.lineHeight);
        
        g.setClip(0, 0, instance.getWidth(), instance.getHeight());
        g.drawImage(this.otherBgImage, screenW - this.otherBgImage.getWidth(), 
                   (screenH - this.otherBgImage.getHeight()) / 2 + cardOffset, Graphics.TOP | Graphics.LEFT);
        
        for(int i = 0; i < rightCards; ++i) {
            // The right fan mirrors the left one, so the last card ends one third of a card from
            // the right edge. For 13 cards 24 wide on 176: the first starts at 120 and the last
            // ends at 168.
            g.drawImage(this.cardImage, screenW - this.cardImage.getWidth() - this.cardImage.getWidth() / 3 - 
                       (rightCards - 1) * this.cardImage.getWidth() / 12 + i * this.cardImage.getWidth() / 12, 
                       cardOffset + (screenH - this.cardImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draw all players' hand cards face up
     */
    private void drawHandCards(Graphics g) {
        // Used during the round-end reveal to show every seat's won cards face up, each two thirds
        // of a card width apart. A card width of 15 gives a spacing of 10.
        int screenW = this.getWidth();
        int screenH = this.getHeight() - this.margin * 2;
        
        int handSize = this.session.leftSeat.wonCards.size();
        int cardSpacing = this.cardWidth * 2 / 3;
        
        try {
            int cardOffset = this.cardImage.getHeight() / 5;
            // handLeft is updated from the player's won cards, but the bottom row below is placed
            // with its own local value.
            this.handLeft = (this.screenWidth - this.session.yourSeat.wonCards.size() * this.cardImage.getWidth() * 2 / 3) / 2;
            
            g.setClip(0, 0, screenW, instance.getHeight());
            
            // Left player cards
            for(int i = 0; i < handSize; ++i) {
                g.drawImage(this.getCardImage((Card) this.session.leftSeat.wonCards.elementAt(i)), 
                           this.cardImage.getWidth() / 5 + i * cardSpacing, 
                           cardOffset + (screenH - this.cardImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            
            // Top player cards
            handSize = this.session.upSeat.wonCards.size();
            for(int i = 0; i < handSize; ++i) {
                g.drawImage(this.getCardImage((Card) this.session.upSeat.wonCards.elementAt(i)), 
                           (screenW - handSize * cardSpacing) / 2 + i * cardSpacing, cardOffset, Graphics.TOP | Graphics.LEFT);
            }
            
            // Right player cards
            handSize = this.session.rightSeat.wonCards.size();
            for(int i = 0; i < handSize; ++i) {
                g.drawImage(this.getCardImage((Card) this.session.rightSeat.wonCards.elementAt(i)), 
                           screenW - this.cardImage.getWidth() - this.cardImage.getWidth() / 3 - 
                           (handSize - 1) * cardSpacing + i * cardSpacing, 
                           cardOffset + (screenH - this.cardImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
            
            // Bottom player cards (current player)
            int handWidth = (this.screenWidth - this.session.yourSeat.wonCards.size() * this.cardImage.getWidth() * 2 / 3) / 2;
            
            // The player's won cards sit on the raised hand row, centred like the hand.
            for(int i = 0; i < this.session.yourSeat.wonCards.size(); ++i) {
                g.drawImage(this.getCardImage((Card) this.session.yourSeat.wonCards.elementAt(i)), 
                           handWidth + cardSpacing * i, this.handRaisedY, Graphics.TOP | Graphics.LEFT);
            }
        } catch(Exception e) {}
    }

    /**
     * Draw the player's hand and the cards played in the current trick
     */
    private void drawTrickCards(Graphics g) {
        // Hand cards overlap more tightly here, at five eighths of a card width. For 13 cards 16
        // wide on 176: 13 * 16 * 5 / 8 = 130, so the hand starts at 23.
        int screenW = instance.getWidth();
        int screenH = instance.getHeight() - this.margin * 2;
        
        int cardSpacing = this.cardWidth * 5 / 8;
        this.handLeft = (this.screenWidth - this.handCards.size() * this.cardImage.getWidth() * 5 / 8) / 2;
        
        // Draw player hand background
        g.drawImage(this.cardBgImage, (screenW - this.cardBgImage.getWidth()) / 2, 
                   this.restHighlightY + this.cardImage.getHeight() / 2 - this.cardBgImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        
        g.setClip(0, 0, screenW, instance.getHeight());
        
        // Draw player's hand cards
        for(int i = 0; i < this.handCards.size(); ++i) {
            // The cursor card gets a red box two pixels larger all round, drawn behind it, at the
            // resting or raised height. A raised cursor card is hidden while hideSelected is set.
            if(this.selectedCard == i) {
                if(!this.selectedHand.contains(this.handCards.elementAt(this.selectedCard))) {
                    g.setColor(255, 0, 0);
                    g.fillRect(this.handLeft - 2 + cardSpacing * this.selectedCard, this.restHighlightY, 
                             this.highlightWidth, this.highlightHeight);
                    g.setClip(0, 0, screenW, instance.getHeight());
                    g.drawImage(this.getCardImage((Card) this.handCards.elementAt(this.selectedCard)), 
                               this.handLeft + cardSpacing * this.selectedCard, this.handRestY, Graphics.TOP | Graphics.LEFT);
                } else if(!this.hideSelected) {
                    g.setColor(255, 0, 0);
                    g.fillRect(this.handLeft - 2 + cardSpacing * this.selectedCard, this.raisedHighlightY, 
                             this.highlightWidth, this.highlightHeight);
                    g.setClip(0, 0, screenW, instance.getHeight());
                    g.drawImage(this.getCardImage((Card) this.handCards.elementAt(this.selectedCard)), 
                               this.handLeft + cardSpacing * this.selectedCard, this.handRaisedY, Graphics.TOP | Graphics.LEFT);
                }
            } else if(this.handCards.size() == 0) {
                // Do nothing
            } else if(!this.selectedHand.contains(this.handCards.elementAt(i))) {
                g.setClip(0, 0, screenW, instance.getHeight());
                g.drawImage(this.getCardImage((Card) this.handCards.elementAt(i)), 
                           this.handLeft + cardSpacing * i, this.handRestY, Graphics.TOP | Graphics.LEFT);
            } else if(!this.hideSelected) {
                g.setClip(0, 0, screenW, instance.getHeight());
                g.drawImage(this.getCardImage((Card) this.handCards.elementAt(i)), 
                           this.handLeft + cardSpacing * i, this.handRaisedY, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // Draw trick area background
        int trickW = this.cardImage.getWidth() * 4 / 3;
        // The trick area is 4/3 of a card in each direction, centred in the height above the
        // margins. The four played cards are placed around its edges.
        int trickH = this.cardImage.getHeight() * 4 / 3;
        int trickX = (screenW - trickW) / 2;
        int trickY = (screenH - trickH) / 2;
        
        if(!this.session.gameStarted) {
            // The pass button sheet is 2 columns by 3 rows. Column 1 shows when three cards are
            // chosen, and the row comes from passDirection.
            this.drawClippedImage(g, this.passImage, 
                                (this.screenWidth - this.passImage.getWidth() / 2) / 2, 
                                screenH - 2 * this.cardImage.getHeight(), 
                                this.passImage.getWidth() / 2, this.passImage.getHeight() / 3, 
                                (this.selectedHand.size() == 3 ? 1 : 0) * this.passImage.getWidth() / 2, 
                                this.passDirection * this.passImage.getHeight() / 3);
        } else if(this.session.advanceRequested) {
            // While the session waits to advance, an OK button is drawn in place of the pass
            // button. During normal play the play background is drawn instead.
            this.drawClippedImage(g, this.okImage, (this.screenWidth - this.okImage.getWidth()) / 2, 
                                screenH - 2 * this.cardImage.getHeight(), 
                                this.okImage.getWidth(), this.okImage.getHeight(), 0, 0);
        } else {
            g.drawImage(this.playBgImage, (screenW - this.playBgImage.getWidth()) / 2, 
                       trickY + trickH / 2 - this.playBgImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
        
        // Draw cards played this turn
        for(int i = 0; i < this.playedThisTurn.size(); ++i) {
            // While phase is -2 or 0 and frameCounter is 0 to 10, the played card slides from the
            // raised hand row toward the trick. With a raised row at 176 and a target of 120,
            // frame 5 draws at 176 - 56 * 5 / 10 = 148.
            if((this.session.phase == -2 || this.session.phase == 0) && this.frameCounter <= 10 && this.frameCounter >= 0) {
                g.drawImage(this.getCardImage((Card) this.playedThisTurn.elementAt(i)), 
                           trickX + trickW / 2 - this.cardImage.getWidth() / 2, 
                           this.handRaisedY - (this.handRaisedY - (trickY + trickH / 2 + this.cardImage.getHeight() / 2)) * this.frameCounter / 10, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.getCardImage((Card) this.playedThisTurn.elementAt(i)), 
                           trickX + trickW / 2 - this.cardImage.getWidth() / 2, 
                           trickY + trickH / 3 + this.cardImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // hideSelected lasts only until the session's phase moves past the player's turn.
        if(this.session.phase != 0) {
            this.hideSelected = false;
        }
        
        // Draw trick cards from each player
        // Left player trick cards
        for(int i = 0; i < this.session.leftTrick.size(); ++i) {
            // In phase 1 the left card slides from the middle of the left zone to the left edge of
            // the trick area over frames 0 to 10.
            if(this.session.phase == 1 && this.frameCounter <= 10 && this.frameCounter >= 0) {
                g.drawImage(this.getCardImage((Card) this.session.leftTrick.elementAt(i)), 
                           this.otherBgImage.getWidth() / 2 + (trickX - this.cardImage.getWidth() / 2 - this.otherBgImage.getWidth() / 2) * this.frameCounter / 10, 
                           trickY + trickH / 2 - this.cardImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.getCardImage((Card) this.session.leftTrick.elementAt(i)), 
                           trickX - this.cardImage.getWidth() / 2, 
                           trickY + trickH / 2 - this.cardImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // Top player trick cards
        for(int i = 0; i < this.session.upTrick.size(); ++i) {
            // In phase 2 the top card slides down from the middle of the top zone to the top edge
            // of the trick area.
            if(this.session.phase == 2 && this.frameCounter <= 10 && this.frameCounter >= 0) {
                g.drawImage(this.getCardImage((Card) this.session.upTrick.elementAt(i)), 
                           trickX + trickW / 2 - this.cardImage.getWidth() / 2, 
                           this.otherBgImage.getHeight() / 2 + (trickY - this.cardImage.getHeight() / 2 - this.otherBgImage.getHeight() / 2) * this.frameCounter / 10, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.getCardImage((Card) this.session.upTrick.elementAt(i)), 
                           trickX + trickW / 2 - this.cardImage.getWidth() / 2, 
                           trickY - this.cardImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        // Right player trick cards
        for(int i = 0; i < this.session.rightTrick.size(); ++i) {
            // In phase 3 the right card slides leftward from the right zone to the right edge of
            // the trick area.
            if(this.session.phase == 3 && this.frameCounter <= 10 && this.frameCounter >= 0) {
                g.drawImage(this.getCardImage((Card) this.session.rightTrick.elementAt(i)), 
                           screenW - this.otherBgImage.getWidth() - (screenW - this.otherBgImage.getWidth() - (trickX + trickW - this.cardImage.getWidth() / 2)) * this.frameCounter / 10, 
                           trickY + trickH / 2 - this.cardImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.getCardImage((Card) this.session.rightTrick.elementAt(i)), 
                           trickX + trickW - this.cardImage.getWidth() / 2, 
                           trickY + trickH / 2 - this.cardImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draw turn indicator pointer
     */
    private void drawTurnPointer(Graphics g) {
        // No pointer is drawn once all four table slots hold a card.
        if(this.session.tableCards[0] != null && this.session.tableCards[1] != null && 
           this.session.tableCards[2] != null && this.session.tableCards[3] != null) {
            return;
        }
        
        int pointerW, pointerH, pointerX, pointerY;
        
        int trickW;
        int trickH;
        int trickX;
        int trickY;
        
        // The pointer sheet holds four frames side by side at x offsets 0, 11, 24 and 35: two of
        // 11x13 and two of 13x11. The phase picks one frame and its position next to that seat.
        switch(this.session.phase) {
            case 0: // Bottom player's turn
                pointerX = this.screenWidth / 2 - 5;
                pointerY = this.screenHeight - this.margin * 2 - this.cardImage.getHeight() * 3 / 2;
                
                this.drawClippedImage(g, this.pointerImage, pointerX, pointerY, 11, 13, 0, 0);
                // On the player's turn, YOUR TURN is centred below the pointer using the fixed
                // character width.
                this.drawText(4, g, "YOUR TURN", 
                            (this.screenWidth - "YOUR TURN".length() * this.cardFont.charWidth) / 2, 
                            pointerY + this.cardFont.lineHeight);
                break;
                
            case 1: // Left player's turn
                pointerW = this.cardImage.getWidth() * 4 / 3;
                pointerH = this.cardImage.getHeight() * 4 / 3;
                pointerX = (this.screenWidth - pointerW) / 2;
                pointerY = (this.screenHeight - this.margin * 2 - pointerH) / 2;
                
                this.drawClippedImage(g, this.pointerImage, pointerX - this.cardImage.getWidth(), 
                                    (this.screenHeight - this.margin * 2) / 2, 13, 11, 11, 0);
                break;
                
            case 2: // Top player's turn
                pointerW = this.cardImage.getWidth() * 4 / 3;
                pointerH = this.cardImage.getHeight() * 4 / 3;
                pointerX = (this.screenWidth - pointerW) / 2;
                pointerY = (this.screenHeight - this.margin * 2 - pointerH) / 2;
                
                this.drawClippedImage(g, this.pointerImage, this.screenWidth / 2 - 5, 
                                    pointerY - this.cardImage.getWidth(), 11, 13, 24, 0);
                break;
                
            case 3: // Right player's turn
                trickW = this.cardImage.getWidth() * 4 / 3;
                trickH = this.cardImage.getHeight() * 4 / 3;
                trickX = (this.screenWidth - trickW) / 2;
                trickY = (this.screenHeight - this.margin * 2 - trickH) / 2;
                
                this.drawClippedImage(g, this.pointerImage, trickX + trickW + this.cardImage.getWidth(), 
                                    (this.screenHeight - this.margin * 2) / 2, 13, 11, 35, 0);
        }
    }

    /**
     * Clear screen with black background
     */
    private void clearScreen(Graphics g) {
        // The super sizes are used so the whole display is blackened even when the menu image,
        // which sets the overridden sizes, is smaller.
        g.setClip(0, 0, super.getWidth(), super.getHeight());
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, super.getWidth(), super.getHeight());
    }

    /**
     * Draw clipped portion of image
     */
    public static void drawClippedImage(Graphics g, Image image, int x, int y, int width, int height, int offsetX, int offsetY) {
        // The clip is set to the destination rectangle and the whole image is drawn shifted, so
        // only the sheet region at (offsetX, offsetY) shows. The clip stays set afterwards, which
        // is why later drawing resets it.
        g.setClip(x, y, width, height);
        g.drawImage(image, x - offsetX, y - offsetY, 0);
    }

    /**
     * Select cards for passing
     */
    public final void selectCards(int[] indices) {
        // Takes three hand positions, refreshes handCards from the session's hand (only when it is
        // non-empty), and raises those three cards. indices must hold at least three positions
        // valid in the refreshed hand.
        if(this.handCards.size() > 0) {
            this.handCards.removeAllElements();
            
            for(int i = 0; i < this.session.yourHand.cards.size(); ++i) {
                this.handCards.addElement(this.session.yourHand.cards.elementAt(i));
            }
        }
        
        if(this.selectedHand.size() > 0) {
            this.selectedHand.removeAllElements();
        }
        
        for(int i = 0; i < 3; ++i) {
            this.selectedHand.addElement(this.handCards.elementAt(indices[i]));
        }
    }

    /**
     * Get screen width
     */
    public final int getWidth() {
        // Once menu.png is loaded, its size stands in for the canvas size in all layout. Before
        // that, the real canvas size is used.
        return this.menuBackground != null ? this.menuBackground.getWidth() : super.getWidth();
    }

    /**
     * Get screen height
     */
    public final int getHeight() {
        return this.menuBackground != null ? this.menuBackground.getHeight() : super.getHeight();
    }

    /**
     * Set keys blocked state
     */
    public static boolean setKeysBlocked(HeartsScreen screen, boolean blocked) {
        // Static so the anonymous splash task can set the private field. It returns the value it
        // stored.
        screen.keysBlocked = blocked;
        return blocked;
    }
}
