/*
 * Runs the server side of a six-colour hexagonal tile game for up to four seats. It keeps the
 * 15x15 board, each seat's six-slot hand, the shuffled draw pile and per-colour scores, and
 * broadcasts them to clients as Data messages. spielStart rebuilds the board through initGame,
 * starts the first round and deals through los. Client actions arrive through doAnswer as packed
 * integers, and execAction decodes them. A placement goes through setzeStein, which checks the
 * cells, writes both colours, scores them with wertung and grants bonus turns; the seat then draws
 * or swaps, and weiter either starts the next round or calls spielEnde, which ranks seats by their
 * sorted colour scores.
 */
package de.nornelin.game;

import de.nornelin.game.ki.AxioKi;
import de.nornelin.game.ki.KiRunner;
import de.nornelin.game.ki.axiomodel.board.NodePositionPool;
import de.nornelin.gen.IntVector;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.AXIOBSWWeb;
import de.nornelin.server.Data;
import de.nornelin.server.GameReceiver;
import de.nornelin.server.Pkg;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;
import de.nornelin.server.SpielOption;

import java.io.Serializable;

public class AxioHexaInformer extends SpielInformer implements Serializable, AxioKi.AxioKiInformationProvider {
    static final int colors = 6;
    /**
     * Margin trimmed from every edge of the hexagon, indexed by anzMitSpieler: two cells for one
     * or two seats, one for three and none for four, so fewer seats play on a smaller board.
     */
    static final int[] feldStart = {0, 2, 2, 1, 0};
    static final int cols = 15;
    static final int genialId = 78;

    public static final int limit = 13;
    static final int rows = 15;
    static final long serialVersionUID = -4534427747481540175L;
    /**
     * The six neighbour offsets as {z change, s change} on feld[z][s]; direction r of a tile
     * points from its first cell to its second.
     */
    static final int[][] nachbarn = {{0, 1}, {1, 0}, {1, -1}, {0, -1}, {-1, 0}, {-1, 1}};
    /**
     * For each column s, the lowest z on the hexagon; ende holds the highest and reihenlaenge the
     * count between them, e.g. s = 0 spans z 7..14, eight cells.
     */
    static final int[] anfang = {7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0};
    static final int[] ende = {14, 14, 14, 14, 14, 14, 14, 14, 13, 12, 11, 10, 9, 8, 7};
    static final int[] reihenlaenge = {8, 9, 10, 11, 12, 13, 14, 15, 14, 13, 12, 11, 10, 9, 8};
    private final NodePositionPool nodePositionPool = new NodePositionPool(rows, cols);
    /**
     * Per-seat AI objects and flags; execAction reads them to queue events for AI seats that need
     * to answer.
     */
    public AxioKi[] kiPlayer = new AxioKi[4];
    public boolean[] isKi = {false, false, false, false};
    public boolean hasKi = false;
    /**
     * Transient, so the runner is not serialized with the informer; reset and spielEnde stop it
     * and set it to null.
     */
    public transient KiRunner kirun = null;
    boolean quit = false;
    boolean team = false;
    boolean firstMove = true;
    /**
     * Counts initRound calls since initGame; firstMove stays true until it exceeds the seat count.
     */
    int round = 0;
    /**
     * 0 waits for a placement, 1 waits for the draw-or-swap choice, and 2 and 7 are set when the
     * game ends.
     */
    int phase = 0;
    /**
     * Bonus placements still owed to the current seat, earned by completing a colour at 18 or 36
     * and cleared by initRound.
     */
    int moreTurns = 0;
    /**
     * Indexed [seat][colour - 1]; in team play rows 2 and 3 mirror rows 0 and 1.
     */
    int[][] points;
    /**
     * Board cells holding colours 1..6, with 0 meaning empty.
     */
    byte[][] feld;
    /**
     * Tile codes per seat and slot, first colour in the low nibble and second in the high nibble;
     * 0 marks an empty slot.
     */
    byte[][] hand;
    IntVector stapel;
    /**
     * Encoded coordinates of start fields not yet claimed by an opening placement.
     */
    IntVector startFelder;
    /**
     * z, s, direction, tile code and seat of the latest placement, sent to clients by
     * sendLastMove.
     */
    int[] lastSet;
    /**
     * Encoded cells counted by the latest wertung call, sent along with lastSet.
     */
    IntVector gewertet;
    private int lastPlayer;
    /**
     * Per-seat bonus statistics: bonuses in the current turn, the largest such run, and the total.
     */
    int[] moreTurnsCurrent;
    int[] moreTurnsMax;
    int[] moreTurnsSum;
    private EinfachGenialInformerListener listener = null;

