/*
 * Each test boots a fresh emulator in start, takes the MIDlet it created and waits for the menu
 * before touching it. Screen changes and turn handovers happen a moment after the call that causes
 * them, so waitFor and waitForTurn poll before any assertion. Commands are found by label and
 * dispatched through the emulator's display access, and keys reach keyPressed as codes from
 * getKeyCode. battle builds on newGame, and fireAt needs the player's turn as waitForTurn leaves
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real SinkShipMIDlet in MicroEmulator's headless host and drives it as a phone would:
 * commands by their labels, keys by the codes of their game actions.
 */
public class SinkShipMIDletTest {

	/**
	 * Reassigned in start for every test, so each test sees the MIDlet of its own emulator run.
	 */
	SinkShipMIDlet midlet_;

	@Before
	public void start() throws Exception {
		// With --appclassloader system the MIDlet is loaded by the test's own class loader, so the
		// cast below and the direct field reads work on the same classes.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SinkShipMIDlet"});
		midlet_ = (SinkShipMIDlet) MIDletBridge.getCurrentMIDlet();
		waitFor(Menu.class);
	}

	Displayable current() {
		return Display.getDisplay(midlet_).getCurrent();
	}

	/** Display.setCurrent takes effect a moment later. */
	Displayable waitFor(Class<?> screen) throws InterruptedException {
		// Polls at most 100 times at 50 ms, about five seconds, then the assertion fails and
		// reports the screen actually shown.
		for (int i = 0; i < 100 && !screen.isInstance(current()); i++)
			Thread.sleep(50);
		assertTrue("showing " + current(), screen.isInstance(current()));
		return current();
	}

	Vector<?> commands(Displayable d) throws Exception {
		// getCommands is not public, so reflection with setAccessible reads the commands added to
		// the screen.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<?>) m.invoke(d);
	}

	Command find(Displayable d, String label) throws Exception {
		// Labels are compared exactly, and the first match wins, so null means no command of that
		// label is on the screen.
		for (Object c : commands(d))
			if (label.equals(((Command) c).getLabel()))
				return (Command) c;
		return null;
	}

	boolean hasCommand(Displayable d, String label) throws Exception {
		return find(d, label) != null;
	}

	/** Chooses the command with this label on the current screen, as its soft key would. */
	void command(String label) throws Exception {
		Displayable d = current();
		Command c = find(d, label);
		assertTrue("no command " + label + " on " + d, c != null);
		// Passing the command and its screen to the emulator's display access makes the MIDlet
		// react as if the soft key had been pressed.
		MIDletBridge.getMIDletAccess(midlet_).getDisplayAccess().commandAction(c, d);
	}

	void key(Canvas c, int gameAction) {
		// keyPressed is called on the concrete type; any canvas that is not a Menu is cast to
		// GameCoordinator.
		if (c instanceof Menu)
			((Menu) c).keyPressed(c.getKeyCode(gameAction));
		else
			((GameCoordinator) c).keyPressed(c.getKeyCode(gameAction));
	}

	GameCoordinator newGame() throws Exception {
		// Starts a game only while "Nytt spel" is selected, as it is straight after start.
		command("V\u00E4lj");
		return (GameCoordinator) waitFor(GameCoordinator.class);
	}

	/** Places the player's ships with "Slumpa" and waits for the player's first turn. */
	GameCoordinator battle() throws Exception {
		GameCoordinator coord = newGame();
		command("Slumpa");
		// mobile_ holds the computer's fleet, so the player's turn is the moment it becomes the
		// active, unfrozen canvas.
		waitForTurn(coord, coord.mobile_);
		return coord;
	}

	void waitForTurn(GameCoordinator coord, SinkShipCanvas board) throws InterruptedException {
		// Both conditions are needed, because the board can already be active while still frozen.
		for (int i = 0; i < 100 && (coord.activeCanvas_ != board || board.isFreezed()); i++)
			Thread.sleep(50);
		assertSame(board, coord.activeCanvas_);
		assertFalse(board.isFreezed());
	}

	/** Moves the computer board's cursor with the arrow keys and fires. */
	void fireAt(GameCoordinator coord, int x, int y) {
		// Only RIGHT and DOWN are sent, column first and then row, so a target left of or above
		// the cursor is reached only if the cursor wraps at the edge.
		while (coord.mobile_.x_ != x)
			key(coord, Canvas.RIGHT);
		while (coord.mobile_.y_ != y)
			key(coord, Canvas.DOWN);
		key(coord, Canvas.FIRE);
	}

	/**
	 * Matrices are indexed [x][y], and every cell of every column is counted.
	 */
	int count(int[][] matrix, int value) {
		int n = 0;
		for (int[] column : matrix)
			for (int cell : column)
				if (cell == value)
					n++;
		return n;
	}

