/*
 * Models one ship on a 10 by 10 grid and draws it. Its position is an anchor cell (x_, y_) plus an
 * orientation, and updateCoordinates expands that into one code per piece, row*10+column, which
 * fire and isHitAt compare against shot codes. Every move, rotate, setCoordinates and reset call
 * rebuilds those codes, so coordinates_ stays in step with the anchor. boatStatus_ marks hit
 * pieces and hitCount_ counts them; isSunk and paint read both.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Boat 
extends Canvas {

	/**
	 * size_ is the number of pieces; xorig_ and yorig_ keep the constructor's anchor for reset;
	 * xm_ and ym_ are pixel offsets added to every drawn position.
	 */
	int size_, x_, y_, xorig_, yorig_, hitCount_ = 0, xm_, ym_;
	/**
	 * Both arrays hold one slot per piece, with index 0 at the anchor cell; boatStatus_ holds 0
	 * for an intact piece and 1 for a hit one.
	 */
	int[] boatStatus_, coordinates_;
	/**
	 * When true the pieces run upward from the anchor (row y_ - i); when false they run rightward
	 * (column x_ + i).
	 */
	boolean isVertical_ = false;
	String name_;
	Image boath_, boatv_, red1h_, red2h_, red3h_, red1v_, red2v_, red3v_, hit_;

	public Boat(int size, int x, int y, int xm, int ym, String name) {
		size_ = size;
		x_ = x;
		xorig_ = x;
		y_ = y;
		yorig_ = y;
		xm_ = xm;
		ym_ = ym;
		name_ = name;
		boatStatus_ = new int[size];
		coordinates_ = new int[size];
		// The codes are filled before any image loads.
		updateCoordinates();

		try {
			// The hull image name carries the size, so a size with no matching resource fails
			// here.
			boath_ = Image.createImage
			(SinkShipConst.IMGBASE + "b" + size_ + "h.PNG");
			boatv_ = Image.createImage
			(SinkShipConst.IMGBASE + "b" + size_ + "v.PNG");

			red1h_ = Image.createImage
			(SinkShipConst.IMGBASE + "red1h.PNG");
			red2h_ = Image.createImage
			(SinkShipConst.IMGBASE + "red2h.PNG");
			red3h_ = Image.createImage
			(SinkShipConst.IMGBASE + "red3h.PNG");

			red1v_ = Image.createImage
			(SinkShipConst.IMGBASE + "red1v.PNG");
			red2v_ = Image.createImage
			(SinkShipConst.IMGBASE + "red2v.PNG");
			red3v_ = Image.createImage
			(SinkShipConst.IMGBASE + "red3v.PNG");

			hit_ = Image.createImage
			(SinkShipConst.IMGBASE + "hit.PNG");
		} catch (IOException ex) {
			// Any missing resource becomes an unchecked exception, so construction fails rather
			// than leaving a boat with missing images.
			throw new RuntimeException("Unable to load Image: " + ex);
		}
	}

	public void reset() {
		// Fresh arrays clear every hit, and the anchor goes back to where the constructor put it
		// before the codes are rebuilt.
		boatStatus_  = new int[size_];
		coordinates_  = new int[size_];
		x_ = xorig_;
		y_ = yorig_;
		hitCount_ = 0;
		updateCoordinates();
	}

	public void paint(Graphics g) {

		// Each cell is 13 pixels, plus a 1-pixel margin and the grid offset; x_=3 with xm_=10
		// gives 1+39+10=50. Every image is anchored at its bottom-left corner.
		int x = 1 + (13 * x_) + xm_;
		int y = 1 + (13 * y_) + ym_;

		// Hide boats for mobile
		if (!"mobile".equals(name_)) {

			if (isVertical_)
				g.drawImage(boatv_, x, y, Graphics.BOTTOM|Graphics.LEFT);
			else
				g.drawImage(boath_, x, y, Graphics.BOTTOM|Graphics.LEFT);

		}

		for (int i = 0; i < size_; i++) {

			// Splits a code back into row and column: 47 gives row 4, column 7.
			int ysq = coordinates_[i] / 10;
			int xsq = coordinates_[i] % 10;

			int x2 = 1 + (13 * xsq) + xm_;
			int y2 = 1 + (13 * ysq) + ym_;

			// Intact pieces get nothing drawn over them.
			if (boatStatus_[i] == 1) {

				// Each piece gets the image for its place in the ship and the ship's orientation.
				if (i == 0 && isVertical_)
					g.drawImage(red1v_, x2, y2, Graphics.BOTTOM|Graphics.LEFT);
				else if (i == 0 && !isVertical_) 
					g.drawImage(red1h_, x2, y2, Graphics.BOTTOM|Graphics.LEFT);
				else if (i == size_ - 1 && isVertical_)
					g.drawImage(red3v_, x2, y2, Graphics.BOTTOM|Graphics.LEFT);
				else if (i == size_ - 1 && !isVertical_)
					g.drawImage(red3h_, x2, y2, Graphics.BOTTOM|Graphics.LEFT);
				else if (isVertical_)
					g.drawImage(red2v_, x2, y2, Graphics.BOTTOM|Graphics.LEFT);
				else
					g.drawImage(red2h_, x2, y2, Graphics.BOTTOM|Graphics.LEFT);

				// On a mobile boat the hit marker covers each hit piece until every piece is hit;
				// a sunk one then shows its red pieces without it.
				if ("mobile".equals(name_) && hitCount_ != size_)
					g.drawImage(hit_, x2, y2, Graphics.BOTTOM|Graphics.LEFT);
			}
		}
	}

	/**
	 * With x_=3, y_=5 and size 3, a horizontal boat gets 53, 54, 55 and a vertical one 53, 43, 33;
	 * the local that isn't updated keeps the anchor value.
	 */
	public void updateCoordinates() {

		int x = x_, y = y_;

		for(int i = 0; i < size_; i++) {

			if (isVertical_)
				y = y_ - i;
			else
				x = x_ + i;

			coordinates_[i] = y*10 + x;
		}
	}

	public boolean isVertical() {
		return isVertical_;
	}

	public int getSize() {
		return size_;
	}

	/**
	 * Computes from the anchor the same code updateCoordinates stores at that index, without
	 * reading the array; index isn't checked against size_.
	 */
	public int getCoordinateAt(int index) {

		int x = x_, y = y_;

		if (isVertical_)
			y = y_ - index;
		else
			x = x_ + index;

		return (y*10 + x);
	}

	/**
	 * A code that matches no piece changes nothing, and an already hit piece is skipped, so two
	 * shots at one cell count once and hitCount_ stays at most size_.
	 */
	public void fire(int idx) {

		for (int i = 0; i < size_; i++) {

			if (coordinates_[i] == idx && boatStatus_[i] == 0) {

				boatStatus_[i] = 1;
				hitCount_++;
			}
		}

	}

	/**
	 * True only once every piece has been hit.
	 */
	public boolean isSunk() {

		if (hitCount_ == size_)
			return true;
		else
			return false;
	}

	/**
	 * position uses the same row*10+column code as coordinates_.
	 */
	public boolean isHitAt(int position) {

		for (int i = 0; i < size_; i++)
			if (coordinates_[i] == position && boatStatus_[i] == 1)
				return true;

		return false;
	}

	/**
	 * In both orientations the anchor is the leftmost column, so checking x_ alone keeps it at 0
	 * or more.
	 */
	public void moveLeft() {

		if (x_ > 0)
			x_--;

		updateCoordinates();
	}

	/**
	 * A horizontal boat's last column is x_+size_-1, so it moves only while x_+size_ < 10; size 4
	 * stops at x_=6.
	 */
	public void moveRight() {

		if (isVertical_  && x_ + 1 < 10)
			x_++;
		else if (!isVertical_ && x_ + size_ < 10)
			x_++;

		updateCoordinates();
	}

	/**
	 * A vertical boat's top row is y_-size_+1, so it moves only while that is above 0; size 3 at
	 * y_=2 has its top at row 0 and stays.
	 */
	public void moveUp() {

		if (isVertical_ && y_ - size_ + 1 > 0)
			y_--;
		else if (!isVertical_ && y_ > 0)
			y_--;

		updateCoordinates();
	}

	/**
	 * The anchor is the lowest row in both orientations, so both share one bound.
	 */
	public void moveDown() {

		if (isVertical_ && y_ + 1 < 10)
			y_++;
		else if (!isVertical_ && y_ + 1 < 10)
			y_++;

		updateCoordinates();
	}

	/**
	 * Each case shifts the anchor diagonally so the old and new lines share a cell: size 3
	 * vertical at (5,5) covers 55, 45, 35 and becomes horizontal at (4,4) covering 44, 45, 46,
	 * keeping 45. If the bounds check fails, or size_ has no case, the orientation stays and the
	 * codes are just rebuilt.
	 */
	public void rotate() {
		switch (size_) {

		case 2: 
			if (isVertical_ && (x_ - 1) >= 0) {
				x_--;
				y_--;
				System.out.println("x_ : " + x_ + " y_ : " + y_);
				isVertical_ = false;
			} else if (!isVertical_ && (y_ - 1) >= 0 && (y_ + 1) < 10) {
				x_++;
				y_++;
				System.out.println("x_ : " + x_ + " y_ : " + y_);
				isVertical_ = true;				
			}
			break;
		case 3:
			if (isVertical_ && (x_ - 1) >= 0 && (x_ + 1) < 10) {
				x_--;
				y_--;
				System.out.println("x_ : " + x_ + " y_ : " + y_);
				isVertical_ = false;
			} else if (!isVertical_ && (y_ - 1) >= 0 && (y_ + 1) < 10) {
				x_++;
				y_++;
				System.out.println("x_ : " + x_ + " y_ : " + y_);
				isVertical_ = true;					
			}
			break;
		case 4:
			// Size 4 shifts two steps: vertical at (5,5) covers 55, 45, 35, 25 and horizontal at
			// (3,3) covers 33 to 36, sharing 35.
			if (isVertical_ && (x_ - 2) >= 0 && (x_ + 1) < 10) {
				x_ -= 2;
				y_ -= 2;
				System.out.println("x_ : " + x_ + " y_ : " + y_);
				isVertical_ = false;
			} else if (!isVertical_  && (y_ - 1) >= 0 && (y_ + 2) < 10) {
				x_ += 2;
				y_ += 2;
				System.out.println("x_ : " + x_ + " y_ : " + y_);
				isVertical_ = true;				
			}
			break;
		case 5:
			if (isVertical_ && (x_ - 2) >= 0 && (x_ + 2) < 10) {
				x_ -= 2;
				y_ -= 2;
				System.out.println("x_ : " + x_ + " y_ : " + y_);
				isVertical_ = false;
			} else if (!isVertical_ && (y_ - 2) >= 0 && (y_ + 2) < 10) {
				x_ += 2;
				y_ += 2;
				System.out.println("x_ : " + x_ + " y_ : " + y_);
				isVertical_ = true;					
			}
			break;
		}

		updateCoordinates();
	}

	/**
	 * The anchor is taken as given, with no bounds check, so the caller must keep every piece on
	 * the grid.
	 */
	public void setCoordinates(int x, int y) {

		x_ = x;
		y_ = y;

		updateCoordinates();
	}
}
