/*
 * Manages one video cell of the player layout. It binds the cell's views (video container, add
 * button, progress bar, title, quality label, PTZ panel), sends clicks and double clicks to a
 * ScreenClickListener, and holds a GLSurfaceView while playing. play moves a surface into the cell
 * and hides the add button; reset and closePlay take it out and bring back the idle look. The
 * measured size of the video container is stored on every global layout pass. Two-finger scroll
 * events from VideoLayoutFrameLayout are turned into per-player coordinates through the
 * DevicePlayer that owns the surface.
 */
package com.vallenix.smartcam.view.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.utils.LogUtil;

import java.util.Iterator;
import java.util.Map;

public class PlayerScreen implements VideoLayoutFrameLayout.DoubleScrollEventListener{
    
    private final static String  TAG="Screen";
    
    /**
     * Layout size codes held in type; this class only stores them and hands them back.
     */
    public final static int ONE_SCREEN_SIZE = 0 ;
    
    public final static int TWO_SCREEN_SIZE = 1 ;
    
    public final static int THR_SCREEN_SIZE = 2 ;
    
    public final static int FOUR_SCREEN_SIZE = 3 ;
    
    
    
    private LinearLayout screen;
    
    private ImageView addActionImg;
    
    private ProgressBar loadingBar;
    
    private TextView videoTitle;
    
    private ImageView recordStatusImg;
    
    private TextView videoQuality;
    
    private int type = ONE_SCREEN_SIZE;
    
    /**
     * Separate from id, with its own getter and setter; neither is read inside this class.
     */
    private int ID;
    
    private View ptzLayout;
    
    public void setAddActionImgResource(int drawableId){
        addActionImg.setImageResource(drawableId);
    }
    
    private ScreenClickListener listener;
    
    private VideoLayoutFrameLayout videoLayout;
    
    private int id;
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public void showPtz(boolean show) {
        ptzLayout.setVisibility((show ? View.VISIBLE : View.GONE));
        
    }

    public boolean ptzIsShowing() {
        return (ptzLayout.getVisibility() == View.VISIBLE);
    }
    
    public void showBDHD(boolean show) {
        videoQuality.setVisibility((show ? View.VISIBLE : View.GONE));
    }
    