	/**
	 * Boat.fire is called on every coordinate of each boat, bypassing keys and cursor, so later
	 * game logic finds these boats sunk.
	 */
	void sink(Boat... boats) {
		for (Boat b : boats)
			for (int i = 0; i < b.getSize(); i++)
				b.fire(b.getCoordinateAt(i));
	}

	@Test
	public void startShowsMenuWithNewGame() {
		assertEquals("Nytt spel", midlet_.mainMenu_.getLabel(midlet_.mainMenu_.getSelectedIndex()));
	}

	@Test
	public void upAndDownSwitchMenuItemsWrapping() {
		Menu menu = midlet_.mainMenu_;
		key(menu, Canvas.DOWN);
		assertEquals("Hj\u00E4lp", menu.getLabel(menu.getSelectedIndex()));
		key(menu, Canvas.DOWN);
		assertEquals("Nytt spel", menu.getLabel(menu.getSelectedIndex()));
		key(menu, Canvas.UP);
		assertEquals("Hj\u00E4lp", menu.getLabel(menu.getSelectedIndex()));
	}

	@Test
	public void helpShowsAndMenuReturns() throws Exception {
		key(midlet_.mainMenu_, Canvas.DOWN);
		command("V\u00E4lj");
		waitFor(Help.class);
		command("Meny");
		waitFor(Menu.class);
	}

	@Test
	public void newGameHidesAndPlacesComputerFleet() throws Exception {
		GameCoordinator coord = newGame();
		// Seventeen grey cells are the computer's whole fleet, placed before the player places any
		// ship.
		assertEquals(17, count(coord.mobile_.matrix_, SinkShipConst.GREY));
		assertEquals(SinkShipConst.PHASE_GAME_ONGOING, coord.mobile_.gamePhase_);
		assertEquals(SinkShipConst.PHASE_BOAT5, coord.player_.gamePhase_);
		assertSame(coord.player_, coord.activeCanvas_);
	}

	@Test
	public void placingByHandMovesRotatesAndPlaces() throws Exception {
		GameCoordinator coord = newGame();
		SinkShipCanvas player = coord.player_;
		key(coord, Canvas.RIGHT);
		command("Rotera");
		key(coord, Canvas.FIRE);
		// The five-long ship now stands upright in column G, rows 3 to 7.
		for (int y = 2; y <= 6; y++)
			assertEquals(SinkShipConst.GREY, player.matrix_[6][y]);
		assertEquals(5, count(player.matrix_, SinkShipConst.GREY));
		assertEquals(SinkShipConst.PHASE_BOAT4, player.gamePhase_);
	}

	@Test
	public void fireOnBlockedPlaceIsRefused() throws Exception {
		GameCoordinator coord = newGame();
		SinkShipCanvas player = coord.player_;
		key(coord, Canvas.FIRE);
		// The four-long ship starts over the first one.
		key(coord, Canvas.FIRE);
		assertEquals(5, count(player.matrix_, SinkShipConst.GREY));
		assertEquals(SinkShipConst.PHASE_BOAT4, player.gamePhase_);
		assertEquals(SinkShipConst.NEW_GAME, coord.gamePhase_);
		assertTrue(hasCommand(coord, "Slumpa"));

		// Four steps down move the four-long ship off the first one, so 5 + 4 = 9 grey cells
		// follow.
		for (int i = 0; i < 4; i++)
			key(coord, Canvas.DOWN);
		key(coord, Canvas.FIRE);
		assertEquals(9, count(player.matrix_, SinkShipConst.GREY));
		assertEquals(SinkShipConst.PHASE_BOAT3, player.gamePhase_);
	}

	@Test
	public void randomizeStartsBattle() throws Exception {
		GameCoordinator coord = battle();
		assertEquals(17, count(coord.player_.matrix_, SinkShipConst.GREY));
		assertEquals(SinkShipConst.GAME_ONGOING, coord.gamePhase_);
		assertFalse(hasCommand(coord, "Rotera"));
		assertFalse(hasCommand(coord, "Slumpa"));
		assertTrue(hasCommand(coord, "Avsluta"));

		// A pause and a resume keep the game on screen.
		MIDletBridge.getMIDletAccess(midlet_).pauseApp();
		MIDletBridge.getMIDletAccess(midlet_).startApp();
		Thread.sleep(200);
		assertSame(coord, midlet_.coord_);
		assertSame(coord, current());
	}