    /**
     * Allocates state for four seats and six colours and registers both game options; the
     * moreTurns arrays are sized later in initGame, once the seat count is known.
     */
    public AxioHexaInformer() {
        points = new int[4][6];
        feld = new byte[15][15];
        hand = new byte[4][6];
        stapel = new IntVector(100);
        startFelder = new IntVector(6);
        lastSet = new int[5];
        gewertet = new IntVector();
        SpielOption autostart = new SpielOption("asyncautostart", "", "Startet ein asynchrones Spiel automatisch.");
        addOption(autostart);
        SpielOption opt = new SpielOption("team", "", "Teamspiel 2 gegen 2");
        addOption(opt);
    }

    public NodePositionPool getNodePositionPool() {
        return nodePositionPool;
    }

    public byte[][] getFeld() {
        return feld;
    }

    public byte[][] getHand() {
        return hand;
    }

    /**
     * Empties every seat slot, then rebuilds the board and pile with initGame.
     */
    public void construct(int port) {
        super.construct(port);
        for (int i = 0; i < spieler.length; ++i) {
            this.spieler[i] = null;
        }

        this.initGame();
    }

    public int getEloModifier() {
        return 30;
    }

    public int getSpielID() {
        // Reports 79 while a one-seat game is running, otherwise genialId.
        return this.anzMitSpieler == 1 && this.laufendesSpiel ? 79 : genialId;
    }

    public String getSpielClient() {
        return "EinfachGenialBoard";
    }

    /**
     * Steps to the next seat and wraps to 0 after the last; from -1 it yields 0, which is how the
     * first initRound after reset picks seat 0.
     */
    public int nexter(int x) {
        return ++x == this.anzMitSpieler ? 0 : x;
    }

    public int prev(int x) {
        return --x == -1 ? this.anzMitSpieler - 1 : x;
    }

    public int getMinMaxPlayer() {
        return 65540;
    }

    public void spielStart() {
        // initGame must run after the seat count is fixed, because it sizes the moreTurns arrays
        // by anzMitSpieler, and before los, because it refills and shuffles the pile that los
        // deals from.
        this.initGame();
        // Team scoring is used only with exactly four seats, pairing seats 0 with 2 and 1 with 3.
        if (this.isOptionEnabled("team") && this.anzMitSpieler == 4) {
            this.team = true;
        } else {
            this.team = false;
        }

        this.initRound();
        this.phase = 0;
        super.spielStart();
        this.los();
        this.sendComplete();
    }

    /**
     * Drops all AI state, zeroes the seat count so initGame sizes the per-seat bonus arrays to
     * length 0, and sets currentPlayer to -1 so the next initRound moves to seat 0.
     */
    public void reset() {
        this.isKi = new boolean[4];
        this.kiPlayer = new AxioKi[4];
        this.hasKi = false;
        if (this.kirun != null) {
            this.kirun.stop();
            this.kirun = null;
        }

        this.anzMitSpieler = 0;
        this.initGame();
        this.currentPlayer = -1;
        super.reset();
    }

