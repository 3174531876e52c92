/*
 * Owns the ball list and the one ball waiting to be played (ballready), using the canvas and court
 * sizes from gvc's thread to place it. Its static constants are the speed limits and the state
 * codes stored in Ball.state.
 */
package com.fensanex.soccer2;

import java.util.ArrayList;

public class BallManager {

	final static double ACCE = 1000;
	final static double ACCE_CONSTANT = .65;
	/**
	 * Ball.state codes run PREPARE 0, READY 1, AIM 2, SHOOT 3, CALCULATE 4. GameActivityCrazy's
	 * sensor listener only steers while the value is BALL_STATE_AIM.
	 */
	final static int BALL_STATE_AIM = 2;
	final static int BALL_STATE_CALCULATE = 4;
	final static int BALL_STATE_PREPARE = 0;
	final static int BALL_STATE_READY = 1;
	final static int BALL_STATE_SHOOT = 3;

	final static double MAX_SPEED = 40;
	final static double MIN_ARC_SPEED = 15;
	final static double MIN_SPEED = 3;

	int ball_radius;
	Ball ballready;
	ArrayList<Ball> balls;

	GameViewCrazy gvc;

	BallManager(GameViewCrazy gvc) {
		this.gvc = gvc;
		balls = new ArrayList<Ball>();
		// ballready is set here as well as in arrangeBall, so it is not null before the first
		// arrangement.
		ballready = new Ball(this);
	}

	// Places a new ball at a random spot below the top band of the court.
	void arrangeBall() {
		ballready = new Ball(this);
		// For a width of 480 and a radius of 10, random()*461 floors to 0..460, and adding 10
		// gives 10..470. Every x keeps the whole ball inside the canvas.
		ballready.pos_ball_X = (int) (Math.random()
				* (gvc.getThread().mCanvasWidth - ball_radius * 2 + 1))
				+ ball_radius;
		ballready.pos_ball_Y = (int) (Math
				.random()
				* (gvc.getThread().mCanvasHeight
						- (gvc.getThread().mCanvasHeight * 20 / gvc.getThread().court_height)
						- ball_radius * 2 + 1f)
				+ (gvc.getThread().mCanvasHeight * 20 / gvc.getThread().court_height))
				+ ball_radius;
		// The start spot is copied so that the shot's origin stays known after pos_ball_X and
		// pos_ball_Y move.
		ballready.oripos_ball_X = ballready.pos_ball_X;
		ballready.oripos_ball_Y = ballready.pos_ball_Y;
	}

}
