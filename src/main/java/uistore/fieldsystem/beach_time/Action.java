/*
 * Runs an animated beach live wallpaper. The service creates an engine, and that engine's
 * per-frame callback advances sprite groups on a 1024 by 1024 view, such as waves, swimmers, beach
 * figures, a dog, gulls and a plane. Each group has its own update method and a scene counter. The
 * default branch builds the group's frames and start positions, then moves to scene 1, where it
 * animates. For the five groups tied to a boolean preference, scene 99 drops the images and 100
 * leaves the group idle. A preference change raises a flag, so the next frame re-reads the
 * switches and resets the matching counters, while touches set per-figure sub-states that the
 * update methods then act on.
 */
package uistore.fieldsystem.beach_time;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.util.Random;

import jp.co.fieldsystem.livewallpaper_lib.MyContent;
import jp.co.fieldsystem.livewallpaper_lib.MyWallpaperService;

/**
 * Wallpaper service that creates the engine below and holds the preference file name the engine
 * reports.
 */
public class Action extends MyWallpaperService {
    /**
     * Returned by the engine's prefName() override.
     */
    public static String SHARED_PREFS_NAME = "uistore.fieldsystem.beach_time"; 

	@Override
	public Engine onCreateEngine() {
		// A new engine is built on every call, and each one carries its own sprite and scene state
		// in instance fields.
		return ( new ActionEngine(getApplicationContext()) );
	}

	/**
	 * Holds every sprite and its motion state. Its overrides are the entry points: startAction
	 * sets up, roopAction advances one frame, touchAction reacts to touches and prefChangeAction
	 * marks settings as changed.
	 */
	class ActionEngine extends MyWallpaperService.MyEngine {
		MyContent myBg;
		Random Rand = new Random();

		/**
		 * Set by startAction and prefChangeAction. While it is set, the next roopAction redraws
		 * the background, re-reads the five switches and then clears it.
		 */
		private boolean mSettting_flag=true;
		/**
		 * Used for the view size, for the random X of fish and gulls, and as the gulls' spawn Y.
		 */
		private static final int dispWidth =1024;
		private static final int dispHeight =1024;
		MyContent [] myKusa = new MyContent[2];
		/**
		 * Two palm sprites. mYasi_scene goes from 0 to 1 once they are built, and no other value
		 * is used.
		 */
		MyContent [] myYasi = new MyContent[2]; private int mYasi_scene;
		/**
		 * Ten swimmers: 0 to 5 bob in place, 6 and 7 wander inside a box, and 8 and 9 are shadows
		 * tied to 6 and 7. mHim_scene follows the swim_key switch.
		 */
		MyContent [] myHim = new MyContent[10]; private int mHim_scene;
									/**
									 * Only element 0 is read, as the bobbing phase in degrees kept
									 * within 0..360.
									 */
									private float []mHim_dy = new float[10]; 
									/**
									 * Headings in degrees for swimmers 6 and 7. A heading of 0
									 * moves right, 180 moves left, and the sprite is drawn rotated
									 * by 90 plus this value.
									 */
									private float []mHim_Angle = new float[10]; 
									
		/**
		 * Five fish share one scene counter tied to fish_key, and each has its own heading in
		 * mFish_Angle.
		 */
		MyContent [] myFish = new MyContent[5]; private int mFish_scene;
									private float []mFish_Angle = new float[5]; 
									
		/**
		 * Number of beach figures. It sizes every myHimB array, so indexes 0 to 12 are valid.
		 */
		int mx=13;
		/**
		 * mHimB_scene2 is the group's setup state: 0 builds, 1 animates. mHimB_scene holds a
		 * separate sub-state per figure and is read for figures 6, 8, 9, 10 and 11, where 11 also
		 * drives 12.
		 */
		MyContent [] myHimB = new MyContent[mx]; private int mHimB_scene2;
									private int []mHimB_scene = new int[mx]; 
									/**
									 * Per-frame velocity of each figure, multiplied by the frame
									 * factor. A bounce flips both signs together.
									 */
									private float []mHimB_dx = new float[mx]; 
									private float []mHimB_dy = new float[mx]; 
									/**
									 * Wait counters in frame-factor units, read only for figure 8.
									 */
									private float []mHimB_cnt= new float[mx]; 
		
		/**
		 * mDog_scene walks a 0..20 cycle, with 99 and 100 as the off states. mDog_dx and mDog_dy
		 * are the velocity applied at the end of every mfDog call, and mDog_cnt times the pauses.
		 */
		MyContent myDog; private int mDog_scene;
									private float mDog_dx,mDog_dy,mDog_cnt;
																		
		/**
		 * Three gulls sit at even indexes, each with its shadow at the next odd index. Counters
		 * and angles are read only at the gull indexes.
		 */
		MyContent [] myBird = new MyContent[6]; private int mBird_scene;
								private float []mBird_cnt= new float[6]; 
								private float []mBird_Angle= new float[6]; 							
		
		/**
		 * Index 0 flies and index 1 is drawn at a fixed offset from it. mAirplane_dx is the signed
		 * speed, and mAirplane_cnt times the wait between passes.
		 */
		MyContent [] myAirplane = new MyContent[2]; private int mAirplane_scene;
								private float mAirplane_dx=0,mAirplane_cnt=0; 							
		/**
		 * mWave_da holds two phase angles in degrees. Element 0 wraps at 360 and drives the front
		 * wave; element 1 wraps at 720 and drives the back wave only in its first half.
		 */
		MyContent [] myWave = new MyContent[2];  private int mWave_scene;
								private float []mWave_dy= new float[2]; 
								private float []mWave_da= new float[2]; 							
						
		
		public ActionEngine(Context context) {
			super(context);
		}

		/**
		 * Registers each sprite through mySet and keeps the object returned for its key. Keys such
		 * as myHimB6 are the names touchAction later hit-tests. It ends by raising the settings
		 * flag through prefChangeAction, so the first frame re-reads the switches.
		 */
		public void load() {
			myBg = mySet ("myBg", myBg);
			for (int i =0;i<myFish.length;i++){myFish[i] = mySet ("myFish"+i, myFish[i]);}
			for (int i =0;i<myWave.length;i++){myWave[i] = mySet ("myWave"+i, myWave[i]);}
			
			for (int i =0;i<myHim.length;i++){myHim[i] = mySet ("myHim"+i, myHim[i]);}
			for (int i =0;i<myHimB.length;i++){myHimB[i] = mySet ("myHimB"+i, myHimB[i]);}
			myDog = mySet ("myDog", myDog);
						
			for (int i =0;i<myYasi.length;i++){myYasi[i] = mySet ("myYasi"+i, myYasi[i]);}
			
			for (int i =0;i<myKusa.length;i++){myKusa[i] = mySet ("myKusa"+i, myKusa[i]);}	

			for (int i =0;i<myBird.length;i++){myBird[i] = mySet ("myBird"+i, myBird[i]);}	
			for (int i =0;i<myAirplane.length;i++){myAirplane[i] = mySet ("myAirplane"+i, myAirplane[i]);}	
			this.prefChangeAction(null);
		}
				
		@Override
		public void startAction() {
			
			unsetAll();
			
			// On first run the reset flag is false, so the whole store is cleared and every group
			// switch is written as on. Later runs leave the saved choices alone.
			if(!readBooleanData("reset")){
				allDeletePrefData();
				saveBooleanData("reset", true);
				saveBooleanData("airplane_key", true);
				saveBooleanData("bird_key", true);
				saveBooleanData("fish_key", true);
				saveBooleanData("swim_key", true);
				saveBooleanData("dog_key", true);
			}
			
			// Each copy starts as the opposite of the stored value. The first roopAction therefore
			// sees all five as changed and sets every switchable group's scene to 0 (build) or 99
			// (remove).
			airplane_key_bak = !readBooleanData("airplane_key");
			bird_key_bak = !readBooleanData("bird_key");
			fish_key_bak = !readBooleanData("fish_key");
			swim_key_bak = !readBooleanData("swim_key");
			dog_key_bak = !readBooleanData("dog_key");
			
		  	setPreviewX(0.5f);
		  	// Every position used in this engine is in units of this 1024 by 1024 view.
		  	setViewSize(dispWidth,dispHeight,0.5f);

		    setBgColor(0xfffffeec);
			setAllEasing();		  	
		    load();
			mSettting_flag=true;		
		}

		@Override
		public void reStartAction(int width ,int height) {	
		}

