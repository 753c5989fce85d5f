/*
 * Entry point that builds its screens once and switches the display between the main menu, a game,
 * the help screen and the result screen. Commands from the menu, help and result screens come to
 * commandAction, which tells them apart by label. GameCoordinator calls back into end when a board
 * is lost, and into exit when its own exit command is chosen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class SinkShipMIDlet 
extends MIDlet
implements CommandListener {

	List mainMenuList_;
	Menu mainMenu_;
	GameCoordinator coord_;
	EndGame eg_;  
	Help help_;
	

	Command rotate_, next_, randomize_, ready_, exit_, menu_;

	public SinkShipMIDlet() {

		rotate_ = new Command("Rotera", Command.OK, 2);
		next_ = new Command("Framm\u00E5t", Command.OK, 2);
		randomize_ = new Command("Slumpa", Command.BACK, 2);
		ready_ = new Command("Spela", Command.OK, 2);
		exit_ = new Command("Avsluta", Command.EXIT, 2);
		menu_ = new Command("Meny", Command.BACK, 2);
	}

	/**
	 * The platform calls startApp again after a pause. Only the first call builds the screens, so
	 * a running game goes on.
	 */
	public void startApp() {

		if (mainMenu_ != null)
			return;

		// This coordinator is replaced each time a new game is chosen.
		coord_ = new GameCoordinator(this);
		eg_ = new EndGame(true);
		eg_.addCommand(menu_);
		eg_.setCommandListener(this);
		help_ = new Help();
		help_.addCommand(menu_);
		help_.setCommandListener(this);
		
		System.out.println("startApp()");

		// Select and Exit are recognized in commandAction by these labels.
		Command Select = new Command("Välj", Command.OK, 1);
		Command Exit = new Command("Avsluta", Command.EXIT, 0);

		mainMenu_ = new Menu();
		mainMenu_.addCommand(Select);
		mainMenu_.addCommand(Exit);
		mainMenu_.setCommandListener(this);

		Display.getDisplay(this).setCurrent(mainMenu_);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {

	}

	public void commandAction(Command c, Displayable s) {

		System.out.println("commandAction - " + c.getLabel());

		String cl = c.getLabel();

		// Only commands whose listener is this MIDlet reach here; the coordinator's exit command
		// calls exit instead, which just returns to the menu.
		if ("Avsluta".equals(cl)) {

			notifyDestroyed();
		} else if ("Meny".equals(cl)) {

			Display.getDisplay(this).setCurrent(mainMenu_);
		} else if ("Välj".equals(cl) && mainMenu_.isShown()) {

			// "Välj" counts only while the main menu is shown. Each new game builds a fresh
			// coordinator, so the boards of a previous game are dropped.
			if ("Nytt spel".equals(mainMenu_.getLabel(mainMenu_.getSelectedIndex()))) {

				System.out.println("Nytt spel");
				coord_ = new GameCoordinator(this);
				coord_.handleNewGame();
				Display.getDisplay(this).setCurrent(coord_);

			} else if ("Hjälp".equals(mainMenu_.getLabel(mainMenu_.getSelectedIndex()))){
				
				//
				// Help
				//
				
				Display.getDisplay(this).setCurrent(help_);
			}
		} else
			System.out.println("No action for " + cl);
	}

	/**
	 * desc names the board that lost: "mobile" means the player won, and any other value shows the
	 * loss message.
	 */
	public void end(String desc) {
		System.out.println("END: " + desc);

		if ("mobile".equals(desc)) {
			eg_.setWin();
		} else {
			eg_.setLoose();
		}


		Display.getDisplay(this).setCurrent(eg_);
	}

	/**
	 * Returns to the main menu without ending the MIDlet.
	 */
	public void exit() {
		Display.getDisplay(this).setCurrent(mainMenu_);
	}
}
