/*
 * Server-side state and rules for a board game in which each stone covers two neighbouring cells
 * of a 14 by 14 octagonal board, each half carrying one of eight colours. construct or spielStart
 * resets the board through initGame, initRound picks the first player and los deals the hands.
 * After that, every client action goes from doAnswer to execAction, which decodes it into placing
 * a stone (setzeStein, scored by wertung), drawing (nachziehen) or swapping (tauschen). weiter
 * then either advances the round or calls spielEnde, which ranks the players. The fields feld,
 * hand, stapel and points are shared by all of these, and each change is broadcast through the
 * send methods.
 */
package de.nornelin.game;

import de.nornelin.game.ki.AxioKi;
import de.nornelin.game.ki.KiRunner;
import de.nornelin.game.ki.axiomodel.board.NodePositionPool;
import de.nornelin.gen.IntVector;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.AXIOBSWWeb;
import de.nornelin.server.AXIOServer;
import de.nornelin.server.Data;
import de.nornelin.server.GameReceiver;
import de.nornelin.server.Pkg;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;
import de.nornelin.server.SpielOption;

import java.io.Serializable;

public class AxioOctoInformer extends SpielInformer implements Serializable, AxioKi.AxioKiInformationProvider {
    /**
     * Built from the static rows and cols, so the pool already exists before the constructor body
     * runs.
     */
    private final NodePositionPool nodePositionPool = new NodePositionPool(rows, cols);

    boolean quit = false;

    /* das Feld */
    byte[][] feld;

    /* die Handkarten */
    byte[][] hand;

    /* Team Spiel */
    boolean team = false;
    /* erster Zug oder nicht? */
    boolean firstMove = true;

    /**
     * Cells counted by the latest wertung call, cleared on each placement and sent with the last
     * move. Each entry packs the column in the high bits and the row in the low ten bits, the
     * opposite order to startFelder.
     */
    IntVector gewertet;

    /**
     * Holds row, column, direction, stone value and player of the latest placement. initGame
     * resets only the first three entries to -1.
     */
    int[] lastSet;

    /**
     * One slot per seat. execAction wakes the runner only for seats flagged in isKi whose player
     * reports that it needs to answer.
     */
    public AxioKi[] kiPlayer = new AxioKi[4];
    /* welche Spieler sind KI? */
    public boolean isKi[] = {false, false, false, false};
    public boolean hasKi = false;

    /**
     * Transient, so it is not serialized with the game. stopKI halts it when the game ends.
     */
    public transient KiRunner kirun = null;

    /* das Feld des Spiels */
    static final int genialId = 137, rows = 14, cols = 14;
    public static final int limit = 13;
    static final int colors = 8;
    /**
     * Indexed by anzMitSpieler (0 to 4) to shrink the playable area. With 2 players imFeld keeps
     * only columns 2 to 11 and trims 2 rows at each end of a column, while with 4 players the
     * whole octagon is used.
     */
    static final int[] feldStart = {0, 2, 2, 1, 0};
    /**
     * The first four offsets are orthogonal and the last four diagonal. setzeStein accepts only r
     * below 4, so both halves of a stone always share an edge, whereas wertung and startFeld look
     * in all eight directions.
     */
    static final int[][] nachbarn = new int[][]{{0, 1}, {1, 0}, {0, -1}, {-1, 0}, {-1, -1}, {1, 1}, {-1, 1}, {1, -1}};
    /**
     * anfang and ende give, for each column s, the first and last usable row, both inclusive. For
     * column 0 these are rows 4 to 9, which is the 6 cells listed in reihenlaenge.
     */
    static final int[] anfang = {4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4};
    static final int[] ende = {9, 10, 11, 12, 13, 13, 13, 13, 13, 13, 12, 11, 10, 9};
    static final int[] reihenlaenge = {6, 8, 10, 12, 14, 14, 14, 14, 14, 14, 12, 10, 8, 6};


    static final long serialVersionUID = -4534427747481540175L;
    /* welche Phase? 0-Stein,1-Nachziehen/Tauschen,2-Bonus */
    int round = 0, phase = 0;
    /* wieviele Bonus Steine sind noch offen */
    int moreTurns = 0;
    /* Punkte pro Spieler und Farbe */
    int[][] points;
    /** der Stapel */
    IntVector stapel;