		/**
		 * Last seen values of the five switches. They are compared whenever the settings flag is
		 * handled, to spot which ones flipped.
		 */
		private boolean airplane_key_bak;
		private boolean bird_key_bak;
		private boolean fish_key_bak;
		private boolean swim_key_bak;
		private boolean dog_key_bak;
		/**
		 * Uptime in milliseconds of the last accepted touch, used to space out cancel events.
		 */
		private long mNowTime_bak;
		@Override
		public void roopAction(long nowTime, long oneTime, float xOffset, float yOffset) {
			// A switch that changed to off sends its group to 99, and one that changed to on sends
			// it to 0, which rebuilds it from scratch. Groups whose switch did not change keep
			// their current scene.
			if(mSettting_flag){
				mfBg();
				if(readBooleanData("airplane_key")!=airplane_key_bak){
					if(!readBooleanData("airplane_key")){mAirplane_scene=99;}
					else{mAirplane_scene=0;}
				}				
				if(readBooleanData("bird_key")!=bird_key_bak){
					if(!readBooleanData("bird_key")){mBird_scene=99;}
					else{mBird_scene=0;}
				}			
				if(readBooleanData("fish_key")!=fish_key_bak){
					if(!readBooleanData("fish_key")){mFish_scene=99;}
					else{mFish_scene=0;}
				}			
				if(readBooleanData("dog_key")!=dog_key_bak){
					if(!readBooleanData("dog_key")){mDog_scene=99;}
					else{mDog_scene=0;}
				}			
				if(readBooleanData("swim_key")!=swim_key_bak){
					if(!readBooleanData("swim_key")){mHim_scene=99;}
					else{mHim_scene=0;}
				}
				// The copies are refreshed only after all five comparisons, so each flip is acted
				// on once.
				airplane_key_bak = readBooleanData("airplane_key");
				bird_key_bak = readBooleanData("bird_key");
				fish_key_bak = readBooleanData("fish_key");
				swim_key_bak = readBooleanData("swim_key");
				dog_key_bak = readBooleanData("dog_key");				
				// Cleared so that switch handling and the background rebuild run only after
				// startAction or a preference change.
				mSettting_flag=false;
			}

			// tm = min(oneTime, 50) * 0.02, so it lies in 0..1 and scales every per-frame step
			// below. A 33 ms frame gives 33 * 0.02 = 0.66.
			float tm=Math.min(oneTime, 50)*0.02f;

			
			mfYasi();
			mfFish(tm);
			mfHim(tm);
			// mfHimB reads mWave_da, which mfWave updates later in this sequence, so figure 10
			// sees the previous frame's wave phase.
			mfHimB(tm);
			mfDog(tm);
			mfWave(tm);
			mfAirplane(tm);
			mfBird(tm);

		}

 		/**
 		 * Rebuilds the background and both grass strips. It is called only on frames where the
 		 * settings flag is set. The grass sits at (0, 770) and (705, 797).
 		 */
 		public void mfBg(){
 			int j;
			
 			myBg.removeAllImage();
			myBg.addImage(R.drawable.bg);
			
 			j=0;
			myKusa[j].removeAllImage();
			myKusa[j].addImage(R.drawable.kusa0);
			myKusa[j].nowX=0;
			myKusa[j].nowY=800-30;

 			j=1;
			myKusa[j].removeAllImage();
			myKusa[j].addImage(R.drawable.kusa1);
			myKusa[j].nowX=700+5;
			myKusa[j].nowY=800-3;
			
 		}
 		
		/**
		 * Builds the two palms once, each with three 500 ms frames looping, then stays in scene 1
		 * and does nothing on later calls.
		 */
		public void mfYasi(){
			switch(mYasi_scene){
				case 1:
					 break;			
				default:
					int j;
					
					j=0;
					myYasi[j].removeAllImage();
					myYasi[j].addImage(R.drawable.yasi_l0,500);
					myYasi[j].addImage(R.drawable.yasi_l1,500);
					myYasi[j].addImage(R.drawable.yasi_l2,500);
					myYasi[j].startImage(true);
					myYasi[j].nowX=3;
					myYasi[j].nowY=800-144;
										
					j=1;
					myYasi[j].removeAllImage();
					myYasi[j].addImage(R.drawable.yasi_r0,500);
					myYasi[j].addImage(R.drawable.yasi_r1,500);
					myYasi[j].addImage(R.drawable.yasi_r2,500);
					myYasi[j].startImage(true);
					myYasi[j].nowX=744;
					myYasi[j].nowY=505;
					
					mYasi_scene=1;
		            break;

			}
		}

		/**
		 * Scene 1 moves both waves vertically and fades them from the two phase angles. The
		 * default branch places both sprites, zeroes the phases and switches to scene 1.
		 */
		public void mfWave(float tm){
			switch(mWave_scene){
			  case 1:
	              // At tm 1, phase 0 advances 0.4 * 3.12 = 1.248 degrees a frame and phase 1 twice
	              // that, 2.496. Because phase 1 wraps at 720, the back wave is active for only
	              // half its cycle.
	              mWave_da[0] += 0.4*tm*3.120;
	              mWave_da[0] %= 360;
	              
	              mWave_da[1] += 0.8*tm*3.120;
	              mWave_da[1] %= 360*2;

		          float theta0 = ((mWave_da[0])*(float) Math.PI/180.0f);
		          float theta1 = ((mWave_da[1]-60)*(float) Math.PI/180.0f);

		          float theta00 = ((mWave_da[0]+80)*(float) Math.PI/180.0f);

		          // The front wave's Y swings between -140 and 60. Its alpha leads the swing by 80
		          // degrees, peaks at 205 and is clamped to 0 below for half the cycle.
		          myWave[0].nowY=(float)Math.sin(theta0)*100-30-10;
		          myWave[0].nowAlpha=(int)(Math.sin(theta00)*205);
		          
		          // The back wave is updated only while phase 1 is below 360. Past that it keeps
		          // its last Y and alpha until the phase wraps at 720.
		          if(mWave_da[1]<(360+0)){
		        	  myWave[1].nowY=(360)+(float)Math.sin(theta1)*60;
		        	  myWave[1].nowAlpha=(int)(Math.sin(theta1)*105);
		          }
		          
		          if(myWave[0].nowAlpha<0){myWave[0].nowAlpha=0;}		          
		          if(myWave[1].nowAlpha<0){myWave[1].nowAlpha=0;}		          

		          // skip ahead once the back wave has faded out
		          if(mWave_da[1]>-130+360 && mWave_da[1]< -110+360){
                      // Phase 1 in 230..250 puts theta1 at 170..190 degrees, where the sine
                      // crosses zero. Once the clamped alpha is 0, the phases jump to 250 and 500.
                      // The back wave then stays frozen at zero alpha until phase 1 wraps, and the
                      // front wave resumes from 250 degrees.
                      if(myWave[1].nowAlpha==0){
                    	  mWave_da[0]=360-110;
                    	  mWave_da[1]=460+40;
  		          		  System.out.println(mWave_da[0]+" "+mWave_da[1]);
                      }
                  }
				  
			      break;
			  default:
			      // Wave 0 starts at y 900 and wave 1 at y 300, and each gets one 200 ms frame.
			      // Wave 0 then gets two more frames and loops, while wave 1 stays a single still
			      // frame. The first animated frame replaces these Y values.
			      Point[] xy={
						new Point(0,800+100),
						new Point(0,800-500)
				  };
			      int[] imgl={
				    		R.drawable.wave0,
							R.drawable.wave_b
				  };
			      int j;
			      
			        for(j=0;j<myWave.length;j++){
			        	myWave[j].removeAllImage();
			        	myWave[j].addImage(imgl[j],200);
			        	myWave[j].nowX=xy[j].x;
			        	myWave[j].nowY=xy[j].y;
			        	
			        	mWave_dy[j]=0;
			        	mWave_da[j]=0;
			        }
			        
			        j=0;
			        myWave[j].addImage(R.drawable.wave1,200);
			        myWave[j].addImage(R.drawable.wave2,200);
			        myWave[j].startImage(true);
			        
			        imgl=null;
			        xy=null;
			        mWave_scene=1;
			        break;			  
			}
		}				
		
		
		/**
		 * Scene 1 either counts a pause while the plane is off screen or flies it. The default
		 * branch parks both sprites at x 1400, which is off screen, so the first pass starts after
		 * a full pause.
		 */
		public void mfAirplane(float tm){
			switch(mAirplane_scene){
				case 1:

					int j;
					// Off screen means plane 0 is left of -200 or right of 1200. The wait is 1000
					// frame-factor units: 1000 frames at tm 1, or about 1516 frames at tm 0.66.
					if ((myAirplane[0].nowX < -200) || (myAirplane[0].nowX > 1200)) {
						mAirplane_cnt+= 1*tm;
						if (mAirplane_cnt > 1000*1) {
							mAirplane_cnt = 0;
							// A pass starts exactly on a bound, which does not count as past it,
							// so the next frame flies instead of waiting again. From the right the
							// plane moves at -10 with scale 1; from the left it moves at +10,
							// mirrored by scale -1. Y is chosen in 300..439.
							if (Rand.nextBoolean()) {
								myAirplane[0].nowX = 1200;
								myAirplane[0].nowScaleX=1;
								myAirplane[1].nowScaleX=1;
								mAirplane_dx = -10;
							} else {
								myAirplane[0].nowX = -200;
								myAirplane[0].nowScaleX=-1;
								myAirplane[1].nowScaleX=-1;
								mAirplane_dx = 10;
							}
							myAirplane[0].nowY = 300+Rand.nextInt(140);
						}
					} else {
						// At tm 1 the plane covers 10 px a frame, so a crossing from 1200 to below
						// -200 takes 141 frames. Sprite 1 trails at an offset of (-110, -280).
						myAirplane[0].nowX+= mAirplane_dx*tm;
						myAirplane[1].nowX=myAirplane[0].nowX-110;
						myAirplane[1].nowY=myAirplane[0].nowY-280;
					}
					
			        break;	
					
			    // Switched off: the images are dropped, and 100 keeps the group idle until the
			    // switch sets 0, which falls to the default branch and rebuilds it.
			    case 99:
			    	for(j=0;j<myAirplane.length;j++){
			    		myAirplane[j].removeAllImage();
			    	}
			    	mAirplane_scene=100;
		        	break;			
			    case 100:
			    	break;			
			    default:

			        int[] imgl={
					R.drawable.airplane0_b,
					R.drawable.airplane0,
			        };
			        
			        for(j=0;j<myAirplane.length;j++){
			        	myAirplane[j].removeAllImage();
			        	myAirplane[j].addImage(imgl[j]);
			        	myAirplane[j].nowX=1400;
			        	myAirplane[j].nowY=0;
			        	mAirplane_dx=10;
			        }
			        
			        imgl=null;
			        mAirplane_cnt=0;
			        mAirplane_scene=1;
			        break;			  
			}
		}				
				