	@Test
	public void playerShotsHitMissAndRepeat() throws Exception {
		GameCoordinator coord = battle();
		SinkShipCanvas mobile = coord.mobile_;
		// The scan keeps the last ship cell and the last water cell, with index i = y * 10 + x;
		// for example 47 is x 7, y 4.
		int ship = -1, water = -1;
		for (int i = 0; i < 100; i++)
			if (mobile.matrix_[i % 10][i / 10] == SinkShipConst.GREY)
				ship = i;
			else
				water = i;

		fireAt(coord, ship % 10, ship / 10);
		assertEquals(SinkShipConst.GREY_HIT, mobile.oponentMatrix_[ship % 10][ship / 10]);
		// After a hit the result is shown, then the turn comes back to the player, which
		// waitForTurn awaits.
		assertTrue(mobile.paintResult_);
		waitForTurn(coord, mobile);

		// A tried cell is refused and the turn stays with the player.
		fireAt(coord, ship % 10, ship / 10);
		assertFalse(mobile.isFreezed());

		fireAt(coord, water % 10, water / 10);
		assertEquals(SinkShipConst.BLUE_HIT, mobile.oponentMatrix_[water % 10][water / 10]);
		// A miss freezes the computer's board, since the turn passes to the computer.
		assertTrue(mobile.isFreezed());
	}

	@Test
	public void computerFiresOneShotOnItsTurn() throws Exception {
		GameCoordinator coord = battle();
		fireAt(coord, 0, 0);
		waitForTurn(coord, coord.mobile_);
		// Ninety-nine untouched cells out of 100 mean the computer fired exactly one shot.
		assertEquals(99, count(coord.player_.oponentMatrix_, SinkShipConst.BLUE));
	}

	@Test
	public void computerFollowsUpHitsAndFindsLastSmallShip() throws Exception {
		SinkShipCanvas board = newGame().player_;
		int[][] shots = board.oponentMatrix_;
		// A lone hit at E5 is followed up beside it.
		shots[4][4] = SinkShipConst.BOAT_HIT_H_OR_V;
		// With index y * 10 + x, E5 is 44, and its neighbours above, below, left and right are 34,
		// 54, 43 and 45.
		int next = board.getRandomIndex();
		assertTrue(next == 34 || next == 54 || next == 43 || next == 45);
		// A run of hits over E5 and F5 with a miss at D5 goes on to G5.
		shots[3][4] = SinkShipConst.BLUE_HIT;
		shots[4][4] = shots[5][4] = SinkShipConst.BOAT_HIT_H;
		// 46 is x 6, y 4, the next cell right of the hit run E5 to F5, since D5 on the left is a
		// miss.
		assertEquals(46, board.getRandomIndex());

		// Only the two-long ship is afloat, and misses in columns and rows 3 and 8 leave no
		// untried run of five.
		sink(board.b2_, board.b3_, board.b4_, board.b5_);
		// Misses at indices 2 and 7 split every row and column into runs of 2, 4 and 2 cells.
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				shots[x][y] = x == 2 || x == 7 || y == 2 || y == 7 ? SinkShipConst.BLUE_HIT
						: SinkShipConst.BLUE;
		next = board.getRandomIndex();
		// A result of -1 would mean no target was found; the test expects an untried BLUE cell
		// anyway.
		assertNotEquals(-1, next);
		assertEquals(SinkShipConst.BLUE, shots[next % 10][next / 10]);
	}

	@Test
	public void sinkingComputerFleetWinsAndMenuReturns() throws Exception {
		GameCoordinator coord = battle();
		SinkShipCanvas m = coord.mobile_;
		sink(m.b1_, m.b2_, m.b3_, m.b4_, m.b5_);
		// With the fleet already sunk through Boat.fire, this shot is expected to bring up
		// EndGame.
		fireAt(coord, 0, 0);
		EndGame end = (EndGame) waitFor(EndGame.class);
		assertTrue(end.win_);
		command("Meny");
		waitFor(Menu.class);
	}

	@Test
	public void sinkingPlayerFleetLoses() throws Exception {
		GameCoordinator coord = newGame();
		// The five-long ship is placed where it starts, unmoved.
		key(coord, Canvas.FIRE);
		command("Slumpa");
		waitForTurn(coord, coord.mobile_);
		SinkShipCanvas p = coord.player_;
		sink(p.b1_, p.b2_, p.b3_, p.b4_, p.b5_);
		fireAt(coord, 0, 0);
		EndGame end = (EndGame) waitFor(EndGame.class);
		assertFalse(end.win_);
	}

	@Test
	public void exitInGameReturnsToMenuAndExitOnMenuEnds() throws Exception {
		battle();
		command("Avsluta");
		waitFor(Menu.class);
		command("Avsluta");
		// Exiting from the menu ends this MIDlet, so the emulator no longer reports it as current.
		assertNotEquals(midlet_, MIDletBridge.getCurrentMIDlet());
	}
}