    /**
     * Packed with corToInt. These are the eight pre-coloured cells set in initGame, and one of
     * them must touch each first move, after which it is removed.
     */
    public IntVector startFelder;

    /**
     * Incremented before the placement is validated, so rejected placements are counted too.
     */
    int turn = 0;

    /**
     * Optional. spielEnde passes it the ranking and then signals the end.
     */
    private AxioInformerListener listener;

    /**
     * The seat that moved before initRound advanced currentPlayer; it is -1 right after a reset.
     */
    private int lastPlayer;

    /**
     * These three arrays are sized by anzMitSpieler in initGame, so initGame has to run once the
     * player count is known before any bonus turn is counted.
     */
    int[] moreTurnsCurrent; // wieviele Bonuszuege jeder Spieler direkt hintereinander hatte
    int[] moreTurnsMax; // wieviele Bonuszuege jeder Spieler hoechstens hintereinander hatte (Wert wird nicht verringert)
    int[] moreTurnsSum; // wieviele Bonuszuege jeder Spieler insgesamt hatte

    /**
     * Allocates storage for four seats, eight colours and six hand slots. The bonus counters stay
     * null until initGame runs.
     */
    public AxioOctoInformer() {
        points = new int[4][8];
        feld = new byte[rows][cols];
        hand = new byte[4][6];
        stapel = new IntVector(100);
        startFelder = new IntVector(8);
        lastSet = new int[5];
        gewertet = new IntVector();
        listener = null;
        SpielOption sp = new SpielOption("asyncautostart", "", "Startet ein asynchrones Spiel automatisch.");
        addOption(sp);
        sp = new SpielOption("team", "", "Teamspiel 2 gegen 2");
        addOption(sp);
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
     * Empties every seat before the board is reset.
     */
    @Override
    public void construct(int nr) {
        super.construct(nr);
        for (int i = 0; i < spieler.length; i++) {
            spieler[i] = null;
        }
        initGame();
    }

    @Override
    public int getEloModifier() {
        return 30;
    }

    @Override
    public int getSpielID() {
        return genialId;
    }

    @Override
    public String getSpielClient() {
        return "EinfachGenialOctogonalBoard";
    }

    /**
     * Wraps to seat 0 after the last player, so with 3 players 2 becomes 0. Starting from -1 gives
     * 0, which is how the first round picks its player.
     */
    public int nexter(int cp) {
        cp++;
        if (cp == anzMitSpieler) {
            cp = 0;
        }
        return cp;
    }

    public int prev(int cp) {
        cp--;
        if (cp == -1) {
            cp = anzMitSpieler - 1;
        }
        return cp;
    }

    @Override
    public int getMinMaxPlayer() {
        return 65540;
    }

    /**
     * The order matters. initGame refills and shuffles the pile, initRound moves currentPlayer
     * from -1 to 0 and sets round to 1, and los deals from the fresh pile before the full board is
     * broadcast.
     */
    @Override
    public void spielStart() {
        initGame();
        team = getOption("team").enabled;
        initRound();
        phase = 0;
        super.spielStart();
        los();
        sendComplete();
    }

    /**
     * Player count is cleared before initGame, so the bonus counters are reallocated with length 0
     * until the next initGame.
     */
    @Override
    public void reset() {
        isKi = new boolean[4];
        kiPlayer = new AxioKi[4];
        hasKi = false;
        anzMitSpieler = 0;
        initGame();
        currentPlayer = -1;
        super.reset();
    }

    /**
     * Ranks lexicographically on each player's colours sorted ascending, so weakest colours count
     * first. Example: A sorted {3,5,…} against B {3,7,…}. At f=0 the values are equal. At f=1 the
     * first entry matches, and since 5 is less than 7, A's place rises to 2. Players equal in all
     * eight colours share a place.
     */
    @Override
    public void spielEnde() {
        stopKI();
        phase = 7;
        int i;
        int[] scored = new int[anzMitSpieler];
        int[] platz = new int[anzMitSpieler];
        int[][] endPoints = new int[anzMitSpieler][8];
        for (i = 0; i < anzMitSpieler; i++) {
            for (int u = 0; u < 8; u++) {
                endPoints[i][u] = points[i][u];
            }
        }
        // Exchange sort per player, leaving each row in ascending order so that index 0 holds the
        // lowest colour.
        for (i = 0; i < anzMitSpieler; i++) {
            for (int u = 0; u < 8; u++) {
                for (int v = u + 1; v < 8; v++) {
                    if (endPoints[i][v] < endPoints[i][u]) {
                        int h = endPoints[i][v];
                        endPoints[i][v] = endPoints[i][u];
                        endPoints[i][u] = h;
                    }
                }
            }
        }
        // The score reported is each player's lowest colour, and every place starts at 1 and only
        // grows.
        for (int u = 0; u < anzMitSpieler; u++) {
            for (int i2 = 0; i2 < 8; i2++) {
                scored[u] = endPoints[u][0];
                platz[u] = 1;
            }
        }
        // even(..., f) is true when the first f sorted values agree. A pair is therefore compared
        // at position f only if all lower positions tied, so each pair changes a place at most
        // once.
        for (int f = 0; f < 8; f++) {
            for (int u = 0; u < anzMitSpieler - 1; u++) {
                for (int v = u + 1; v < anzMitSpieler; v++) {
                    if (even(endPoints, u, v, f)) {
                        if (endPoints[u][f] < endPoints[v][f]) {
                            platz[u]++;
                        } else if (endPoints[v][f] < endPoints[u][f]) {
                            platz[v]++;
                        }
                    }
                }
            }
        }
        // Multiplayer results are stored through insertGame only on server port 7670. A solo game
        // passes its lowest colour as the solo score and records the sorted points through the web
        // menu.
        if (anzMitSpieler > 1) {
            if (Server.port == 7670) {
                insertGame(genialId, scored, platz);
            }
            checkAchievements(scored, platz, endPoints, 0);
        } else {
            checkAchievements(scored, platz, endPoints, endPoints[0][0]);
            ((AXIOBSWWeb) MenuMaster.bswWeb).addPlayedGame(true, endPoints[0]);
        }
        sendBoard();
        sendEnd(platz);
        if (listener != null) {
            listener.acceptRanking(platz);
            for (i = 0; i < kiPlayer.length; i++) {
                if (kiPlayer[i] != null) {
                    kiPlayer[i].gameFinished();
                }
            }
        }
        // On other ports each player's place is also sent as a text line.
        if (Server.port != 7670)
            for (i = 0; i < anzMitSpieler; i++) {
                sendString(Pkg.GAMES.f(
                        "-- Ende: \u00c2\u00a71 hat den \u00c2\u00a72 Platz erreicht.", spielerName[i],
                        platz[i]));
            }
        super.spielEnde();
        if (listener != null) {
            listener.spielEnde();
        }
        currentPlayer = -1;
    }

    public void checkAchievements(int[] punkte, int[] platz, int[][] endPoints, int soloScore) {
    }

    public void setListener(AxioInformerListener listener) {
        this.listener = listener;
    }

    /**
     * Compares only the first limit colours of players a and b, so limit 0 is always true. The
     * parameters hide the fields of the same names.
     */
    public boolean even(int[][] points, int a, int b, int limit) {
        for (int f = 0; f < limit; f++) {
            if (points[a][f] != points[b][f]) {
                return false;
            }
        }
        return true;
    }

    public interface AxioInformerListener {
        public void spielEnde();
        public void acceptRanking(int[] platz);
    }

    private void stopKI() {
        if (kirun != null) {
            kirun.stop();
        }
    }

    /**
     * Resets points, hands, board, pile, start cells and bonus counters. Callers must run it
     * before dealing, because los draws from the pile it builds.
     */
    public void initGame() {
        /* Punkte genullt */
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
                points[i][j] = 0;
                if (j < 6) {
                    hand[i][j] = 0;
                }
            }
        }
        /* Feld leer */
        for (int j = 0; j < 14; j++) {
            for (int k = 0; k < 14; k++) {
                feld[j][k] = 0;
            }
        }
        stapel.removeAllElements();