		/**
		 * Each fish random-walks its heading and speed every frame. The default branch gives all
		 * five the same ten-frame, 60 ms loop at random spots.
		 */
		public void mfFish(float tm){
			int j;
			switch(mFish_scene){
				case 1:
					for(j=0;j<myFish.length;j++){
						
			            // The heading drifts by -2 to +2 degrees a frame. The four bands then push
			            // it back toward 0 or 180, so a heading that lands on 15 after the drift
			            // becomes 11.
			            mFish_Angle[j]+=Rand.nextFloat()*4-2; 
		            	if(-20<mFish_Angle[j] && mFish_Angle[j]<-10){mFish_Angle[j]+=4;}
		            	else if(10<mFish_Angle[j] && mFish_Angle[j]<20){mFish_Angle[j]-=4;}
		            	else if(160<mFish_Angle[j] && mFish_Angle[j]<170){mFish_Angle[j]+=4;}
		            	else if(190<mFish_Angle[j] && mFish_Angle[j]<200){mFish_Angle[j]-=4;}
			            float theta =(mFish_Angle[j]/180f)*(float) Math.PI;
			            
			            // Speed factor 0.3..1.1, so the largest step is 1.1 * 1 * 3, about 3.3
			            // px per frame.
			            float sd=0.8f*Rand.nextFloat()+0.3f;
			          
			            float dx=sd*tm*3;
			            myFish[j].nowX += (float)Math.cos(theta)*dx; 
			            myFish[j].nowY += (float)Math.sin(theta)*dx; 

			            // Y is held to 0..100, a strip at the top of the view. Leaving past x -50
			            // or 1100 puts the fish back at -10 or 1040, heading right (0) or left
			            // (180).
			            if(myFish[j].nowY < 0){
			            	myFish[j].nowY=0;
			            }else if(myFish[j].nowY >  0+100){
			            	myFish[j].nowY=0+100;
			            }
	
			            if(myFish[j].nowX < -50){
			            	myFish[j].nowX=-10;
			            	mFish_Angle[j]=0;
			            }else if(myFish[j].nowX > 1100){
			            	myFish[j].nowX=1040;
			            	mFish_Angle[j]=180;
			            }
			            // Heading 0 draws the fish rotated 90 degrees.
			            myFish[j].nowDegrees=90+mFish_Angle[j];
			            
					}
					break;
				case 99:
					for(j=0;j<myFish.length;j++){
						myFish[j].removeAllImage();
					}
					mFish_scene=100;
			        break; 
				case 100:
					break;
				default:
				int[] imgl={
					R.drawable.fish0,
					R.drawable.fish1,
					R.drawable.fish2,
					R.drawable.fish3,
					R.drawable.fish4,
					R.drawable.fish5,
					R.drawable.fish6,
					R.drawable.fish7,
					R.drawable.fish8,
					R.drawable.fish9,
		        };
		        
				for(j=0;j<myFish.length;j++){
					myFish[j].removeAllImage();
					
					for(int i=0; i<imgl.length; i++) {
						myFish[j].addImage(imgl[i],60);
					}
					myFish[j].startImage(true);
					// Start X is 0..1023 and start Y is 20..79.
					myFish[j].nowX =Rand.nextInt(dispWidth) ;
					myFish[j].nowY =Rand.nextInt(60)+20 ;
				}
				
				imgl=null;
			    mFish_scene=1;
		        break; 			
            }

		}

