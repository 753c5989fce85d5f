/*
 * Runs one player's 10 by 10 battleship board on a MIDP canvas. First the five boats are placed
 * one after another, by keys or by populate(). Then shots land on this board, either from the
 * cursor through fire() or from outside through setIndex(). matrix_ holds where the boats lie and
 * oponentMatrix_ records every shot taken at them; both are indexed [column][row], while boats and
 * shot indices use the single number 10*row + column. gamePhase_ decides what the keys do, each
 * finished placement or shot calls parent_.ready(name_), and getRandomIndex() picks the next
 * target from the shot record, following up on hits before falling back to fixed search patterns.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SinkShipCanvas extends Canvas 
    implements Runnable {
	
	/**
	 * Cell background image; paint draws its top-left 12 by 12 pixels in each of the 100 cells.
	 */
	Image img_;
	/**
	 * Drawn by paintGameMatrix over each cell recorded as BLUE_HIT.
	 */
	Image miss_;
	Image hit_;
	Image bgimg_;
	
	Image boat1h;
	Image boat1v;
	
	/**
	 * paintResult chooses between the two faces from the cell under the cursor and from name_.
	 */
	Image smiley_;
	Image smiley_mad_;
	
	/**
	 * Screen size is read once in the constructor; the background fill and the margins use these
	 * values.
	 */
	int h_;
	int w_;
	
	/**
	 * These offsets centre a 132-pixel square, and the grid is 10 cells on a 13-pixel pitch. For a
	 * 176 by 208 screen they come to 22 and 38.
	 */
	int xmargin_;
	int ymargin_;
	
	/**
	 * Shot cursor column and row, used once placement ends. The moves wrap them within 0 to 9, and
	 * setIndex moves them to the last incoming shot.
	 */
	int x_ = 5;
	int y_ = 5;
	
	/**
	 * Placement starts at PHASE_BOAT5 and steps down by one per placed boat until fire() sets
	 * PHASE_BOAT_END. Every check treats a value below PHASE_BOAT_END as placement.
	 */
	int gamePhase_ = SinkShipConst.PHASE_BOAT5;
	int boatPosition_ = 0;
	
	/**
	 * Own board: BLUE is free, GREY is a boat cell, and SQUARE_NOT_ALLOWED is a cell next to a
	 * placed boat where no other boat may go.
	 */
	int[][] matrix_;
	/**
	 * Shot record: BLUE untried, BLUE_HIT miss, GREY_HIT hit, BOAT_HIT_H_OR_V lone hit, BOAT_HIT_H
	 * horizontal run of hits, BOAT_HIT_V vertical run, BOAT_SUNK sunk boat cell and
	 * SQUARE_NOT_ALLOWED ruled out beside a sunk boat.
	 */
	int[][] oponentMatrix_;
	int[] oponentBoats_;
	
	char[] xaxl_ = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J'};
	String[] yaxl_ = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
	
	/**
	 * b5_ is placed first and b1_ last. The shot search narrows its pattern as b1_, then b2_ and
	 * b3_, then b4_ are sunk.
	 */
	Boat b5_, b4_, b3_, b2_, b1_;
	Boat activeBoat_;
	
	/**
	 * Search cells for getRandomIndex, each encoded as 10*row + column. pattern1_ is used while
	 * b1_ is afloat and also once all five boats are sunk; the other patterns take over as more
	 * boats sink.
	 */
	int[] pattern1_ = {1, 3, 5, 7, 9,
					   10, 12, 14, 16, 18,
					   21, 23, 25, 27, 29,
					   30, 32, 34, 36, 38,
					   41, 43, 45, 47, 49,
					   50, 52, 54, 56, 58,
					   61, 63, 65, 67, 69,
					   70, 72, 74, 76, 78,
					   81, 83, 85, 87, 89,
					   90, 92, 94, 96, 98};
	
	int[] pattern2_ = {1, 4, 7,
					   12, 15, 18,
					   20, 23, 26,
					   29, 31, 34,
					   37, 42, 45,
					   48, 50, 53,
					   56, 59, 61,
					   64, 67, 72,
					   75, 78, 80,
					   83, 86, 89,
					   91, 94, 97};
	
	
	int[] pattern3_ = {1, 5, 10,
					   14, 19, 23,
					   27, 28, 32,
					   36, 41, 45,
					   50, 54, 59,
					   63, 67, 68,
					   72, 76, 81,
					   85, 90, 94};
	
	int[] pattern4_ = {1, 12, 23,
					   34, 45, 56,
					   67, 78, 89,
					   6, 17, 28,
					   39, 40, 51, 
					   62, 73, 84, 
					   94, 80, 91};
	
	GameCoordinator parent_;
	
	/**
	 * Identifies this board in parent_.ready(). The value "mobile" also swaps which face
	 * paintResult shows.
	 */
	String name_ = "";
	/**
	 * While set, keys, moves and fire() do nothing.
	 */
	boolean  isFreezed_ = false;
	
	boolean isHit_ = false;
	/**
	 * Set through paintResult(boolean); paint draws the face only while it is true.
	 */
	boolean paintResult_ = false;
	
	/**
	 * The margins come from getHeight() and getWidth() at construction, are handed to every boat
	 * and are never recomputed.
	 */
	public SinkShipCanvas(String name, GameCoordinator parent) {
		
		parent_ = parent;
		name_ = name;
		
		h_ = getHeight();
		w_ = getWidth();
		
		xmargin_ = (w_-132)/2;
		ymargin_ = (h_-132)/2;
				
		b5_ = new Boat(5, 3, 4, xmargin_, ymargin_, name_);
		b4_ = new Boat(4, 0, 10, xmargin_, ymargin_, name_);
		b3_ = new Boat(3, 4, 10, xmargin_, ymargin_, name_);
		b2_ = new Boat(3, 7, 10, xmargin_, ymargin_, name_);
		b1_ = new Boat(2, 0, 11, xmargin_, ymargin_, name_);
		
		activeBoat_ = b5_;
		
		matrix_ = new int[10][10];
		oponentMatrix_ = new int[10][10];
		oponentBoats_ = new int[5];
		for(int i=0; i<oponentBoats_.length; i++) {
			oponentBoats_[i] = 1;
		}
		
		// A new board starts with every own cell free.
		for(int i=0; i<10; i++) {
			for(int j=0; j<10; j++) {
				matrix_[i][j] = SinkShipConst.BLUE;
			}
		}
		
		System.out.println("aaa");
		
		// Any image that fails to load ends construction with a RuntimeException carrying the
		// IOException text.
		try {
            img_ = Image.createImage("/picture.PNG");
            miss_ = Image.createImage("/miss.PNG");
            hit_ = Image.createImage("/hit.PNG");
            bgimg_ = Image.createImage("/bg.PNG");
            boat1h = Image.createImage("/boat1h.PNG");
            boat1v = Image.createImage("/boat1v.PNG");
            
            smiley_ = Image.createImage("/smiley.PNG");
            smiley_mad_ = Image.createImage("/smiley_mad.PNG");
        } catch (IOException e) {
            throw new RuntimeException("Unable to load Image: " + e);
        }
	}
	
	/**
	 * Returns both boards to BLUE and the cursor to (5, 5), resets each boat, and restarts
	 * placement with b5_.
	 */
	public void reset() {
		for(int i=0; i<10; i++) {
			for(int j=0; j<10; j++) {
				matrix_[i][j] = SinkShipConst.BLUE;
				oponentMatrix_[i][j] = SinkShipConst.BLUE;
			}
		}
		x_ = 5;
		y_ = 5;
		isFreezed_ = false;
		
		b1_.reset();
		b2_.reset();
		b3_.reset();
		b4_.reset();
		b5_.reset();
		
		activeBoat_ = b5_;
		gamePhase_ = SinkShipConst.PHASE_BOAT5;
	}
	
	/**
	 * An interrupt cuts the wait short, but the coordinator is still told, and only when parent_
	 * is set.
	 */
	public void run() {
		try {
			// Pauses the running thread for 2 s before the coordinator is told.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}

		if(parent_ != null){
			parent_.ready(name_);
		}
	}
	
	/**
	 * Reports this board by name to parent_. fire() calls it after the last boat is placed and
	 * after each shot; setIndex() calls it after each incoming shot.
	 */
	public void ready() {
		parent_.ready(name_);
	}
	
	/**
	 * Draws, in order, the background, the cells, white crosses on blocked cells, the boats with
	 * red crosses for a blocked placement, the misses, the cursor in shot mode and finally the
	 * face. Each later step paints over the earlier ones.
	 */
	public void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, w_, h_);
		g.setColor(0x000000);
		
		int x, y;
        
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        
        // The outer loop walks columns and the inner loop walks rows. Each cell image is anchored
        // bottom-left, so it sits just above its y.
        for(int j=0; j<10; j++) {
	        x = xmargin_+j*13+1;
	        String s = String.valueOf(xaxl_[j]);
	        int sw = font.charWidth(xaxl_[j]);
	        int sh = font.getHeight();
	        int sx = x+(13-sw)/2;
	        int sy = 1;
	        
	        for(int i=0; i<10; i++) {
		        y = ymargin_+i*13+1;	    
		        if(j == 0) {
		        	s = String.valueOf(yaxl_[i]);
			        sw = font.stringWidth(s);
			        sh = font.getHeight();
			        sx = xmargin_-6-sw;
			        sy = y+(13-sh)/2;
		        }
		        
		        g.drawRegion(img_, 0, 0, 12, 12, Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.LEFT);	         
	        }
        }
        
      //paint cross - boat
        for(int j=0; j<10; j++) {
	        // These crosses only appear during placement, because fire() clears every
	        // SQUARE_NOT_ALLOWED cell once the last boat is down.
	        for(int i=0; i<10; i++) {
	        	if(matrix_[i][j] == SinkShipConst.SQUARE_NOT_ALLOWED) {
	        		paintCross(g, i, j, 0xffffff);
	        	}
	        }
        }
        
        paintBoat(g);
        paintGameMatrix(g);
        
        if(gamePhase_ == SinkShipConst.PHASE_GAME_ONGOING) {
        	g.setColor(0x000000);
        	paintCursor(g);
        }
        
        if(gamePhase_ == SinkShipConst.PHASE_BOAT_END) {
        }
        
        if(paintResult_) {
        	paintResult(g);
        }
	}
	
	/**
	 * Turns the result face on or off; the next paint applies the change.
	 */
	public void paintResult(boolean b) {
		paintResult_ = b;
	}
	
	/**
	 * The face is centred at xmargin_ + 65, the middle of the 130-pixel grid. Its top is at
	 * ymargin_ + 119, one pixel below the last row's bottom edge at ymargin_ + 118. A GREY cell
	 * under the cursor means the last shot struck a boat.
	 */
	public void paintResult(Graphics g) {
		int smileyY = ymargin_ + 13*9 + 2;
		int smileyX = xmargin_ + 5*13;
		
		if(matrix_[x_][y_] == SinkShipConst.GREY) {
			if("mobile".equals(name_)) {
				g.drawImage(smiley_, smileyX, smileyY, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawImage(smiley_mad_, smileyX, smileyY, Graphics.HCENTER | Graphics.TOP);
			}
		} else {
			if("mobile".equals(name_)) {
				g.drawImage(smiley_mad_, smileyX, smileyY, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawImage(smiley_, smileyX, smileyY, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
	
	public void paintGameMatrix(Graphics g) {
		int y;
		int x;
		
		for(int j=0; j<10; j++) {
			x = xmargin_ + j*13+1;
	        
	        for(int i=0; i<10; i++) {
		        y = ymargin_+i*13+1;
		        
		        if(oponentMatrix_[j][i] == SinkShipConst.BLUE_HIT) {
		        	g.drawRegion(miss_, 0, 0, 12, 12, Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.LEFT);
		        }
	        }
		}	
	}
	
	/**
	 * i is the column and j the row. The two diagonals span y down to y-12, which matches the
	 * bottom-anchored cell images.
	 */
	public void paintCross(Graphics g, int i, int j, int color) {
		int x = xmargin_ + i*13+1;
        int y = ymargin_+j*13+1;
        
        g.setColor(color);
        g.drawLine(x, y, x+12, y-12);
        g.drawLine(x, y-12, x+12, y);
	}
	
	/**
	 * Draws a cross-hair of 2-pixel bars around a gap at x+5..x+6, y-6..y-7. It is red, or black
	 * when any boat reports a hit at 10*y_ + x_, and it leaves the colour black for whatever is
	 * drawn next.
	 */
	public void paintCursor(Graphics g) {		
		int x = xmargin_ + x_*13+1;
        int y = ymargin_+y_*13+1;
        
        System.out.println("y_ = "+y_);
        
        g.setColor(0xff0000);
        int pos = (y_*10+x_);
        if(b1_.isHitAt(pos) || b2_.isHitAt(pos) || b3_.isHitAt(pos) || 
           b4_.isHitAt(pos) || b5_.isHitAt(pos)) {
        	g.setColor(0x000000);
        }
        g.drawLine(x, y-6, x+4, y-6);
        g.drawLine(x, y-7, x+4, y-7);
        
        g.drawLine(x+7, y-6, x+11, y-6);
        g.drawLine(x+7, y-7, x+11, y-7);
        
        g.drawLine(x+5, y-1, x+5, y-5);
        g.drawLine(x+6, y-1, x+6, y-5);
        
        g.drawLine(x+5, y-8, x+5, y-12);
        g.drawLine(x+6, y-8, x+6, y-12);
        
        g.setColor(0x000000);
	}
	
	/**
	 * During placement, red crosses mark each cell of activeBoat_ that is not BLUE, which shows
	 * why fire() would refuse that spot. The index is split into row (/10) and column (%10), so
	 * matrix_[column][row] matches the rest of the class.
	 */
	public void paintBoat(Graphics g) {
		b5_.paint(g);
		b4_.paint(g);
		b3_.paint(g);
		b2_.paint(g);
		b1_.paint(g);
		
		if(gamePhase_ < SinkShipConst.PHASE_BOAT_END) {
			for(int i=0; i<activeBoat_.getSize(); i++) {
    			int x = activeBoat_.getCoordinateAt(i)/10;
    			int y = activeBoat_.getCoordinateAt(i)%10;
    			if(matrix_[y][x] == SinkShipConst.BLUE) {
    				continue;
    			}
    			paintCross(g, y, x, 0xff0000);	    			
    		}	
		}
	}
	
	public void setGamePhase(int gp) {
		gamePhase_ = gp;
	}
	
	/**
	 * Blocks keys, moves and fire() until resume() is called.
	 */
	public void freeze() {
		isFreezed_ = true;
	}
	
	public void resume() {
		isFreezed_ = false;
	}
	
	public boolean isFreezed() {
		return isFreezed_;
	}
	
	/**
	 * True from PHASE_BOAT_END on, that is, once all boats are placed.
	 */
	public boolean isReady() {
		boolean ready = true;
		if(gamePhase_ < SinkShipConst.PHASE_BOAT_END) {
			ready = false;
		}
		System.out.println("isReady : "+ready);
		return ready;
	}
	
	/**
	 * During placement the move goes to activeBoat_; afterwards it moves the cursor, wrapping from
	 * column 0 to 9.
	 */
	public void moveLeft() {
		if(isFreezed_) {
			return;
		}
		if(gamePhase_ < SinkShipConst.PHASE_BOAT_END) {
			activeBoat_.moveLeft();
		} else {
			x_--;
			if(x_ < 0) {
				x_ = 9;
			}
		}		
	}
	
	public void moveRight() {
		if(isFreezed_) {
			return;
		}
		if(gamePhase_ < SinkShipConst.PHASE_BOAT_END) {
			activeBoat_.moveRight();
		} else {
			x_++;	
			// Column 9 wraps to 0 here: 9 + 1 = 10, and 10 % 10 = 0.
			x_ = x_ % 10;
		}		
	}
	
	/**
	 * Up from row 0 wraps to row 9.
	 */
	public void moveUp() {
		if(isFreezed_) {
			return;
		}
		if(gamePhase_ < SinkShipConst.PHASE_BOAT_END) {
			activeBoat_.moveUp();
		} else {
			y_--;
			if(y_ < 0) {
				y_ = 9;
			}
		}
	}
	
	/**
	 * Down from row 9 wraps to row 0 through the modulo.
	 */
	public void moveDown() {
		if(isFreezed_) {
			return;
		}
		if(gamePhase_ < SinkShipConst.PHASE_BOAT_END) {
			activeBoat_.moveDown();
		} else {
			y_++;
			y_ = y_%10;
		}
	}
	
	/**
	 * A boat may not overlap another boat or the SQUARE_NOT_ALLOWED ring around one, so boats
	 * never touch, even diagonally.
	 */
	private boolean isPositionOk() {
		// Each index is split into column (%10) and row (/10). A single cell that is not BLUE
		// rejects the whole spot.
		for(int i=0; i<activeBoat_.getSize(); i++) {
			int x = activeBoat_.getCoordinateAt(i)%10;
			int y = activeBoat_.getCoordinateAt(i)/10;
			
			if(matrix_[x][y] != SinkShipConst.BLUE) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * In placement, it drops activeBoat_ where it stands and readies the next boat. In shot mode,
	 * it fires at the cursor cell of this board. It returns false when frozen, when the spot is
	 * blocked, or when the cell was already shot; otherwise it repaints and returns true.
	 */
	public boolean fire() {
		System.out.println("fire");
		
		if(isFreezed_) {
			return false;
		}
		
		if(gamePhase_ < SinkShipConst.PHASE_BOAT_END) {
			// While placing, a blocked place places nothing.
			if(!isPositionOk()) {
				return false;
			}
			// Must come after the check, because updateSquare turns the boat's own cells GREY and
			// that same spot would then fail isPositionOk.
			updateSquare();

			// Each case names the phase just finished. The next boat gets setCoordinates(3, 4)
			// before it becomes active, and the phase steps down by one.
			switch(gamePhase_) {
			case SinkShipConst.PHASE_BOAT1:
				// The last boat is placed. Clearing the SQUARE_NOT_ALLOWED marks leaves only BLUE and
				// GREY on the board, which the shot branch below compares against.
				activeBoat_ = null;
				gamePhase_ = SinkShipConst.PHASE_BOAT_END;
				
				for(int j=0; j<10; j++) {
					for(int i=0; i<10; i++) {
						if(matrix_[i][j] == SinkShipConst.SQUARE_NOT_ALLOWED) {
							matrix_[i][j] = SinkShipConst.BLUE;
						}
					}
				}
				
				ready();
				
				break;
			case SinkShipConst.PHASE_BOAT2:
				b1_.setCoordinates(3, 4);
				activeBoat_ = b1_;
				gamePhase_--;
				break;
			case SinkShipConst.PHASE_BOAT3:
				b2_.setCoordinates(3, 4);
				activeBoat_ = b2_;
				gamePhase_--;			
				break;
			case SinkShipConst.PHASE_BOAT4:
				b3_.setCoordinates(3, 4);
				activeBoat_ = b3_;
				gamePhase_--;			
				break;
			case SinkShipConst.PHASE_BOAT5:
				b4_.setCoordinates(3, 4);
				activeBoat_ = b4_;
				gamePhase_--;			
				break;
			}
			boatPosition_ = 0;
		} else {
			// The cursor gives the index 10*y_ + x_; for example, the start cursor (5, 5) fires at
			// 55.
			int index = y_*10+x_;
			// Any state other than BLUE means the cell was already shot or ruled out, so a second
			// shot there is refused.
			if(oponentMatrix_[x_][y_] != SinkShipConst.BLUE) {
				return false;
			}
			
			b1_.fire(index);
			b2_.fire(index);
			b3_.fire(index);
			b4_.fire(index);
			b5_.fire(index);
			
			System.out.println("matrix_[x_][y_] = "+matrix_[x_][y_]);
			
			// After placement matrix_ holds only GREY and BLUE, so one of these branches records
			// the shot as a hit or a miss.
			if(matrix_[x_][y_] == SinkShipConst.GREY) {
				oponentMatrix_[x_][y_] = SinkShipConst.GREY_HIT;
				if(b1_.isSunk() && b2_.isSunk() && b3_.isSunk() && b4_.isSunk() && b5_.isSunk()) {
				}
				isHit_ = true;
			} else if(matrix_[x_][y_] == SinkShipConst.BLUE){
				oponentMatrix_[x_][y_] = SinkShipConst.BLUE_HIT;
			}			
			
			ready();
		}	
		repaint();
		return true;
	}
	
	/**
	 * The game is lost only when all five boats report sunk.
	 */
	public boolean isGameLost() {
		if(b1_.isSunk() && b2_.isSunk() && b3_.isSunk() && b4_.isSunk() && b5_.isSunk()) {
			return true;
		}
		return false;
	}
	
	public String getName() {
		return name_;
	}
	
	public void rotate() {
		activeBoat_.rotate();
		repaint();
	}
	
	/**
	 * The key is mapped to a game action first. A frozen board ignores it without repainting;
	 * otherwise every key, handled or not, triggers a repaint.
	 */
	protected void keyPressed(int keyCode) { 

        int action = getGameAction(keyCode);
        
		if(isFreezed_) {
			return;
		}
		
        switch (action) {
            case UP:
                moveUp();
                break;
            
            case DOWN:
                moveDown();
                break;
            
            case LEFT:
                moveLeft();
                break;
            
            case RIGHT:
                moveRight();
                break;
                
            case FIRE:                
            	fire();
                break;
            
            default:
                break;
        }
        
        repaint();
    }
	
	/**
	 * Marks the placed boat's cells as GREY and every free neighbour, diagonals included, as
	 * SQUARE_NOT_ALLOWED. A vertical boat has its end above its start: the ring row goes above endY
	 * and below startY.
	 */
	public void updateSquare() {		
		// Start and end are the first and last index, each split into column and row. Example: a
		// horizontal boat from (2, 4) to (4, 4) gets end cells (1, 3), (1, 4), (1, 5), (5, 3), (5,
		// 4) and (5, 5), plus side cells (2..4, 3) and (2..4, 5) below, 12 in all.
		int startX = activeBoat_.getCoordinateAt(0)%10;
		int startY = activeBoat_.getCoordinateAt(0)/10;
		
		int endX = activeBoat_.getCoordinateAt(activeBoat_.getSize()-1)%10;
		int endY = activeBoat_.getCoordinateAt(activeBoat_.getSize()-1)/10;
		
		if(!activeBoat_.isVertical()) {
			// Each guard keeps the ring inside the board, so a boat on an edge blocks fewer cells.
			if(startX > 0) {
				matrix_[startX-1][startY] = SinkShipConst.SQUARE_NOT_ALLOWED;
				if(startY > 0) {
					matrix_[startX-1][startY-1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
				if(startY < 9) {
					matrix_[startX-1][startY+1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
			}
			
			if(endX < 9) {
				matrix_[endX+1][endY] = SinkShipConst.SQUARE_NOT_ALLOWED;
				if(endY > 0) {
					matrix_[endX+1][endY-1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
				if(endY < 9) {
					matrix_[endX+1][endY+1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
			}
		} else {			
			if(endY > 0) {
				matrix_[endX][endY-1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				if(endX > 0) {
					matrix_[endX-1][endY-1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
				if(endX < 9) {
					matrix_[endX+1][endY-1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
			}
			
			if(startY < 9) {
				matrix_[startX][startY+1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				if(startX > 0) {
					matrix_[startX-1][startY+1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
				if(startX < 9) {
					matrix_[startX+1][startY+1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
			}
		}
		
		// Side cells lie across the boat's direction, so blocking them never overwrites another
		// cell of the same boat.
		for(int i=0; i<activeBoat_.getSize(); i++) {
			int x = activeBoat_.getCoordinateAt(i)%10;
			int y = activeBoat_.getCoordinateAt(i)/10;
			
			matrix_[x][y] = SinkShipConst.GREY;
			
			if(!activeBoat_.isVertical()) {				
				if(y > 0) {
					matrix_[x][y-1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
				if(y < 9) {
					matrix_[x][y+1] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
			} else {
				if(x > 0) {
					matrix_[x-1][y] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
				if(x < 9) {
					matrix_[x+1][y] = SinkShipConst.SQUARE_NOT_ALLOWED;
				}
			}
		}	
	}
	
	/**
	 * Places every remaining boat at random, seeded from the clock. Each boat is turned with even
	 * odds, start spots are drawn until isPositionOk accepts one, and fire() then places the boat
	 * and steps the phase. fire() only does this while isFreezed_ is false.
	 */
	public void populate() {
		System.out.println("populate start : "+name_);
		
		long l = System.currentTimeMillis();
		Random r = new Random(l);
		
		while(gamePhase_ < SinkShipConst.PHASE_BOAT_END) {
			System.out.println("gamePhase_ = "+gamePhase_);
			if(r.nextInt(2) == 1) {
				activeBoat_.rotate();
			}
			
			boolean done = false;
			while(!done) {
							
				int x = 0;
				int y = 0;
				
				// Vertical boats get any column and a row from size to 9; horizontal boats get a
				// column from 0 to 9 - size and any row. For a boat of 4, that is rows 4 to 9 or
				// columns 0 to 5.
				if(activeBoat_.isVertical()) {
					x = r.nextInt(10);
					y = activeBoat_.getSize() + r.nextInt(10 - activeBoat_.getSize());
				} else {
					x = r.nextInt(10 - activeBoat_.getSize());
					y = r.nextInt(10);
				}
				
				activeBoat_.setCoordinates(x, y);
				if(isPositionOk()) {
					done = true;
				}
			}
			fire();
		}
		System.out.println("populate end : "+name_);
	}
	
	/**
	 * Returns the next cell to shoot at on this board as 10*row + column, or -1 when no candidate
	 * is left. It reads only oponentMatrix_ and the boats' sunk state, never matrix_.
	 */
	public int getRandomIndex() {
		int index = -1;
		
		// follow up on earlier hits first
		for(int j=0; j<10 && index == -1; j++) {
			// Rows are scanned top to bottom and columns left to right. The first cell that yields
			// a target wins: break leaves the row, and the outer condition ends the scan.
			for(int i=0; i<10; i++) {
				// For a lone hit, the helper picks one of its four neighbours at random.
				if(oponentMatrix_[i][j] == SinkShipConst.BOAT_HIT_H_OR_V) {
					index = getRandomIndex(new int[] {i, i, i-1, i+1},
										   new int[] {j-1, j+1, j, j});
					break;
				}
				
				// A horizontal run: extend it left or right. A vertical run (BOAT_HIT_V): extend it
				// up or down.
				if(oponentMatrix_[i][j] == SinkShipConst.BOAT_HIT_H && (i-1) >= 0 && oponentMatrix_[i-1][j] == SinkShipConst.BLUE) {
					// Left is preferred over right. A run that is blocked on both sides is passed
					// over, and the scan goes on.
					index = 10*j + i - 1;
					break;
				}
				
				if(oponentMatrix_[i][j] == SinkShipConst.BOAT_HIT_H && (i+1) < 10 && oponentMatrix_[i+1][j] == SinkShipConst.BLUE) {
					index = 10*j + i + 1;
					break;
				}
				
				if(oponentMatrix_[i][j] == SinkShipConst.BOAT_HIT_V && (j-1) >= 0 && oponentMatrix_[i][j-1] == SinkShipConst.BLUE) {
					index = 10*(j-1) + i;
					break;
				}
				
				if(oponentMatrix_[i][j] == SinkShipConst.BOAT_HIT_V && (j+1) < 10 && oponentMatrix_[i][j+1] == SinkShipConst.BLUE) {
					index = 10*(j+1) + i;
					break;
				}
			}
		}
		
		if(index != -1) {
			return index;
		}
		
		// The pattern is pattern4_ when b1_ to b4_ are sunk, pattern3_ when b1_ to b3_ are sunk
		// and pattern2_ when only b1_ is sunk. Otherwise, including when all five are sunk, it is
		// pattern1_.
		int[] pattern = this.pattern1_;
		
		if(b1_.isSunk() && b2_.isSunk() && b3_.isSunk() && b4_.isSunk() && b5_.isSunk()) {
			
		} else if(b1_.isSunk() && b2_.isSunk() && b3_.isSunk() && b4_.isSunk()) {
			pattern = pattern4_;
		} else if(b1_.isSunk() && b2_.isSunk() && b3_.isSunk()) {
			pattern = pattern3_;
		} else if(b1_.isSunk()) {
			pattern = pattern2_;
		} 
		
		int[] data = new int[100];
		int count = 0;
		
		// Keeps only untried pattern cells that a remaining boat could still cover. Example: 47
		// gives row 4 and column 7.
		for(int i=0; i<pattern.length; i++) {
			int y = pattern[i]/10;
			int x = pattern[i] - 10*y;
			
			if(oponentMatrix_[x][y] == SinkShipConst.BLUE && isIndexOk(10*y+x)) {
				data[count++] = pattern[i];
			}
		}
		
		System.out.println("noOfPossibleIndexes = "+count);
		if(count == 0) {
			return index;
		}
		
		long l = System.currentTimeMillis();
		Random r = new Random(l);
		int pos = r.nextInt(count);
		
		System.out.println("pos = "+pos);
		System.out.println("index = "+data[pos]);
		
		int y = data[pos]/10;
		int x = data[pos]-10*y;
		
		System.out.println("y = "+y);
		System.out.println("x = "+x);
		
		return data[pos];
	}
	
	/**
	 * Rejects a cell when neither the horizontal nor the vertical run of untried cells through it,
	 * the cell itself included, is as long as smallestBoatSize: 2 while b1_ is afloat, 3 once b1_
	 * is sunk, and 4 once b1_, b2_ and b3_ are sunk.
	 */
	public boolean isIndexOk(int index) {
		int smallestBoatSize = 2;
		if(b1_.isSunk() && b2_.isSunk() && b3_.isSunk()) {
			smallestBoatSize += 2;
		} else if(b1_.isSunk()) {
			smallestBoatSize += 1;
		}
		
		int y = index/10;
		int x = index%10;
		
		int c;
		int xCount;

		//        xdir
		c = 1;
		
		// c starts at 1 for the cell itself, and counting stops at the first cell that is not
		// BLUE, so only the unbroken run counts.
		for(int i=x+1; i<10; i++) {
			if(oponentMatrix_[i][y] == SinkShipConst.BLUE) {
				c++;
				continue;
			}
			break;
		}
		
		for(int i=x-1; i>=0; i--) {
			if(oponentMatrix_[i][y] == SinkShipConst.BLUE) {
				c++;
				continue;
			}
			break;
		}
		
		xCount = c;
		
//        ydir
		c = 1;
		
		for(int i=y+1; i<10; i++) {
			if(oponentMatrix_[x][i] == SinkShipConst.BLUE) {
				c++;
				continue;				
			}
			break;
		}
		
		for(int i=y-1; i>=0; i--) {
			if(oponentMatrix_[x][i] == SinkShipConst.BLUE) {
				c++;
				continue;
			}
			break;
		}
		
		// Example: with b1_ sunk the limit is 3. A cell with one untried cell to its right and a
		// blocked cell to its left counts 2 across, so it is rejected unless its vertical run
		// reaches 3.
		if(c < smallestBoatSize && xCount < smallestBoatSize) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Filters the parallel x and y lists to in-board cells whose value is 0 and returns one of
	 * them at random as 10*y + x. At least one cell must qualify, since Random.nextInt(0) throws
	 * IllegalArgumentException.
	 */
	public int getRandomIndex(int[] x, int[] y) {
		int[] data = new int[x.length];
		
		int count = 0;
		
		for(int i=0; i<x.length; i++) {
			if((x[i] >= 0 && x[i] < 10) && (y[i] >= 0 && y[i] < 10)) {
				if(oponentMatrix_[x[i]][y[i]] == 0) {
					data[count++] = 10*y[i] + x[i];
				}
			}
		}
		
		long l = System.currentTimeMillis();
		Random r = new Random(l);
		int pos = r.nextInt(count);
		
		return data[pos];
	}
	
	/**
	 * Applies an incoming shot at 10*row + column to this board. Out-of-range values, such as the
	 * -1 that getRandomIndex returns when it finds nothing, are ignored.
	 */
	public void setIndex(int index) {
		if(index < 0 || index >= 100) {
			return;
		}
		
		int y = index/10;
		int x = index%10;
		
		// After placement matrix_ holds only BLUE and GREY, so anything else is a hit; a hit
		// starts as BOAT_HIT_H_OR_V.
		if(matrix_[x][y] == SinkShipConst.BLUE) {
			oponentMatrix_[x][y] = SinkShipConst.BLUE_HIT;
		} else {
			oponentMatrix_[x][y] = SinkShipConst.BOAT_HIT_H_OR_V;
			
			// A hit next to another hit joins it into a run: horizontal neighbours both become
			// BOAT_HIT_H, vertical ones BOAT_HIT_V.
			if(x-1 >= 0 && (oponentMatrix_[x-1][y] == SinkShipConst.BOAT_HIT_H_OR_V || oponentMatrix_[x-1][y] == SinkShipConst.BOAT_HIT_H)) {
				oponentMatrix_[x][y] = SinkShipConst.BOAT_HIT_H;
				oponentMatrix_[x-1][y] = SinkShipConst.BOAT_HIT_H;
			}
			
			// Example: a hit at (3, 4) followed by one at (4, 4) turns both cells into BOAT_HIT_H.
			if(x+1 < 10 && (oponentMatrix_[x+1][y] == SinkShipConst.BOAT_HIT_H_OR_V || oponentMatrix_[x+1][y] == SinkShipConst.BOAT_HIT_H)) {
				oponentMatrix_[x][y] = SinkShipConst.BOAT_HIT_H;
				oponentMatrix_[x+1][y] = SinkShipConst.BOAT_HIT_H;
			}
			
			// The vertical checks run last, so a cell with hit neighbours both across and along
			// ends up as BOAT_HIT_V.
			if(y-1 >= 0 && (oponentMatrix_[x][y-1] == SinkShipConst.BOAT_HIT_H_OR_V || oponentMatrix_[x][y-1] == SinkShipConst.BOAT_HIT_V)) {
				oponentMatrix_[x][y] = SinkShipConst.BOAT_HIT_V;
				oponentMatrix_[x][y-1] = SinkShipConst.BOAT_HIT_V;
			}
			
			if(y+1 < 10 && (oponentMatrix_[x][y+1] == SinkShipConst.BOAT_HIT_H_OR_V || oponentMatrix_[x][y+1] == SinkShipConst.BOAT_HIT_V)) {
				oponentMatrix_[x][y] = SinkShipConst.BOAT_HIT_V;
				oponentMatrix_[x][y+1] = SinkShipConst.BOAT_HIT_V;
			}			
		}
		
		b1_.fire(index);
		b2_.fire(index);
		b3_.fire(index);
		b4_.fire(index);
		b5_.fire(index);
		
		// Runs after every boat has taken the shot, so a boat sunk by it is marked at once.
		updateMatrix();
		
		if(b1_.isSunk() && b2_.isSunk() && b3_.isSunk() && b4_.isSunk() && b5_.isSunk()) {
		}
		
		// The cursor follows the incoming shot, so paintResult judges the cell just hit.
		x_ = x;
		y_ = y;
		ready();
	}
	
	/**
	 * Marks every cell of each sunk boat as BOAT_SUNK and its free surroundings as
	 * SQUARE_NOT_ALLOWED, so getRandomIndex stops following them. This leaves activeBoat_ set to b5_.
	 */
	public void updateMatrix() {
		for(int m=0; m<5; m++) {
			switch(m) {
			case 0:
				activeBoat_ = b1_;
				break;
			case 1:
				activeBoat_ = b2_;
				break;
			case 2:
				activeBoat_ = b3_;
				break;
			case 3:
				activeBoat_ = b4_;
				break;
			case 4:
				activeBoat_ = b5_;
				break;
			}
			
			if(activeBoat_.isSunk()) {
				for(int i=0; i<activeBoat_.getSize(); i++) {					
					int x = activeBoat_.getCoordinateAt(i)%10;
					int y = activeBoat_.getCoordinateAt(i)/10;
					
					oponentMatrix_[x][y] = SinkShipConst.BOAT_SUNK;
					
					// A horizontal boat's first cell closes its left end and its last cell its
					// right end. A vertical boat's first cell closes below (y+1) and its last cell
					// above (y-1), as in updateSquare.
					if(!activeBoat_.isVertical()) {
						updateOponentMatrix(x, y-1, SinkShipConst.SQUARE_NOT_ALLOWED);
						updateOponentMatrix(x, y+1, SinkShipConst.SQUARE_NOT_ALLOWED);						
						
						if(i == 0) {
							updateOponentMatrix(x-1, y, SinkShipConst.SQUARE_NOT_ALLOWED);
							updateOponentMatrix(x-1, y-1, SinkShipConst.SQUARE_NOT_ALLOWED);
							updateOponentMatrix(x-1, y+1, SinkShipConst.SQUARE_NOT_ALLOWED);
						} else if(i == activeBoat_.getSize()-1) {
							updateOponentMatrix(x+1, y, SinkShipConst.SQUARE_NOT_ALLOWED);
							updateOponentMatrix(x+1, y-1, SinkShipConst.SQUARE_NOT_ALLOWED);
							updateOponentMatrix(x+1, y+1, SinkShipConst.SQUARE_NOT_ALLOWED);
						}
					} else {
						updateOponentMatrix(x-1, y, SinkShipConst.SQUARE_NOT_ALLOWED);
						updateOponentMatrix(x+1, y, SinkShipConst.SQUARE_NOT_ALLOWED);
						
						if(i == 0) {
							updateOponentMatrix(x, y+1, SinkShipConst.SQUARE_NOT_ALLOWED);
							updateOponentMatrix(x-1, y+1, SinkShipConst.SQUARE_NOT_ALLOWED);
							updateOponentMatrix(x+1, y+1, SinkShipConst.SQUARE_NOT_ALLOWED);
						} else if(i == activeBoat_.getSize()-1) {
							
							updateOponentMatrix(x, y-1, SinkShipConst.SQUARE_NOT_ALLOWED);
							updateOponentMatrix(x-1, y-1, SinkShipConst.SQUARE_NOT_ALLOWED);
							updateOponentMatrix(x+1, y-1, SinkShipConst.SQUARE_NOT_ALLOWED);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Writes val only into an in-board BLUE cell, so recorded hits, misses and sunk cells are kept
	 * and off-board neighbours are skipped.
	 */
	public void updateOponentMatrix(int x, int y, int val) {
		if(x >= 0 && x < 10) {
			if(y >= 0 && y < 10){
				if(oponentMatrix_[x][y] == SinkShipConst.BLUE) {
					oponentMatrix_[x][y] = val;
				}				
			}
		}
	}
	
	/**
	 * Prints one line per row with the digits run together; reading [j][i] turns the [column][row]
	 * layout back into rows.
	 */
	public void printMatrix() {
		for(int i=0; i<10; i++) {
			for(int j=0; j<10; j++) {
				System.out.print(matrix_[j][i]);
			}
			System.out.println("");
		}
		System.out.println("");
	}
	
	public void printOponentMatrix() {
		for(int i=0; i<10; i++) {
			for(int j=0; j<10; j++) {
				System.out.print(oponentMatrix_[j][i]);
			}
			System.out.println("");
		}
		System.out.println("");
	}
}
