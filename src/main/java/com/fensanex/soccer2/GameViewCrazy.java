/*
 * Runs a timed free-kick game on a SurfaceView. A loader thread reads settings, sounds and sprites
 * matched to the screen size, then a render thread redraws the pitch every frame. Each frame moves
 * the shot balls, a goalkeeper sliding between the posts and field players pacing their own bands.
 * The render thread starts only once both the surface exists and loading has finished; each event
 * appends one character to a shared buffer. Touches set an aim point while a ball is ready, and
 * releasing it launches a shot whose curve, bounces and goal test run inside the draw pass. Score,
 * countdown, game over and record reach the views as numbered Handler messages, handled on the
 * thread that created the view.
 */
package com.fensanex.soccer2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameViewCrazy extends SurfaceView implements SurfaceHolder.Callback{

	/** The thread that actually draws the animation */
	GameThreadCrazy thread;
	/**
	 * Views the Handler updates. Messages 0, 1, 2 and 3 dereference them, so the code that owns
	 * this view must assign them before the render thread starts.
	 */
	ProgressBar progress;
	AdView ad;
	TextView result;
	TextView submit;
	TextView retry;
	TextView menu;
	TextView timetext;
	TextView scoretext;
	
	/**
	 * Makes the time-up branch of message 1 (switch to the result state, show the ad) run once per
	 * game; retry() sets it back to true.
	 */
	boolean isfirst_timeup=true;
	/**
	 * Both must be set before the thread object is built, because its font fields and its loader
	 * thread read them.
	 */
	Activity mActivity;
	Context mContext;
	/**
	 * surfaceCreated and the loader's message -1 each append one character. Whichever brings the
	 * length to 2 starts the render thread, so the two events may arrive in either order.
	 */
	final StringBuffer lockofstart=new StringBuffer();
	
    long time_init;
	
	public GameThreadCrazy getThread() {
        return thread;
    }
	
	/**
	 * Holds all game state and the frame loop. Its constructor only launches a loader thread, and
	 * run() must not begin before that loader posts message -1, because drawing dereferences the
	 * sprites, paints and positions it fills in.
	 */
	class GameThreadCrazy extends Thread {
		/**
		 * The state is PREPARERAWDATA until run() locks its first canvas, then RUN.
		 */
		static final int GAME_STATE_PREPARERAWDATA = 0;
		static final int GAME_STATE_RUN = 1;

		/**
		 * Polled at the top of each loop pass, so setRunning(false) ends run() after the frame in
		 * progress.
		 */
		private boolean mRun=false;
		SurfaceHolder mSurfaceHolder;
		Handler mHandler;
		int Game_State;
		SoundPool snd;
		boolean prepare_flag;
		/**
		 * Placeholders of 1 until setSurfaceSize stores the display size.
		 */
		int mCanvasWidth=1;
		int mCanvasHeight=1;
		AudioManager mgr;
		int streamVolume;
		/**
		 * Width of the pitch in court units. Placement, speeds and text sizes are all given in
		 * these units and turned into pixels through long_per_px.
		 */
		float court_width=52.5f;
		/**
		 * Keeps the screen's aspect ratio: an 800x480 display gives 52.5*480/800 = 31.5.
		 */
		float court_height;
		/**
		 * Court units per pixel, court_width divided by screen width; 800 px gives 0.065625.
		 * Because court_height scales the same way, mCanvasHeight*k/court_height equals
		 * k/long_per_px pixels.
		 */
		float long_per_px;
		int pos_goalkeeper_X;
		int pos_goalkeeper_Y;
		/**
		 * X where the keeper's current sweep leg began. The position is this value minus (moving
		 * left) or plus (moving right) dis_total_goalkeeper.
		 */
		double oripos_goalkeeper_X;
		double dis_total_goalkeeper;
		double speed_goalkeeper;
		/**
		 * 1 means moving toward smaller X, 2 toward larger X; it flips at each post.
		 */
		int towardwhere_goalkeeper;
		int player_radius;
		
		/**
		 * Aim point that sets shot direction and power. The *_ori pair only records the raw finger
		 * position of the latest event.
		 */
		int pos_touch_X;
		int pos_touch_X_ori;
		int pos_touch_Y;
		int pos_touch_Y_ori;
		/**
		 * Finger-to-ball offset captured on ACTION_DOWN in aim mode 2, so later moves shift the
		 * aim point by the drag rather than jumping to the finger.
		 */
		int offset_X;
		int offset_Y;
		/**
		 * Degrees the aim line is turned from straight up, recomputed each aim frame and reused
		 * when the shot's curve is set up.
		 */
		double angle_rotate;
		/**
		 * Copied into angle on each aim frame. The sign of angle picks the curve's bend direction,
		 * and 0 means a straight shot.
		 */
		float anglefromsensor;
		float angle;
		double distance_balltotouch;
		
		// game mode
		static final int GAME_MODE_COMBO = 1;
		static final int GAME_MODE_TIME = 2;
		static final int GAME_MODE_CRAZY = 3;
		/**
		 * Taken from the intent extra. Only GAME_MODE_CRAZY sets PlayerCount to 3; other modes
		 * leave it 0.
		 */
		int Game_Mode;
		
		// crazy mode		
		int combo=-1;
		/**
		 * Starts at -1 and is raised before scoring, so the first goal of a run uses 0, the second
		 * 1, and so on. A finished shot without a goal resets it to -1, and "COMBO" is shown only
		 * above 0.
		 */
		int comboper=-1;
		
		// bonus per shot
		int scorepershoot;
		/**
		 * scorepershoot holds the latest goal's points; score is the running total shown through
		 * message 0.
		 */
		int score;
		
		// high score record
		SharedPreferences sp;
		
		// rate of character display
		float text_size;
		/**
		 * Pixel sizes from court units: 3.5 units at 0.065625 units/px is about 53.3 px.
		 */
		float text_size_small;
		
		// go text
		private boolean display_text_go;
		
		// effect
		Bitmap small_bitmap;
		Canvas small_canvas;
		/**
		 * The two arrowheads that effect1 and effect2 stamp along the aim preview path.
		 */
		Path[] effectshape;
		PathDashPathEffect effect1;
		PathDashPathEffect effect2;
		Paint pt;
		float phase=0;
		/**
		 * Per-frame drop of the Game Over text: a sixtieth of its final height, so it settles
		 * after 60 frames.
		 */
		float y_span;
		
		// sound effect
		int[] kickball;		int goalsound;
		/**
		 * SoundPool sample IDs. kickball and bump each hold six variants, and one is picked at
		 * random per event.
		 */
		int[] bump;			int bumpgoalpost;
		/**
		 * backgroundsound_end keeps the stream ID returned when the looping background sound
		 * starts.
		 */
		int backgroundsound;int backgroundsound_end;
		
		// number of players
		int PlayerCount;
		
		// relative pos of goalposts
		double[] pos_goalpost_X=new double[2];
		double[] pos_goalpost_Y=new double[2];
		/**
		 * Post collision radius in pixels: 2 on screens wider than 600 px, else 1.
		 */
		int goalpost_radius;
		
		// sprite
		Drawable court;
		Drawable balldrawable;
		Drawable goalkeeper;
		List<Drawable> player;
		Drawable goal;
		
		/**
		 * Holds the ball waiting to be kicked (ballready) and the list of balls already in flight
		 * (balls).
		 */
		BallManager bm=new BallManager(GameViewCrazy.this);
		
		/**
		 * Whether "CLEAR" goes with the next goal text. A goal by a ball that bumped something
		 * clears it, and the end of the fade sets it back.
		 */
		private boolean display_text_clear=true;
		
		//text
		private boolean display_text;
		/**
		 * p draws the goal phrase or combo, p1 "CLEAR", gameoverpaint the Game Over text and pc
		 * the shrinking ready circle.
		 */
		Paint p;
		Paint p1;
		Paint gameoverpaint;
		Paint pc;
		/**
		 * Loaded while the object's fields are initialised, which is why mContext must already be
		 * set when the thread object is created.
		 */
		Typeface tf1 = Typeface.createFromAsset(mContext.getAssets(),"fonts/ARLRDBD.TTF");
		Typeface tf2 = Typeface.createFromAsset(mContext.getAssets(),"fonts/BAUHS93.TTF");
		Typeface tf3 = Typeface.createFromAsset(mContext.getAssets(),"fonts/ITCKRIST.TTF");
		
		private boolean isfirstloop_display_go=true;
		/**
		 * Fade step per frame. Starting from 255, text vanishes once alpha drops below 30, after
		 * 46 frames (255 - 5*46 = 25).
		 */
		static final int ALPHA_INC = 5;
		int alpha = 0xFF;
		int alpha_go = 0xFF;
		/**
		 * Lets the Game Over text send message 2 only once when it comes to rest.
		 */
		boolean isfirst_gameoverstay=true;
		float x_gameover;
		float y_gameover;
		float yfinal_gameover;
		
		//time
		long time_gamestart;
		
		/**
		 * On the first PREPARE frame of each new ball, this sets the circle radius and goal
		 * distance; later frames draw and shrink the circle.
		 */
		boolean isfirsttime_readycircle=true;
		float radius_readycircle;
		/**
		 * touch_up is set on ACTION_UP while aiming and consumed by the next AIM frame in doDraw,
		 * which launches the shot.
		 */
		private boolean touch_down;
		private boolean touch_up;
		
		// last time
		long last_time_player;
		
		// field players
		List<Integer> pos_player_X=new ArrayList<Integer>();
		List<Integer> pos_player_Y=new ArrayList<Integer>();
		List<Double> oripos_player_X=new ArrayList<Double>();
		List<Double> speed_player=new ArrayList<Double>();
		List<Integer> towardwhere_player=new ArrayList<Integer>();
		List<Double> dis_total_player=new ArrayList<Double>();
		List<int[]> player_band=new ArrayList<int[]>();
		
		// text
		String generatetext;
				
		/**
		 * Returns at once after launching a loader thread, so nothing filled in below is usable
		 * until that loader sends message -1. setSurfaceSize runs before text sizes, ball
		 * placement and keeper placement because they all depend on long_per_px and the post
		 * positions.
		 */
		public GameThreadCrazy(SurfaceHolder surfaceHolder, Context context,
				Handler handler,final int gamemode) {

			new Thread(){  
				public void run(){
					mSurfaceHolder = surfaceHolder;
					mHandler = handler;
					sp=context.getSharedPreferences("settings2", Activity.MODE_PRIVATE);
					
					Game_Mode=gamemode;
					
					// Only crazy mode gets field players; other modes keep PlayerCount at 0 and
					// load no player sprites.
					if(Game_Mode==GAME_MODE_CRAZY)
						PlayerCount=3;
					
					// audio
					mgr=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				    streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
					
					// Pool allowing up to 20 simultaneous streams on the music stream, so its
					// volume follows streamVolume.
					snd=new SoundPool(20,AudioManager.STREAM_MUSIC,100);
					
					kickball=new int[6];
					if(snd!=null){
						// sound effect
						kickball[0]=snd.load(context,R.raw.kickball1,1);
						kickball[1]=snd.load(context,R.raw.kickball2,1);
						kickball[2]=snd.load(context,R.raw.kickball3,1);
						kickball[3]=snd.load(context,R.raw.kickball4,1);
						kickball[4]=snd.load(context,R.raw.kickball5,1);
						kickball[5]=snd.load(context,R.raw.kickball6,1);
						bumpgoalpost=snd.load(context,R.raw.bumpgoalpost1,1);
						goalsound=snd.load(context,R.raw.goal1,1);
						bump=new int[6];
						bump[0]=snd.load(context,R.raw.bump1,1);
						bump[1]=snd.load(context,R.raw.bump2,1);
						bump[2]=snd.load(context,R.raw.bump3,1);
						bump[3]=snd.load(context,R.raw.bump4,1);
						bump[4]=snd.load(context,R.raw.bump5,1);
						bump[5]=snd.load(context,R.raw.bump6,1);
						backgroundsound=snd.load(context, R.raw.backgroundsound,1);
					}
					
					// screen size
					DisplayMetrics dm=new DisplayMetrics();
					// Uses the display's pixel size, not the surface's, and all layout below is
					// derived from it.
					mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenWidth=dm.widthPixels;
					int screenHeight=dm.heightPixels;
					goalpost_radius=screenWidth>600?2:1;
					
					player=new ArrayList<Drawable>();
					
					// Sprite sets are chosen by exact pixel dimensions. Each branch loads court,
					// ball, keeper and goal images plus one player image per PlayerCount.
					if(screenWidth==480&&screenHeight==320){
						court=context.getResources().getDrawable(R.drawable.court);
					    balldrawable=context.getResources().getDrawable(R.drawable.ball_yellow);
					    goalkeeper=context.getResources().getDrawable(R.drawable.player_blue);
					    goal=context.getResources().getDrawable(R.drawable.goal);
					    for(int i=0;i<PlayerCount;i++)
					    	player.add(context.getResources().getDrawable(R.drawable.player_blue));
					}else if(screenWidth==800&&screenHeight==480){
						court=context.getResources().getDrawable(R.drawable.court480_800);
					    balldrawable=context.getResources().getDrawable(R.drawable.ball480_800_yellow);
					    goalkeeper=context.getResources().getDrawable(R.drawable.player480_800_blue);
					    goal=context.getResources().getDrawable(R.drawable.goal480_800);
					    for(int i=0;i<PlayerCount;i++)
					    	player.add(context.getResources().getDrawable(R.drawable.player480_800_blue));
					}else if(screenWidth==854&&screenHeight==480){
						court=context.getResources().getDrawable(R.drawable.court480_854);
					    balldrawable=context.getResources().getDrawable(R.drawable.ball480_854_yellow);
					    goalkeeper=context.getResources().getDrawable(R.drawable.player480_854_blue);
					    goal=context.getResources().getDrawable(R.drawable.goal480_854);
					    for(int i=0;i<PlayerCount;i++)
					    	player.add(context.getResources().getDrawable(R.drawable.player480_854_blue));
					}else if(screenWidth==400&&screenHeight==240){
						court=context.getResources().getDrawable(R.drawable.court240_400);
					    balldrawable=context.getResources().getDrawable(R.drawable.ball240_400_yellow);
					    goalkeeper=context.getResources().getDrawable(R.drawable.player240_400_blue);
					    goal=context.getResources().getDrawable(R.drawable.goal240_400);
					    for(int i=0;i<PlayerCount;i++)
					    	player.add(context.getResources().getDrawable(R.drawable.player240_400_blue));
					}else if(screenWidth==432&&screenHeight==240){
						court=context.getResources().getDrawable(R.drawable.court240_432);
					    balldrawable=context.getResources().getDrawable(R.drawable.ball240_432_yellow);
					    goalkeeper=context.getResources().getDrawable(R.drawable.player240_432_blue);
					    goal=context.getResources().getDrawable(R.drawable.goal240_432);
					    for(int i=0;i<PlayerCount;i++)
					    	player.add(context.getResources().getDrawable(R.drawable.player240_432_blue));
					}else if(screenWidth==1024&&screenHeight==600){
						court=context.getResources().getDrawable(R.drawable.court600_1024);
					    balldrawable=context.getResources().getDrawable(R.drawable.ball600_1024_yellow);
					    goalkeeper=context.getResources().getDrawable(R.drawable.player600_1024_blue);
					    goal=context.getResources().getDrawable(R.drawable.goal600_1024);
					    for(int i=0;i<PlayerCount;i++)
					    	player.add(context.getResources().getDrawable(R.drawable.player600_1024_blue));
					}else if(screenWidth==1280&&screenHeight==800){
						court=context.getResources().getDrawable(R.drawable.court800_1280);
					    balldrawable=context.getResources().getDrawable(R.drawable.ball800_1280_yellow);
					    goalkeeper=context.getResources().getDrawable(R.drawable.player800_1280_blue);
					    goal=context.getResources().getDrawable(R.drawable.goal800_1280);
					    for(int i=0;i<PlayerCount;i++)
					    	player.add(context.getResources().getDrawable(R.drawable.player800_1280_blue));
					}else if(screenWidth==960&&screenHeight==640){
						court=context.getResources().getDrawable(R.drawable.court640_960);
					    balldrawable=context.getResources().getDrawable(R.drawable.ball640_960_yellow);
					    goalkeeper=context.getResources().getDrawable(R.drawable.player640_960_blue);
					    goal=context.getResources().getDrawable(R.drawable.goal640_960);
					    for(int i=0;i<PlayerCount;i++)
					    	player.add(context.getResources().getDrawable(R.drawable.player640_960_blue));
					}else if(screenWidth==960&&screenHeight==540){
						court=context.getResources().getDrawable(R.drawable.court540_960);
					    balldrawable=context.getResources().getDrawable(R.drawable.ball540_960_yellow);
					    goalkeeper=context.getResources().getDrawable(R.drawable.player540_960_blue);
					    goal=context.getResources().getDrawable(R.drawable.goal540_960);
					    for(int i=0;i<PlayerCount;i++)
					    	player.add(context.getResources().getDrawable(R.drawable.player540_960_blue));
					}
					
					//bitmap
					small_bitmap=Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
					small_canvas=new Canvas(small_bitmap);
					
					// Spins until the four main sprites are non-null, before any of their
					// intrinsic sizes are read.
					while(!prepare_flag)
					{
						if(court!=null&&balldrawable!=null&&goalkeeper!=null&&goal!=null)
							prepare_flag=true;
					}
					
					// load sprite boundary
					
					setSurfaceSize(screenWidth,screenHeight);
					
					// The keeper sprite's half-width is used as the collision and drawing radius
					// for the keeper and for every field player.
					player_radius=goalkeeper.getIntrinsicWidth()/2;
					bm.ball_radius=balldrawable.getIntrinsicWidth()/2;
					
					// Needs long_per_px, which setSurfaceSize has just set.
					text_size=3.5f/long_per_px;
					text_size_small=2.5f/long_per_px;
					
					// make shape
					effectshape=makePathDash();
					
					// gameover text
					gameoverpaint=new Paint();
					gameoverpaint.setAntiAlias(true);
					gameoverpaint.setTextSize(35*MainMenu.density);
					gameoverpaint.setTextAlign(Align.CENTER);
					gameoverpaint.setColor(Color.YELLOW);
					gameoverpaint.setTypeface(tf3);
					
					// The Game Over text starts at the top centre and rests a quarter of the way
					// down.
					x_gameover=mCanvasWidth/2;
					y_gameover=0;
					yfinal_gameover=mCanvasHeight/4f;
					y_span=yfinal_gameover/60;
					
					// effect paint
					pt=new Paint();
					pt.setAntiAlias(true);
					pt.setStyle(Paint.Style.STROKE);
					pt.setStrokeCap(Cap.ROUND);
					// The stroke is 3.5 px, or 5.25 px on screens wider than 600 px.
					pt.setStrokeWidth(3.5f*(mCanvasWidth>600?1.5f:1));
					
					// Arrowheads repeat every 6 density-scaled pixels and turn with the path.
					// doDraw uses effect1 (shape 1) for positive angles and effect2 (shape 0)
					// otherwise.
					effect1=new PathDashPathEffect(effectshape[1],6*MainMenu.density,phase,PathDashPathEffect.Style.ROTATE);
					effect2=new PathDashPathEffect(effectshape[0],6*MainMenu.density,phase,PathDashPathEffect.Style.ROTATE);
					
					p=new Paint();
					p.setAntiAlias(true);
					p.setColor(Color.WHITE);
					p.setTypeface(tf1);
					p.setTextAlign(Align.CENTER);
					p.setTextSize(text_size_small);
					
					p1=new Paint();
					p1.setAntiAlias(true);
					p1.setColor(Color.WHITE);
					p1.setTypeface(tf2);
					p1.setTextAlign(Align.RIGHT);
					p1.setTextSize(text_size_small);
					
					// ready circle
					pc=new Paint();
					pc.setAntiAlias(true);
					// Translucent black for the ready circle.
					pc.setColor(0x55000000);
					
					// Ball and player placement need the radii and sizes above, so they come last.
					// Message -1 then counts loading as done toward starting the render thread.
					bm.arrangeBall();
					
					arrangeGoalkeeper();
					
					handler.sendEmptyMessage(-1);
				}
			}.start();
		}
	    
	    /**
	     * Builds two closed arrowheads around the origin in density-scaled pixels. Index 0 points
	     * toward +x and index 1 is its mirror, for use as PathDashPathEffect stamps.
	     */
	    Path[] makePathDash(){
			// array stand for 2 shape 
			Path[] p=new Path[2];
			
			// ">"
			p[0]=new Path();
			p[0].moveTo(2*MainMenu.density, 0);
			p[0].lineTo(0, -2.5f*MainMenu.density);
			p[0].lineTo(6*MainMenu.density, 0);
			p[0].lineTo(0, 2.5f*MainMenu.density);
			p[0].lineTo(2*MainMenu.density, 0);
			
			// "<"
			p[1]=new Path();
			p[1].moveTo(-2*MainMenu.density, 0);
			p[1].lineTo(0, -2.5f*MainMenu.density);
			p[1].lineTo(-6*MainMenu.density, 0);
			p[1].lineTo(0, 2.5f*MainMenu.density);
			p[1].lineTo(-2*MainMenu.density, 0);
			
			return p;
		}
	    
		/**
		 * Draws one frame and advances the simulation in the same pass, using wall-clock time
		 * since the previous frame so speed does not depend on frame rate. Order: court, shot
		 * balls (movement, bounces, goals, scoring), ready ball and aim preview, players, keeper,
		 * goal, then overlay texts.
		 */
		private void doDraw(Canvas canvas) {
			
			// Draw the Court
			court.draw(canvas);
			
			if(Game_State!=GAME_STATE_PREPARERAWDATA){
				// Draw the ball
				Iterator<Ball> iterator=bm.balls.iterator();
				while(iterator.hasNext()){
					Ball bt=iterator.next();
					if(bt.state==BallManager.BALL_STATE_SHOOT){
						// if we hit the ball
						if(bt.isfirsttime)
						{
							// adjust max speed
							if(bt.speed_max<BallManager.MIN_ARC_SPEED){
								bt.isspeeddec=true;
								bt.speed=bt.speed_max;
							}
							
							// Curved shot: puts the centre of a circle of radius path_radius so
							// the ball lies on it, and records the ball's start angle. The angle
							// is counted counterclockwise with y up, matching the later position
							// formula centre + (r cos, -r sin). The four sub-cases depend on which
							// side of the ball the aim point lies and on whether the curve angle
							// plus aim rotation crosses 90 degrees.
							if(angle>0){
								if(pos_touch_X<=bt.pos_ball_X){
									if(90-Math.abs(angle)+Math.abs(angle_rotate)>=90){
										double angle_temp=Math.abs(angle_rotate)-Math.abs(angle);
										bt.path_center_X=bt.pos_ball_X-bt.path_radius*Math.cos(Math.PI*angle_temp/180);
										bt.path_center_Y=bt.pos_ball_Y+bt.path_radius*Math.sin(Math.PI*angle_temp/180);
										
										bt.start_angle=Math.PI*(angle_temp)/180;
									}else{
										double angle_temp=Math.abs(angle)-Math.abs(angle_rotate);
										bt.path_center_X=bt.pos_ball_X-bt.path_radius*Math.cos(Math.PI*angle_temp/180);
										bt.path_center_Y=bt.pos_ball_Y-bt.path_radius*Math.sin(Math.PI*angle_temp/180);
										
										bt.start_angle=(0-angle_temp)*Math.PI/180;
									}
								}else{
									if(Math.abs(angle)+Math.abs(angle_rotate)<=90){
										double angle_temp=Math.abs(angle_rotate)+Math.abs(angle);
										bt.path_center_X=bt.pos_ball_X-bt.path_radius*Math.cos(Math.PI*angle_temp/180);
										bt.path_center_Y=bt.pos_ball_Y-bt.path_radius*Math.sin(Math.PI*angle_temp/180);
										
										bt.start_angle=(0-angle_temp)*Math.PI/180;
									}else{
										double angle_temp=180-Math.abs(angle_rotate)-Math.abs(angle);
										bt.path_center_X=bt.pos_ball_X+bt.path_radius*Math.cos(Math.PI*angle_temp/180);
										bt.path_center_Y=bt.pos_ball_Y-bt.path_radius*Math.sin(Math.PI*angle_temp/180);
										
										bt.start_angle=(angle_temp-180)*Math.PI/180;
									}
								}
							}else if(angle<0){
								if(pos_touch_X>=bt.pos_ball_X){
									if(90-Math.abs(angle)+Math.abs(angle_rotate)>=90){
										double angle_temp=Math.abs(angle_rotate)-Math.abs(angle);
										bt.path_center_X=bt.pos_ball_X+bt.path_radius*Math.cos(Math.PI*angle_temp/180);
										bt.path_center_Y=bt.pos_ball_Y+bt.path_radius*Math.sin(Math.PI*angle_temp/180);
										
										bt.start_angle=Math.PI*(180-angle_temp)/180;
									}else{
										double angle_temp=Math.abs(angle)-Math.abs(angle_rotate);
										bt.path_center_X=bt.pos_ball_X+bt.path_radius*Math.cos(Math.PI*angle_temp/180);
										bt.path_center_Y=bt.pos_ball_Y-bt.path_radius*Math.sin(Math.PI*angle_temp/180);
										
										bt.start_angle=(Math.PI+angle_temp*Math.PI/180);
									}
								}else{
									if(Math.abs(angle)+Math.abs(angle_rotate)<=90){
										double angle_temp=Math.abs(angle_rotate)+Math.abs(angle);
										bt.path_center_X=bt.pos_ball_X+bt.path_radius*Math.cos(Math.PI*angle_temp/180);
										bt.path_center_Y=bt.pos_ball_Y-bt.path_radius*Math.sin(Math.PI*angle_temp/180);
										
										bt.start_angle=(angle_temp-180)*Math.PI/180;
									}else{
										double angle_temp=180-Math.abs(angle_rotate)-Math.abs(angle);
										bt.path_center_X=bt.pos_ball_X-bt.path_radius*Math.cos(Math.PI*angle_temp/180);
										bt.path_center_Y=bt.pos_ball_Y-bt.path_radius*Math.sin(Math.PI*angle_temp/180);
										
										bt.start_angle=(0-angle_temp)*Math.PI/180;
									}
								}
							}else{
								// Straight shot: a is a screen-space heading in radians (x += cos
								// a, y += sin a). The ratio is clamped to 1 because rounded
								// integer positions can push it just above 1, where asin has no
								// result. An aim point left of the ball gives asin + pi, heading
								// up and left; otherwise -asin, heading up and right.
								// distance_balltotouch is the value left from the last aim frame.
								bt.a=Math.asin(Math.abs(pos_touch_Y-bt.pos_ball_Y)/distance_balltotouch>1?
										1:Math.abs(pos_touch_Y-bt.pos_ball_Y)/distance_balltotouch);
								if(pos_touch_X<bt.oripos_ball_X){
									bt.a+=Math.PI;
								}else{
									bt.a=-bt.a;
								}
								bt.isline=true;
							}
							
							bt.isfirsttime=false;
							
							// sound effect
							if(sp.getBoolean("soundactive",true)
									&&snd!=null)
								snd.play(kickball[(int) (Math.random()*6)],streamVolume,streamVolume,0,0,1f);
						}
						
						// The first movement frame only stores a timestamp and draws the ball, so
						// the first time step is not measured from 0.
						if(bt.last_time==0)
						{
							bt.last_time=System.currentTimeMillis();
							
							// sprite
							// handle rotate
							canvas.save();
							canvas.translate(bt.pos_ball_X, bt.pos_ball_Y);
							canvas.rotate(bt.angle_rotate_ball);
							
							balldrawable.setBounds(-bm.ball_radius, -bm.ball_radius,bm.ball_radius, bm.ball_radius);
							balldrawable.draw(canvas);
							canvas.restore();
						}
						else {
							
							long cur_time=System.currentTimeMillis();
							long time=cur_time-bt.last_time;
							bt.last_time=cur_time;
		
							// Marks the shot finished when a slowing ball drops below MIN_SPEED or
							// is more than one radius beyond any screen edge. The ball still moves
							// and draws this frame.
							if((bt.speed!=0&&bt.speed<BallManager.MIN_SPEED&&bt.isspeeddec)
									||bt.pos_ball_X<0-bm.ball_radius
									||bt.pos_ball_X>mCanvasWidth+bm.ball_radius
									||bt.pos_ball_Y<0-bm.ball_radius
									||bt.pos_ball_Y>mCanvasHeight+bm.ball_radius)
								bt.state=BallManager.BALL_STATE_CALCULATE;
							
							// dis_total and position
							double ori_speed,dis;
							
							// Acceleration phase. The distance (v^2 - v0^2)/(2*ACCE) is exact for
							// constant acceleration. isspeeddec is set once the previous frame's
							// speed already reached speed_max, so slowing starts on the following
							// frame.
							if(!bt.isspeeddec)
							{
								ori_speed=bt.speed;
								if(ori_speed>=bt.speed_max)
									bt.isspeeddec=true;
								bt.speed+=BallManager.ACCE*time/1000;
								bt.speed=bt.speed>bt.speed_max?bt.speed_max:bt.speed;
								// uniform accelerated linear speed
								dis=(bt.speed*bt.speed-ori_speed*ori_speed)/BallManager.ACCE/2;
							}
							else {
								// Deceleration grows with speed (speed*ACCE_CONSTANT) with a floor
								// of 5. Example: v0 = 10, acce = 5, 100 ms gives v = 9.5 and dis =
								// (100 - 90.25)/10 = 0.975 units, about 14.9 px at 0.065625
								// units/px.
								bt.acce=bt.speed*BallManager.ACCE_CONSTANT>5?bt.speed*BallManager.ACCE_CONSTANT:5;
								ori_speed=bt.speed;
								bt.speed-=bt.acce*time/1000;
								dis=(ori_speed*ori_speed-bt.speed*bt.speed)/bt.acce/2;
							}
							
							//rotation
							if(!bt.isbumped&&bt.speed>BallManager.MIN_ARC_SPEED)
								bt.angle_rotate_ball+=-angle*(bt.speed-BallManager.MIN_ARC_SPEED)*time/80;
							
							// update position
							if(!bt.isbumped){
								if(angle!=0){
									// A curved ball slowed below MIN_ARC_SPEED leaves its arc
									// along the tangent. With start_angle in degrees in [0,360),
									// 90 - start_angle is the screen heading for clockwise travel,
									// and adding 180 reverses it for the counterclockwise travel
									// used when angle > 0. Example: start_angle 0 with angle > 0
									// gives 270 degrees, straight up the screen.
									if(bt.isspeeddec&&!(ori_speed>=BallManager.MIN_ARC_SPEED)){
										// slow curve ball continues in a straight line
										if(bt.isfirsttime_arctoline){
											bt.start_angle=bt.start_angle*180/Math.PI%360;
											if(bt.start_angle<0)
												bt.start_angle+=360;
											
											bt.a=90-bt.start_angle;

											if(angle>0)
												bt.a+=180;
											bt.a=bt.a*Math.PI/180;
											
											bt.oripos_ball_X=bt.pos_ball_X;
											bt.oripos_ball_Y=bt.pos_ball_Y;
											
											bt.isfirsttime_arctoline=false;
											bt.isline=true;
												
										}
										
										// dis_total is the pixel distance travelled from the
										// line's origin (oripos), so the position is recomputed
										// from the origin rather than stepped.
										bt.dis_total+=dis/long_per_px;
										
										bt.pos_ball_X=Math.round((float)(bt.oripos_ball_X+bt.dis_total*Math.cos(bt.a)));
										bt.pos_ball_Y=Math.round((float)(bt.oripos_ball_Y+bt.dis_total*Math.sin(bt.a)));
										
									}else{
										// Sweep in radians is arc length over radius, both in
										// court units once the pixel radius is scaled by
										// long_per_px.
										double path_radius_m=bt.path_radius*long_per_px;
										double sweepangle=dis/path_radius_m;
										
										if(angle>0)
											bt.start_angle=bt.start_angle+sweepangle;
										else
											bt.start_angle=bt.start_angle-sweepangle;
										
										// The sine term is subtracted because screen y grows
										// downward.
										bt.pos_ball_X=Math.round((float)(bt.path_center_X+bt.path_radius*Math.cos(bt.start_angle)));
										bt.pos_ball_Y=Math.round((float)(bt.path_center_Y-bt.path_radius*Math.sin(bt.start_angle)));
										
									}
									
								}else{
									bt.dis_total+=dis/long_per_px;
									
									bt.pos_ball_X=Math.round((float)(bt.oripos_ball_X+bt.dis_total*Math.cos(bt.a)));
									bt.pos_ball_Y=Math.round((float)(bt.oripos_ball_Y+bt.dis_total*Math.sin(bt.a)));
									
								}
								
								// check position
								bt.bumpwho=checkDistance(bt);
								if(bt.bumpwho!=0){
									// bumped
									bt.isbumped=true;
									bt.isspeeddec=true;
									bt.isfirstloop_whenbumped=true;
								}
								
							}else{
								
								// when bumped
								if(bt.isfirstloop_whenbumped){
									// same bt coordinates
									bt.oripos_ball_X=bt.pos_ball_X;
									bt.oripos_ball_Y=bt.pos_ball_Y;
									
									// Keeper hit (code 1).
									if(bt.bumpwho==1){
										// sound effect
										if(sp.getBoolean("soundactive",true)
												&&snd!=null)
											snd.play(bump[(int) (Math.random()*6)],streamVolume,streamVolume,0,0,1f);
										
										// A ball still on its arc first takes the tangent heading,
										// as in the arc-to-line switch above.
										if(!bt.isline){
											bt.start_angle=bt.start_angle*180/Math.PI%360;
											if(bt.start_angle<0)
												bt.start_angle+=360;
											
											bt.a=90-bt.start_angle;
											
											if(angle>0)
												bt.a+=180;
											bt.a=bt.a*Math.PI/180;
											
											bt.isline=true;
										}
										
										// The reflection test below works in degrees normalised to
										// [0,360).
										bt.a=bt.a*180/Math.PI%360;
										if(bt.a<0)
											bt.a+=360;
										double distance_balltoobject;
										distance_balltoobject=Math.sqrt((bt.pos_ball_X-pos_goalkeeper_X)*(bt.pos_ball_X-pos_goalkeeper_X)
        					    				+(bt.pos_ball_Y-pos_goalkeeper_Y)*(bt.pos_ball_Y-pos_goalkeeper_Y));
										
										// ctoc starts as the acute angle of the line between the
										// ball and keeper centres. Quadrant adjustments from the
										// ball's position relative to the keeper then turn it into
										// the surface normal used for reflection.
										double ctoc=Math.asin(Math.abs(bt.pos_ball_Y-pos_goalkeeper_Y)/distance_balltoobject);
										ctoc=ctoc*180/Math.PI;
										
										if(bt.oripos_ball_X<pos_goalkeeper_X&&bt.oripos_ball_Y>=pos_goalkeeper_Y)
											ctoc=360-ctoc;
										else if(bt.oripos_ball_X>=pos_goalkeeper_X&&bt.oripos_ball_Y>pos_goalkeeper_Y)
											ctoc=180+ctoc;
										else if(bt.oripos_ball_X>pos_goalkeeper_X&&bt.oripos_ball_Y<=pos_goalkeeper_Y)
											ctoc=180-ctoc;
										
										// Reflects only if the heading lies within 90 degrees of
										// ctoc. When that window wraps past 0 or 360, the test
										// uses OR. Example: ctoc 30 gives a window 300..120, so a
										// = 350 reflects and a = 200 keeps its heading.
										double range_start=ctoc-90;
										double range_end=ctoc+90;
										
										if(range_start<0){
											range_start+=360;
											if(bt.a>range_start||bt.a<range_end){
												// Mirror about the normal: a' = 2*ctoc - a + 180.
												// Example: ctoc 90 and a 30 give 330. The keeper
												// keeps 60% of the speed.
												bt.a=2*ctoc-bt.a;
												bt.a+=180;
												bt.a=bt.a*Math.PI/180;
												
												bt.speed*=0.6;
											}else{
												bt.a=bt.a*Math.PI/180;
											}
												
										}else if(range_end>360){
											range_end-=360;
											if(bt.a>range_start||bt.a<range_end){
												bt.a=2*ctoc-bt.a;
												bt.a+=180;
												bt.a=bt.a*Math.PI/180;
												
												bt.speed*=0.6;
											}else{
												bt.a=bt.a*Math.PI/180;
											}
										}else{
											if(bt.a>range_start&&bt.a<range_end){
												bt.a=2*ctoc-bt.a;
												bt.a+=180;
												bt.a=bt.a*Math.PI/180;
												
												bt.speed*=0.6;
											}else{
												bt.a=bt.a*Math.PI/180;
											}
										}
										
									}else if(bt.bumpwho==2){
										
										// sound effect
										if(sp.getBoolean("soundactive",true)
												&&snd!=null)
											snd.play(bumpgoalpost,streamVolume,streamVolume,0,0,1f);
										
										if(!bt.isline){
											bt.start_angle=bt.start_angle*180/Math.PI%360;
											if(bt.start_angle<0)
												bt.start_angle+=360;
											
											bt.a=90-bt.start_angle;
											
											if(angle>0)
												bt.a+=180;
											
											bt.a=bt.a*Math.PI/180;
											bt.isline=true;
										}
										
										bt.a=bt.a*180/Math.PI%360;
										if(bt.a<0)
											bt.a+=360;
										double distance_balltoobject;
										distance_balltoobject=Math.sqrt((bt.pos_ball_X-pos_goalpost_X[0])*(bt.pos_ball_X-pos_goalpost_X[0])
        					    				+(bt.pos_ball_Y-pos_goalpost_Y[0])*(bt.pos_ball_Y-pos_goalpost_Y[0]));
        					    				
										double ctoc=Math.asin(Math.abs(bt.pos_ball_Y-pos_goalpost_Y[0])/distance_balltoobject);
										ctoc=ctoc*180/Math.PI;
										
										if(bt.oripos_ball_X<pos_goalpost_X[0]&&bt.oripos_ball_Y>=pos_goalpost_Y[0])
											ctoc=360-ctoc;
										else if(bt.oripos_ball_X>=pos_goalpost_X[0]&&bt.oripos_ball_Y>pos_goalpost_Y[0])
											ctoc=180+ctoc;
										else if(bt.oripos_ball_X>pos_goalpost_X[0]&&bt.oripos_ball_Y<=pos_goalpost_Y[0])
											ctoc=180-ctoc;
											
										bt.a=2*ctoc-bt.a;
										bt.a+=180;
										bt.a=bt.a*Math.PI/180;
										
										bt.speed*=0.8;
										
									}else if(bt.bumpwho==3){
										
										// sound effect
										if(sp.getBoolean("soundactive",true)
												&&snd!=null)
											snd.play(bumpgoalpost,streamVolume,streamVolume,0,0,1f);
										
										if(!bt.isline){
											bt.start_angle=bt.start_angle*180/Math.PI%360;
											if(bt.start_angle<0)
												bt.start_angle+=360;
											
											bt.a=90-bt.start_angle;
											
											if(angle>0)
												bt.a+=180;
											
											bt.a=bt.a*Math.PI/180;
											bt.isline=true;
										}
										
										bt.a=bt.a*180/Math.PI%360;
										if(bt.a<0)
											bt.a+=360;
										double distance_balltoobject;
										distance_balltoobject=Math.sqrt((bt.pos_ball_X-pos_goalpost_X[1])*(bt.pos_ball_X-pos_goalpost_X[1])
        					    				+(bt.pos_ball_Y-pos_goalpost_Y[1])*(bt.pos_ball_Y-pos_goalpost_Y[1]));
        					    				
										double ctoc=Math.asin(Math.abs(bt.pos_ball_Y-pos_goalpost_Y[1])/distance_balltoobject);
										ctoc=ctoc*180/Math.PI;
										
										if(bt.oripos_ball_X<pos_goalpost_X[1]&&bt.oripos_ball_Y>=pos_goalpost_Y[1])
											ctoc=360-ctoc;
										else if(bt.oripos_ball_X>=pos_goalpost_X[1]&&bt.oripos_ball_Y>pos_goalpost_Y[1])
											ctoc=180+ctoc;
										else if(bt.oripos_ball_X>pos_goalpost_X[1]&&bt.oripos_ball_Y<=pos_goalpost_Y[1])
											ctoc=180-ctoc;
											
										bt.a=2*ctoc-bt.a;
										bt.a+=180;
										bt.a=bt.a*Math.PI/180;
										
										bt.speed*=0.8;
										
									}else if(bt.bumpwho==4){
										if(!bt.isline){
											bt.start_angle=bt.start_angle*180/Math.PI%360;
											if(bt.start_angle<0)
												bt.start_angle+=360;
											
											bt.a=90-bt.start_angle;
											
											if(angle>0)
												bt.a+=180;
											
											bt.a=bt.a*Math.PI/180;
											bt.isline=true;
										}
										bt.a=bt.a*180/Math.PI%360;
										if(bt.a<0)
											bt.a+=360;
										
										double ctoc=0;
										if(bt.pos_ball_X>=pos_goalpost_X[0])
											ctoc=180;
										else
											ctoc=0;
											
										bt.a=2*ctoc-bt.a;
										bt.a+=180;
										bt.a=bt.a*Math.PI/180;
										
										bt.speed*=0.2;
										
									}else if(bt.bumpwho==5){
										if(!bt.isline){
											bt.start_angle=bt.start_angle*180/Math.PI%360;
											if(bt.start_angle<0)
												bt.start_angle+=360;
											
											bt.a=90-bt.start_angle;
											
											if(angle>0)
												bt.a+=180;
											
											bt.a=bt.a*Math.PI/180;
											bt.isline=true;
										}
										
										bt.a=bt.a*180/Math.PI%360;
										if(bt.a<0)
											bt.a+=360;
										
										double ctoc=0;
										if(bt.pos_ball_X>=pos_goalpost_X[1])
											ctoc=180;
										else
											ctoc=0;
											
										bt.a=2*ctoc-bt.a;
										bt.a+=180;
										bt.a=bt.a*Math.PI/180;
										
										bt.speed*=0.2;
										
									}else if(bt.bumpwho==6){
										if(!bt.isline){
											bt.start_angle=bt.start_angle*180/Math.PI%360;
											if(bt.start_angle<0)
												bt.start_angle+=360;
											
											bt.a=90-bt.start_angle;
											
											if(angle>0)
												bt.a+=180;
											
											bt.a=bt.a*Math.PI/180;
											bt.isline=true;
										}
										bt.a=bt.a*180/Math.PI%360;
										if(bt.a<0)
											bt.a+=360;
										
										double ctoc=0;
										// Back of the goal (code 6): ctoc 270 or 90 flips the
										// vertical part of the heading; 300 becomes 420, i.e. 60
										// once taken mod 360 by the trigonometry. Speed drops to
										// 20%.
										if(bt.pos_ball_Y>=0)
											ctoc=270;
										else
											ctoc=90;
											
										bt.a=2*ctoc-bt.a;
										bt.a+=180;
										bt.a=bt.a*Math.PI/180;
										
										bt.speed*=0.2;
										
									}else{
										// Field player i reports code 7+i; bounce handling matches
										// the keeper's but keeps 70% of the speed.
										for(int i=0;i<PlayerCount;i++){
											if(bt.bumpwho==7+i){
												// sound effect
												if(sp.getBoolean("soundactive",true)
														&&snd!=null)
													snd.play(bump[(int) (Math.random()*6)],streamVolume,streamVolume,0,0,1f);
												
												if(!bt.isline){
													bt.start_angle=bt.start_angle*180/Math.PI%360;
													if(bt.start_angle<0)
														bt.start_angle+=360;
													
													bt.a=90-bt.start_angle;
													
													if(angle>0)
														bt.a+=180;
													
													bt.a=bt.a*Math.PI/180;
													bt.isline=true;
												}
												
												bt.a=bt.a*180/Math.PI%360;
												if(bt.a<0)
													bt.a+=360;
												double distance_balltoobject;
												distance_balltoobject=Math.sqrt((bt.pos_ball_X-pos_player_X.get(i))*(bt.pos_ball_X-pos_player_X.get(i))
												+(bt.pos_ball_Y-pos_player_Y.get(i))*(bt.pos_ball_Y-pos_player_Y.get(i)));
												
												double ctoc=Math.asin(Math.abs(bt.pos_ball_Y-pos_player_Y.get(i))/distance_balltoobject);
												ctoc=ctoc*180/Math.PI;
												
												if(bt.oripos_ball_X<pos_player_X.get(i)&&bt.oripos_ball_Y>=pos_player_Y.get(i))
													ctoc=360-ctoc;
												else if(bt.oripos_ball_X>=pos_player_X.get(i)&&bt.oripos_ball_Y>pos_player_Y.get(i))
													ctoc=180+ctoc;
												else if(bt.oripos_ball_X>pos_player_X.get(i)&&bt.oripos_ball_Y<=pos_player_Y.get(i))
													ctoc=180-ctoc;
												
												double range_start=ctoc-90;
												double range_end=ctoc+90;
												
												if(range_start<0){
													range_start+=360;
													if(bt.a>range_start||bt.a<range_end){
														bt.a=2*ctoc-bt.a;
														bt.a+=180;
														bt.a=bt.a*Math.PI/180;
														
														bt.speed*=0.7;
													}else{
														bt.a=bt.a*Math.PI/180;
													}
												}else if(range_end>360){
													range_end-=360;
													if(bt.a>range_start||bt.a<range_end){
														bt.a=2*ctoc-bt.a;
														bt.a+=180;
														bt.a=bt.a*Math.PI/180;
														
														bt.speed*=0.7;
													}else{
														bt.a=bt.a*Math.PI/180;
													}
												}else{
													if(bt.a>range_start&&bt.a<range_end){
														bt.a=2*ctoc-bt.a;
														bt.a+=180;
														bt.a=bt.a*Math.PI/180;
														
														bt.speed*=0.7;
													}else{
														bt.a=bt.a*Math.PI/180;
													}
												}
											}
										}
											
									}
									
									// The straight line restarts from the new origin with the new
									// heading.
									bt.dis_total=0;
									bt.isfirstloop_whenbumped=false;
								
								}
								
								bt.dis_total+=dis/long_per_px;
								
								bt.pos_ball_X=Math.round((float)(bt.oripos_ball_X+bt.dis_total*Math.cos(bt.a)));
								bt.pos_ball_Y=Math.round((float)(bt.oripos_ball_Y+bt.dis_total*Math.sin(bt.a)));
								
								// Checks again after moving. Only a hit on a different object
								// triggers new bounce handling, so a ball still overlapping the
								// same object over several frames is reflected once.
								int lastbumpwho=bt.bumpwho;
								bt.bumpwho=checkDistance(bt);
								if(bt.bumpwho!=0&&bt.bumpwho!=lastbumpwho)
									bt.isfirstloop_whenbumped=true;
							}
							
							// checkGoal sets isfirstloop_whengoal only once per ball, so the block
							// below runs once per goal.
							checkGoal(bt);
							
							if(bt.isgoal&&bt.isfirstloop_whengoal)
							{
								// sound effect
								if(sp.getBoolean("soundactive",true)
										&&snd!=null)
									snd.play(goalsound,streamVolume,streamVolume,0,0,1f);
								
								// calc score
								if(Game_Mode==GAME_MODE_CRAZY&&GameActivity.GameState==GameActivity.GAME_STATE_GAMING){
									comboper++;
									// bonus if not bump
									scorepershoot=(int) (30+bt.distance_balltogoal*long_per_px*3*((comboper>0?comboper:0)/10f+1)
											+(bt.isbumped?0:50));
									score+=scorepershoot;
									
									if(bt.isbumped)
										display_text_clear=false;
								}
								// Message 0 refreshes the score label on the UI thread.
								mHandler.sendEmptyMessage(0);
								bt.isfirstloop_whengoal=false;
								
								alpha=0xFF;
								display_text=true;
								// animation for text
								
								generatetext=generateText();
							}
							
							// sprite
		    				canvas.save();
		                    
		    				// handle rotate
		    				canvas.translate(bt.pos_ball_X,bt.pos_ball_Y);
		    				canvas.rotate(bt.angle_rotate_ball);
		    				
		    				balldrawable.setBounds(-bm.ball_radius, -bm.ball_radius,bm.ball_radius, bm.ball_radius);
		    				balldrawable.draw(canvas);
		    				
		    				canvas.restore();
						}
						
						}else if(bt.state==BallManager.BALL_STATE_CALCULATE){
							
							// sprite
		    				canvas.save();
		                    
		    				// handle rotate
		    				canvas.translate(bt.pos_ball_X,bt.pos_ball_Y);
		    				canvas.rotate(bt.angle_rotate_ball);
		    				
		    				balldrawable.setBounds(-bm.ball_radius, -bm.ball_radius,bm.ball_radius, bm.ball_radius);
		    				balldrawable.draw(canvas);
		    				
		    				canvas.restore();
							
							// In crazy mode a finished ball is drawn one last time and then
							// removed; if it never scored, comboper goes back to -1 and the combo
							// ends.
							if(Game_Mode==GAME_MODE_CRAZY)
							{
								if(!bt.isgoal)
									comboper=-1;
								iterator.remove();
							}
						}
				}
				
				// The ready ball moves through PREPARE (shrinking circle), READY (waiting for
				// touch), AIM (dragging) and SHOOT (after release).
				if(bm.ballready.state==BallManager.BALL_STATE_PREPARE)
				{
					if(isfirsttime_readycircle)
					{
						// The radius starts at 1.2 court units and loses 0.12 per frame, so the
						// circle is drawn for 10 frames. The first frame also stores the ball's
						// scaled distance from the goal-line centre, which scoring uses later.
						radius_readycircle=1.2f/long_per_px;
						isfirsttime_readycircle=false;
						if(Game_Mode==GAME_MODE_CRAZY)
							bm.ballready.distance_balltogoal=Math.sqrt((bm.ballready.pos_ball_X-mCanvasWidth/2)*(bm.ballready.pos_ball_X-mCanvasWidth/2)+
									(bm.ballready.pos_ball_Y-3/long_per_px)*(bm.ballready.pos_ball_Y-3/long_per_px))*long_per_px*6;
					}
					else
					{
						canvas.drawCircle(bm.ballready.oripos_ball_X, bm.ballready.oripos_ball_Y,radius_readycircle,pc);
						radius_readycircle-=0.12f/long_per_px;
						if(radius_readycircle<=0)
							bm.ballready.state=BallManager.BALL_STATE_READY;
					}
				}
				else if(bm.ballready.state==BallManager.BALL_STATE_READY)
				{
					if(Game_Mode==GAME_MODE_CRAZY)
					{
						// The GO text appears once, when the first ball becomes ready.
						if(isfirstloop_display_go)
						{
							display_text_go=true;
							
							isfirstloop_display_go=false;
						}
					}
					// sprite
					canvas.save();
                    
					// handle rotate
					canvas.translate(bm.ballready.pos_ball_X,bm.ballready.pos_ball_Y);
					canvas.rotate(bm.ballready.angle_rotate_ball);
					
					balldrawable.setBounds(-bm.ball_radius, -bm.ball_radius,bm.ball_radius, bm.ball_radius);
					balldrawable.draw(canvas);
					
					canvas.restore();
				}
				// flag for touch
				else if(bm.ballready.state==BallManager.BALL_STATE_AIM)
				{
					// draw rotated line
					distance_balltotouch=Math.sqrt((bm.ballready.pos_ball_X-pos_touch_X)*(bm.ballready.pos_ball_X-pos_touch_X)+
			        			(bm.ballready.pos_ball_Y-pos_touch_Y)*(bm.ballready.pos_ball_Y-pos_touch_Y));
					
					// Only the horizontal offset enters asin, so the preview always leans upward
					// toward the aim point's side. Example: 100 px left and 100 px off vertically
					// gives d = 141.4, asin(0.707) = 45, stored as -45; the counterclockwise
					// canvas turn tilts the line left.
					angle_rotate=Math.asin((bm.ballready.pos_ball_X-pos_touch_X)/distance_balltotouch);
					angle_rotate=angle_rotate*180/Math.PI;
					angle_rotate=0-angle_rotate;
					
					Path p=new Path();
					
	    			canvas.save();
	    			
	                // handle rotate
	    			canvas.translate(bm.ballready.pos_ball_X,bm.ballready.pos_ball_Y);
	    			canvas.rotate((float) angle_rotate);
	    			
	    			// Power: any drag longer than mCanvasHeight*(1 - power_sensitivity) gives
	    			// MAX_SPEED, and shorter drags scale linearly. Example: height 480 and
	    			// sensitivity 0.5 give a 240 px threshold, so a 120 px drag gives half of
	    			// MAX_SPEED.
	    			if(distance_balltotouch>mCanvasHeight*(1-sp.getFloat("power_sensitivity", 0.5f)))
	    				bm.ballready.speed_max=BallManager.MAX_SPEED;
	    			else
	    				bm.ballready.speed_max=BallManager.MAX_SPEED*distance_balltotouch/(mCanvasHeight*(1-sp.getFloat("power_sensitivity", 0.5f)));
	    			
	    			angle=anglefromsensor;
						
					// Straight preview: a line drawn upward in the rotated canvas, extended past
					// the aim distance by 1.5 times that distance, or 10 court units if that is
					// longer.
					if(angle==0)
						p.lineTo(0, (float)(0-distance_balltotouch-(distance_balltotouch*1.5>10f/long_per_px?distance_balltotouch*1.5:10f/long_per_px)));
					else{
						if(angle>0){
							// The ball-to-aim distance is a chord of a circle with radius
							// (d/2)/sin(angle); d = 100 px and angle 30 give radius 100 px. The
							// RectF bounds that circle, and the arc runs past the chord by the
							// same extension, converted to degrees.
							bm.ballready.path_radius=distance_balltotouch/2/Math.sin(angle*Math.PI/180);
							
							RectF rectf=new RectF((float)(0-bm.ballready.path_radius*(1+Math.cos(angle*Math.PI/180))),
									(float)(0-distance_balltotouch/2-bm.ballready.path_radius),
									(float)(bm.ballready.path_radius*(1-Math.cos(angle*Math.PI/180))),
									(float)(bm.ballready.path_radius-distance_balltotouch/2));
							
							float arc_start=(float) (0-angle-(distance_balltotouch*1.5>10f/long_per_px?
									distance_balltotouch*1.5:10f/long_per_px)/bm.ballready.path_radius*180/Math.PI);
							float arc_sweep=(float) ((distance_balltotouch*1.5>10f/long_per_px?
									distance_balltotouch*1.5:10f/long_per_px)/bm.ballready.path_radius*180/Math.PI+angle*2);
							
							p.arcTo(rectf, arc_start, arc_sweep);
							
						}else if(angle<0){
							float angle1=0-angle;
							bm.ballready.path_radius=distance_balltotouch/2/Math.sin(angle1*Math.PI/180);
							
							RectF rectf=new RectF((float)(bm.ballready.path_radius*(Math.cos(angle1*Math.PI/180)-1)),
									(float)(0-distance_balltotouch/2-bm.ballready.path_radius),
									(float)(bm.ballready.path_radius*(1+Math.cos(angle1*Math.PI/180))),
									(float)(bm.ballready.path_radius-distance_balltotouch/2));
							
							float arc_start=(float) (180-angle1);
							float arc_sweep=(float) ((distance_balltotouch*1.5>10f/long_per_px?
									distance_balltotouch*1.5:10f/long_per_px)/bm.ballready.path_radius*180/Math.PI+angle1*2);
							
							p.arcTo(rectf, arc_start, arc_sweep);
						}
					}

					// Colour ramps from green through yellow to red with power. speed_max 10 gives
					// red 127, green 255; 30 gives red 255, green 127.
					int red,green;
					if(bm.ballready.speed_max>=20){
						red=0xFF;
						green=(int) (0xFF-255*(bm.ballready.speed_max-20)/20);
					}else{
						green=0xFF;
						red=(int) (0xFF*bm.ballready.speed_max/20);
					}
					pt.setColor(Color.argb(0xFF, red, green, 0));
					if(angle>0)
						pt.setPathEffect(effect1);
					else 
						pt.setPathEffect(effect2);
					
					canvas.drawPath(p, pt);
					
					canvas.restore();
					
					// sprite
	    			canvas.save();
	                    
	    			// handle rotate
	    			canvas.translate(bm.ballready.pos_ball_X,bm.ballready.pos_ball_Y);
	    			canvas.rotate(bm.ballready.angle_rotate_ball);
	    				
	    			balldrawable.setBounds(-bm.ball_radius, -bm.ball_radius,bm.ball_radius, bm.ball_radius);
	    			balldrawable.draw(canvas);
	    				
	    			canvas.restore();
	    			
	    			// The release is consumed here: the aimed ball joins the shot list, a new
	    			// ready ball is placed and the ready circle is re-armed.
	    			if(touch_up)
	    			{
	    				// switch ball manager
	    				bm.ballready.state=BallManager.BALL_STATE_SHOOT;
						bm.balls.add(bm.ballready);
	    				bm.arrangeBall();
	    				isfirsttime_readycircle=true;
	    				touch_up=false;
	    			}
	    			
				}
	            
	    		for(int i=0;i<PlayerCount;i++){
	        		player.get(i).setBounds(pos_player_X.get(i)-player_radius, pos_player_Y.get(i)-player_radius
	        				,pos_player_X.get(i)+player_radius, pos_player_Y.get(i)+player_radius);
	                player.get(i).draw(canvas);
	    		}
	    		
				goalkeeper.setBounds(pos_goalkeeper_X-player_radius, pos_goalkeeper_Y-player_radius
						,pos_goalkeeper_X+player_radius, pos_goalkeeper_Y+player_radius);
				goalkeeper.draw(canvas);
	    		
				goal.draw(canvas);
				
				if(Game_State!=GAME_STATE_PREPARERAWDATA){
					// Keeper and player movement is timed like the balls; the first frame only
					// records the time.
					if(last_time_player==0)
					{
						last_time_player=System.currentTimeMillis();
					}
					else
					{
						long cur_time=System.currentTimeMillis();
						long time=cur_time-last_time_player;
						last_time_player=cur_time;
						
						// dis_total and position
						double dis=speed_goalkeeper*time/1000;
						dis_total_goalkeeper+=dis/long_per_px;
						
						// moving goalkeeper
						if(towardwhere_goalkeeper==1){
							pos_goalkeeper_X=Math.round((float) (oripos_goalkeeper_X-dis_total_goalkeeper));
							
							// Turns around where the keeper's edge meets the left post, then
							// starts a new leg from the current X; the right post below is handled
							// the same way.
							if(pos_goalkeeper_X<=pos_goalpost_X[0]+player_radius+goalpost_radius){
								towardwhere_goalkeeper=2;
								oripos_goalkeeper_X=pos_goalkeeper_X;
								dis_total_goalkeeper=0;
							}
						}else{
							pos_goalkeeper_X=Math.round((float) (oripos_goalkeeper_X+dis_total_goalkeeper));
							
							if(pos_goalkeeper_X>=pos_goalpost_X[1]-player_radius-goalpost_radius){
								towardwhere_goalkeeper=1;
								oripos_goalkeeper_X=pos_goalkeeper_X;
								dis_total_goalkeeper=0;
							}
						}
						
						// moving player
						for(int i=0;i<PlayerCount;i++){
							dis=speed_player.get(i)*time/1000;
							// Each player paces between its band limits with its own speed,
							// direction and leg origin, the same way as the keeper.
							dis_total_player.set(i, dis_total_player.get(i)+dis/long_per_px);
							
							if(towardwhere_player.get(i)==1){
								pos_player_X.set(i, Math.round((float) (oripos_player_X.get(i)-dis_total_player.get(i))));
								
								if(pos_player_X.get(i)<=player_band.get(i)[0]){
									towardwhere_player.set(i,2);
									// Subtracting 0.0 turns the Integer into a double for the
									// Double list.
									oripos_player_X.set(i, pos_player_X.get(i)-0.0);
									dis_total_player.set(i, 0.0);
								}
							}else{
								pos_player_X.set(i, Math.round((float) (oripos_player_X.get(i)+dis_total_player.get(i))));
								
								if(pos_player_X.get(i)>=player_band.get(i)[1]){
									towardwhere_player.set(i, 1);
									oripos_player_X.set(i, pos_player_X.get(i)-0.0);
									dis_total_player.set(i, 0.0);
								}
							}
							
						}
					}
				}
				
				// text
				if(display_text)
				{
					// Fades the goal text by ALPHA_INC each frame until it drops below 30.
					alpha-=ALPHA_INC;
					p.setAlpha(alpha);
					p1.setAlpha(alpha);
					String print="";
					if(Game_Mode==GAME_MODE_CRAZY)
					{
						if(comboper>0){
							print="COMBO"+"×"+comboper;
						}
						else {
							print=generatetext;
						}
						
						if(display_text_clear)
							canvas.drawText("CLEAR", (float)(pos_goalpost_X[0]-0.5f/long_per_px), 2.5f/long_per_px, p1);
					}
					canvas.drawText(print, mCanvasWidth/2, 13.5f/long_per_px, p);
					
					if (alpha < 30) {
						alpha = 0xFF;
						display_text = false;
						
						display_text_clear=true;
					}
				}

				// The GO text builds a new Paint each frame and fades on its own alpha.
				if(display_text_go)
				{
					Paint p=new Paint();
					p.setAntiAlias(true);
					p.setColor(Color.WHITE);
					p.setTypeface(tf1);
					
					alpha_go-=ALPHA_INC;
					p.setAlpha(alpha_go);
					p.setTextSize(text_size);
					p.setTextAlign(Align.CENTER);
					
					canvas.drawText("GO", mCanvasWidth/2, 13.5f/long_per_px, p);
					
					if (alpha_go < 30) {
						alpha_go = 0xFF;
						display_text_go = false;
					}
				}
				
				// Game Over slides down by y_span per frame, then sends message 2 once to show
				// results.
				if(GameActivity.GameState==GameActivity.GAME_STATE_RESULT)
		        {
		        	canvas.drawText("Game Over", x_gameover, y_gameover, gameoverpaint);
		        	
		        	if(y_gameover<yfinal_gameover)
		        		y_gameover+=y_span;
		        	else 
		        	{
		        		if(isfirst_gameoverstay)
		        		{
		        			mHandler.sendEmptyMessage(2);

		        			isfirst_gameoverstay=false;
		        		}

		        	}
		        }
			}else{
				// Shown only while the state is PREPARERAWDATA.
				if(Game_Mode==GAME_MODE_COMBO){
					Paint p=new Paint();
					p.setAntiAlias(true);
					p.setColor(Color.WHITE);
					p.setTypeface(tf1);
					p.setTextSize(text_size_small);
					p.setTextSkewX(-0.25f);
					
					canvas.drawText("loading...", 0.5f/long_per_px, mCanvasHeight-0.5f/long_per_px, p);
				}
				else{
					Paint p=new Paint();
					p.setAntiAlias(true);
					p.setColor(Color.WHITE);
					p.setTypeface(tf1);
					p.setTextSize(text_size);
					p.setTextAlign(Align.CENTER);
					
					canvas.drawText("READY", mCanvasWidth/2, 13.5f/long_per_px, p);
				}
            }
			
		}

		/**
		 * Acts on ACTION_DOWN only when a ball is READY, and on MOVE and UP only while aiming; all
		 * other events are ignored. Returning true keeps the gesture's later events coming.
		 */
		private boolean doTouchEvent(MotionEvent event){
			pos_touch_X_ori=Math.round(event.getX());
			pos_touch_Y_ori=Math.round(event.getY());
			if(bm.ballready.state==BallManager.BALL_STATE_READY&&event.getAction()==MotionEvent.ACTION_DOWN)
			{
				// aim_mode 1 uses the finger itself as the aim point; 2, the default, uses the
				// drag relative to the ball.
				if(sp.getInt("aim_mode",2)==1)
				{
					pos_touch_X=Math.round(event.getX());
					pos_touch_Y=Math.round(event.getY());

					bm.ballready.state=BallManager.BALL_STATE_AIM;
				}
				else if(sp.getInt("aim_mode",2)==2)
				{
					// Mode 2: the aim point starts at the ball centre and follows the drag.
					// Example: ball (200,300), finger down at (250,400) gives offset (50,100);
					// moving to (230,450) puts the aim at (180,350).
					offset_X=Math.round(event.getX())-bm.ballready.pos_ball_X;
					offset_Y=Math.round(event.getY())-bm.ballready.pos_ball_Y;
					pos_touch_X=Math.round(event.getX())-offset_X;
					pos_touch_Y=Math.round(event.getY())-offset_Y;

					bm.ballready.state=BallManager.BALL_STATE_AIM;
				}
					
			}
			else if(bm.ballready.state==BallManager.BALL_STATE_AIM&&event.getAction()==MotionEvent.ACTION_MOVE)
			{
				if(sp.getInt("aim_mode",2)==1)
				{
					pos_touch_X=Math.round(event.getX());
					pos_touch_Y=Math.round(event.getY());
				}
				else if(sp.getInt("aim_mode",2)==2)
				{
					pos_touch_X=Math.round(event.getX())-offset_X;
					pos_touch_Y=Math.round(event.getY())-offset_Y;
				}
			}
			else if(bm.ballready.state==BallManager.BALL_STATE_AIM&&event.getAction()==MotionEvent.ACTION_UP)
			{
				// Nudges the aim point off the ball centre so the next frame's distance is not
				// zero, which the asin and power formulas divide by.
				if(bm.ballready.pos_ball_X==pos_touch_X&&bm.ballready.pos_ball_Y==pos_touch_Y)pos_touch_X++;
				touch_up=true;
				// Tells doDraw to set up the shot path on the ball's first SHOOT frame.
				bm.ballready.isfirsttime=true;
			}
			
			return true;
		}

		/**
		 * Derives every size-dependent value from the surface size. Example: 800x480 gives
		 * court_height 31.5, long_per_px 0.065625, posts at X 344.2 and 455.8 and goal line Y
		 * 45.7. Runs under the holder lock so the render loop never sees a half-updated set.
		 */
		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (mSurfaceHolder) {
				mCanvasWidth = width;
				mCanvasHeight = height;
				
				court_height=court_width*height/width;
				long_per_px=court_width/width;
				
				// sprite bounds
				court.setBounds(0, 0, court.getIntrinsicWidth(), court.getIntrinsicHeight());
				// The goal sprite is centred horizontally at the top edge.
				goal.setBounds(mCanvasWidth/2-goal.getIntrinsicWidth()/2, 0,
						mCanvasWidth/2+goal.getIntrinsicWidth()/2, goal.getIntrinsicHeight());
				
				// Posts sit 7.32/2 court units either side of the centre line, 3 court units down.
				pos_goalpost_X[0]=mCanvasWidth/2-mCanvasWidth*7.32/court_width/2;
				pos_goalpost_Y[0]=mCanvasHeight*3/court_height;
				pos_goalpost_X[1]=mCanvasWidth/2+mCanvasWidth*7.32/court_width/2;
				pos_goalpost_Y[1]=mCanvasHeight*3/court_height;
			}
		}
		
		public void setRunning(boolean b) {
			mRun = b;
		}
		
		public void run() {
			while (mRun) {
		        // Re-read every frame so later sound plays follow volume changes.
		        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		        
				Canvas c = null;
				try {
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						// The first locked frame starts the game.
						if(Game_State==GAME_STATE_PREPARERAWDATA)
						{
							// The first locked frame starts the game clock, pushes the initial
							// score and timer text, and starts the looping background sound.
							setGameState(GAME_STATE_RUN);
							time_gamestart=System.currentTimeMillis();
							mHandler.sendEmptyMessage(0);
							if(Game_Mode==GAME_MODE_CRAZY)
								mHandler.sendEmptyMessage(1);
							if(sp.getBoolean("soundactive",true)&&snd!=null)
								backgroundsound_end=snd.play(backgroundsound,streamVolume,streamVolume,1,-1,1f);
						}
						doDraw(c);
						
						// In crazy mode, message 1 is sent every frame to refresh the countdown
						// and detect time-up.
						if(Game_Mode==GAME_MODE_CRAZY&&Game_State!=GAME_STATE_PREPARERAWDATA)
			        	{
			        		mHandler.sendEmptyMessage(1);
			        	}
						
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

		// place the goalkeeper and the field players
		private void arrangeGoalkeeper() {
			// Places the keeper with its centre one radius below the goal line and pre-sets
			// dis_total to half its travel range, so it starts centred while moving in a random
			// direction (1 or 2). Then appends one entry per field player to each parallel list.
			synchronized (mSurfaceHolder) {

				pos_goalkeeper_Y=(int) (mCanvasHeight*3/court_height+player_radius);
				speed_goalkeeper=4.5;
				towardwhere_goalkeeper=(int) (Math.random()*2+1);
				dis_total_goalkeeper=
						(pos_goalpost_X[1]-pos_goalpost_X[0]-goalpost_radius*2-player_radius*2)/2;
				if(towardwhere_goalkeeper==1){
					oripos_goalkeeper_X=pos_goalpost_X[1]-player_radius-goalpost_radius;
					pos_goalkeeper_X=Math.round((float) (oripos_goalkeeper_X-dis_total_goalkeeper));
				}
				else {
					oripos_goalkeeper_X=pos_goalpost_X[0]+player_radius+goalpost_radius;
					pos_goalkeeper_X=Math.round((float) (oripos_goalkeeper_X+dis_total_goalkeeper));
				}
				
				for(int i=0;i<PlayerCount;i++){
					// front player
					if(i==0)
						pos_player_Y.add(Math.round(mCanvasHeight*16/court_height));
					// back players
					else
						pos_player_Y.add(Math.round(mCanvasHeight*9/court_height));
							
					// Each player gets a random speed from 4 up to 6 court units per second.
					speed_player.add(Math.random()*2+4.0);
					towardwhere_player.add((int) (Math.random()*2+1));
					// Every band is 8 court units wide around the player's centre.
					double span=8/long_per_px;
					dis_total_player.add(span/2);
					
					// Band centres: the middle of the pitch for player 0, and 4 units left and
					// right of it for players 1 and 2.
					if(i==0)
						oripos_player_X.add(court_width/2.0/long_per_px);
					else if(i==1)
						oripos_player_X.add((court_width/2.0-4)/long_per_px);
					else if(i==2)
						oripos_player_X.add((court_width/2.0+4)/long_per_px);
					
					// Both branches build the same band. The start position is the band edge in
					// the travel direction, so the first movement frame turns the player around.
					if(towardwhere_player.get(i)==1){
						player_band.add(new int[]{Math.round((float) (oripos_player_X.get(i)-span/2)),
								Math.round((float) (oripos_player_X.get(i)+span/2))});
						
						pos_player_X.add(Math.round((float) (oripos_player_X.get(i)-dis_total_player.get(i))));
					}else {
						player_band.add(new int[]{Math.round((float) (oripos_player_X.get(i)-span/2)),
								Math.round((float) (oripos_player_X.get(i)+span/2))});
						
						pos_player_X.add(Math.round((float) (oripos_player_X.get(i)+dis_total_player.get(i))));
					}
					
				}
				
			}
		}
		
		/**
		 * Returns 0 for no contact, 1 keeper, 2/3 left/right post, 4/5 left/right goal side, 6
		 * back of goal, or 7+i for field player i. Earlier tests take priority.
		 */
		private int checkDistance(Ball ball){
			int type=0;
			// Quick exit when the ball is farther below the keeper than contact distance and not
			// within contact distance of either player row; players 1 and 2 share a row at 9
			// units, player 0 is at 16.
			if(ball.pos_ball_Y-pos_goalkeeper_Y>bm.ball_radius+player_radius
					&&Math.abs(ball.pos_ball_Y-pos_player_Y.get(0))>bm.ball_radius+player_radius
					&&Math.abs(ball.pos_ball_Y-pos_player_Y.get(1))>bm.ball_radius+player_radius)
				type=0;
			else{
				// Each round-object test checks |dx| first, then the squared centre distance
				// against the squared sum of radii.
				if(Math.abs(ball.pos_ball_X-pos_goalkeeper_X)<=bm.ball_radius+player_radius
						&&(ball.pos_ball_X-pos_goalkeeper_X)*(ball.pos_ball_X-pos_goalkeeper_X)
						+(ball.pos_ball_Y-pos_goalkeeper_Y)*(ball.pos_ball_Y-pos_goalkeeper_Y)
							<=(bm.ball_radius+player_radius)*(bm.ball_radius+player_radius))
					type=1;
				else if(Math.abs(ball.pos_ball_X-pos_goalpost_X[0])<=bm.ball_radius+goalpost_radius
						&&(ball.pos_ball_X-pos_goalpost_X[0])*(ball.pos_ball_X-pos_goalpost_X[0])
						+(ball.pos_ball_Y-pos_goalpost_Y[0])*(ball.pos_ball_Y-pos_goalpost_Y[0])
							<=(bm.ball_radius+goalpost_radius)*(bm.ball_radius+goalpost_radius))
					type=2;
				else if(Math.abs(ball.pos_ball_X-pos_goalpost_X[1])<=bm.ball_radius+goalpost_radius
						&&(ball.pos_ball_X-pos_goalpost_X[1])*(ball.pos_ball_X-pos_goalpost_X[1])
						+(ball.pos_ball_Y-pos_goalpost_Y[1])*(ball.pos_ball_Y-pos_goalpost_Y[1])
							<=(bm.ball_radius+goalpost_radius)*(bm.ball_radius+goalpost_radius))
					type=3;
				else if(ball.pos_ball_Y<mCanvasHeight*3/court_height&&Math.abs(ball.pos_ball_X-pos_goalpost_X[0])<=bm.ball_radius)
					type=4;
				else if(ball.pos_ball_Y<mCanvasHeight*3/court_height&&Math.abs(ball.pos_ball_X-pos_goalpost_X[1])<=bm.ball_radius)
					type=5;
				else if(ball.pos_ball_Y<=bm.ball_radius
						&&(ball.pos_ball_X>pos_goalpost_X[0]&&ball.pos_ball_X<pos_goalpost_X[1]))
					type=6;
				else {
					for(int i=0;i<PlayerCount;i++){
						if(Math.abs(ball.pos_ball_X-pos_player_X.get(i))<=bm.ball_radius+player_radius
								&&(ball.pos_ball_X-pos_player_X.get(i))*(ball.pos_ball_X-pos_player_X.get(i))
									+(ball.pos_ball_Y-pos_player_Y.get(i))*(ball.pos_ball_Y-pos_player_Y.get(i))
										<=(bm.ball_radius+player_radius)*(bm.ball_radius+player_radius)){
							type=7+i;
							break;
						}
					}
				}
			}
			
			return type;
		}
		
		/**
		 * (int)(Math.random()*5) gives 0 to 4, so one of the five phrases is always chosen.
		 */
		private String generateText(){
			String print="";
			switch ((int) (Math.random()*5)) {
			case 0:
				print="Nice Shot";
				break;
			case 1:
				print="Great";
				break;
			case 2:
				print="Oh Yeah";
				break;
			case 3:
				print="Good";
				break;
			case 4:
				print="Wow";
				break;
			default:
				break;
			}
			return print;
		}
		
		/**
		 * A ball scores once its centre reaches the goal line between the posts, inset by the post
		 * radius. The !isgoal test means each ball is flagged only once.
		 */
		private void checkGoal(Ball ball){
			synchronized (mSurfaceHolder) {
				if(!ball.isgoal&&ball.pos_ball_Y<=mCanvasHeight*3/court_height
						&&ball.pos_ball_X>=pos_goalpost_X[0]+goalpost_radius
						&&ball.pos_ball_X<=pos_goalpost_X[1]-goalpost_radius){
					// score
					ball.isgoal=true;
					ball.isfirstloop_whengoal=true;
				}
			}
		}
		
		/**
		 * Restarts a game: clears balls in flight, resets score, combo and the Game Over
		 * animation, hides the result views (message 3), resets the clock and pushes fresh score
		 * and timer text.
		 */
		void retry()
		{
			bm.balls.clear();

			score=0;
			combo=0;
			comboper=-1;
			y_gameover=0;
			isfirst_gameoverstay=true;
			mHandler.sendEmptyMessage(3);
			GameActivity.GameState=GameActivity.GAME_STATE_GAMING;
			
			time_gamestart=System.currentTimeMillis();
			mHandler.sendEmptyMessage(0);
			if(Game_Mode==GAME_MODE_CRAZY)
				mHandler.sendEmptyMessage(1);
			isfirst_timeup=true;
		}

		/**
		 * Sets the state of the thread for start/stop.
		 * 
		 * @param state
		 */
		public void setGameState(int state) {
			// Changed under the holder lock, which run() also holds while it reads the state and
			// draws.
			synchronized (mSurfaceHolder) {
				Game_State = state;
			}
		}

	}
	
	public GameViewCrazy(Context context, AttributeSet attrs) {
        super(context, attrs);

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // Set before the thread object is created, because its field initialisers and loader use
        // them.
        mContext=context;
        mActivity=(Activity) context;
        
        time_init=System.currentTimeMillis();
        
        // the thread starts once both the surface and the loaded data are ready
        thread = new GameThreadCrazy(holder, context, new Handler() {
            @Override
            public void handleMessage(Message m) {
            	if(m.what==0)
            	{
            		if(thread.Game_Mode==GameThreadCrazy.GAME_MODE_CRAZY)
                	{
            			scoretext.setText("score:"+thread.score);
                	}
            	}
            	else if(m.what==1)
            	{
            		// A 181-second countdown. Example: 65,500 ms elapsed leaves 115,500 ms, shown
            		// as "01:55".
            		long time=181000-(System.currentTimeMillis()-thread.time_gamestart);
    				if(time<=0)
    				{
    					timetext.setText("00:00");
    					
    					if(isfirst_timeup)
    					{
    						// Time-up switches GameActivity to its result state, which stops touch
    						// input and scoring and starts the Game Over text in doDraw.
    						GameActivity.GameState=GameActivity.GAME_STATE_RESULT;
    						ad.setVisibility(View.VISIBLE);
    						isfirst_timeup=false;
    					}
    				}else{
	    				timetext.setText("0"+(int)(time/60000)+":"+
	    				((int)(time/1000)%60>=10?(int)(time/1000)%60:"0"+(int)(time/1000)%60));
    				}
            	}
            	else if(m.what==-1)
					{
						// The loader has finished; this counts toward the two events needed to
						// start the render thread.
						lockofstart.append('1');
						
						if(lockofstart.length()==2)
						{
							thread.setRunning(true);
				            thread.start();
						}
					}
            	else if(m.what==2)
            	{
            		int highestscore=0;

        			if(thread.Game_Mode==GameThreadCrazy.GAME_MODE_CRAZY)
        			{
        				// The crazy-mode record is saved only when beaten; the value read back is
        				// then shown beside this game's score.
        				if(thread.score>thread.sp.getInt("local_record_crazy_normal", 0)){
        					SharedPreferences.Editor editor=thread.sp.edit();
        					editor.putInt("local_record_crazy_normal", thread.score);
        					editor.commit();
        				}
        				highestscore=thread.sp.getInt("local_record_crazy_normal", 0);
        			}
        			
                	    if(thread.Game_Mode==GameThreadCrazy.GAME_MODE_CRAZY)
                	    {
                	    	result.setText(new StringBuilder(mContext.getResources()
                				.getString(R.string.result_record)).append(":")
                				.append(highestscore).append("   ")
                	    		.append(mContext.getResources()
                	    				.getString(R.string.result_score))
                                .append(":").append(thread.score).toString());
                	    }
                    result.setVisibility(View.VISIBLE);
            		submit.setVisibility(View.VISIBLE);
            		retry.setVisibility(View.VISIBLE);
            		menu.setVisibility(View.VISIBLE);
            	}
            	else if(m.what==3)
            	{
            		result.setVisibility(View.INVISIBLE);
            		submit.setVisibility(View.INVISIBLE);
            		retry.setVisibility(View.INVISIBLE);
            		menu.setVisibility(View.INVISIBLE);
            		progress.setVisibility(View.INVISIBLE);
            		ad.setVisibility(View.INVISIBLE);
            	}
            	else if(m.what==4)
            	{
            		ad.setVisibility(View.VISIBLE);
            	}
            }
        },this.mActivity.getIntent().getIntExtra("Game_Mode", 0));

        setFocusable(true); // make sure we get key events
    }
	
	public void surfaceChanged(SurfaceHolder holder,int format,int width,int height)
    {
    }
    
    @Override
	   public void surfaceCreated(SurfaceHolder arg0) {
	    // The surface now exists; this is the other event counted toward starting the render
	    // thread.
	    lockofstart.append('1');
		if(lockofstart.length()==2)
		{
			thread.setRunning(true);
            thread.start();
		}
	   }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish, or else
        // it might touch the Surface after we return and explode
        boolean retry = true;
        // Stops the loop, then waits for run() to return before the surface goes away, retrying
        // the join if interrupted.
        thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }
    
    @Override
	   public boolean onTouchEvent(MotionEvent event){
	    // Touches reach the game only during play; otherwise they are consumed and ignored.
	    if(GameActivity.GameState==GameActivity.GAME_STATE_GAMING)
	    	return thread.doTouchEvent(event);
	    else
	    	return true;
	   }

    
}