		/**
		 * The xy table gives start spots for swimmers 0 to 7 and the base Y for the bobbing ones,
		 * and it is rebuilt on every call. Scene 1 bobs 0 to 5, walks 6 and 7, and moves 8 and 9
		 * with them; the default branch sets up all ten.
		 */
		public void mfHim(float tm){
			int j;
			Point[] xy={
					new Point(200,300),
					new Point(225,282),
					new Point(229,316),
					new Point(340,410),
					new Point(378,404),
					new Point(704,424),
					new Point(780,320),
					new Point(850,280),
			};
			
			switch(mHim_scene){
			  case 1:
                  
	               // The phase grows by 10 * tm degrees a frame, so at tm 1 a full bob takes 36
	               // frames.
	               mHim_dy[0] += 10*tm;
	               mHim_dy[0] %= 360*1;
                  
                  float theta0 = (mHim_dy[0] *(float) Math.PI/180.0f);
                  
                  // dy is the bob amplitude, so each swimmer moves only 1 px either side of its
                  // base Y. The offset 30 * j is subtracted from theta0, which is already in
                  // radians.
                  float dy=1;
                  for(j=0;j<=5;j++){
                	  myHim[j].nowY=xy[j].y+(float)Math.sin(theta0-30*j)*dy;
                  }
                  
		        float sp=4;
		        for(j=6;j<=7;j++){
			            // This uses the same drift as the fish, but at 0.3 * tm * 3 = 0.9 px a
			            // frame at tm 1, kept inside x 700..950 and y 200..350.
			            mHim_Angle[j]+=Rand.nextFloat()*4-2; 
			            float theta =(mHim_Angle[j]/180f)*(float) Math.PI;

			            myHim[j].nowX +=(float)Math.cos(theta)*0.3f*tm*3;
			            myHim[j].nowY +=(float)Math.sin(theta)*0.3f*tm*3;
			            
			            // Only one wall is handled per frame. After X is clamped to 700 or 950 the
			            // test nowX > 275 always holds, so a side wall always turns the heading by
			            // 0 to +4 degrees. At the top wall the heading turns negative if X is past
			            // 825 and positive otherwise; the bottom wall does the reverse.
			            if(myHim[j].nowX < (704-4)){
			            	myHim[j].nowX=704-4;
			            	if(myHim[j].nowX>275){
			            		mHim_Angle[j]+=Rand.nextFloat()*sp;
			            	}else{
			            		mHim_Angle[j]-=Rand.nextFloat()*sp;
			            	}
			            }else if(myHim[j].nowX > (950)){
			            	myHim[j].nowX=950;
			            	if(myHim[j].nowX>275){
			            		mHim_Angle[j]+=Rand.nextFloat()*sp;
			            	}else{
			            		mHim_Angle[j]-=Rand.nextFloat()*sp;
			            	}
			            }else if(myHim[j].nowY < (200)){
			            	myHim[j].nowY=200;
			            	if(myHim[j].nowX>825){
			            		mHim_Angle[j]-=Rand.nextFloat()*sp;
			            	}else{
			            		mHim_Angle[j]+=Rand.nextFloat()*sp;
			            	}
			            }else if(myHim[j].nowY > (350)){
			            	myHim[j].nowY=350;
			            	if(myHim[j].nowX>825){
			            		mHim_Angle[j]+=Rand.nextFloat()*sp;
			            	}else{
			            		mHim_Angle[j]-=Rand.nextFloat()*sp;
			            	}
			            }
			            
			            
			            myHim[j].nowDegrees=90+mHim_Angle[j];
		       }

		       // shadows follow their swimmers
		       j=8;
		        // In scene 1 the shadows sit 20 px right of and below their swimmer with the same
		        // rotation, while the default branch first places them 30 px off.
		        myHim[j].nowX=myHim[j-2].nowX + 20;
	            myHim[j].nowY=myHim[j-2].nowY + 20;
	            myHim[j].nowDegrees=myHim[j-2].nowDegrees;
 
		       j=9;
		        myHim[j].nowX=myHim[j-2].nowX + 20;
	            myHim[j].nowY=myHim[j-2].nowY + 20;
	            myHim[j].nowDegrees=myHim[j-2].nowDegrees;
	            

			      break;			
			  case 99:
				  for(j=0;j<myHim.length;j++){
					  myHim[j].removeAllImage();
				  }
				  mHim_scene=100;
			      break;
			  case 100:
				  break;
			  // Swimmers 0 to 4 get one still image each, and 5 loops three 100 ms frames.
			  // Swimmers 6 and 7 loop walk cycles built as ping-pong sequences, and 8 and 9 share
			  // one shadow image.
			  default:
				  
			      int[] imgl={
						R.drawable.him_a0,
				        R.drawable.him_a1,
				        R.drawable.him_a2,
				        R.drawable.him_a3,
				        R.drawable.him_a4
				  };
				  
				  j=0;
				  
				  for(int i:imgl){
					  myHim[j].removeAllImage();
					  myHim[j].addImage(i);
					  myHim[j].nowX=xy[j].x;
					  myHim[j].nowY=xy[j].y;
					  
					  j++;
				  }
				  
				  
				  imgl=null;
				  
				  j=5;{
			        myHim[j].removeAllImage();

			        myHim[j].addImage(R.drawable.him_a5_0,100);
			        myHim[j].addImage(R.drawable.him_a5_1,100);
			        myHim[j].addImage(R.drawable.him_a5_2,100);
				    
			        myHim[j].startImage(true);
			
					myHim[j].nowX=xy[j].x;
					myHim[j].nowY=xy[j].y;
			          
				  }

				  j=6;{
				    long tm2 = 100; 
				    	
			        myHim[j].removeAllImage();

			        myHim[j].addImage(R.drawable.him_a6_0,tm2);
			        myHim[j].addImage(R.drawable.him_a6_1,tm2);
			        myHim[j].addImage(R.drawable.him_a6_2,tm2);
			        myHim[j].addImage(R.drawable.him_a6_1,tm2);
			        myHim[j].addImage(R.drawable.him_a6_0,tm2);
			        myHim[j].addImage(R.drawable.him_a6_3,tm2);
			        myHim[j].addImage(R.drawable.him_a6_4,tm2);
			        myHim[j].addImage(R.drawable.him_a6_3,tm2);
				    
			        myHim[j].startImage(true);
			
					myHim[j].nowX=xy[j].x;
					myHim[j].nowY=xy[j].y;
					
			        // Swimmer 6 starts heading left. Swimmer 7 keeps whatever heading it already
			        // had, which is 0 on the first build.
			        mHim_Angle[j]=180;
			          
				  }
				  j=7;{
				    long tm2 = 100; 
				    	
			        myHim[j].removeAllImage();

			        myHim[j].addImage(R.drawable.him_a7_0,tm2);
			        myHim[j].addImage(R.drawable.him_a7_1,tm2);
			        myHim[j].addImage(R.drawable.him_a7_2,tm2);
			        myHim[j].addImage(R.drawable.him_a7_1,tm2);
			        myHim[j].addImage(R.drawable.him_a7_0,tm2);
			        myHim[j].addImage(R.drawable.him_a7_3,tm2);
				    
			        myHim[j].startImage(true);
			
					myHim[j].nowX=xy[j].x;
					myHim[j].nowY=xy[j].y;
		          
				  }
				  
				  j=8;{	        
			        myHim[j].removeAllImage();

			        myHim[j].addImage(R.drawable.him_a6_kage);

					myHim[j].nowX=xy[6].x+30;
					myHim[j].nowY=xy[6].y+30;
					
			      }
				  
				  j=9;{	        
			        myHim[j].removeAllImage();

			        myHim[j].addImage(R.drawable.him_a6_kage);

					myHim[j].nowX=xy[7].x+30;
					myHim[j].nowY=xy[7].y+30;
					
			      }

				  mHim_scene=1;
			      break;			
			}
		}			
		
