/*
 * Owns one process-wide newsfeed and the board dialog that shows it, all held in static fields
 * that init fills. The constructor creates the Newsfeed, schedules its first update two seconds
 * later, and only then marks the feed enabled, so every NF_ entry point does nothing until init
 * has run. Each show method checks a message count on the caller's thread. It then queues the
 * dialog swap on the UI thread and the native appear callbacks on the GL thread. Dismissal follows
 * the same pattern with the disappear callbacks.
 */
package com.velsavio.newsfeed;

import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;

public class NewsfeedManager
{

        /**
         * Guards every NF_ method. It becomes true only at the end of the constructor, after
         * activity and mCurrentNewsfeed are assigned.
         */
        private static boolean newsfeedEnabled = false;
        // This is the current newsfeed dialog
        private static NewsfeedDialog mCurrentNewsfeedDialog = null;
        private static Newsfeed mCurrentNewsfeed = null;
        private static VelsavioAndroidActivity activity = null;
        private static NewsfeedManager instance = null;
               
        // This is the constructor
        public NewsfeedManager(VelsavioAndroidActivity activity, String deviceID, String apnToken)
        {
            NewsfeedManager.activity = activity;
            
            mCurrentNewsfeed = new Newsfeed(activity, deviceID, apnToken);
           
            // Fetch the newsfeed after a short delay
            final Handler handler = new Handler();
            // A Handler built with no Looper binds to the calling thread's Looper, so the
            // constructor must run on a thread that has one, and update later runs on that same
            // thread.
            handler.postDelayed(new Runnable()
            {
			@Override
                public void run()
                {
            		mCurrentNewsfeed.update();
                }
            }, 2000);
            
            newsfeedEnabled = true;
        }
        
        public static void init(VelsavioAndroidActivity activity, String deviceID, String apnToken)
        {
        	// Each call builds a new manager, which replaces the static activity and newsfeed and
        	// schedules another delayed update; the current dialog reference is left as it is.
        	instance = new NewsfeedManager(activity, deviceID, apnToken);
        }
        
        /**
         * Returns 1 when the board was queued for display, and 0 when the feed is disabled or has
         * no messages. The count is read at call time and is not checked again when the UI task
         * runs.
         */
        public static int NF_showBoard()
        {
	    int returnValue = 0;
            if (newsfeedEnabled && mCurrentNewsfeed.messagesNum >= 1)
            {
				activity.queueEvent(ThreadingContext.UiThread, new Runnable()
				{
					@Override
					public void run()
					{
		                        Log.i("cocojava", "Show NewsfeedDialog Non-urgent");

		                        mCurrentNewsfeed.mIsVisible = true;

		                        RelativeLayout layout = activity.getMainLayout();
		                        // Without a layout there is nowhere to show the board.
		                        if (layout != null)
		                        {
		                            // Taking the current dialog out before adding a fresh one
		                            // means repeated calls replace the board instead of putting a
		                            // second copy in the layout.
		                            layout.removeView(mCurrentNewsfeedDialog);

		                            mCurrentNewsfeedDialog = new NewsfeedDialog(activity, mCurrentNewsfeed, false);
		                            layout.addView(mCurrentNewsfeedDialog);
		                        }
					}
				});
				
				activity.queueEvent(ThreadingContext.GlThread, new Runnable()
				{
					@Override
					public void run()
					{
						// Native code is told that the board is appearing and then that it has
						// appeared, both on the GL thread.
						NewsfeedManager.NFcallBoardWillAppear();
						NewsfeedManager.NFcallBoardDidAppear();
					}
				});
				
                        returnValue = 1;
            }
            return returnValue;
        }

        /**
         * Follows the same flow as NF_showBoard, but it is gated on the urgent count, stops the
         * urgent timer before display and builds the dialog in urgent mode.
         */
        public static int NF_showUrgentBoard()
        {				
			int returnValue = 0;
            if (newsfeedEnabled && mCurrentNewsfeed.messagesNumUrgent >= 1)
            {
				activity.queueEvent(ThreadingContext.UiThread, new Runnable()
				{
					@Override
					public void run()
					{
		                // Remove any timer that might still be running before we show the dialog.
		                if (mCurrentNewsfeed.messagesNumUrgent < 1)
		                {
		                    mCurrentNewsfeed.removeUrgentTimer();
		                }

		                Log.i("cocojava", "Show NewsfeedDialog Urgent");

		                mCurrentNewsfeed.mIsVisible = true;

		                // No need to send repeated requests anymore.
		                mCurrentNewsfeed.removeUrgentTimer();

		                RelativeLayout layout = activity.getMainLayout();
		                if (layout != null)
		                {
		                    layout.removeView(mCurrentNewsfeedDialog);

		                    // The third argument true selects the urgent variant; NF_showBoard
		                    // passes false.
		                    mCurrentNewsfeedDialog = new NewsfeedDialog(activity, mCurrentNewsfeed, true);
		                    layout.addView(mCurrentNewsfeedDialog);
		                }
					}
				});
				
				activity.queueEvent(ThreadingContext.GlThread, new Runnable()
				{
					@Override
					public void run()
					{
						NewsfeedManager.NFcallBoardWillAppear();
						NewsfeedManager.NFcallBoardDidAppear();
					}
				});
				
                        returnValue = 1;
            }

            return returnValue;
        }

        public static void NF_dismissBoard()
        {
            // Dismissal needs an existing dialog, and the UI task clears the reference, so a later
            // dismiss, once that task has run, does nothing.
            if (newsfeedEnabled && mCurrentNewsfeedDialog != null)
            {
				activity.queueEvent(ThreadingContext.UiThread, new Runnable()
				{
					@Override
					public void run()
					{
		                mCurrentNewsfeed.mIsVisible = false;

		                RelativeLayout layout = activity.getMainLayout();
		                layout.removeView(mCurrentNewsfeedDialog);
		                mCurrentNewsfeedDialog = null;
					}
				});
				
				activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
		            @Override
		            public void run() {
		            	NewsfeedManager.NFcallBoardWillDisappear();
		            	NewsfeedManager.NFcallBoardDidDisappear();
		            }
		        });
            }
        }

        public static void NF_setSandBox(final int sandBoxMode)
        {
            if(newsfeedEnabled && mCurrentNewsfeed != null)
            {

                    activity.queueEvent(ThreadingContext.UiThread, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Any nonzero mode enables the sandbox, so 1 and 2 both pass true and
                            // only 0 passes false.
                            if(sandBoxMode != 0)
                            {
                                mCurrentNewsfeed.setSandBoxMode(true);
                            }
                            else
                            {
                                mCurrentNewsfeed.setSandBoxMode(false);
                            }
                        }
                    });
            }
        }

        public static void NF_setShowBadge(final int showBadge)
        {
        	// The argument is ignored and the call only logs.
        	Log.i("cocojava", "NF_setShowBadge: deprecated method");
        }

        /**
         * These are declared native, so their bodies live in the app's native library and are
         * reached through JNI.
         */
        protected static native void NFcallNrOfMessagesChanged(int count);
        protected static native void NFcallNrOfUnreadMessagesChanged(int count);
        protected static native int NFcallShouldShowUrgentMessage();
        protected static native void NFcallAvailabilityChanged(int available);
        
        /**
         * Within this class the four board callbacks are always fired in will-then-did pairs from
         * GL-thread tasks.
         */
        protected static native void NFcallBoardWillAppear();
        protected static native void NFcallBoardDidAppear();
        protected static native void NFcallBoardWillDisappear();
        protected static native void NFcallBoardDidDisappear();
}
