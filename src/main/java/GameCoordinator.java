/*
 * Runs a match between two SinkShipCanvas boards named "player" and "mobile", sending keys and
 * commands to whichever is active unless it is frozen. Each ready call freezes the active board
 * and starts a new thread whose run waits one second, then either reports a lost board to the
 * midlet or hands the turn to the other board. gamePhase_ moves from NEW_GAME to GAME_ONGOING on
 * the first ready from "player", which also swaps the placement commands for the exit command. The
 * midlet must call handleNewGame after construction.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameCoordinator extends Canvas implements CommandListener, Runnable {

	/**
	 * activeCanvas_ always points at one of the other two; run swaps it each turn, and paint, keys
	 * and commands all go to it.
	 */
	SinkShipCanvas player_, mobile_, activeCanvas_;

	Command rotate_, randomize_, exit_;

	/**
	 * h_ and w_ are read once here and used to clear the screen in paint.
	 */
	int h_, w_, gamePhase_ = SinkShipConst.NEW_GAME;

	Thread thread_;

	SinkShipMIDlet midlet_;

	public GameCoordinator(SinkShipMIDlet midlet) {

		midlet_ = midlet;
		h_ = getHeight();
		w_ = getWidth();
		player_ = new SinkShipCanvas("player", this);
		mobile_ = new SinkShipCanvas("mobile", this);
		activeCanvas_ = player_;

		rotate_ = new Command("Rotera", Command.OK, 2);
		randomize_ = new Command("Slumpa", Command.BACK, 2);
		exit_ = new Command("Avsluta", Command.EXIT, 2);
	}

	public void start() {

	}

	/**
	 * Runs once per thread started by ready. The one-second pause keeps the last shot's result on
	 * screen before the turn changes.
	 */
	public void run() {

		try {
			Thread.sleep(1000);

			// The name passed to end is the board that lost; the midlet reads "mobile" as a win
			// for the player.
			if (activeCanvas_.isGameLost()) {
				midlet_.end(activeCanvas_.getName());
				return;
			} else {

				// The outgoing board leaves the result view and goes back to the ongoing phase
				// before the turn moves away from it.
				activeCanvas_.paintResult(false);

				activeCanvas_.setGamePhase(SinkShipConst.PHASE_GAME_ONGOING);

				if (activeCanvas_.equals(player_)) {
					activeCanvas_ = mobile_;
				} else
					activeCanvas_ = player_;

				activeCanvas_.resume();

				// When the turn returns to the player board, an index from getRandomIndex is set
				// and its result painted; -1 means no index was found and nothing is set.
				if (activeCanvas_.equals(player_)) {
					int index = activeCanvas_.getRandomIndex();

					if (index != -1) {
						activeCanvas_.setIndex(index);
						activeCanvas_.paintResult(true);
					} else
						System.out.println("ERROR : index = -1");
				}
			}

			System.out.println("Timeout");
		} catch (InterruptedException e) {
		}
		// Also runs after an interrupt, but not after end, whose branch returns early.
		repaint();
	}

	public void paint(Graphics g) {

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, w_, h_);
		activeCanvas_.paint(g);

	}

	/**
	 * Attaches the placement commands with this object as listener and fills the mobile board,
	 * resetting the phase to NEW_GAME.
	 */
	public void handleNewGame() {

		addCommand(rotate_);
		addCommand(randomize_);
		setCommandListener(this);

		mobile_.populate();

		// gamePhase_ uses NEW_GAME and GAME_ONGOING, not the PHASE_ values.
		gamePhase_ = SinkShipConst.NEW_GAME;
	}

	public void ready(String desc) {

		System.out.println("ready(" + desc + ")");
		System.out.println("gamePhase_ = " + gamePhase_);
		// Before the game starts, only "player" ends placement; any other caller puts the mobile
		// board into the ongoing phase. Once ongoing, every call freezes the active board and
		// starts one more turn thread.
		if (gamePhase_ == SinkShipConst.NEW_GAME) {

			if ("player".equals(desc)) {

				removeCommand(rotate_);
				removeCommand(randomize_);
				addCommand(exit_);
				activeCanvas_.freeze();

				thread_ = new Thread(this);
				thread_.start();

				gamePhase_ = SinkShipConst.GAME_ONGOING;
			} else {
				// Start
				mobile_.setGamePhase(SinkShipConst.PHASE_GAME_ONGOING);
			}
		} else {

			activeCanvas_.freeze();
			thread_ = new Thread(this);
			thread_.start();	

		}
	}

	public void end(String desc) {

	}

	public void moveLeft() {

		if (!activeCanvas_.isFreezed())
			activeCanvas_.moveLeft();
	}

	public void moveRight() {

		if (!activeCanvas_.isFreezed())
			activeCanvas_.moveRight();
	}

	public void moveUp() {

		if (!activeCanvas_.isFreezed())
			activeCanvas_.moveUp();
	}

	public void moveDown() {

		if (!activeCanvas_.isFreezed())
			activeCanvas_.moveDown();
	}

	/**
	 * Input is ignored while the active board is frozen, which ready arranges before each turn
	 * thread.
	 */
	public void fire() {

		if (!activeCanvas_.isFreezed()) {

			activeCanvas_.fire();

			// Show the shot's result once the game is ongoing
			if (gamePhase_ == SinkShipConst.GAME_ONGOING)
				activeCanvas_.paintResult(true);
		}
	}

	/**
	 * Commands are told apart by label, so these strings must match the labels given in the
	 * constructor.
	 */
	public void commandAction(Command c, Displayable s) {

		String cl = c.getLabel();
		System.out.println("commandAction(" + cl + ")");
		if ("Rotera".equals(cl)) {
			activeCanvas_.rotate();
		} else if ("Slumpa".equals(cl)) {
			activeCanvas_.populate();
		} else if ("Avsluta".equals(cl)) {
			removeCommand(exit_);
			midlet_.exit();
		}

		repaint();
	}

	/**
	 * Maps key codes to game actions; any other key only triggers a repaint.
	 */
	protected void keyPressed(int keyCode) {

		System.out.println("keyPressed");
		switch (getGameAction(keyCode)) {
		case Canvas.LEFT:
			moveLeft();
			break;
		case Canvas.RIGHT:
			moveRight();
			break;
		case Canvas.UP:
			moveUp();
			break;
		case Canvas.DOWN:
			moveDown();
			break;
		case Canvas.FIRE:
			fire();
			break;
		default:
			break;
		}
		repaint();
	}

}