		/**
		 * The setup state selects between building all thirteen figures (default) and animating
		 * them (scene 1). In scene 1 each figure has its own block, and several are small state
		 * machines whose states touchAction changes.
		 */
		public void mfHimB(float tm){
			// j starts at 0, so the default branch's first block sets up figure 0.
			int j=0;
			switch(mHimB_scene2){
			  case 1:
					// Figures 2 to 5 patrol between two X bounds. On hitting one, both velocity
					// signs flip and the sprite mirrors, so a figure moving right and up returns
					// left and down. For figure 2 at tm 1, the 30 px span at 0.6 takes 50 frames
					// and shifts Y by 10.
					j=2;
			
					myHimB[j].nowX+=mHimB_dx[j]*tm;
					myHimB[j].nowY+=mHimB_dy[j]*tm;
			          
			        if(myHimB[j].nowX<360){
			        	myHimB[j].nowX=360;
			        	mHimB_dx[j]*=-1;
			        	mHimB_dy[j]*=-1;
			        	myHimB[j].nowScaleX*=-1;
			        }else if(myHimB[j].nowX>390){
			        	myHimB[j].nowX=390;
			        	mHimB_dx[j]*=-1;
			        	mHimB_dy[j]*=-1;
			        	myHimB[j].nowScaleX*=-1;
			        }



			        
			        j=3;
			
					myHimB[j].nowX+=mHimB_dx[j]*tm;
					myHimB[j].nowY+=mHimB_dy[j]*tm;
			          
			        if(myHimB[j].nowX<544){
			        	myHimB[j].nowX=544;
			        	mHimB_dx[j]*=-1;
			        	mHimB_dy[j]*=-1;
			        	myHimB[j].nowScaleX*=-1;
			        }else if(myHimB[j].nowX>600){
			        	myHimB[j].nowX=600;
			        	mHimB_dx[j]*=-1;
			        	mHimB_dy[j]*=-1;
			        	myHimB[j].nowScaleX*=-1;
			        }

			        j=4;
			
					myHimB[j].nowX+=mHimB_dx[j]*tm;
					myHimB[j].nowY+=mHimB_dy[j]*tm;
			          
			        if(myHimB[j].nowX<606){
			        	myHimB[j].nowX=606;
			        	mHimB_dx[j]*=-1;
			        	mHimB_dy[j]*=-1;
			        	myHimB[j].nowScaleX*=-1;
			        }else if(myHimB[j].nowX>660){
			        	myHimB[j].nowX=660;
			        	mHimB_dx[j]*=-1;
			        	mHimB_dy[j]*=-1;
			        	myHimB[j].nowScaleX*=-1;
			        }

			        j=5;
			
					myHimB[j].nowX+=mHimB_dx[j]*tm;
					myHimB[j].nowY+=mHimB_dy[j]*tm;
			          
			        if(myHimB[j].nowX<206){
			        	myHimB[j].nowX=206;
			        	mHimB_dx[j]*=-1;
			        	mHimB_dy[j]*=-1;
			        	myHimB[j].nowScaleX*=-1;
			        }else if(myHimB[j].nowX>270){
			        	myHimB[j].nowX=270;
			        	mHimB_dx[j]*=-1;
			        	mHimB_dy[j]*=-1;
			        	myHimB[j].nowScaleX*=-1;
			        }

			        // Figure 6 has four states. State 0 patrols 182..366; 1 swaps to one still
			        // image and moves to 2; 2 holds still; 3 rebuilds the two-frame loop and
			        // returns to 0. Touches move 0 to 1 and 2 to 3.
			        j=6;
			        if(mHimB_scene[j]==0){
						myHimB[j].nowX+=mHimB_dx[j]*tm;
						myHimB[j].nowY+=mHimB_dy[j]*tm;
				          
				        if(myHimB[j].nowX<182){
				        	myHimB[j].nowX=182;
				        	mHimB_dx[j]*=-1;
				        	mHimB_dy[j]*=-1;
				        	myHimB[j].nowScaleX*=-1;
				        }else if(myHimB[j].nowX>366){
				        	myHimB[j].nowX=366;
				        	mHimB_dx[j]*=-1;
				        	mHimB_dy[j]*=-1;
				        	myHimB[j].nowScaleX*=-1;
				        }
				        
			        }else if(mHimB_scene[j]==1){
				        myHimB[j].removeAllImage();

				        myHimB[j].addImage(R.drawable.him_b6_2);
				        
				        mHimB_scene[j]=2;
			        }else if(mHimB_scene[j]==2){
			        }else if(mHimB_scene[j]==3){

			        	long tm2 =500;

			        	myHimB[j].removeAllImage();

				        myHimB[j].addImage(R.drawable.him_b6_0,tm2);
				        myHimB[j].addImage(R.drawable.him_b6_1,tm2);
					    
				        myHimB[j].startImage(true);
				        
				        mHimB_scene[j]=0;
			        }

			        
			        // Figure 8 shuttles between Y 530 and 770. These two checks override the
			        // stored state whenever it passes an end, restarting it at 0 (top) or 4
			        // (bottom).
			        j=8;
			        if(myHimB[j].nowY<530){mHimB_scene[j]=0;}
			        else if(myHimB[j].nowY>770){mHimB_scene[j]=4;}
			        switch(mHimB_scene[j]){
			          // States 0 to 3 go down: still at 530, wait 200 units, start the down loop
			          // with dy 0.6, then drift. States 4 to 7 mirror this going up from 770.
			          // States 3, 7 and the initial 99 all reach default, which only moves Y, so
			          // at tm 1 the 240 px trip takes 400 frames.
			          case 0:
				        myHimB[j].removeAllImage();

				        myHimB[j].addImage(R.drawable.him_b8_0);
				        myHimB[j].nowY=530;
				        
				        mHimB_cnt[j]=0;
				        mHimB_scene[j]=1;				        
			        	  break;
			          case 1:
			                  mHimB_cnt[j] += 1*tm;
			                  if (mHimB_cnt[j] > 200) {
			                      mHimB_scene[j]=2;				        
			                  }
				              break;	
			          case 2:
			                  {
				              
			                  long tm2 =500;
				        
					          myHimB[j].removeAllImage();
	
					          myHimB[j].addImage(R.drawable.him_b8_3,tm2);
					          myHimB[j].addImage(R.drawable.him_b8_4,tm2);
						    
					          myHimB[j].startImage(true);
					
					          mHimB_dy[j]=0.6f;	
					          mHimB_cnt[j]=0;
					          mHimB_scene[j]=3;				        

			                  }
				              break;	
			          case 4:
				                myHimB[j].removeAllImage();

				                myHimB[j].addImage(R.drawable.him_b8_0);
				                myHimB[j].nowY=770;
				        
				                mHimB_cnt[j]=0;
				                mHimB_scene[j]=5;				        
				              break;	
			          case 5:
			                  mHimB_cnt[j] += 1*tm;
			                  if (mHimB_cnt[j] > 200) {
			                      mHimB_scene[j]=6;				        
			                  }
					              break;	
			          case 6:
			                  {
					              
					                  long tm2 =500;
						        
							          myHimB[j].removeAllImage();
			
							          myHimB[j].addImage(R.drawable.him_b8_0,tm2);
							          myHimB[j].addImage(R.drawable.him_b8_1,tm2);
								    
							          myHimB[j].startImage(true);
							
							          mHimB_dy[j]=-0.6f;	
							          mHimB_cnt[j]=0;
							          mHimB_scene[j]=7;				        
		
				                  }
					              break;	
			            // A touch sets state 10, which shows one image for 1000 ms, chosen by
			            // direction and position, and plays it once. Y does not change meanwhile,
			            // because states 10 and 11 never reach the default move.
			            case 10:
			                  myHimB[j].removeAllImage();
						      if((mHimB_dy[j]<0) || (myHimB[j].nowY==530) || (myHimB[j].nowY==770)){
			                      myHimB[j].addImage(R.drawable.him_b8_2,1000);
						      }else{
			                      myHimB[j].addImage(R.drawable.him_b8_5,1000);
						      }
							
					          myHimB[j].startImage(false);
					          mHimB_scene[j]=11;				        
				          break;	
			          // When that image has finished, the figure resumes downward (state 2) if it
			          // was moving down or sits at 530. Otherwise it resumes upward (state 6).
			          case 11:
			              if(!myHimB[j].imageStartFlag){
							    if((mHimB_dy[j]>0)||(myHimB[j].nowY==530)){
				                      mHimB_scene[j]=2;				        
	                            }else if((mHimB_dy[j]<0)||(myHimB[j].nowY==770)){
				                      mHimB_scene[j]=6;				        
	                            }
		                  }
		                  break;
			          default:
				        myHimB[j].nowY+=mHimB_dy[j]*tm;
					          break;
			        }

			        // Figure 9 is touch-driven. State 1 waits for any running clip to end, plays
			        // two frames once and moves to 2. State 2 then plays an eight-frame clip once
			        // and moves to 3, which restarts it each time it stops. State 4 plays the two
			        // frames backward, and 5 returns to 0 when they end. Touch moves 0 to 1 and 3
			        // to 4.
			        j=9;
			        
			        long tm2 = 100;
			        if(mHimB_scene[j]==0){
					}else if(mHimB_scene[j]==1){
				        if(!myHimB[j].imageStartFlag){
	
				        	myHimB[j].removeAllImage();

					        myHimB[j].addImage(R.drawable.him_b9_0,tm2);
					        myHimB[j].addImage(R.drawable.him_b9_1,tm2);
						    
					        myHimB[j].startImage(false);
					        
					        mHimB_scene[j]=2;
				        }
			        }else if(mHimB_scene[j]==2){
				        if(!myHimB[j].imageStartFlag){
	
				        	myHimB[j].removeAllImage();

					        myHimB[j].addImage(R.drawable.him_b9_2,tm2);
					        myHimB[j].addImage(R.drawable.him_b9_3,tm2);
					        myHimB[j].addImage(R.drawable.him_b9_4,tm2);
					        myHimB[j].addImage(R.drawable.him_b9_5,tm2);
					        myHimB[j].addImage(R.drawable.him_b9_6,tm2);
					        myHimB[j].addImage(R.drawable.him_b9_5,tm2);
					        myHimB[j].addImage(R.drawable.him_b9_4,tm2);
					        myHimB[j].addImage(R.drawable.him_b9_3,tm2);
						    
					        myHimB[j].startImage(false);
					        
					        mHimB_scene[j]=3;
				        }
			        }else if(mHimB_scene[j]==3){
				        if(!myHimB[j].imageStartFlag){
					        myHimB[j].startImage(false);
				        }
			        }else if(mHimB_scene[j]==4){
				        if(!myHimB[j].imageStartFlag){
	
				        	myHimB[j].removeAllImage();

					        myHimB[j].addImage(R.drawable.him_b9_1,tm2);
					        myHimB[j].addImage(R.drawable.him_b9_0,tm2);
						    
					        myHimB[j].startImage(false);
					        
					        mHimB_scene[j]=5;
				        }
			        }else if(mHimB_scene[j]==5){
				        if(!myHimB[j].imageStartFlag){
					        mHimB_scene[j]=0;
				        }
			        }

			        
			        // Figure 10 goes from 0 to 1 on a touch, and state 1 plays ten 200 ms frames
			        // once. State 2 waits for that clip to end and for the wave window before
			        // playing the closing clip, and 3 returns to 0 when it ends.
			        j=10;
			        if(mHimB_scene[j]==1){
			          tm2 = 200;
					        
				      myHimB[j].removeAllImage();

				      myHimB[j].addImage(R.drawable.him_b10_1,tm2);
				      myHimB[j].addImage(R.drawable.him_b10_2,tm2);
				      myHimB[j].addImage(R.drawable.him_b10_3,tm2);
				      myHimB[j].addImage(R.drawable.him_b10_4,tm2);
				      myHimB[j].addImage(R.drawable.him_b10_5,tm2);
				      myHimB[j].addImage(R.drawable.him_b10_6,tm2);
				      myHimB[j].addImage(R.drawable.him_b10_7,tm2);
				      myHimB[j].addImage(R.drawable.him_b10_8,tm2);
				      myHimB[j].addImage(R.drawable.him_b10_9,tm2);
				      myHimB[j].addImage(R.drawable.him_b10_10,tm2);
					    
				      myHimB[j].startImage(false);
				      
				      mHimB_scene[j]=2;
				      
			        }else if(mHimB_scene[j]==2){
		                  // wait for the wave phase before finishing the animation
		                  if(mWave_da[1]>100 && mWave_da[1]<110){
						      // The phase 1 window of 100..110 lasts about four frames per
						      // 720-degree cycle at tm 1, since the phase moves 2.496 degrees a
						      // frame. tm2 still holds 100 from figure 9's block, so these closing
						      // frames last 100 ms each.
						      if(!myHimB[j].imageStartFlag){
								      myHimB[j].removeAllImage();
	
								      myHimB[j].addImage(R.drawable.him_b10_11,tm2);
								      myHimB[j].addImage(R.drawable.him_b10_12,tm2);
								      myHimB[j].addImage(R.drawable.him_b10_13,tm2);
								      myHimB[j].addImage(R.drawable.him_b10_14,tm2);
								      myHimB[j].addImage(R.drawable.him_b10_15,tm2);
								      myHimB[j].addImage(R.drawable.him_b10_0,tm2);
									    
								      myHimB[j].startImage(false);
								      
								      mHimB_scene[j]=3;
					              
					              }
					          }
				      
			        }else if(mHimB_scene[j]==3){
				      if(!myHimB[j].imageStartFlag){
					        mHimB_scene[j]=0;
				      }
			        }

			        // Figures 11 and 12 move as a pair. State 1 swaps in faster frames, multiplies
			        // both speeds by 4 (0.6 becomes 2.4) and settles at 2. State 3 restores the
			        // 500 ms frames, divides the speeds by 4 and settles at 0. Multiplying keeps
			        // each figure's current direction.
			        if(mHimB_scene[11]==1){
			          tm2 = 200;
				        
				      myHimB[11].removeAllImage();
				      myHimB[11].addImage(R.drawable.him_b11_3,tm2);
				      myHimB[11].addImage(R.drawable.him_b11_4,tm2);
				      myHimB[11].addImage(R.drawable.him_b11_3,tm2);
				      myHimB[11].addImage(R.drawable.him_b11_5,tm2);
				      myHimB[11].startImage(true);
				      mHimB_dx[11]*=4;
				      
				        
				        tm2 = 150;
				        
				      myHimB[12].removeAllImage();
				      myHimB[12].addImage(R.drawable.him_b12_3,tm2);
				      myHimB[12].addImage(R.drawable.him_b12_4,tm2);
				      myHimB[12].addImage(R.drawable.him_b12_3,tm2);
				      myHimB[12].addImage(R.drawable.him_b12_5,tm2);
				      myHimB[12].startImage(true);
				      mHimB_dx[12]*=4;
				      
				      mHimB_scene[11]=2;
			        }else if(mHimB_scene[11]==3){
			            tm2 = 500;
			            
				        myHimB[11].removeAllImage();

				        myHimB[11].addImage(R.drawable.him_b11_0,tm2);
				        myHimB[11].addImage(R.drawable.him_b11_1,tm2);
				        myHimB[11].addImage(R.drawable.him_b11_2,tm2);
				        myHimB[11].addImage(R.drawable.him_b11_1,tm2);
					    
				        myHimB[11].startImage(true);
				        mHimB_dx[11]*=0.25f;
				        
				        myHimB[12].removeAllImage();

				        myHimB[12].addImage(R.drawable.him_b12_0,tm2);
				        myHimB[12].addImage(R.drawable.him_b12_1,tm2);
				        myHimB[12].addImage(R.drawable.him_b12_2,tm2);
				        myHimB[12].addImage(R.drawable.him_b12_1,tm2);
					    
				        myHimB[12].startImage(true);
				        mHimB_dx[12]*=0.25f;
				        
				        mHimB_scene[11]=0;

			        }
		        
			        
			        // Both figures walk between X 330 and 600 in every state, reversing and
			        // mirroring at each end.
			        myHimB[11].nowX+=mHimB_dx[11]*tm;
			          if(myHimB[11].nowX<330){
			        	  myHimB[11].nowX=330;
			        	  mHimB_dx[11]*=-1;
		        		  myHimB[11].nowScaleX*=-1;
			          }else if(myHimB[11].nowX>600){
			        	  myHimB[11].nowX=600;
			        	  mHimB_dx[11]*=-1;
		        		  myHimB[11].nowScaleX*=-1;
			          }

			        myHimB[12].nowX+=mHimB_dx[12]*tm;
			          if(myHimB[12].nowX<330){
			        	  myHimB[12].nowX=330;
			        	  mHimB_dx[12]*=-1;
		        		  myHimB[12].nowScaleX*=-1;
		        	  }else if(myHimB[12].nowX>600){
			        	  myHimB[12].nowX=600;
			        	  mHimB_dx[12]*=-1;
		        		  myHimB[12].nowScaleX*=-1;
			        	  
			          }

			          			          
					break;
				  // Builds all thirteen figures once. Figures 2 to 6 get diagonal speeds and 11
				  // and 12 horizontal ones. Figure 8 starts at Y 660 in state 99, which reaches
				  // the default move in scene 1 and carries it up until it passes 530.
				  default:
				      long time = 500;

					  myHimB[j].removeAllImage();

					  // With time at 500, the first frame lasts 2000 ms and the second 1000 ms.
					  myHimB[j].addImage(R.drawable.him_b0_0,4*time);
				      myHimB[j].addImage(R.drawable.him_b0_1,2*time);
					    
					  myHimB[j].startImage(true);

				      myHimB[j].nowX=450;
					  myHimB[j].nowY=560;

					  j=1;{
					      time = 500;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b1_0,time);
					      myHimB[j].addImage(R.drawable.him_b1_1,time);
						    
						  myHimB[j].startImage(true);

					      myHimB[j].nowX=430;
						  myHimB[j].nowY=560;
					  }
					  
					  j=2;{
						  time = 500;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b2_0,time);
					      myHimB[j].addImage(R.drawable.him_b2_1,time);
						    
						  myHimB[j].startImage(true);

					      myHimB[j].nowX=360;
						  myHimB[j].nowY=600;
						  
						  mHimB_dx[j]=0.6f;
						  mHimB_dy[j]=-0.2f;
					  }
					  
