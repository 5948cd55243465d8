/*
 * Hosts a full-screen OpenGL game view and passes lifecycle, back-key and touch input to
 * GlRenderer, with an IconView layered on top for a featured-app icon. Tapjoy callbacks update the
 * EpicPoints values in GameData and OEG.baseController and post a status string to OEG.message.
 * Featured apps go through a cycle: reloadFeaturedApp requests one, getFeaturedAppResponse stores
 * it and starts a thread that fetches its icon, initFeaturedApp promotes it once the icon is
 * present, and clearFeaturedApp resets it. Static helpers map small game indices to OpenFeint
 * achievement and leaderboard ids and report failures with a toast through the static instance.
 */
package com.calmelin.oeg;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.io.InputStream;
import java.net.URL;

public class OEGActivity extends Activity implements TapjoyNotifier, TapjoyFeaturedAppNotifier, TapjoySpendPointsNotifier, TapjoyAwardPointsNotifier {

	private GLSurfaceView glSurfaceView = null;
	/**
	 * Set in onCreate; the static achievement and score helpers use it as the context for their
	 * failure toasts, so they depend on onCreate having run.
	 */
	public static OEGActivity instance = null;
	private GlRenderer glRenderer = null;
	private int width, height;
	/**
	 * Room for pointer ids 0 to 63 at two ints each, so buf has 128 slots; pointer id 3 keeps its
	 * x at index 6 and its y at index 7.
	 */
	private final int pointerCount = 64;
	private final int data_buffer_length = 2 * pointerCount;
	// last x/y per pointer id, stored as pairs
	private int buf[] = new int[data_buffer_length];
	public static Resources resources = null;
	private View adView;
	private LinearLayout adLinearLayout;
	private boolean update_text = false;
	
	 

	private String displayText = "";
	private String currency_name; 
	private int point_total;
	private boolean earnedPoints = false;
	private boolean update_display_ad = false;
	private RelativeLayout relativeLayout;
	private TextView pointsTextView; 
	
	IconView featuredAppIcon;
	/**
	 * Volatile because the icon thread in mUpdateResults can set it back to null while callbacks
	 * and initFeaturedApp read and write it on other threads.
	 */
	private volatile TapjoyFeaturedAppObject featuredApp; 
	/**
	 * Holds the app only after its icon has loaded; getFeaturedApp returns this one, and
	 * downloadFeaturedApp opens this one.
	 */
	TapjoyFeaturedAppObject actualFeaturedApp;

	
	// Create runnable that loads the featured app icon
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            Log.i("OEG","updateResultsInUi: "+displayText);

