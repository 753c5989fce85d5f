/**
 * Groups the game's shared codes: cell colors, hit results, boat placement phases, orientations,
 * coordinator phases and paint modes, plus the path prefix put before every image resource name.
 */
public class SinkShipConst {

	static final int BLUE = 0, BLUE_HIT = 1, GREY = 2, GREY_HIT = 3;

	static final int BOAT_HIT_H_OR_V = 881, BOAT_HIT_H = 882,
	BOAT_HIT_V = 883, BOAT_SUNK = 884;

	static final int PHASE_BOAT1 = 0, PHASE_BOAT2 = 1, PHASE_BOAT3 = 2, 
	PHASE_BOAT4 = 3, PHASE_BOAT5 = 4, PHASE_BOAT_END = 5, PHASE_GAME_ONGOING = 6;

	static final int SQUARE_NOT_ALLOWED = 99;

	static final int PHASE_BOAT_HORIZONTAL = 0, PHASE_BOAT_VERTICAL = 1;

	static final int NEW_GAME = 0, GAME_ONGOING = 1;

	static final String IMGBASE = "/";

	// Paint modes
	static final int PAINT_GAME = 0, PAINT_FIRE_RESULT = 1;
	
	
}