    /**
     * Ranks seats by their six colour scores sorted ascending and compared lexicographically: the
     * weakest colour decides first, and ties fall through to the next weakest.
     */
    public void spielEnde() {
        this.phase = 7;
        this.stopKI();
        int[] platz = new int[this.anzMitSpieler];
        int[] punkte = new int[this.anzMitSpieler];
        int[][] endPoints = new int[this.anzMitSpieler][6];

        int s;
        for (s = 0; s < this.anzMitSpieler; ++s) {
            for (int u = 0; u < 6; ++u) {
                endPoints[s][u] = this.points[s][u];
            }
        }

        // Sorts each seat's copy ascending, so points keeps its colour order.
        for (s = 0; s < this.anzMitSpieler; ++s) {
            for (int u = 0; u < 6; ++u) {
                for (int v = u + 1; v < 6; ++v) {
                    if (endPoints[s][v] < endPoints[s][u]) {
                        int h = endPoints[s][v];
                        endPoints[s][v] = endPoints[s][u];
                        endPoints[s][u] = h;
                    }
                }
            }
        }

        int u;
        // punkte gets each seat's weakest colour score, and every seat starts in place 1.
        for (u = 0; u < this.anzMitSpieler; ++u) {
            for (int i = 0; i < 6; ++i) {
                punkte[u] = endPoints[u][0];
                platz[u] = 1;
            }
        }

        // For index f, a pair that is even on the f lower values is split by the value at f, and
        // the lower seat drops one place. Example: sorted A = [5,7,...] and B = [5,9,...] tie at f
        // = 0; at f = 1, 7 < 9 gives A place 2 and B stays 1; from f = 2 on they are not even, so
        // the pair is not counted twice.
        for (int f = 0; f < 6; ++f) {
            for (u = 0; u < this.anzMitSpieler - 1; ++u) {
                for (int v = u + 1; v < this.anzMitSpieler; ++v) {
                    if (this.even(endPoints, u, v, f)) {
                        if (endPoints[u][f] < endPoints[v][f]) {
                            ++platz[u];
                        } else if (endPoints[v][f] < endPoints[u][f]) {
                            ++platz[v];
                        }
                    }
                }
            }
        }

        // Multiplayer results are stored through insertGame only when Server.port is 7670; a solo
        // game instead passes its weakest colour as the solo score and records the played game in
        // the web menu.
        if (this.anzMitSpieler > 1) {
            if (Server.port == 7670) {
                this.insertGame(genialId, punkte, platz);
            }

            this.checkAchievements(punkte, platz, endPoints, 0);
        } else {
            this.checkAchievements(punkte, platz, endPoints, endPoints[0][0]);
            ((AXIOBSWWeb) MenuMaster.bswWeb).addPlayedGame(true, endPoints[0]);
        }

        this.sendBoard();
        this.sendEnd(platz);
        int i;
        // AI players are told the game finished only when a listener is set.
        if (this.listener != null) {
            this.listener.acceptRanking(platz);

            for (i = 0; i < this.kiPlayer.length; ++i) {
                if (this.kiPlayer[i] != null) {
                    this.kiPlayer[i].gameFinished();
                }
            }
        }

        if (Server.port != 7670) {
            for (i = 0; i < this.anzMitSpieler; ++i) {
                this.sendString(Pkg.GAMES.f("-- Ende: \u00c2\u00a71 hat den \u00c2\u00a72 Platz erreicht.", new Object[]{this.spielerName[i], platz[i]}));
            }
        }

        super.spielEnde();
        if (this.listener != null) {
            this.listener.spielEnde();
        }

        // -1 marks that no seat is to move.
        this.currentPlayer = -1;
    }

    private boolean isKiPlayer(int i) {
        return this.isKi[i];
    }