            // Null when nothing is pending, for example after clearFeaturedApp, and then the
            // thread does nothing.
            if(featuredApp != null)
            {
        		try{

        			// If fetching or setting the icon fails, setIconDrawable is not called and the
        			// app is dropped, so a later request can offer one again.
        			InputStream in = (InputStream) new URL(featuredApp.iconURL).getContent();
        			featuredAppIcon.setIconDrawable(in);
        			
        		}
        		catch(Exception e){
        			Log.w("OEG", "featured app icon not loaded", e);
        			featuredApp = null;
        		}


            }
            
            
         
        }
    };
	
	public OEGActivity()
	{
		Log.d("s->", "OEGActivity.OEGActivity");
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("s->", "OEGActivity.onCreate");
		
		// Connects to the ad and points service first; reloadFeaturedApp later reaches this
		// connection through getTapjoyConnectInstance.
		TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		
		resources = getResources();

		// set up the window
		instance = this;
		// Window features must be requested before any content view is added, so this comes before
		// the addContentView calls below.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		
		// create the surface
		glSurfaceView = new GLSurfaceView( this );
		// An existing controller is kept rather than replaced when the activity is created again.
		if ( OEG.baseController == null ) OEG.baseController = new BaseController();
		// create the renderer
		
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();

		glRenderer = new GlRenderer( OEG.baseController, width, height );
		glSurfaceView.setRenderer( glRenderer );

		addContentView( glSurfaceView, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
		
		
        featuredAppIcon = new IconView(this, width, height);
        // Added after the GL surface, so the icon overlay is drawn on top of the game view.
        addContentView(featuredAppIcon,  new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	
	// the next few call backs are for app control, actually handling open GL is
	// take care of in GlRenderer.java
	
	@Override
	protected void onResume() {
		
		super.onResume();
		Log.d("s->", "OEGActivity.onResume");
		
		// The renderer is resumed before the surface view restarts rendering; onPause stops the
		// renderer in the same order, before it pauses the view.
		glRenderer.onResume();
		glSurfaceView.onResume();		
		
		OpenFeint.onResume();	
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		Log.d("s->", "OEGActivity.onPause");
		
		glRenderer.onStop();
		glSurfaceView.onPause();
		
		OpenFeint.onPause();	
	}

	
	// the back key is consumed on press; on release the renderer decides whether to exit
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean result = false;
		if ( keyCode == KeyEvent.KEYCODE_BACK )	{
			Log.d( this.getClass().getName(), "back button pressed" );
			result = true;
		}
		else result = super.onKeyDown( keyCode, event );
		return result;
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ) {
		if ( keyCode == KeyEvent.KEYCODE_BACK )	{
			Log.d( this.getClass().getName(), "back button released" );
			// The process ends only when backReleased returns true; otherwise the release goes on
			// to the default handling.
			if ( glRenderer.backReleased() ) {
				System.exit(0);
			}
		}
		return super.onKeyUp( keyCode, event );
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event ){
		final int action = event.getAction();
		int x,y,pId,pointers;

		// The masked action picks the case. For pointer down and pointer up, the index of the
		// changing pointer comes from the pointer-index bits; for ACTION_DOWN and ACTION_UP those
		// bits are zero, so index 0 is read.
		switch( action & MotionEvent.ACTION_MASK ) {
		case MotionEvent.ACTION_DOWN:
			pId = event.getPointerId( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			x = (int)event.getX( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			y = (int)event.getY( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			glRenderer.touchesBegan( x, y );
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			pId = event.getPointerId( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			x = (int)event.getX( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			y = (int)event.getY( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			glRenderer.touchesBegan( x, y );
			break;
		case MotionEvent.ACTION_MOVE:
			int x2,y2;
			if ( buf != null ) {
				pointers = event.getPointerCount();
				// Each pointer's new position is compared with its stored one, and touchesMoved
				// gets the new x/y first and the old x/y second.
				for ( int k = 0; k < pointers; ++k ){
					pId = event.getPointerId(k);
					x = (int)event.getX( k );
					y = (int)event.getY( k );
					 // The stored values still come from the previous event, because buf is
					 // rewritten only after this switch.
					 x2 = buf[ pId << 1 ];
					 y2 = buf[ (pId << 1) | 1 ];
						if ( x != x2 || y != y2 ) {
							glRenderer.touchesMoved( x, y, x2, y2 );
						}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			pId = event.getPointerId( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			x = (int)event.getX( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			y = (int)event.getY( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			glRenderer.touchesEnded( x, y );
			break;
		case MotionEvent.ACTION_POINTER_UP:
			pId = event.getPointerId( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			x = (int)event.getX( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			y = (int)event.getY( (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT );
			glRenderer.touchesEnded( x, y );
			break;
      }
		
		// Records every current pointer's position by id after the switch, so the next ACTION_MOVE
		// compares against this event. If this ran before the switch, every stored position would
		// equal the new one and no move would ever be reported.
		if ( buf != null ) {
			final int pointerCount = event.getPointerCount();
			for ( int i = 0; i < pointerCount; i++ ) {
				pId = event.getPointerId( i );
				buf[ pId << 1 ] = (int)event.getX( i );
				buf[ (pId << 1) | 1 ] = (int)event.getY( i );
			}
			return true;
		}
		

		return true;
	}
	
	
	@Override
	public void onStop() 
	{ 
	    super.onStop();     
	    Log.d("s->", "OEGActivity.onStop");

	}
	
	@Override
	public void onDestroy()
	{		
	    super.onDestroy();    
	    Log.d("s->", "OEGActivity.onDestroy");    
	    
		OpenFeint.onExit();	    
	}
	
	 /**
	  * Promotes the pending app to the shown one only once the icon view reports an icon, and asks
	  * for a redraw. Until then it returns whichever app was shown before, possibly null.
	  */
	 TapjoyFeaturedAppObject initFeaturedApp() {
	        if (featuredApp != null && featuredAppIcon.isIcon()) {
	        	
	        	featuredAppIcon.postInvalidate();
	            actualFeaturedApp = featuredApp;
	        }
	        return actualFeaturedApp;
	    }
	 
	 TapjoyFeaturedAppObject getFeaturedApp() {
	        return actualFeaturedApp;
	    }

	 /**
	  * Opens the shown app's redirect URL through an ACTION_VIEW intent, and does nothing while no
	  * app is shown.
	  */
	 void downloadFeaturedApp()
	 {
	       if (actualFeaturedApp != null) {
	    	   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actualFeaturedApp.redirectURL));
	    	   startActivity(browserIntent);
	           }
	 }

	 /**
	  * Removing the icon and nulling both fields lets getFeaturedAppResponse accept a new app and
	  * lets reloadFeaturedApp request one again.
	  */
	 void clearFeaturedApp()
	 {
		 if(actualFeaturedApp != null)
		 {
			 featuredAppIcon.setIconDrawable(null);
			 featuredAppIcon.postInvalidate();
			 featuredApp = null;
			 actualFeaturedApp = null;
		 }
	 }
	 
	 /**
	  * Throttles requests. Starting at 100, the check first passes on the 252nd call; each pass
	  * resets the counter to 0 and the increment makes it 1, so the next pass comes on the 351st
	  * call after that. A request goes out only when no app is pending, but the counter resets
	  * either way.
	  */
	 private int featuredAppCounter = 100;
	 void reloadFeaturedApp()
	 {
		 if(featuredAppCounter > 350)
		{
	      if (featuredApp == null) {
	    	   TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(this);
            }
	      featuredAppCounter = 0;
		}
	      featuredAppCounter++;
	 }
	

    /**
     * Maps game achievement index 0 to 33 to an OpenFeint achievement id and unlocks it. Success
     * is ignored and a failure shows a toast; any other index leaves the id null.
     */
    static void awardAchieved( int awardID, boolean unlocked)
    {
    	String achievment_id = null;
    	
    	switch(awardID)
    	{
    	case 0:
    		achievment_id = "1508722";
    		break;
    	case 1:
    		achievment_id = "1508362";
    		break;
    	case 2:
    		achievment_id = "1508372";
    		break;   		
    	case 3:
    		achievment_id = "1508382";
    		break;
    	case 4:
    		achievment_id = "1508702";
    		break;   		
    	case 5:
    		achievment_id = "1508392";
    		break;
    	case 6:
    		achievment_id = "1508692";
    		break;   		
    	case 7:
    		achievment_id = "1508682";
    		break;
    	case 8:
    		achievment_id = "1508672";
    		break;
    	case 9:
    		achievment_id = "1508662";
    		break;   		
    	case 10:
    		achievment_id = "1508652";
    		break;
    	case 11:
    		achievment_id = "1508642";
    		break;   		
    	case 12:
    		achievment_id = "1508632";
    		break;
    	case 13:
    		achievment_id = "1508622";
    		break;   		
    	case 14:
    		achievment_id = "1508602";
    		break;
    	case 15:
    		achievment_id = "1508592";
    		break;   		
    	case 16:
    		achievment_id = "1508582";
    		break;
    	case 17:
    		achievment_id = "1508572";
    		break;   		
    	case 18:
    		achievment_id = "1508562";
    		break;
    	case 19:
    		achievment_id = "1508552";
    		break;   		
    	case 20:
    		achievment_id = "1508542";
    		break;
    	case 21:
    		achievment_id = "1508532";
    		break;   		
    	case 22:
    		achievment_id = "1508522";
    		break;
    	case 23:
    		achievment_id = "1508512";
    		break;   		
    	case 24:
    		achievment_id = "1508492";
    		break;
    	case 25:
    		achievment_id = "1508482";
    		break;
    	case 26:
    		achievment_id = "1508472";
    		break;
    	case 27:
    		achievment_id = "1508462";
    		break;   		
    	case 28:
    		achievment_id = "1508452";
    		break;
    	case 29:
    		achievment_id = "1508442";
    		break;
    	case 30:
    		achievment_id = "1508432";
    		break;
    	case 31:
    		achievment_id = "1508422";
    		break;
    	case 32:
    		achievment_id = "1508412";
    		break;
    	case 33:
    		achievment_id = "1508402";
    		break;   		    		     		    		    		    		    		    		    		   		    		    		    		
    	default:
    		achievment_id = null;
    		break;
    	}
    	
    	new Achievement(achievment_id).unlock(
    			new Achievement.UnlockCB() {
    				@Override public void onSuccess(boolean newUnlock) 
    				{
    				}

    				@Override public void onFailure(String exceptionMessage) {
    					Toast.makeText(OEGActivity.instance, "Error (" + exceptionMessage + ") unlocking achievement.", Toast.LENGTH_SHORT).show();
    				}
    			});    
}
   /**
    * Looks up the leaderboard for index 0 to 4 and submits the value truncated toward zero, so
    * 12.9 is posted as 12; any other index gives a null id.
    */
   static void updateScore( int LeaderboardID, double value )
   {
   	String leaderboardId = null;
   	
   	switch(LeaderboardID)
   	{
   	case 0:
   		leaderboardId = "1072807";
   		break;
   	case 1:
   		leaderboardId = "1072827";
   		break;
   	case 2:
   		leaderboardId = "1072847";
   		break;   		
   	case 3:
   		leaderboardId = "1072867";
   		break;
   	case 4:
   		leaderboardId = "1072887";
   		break;   		
   	
   	default:
    		leaderboardId = null;
    		break;
    	}

   	addToLeaderboard(leaderboardId, (long)value ); 	   	
   }


   /**
    * Same scheme as updateScore, with its own five leaderboards; the int value is widened to long
    * unchanged.
    */
   static void updateDistance( int LeaderboardID, int value )
   {
   	String leaderboardId = null;
   	
   	switch(LeaderboardID)
   	{
   	case 0:
   		leaderboardId = "1072797";
   		break;
   	case 1:
   		leaderboardId = "1072817";
   		break;
   	case 2:
   		leaderboardId = "1072837";
   		break;   		
   	case 3:
   		leaderboardId = "1072857";
   		break;
   	case 4:
   		leaderboardId = "1072877";
   		break;   		
   	default:
    		leaderboardId = null;
    		break;
    	}
   	addToLeaderboard(leaderboardId, value ); 	   	
   }   
   
   /**
    * Submits a single score to the given leaderboard. A new high score is not acted on, and a
    * failure shows a toast through the static instance.
    */
   private static void addToLeaderboard(String id, long value)
    {
        Score s = new Score(value, null);
        Leaderboard l = new Leaderboard(id);
        s.submitTo(l,
                new Score.SubmitToCB() {

                 @Override public void onSuccess(boolean newHighScore) {
                 }

                 @Override public void onFailure(String exceptionMessage) {
                     Toast.makeText(OEGActivity.instance, "Error (" + exceptionMessage + ") posting score.", Toast.LENGTH_SHORT).show();
                 }
             });
    }
	/**
	 * Takes delta out of the pending count, sets the stored points to the server total plus what
	 * is still pending, copies that into the controller and saves. With 10 pending and delta 4,
	 * pending becomes 6 and points become total + 6; delta 0 just adds back the unchanged pending.
	 * The method is synchronized, so two calls cannot interleave the read and write of pending.
	 */
	private synchronized void setEpicPoints(int Total, int delta)
	{
		GameData.setEpicPointsPending(GameData.getEpicPointsPending() - delta);
		int pending = GameData.getEpicPointsPending();
		GameData.setEpicPoints( Total + pending );
		OEG.baseController.epicPointsShow = GameData.getEpicPoints();
		
		GameData.save();
		
		
	}
	

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		Log.i("EASY_APP", "currencyName: " + currencyName);
		Log.i("EASY_APP", "pointTotal: " + pointTotal);
		currency_name = currencyName;
		point_total = pointTotal;
		update_text = true;
		if(earnedPoints)
		{
			displayText = "up " + displayText +"\n"+ currencyName + ": " + pointTotal;	
			earnedPoints = false;
		}
		else displayText = "up " + currencyName + ": " + pointTotal;
		
		setEpicPoints(pointTotal, 0);

		OEG.message = displayText;
	
	}
	
	@Override
	public void getUpdatePointsFailed(String error) {
		Log.i("EASY_APP", "getTapPoints error: " + error);
		update_text = true;
		displayText = "Unable to retrieve tap points from server.";
		OEG.message = displayText;
	}
	


	@Override
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredApp) {
		Log.i("EASY_APP", "Displaying Featured App..");
		// Later responses are ignored until clearFeaturedApp, or a failed icon load, sets featuredApp back to null.
		if(this.featuredApp == null)
		{
			this.featuredApp = featuredApp;
			// The app's name becomes the status text right away, before its icon is fetched.
			OEG.message = this.featuredApp.name;
		// load the featured app icon off the UI thread, as it comes over the network
			new Thread(mUpdateResults).start();
		}
	}

	@Override
	public void getFeaturedAppResponseFailed(String error) {
		Log.i("EASY_APP", "No Featured App to display: " + error);
		update_text = true;
		displayText = "No Featured App to display.";
		
			OEG.message = displayText;
	}
	
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal, int deltachange)
	{
		Log.i("EASY_APP", "currencyName: " + currencyName);
		Log.i("EASY_APP", "pointTotal: " + pointTotal);
		update_text = true;
		displayText = "sp " + currencyName + ": " + pointTotal;
		point_total = pointTotal;

		// The spend delta is negated before setEpicPoints, so a spend of 4 with 10 pending leaves
		// 14 pending; award responses below pass their delta unchanged.
		setEpicPoints(pointTotal, -deltachange);

		
		OEG.message = displayText;
	}
	
	@Override
	public void getSpendPointsResponseFailed(String error) {
		Log.i("EASY_APP", "spendTapPoints error: " + error);
		update_text = true;
		displayText = "Spend Tap Points: " + error;
		// Game data is saved on this failure too, without any change to the points.
		GameData.save();
		OEG.message = displayText;
	}
	
    @Override
    public void getAwardPointsResponse(String currencyName, int pointTotal, int deltachange)
    {
		update_text = true;
		displayText = "aw " + currencyName + ": " + pointTotal;
		point_total = pointTotal;

		// The award delta is subtracted from pending as it is; with 10 pending and 4 awarded, 6
		// remain and points become total + 6.
		setEpicPoints(pointTotal, deltachange);
		OEG.message = displayText;
    }
	
	@Override
	public void getAwardPointsResponseFailed(String error) {
		update_text = true;
		displayText = "Award Points: " + error;
		GameData.save();
		OEG.message = displayText;
	}	
    	
}//end of class
