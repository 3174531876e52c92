package com.fensanex.soccer2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * The Combo (Game_Mode 1) and Time (Game_Mode 2) game: one ball at a time against the goalkeeper,
 * with no field players.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback{

	/** The thread that actually draws the animation */
	GameThread thread;
	ProgressBar progress;
	AdView ad;
	TextView result;
	TextView submit;
	TextView retry;
	TextView menu;
	TextView timetext;
	TextView scoretext;
	
	boolean isfirst_timeup=true;
	Activity mActivity;
	Context mContext;
	/**
	 * Two-party start latch. The loader thread's -1 message and surfaceCreated each append one
	 * character, and whichever arrives second starts the game thread.
	 */
	final StringBuffer lockofstart=new StringBuffer();
	
	public GameThread getThread() {
        return thread;
    }
	
	class GameThread extends Thread {
		// Game_State walks the ball: loading, then BallManager's ball states one higher.
		static final int GAME_STATE_PREPARERAWDATA = 0;
		static final int GAME_STATE_PREPARE = 1;
		static final int GAME_STATE_READY = 2;
		static final int GAME_STATE_AIM = 3;
		static final int GAME_STATE_SHOOT = 4;
		static final int GAME_STATE_CALCULATE = 5;

		private boolean mRun=false;
		SurfaceHolder mSurfaceHolder;
		Handler mHandler;
		int Game_State;
		SoundPool snd;
		int mCanvasWidth=1;
		int mCanvasHeight=1;
		AudioManager mgr;
		int streamVolume;
		float court_width=52.5f;
		float court_height;
		float long_per_px;
		int pos_goalkeeper_X;
		int pos_goalkeeper_Y;
		double oripos_goalkeeper_X;
		double dis_total_goalkeeper;
		double speed_goalkeeper;
		int towardwhere_goalkeeper;
		int player_radius;
		int ball_radius;
		
		int pos_touch_X;
		int pos_touch_Y;
		int offset_X;
		int offset_Y;
		double angle_rotate;
		float anglefromsensor;
		float angle;
		double distance_balltotouch;
		
		// game mode
		static final int GAME_MODE_COMBO = 1;
		static final int GAME_MODE_TIME = 2;
		int Game_Mode;
		
		// combo mode: -1 until the first goal, then one more for each goal in a row
		int combo=-1;
		// time mode streak, as in crazy mode
		int comboper=-1;
		
		// bonus per shot
		int scorepershoot;
		int score;
		
		SharedPreferences sp;
		
		// rate of character display
		float text_size_small;
		
		// effect
		Path[] effectshape;
		PathDashPathEffect effect1;
		PathDashPathEffect effect2;
		Paint pt;
		float y_span;
		
		// sound effect
		int[] kickball;		int goalsound;
		int[] bump;			int bumpgoalpost;
		int backgroundsound;int backgroundsound_end;
		
		// relative pos of goalposts
		double[] pos_goalpost_X=new double[2];
		double[] pos_goalpost_Y=new double[2];
		int goalpost_radius;
		
		// sprite
		Drawable court;
		Drawable balldrawable;
		Drawable goalkeeper;
		Drawable goal;
		
		/** The one ball of these modes. */
		Ball ball=new Ball(null);
		
		private boolean display_text_clear=true;
		
		//text
		private boolean display_text;
		Paint p;
		Paint p1;
		Paint gameoverpaint;
		Paint pc;
		Typeface tf1 = Typeface.createFromAsset(mContext.getAssets(),"fonts/ARLRDBD.TTF");
		Typeface tf2 = Typeface.createFromAsset(mContext.getAssets(),"fonts/BAUHS93.TTF");
		Typeface tf3 = Typeface.createFromAsset(mContext.getAssets(),"fonts/ITCKRIST.TTF");
		
		static final int ALPHA_INC = 5;
		int alpha = 0xFF;
		boolean isfirst_gameoverstay=true;
		float x_gameover;
		float y_gameover;
		float yfinal_gameover;
		
		//time
		long time_gamestart;
		
		float radius_readycircle;
		private boolean touch_up;
		
		// last time
		long last_time_player;
		
		// text
		String generatetext;
				
		public GameThread(final SurfaceHolder surfaceHolder, final Context context,
				final Handler handler,final int gamemode) {

			// Loading runs on its own thread; it posts -1 when every field below is set.
			new Thread(){  
				public void run(){
					mSurfaceHolder = surfaceHolder;
					mHandler = handler;
					sp=context.getSharedPreferences("settings2", Activity.MODE_PRIVATE);
					
					Game_Mode=gamemode;
					
					// audio
					mgr=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				    streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
					
					snd=new SoundPool(20,AudioManager.STREAM_MUSIC,100);
					
					int[] kicks={R.raw.kickball1,R.raw.kickball2,R.raw.kickball3,R.raw.kickball4,R.raw.kickball5,R.raw.kickball6};
					int[] bumps={R.raw.bump1,R.raw.bump2,R.raw.bump3,R.raw.bump4,R.raw.bump5,R.raw.bump6};
					kickball=new int[6];
					bump=new int[6];
					for(int i=0;i<6;i++){
						kickball[i]=snd.load(context,kicks[i],1);
						bump[i]=snd.load(context,bumps[i],1);
					}
					bumpgoalpost=snd.load(context,R.raw.bumpgoalpost1,1);
					goalsound=snd.load(context,R.raw.goal1,1);
					backgroundsound=snd.load(context, R.raw.backgroundsound,1);
					
					// screen size
					DisplayMetrics dm=new DisplayMetrics();
					mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenWidth=dm.widthPixels;
					int screenHeight=dm.heightPixels;
					goalpost_radius=screenWidth>600?2:1;
					
					// The sprites of GameViewCrazy: no suffix for 480x320, else height_width. Any
					// other size has none, and the game does not start.
					String size=screenWidth==480&&screenHeight==320?"":screenHeight+"_"+screenWidth;
					court=sprite(context,"court"+size);
					balldrawable=sprite(context,"ball"+size+"_yellow");
					goalkeeper=sprite(context,"player"+size+"_blue");
					goal=sprite(context,"goal"+size);
					if(court==null||balldrawable==null||goalkeeper==null||goal==null)
						return;
					
					setSurfaceSize(screenWidth,screenHeight);
					
					player_radius=goalkeeper.getIntrinsicWidth()/2;
					ball_radius=balldrawable.getIntrinsicWidth()/2;
					
					text_size_small=2.5f/long_per_px;
					
					effectshape=makePathDash();
					
					// gameover text
					gameoverpaint=new Paint();
					gameoverpaint.setAntiAlias(true);
					gameoverpaint.setTextSize(35*MainMenu.density);
					gameoverpaint.setTextAlign(Align.CENTER);
					gameoverpaint.setColor(Color.YELLOW);
					gameoverpaint.setTypeface(tf3);
					
					x_gameover=mCanvasWidth/2;
					y_gameover=0;
					yfinal_gameover=mCanvasHeight/4f;
					y_span=yfinal_gameover/60;
					
					// effect paint
					pt=new Paint();
					pt.setAntiAlias(true);
					pt.setStyle(Paint.Style.STROKE);
					pt.setStrokeCap(Cap.ROUND);
					pt.setStrokeWidth(3.5f*(mCanvasWidth>600?1.5f:1));
					
					effect1=new PathDashPathEffect(effectshape[1],6*MainMenu.density,0,PathDashPathEffect.Style.ROTATE);
					effect2=new PathDashPathEffect(effectshape[0],6*MainMenu.density,0,PathDashPathEffect.Style.ROTATE);
					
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
					pc.setColor(0x55000000);
					
					arrangeGoalkeeper();
					
					handler.sendEmptyMessage(-1);
				}
			}.start();
		}
		
		private Drawable sprite(Context context,String name){
			int id=context.getResources().getIdentifier(name,"drawable",context.getPackageName());
			return id==0?null:context.getResources().getDrawable(id);
		}
	    
	    /** The two chevrons of the aim path, as in GameViewCrazy. */
	    Path[] makePathDash(){
			Path[] p=new Path[2];
			float[] sign={1,-1};
			for(int i=0;i<2;i++){
				float d=sign[i]*MainMenu.density;
				p[i]=new Path();
				p[i].moveTo(2*d, 0);
				p[i].lineTo(0, -2.5f*MainMenu.density);
				p[i].lineTo(6*d, 0);
				p[i].lineTo(0, 2.5f*MainMenu.density);
				p[i].lineTo(2*d, 0);
			}
			return p;
		}
		
		/** Places a new ball below the top band of the court, as BallManager.arrangeBall does. */
		void prepareBall(){
			ball=new Ball(null);
			ball.pos_ball_X=(int) (Math.random()*(mCanvasWidth-ball_radius*2+1))+ball_radius;
			ball.pos_ball_Y=(int) (Math.random()*(mCanvasHeight-(mCanvasHeight*20/court_height)-ball_radius*2+1f)
					+(mCanvasHeight*20/court_height))+ball_radius;
			ball.oripos_ball_X=ball.pos_ball_X;
			ball.oripos_ball_Y=ball.pos_ball_Y;
			
			radius_readycircle=1.2f/long_per_px;
			ball.distance_balltogoal=Math.sqrt((ball.pos_ball_X-mCanvasWidth/2)*(ball.pos_ball_X-mCanvasWidth/2)+
					(ball.pos_ball_Y-3/long_per_px)*(ball.pos_ball_Y-3/long_per_px))*long_per_px*6;
			Game_State=GAME_STATE_PREPARE;
		}
	    
		private void doDraw(Canvas canvas) {
			
			// Draw the Court
			court.draw(canvas);
			
			switch(Game_State){
			case GAME_STATE_PREPARE:
				canvas.drawCircle(ball.oripos_ball_X, ball.oripos_ball_Y,radius_readycircle,pc);
				radius_readycircle-=0.12f/long_per_px;
				if(radius_readycircle<=0)
					Game_State=GAME_STATE_READY;
				break;
			case GAME_STATE_AIM:
				drawAim(canvas);
				drawBall(canvas);
				// The release is applied here, under the surface lock.
				if(touch_up){
					touch_up=false;
					kick();
					Game_State=GAME_STATE_SHOOT;
				}
				break;
			case GAME_STATE_SHOOT:
				// The first in-flight frame only stamps the clock.
				long cur_time=System.currentTimeMillis();
				if(ball.last_time!=0)
					fly(cur_time-ball.last_time);
				ball.last_time=cur_time;
				drawBall(canvas);
				break;
			case GAME_STATE_CALCULATE:
				drawBall(canvas);
				if(!ball.isgoal){
					comboper=-1;
					// In combo mode a miss ends the game, as Back does.
					if(Game_Mode==GAME_MODE_COMBO&&GameActivity.GameState==GameActivity.GAME_STATE_GAMING){
						GameActivity.GameState=GameActivity.GAME_STATE_RESULT;
						mHandler.sendEmptyMessage(4);
					}
				}
				prepareBall();
				break;
			default:
				drawBall(canvas);
				break;
			}
			
			goalkeeper.setBounds(pos_goalkeeper_X-player_radius, pos_goalkeeper_Y-player_radius
					,pos_goalkeeper_X+player_radius, pos_goalkeeper_Y+player_radius);
			goalkeeper.draw(canvas);
			goal.draw(canvas);
			
			moveGoalkeeper();
			
			// text
			if(display_text)
			{
				alpha-=ALPHA_INC;
				p.setAlpha(alpha);
				p1.setAlpha(alpha);
				int streak=Game_Mode==GAME_MODE_COMBO?combo:comboper;
				String print=streak>0?"COMBO"+"×"+streak:generatetext;
				if(Game_Mode==GAME_MODE_TIME&&display_text_clear)
					canvas.drawText("CLEAR", (float)(pos_goalpost_X[0]-0.5f/long_per_px), 2.5f/long_per_px, p1);
				canvas.drawText(print, mCanvasWidth/2, 13.5f/long_per_px, p);
				
				if (alpha < 30) {
					alpha = 0xFF;
					display_text = false;
					display_text_clear=true;
				}
			}
			
			if(GameActivity.GameState==GameActivity.GAME_STATE_RESULT)
	        {
	        	canvas.drawText("Game Over", x_gameover, y_gameover, gameoverpaint);
	        	
	        	// "Game Over" slides down in 60 frames, then message 2 shows the results once.
	        	if(y_gameover<yfinal_gameover)
	        		y_gameover+=y_span;
	        	else if(isfirst_gameoverstay)
	        	{
	        		mHandler.sendEmptyMessage(2);
	        		isfirst_gameoverstay=false;
	        	}
	        }
		}
		
		private void drawBall(Canvas canvas){
			canvas.save();
			canvas.translate(ball.pos_ball_X,ball.pos_ball_Y);
			canvas.rotate(ball.angle_rotate_ball);
			balldrawable.setBounds(-ball_radius, -ball_radius,ball_radius, ball_radius);
			balldrawable.draw(canvas);
			canvas.restore();
		}
		
		/** The aim preview; it also sets the shot's power and latches its spin. */
		private void drawAim(Canvas canvas){
			distance_balltotouch=Math.sqrt((ball.pos_ball_X-pos_touch_X)*(ball.pos_ball_X-pos_touch_X)+
        			(ball.pos_ball_Y-pos_touch_Y)*(ball.pos_ball_Y-pos_touch_Y));
			
			// The canvas is turned so the preview runs straight up from the ball.
			angle_rotate=0-Math.asin((ball.pos_ball_X-pos_touch_X)/distance_balltotouch)*180/Math.PI;
			
			// Drag length sets the power, full (40) at mCanvasHeight*(1-power_sensitivity).
			double full=mCanvasHeight*(1-sp.getFloat("power_sensitivity", 0.5f));
			ball.speed_max=distance_balltotouch>full?BallManager.MAX_SPEED:BallManager.MAX_SPEED*distance_balltotouch/full;
			
			angle=anglefromsensor;
			
			Path path=new Path();
			float ext=(float) (distance_balltotouch*1.5>10f/long_per_px?distance_balltotouch*1.5:10f/long_per_px);
			if(angle==0)
				path.lineTo(0, (float)(0-distance_balltotouch-ext));
			else{
				// The chord to the touch point spans 2·|angle| of a circle of radius path_radius.
				double a1=Math.abs(angle)*Math.PI/180;
				double r=ball.path_radius=distance_balltotouch/2/Math.sin(a1);
				double cx=(angle>0?-1:1)*r*Math.cos(a1);
				RectF rectf=new RectF((float)(cx-r),(float)(0-distance_balltotouch/2-r),
						(float)(cx+r),(float)(r-distance_balltotouch/2));
				float extangle=(float) (ext/r*180/Math.PI);
				path.arcTo(rectf, angle>0?0-angle-extangle:180+angle, extangle+Math.abs(angle)*2);
			}
			
			// Power colour: green at 0, yellow at 20, red at 40.
			int red,green;
			if(ball.speed_max>=20){
				red=0xFF;
				green=(int) (0xFF-255*(ball.speed_max-20)/20);
			}else{
				green=0xFF;
				red=(int) (0xFF*ball.speed_max/20);
			}
			pt.setColor(Color.argb(0xFF, red, green, 0));
			pt.setPathEffect(angle>0?effect1:effect2);
			
			canvas.save();
			canvas.translate(ball.pos_ball_X,ball.pos_ball_Y);
			canvas.rotate((float) angle_rotate);
			canvas.drawPath(path, pt);
			canvas.restore();
		}
		
		/** Sets the flight from the last aim: a straight line, or an arc curled by the spin. */
		private void kick(){
			if(ball.speed_max<BallManager.MIN_ARC_SPEED){
				ball.isspeeddec=true;
				ball.speed=ball.speed_max;
			}
			// heading of the chord to the touch point, in degrees counter-clockwise from +x
			double chord=90-angle_rotate;
			if(angle==0){
				ball.a=0-chord*Math.PI/180;
				ball.isline=true;
			}else{
				// The ball leaves |angle| off the chord and turns toward it, around path_center.
				ball.start_angle=(chord-angle+(angle>0?-90:90))*Math.PI/180;
				ball.path_center_X=ball.pos_ball_X-ball.path_radius*Math.cos(ball.start_angle);
				ball.path_center_Y=ball.pos_ball_Y+ball.path_radius*Math.sin(ball.start_angle);
			}
			sound(kickball[(int) (Math.random()*6)]);
		}
		
		private void sound(int id){
			if(sp.getBoolean("soundactive",true)&&snd!=null)
				snd.play(id,streamVolume,streamVolume,0,0,1f);
		}
		
		/** One step of the flight over time milliseconds, as in GameViewCrazy. */
		private void fly(long time){
			// The ball finishes once it slows below 3, or once it is off the canvas.
			if((ball.speed!=0&&ball.speed<BallManager.MIN_SPEED&&ball.isspeeddec)
					||ball.pos_ball_X<0-ball_radius
					||ball.pos_ball_X>mCanvasWidth+ball_radius
					||ball.pos_ball_Y<0-ball_radius
					||ball.pos_ball_Y>mCanvasHeight+ball_radius)
				Game_State=GAME_STATE_CALCULATE;
			
			double ori_speed,dis;
			if(!ball.isspeeddec)
			{
				ori_speed=ball.speed;
				if(ori_speed>=ball.speed_max)
					ball.isspeeddec=true;
				ball.speed+=BallManager.ACCE*time/1000;
				ball.speed=ball.speed>ball.speed_max?ball.speed_max:ball.speed;
				dis=(ball.speed*ball.speed-ori_speed*ori_speed)/BallManager.ACCE/2;
			}
			else {
				ball.acce=ball.speed*BallManager.ACCE_CONSTANT>5?ball.speed*BallManager.ACCE_CONSTANT:5;
				ori_speed=ball.speed;
				ball.speed-=ball.acce*time/1000;
				dis=(ori_speed*ori_speed-ball.speed*ball.speed)/ball.acce/2;
			}
			
			//rotation
			if(!ball.isbumped&&ball.speed>BallManager.MIN_ARC_SPEED)
				ball.angle_rotate_ball+=-angle*(ball.speed-BallManager.MIN_ARC_SPEED)*time/80;
			
			if(!ball.isbumped&&!ball.isline&&!(ball.isspeeddec&&ori_speed<BallManager.MIN_ARC_SPEED)){
				// along the arc: sweep angle is arc length over radius
				double sweepangle=dis/(ball.path_radius*long_per_px);
				ball.start_angle+=angle>0?sweepangle:0-sweepangle;
				ball.pos_ball_X=Math.round((float)(ball.path_center_X+ball.path_radius*Math.cos(ball.start_angle)));
				ball.pos_ball_Y=Math.round((float)(ball.path_center_Y-ball.path_radius*Math.sin(ball.start_angle)));
			}else{
				// a slow curve, or a rebound, goes on straight from where it is
				if(!ball.isline){
					toLine();
					ball.oripos_ball_X=ball.pos_ball_X;
					ball.oripos_ball_Y=ball.pos_ball_Y;
				}
				if(ball.isfirstloop_whenbumped){
					rebound();
					ball.isfirstloop_whenbumped=false;
				}
				ball.dis_total+=dis/long_per_px;
				ball.pos_ball_X=Math.round((float)(ball.oripos_ball_X+ball.dis_total*Math.cos(ball.a)));
				ball.pos_ball_Y=Math.round((float)(ball.oripos_ball_Y+ball.dis_total*Math.sin(ball.a)));
			}
			
			// A rebound fires when the ball touches an object other than the last one.
			int lastbumpwho=ball.bumpwho;
			ball.bumpwho=checkDistance();
			if(ball.bumpwho!=0&&ball.bumpwho!=lastbumpwho){
				ball.isbumped=true;
				ball.isspeeddec=true;
				ball.isfirstloop_whenbumped=true;
			}
			
			checkGoal();
			
			if(ball.isgoal&&ball.isfirstloop_whengoal)
			{
				sound(goalsound);
				
				if(GameActivity.GameState==GameActivity.GAME_STATE_GAMING){
					if(Game_Mode==GAME_MODE_TIME){
						// distance, streak, and 50 more when the ball touched nothing
						comboper++;
						scorepershoot=(int) (30+ball.distance_balltogoal*long_per_px*3*((comboper>0?comboper:0)/10f+1)
								+(ball.isbumped?0:50));
						score+=scorepershoot;
						if(ball.isbumped)
							display_text_clear=false;
					}else
						combo++;
				}
				mHandler.sendEmptyMessage(0);
				ball.isfirstloop_whengoal=false;
				
				alpha=0xFF;
				display_text=true;
				generatetext=generateText();
			}
		}
		
		/** Turns an arc into the straight line of its tangent, in radians. */
		private void toLine(){
			if(!ball.isline){
				ball.start_angle=ball.start_angle*180/Math.PI%360;
				if(ball.start_angle<0)
					ball.start_angle+=360;
				ball.a=90-ball.start_angle;
				if(angle>0)
					ball.a+=180;
				ball.a=ball.a*Math.PI/180;
				ball.isline=true;
			}
		}
		
		/** Rebounds off what checkDistance found, from the point of contact. */
		private void rebound(){
			ball.oripos_ball_X=ball.pos_ball_X;
			ball.oripos_ball_Y=ball.pos_ball_Y;
			ball.dis_total=0;
			ball.a=ball.a*180/Math.PI%360;
			if(ball.a<0)
				ball.a+=360;
			
			// Speed kept: goalkeeper 0.6, posts 0.8, side and top lines 0.2.
			if(ball.bumpwho==1){
				sound(bump[(int) (Math.random()*6)]);
				reflect(toward(pos_goalkeeper_X,pos_goalkeeper_Y),0.6,false);
			}else if(ball.bumpwho<=3){
				sound(bumpgoalpost);
				reflect(toward(pos_goalpost_X[ball.bumpwho-2],pos_goalpost_Y[ball.bumpwho-2]),0.8,true);
			}else if(ball.bumpwho<=5)
				reflect(ball.pos_ball_X>=pos_goalpost_X[ball.bumpwho-4]?180:0,0.2,true);
			else
				reflect(ball.pos_ball_Y>=0?270:90,0.2,true);
		}
		
		/** The direction from the ball to a point, in degrees in [0,360). */
		private double toward(double x,double y){
			double ctoc=Math.atan2(y-ball.pos_ball_Y,x-ball.pos_ball_X)*180/Math.PI;
			return ctoc<0?ctoc+360:ctoc;
		}
		
		/**
		 * Mirrors the heading (degrees) across ctoc and reverses it, keeping keep of the speed.
		 * Unless always, only a ball heading within 90° of ctoc, into the object, rebounds.
		 */
		private void reflect(double ctoc,double keep,boolean always){
			boolean into;
			if(ctoc-90<0)
				into=ball.a>ctoc+270||ball.a<ctoc+90;
			else if(ctoc+90>360)
				into=ball.a>ctoc-90||ball.a<ctoc-270;
			else
				into=ball.a>ctoc-90&&ball.a<ctoc+90;
			if(always||into){
				ball.a=2*ctoc-ball.a+180;
				ball.speed*=keep;
			}
			ball.a=ball.a*Math.PI/180;
		}
		
		private void moveGoalkeeper(){
			if(last_time_player==0)
			{
				last_time_player=System.currentTimeMillis();
				return;
			}
			long cur_time=System.currentTimeMillis();
			long time=cur_time-last_time_player;
			last_time_player=cur_time;
			
			dis_total_goalkeeper+=speed_goalkeeper*time/1000/long_per_px;
			
			// The goalkeeper bounces between the inner edges of the two posts.
			if(towardwhere_goalkeeper==1){
				pos_goalkeeper_X=Math.round((float) (oripos_goalkeeper_X-dis_total_goalkeeper));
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
		}

		private boolean doTouchEvent(MotionEvent event){
			int x=Math.round(event.getX());
			int y=Math.round(event.getY());
			if(Game_State==GAME_STATE_READY&&event.getAction()==MotionEvent.ACTION_DOWN)
			{
				// Aim mode 1 follows the finger; aim mode 2 starts on the ball and follows the
				// finger's movement.
				if(sp.getInt("aim_mode",2)==2){
					offset_X=x-ball.pos_ball_X;
					offset_Y=y-ball.pos_ball_Y;
				}else{
					offset_X=0;
					offset_Y=0;
				}
				pos_touch_X=x-offset_X;
				pos_touch_Y=y-offset_Y;
				Game_State=GAME_STATE_AIM;
			}
			else if(Game_State==GAME_STATE_AIM&&event.getAction()==MotionEvent.ACTION_MOVE)
			{
				pos_touch_X=x-offset_X;
				pos_touch_Y=y-offset_Y;
			}
			else if(Game_State==GAME_STATE_AIM&&event.getAction()==MotionEvent.ACTION_UP)
			{
				// Keeps the ball-to-touch distance, a divisor, above zero.
				if(ball.pos_ball_X==pos_touch_X&&ball.pos_ball_Y==pos_touch_Y)pos_touch_X++;
				touch_up=true;
			}
			
			return true;
		}

		public void setSurfaceSize(int width, int height) {
			// synchronized to make sure these all change atomically
			synchronized (mSurfaceHolder) {
				mCanvasWidth = width;
				mCanvasHeight = height;
				
				court_height=court_width*height/width;
				long_per_px=court_width/width;
				
				// sprite bounds
				court.setBounds(0, 0, court.getIntrinsicWidth(), court.getIntrinsicHeight());
				goal.setBounds(mCanvasWidth/2-goal.getIntrinsicWidth()/2, 0,
						mCanvasWidth/2+goal.getIntrinsicWidth()/2, goal.getIntrinsicHeight());
				
				// The goal mouth is 7.32 units wide, centred, 3 units from the top.
				for(int i=0;i<2;i++){
					pos_goalpost_X[i]=mCanvasWidth/2+(i*2-1)*mCanvasWidth*7.32/court_width/2;
					pos_goalpost_Y[i]=mCanvasHeight*3/court_height;
				}
			}
		}
		
		public void setRunning(boolean b) {
			mRun = b;
		}
		
		/** Each frame holds the surface lock, as in GameViewCrazy. */
		public void run() {
			while (mRun) {
		        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		        
				Canvas c = null;
				try {
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						if(Game_State==GAME_STATE_PREPARERAWDATA)
						{
							// The first locked frame starts the clock, the music and the first
							// ball.
							prepareBall();
							time_gamestart=System.currentTimeMillis();
							mHandler.sendEmptyMessage(0);
							if(sp.getBoolean("soundactive",true)&&snd!=null)
								backgroundsound_end=snd.play(backgroundsound,streamVolume,streamVolume,1,-1,1f);
						}
						doDraw(c);
						
						if(Game_Mode==GAME_MODE_TIME)
			        		mHandler.sendEmptyMessage(1);
					}
				} finally {
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

		// place the goalkeeper in the middle of the goal; level sets its speed
		private void arrangeGoalkeeper() {
			synchronized (mSurfaceHolder) {
				pos_goalkeeper_Y=(int) (mCanvasHeight*3/court_height+player_radius);
				int level=sp.getInt("level",2);
				speed_goalkeeper=level==1?3:level==3?6:4.5;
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
			}
		}
		
		private boolean touches(double x,double y,int radius){
			return (ball.pos_ball_X-x)*(ball.pos_ball_X-x)+(ball.pos_ball_Y-y)*(ball.pos_ball_Y-y)
					<=(ball_radius+radius)*(ball_radius+radius);
		}
		
		/**
		 * The first object the ball overlaps: 0 none, 1 goalkeeper, 2/3 left/right post, 4/5 the
		 * line above the left/right post, 6 the top edge between the posts.
		 */
		private int checkDistance(){
			if(ball.pos_ball_Y-pos_goalkeeper_Y>ball_radius+player_radius)
				return 0;
			if(touches(pos_goalkeeper_X,pos_goalkeeper_Y,player_radius))
				return 1;
			for(int i=0;i<2;i++)
				if(touches(pos_goalpost_X[i],pos_goalpost_Y[i],goalpost_radius))
					return 2+i;
			for(int i=0;i<2;i++)
				if(ball.pos_ball_Y<mCanvasHeight*3/court_height&&Math.abs(ball.pos_ball_X-pos_goalpost_X[i])<=ball_radius)
					return 4+i;
			if(ball.pos_ball_Y<=ball_radius
					&&(ball.pos_ball_X>pos_goalpost_X[0]&&ball.pos_ball_X<pos_goalpost_X[1]))
				return 6;
			return 0;
		}
		
		private String generateText(){
			String[] texts={"Nice Shot","Great","Oh Yeah","Good","Wow"};
			return texts[(int) (Math.random()*5)];
		}
		
		private void checkGoal(){
			if(!ball.isgoal&&ball.pos_ball_Y<=mCanvasHeight*3/court_height
					&&ball.pos_ball_X>=pos_goalpost_X[0]+goalpost_radius
					&&ball.pos_ball_X<=pos_goalpost_X[1]-goalpost_radius){
				ball.isgoal=true;
				ball.isfirstloop_whengoal=true;
			}
		}
		
		/**
		 * Starts the game again: score, combo, a new ball, the results hidden (message 3) and the
		 * clock from now.
		 */
		void retry()
		{
			synchronized (mSurfaceHolder) {
				score=0;
				combo=-1;
				comboper=-1;
				y_gameover=0;
				isfirst_gameoverstay=true;
				mHandler.sendEmptyMessage(3);
				GameActivity.GameState=GameActivity.GAME_STATE_GAMING;
				
				time_gamestart=System.currentTimeMillis();
				mHandler.sendEmptyMessage(0);
				isfirst_timeup=true;
				prepareBall();
			}
		}
	}
	
	public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        mContext=context;
        mActivity=(Activity) context;
        
        // the thread starts once both the surface and the loaded data are ready
        thread = new GameThread(holder, context, new Handler() {
            @Override
            public void handleMessage(Message m) {
            	// Message codes: 0 score text, 1 timer, -1 loading finished, 2 game over results,
            	// 3 hide overlay, 4 show ad.
            	if(m.what==0)
            	{
            		if(thread.Game_Mode==GameThread.GAME_MODE_TIME)
            			scoretext.setText("score:"+thread.score);
            		else
            			scoretext.setText("combo:"+(thread.combo>0?thread.combo:0));
            	}
            	else if(m.what==1)
            	{
            		// 181000 ms, so the first refresh shows "03:00".
            		long time=181000-(System.currentTimeMillis()-thread.time_gamestart);
    				if(time<=0)
    				{
    					timetext.setText("00:00");
    					if(isfirst_timeup)
    					{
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
					lockofstart.append('1');
					if(lockofstart.length()==2)
					{
						thread.setRunning(true);
			            thread.start();
					}
				}
            	else if(m.what==2)
            	{
            		// The record is kept per mode and level, written before it is read back.
            		int level=thread.sp.getInt("level",2);
            		String key="local_record_"+(thread.Game_Mode==GameThread.GAME_MODE_COMBO?"combo":"time")
            				+(level==1?"_easy":level==3?"_hard":"_normal");
            		int thisscore=thread.Game_Mode==GameThread.GAME_MODE_COMBO?
            				(thread.combo>0?thread.combo:0):thread.score;
    				if(thisscore>thread.sp.getInt(key, 0)){
    					SharedPreferences.Editor editor=thread.sp.edit();
    					editor.putInt(key, thisscore);
    					editor.commit();
    				}
        	    	result.setText(new StringBuilder(mContext.getResources()
            				.getString(R.string.result_record)).append(":")
            				.append(thread.sp.getInt(key, 0)).append("   ")
            	    		.append(mContext.getResources()
            	    				.getString(R.string.result_score))
                            .append(":").append(thisscore).toString());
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
	    lockofstart.append('1');
		if(lockofstart.length()==2)
		{
			thread.setRunning(true);
            thread.start();
		}
	}
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the thread must stop before the surface goes
        boolean retry = true;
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
	    // Touches are consumed but ignored unless a game is in progress.
	    if(GameActivity.GameState==GameActivity.GAME_STATE_GAMING)
	    	return thread.doTouchEvent(event);
	    else
	    	return true;
	}
}