    private boolean areAllPlayersKi() {
        for (int i = 0; i < this.spieler.length; ++i) {
            if (this.spieler[i] != null && !this.isKi[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * For each occupied seat, rank holds the AI's type number for AI seats and the player's name
     * otherwise.
     */
    private void checkForHumanVsKiGame(int[] platz) {
        if (this.hasKi) {
            String[] rank = new String[this.spieler.length];

            for (int i = 0; i < this.spieler.length; ++i) {
                if (this.spieler[i] != null) {
                    rank[i] = this.isKiPlayer(i) ? Integer.toString(this.kiPlayer[i].typ) : this.spieler[i].getPName();
                }
            }

            if (!this.areAllPlayersKi()) {
                ;
            }
        }

    }

    public void setListener(EinfachGenialInformerListener listener) {
        this.listener = listener;
    }

    /**
     * True when rows x and y agree on their first len entries; with len 0 it is true, so at f = 0
     * spielEnde compares every pair.
     */
    public boolean even(int[][] punkte, int x, int y, int len) {
        for (int f = 0; f < len; ++f) {
            if (punkte[x][f] != punkte[y][f]) {
                return false;
            }
        }

        return true;
    }

    private void stopKI() {
        if (this.kirun != null) {
            this.kirun.stop();
        }

        this.kirun = null;
    }

    /**
     * Resets scores, hands and board, rebuilds and shuffles the pile, and puts the six start
     * colours on the board.
     */
    public void initGame() {
        int z;
        for (z = 0; z < 4; ++z) {
            for (int s = 0; s < 6; ++s) {
                this.points[z][s] = 0;
                this.hand[z][s] = 0;
            }
        }

        int s;
        for (s = 0; s < 15; ++s) {
            for (z = 0; z < 15; ++z) {
                this.feld[s][z] = 0;
            }
        }

        this.stapel.removeAllElements();

        // Every two-colour pair z < s appears six times, so 15 pairs give 90 tiles; colours 2 and
        // 5 pack to 2 | 5<<4 = 82.
        for (z = 1; z < 7; ++z) {
            for (s = z + 1; s < 7; ++s) {
                for (int r = 0; r < 6; ++r) {
                    this.stapel.addElement(z | s << 4);
                }
            }
        }

        // Each one-colour tile appears five times, adding 30 for a pile of 120.
        for (z = 1; z < 7; ++z) {
            for (s = 0; s < 5; ++s) {
                this.stapel.addElement(z | z << 4);
            }
        }

        this.stapel.mix(randGen);
        this.firstMove = true;
        this.round = 0;
        // The six start fields are the same cells that get pre-coloured below; since those cells
        // are taken, an opening tile cannot cover one and must lie next to it.
        this.startFelder.removeAllElements();
        this.startFelder.addElement(this.corToInt(7, 2));
        this.startFelder.addElement(this.corToInt(12, 2));
        this.startFelder.addElement(this.corToInt(12, 7));
        this.startFelder.addElement(this.corToInt(7, 12));
        this.startFelder.addElement(this.corToInt(2, 12));
        this.startFelder.addElement(this.corToInt(2, 7));
        this.feld[2][7] = 1;
        this.feld[2][12] = 6;
        this.feld[7][12] = 2;
        this.feld[12][7] = 4;
        this.feld[12][2] = 3;
        this.feld[7][2] = 5;
        // -1 marks that no placement has happened yet.
        this.lastSet[0] = -1;
        this.lastSet[1] = -1;
        this.lastSet[2] = -1;
        this.gewertet.removeAllElements();
        // Sized by the seat count at call time, so this must run after anzMitSpieler is final.
        this.moreTurnsCurrent = new int[this.anzMitSpieler];
        this.moreTurnsSum = new int[this.anzMitSpieler];
        this.moreTurnsMax = new int[this.anzMitSpieler];
    }

    public void initRound() {
        // currentPlayer is -1 before the first round, so there is no seat whose bonus run needs
        // clearing.
        if (this.currentPlayer > -1) {
            this.moreTurnsCurrent[this.currentPlayer] = 0;
        }

        this.lastPlayer = this.currentPlayer;
        this.currentPlayer = this.nexter(this.currentPlayer);
        this.phase = 0;
        ++this.round;
        // Once every seat has had one turn, placements no longer need a start field; with three
        // seats firstMove turns false at round 4.
        if (this.round > this.anzMitSpieler) {
            this.firstMove = false;
        }

        this.moreTurns = 0;
    }

    public void los() {
        // A solo game holds one tile in slot 0; otherwise each seat is dealt six tiles in seat
        // order from the front of the pile.
        if (this.anzMitSpieler == 1) {
            this.hand[0][0] = (byte) this.stapel.removeFirst();
        } else {
            for (int s = 0; s < this.anzMitSpieler; ++s) {
                for (int r = 0; r < 6; ++r) {
                    byte n = (byte) this.stapel.removeFirst();
                    this.hand[s][r] = n;
                }
            }
        }

    }

    /**
     * Packs x into bits 10 and up and y into the low ten bits, e.g. (7, 2) gives 7*1024 + 2 =
     * 7170; intToCor reverses this as long as y stays below 1024.
     */
    int corToInt(int x, int y) {
        return (x << 10) + y;
    }

    int corToInt(int[] a) {
        return a[1] + (a[0] << 10);
    }

    int[] intToCor(int a) {
        int[] ret = new int[2];
        ret[1] = a & 1023;
        ret[0] = a >> 10;
        return ret;
    }

    /**
     * True when the current seat reached the target in all six colours, or when no two adjacent
     * empty cells remain for any tile.
     */
    public boolean ende() {
        boolean end = true;
        // The target is 18 per colour, or 36 for solo or team play, matching the caps in
        // setzeStein.
        int ziel = 18;
        if (this.anzMitSpieler == 1 || this.team) {
            ziel = 36;
        }

        for (int i = 0; i < 6; ++i) {
            if (this.points[this.currentPlayer][i] < ziel) {
                end = false;
            }
        }

        if (!end) {
            // Any empty cell with an empty neighbour still fits a tile, so the game goes on.
            for (int zi = 0; zi < 15; ++zi) {
                for (int s = 0; s < 15; ++s) {
                    if (this.imFeld(zi, s) && this.feld[zi][s] == 0) {
                        for (int r = 0; r < 6; ++r) {
                            if (this.imFeld(zi + nachbarn[r][0], s + nachbarn[r][1]) && this.feld[zi + nachbarn[r][0]][s + nachbarn[r][1]] == 0) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    public void weiter() {
        if (!this.ende()) {
            this.initRound();
        } else {
            this.spielEnde();
        }

    }

    /**
     * The s bounds are tested first, so anfang[s] and ende[s] are read only for valid s; the z
     * bounds then keep z inside 0..14, which lets callers index feld after this check. With two
     * seats (margin 2), s = 2 allows z 7..12, so start cell (7, 2) is on the board.
     */
    public boolean imFeld(int z, int s) {
        return s >= feldStart[this.anzMitSpieler] && s < 15 - feldStart[this.anzMitSpieler] && z >= anfang[s] + feldStart[this.anzMitSpieler] && z <= ende[s] - feldStart[this.anzMitSpieler];
    }

    public boolean feldLeer(int x, int y) {
        return this.imFeld(x, y) && this.feld[x][y] == 0;
    }

    /**
     * Checks the six neighbours of each tile cell, skipping the tile's other half, and returns the
     * encoded coordinate of the first unclaimed start field found, or -1.
     */
    public int startFeld(int[][] feld2) {
        int[] ret = new int[2];

        for (int k = 0; k < 2; ++k) {
            for (int r = 0; r < 6; ++r) {
                ret[0] = feld2[k][0] + nachbarn[r][0];
                ret[1] = feld2[k][1] + nachbarn[r][1];
                if ((ret[0] != feld2[k ^ 1][0] || ret[1] != feld2[k ^ 1][1]) && this.imFeld(ret[0], ret[1]) && this.startFelder.contains(this.corToInt(ret))) {
                    return this.corToInt(ret);
                }
            }
        }

        return -1;
    }

    /**
     * Places the tile from slot p of seat sp with its first colour at (z, s) and its second on
     * neighbour r, then scores it. Returns false without changing state when an index is out of
     * range, a solo seat picks a slot other than 0, a cell is off the board or taken, or an
     * opening tile touches no free start field.
     */
    public boolean setzeStein(int sp, int p, int z, int s, int r) {
        if (sp < 0 || sp >= this.hand.length || p < 0 || p >= this.hand[sp].length || r < 0 || r >= nachbarn.length) {
            return false;
        }

        int nz = z + nachbarn[r][0];
        int ns = s + nachbarn[r][1];
        int stein = this.hand[sp][p];
        int[][] data = new int[2][2];
        data[0][0] = z;
        data[0][1] = s;
        data[1][0] = nz;
        data[1][1] = ns;
        int start = -1;
        if (this.anzMitSpieler == 1 && p > 0) {
            return false;
        } else if (this.imFeld(z, s) && this.feld[z][s] <= 0 && this.imFeld(nz, ns) && this.feld[nz][ns] <= 0) {
            if (this.firstMove) {
                start = this.startFeld(data);
                if (start == -1) {
                    return false;
                }
            }

            // gewertet is cleared so that wertung collects only the cells of this move.
            this.lastSet[0] = z;
            this.lastSet[1] = s;
            this.lastSet[2] = r;
            this.lastSet[3] = stein;
            this.lastSet[4] = sp;
            this.gewertet.removeAllElements();
            // Low nibble goes to the first cell and high nibble to the neighbour, matching the
            // pile encoding.
            this.feld[z][s] = (byte) (stein & 15);
            this.feld[nz][ns] = (byte) (stein >> 4);
            this.hand[sp][p] = 0;
            if (this.firstMove) {
                // Removing the claimed start field keeps two opening tiles from using the same
                // one.
                this.startFelder.removeElement(start);
            }

            this.sendSound("einfachGenialSound", 1);
            int[] newPoints = this.wertung(sp, data);
            // mover keeps the real seat for bonus statistics, while in team play sp becomes team
            // row 0 or 1 for scoring.
            int mover = sp;
            if (this.team) {
                sp %= 2;
            }

            // Each colour fills to 18 and is clamped there; only solo or team play continues to a
            // cap of 36. Example: 16 plus 4 new points becomes 18 and earns a bonus turn, while at
            // 18 in a two-seat game further points are dropped.
            for (int i = 0; i < 6; ++i) {
                boolean set = false;
                if (newPoints[i] > 0) {
                    if (this.points[sp][i] < 18) {
                        this.points[sp][i] += newPoints[i];
                        set = true;
                        if (this.points[sp][i] > 18) {
                            this.points[sp][i] = 18;
                        }
                    } else if ((this.team || this.anzMitSpieler == 1) && this.points[sp][i] < 36) {
                        this.points[sp][i] += newPoints[i];
                        set = true;
                        if (this.points[sp][i] > 36) {
                            this.points[sp][i] = 36;
                        }
                    }

                    // A bonus goes only to a multiplayer move that lands a colour on 18 or 36, and
                    // the clamp makes any overshoot land there.
                    if (set && this.anzMitSpieler > 1 && (this.points[sp][i] == 18 || this.points[sp][i] == 36)) {
                        ++this.moreTurns;
                        ++this.moreTurnsCurrent[mover];
                        ++this.moreTurnsSum[mover];
                        if (this.moreTurnsCurrent[mover] > this.moreTurnsMax[mover]) {
                            this.moreTurnsMax[mover] = this.moreTurnsCurrent[mover];
                        }

                        // The bonus notice is sent only when the mover still holds tiles and the
                        // game is not over; sendBonus receives the colour index i here.
                        if (this.hasCards(mover) && !this.ende()) {
                            this.sendSound("einfachGenialSound", 2);
                            this.sendBonus(i, 1);
                        }
                    }
                }
            }

            // The partner row sp + 2 gets a copy, so both seats of a team show the same scores.
            if (this.team) {
                for (int i = 0; i < 6; ++i) {
                    this.points[sp + 2][i] = this.points[sp][i];
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * For each of the two new cells, walks outward in every direction except toward the other half
     * and counts consecutive cells of the same colour; each adds one point to that colour.
     * Example: a colour-3 cell with two colour-3 cells in a line beyond it adds 2 to ret[2]. The
     * parameter holds the tile's two coordinates, while this.feld is the board.
     */
    public int[] wertung(int sp, int[][] feld) {
        int[] ret = new int[6];
        int[] a = new int[2];

        for (int k = 0; k < 2; ++k) {
            int art = this.feld[feld[k][0]][feld[k][1]];

            for (int r = 0; r < 6; ++r) {
                a[0] = feld[k][0] + nachbarn[r][0];
                a[1] = feld[k][1] + nachbarn[r][1];
                if (a[0] != feld[k ^ 1][0] || a[1] != feld[k ^ 1][1]) {
                    while (this.imFeld(a[0], a[1]) && this.feld[a[0]][a[1]] == art) {
                        ++ret[art - 1];
                        // Stored with s in the upper bits and z in the low bits, the reverse of
                        // the order corToInt(ret) uses in startFeld.
                        this.gewertet.addElement(this.corToInt(a[1], a[0]));
                        a[0] += nachbarn[r][0];
                        a[1] += nachbarn[r][1];
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Fills every empty slot of the seat from the front of the pile, or only slot 0 in solo play,
     * and returns true in every case.
     */
    public boolean nachziehen(int curPl) {
        if (this.anzMitSpieler == 1) {
            this.hand[0][0] = (byte) this.stapel.removeFirst();
        } else {
            for (int s = 0; s < 6; ++s) {
                if (this.hand[curPl][s] == 0) {
                    byte n = (byte) this.stapel.removeFirst();
                    this.hand[curPl][s] = n;
                }
            }
        }

        return true;
    }

    /**
     * Tile codes are at most 6 | 6<<4 = 102, so they stay positive as bytes and > 0 marks an
     * occupied slot.
     */
    public boolean hasCards(int curPl) {
        for (int i = 0; i < 6; ++i) {
            if (this.hand[curPl][i] > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * A swap is allowed only when no tile in hand carries any of the seat's weakest colours, and
     * solo play never swaps. Example: scores [3,5,3,8,9,9] give minimum 3 and weakest colours 1
     * and 3, so any tile holding 1 or 3 in either half blocks the swap.
     */
    public boolean tauschbar(int curPl) {
        if (this.anzMitSpieler == 1) {
            return false;
        } else {
            int[] vello = new int[7];
            // 40 is above every reachable score, which is at most 36, so the first colour lowers
            // it.
            int v = 40;
            int vi = 0;

            int s;
            for (s = 0; s < 6; ++s) {
                if (this.points[curPl][s] < v) {
                    v = this.points[curPl][s];
                }
            }

            for (s = 0; s < 6; ++s) {
                if (this.points[curPl][s] == v) {
                    vello[vi++] = s + 1;
                }
            }

            for (s = 0; s < 6; ++s) {
                if (this.hand[curPl][s] > 0) {
                    for (int i = 0; i < vi; ++i) {
                        if ((this.hand[curPl][s] & 15) == vello[i] || this.hand[curPl][s] >> 4 == vello[i]) {
                            return false;
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * New tiles are drawn before the old ones go back, so the seat cannot redraw its own tiles;
     * the old tiles are added to the end of the pile, which is then shuffled.
     */
    public boolean tauschen(int curPl) {
        if (!this.tauschbar(curPl)) {
            return false;
        } else {
            int[] tmp = new int[5];
            int ti = 0;

            for (int s = 0; s < 6; ++s) {
                if (this.hand[curPl][s] > 0) {
                    tmp[ti++] = this.hand[curPl][s];
                }

                this.hand[curPl][s] = (byte) this.stapel.removeFirst();
            }

            // The new hand is sent only when the seat index is valid and occupied.
            if (curPl > -1 && curPl < this.spieler.length && this.spieler[curPl] != null && this.hand[curPl] != null) {
                this.sendTausch(this.spieler[curPl], this.hand[curPl]);
            }

            for (int i = 0; i < 5; ++i) {
                if (tmp[i] > 0) {
                    this.stapel.addLast(tmp[i]);
                }
            }

            this.stapel.mix(randGen);
            return true;
        }
    }

    public void doAnswer(int request, ServerThread sth, Data dat) {
        switch (request) {
            // Request 4400 from a seated client, not a spectator, carries a packed action that
            // execAction applies for the sender's seat.
            case 4400:
                if (!sth.kiebitz) {
                    System.out.println("doanswer");
                    this.execAction(sth.getPlaying(), (Integer) dat.v.elementAt(0));
                }
            default:
        }
    }

    /**
     * Decodes six-bit fields z, s, r and p from bits 0, 6, 12 and 18, and the action kind from
     * bits 28 and up: 0 places, 1 draws, 2 swaps. Example: z 7, s 3, r 2, p 1 pack to 7 + 3*64 +
     * 2*4096 + 1*262144 = 270535.
     */
    public void execAction(int curPl, int act) {
        boolean okay = false;
        int z = act & 63;
        int s = act >> 6 & 63;
        int r = act >> 12 & 63;
        int p = act >> 18 & 63;
        // Actions from a seat that is not to move change nothing, though the AI events below are
        // still queued.
        if (curPl == this.currentPlayer) {
            if (this.phase == 0 && act >> 28 == 0) {
                if (this.setzeStein(curPl, p, z, s, r)) {
                    this.phase = 1;
                    // A pending bonus with tiles left lets the seat place again in phase 0; if the
                    // game is over at that point it ends at once.
                    if (this.moreTurns > 0 && this.hasCards(curPl)) {
                        if (!this.ende()) {
                            this.phase = 0;
                            --this.moreTurns;
                        } else {
                            this.phase = 2;
                            this.moreTurns = -1;
                            this.spielEnde();
                        }

                        okay = true;
                    } else if (!this.tauschbar(curPl)) {
                        this.nachziehen(curPl);
                        okay = true;
                        this.weiter();
                    } else {
                        okay = true;
                    }

                    if (okay) {
                        this.sendLastMove();
                        this.sendBoard();
                    }
                }
            } else if (this.phase == 1) {
                if (act >> 28 == 1 && this.nachziehen(curPl)) {
                    okay = true;
                }

                if (act >> 28 == 2 && this.tauschen(curPl)) {
                    okay = true;
                    this.sendSound("einfachGenialSound", 3);
                }

                if (okay) {
                    this.weiter();
                    this.sendBoard();
                }
            }

            // A rejected action is answered with an error sound and a 4404 message to all
            // receivers.
            if (!okay) {
                this.sendSound(1);
                this.sendOk();
            }
        }

        if (!this.isKi[curPl]) {
            ;
        }

        // After each action, every AI seat that reports it needs to answer gets an event on the
        // runner.
        for (int i = 0; i < this.anzMitSpieler; ++i) {
            if (this.hasKi && this.kirun != null && this.isKi[i] && this.kiPlayer[i].needsToAnswer()) {
                this.kirun.pushEvent(i, 0);
            }
        }

    }

    public void sendBoard() {
        GameReceiver[] sta = this.getReceiverArray();

        for (int i = 0; i < sta.length; ++i) {
            this.sendBoard(sta[i]);
        }

    }

    /**
     * Flattens the board row by row, so cell [i][j] lands at i*15 + j; for example, [2][7] lands
     * at 37.
     */
    public byte[] toSend(byte[][] feld) {
        byte[] ret = new byte[feld.length * feld[0].length];

        for (int i = 0; i < feld.length; ++i) {
            for (int j = 0; j < feld[0].length; ++j) {
                ret[feld[0].length * i + j] = feld[i][j];
            }
        }

        return ret;
    }

    /**
     * Message 4400 carries four seat names (a blank for empty seats), the receiver's seat, current
     * seat, round, phase, running flag, seat count, pending bonus turns, flags (bit 0 firstMove,
     * bit 1 team), pile size, scores and the flat board; the hand is appended only for a seated
     * receiver, so spectators get none.
     */
    public void sendBoard(GameReceiver st) {
        int flags = 0;
        Data dat = st.makeData(4400, "EinfachGenialBoard");

        for (int i = 0; i < 4; ++i) {
            if (this.spieler[i] != null) {
                dat.v.addElement(this.spieler[i].getPName());
            } else {
                dat.v.addElement(" ");
            }
        }

        dat.v.addElement(new Integer(st.getPlaying()));
        dat.v.addElement(new Integer(this.currentPlayer));
        dat.v.addElement(new Integer(this.round));
        dat.v.addElement(new Integer(this.phase));
        dat.v.addElement(new Boolean(this.laufendesSpiel));
        dat.v.addElement(new Integer(this.anzMitSpieler));
        dat.v.addElement(new Integer(this.moreTurns));
        flags |= this.firstMove ? 1 : 0;
        flags |= this.team ? 2 : 0;
        dat.v.addElement(new Integer(flags));
        dat.v.addElement(new Integer(this.stapel.size()));
        dat.v.addElement(this.points);
        dat.v.addElement(this.toSend(this.feld));
        if (st.getPlaying() > -1) {
            dat.v.addElement(this.hand[st.getPlaying()]);
        }

        st.sendDataObject(dat);
    }

    public void sendBonus(GameReceiver st, int curPl, int anz) {
        Data dat = st.makeData(4402, "EinfachGenialBoard");
        dat.v.addElement(new Integer(curPl));
        dat.v.addElement(new Integer(anz));
        st.sendDataObject(dat);
    }

    /**
     * Message 4403 sends the latest placement together with the cells it scored.
     */
    public void sendLastMove(GameReceiver st) {
        Data dat = st.makeData(4403, "EinfachGenialBoard");
        dat.v.addElement(this.lastSet);
        dat.v.addElement(this.gewertet);
        st.sendDataObject(dat);
    }

    /**
     * Message 4404 carries false and follows a rejected action.
     */
    public void sendOk(GameReceiver st) {
        Data dat = st.makeData(4404, "EinfachGenialBoard");
        dat.v.addElement(new Boolean(false));
        st.sendDataObject(dat);
    }

    /**
     * Each broadcast helper loops over getReceiverArray and calls the matching per-receiver
     * overload.
     */
    public void sendBonus(int curPl, int anz) {
        GameReceiver[] sta = this.getReceiverArray();

        for (int i = 0; i < sta.length; ++i) {
            this.sendBonus(sta[i], curPl, anz);
        }

    }

    public void sendLastMove() {
        GameReceiver[] sta = this.getReceiverArray();

        for (int i = 0; i < sta.length; ++i) {
            this.sendLastMove(sta[i]);
        }

    }

    public void sendOk() {
        GameReceiver[] sta = this.getReceiverArray();

        for (int i = 0; i < sta.length; ++i) {
            this.sendOk(sta[i]);
        }

    }

    public void sendEnd(int[] platz) {
        GameReceiver[] sta = this.getReceiverArray();

        for (int i = 0; i < sta.length; ++i) {
            this.sendEnd(sta[i], platz);
        }

    }

    public void sendTausch(byte[] neue) {
        GameReceiver[] sta = this.getReceiverArray();

        for (int i = 0; i < sta.length; ++i) {
            this.sendTausch(sta[i], neue);
        }

    }

    /**
     * Message 4406 carries each seat's final place.
     */
    public void sendEnd(GameReceiver st, int[] platz) {
        Data dat = st.makeData(4406, "EinfachGenialOctogonalBoard");
        dat.v.addElement(platz);
        st.sendDataObject(dat);
    }

    /**
     * Message 4405 carries the seat's new hand after a swap.
     */
    public void sendTausch(GameReceiver st, byte[] neue) {
        Data dat = st.makeData(4405, "EinfachGenialOctogonalBoard");
        dat.v.addElement(neue);
        st.sendDataObject(dat);
    }

    /**
     * Sends the board first, then the last move with its scored cells; the overload below does the
     * same for a single client.
     */
    public void sendComplete() {
        this.sendBoard();
        this.sendLastMove();
    }

    public void sendComplete(GameReceiver pl) {
        this.sendBoard(pl);
        this.sendLastMove(pl);
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public static int getGenialid() {
        return genialId;
    }

    public static int getRows() {
        return rows;
    }

    public static int getCols() {
        return cols;
    }

    public static int[] getFeldstart() {
        return feldStart;
    }

    /**
     * Returns the shared static array itself, so changes made by callers affect every board
     * calculation.
     */
    public int[][] getNachbarn() {
        return nachbarn;
    }

    public static int[] getAnfang() {
        return anfang;
    }

    public static int[] getEnde() {
        return ende;
    }

    public static int[] getReihenlaenge() {
        return reihenlaenge;
    }

    public boolean isQuit() {
        return quit;
    }

    public boolean isTeam() {
        return team;
    }

    public boolean isFirstMove() {
        return firstMove;
    }

    public int getRound() {
        return round;
    }

    public int getPhase() {
        return phase;
    }

    public int getMoreTurns() {
        return moreTurns;
    }

    public int[][] getPoints() {
        return points;
    }

    public IntVector getStapel() {
        return stapel;
    }

    public IntVector getStartFelder() {
        return startFelder;
    }

    public int[] getLastSet() {
        return lastSet;
    }

    public IntVector getGewertet() {
        return gewertet;
    }

    public int currentPlayer() {
        return currentPlayer;
    }

    public int getAnzMitSpieler() {
        return anzMitSpieler;
    }

    public boolean isHasKI() {
        return this.hasKi;
    }

    public void checkAchievements(int[] punkte, int[] platz, int[][] endPoints, int soloScore) {
    }

    /**
     * spielEnde calls acceptRanking with each seat's place after the end message is sent, and
     * spielEnde after the superclass has ended the game.
     */
    public interface EinfachGenialInformerListener {
        void acceptRanking(int[] ranking);

        void spielEnde();
    }
}