    /**
     * The view must be a LinearLayout that contains all the looked-up ids. The cast and the calls
     * below throw if it is not. Of the two video containers, video_layout is hidden and
     * video_layout1 is the one used.
     */
    private void init(View view){
        
        if (view != null) {
            WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            mPhoneScreenWidth = dm.widthPixels;
            
            screen = (LinearLayout) view;
            
            ptzLayout = view.findViewById(R.id.ptz_layout);

            videoLayout = (VideoLayoutFrameLayout) view.findViewById(R.id.video_layout1);
            view.findViewById(R.id.video_layout).setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            
            addActionImg = (ImageView) view.findViewById(R.id.add_video_img);
            
            loadingBar = (ProgressBar) view.findViewById(R.id.videoprogress);
            
            videoTitle = (TextView) view.findViewById(R.id.video_item_title);
            
            recordStatusImg = (ImageView) view.findViewById(R.id.play_status_img);
            
            videoQuality = (TextView) view.findViewById(R.id.video_quality);
            
            // Registered for as long as the view lives, so width and height follow every layout
            // change. They stay 0 until the first layout pass.
            ViewTreeObserver viewObs = videoLayout.getViewTreeObserver();
            viewObs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    
                    width = videoLayout.getMeasuredWidth();
                    height = videoLayout.getMeasuredHeight();
                    
                }
            });
            
            addActionImg.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    LogUtil.debugLog(TAG+"addimg click");
                        if (listener != null) {
                            listener.addImgClickListener(PlayerScreen.this);
                        }
                }
            });
            
            videoLayout.setDoubleScrollEventListener(this);
            // Every click first reports the cell as chosen. If it comes within 250 ms of the
            // previous click, it also reports a double click. Example: clicks at 1000 and 1200 ms
            // give a gap of 200, which counts as a double click. A third click at 1500 is compared
            // with 1200, a gap of 300, so it does not.
            videoLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    LogUtil.debugLog(TAG+"video click");
                    if (listener != null) {
                        listener.chooseScreenListener(PlayerScreen.this);
                    }
                    long time = System.currentTimeMillis();
                    if (time - doubleClickTime < (250)) {
                        if (listener != null) {
                            listener.screenDoubleClickListener(PlayerScreen.this);
                        }
                    }
                    doubleClickTime = time;
                }
            });
        }

        
    }
    
    /**
     * Stream codes 0 to 2 all set an empty label; any other value leaves the text as it was. reset
     * uses 2.
     */
    public void setStreamText(int stream){
        switch (stream) {
        case 0:
        	videoQuality.setText("");
        	break;
        	
        case 1:
        	videoQuality.setText("");
        	break;
        	
        case 2:
        	videoQuality.setText("");
        	break;
        	
        }
    }
    
    
    
    /**
     * Shared by the click listeners from init and from setClick. It starts at 0, so the first
     * click is never seen as a double click.
     */
    private long doubleClickTime = 0;
    
    public static interface ScreenClickListener{
        
        public void addImgClickListener(PlayerScreen screen);
        
        public void scale(int oldScaleX,int offsetY );
        
        public void chooseScreenListener(PlayerScreen screen);
        
        public void screenDoubleClickListener(PlayerScreen screen);
        
        public void directChangeStream(int stream);
    }
    
    /**
     * A null listener is ignored, so this cannot clear a listener that is already set.
     */
    public void setScreenClickListener(ScreenClickListener listener){
        
        LogUtil.debugLog(TAG+"setclick");
        
        if (listener != null) {
            this.listener = listener;
        }
    }
    
    /**
     * Replaces the listeners set in init with the same behaviour, except that the double-click
     * window is 350 ms instead of 250.
     */
    public void setClick(){
        addActionImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LogUtil.debugLog(TAG+"addimg click");
                    if (listener != null) {
                        listener.addImgClickListener(PlayerScreen.this);
                    }
            }
        });
        
        videoLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LogUtil.debugLog(TAG+"video click");
                if (listener != null) {
                    listener.chooseScreenListener(PlayerScreen.this);
                }
                long time = System.currentTimeMillis();
                if (time - doubleClickTime < (350)) {
                    if (listener != null) {
                        listener.screenDoubleClickListener(PlayerScreen.this);
                    }
                }
                doubleClickTime = time;
            }
        });
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public LinearLayout getScreen() {
        return screen;
    }

    public VideoLayoutFrameLayout getVideoLayout() {
        return videoLayout;
    }

    public ImageView getAddActionImg() {
        return addActionImg;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    public TextView getVideoTitle() {
        return videoTitle;
    }

    public ImageView getRecordStatusImg() {
        return recordStatusImg;
    }

    /**
     * With a null view nothing is set up and devicePlayer stays null, so every method that touches
     * a view or the player will throw NullPointerException.
     */
    public PlayerScreen(View view,DevicePlayer player) {
        if (view != null) {
            init(view);
            devicePlayer = player;
        }
    }
    
    
    public void showChooseShape(boolean isChoose){
    }
    
    /**
     * A View can have only one parent, and addView throws if it already has one. The surface is
     * therefore taken out of its old container first, and removeAllViews also removes any other
     * children of that container.
     */
    public void play(GLSurfaceView view){
        if (view != null) {
            
            addActionImg.setVisibility(View.GONE);
            
            if (videoLayout.getChildCount() > 0) {
                videoLayout.removeAllViews();
            }
            System.out.println("#######create ...........................");
            ViewGroup vg=((ViewGroup)view.getParent());
            if(vg!=null){
                vg.removeAllViews();
            }
            
            videoLayout.addView(view);
            this.glView = view;
        }

    }
    
    public void closePlay(){
        reset();
    }
    
    public void setTitle(String title){
        videoTitle.setText(title);
    }
    
    /**
     * Showing the spinner hides the add button, but hiding the spinner does not bring the button
     * back; reset does that.
     */
    public void showLoadingBar(boolean show){
        if (show) {
            loadingBar.setVisibility(View.VISIBLE);
            addActionImg.setVisibility(View.GONE);
        }else{
            loadingBar.setVisibility(View.GONE);
        }
        
    }
    
    public void showRecordingImg(boolean isShow){
    }

    private int mPhoneScreenWidth;
    
    private DevicePlayer devicePlayer;
    
    private int width;
    
    private int height;
    
    private GLSurfaceView glView;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public GLSurfaceView getGlView() {
        return glView;
    }

    /**
     * Back to idle: the surface is removed, the add button shown, the spinner hidden, and the PTZ
     * panel and quality label cleared. glView is set to null, so doubleScroll ignores events until
     * play is called again.
     */
    public void reset(){
        if (videoLayout.getChildCount() > 0) {
            videoLayout.removeAllViews();
        }
        addActionImg.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        glView = null;
        showPtz(false);
        setStreamText(2);
    }
    
    /**
     * Finds the player ID by looking up this cell's surface, by identity, in
     * devicePlayer.getViews(). Each offset becomes scale divided by the configured video size,
     * times the offset, truncated to int. Example: scaleX 2.0, config width 1000 and offsetX 300
     * give 0.6, passed on as 0. width and height are passed on as they are.
     */
    @Override
    public void doubleScroll(float scaleX, float scaleY,int offsetX,int offsetY,int width,int height) {
    	
    	if (glView != null) {
    		Map<Integer, GLSurfaceView> res = devicePlayer.getViews();
    		if (res != null) {
    			Iterator<Map.Entry<Integer, GLSurfaceView>> iterator = res.entrySet().iterator();
    			while (iterator.hasNext()) {
    				Map.Entry<Integer, GLSurfaceView> e = iterator.next();
    				if (e.getValue() == glView) {
    					int ID = e.getKey();
    					devicePlayer.changedScreenXY(ID, (int) (scaleX / (devicePlayer.getConfig(ID).getWidth()) * offsetX),
    							(int) (scaleY / (devicePlayer.getConfig(ID).getHeight()) * offsetY),
    							width, height);
    					break;
					}
				}

			}
		}
    }
    
}
