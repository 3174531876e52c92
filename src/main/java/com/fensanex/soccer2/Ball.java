/*
 * Holds the per-ball state for one shot: current and original position, speed and path values,
 * flags, a numeric state code and a back-reference to its BallManager. The constructor only links
 * the manager and sets isfirsttime_arctoline.
 */
package com.fensanex.soccer2;

public class Ball {

	double a;
	double acce;
	float angle_rotate_ball;
	BallManager bm;
	int bumpwho;
	double dis_total;
	double distance_balltogoal;
	boolean isbumped;
	boolean isfirsttime;
	boolean isfirsttime_arctoline;
	boolean isfirstloop_whengoal;
	boolean isfirstloop_whenbumped;
	boolean isgoal;
	boolean isline;
	boolean isspeeddec;
	long last_time;
	int oripos_ball_X;
	int oripos_ball_Y;
	double path_center_X;
	double path_center_Y;
	double path_radius;
	int pos_ball_X;
	int pos_ball_Y;
	double speed;
	double speed_max;
	double start_angle;
	int state;

	Ball(BallManager bm) {
		this.isfirsttime_arctoline = true;
		this.bm = bm;
	}
}