        /* Stapel voll, je 3 untersch.,2 gleiche pro Farbe */
        for (int i = 1; i < 9; i++) {
            for (int j = i + 1; j < 9; j++) {
                for (int k = 0; k < 3; k++) {
                    stapel.addElement((j << 4) | i);
                }
            }
        }
        for (int j = 1; j < 9; j++) {
            for (int k = 0; k < 2; k++) {
                stapel.addElement((j << 4) | j);
            }
        }
        stapel.mix(randGen);
        firstMove = true;
        round = 0;
        startFelder.removeAllElements();
        // The order and coordinates here must match the cells coloured just below, because
        // startFeld looks up these packed values.
        startFelder.addElement(corToInt(5, 2));
        startFelder.addElement(corToInt(8, 2));
        startFelder.addElement(corToInt(2, 5));
        startFelder.addElement(corToInt(2, 8));
        startFelder.addElement(corToInt(11, 5));
        startFelder.addElement(corToInt(11, 8));
        startFelder.addElement(corToInt(5, 11));
        startFelder.addElement(corToInt(8, 11));

        // Each start cell carries one fixed colour, so wertung can score lines that run out from
        // it.
        feld[5][2] = 8;
        feld[8][2] = 3;
        feld[2][5] = 4;
        feld[2][8] = 2;
        feld[11][5] = 5;
        feld[11][8] = 7;
        feld[5][11] = 1;
        feld[8][11] = 6;
        lastSet[0] = -1;
        lastSet[1] = -1;
        lastSet[2] = -1;
        gewertet.removeAllElements();