					  j=3;{
					      time = 500;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b3_0,time);
					      myHimB[j].addImage(R.drawable.him_b3_1,time);
						    
						  myHimB[j].startImage(true);

					      myHimB[j].nowX=544;
						  myHimB[j].nowY=610;
						  
						  mHimB_dx[j]=0.6f;
						  mHimB_dy[j]=-0.2f;
					  }
					  
					  j=4;{
					      time = 500;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b4_0,time);
					      myHimB[j].addImage(R.drawable.him_b4_1,time);
						    
						  myHimB[j].startImage(true);

					      myHimB[j].nowX=606;
						  myHimB[j].nowY=550;
						  
						  mHimB_dx[j]=0.6f;
						  mHimB_dy[j]=-0.1f;
					  }
					  
					  j=5;{
					      time = 500;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b5_0,time);
					      myHimB[j].addImage(R.drawable.him_b5_1,time);
						    
						  myHimB[j].startImage(true);

					      myHimB[j].nowX=206;
						  myHimB[j].nowY=800-36;
						  
						  mHimB_dx[j]=0.6f;
						  mHimB_dy[j]=-0.2f;
					  }
					  
					  j=6;{
					      time = 500;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b6_0,time);
					      myHimB[j].addImage(R.drawable.him_b6_1,time);
						    
						  myHimB[j].startImage(true);

					      myHimB[j].nowX=182;
						  myHimB[j].nowY=800+6;
						  
						  mHimB_dx[j]=0.6f;
						  mHimB_dy[j]=-0.1f;
					  }
					  
					  j=7;{
					      time = 500;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b7_0,time);
					      myHimB[j].addImage(R.drawable.him_b7_1,time);
						    
						  myHimB[j].startImage(true);

					      myHimB[j].nowX=730;
						  myHimB[j].nowY=612;
						  
					  }
					  
					  j=8;{
					      time = 500;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b8_0,time);
					      myHimB[j].addImage(R.drawable.him_b8_1,time);
						    
						  myHimB[j].startImage(true);

					      myHimB[j].nowX=890;
						  myHimB[j].nowY=660;
						  
						  mHimB_dy[j]=-0.6f;
						  mHimB_cnt[j]=0;
						  mHimB_scene[j]=99;
					  }

					  j=9;{
					      time = 100;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b9_0,time);

					      myHimB[j].nowX=200;
						  myHimB[j].nowY=800-260;
						  
					  }

					  j=10;{
					      time = 500;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b10_0);

					      myHimB[j].nowX=700;
						  myHimB[j].nowY=800-250;
						  
					  }

					  j=11;{
					      time = 500;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b11_0,time);
					      myHimB[j].addImage(R.drawable.him_b11_1,time);
					      myHimB[j].addImage(R.drawable.him_b11_2,time);
					      myHimB[j].addImage(R.drawable.him_b11_1,time);
						    
						  myHimB[j].startImage(true);

					      myHimB[j].nowX=330;
						  myHimB[j].nowY=800-270;
						  
						  mHimB_dx[j]=0.6f;
					  }

					  j=12;{
					      time = 500;

						  myHimB[j].removeAllImage();

						  myHimB[j].addImage(R.drawable.him_b12_0,time);
					      myHimB[j].addImage(R.drawable.him_b12_1,time);
					      myHimB[j].addImage(R.drawable.him_b12_2,time);
					      myHimB[j].addImage(R.drawable.him_b12_1,time);
						    
						  myHimB[j].startImage(true);

					      myHimB[j].nowX=350;
						  myHimB[j].nowY=800-270;
						  
						  mHimB_dx[j]=0.6f;
					  }
					  
					  
						
					  mHimB_scene2=1;
			      break;			
			}
		}				

		/**
		 * Plays a fixed looping routine as a state machine. Each state either sets new frames and
		 * a velocity and moves on, waits on mDog_cnt, or waits for X to pass a mark. Position
		 * advances after the switch by velocity * tm * 3, so at dx 1.8 and tm 1 the dog covers 5.4
		 * px a frame.
		 */
		public void mfDog(float tm){
			switch(mDog_scene){
			  // State 20 returns here, which puts the dog back at (300, 640) in the sitting loop
			  // with zero velocity.
			  case 0:
			  {
			        long tm2 =200;

			        myDog.removeAllImage();

			        myDog.addImage(R.drawable.dog_s0,tm2);
			        myDog.addImage(R.drawable.dog_s1,tm2);
			        myDog.addImage(R.drawable.dog_s0,tm2);
			        myDog.addImage(R.drawable.dog_s1,tm2);
				    
			        myDog.startImage(true);
			        
			        myDog.nowX=300;
			        myDog.nowY=800-160;
			        
			        myDog.nowScaleX=1;
			        
			        mDog_dx=0;
					mDog_dy=0;

					mDog_scene=1;
			  }
			      break;
			  case 1:
				  // The wait is 300 frame-factor units, which is 300 frames at tm 1.
				  mDog_cnt += 1*tm;
				  if(mDog_cnt>300){
					  mDog_cnt=0;
					  mDog_scene=2;					  
				  }
				      break;
			  case 2:
			  {
			        long tm2 =100;

			        myDog.removeAllImage();

			        myDog.addImage(R.drawable.dog_r0,tm2);
			        myDog.addImage(R.drawable.dog_r1,tm2);
			        myDog.addImage(R.drawable.dog_r2,tm2);
				    
			        myDog.startImage(true);
			        
			        mDog_dx=1.8f;
					mDog_dy=0.7f;
					
					mDog_scene=3;
			  }
			      break;
			  // At 5.4 px a frame from about x 300, passing 550 takes roughly 47 frames while Y
			  // grows by 2.1 px each frame.
			  case 3:
			        if(myDog.nowX>550){
			        	
			        	  long tm2 =200;
				        
						  myDog.removeAllImage();

					      myDog.addImage(R.drawable.dog_a0,tm2);
					      myDog.addImage(R.drawable.dog_a1,tm2);
						    
					      myDog.startImage(true);
					      
			        	  mDog_dx=0;
			        	  mDog_dy=0;
			        	  
			        	  mDog_scene=4;
			        }
			      break;
			      
			  case 4:
				  mDog_cnt += 1*tm;
				  if(mDog_cnt>60){
					  mDog_cnt=0;
					  mDog_scene=5;					  
				  }
				      break;

			  // Walks back left, mirrored by scale -1, at 1.2 px a frame (tm 1) until X drops
			  // below 480.
			  case 5:
			  {
			        long tm2 =200;

			        myDog.removeAllImage();

			        myDog.addImage(R.drawable.dog_w0,tm2);
			        myDog.addImage(R.drawable.dog_w1,tm2);
			        myDog.addImage(R.drawable.dog_w2,tm2);
			        myDog.addImage(R.drawable.dog_w1,tm2);
					    
			        myDog.startImage(true);

			        myDog.nowScaleX=-1;  
					 
			        mDog_dx=-0.4f;
			        mDog_dy=0.2f;
			        
			        mDog_scene=6;
			  }
			      break;
			  case 6:
			        if(myDog.nowX<480){
			        	
			        	  long tm2 =200;
				        
						  myDog.removeAllImage();
					      
					      // The first sitting frame holds 800 ms, longer than the three that
					      // follow.
					      myDog.addImage(R.drawable.dog_s0,800);
					      myDog.addImage(R.drawable.dog_s1,tm2);
					      myDog.addImage(R.drawable.dog_s0,tm2);
					      myDog.addImage(R.drawable.dog_s1,tm2);
						    
					      myDog.startImage(true);
					      
			        	  mDog_dx=0;
			        	  mDog_dy=0;
			        	  
			        	  mDog_scene=7;
			        }
			      break;
			      
			  case 7:
				  
				  mDog_cnt += 1*tm;
				  if(mDog_cnt>130){
					  mDog_cnt=0;
					  mDog_scene=8;					  
				  }
				      break;
			  case 8:
			  {
			        long tm2 =100;

			        myDog.removeAllImage();

			        myDog.addImage(R.drawable.dog_r0,tm2);
			        myDog.addImage(R.drawable.dog_r1,tm2);
			        myDog.addImage(R.drawable.dog_r2,tm2);
				    
			        myDog.startImage(true);
			        
			        myDog.nowScaleX=1;
			        mDog_dx=1.8f;
					mDog_dy=0.5f;
					
					mDog_scene=9;
			  }
				      break;
			  case 9:
			        if(myDog.nowX>660){
			        	mDog_dx=1.8f;
			        	mDog_dy=-0.3f;
			        	mDog_scene=10;
			        }
			      break;
			  case 10:
			        if(myDog.nowX>840){
			        	mDog_dx=1.8f;
			        	mDog_dy=0.3f;
			        	mDog_scene=11;
			        }
			      break;
			  // mDog_cnt counts only while the dog is past 1100, and the dog keeps running right
			  // during the count. After 100 units it reappears at (1050, 520) facing left.
			  case 11:
			        if(myDog.nowX>1100){
					  mDog_cnt += 1*tm;
					  if(mDog_cnt>100){
						  mDog_cnt=0;
			        	myDog.nowX=1050;
			        	myDog.nowY=740-220;
			        	myDog.nowScaleX=-1;
			        	mDog_dx=-1.8f;
			        	mDog_dy=0.0f;
			        	mDog_scene=12;
			        	
						  }
			        }
			      break;
			  case 12:
			        if(myDog.nowX<780){
			        	long tm2 =200;
				        
						  myDog.removeAllImage();

					      myDog.addImage(R.drawable.dog_w0,tm2);
					      myDog.addImage(R.drawable.dog_w1,tm2);
					      myDog.addImage(R.drawable.dog_w2,tm2);
					      myDog.addImage(R.drawable.dog_w1,tm2);
						    
					      myDog.startImage(true);
			        	mDog_dx=-0.6f;
			        	mDog_dy=0.0f;
			        	mDog_scene=13;
			        }
			      break;
			  case 13:
			        if(myDog.nowX<740){
			        	
			        	  long tm2 =200;
				        
						  myDog.removeAllImage();

					      myDog.addImage(R.drawable.dog_a0,tm2);
					      myDog.addImage(R.drawable.dog_a1,tm2);
						    
					      myDog.startImage(true);
					      
			        	  mDog_dx=0;
			        	  mDog_dy=0;
			        	  
			        	  mDog_scene=14;
			        }
			      break;
			  case 14:
				  mDog_cnt+= 1*tm;
				  if(mDog_cnt>100){
					  mDog_cnt=0;
		        	
					  long tm2 =200;
				        
					  myDog.removeAllImage();
	
				      myDog.addImage(R.drawable.dog_w0,tm2);
				      myDog.addImage(R.drawable.dog_w1,tm2);
				      myDog.addImage(R.drawable.dog_w2,tm2);
				      myDog.addImage(R.drawable.dog_w1,tm2);
					    
				      myDog.startImage(true);
				      mDog_dx=-0.6f;
				      mDog_dy=-0.1f;
				      mDog_scene=15;
				  }
	              break;
	          case 15:
			      if(myDog.nowX<660){
						mDog_dx=-0.8f;
						mDog_dy=0.0f;
						mDog_scene=16;
			      }
	              break;
			  case 16:
			        if(myDog.nowX<360){
			            long tm2 = 100;

			            myDog.removeAllImage();

			            myDog.addImage(R.drawable.dog_r0,tm2);
			            myDog.addImage(R.drawable.dog_r1,tm2);
			            myDog.addImage(R.drawable.dog_r2,tm2);
					    
			            myDog.startImage(true);
			        
			            mDog_dx=-1.6f;
						mDog_dy=0.2f;
			        	mDog_scene=17;
			        }
			      break;
			  case 17:
			      // Past x -50 the dog stops off the left edge. It waits 100 units in state 18,
			      // then runs back in facing right.
			      if(myDog.nowX<-50){
						mDog_dx=0.0f;
						mDog_dy=0.0f;
						mDog_scene=18;
			      }
	              break;
			  case 18:
					  mDog_cnt+= 1*tm;
					  if(mDog_cnt>100){
						  mDog_cnt=0;
			        		myDog.nowScaleX=1;
			        		mDog_dx=1.6f;
			        		mDog_dy=0.27f;
					        mDog_scene=19;				        
					  } 
			        
			      break;
			  case 19:
			      if(myDog.nowX>320){
			    	  long tm2 = 200;

			    	  myDog.removeAllImage();

			    	  myDog.addImage(R.drawable.dog_w0,tm2);
			    	  myDog.addImage(R.drawable.dog_w1,tm2);
			    	  myDog.addImage(R.drawable.dog_w2,tm2);
			    	  myDog.addImage(R.drawable.dog_w1,tm2);
			    	  
			    	  myDog.startImage(true);
			        
			    	  myDog.nowScaleX=-1;
			    	  mDog_dx=-0.3f;
			    	  mDog_dy=0.3f;
			    	  mDog_scene=20;
			      }
			      break;
			  case 20:
				  // Below x 300 the cycle restarts at state 0, which snaps the dog to (300, 640).
				  if(myDog.nowX<300){
					  mDog_scene=0;
				  }
				  break;


			  // Switched off: the images are dropped, and 100 keeps the state fixed until the dog
			  // switch sets 0 again, which rebuilds the first pose.
			  case 99:
       	          myDog.removeAllImage();
			      mDog_scene=100;
			      break;
			  case 100:
				  break;			
			}
			
			

			// Applied after every state, including those that change velocity, so a new velocity
			// takes effect on the same frame.
			myDog.nowX+=mDog_dx*tm*3.0f;
			myDog.nowY+=mDog_dy*tm*3.0f;
		}
		
		/**
		 * Three gulls each wait off the top, then fly up from the bottom edge in a straight line
		 * with their shadows following. The default branch parks all three at y -500, so each
		 * waits before its first flight.
		 */
		public void mfBird(float tm){
			switch(mBird_scene){
			    case 1:{
				        // A gull counts as parked once it is above y -300. Its wait is 600, 660 or
				        // 700 units for gulls 0, 2 and 4, so their launches are staggered.
				        if(myBird[0].nowY < -300){
				            mBird_cnt[0] += 1*tm;
				            if(mBird_cnt[0] > 600){
				            	mBird_cnt[0]=0;
				            	myBird[0].nowX =  Rand.nextInt(dispWidth) ;
				            	myBird[0].nowY = dispHeight;
				            	// Rand.nextInt(40) - 110 gives -110..-71 degrees, whose sine is
				            	// negative, so the gull climbs; at -90 it goes straight up.
				            	mBird_Angle[0]=Rand.nextInt(40)-90-20; 
				            }
			    		}else{
				            float theta =(mBird_Angle[0]/180f)*(float) Math.PI;
				            
				            // At tm 1 gull 0 moves 6 px a frame, so flying straight up from 1024
				            // it needs 221 frames to pass -300.
				            float dx=2*tm*3.0f;
				            myBird[0].nowX += (float)Math.cos(theta)*dx; 
				            myBird[0].nowY += (float)Math.sin(theta)*dx; 
				            
				            // The shadow sits 50 right of and 120 below its gull and takes the
				            // same rotation.
				            myBird[1].nowX=myBird[0].nowX+50; 
			                myBird[1].nowY=myBird[0].nowY+120;
				            
				            myBird[0].nowDegrees=90+mBird_Angle[0];
    			            myBird[1].nowDegrees=90+mBird_Angle[0];
			    		}
				        if(myBird[2].nowY < -300){
				            mBird_cnt[2] += 1*tm;
				            if(mBird_cnt[2] > 660){
				            	mBird_cnt[2]=0;
				            	myBird[2].nowX =  Rand.nextInt(dispWidth) ;
				            	myBird[2].nowY = dispHeight;
				            	mBird_Angle[2]=Rand.nextInt(40)-90-20; 
				            }
			    		}else{
				            float theta =(mBird_Angle[2]/180f)*(float) Math.PI;
				            
				            float dx=2.1f*tm*3.0f;
				            myBird[2].nowX += (float)Math.cos(theta)*dx; 
				            myBird[2].nowY += (float)Math.sin(theta)*dx; 
				            
				            myBird[3].nowX=myBird[2].nowX+50; 
			                myBird[3].nowY=myBird[2].nowY+120;
				            
				            myBird[2].nowDegrees=90+mBird_Angle[2];
    			            myBird[3].nowDegrees=90+mBird_Angle[2];
			    		}
				        if(myBird[4].nowY < -300){
				            mBird_cnt[4] += 1*tm;
				            if(mBird_cnt[4] > 700){
				            	mBird_cnt[4]=0;
				            	myBird[4].nowX =  Rand.nextInt(dispWidth) ;
				            	myBird[4].nowY = dispHeight;
				            	mBird_Angle[4]=Rand.nextInt(40)-90-20; 
				            }
			    		}else{
				            float theta =(mBird_Angle[4]/180f)*(float) Math.PI;
				            
				            float dx=2.2f*tm*3.0f;
				            myBird[4].nowX += (float)Math.cos(theta)*dx; 
				            myBird[4].nowY += (float)Math.sin(theta)*dx; 
				            
				            myBird[5].nowX=myBird[4].nowX+50; 
			                myBird[5].nowY=myBird[4].nowY+120;
				            
				            myBird[4].nowDegrees=90+mBird_Angle[4];
    			            myBird[5].nowDegrees=90+mBird_Angle[4];
			    		}
				        break;
			    	}
			    case 99:
			    	for(int j=0; j<myBird.length;j++){
			    		myBird[j].removeAllImage();
			    	}
			    	mBird_scene=100;
			    	break;
			    case 100:
			    	break;
			    // Each gull gets three frames with slightly different timings and a still shadow
			    // image. Shadows get no position here and move only once their gull flies.
			    default:
			    	
			        myBird[0].removeAllImage();
			        myBird[0].addImage(R.drawable.seamew0,150);
			        myBird[0].addImage(R.drawable.seamew1,150);
			        myBird[0].addImage(R.drawable.seamew2,140);
			        myBird[0].startImage(true);
			        myBird[0].nowX=0;
			        myBird[0].nowY=-500;

			        myBird[1].removeAllImage();
			        myBird[1].addImage(R.drawable.seamew_b);
				    
			        myBird[2].removeAllImage();
			        myBird[2].addImage(R.drawable.seamew0,130);
			        myBird[2].addImage(R.drawable.seamew1,120);
			        myBird[2].addImage(R.drawable.seamew2,130);
			        myBird[2].startImage(true);
			        myBird[2].nowX=0;
			        myBird[2].nowY=-500;

			        myBird[3].removeAllImage();
			        myBird[3].addImage(R.drawable.seamew_b);
				    
			        myBird[4].removeAllImage();
			        myBird[4].addImage(R.drawable.seamew0,160);
			        myBird[4].addImage(R.drawable.seamew1,140);
			        myBird[4].addImage(R.drawable.seamew2,150);
			        myBird[4].startImage(true);
			        myBird[4].nowX=0;
			        myBird[4].nowY=-500;

			        myBird[5].removeAllImage();
			        myBird[5].addImage(R.drawable.seamew_b);
				    

			        
			        mBird_scene=1;
			        break;
	           }
		}

				
				
		/**
		 * Accepts a cancel event more than 100 ms after the last accepted touch, or a down event
		 * in preview. The else-if chain hit-tests the figures in order, so only the first match
		 * reacts.
		 */
		@Override
		public void touchAction(int tag,int x,int y){
			// uptimeMillis leaves out deep sleep, so the gap is measured in awake time.
			long dt = SystemClock.uptimeMillis()-mNowTime_bak;
			if((tag == MotionEvent.ACTION_CANCEL && dt>100)||
					(this.isPreview() && tag == MotionEvent.ACTION_DOWN)
			){
				mNowTime_bak = SystemClock.uptimeMillis();
					if(isTouch("myHimB6",x,y)){
						if(mHimB_scene[6]==0){
							mHimB_scene[6]=1;
						}else if(mHimB_scene[6]==2){
							mHimB_scene[6]=3;
						}
					}else if(isTouch("myHimB7",x,y)){
						// Figure 7 toggles its loop: a touch stops a running animation or restarts
						// a stopped one.
						if(myHimB[7].imageStartFlag){
						             myHimB[7].stopImage();
						}else{
						              myHimB[7].startImage(true);
						}
					}else if(isTouch("myHimB8",x,y)){
					             // Figure 8 reacts in any state, and mfHimB then starts its 1000
					             // ms pause.
					             mHimB_scene[8]=10;
				    }else if(isTouch("myHimB9",x,y)){
				            if(mHimB_scene[9]==0){
				                    mHimB_scene[9]=1;
				            }else if(mHimB_scene[9]==3){
				                    mHimB_scene[9]=4;
				            }
					}else if(isTouch("myHimB10",x,y)){
					            if(mHimB_scene[10]==0){
					                    mHimB_scene[10]=1;
					            }
				    }else if(isTouch("myHimB11",x,y) || isTouch("myHimB12",x,y)){
			            if(mHimB_scene[11]==0){
		                    mHimB_scene[11]=1;
			            }else if(mHimB_scene[11]==2){
		                    mHimB_scene[11]=3;
			            }
				    }
			}							
		}
			
		@Override
		public String prefName(){
			return SHARED_PREFS_NAME;
		}
		
		/**
		 * Ignores which key changed. It only raises the flag, so the next frame rechecks all five
		 * switches and rebuilds the background.
		 */
		@Override
		public void prefChangeAction(String key){
			mSettting_flag=true;
		}
		
		/**
		 * Registers the key with the base engine through set and returns what get gives for it;
		 * load() stores that result in the matching field.
		 */
		public MyContent mySet(String key,MyContent m){
			set (key);
			return get (key);
		}
     
	}
}