        moreTurnsCurrent = new int[anzMitSpieler];
        moreTurnsSum = new int[anzMitSpieler];
        moreTurnsMax = new int[anzMitSpieler];
    }

    /**
     * Ends the outgoing player's bonus streak and hands the turn on. firstMove stays true until
     * every player has had one round: with 3 players, rounds 1 to 3 are opening moves and round 4
     * clears the flag.
     */
    public void initRound() {
        if (currentPlayer > -1) {
            moreTurnsCurrent[currentPlayer] = 0;
        }
        lastPlayer = currentPlayer;
        currentPlayer = nexter(currentPlayer);
        phase = 0;
        round++;
        if (round > anzMitSpieler) {
            firstMove = false;
        }

        moreTurns = 0;
    }

    /**
     * A solo game holds a single stone in slot 0, while other games deal six each. With 4 players
     * this takes 24 of the 100 stones.
     */
    public void los() {
        if (anzMitSpieler == 1) {
            hand[0][0] = (byte) stapel.removeFirst();
        } else {
            for (int i = 0; i < anzMitSpieler; i++) {
                for (int s = 0; s < 6; s++) {
                    byte n = (byte) stapel.removeFirst();
                    hand[i][s] = n;
                }
            }
        }
    }

    /**
     * x goes above bit 10 and y into the low ten bits, so y must stay below 1024. Example: (5,2)
     * gives 5*1024+2 = 5122, and intToCor splits it back.
     */
    int corToInt(int x, int y) {
        return (x << 10) + y;
    }

    int corToInt(int[] cor) {
        return cor[1] + (cor[0] << 10);
    }

    int[] intToCor(int i) {
        int[] a = new int[2];
        a[1] = i & 1023;
        a[0] = i >> 10;
        return a;
    }

    /**
     * True when the current player has reached the target in all eight colours (13, or 26 in solo
     * and team games), or when no empty cell has an empty orthogonal neighbour, so that no stone
     * can be placed anywhere. In team games setzeStein keeps both partners' rows equal, so
     * checking currentPlayer covers the team.
     */
    public boolean ende() {
        int ziel = 13;
        boolean end = true;
        if (anzMitSpieler == 1 || team) {
            ziel = 26;
        }
        for (int i = 0; i < 8; i++) {
            if (points[currentPlayer][i] < ziel) {
                end = false;
            }
        }
        if (!end) {
            for (int z = 0; z < 14; z++) {
                for (int s = 0; s < 14; s++) {
                    if (imFeld(z, s) && feld[z][s] == 0) {
                        for (int r = 0; r < 4; r++) {
                            if (imFeld(z + nachbarn[r][0], s + nachbarn[r][1])
                                    && feld[z + nachbarn[r][0]][s + nachbarn[r][1]] == 0) {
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
        if (!ende()) {
            initRound();
        } else {
            spielEnde();
        }
    }

    /**
     * The s bounds are tested first, and short-circuiting keeps anfang[s] and ende[s] inside the
     * array. Callers can therefore pass out-of-range neighbour coordinates and index feld only
     * after this returns true. Example: with 4 players column 0 accepts rows 4 to 9.
     */
    public boolean imFeld(int z, int s) {
        return (s >= feldStart[anzMitSpieler]
                && s < 14 - feldStart[anzMitSpieler]
                && z >= anfang[s] + feldStart[anzMitSpieler]
                && z <= ende[s] - feldStart[anzMitSpieler]);
    }

    public boolean feldLeer(int x, int y) {
        return (imFeld(x, y) && feld[x][y] == 0);
    }

    /**
     * For each half k, scans its eight neighbours, skipping the other half, and returns the first
     * one that is a still unused start cell in packed form, or -1 when there is none.
     */
    public int startFeld(int[][] data) {
        int[] start = new int[2];
        for (int k = 0; k < 2; k++) {
            for (int r = 0; r < 8; r++) {
                start[0] = data[k][0] + nachbarn[r][0];
                start[1] = data[k][1] + nachbarn[r][1];
                if (start[0] != data[k ^ 1][0] || start[1] != data[k ^ 1][1]) {
                    if (imFeld(start[0], start[1])
                            && startFelder.contains(corToInt(start))) {
                        return corToInt(start);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Rejects moves that use a diagonal direction, a slot outside the hand, a slot other than 0 in
     * solo play, an occupied or off-board cell, or an opening move that touches no start cell. Any
     * rejection leaves the state unchanged. On success the stone is placed, scored and its points
     * are credited, with points[seat] capped at 13, or 26 for team and solo games.
     */
    public boolean setzeStein(int sp, int p, int z, int s, int r) {
        if (r >= 4) {
            return false;
        }
        if (p < 0 || p >= hand[sp].length) {
            return false;
        }
        int nz = z + nachbarn[r][0];
        int ns = s + nachbarn[r][1];
        int stein = hand[sp][p];
        int[][] data = new int[2][2];
        data[0][0] = z;
        data[0][1] = s;
        data[1][0] = nz;
        data[1][1] = ns;
        int start = -1;
        if (anzMitSpieler == 1 && p > 0) {
            return false;
        }
        if (!imFeld(z, s) || feld[z][s] > 0) {
            return false;
        }
        if (!imFeld(nz, ns) || feld[nz][ns] > 0) {
            return false;
        }
        if (firstMove) {
            start = startFeld(data);
            if (start == -1) {
                return false;
            }
        }
        lastSet[0] = z;
        lastSet[1] = s;
        lastSet[2] = r;
        lastSet[3] = stein;
        lastSet[4] = sp;
        gewertet.removeAllElements();
        // The low nibble goes to (z,s) and the high nibble to the neighbour. Example: stone 82
        // puts 2 at (z,s) and 5 beside it. The mask with 255 undoes sign extension for stones
        // whose high colour is 8, which are stored as negative bytes.
        feld[z][s] = (byte) (stein & 15);
        feld[nz][ns] = (byte) ((stein & 255) >> 4 & 15);
        hand[sp][p] = 0;
        if (firstMove) {
            startFelder.removeElement(start);
        }
        sendSound("einfachGenialSound", 1);
        // wertung runs after both halves are on the board and before sp is remapped to the team
        // seat.
        int[] newPoints = wertung(sp, data);
        int mover = sp;
        if (team) {
            sp = sp % 2;
        }
        for (int i = 0; i < 8; i++) {
            boolean set = false;
            if (newPoints[i] > 0) {
                // points less then 13 -> can append points without any problem
                if (points[sp][i] < 13) {
                    points[sp][i] = points[sp][i] + newPoints[i];
                    set = true;
                    if (points[sp][i] > 13) {
                        points[sp][i] = 13;
                    }
                }
                // team and solo games can collect up to 26 points per color
                else if (team || anzMitSpieler == 1) {
                    if (points[sp][i] < 26) {
                        points[sp][i] = points[sp][i] + newPoints[i];
                        set = true;
                        if (points[sp][i] > 26) {
                            points[sp][i] = 26;
                        }
                    }
                }

                // A bonus is granted only when this stone's points moved the colour onto 13 or 26.
                // A colour already capped gets no second bonus because set stays false. The notice
                // is sent only if the mover still holds stones and the game goes on.
                if (set && anzMitSpieler > 1) {
                    // points reached a limit -> bonus turn
                    if (points[sp][i] == 13 || points[sp][i] == 26) {
                        moreTurns++;
                        moreTurnsCurrent[mover]++;
                        moreTurnsSum[mover]++;
                        if (moreTurnsCurrent[mover] > moreTurnsMax[mover]) {
                            moreTurnsMax[mover] = moreTurnsCurrent[mover];
                        }
                        if (hasCards(mover) && !ende()) {
                            sendSound("einfachGenialSound", 2);
                            sendBonus(i, 1);
                        }
                    }
                }

            }

        }
        // Team seats 0 and 2 share one row, as do seats 1 and 3, so the score is mirrored after
        // every placement.
        if (team) {
            for (int i = 0; i < 8; i++) {
                points[sp + 2][i] = points[sp][i];
            }
        }
        return true;
    }

    /**
     * For each half, walks outward in each of the eight directions, skipping the step onto the
     * other half, and counts consecutive cells of that half's colour. Example: a colour-3 half
     * with two 3s to the east and one to the north adds 3 to ret[2]. Each counted cell is appended
     * to gewertet.
     */
    public int[] wertung(int sp, int[][] data) {
        int[] ret = new int[8];
        int[] start = new int[2];
        for (int k = 0; k < 2; k++) {
            int art = feld[data[k][0]][data[k][1]];
            for (int r = 0; r < 8; r++) {
                start[0] = data[k][0] + nachbarn[r][0];
                start[1] = data[k][1] + nachbarn[r][1];
                if (start[0] != data[k ^ 1][0] || start[1] != data[k ^ 1][1]) {
                    while (imFeld(start[0], start[1])
                            && feld[start[0]][start[1]] == art) {
                        if (art - 1 >= 0 && art - 1 < 8) {
                            ret[art - 1] = ret[art - 1] + 1;
                        }
                        gewertet.addElement(corToInt(start[1], start[0]));
                        start[0] += nachbarn[r][0];
                        start[1] += nachbarn[r][1];
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Fills only empty slots, so a hand is topped back up to six stones. A solo game replaces slot
     * 0. Always returns true.
     */
    public boolean nachziehen(int curPl) {
        if (anzMitSpieler == 1) {
            hand[0][0] = (byte) stapel.removeFirst();
        } else {
            for (int i = 0; i < 6; i++) {
                if (hand[curPl][i] == 0) {
                    byte n = (byte) stapel.removeFirst();
                    hand[curPl][i] = n;
                }
            }
        }
        return true;
    }

    public boolean hasCards(int curPl) {
        for (int i = 0; i < 6; i++) {
            if (hand[curPl][i] != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A swap is allowed only when no stone in hand shows any colour tied for the player's lowest
     * score, and never in a solo game. min starts at 40, above the highest possible score of 26.
     * Example: lowest scores at indices 2 and 5 make colours 3 and 6 block the swap.
     */
    @Override
    public boolean tauschbar(int curPl) {
        if (anzMitSpieler == 1) {
            return false;
        }
        int[] minCol = new int[9];
        int c = 0;
        int min = 40;
        for (int i = 0; i < 8; i++) {
            if (points[curPl][i] < min) {
                min = points[curPl][i];
            }
        }
        for (int i = 0; i < 8; i++) {
            if (points[curPl][i] == min) {
                minCol[c++] = i + 1;
            }
        }
        for (int i = 0; i < 6; i++) {
            if (hand[curPl][i] != 0) {
                for (int j = 0; j < c; j++) {
                    if ((hand[curPl][i] & 15) == minCol[j]
                            || (hand[curPl][i] >> 4 & 15) == minCol[j]) {
                        return false;
                    }

                }
            }
        }
        return true;
    }

    /**
     * Draws six new stones before the old ones go back, so a swap cannot return the same stones.
     * The old stones are then appended and the pile is reshuffled. Only the swapping player is
     * sent the new hand.
     */
    public boolean tauschen(int curPl) {
        if (!tauschbar(curPl)) {
            return false;
        }
        int[] old = new int[5];
        int c = 0;
        for (int i = 0; i < 6; i++) {
            if (hand[curPl][i] != 0) {
                old[c++] = hand[curPl][i];
            }
            hand[curPl][i] = (byte) stapel.removeFirst();
        }
        if (curPl > -1 && curPl < spieler.length
                && spieler[curPl] != null && hand[curPl] != null) {
            sendTausch(spieler[curPl], hand[curPl]);
        }
        for (int i = 0; i < 5; i++) {
            if (old[i] != 0) {
                stapel.addLast(old[i]);
            }
        }
        stapel.mix(randGen);
        return true;
    }

    /**
     * Only command 4400 from a seated player (not a spectator) is acted on. Its first data element
     * is the packed action for execAction.
     */
    @Override
    public void doAnswer(int command, ServerThread pl, Data dat) {
        switch (command) {
            case 4400:
                if (!pl.kiebitz) {
                    System.out.println("doanswer");
                    execAction(pl.getPlaying(),
                            ((Integer) dat.v.elementAt(0)).intValue());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The packed action holds six-bit fields: row in bits 0 to 5, column in 6 to 11, direction in
     * 12 to 17, hand slot in 18 to 23, and the kind from bit 28 on (0 place, 1 draw, 2 swap).
     * Example: 3 | 7<<6 | 1<<12 | 2<<18 = 528835 places slot 2 at row 3, column 7, with its
     * partner at row 4.
     */
    @Override
    public void execAction(int curPl, int act) {
        boolean okay = false;
        int z = act & 63;
        int s = (act >> 6) & 63;
        int r = (act >> 12) & 63;
        int p = (act >> 18) & 63;
        if (curPl == currentPlayer) {
            if (phase == 0 && (act >> 28) == 0) {
                turn++;
                if (setzeStein(curPl, p, z, s, r)) {
                    phase = 1;
                    // After a placement, a pending bonus with stones left keeps the player in
                    // phase 0 unless the game has ended. If no swap is possible, the player draws
                    // automatically and the turn passes. Otherwise phase 1 waits for a draw or
                    // swap command.
                    if (moreTurns > 0 && hasCards(curPl)) {
                        if (!ende()) {
                            phase = 0;
                            moreTurns--;
                        } else {
                            phase = 2;
                            moreTurns = -1;
                            spielEnde();
                        }
                        okay = true;
                    } else if (!tauschbar(curPl)) {
                        nachziehen(curPl);
                        okay = true;
                        weiter();
                    } else {
                        okay = true;
                    }
                    if (okay) {
                        sendLastMove();
                        sendBoard();
                    }
                }
            } else if (phase == 1) {
                if ((act >> 28) == 1) {
                    if (nachziehen(curPl)) {
                        okay = true;
                    }
                }
                if ((act >> 28) == 2) {
                    if (tauschen(curPl)) {
                        okay = true;
                        sendSound("einfachGenialSound", 3);
                    }
                }
                if (okay) {
                    weiter();
                    sendBoard();
                }
            }
            // Any action that was rejected, or came in the wrong phase, answers the current player
            // with an error sound and a 4404 packet.
            if (!okay) {
                sendSound(1);
                sendOk();
            }
        }
        // Every action is saved, including those from other seats. Afterwards each waiting AI seat
        // is woken through the runner.
        if (!isKi[curPl])
            AXIOServer.saveLocalGameAndContinue(this);
        for (int i = 0; i < anzMitSpieler; i++) {
            if (hasKi && kirun != null && isKi[i] && kiPlayer[i].needsToAnswer()) {
                kirun.pushEvent(i, 0);
            }
        }
    }

    public void sendBoard() {
        for(GameReceiver playerInfo : getReceiverArray()) {
            sendBoard(playerInfo);
        }
    }

    /**
     * Flattens row by row, so cell (i,j) lands at index 14*i+j. It assumes every row is as long as
     * the first.
     */
    public byte[] toSend(byte[][] a) {
        byte[] ret = new byte[a.length * a[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[0].length; j++) {
                ret[a[0].length * i + j] = a[i][j];
            }
        }
        return ret;
    }

    /**
     * The client reads packet 4400 in this fixed order. It holds four names (a blank for an empty
     * seat), the receiver's seat, current player, round, phase, running flag, player count, open
     * bonus turns, flags (bit 0 first move, bit 1 team), pile size, points, flattened board, and
     * last the receiver's own hand, which is left out for spectators.
     */
    public void sendBoard(GameReceiver st) {
        Data dat = st.makeData(
                4400,
                "EinfachGenialOctogonalBoard");
        for (int j = 0; j < 4; j++) {
            if (spieler[j] != null) {
                dat.v.addElement(spieler[j].getPName());
            } else {
                dat.v.addElement(" ");
            }
        }
        dat.v.addElement(new Integer(st.getPlaying()));
        dat.v.addElement(new Integer(currentPlayer));
        dat.v.addElement(new Integer(round));
        dat.v.addElement(new Integer(phase));
        dat.v.addElement(new Boolean(laufendesSpiel));
        dat.v.addElement(new Integer(anzMitSpieler));
        dat.v.addElement(new Integer(moreTurns));
        int flags = 0;
        flags |= firstMove ? 1 : 0;
        flags |= team ? 2 : 0;
        dat.v.addElement(new Integer(flags));
        dat.v.addElement(new Integer(stapel.size()));
        dat.v.addElement(points);
        dat.v.addElement(toSend(feld));
        if (st.getPlaying() > -1) {
            dat.v.addElement(hand[st.getPlaying()]);
        }
        st.sendDataObject(dat);
    }

    public void sendBonus(GameReceiver st, int curPl, int anz) {
        Data dat = st.makeData(
                4402,
                "EinfachGenialOctogonalBoard");
        dat.v.addElement(new Integer(curPl));
        dat.v.addElement(new Integer(anz));
        st.sendDataObject(dat);
    }

    /**
     * Sends the lastSet and gewertet of the latest placement, so the client can show which cells
     * scored.
     */
    public void sendLastMove(GameReceiver st) {
        Data dat = st.makeData(
                4403,
                "EinfachGenialOctogonalBoard");
        dat.v.addElement(lastSet);
        dat.v.addElement(gewertet);
        st.sendDataObject(dat);
    }

    public void sendOk(GameReceiver st) {
        Data dat = st.makeData(
                4404,
                "EinfachGenialOctogonalBoard");
        dat.v.addElement(new Boolean(false));
        st.sendDataObject(dat);
    }

    public void sendEnd(GameReceiver st, int[] platz) {
        Data dat = st.makeData(
                4406,
                "EinfachGenialOctogonalBoard");
        dat.v.addElement(platz);
        st.sendDataObject(dat);
    }

    /**
     * Packet 4405 carries the new hand after a swap. tauschen sends it only to the swapping seat,
     * while this overload sends it to whichever receiver it is given.
     */
    public void sendTausch(GameReceiver st, byte[] neue) {
        Data dat = st.makeData(
                4405,
                "EinfachGenialOctogonalBoard");
        dat.v.addElement(neue);
        st.sendDataObject(dat);
    }

    public void sendBonus(int curPl, int anz) {
        for(GameReceiver playerInfo : getReceiverArray()) {
            sendBonus(playerInfo, curPl, anz);
        }
    }

    public void sendLastMove() {
        for(GameReceiver playerInfo : getReceiverArray()) {
            sendLastMove(playerInfo);
        }
    }

    public void sendOk() {
        for(GameReceiver playerInfo : getReceiverArray()) {
            sendOk(playerInfo);
        }
    }

    public void sendEnd(int[] platz) {
        for(GameReceiver playerInfo : getReceiverArray()) {
            sendEnd(playerInfo, platz);
        }
    }

    public void sendTausch(byte[] neue) {
        for(GameReceiver playerInfo : getReceiverArray()) {
            sendTausch(playerInfo, neue);
        }
    }

    /**
     * A full resend is just the board packet, with each receiver getting only its own hand.
     */
    @Override
    public void sendComplete() {
        sendBoard();
    }

    @Override
    public void sendComplete(GameReceiver pl) {
        sendBoard(pl);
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

    @Override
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

    @Override
    public boolean isFirstMove() {
        return firstMove;
    }

    public int getRound() {
        return round;
    }

    @Override
    public int getPhase() {
        return phase;
    }

    public int getMoreTurns() {
        return moreTurns;
    }

    /**
     * Returns the live array, so changes made by callers alter the game's scores directly.
     */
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

    /**
     * -1 before the first round and after spielEnde.
     */
    @Override
    public int currentPlayer() {
        return currentPlayer;
    }

    public int getAnzMitSpieler() {
        return anzMitSpieler;
    }

    public boolean isHasKI() {
        return hasKi;
    }
}
