/*
 * Connects native code to the Facebook SDK's login session, Graph requests and web dialogs through
 * static methods, and reports results back through the native M-prefixed callbacks. Before use,
 * callers must set mContext (cast to Activity throughout), mGLView and mUSE_FACEBOOK, then call
 * onCreate so mFB_Session exists, and forward onActivityResult and onResume from the activity.
 * Entry points guarded by mUSE_FACEBOOK do nothing when it is false. SDK work is posted to the UI
 * thread with runOnUiThread, and outcomes reach native code as Runnables passed to
 * mGLView.queueEvent, each carrying the caller's int delegate so native code can match an answer
 * to its call. The static session and the authentication-requested flag are the state shared
 * between calls.
 */
package com.velsavio.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request.Callback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MCFacebook {

	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that loads this
	 * class; it only delays the post-login Runnable by 500 ms.
	 */
	private static Handler mFacebookHandler = new Handler();
	/**
	 * The session read by the token, permission, logout and Graph request methods; it is null
	 * until onCreate runs and is replaced by a new Session on every authorize call.
	 */
	private static Session				mFB_Session = null;
	/**
	 * Set at the start of an authorize call and cleared when login success or failure is queued,
	 * so the open-request callback starts runAfterLogin only while a login is pending.
	 */
	private static boolean mFB_AuthenticationRequested = false;
	/**
	 * Must be an Activity, since it is cast to one for preferences, runOnUiThread, login requests
	 * and dialogs.
	 */
	static public Context 		mContext = null;
	/**
	 * Receives each Runnable that calls a native callback; the native functions are called only
	 * from inside those Runnables.
	 */
	static public QueueEvent 	mGLView = null;
	/**
	 * Used only by onResume to activate app-event logging.
	 */
	static public String		mFacebookAPP_ID = null;
	/**
	 * When true, login uses SUPPRESS_SSO instead of SSO_WITH_FALLBACK.
	 */
	static public boolean 		mFORCE_FB_WEB = false;
	/**
	 * Master switch checked by the guarded entry points; when false they return 0, an empty
	 * string, or nothing.
	 */
	static public boolean 		mUSE_FACEBOOK = false;

	/**
	 * Implemented in native code; the Failed variants receive a message, an error code and
	 * subcode, and the delegate from the original call.
	 */
	public static native void MfacebookLikeComplete();
	public static native void MfacebookShareComplete();
	public static native void MfacebookShareCanceled();
	public static native void MfacebookInviteComplete(int delegate);
	public static native void MfacebookInviteFailed(String message, int errorCode, int errorSubcode, int delegate);
	public static native void MfacebookLoginComplete(int delegate);
	public static native void MfacebookLoginFailed(String message, int errorCode, int errorSubcode, int delegate);
	public static native void MfacebookRequestComplete(int delegate, int data_len, byte[] data);
	public static native void MfacebookRequestFailed(String message, int errorCode, int errorSubcode, int delegate);
	
	/**
	 * Restores a cached session when there is one, otherwise creates an unopened session so that
	 * later calls find a non-null mFB_Session.
	 */
	public static void onCreate(Bundle savedInstanceState)
	{
		if (mUSE_FACEBOOK)
		{
			mFB_Session = Session.openActiveSessionFromCache(mContext);
			if (mFB_Session == null)
			{
				Log.i("cocojava", "FB: Cannot open session from cache");
				mFB_Session = new Session(mContext);
			}
		}
	}

	/**
	 * Lets the session finish a login that went through another activity; it depends on onCreate
	 * having set mFB_Session.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mUSE_FACEBOOK)
			mFB_Session.onActivityResult((Activity)mContext, requestCode, resultCode, data);
	}
	
	/**
	 * Activates app-event logging with mFacebookAPP_ID each time the activity resumes.
	 */
	public static void onResume()
	{
		if (mUSE_FACEBOOK)
		{
			AppEventsLogger.activateApp(mContext, mFacebookAPP_ID);
			Log.i("Facebook", "Tracked installation.");
		}
	}
	
	/**
	 * Returns an int (1 open, 0 otherwise) for the native side; it is 0 whenever the switch is
	 * off.
	 */
	public static int faceBook_isSessionValid()
	{
		if (!mUSE_FACEBOOK)
			return 0;
		if (mFB_Session.isOpened() == true)
			return 1;
		return 0;
	}
	
	public static String faceBook_getAccessToken()
	{
		if (!mUSE_FACEBOOK)
			return "";
		return mFB_Session.getAccessToken();
	}
	
	/**
	 * Clears the token from the session and its cache and unsets the active session; mFB_Session
	 * keeps the closed session, so faceBook_isSessionValid then returns 0.
	 */
	public static void faceBook_logout()
	{
		if (!mUSE_FACEBOOK)
			return;
		mFB_Session.closeAndClearTokenInformation();
		Session.setActiveSession(null);
	}
	
	/**
	 * The flag is cleared inside the queued Runnable, just before native code hears of the login.
	 */
	public static void facebookLoginSuccess(final int delegate) {
		mGLView.queueEvent(new Runnable() {
			public void run()
			{
				mFB_AuthenticationRequested = false;
				MfacebookLoginComplete(delegate);
			}
		});
	}
	
	/**
	 * Logs in and, once the session opens, reports completion to the same delegate.
	 */
	public static void faceBook_authorize(String permissions, final int delegate)
	{
		faceBook_authorizeAndRun(permissions, delegate, new Runnable() {
			public void run() {
				facebookLoginSuccess(delegate);
			}
		});
	}
	
	/**
	 * Takes one of two paths. If the preferences hold "access_token", that token opens the new
	 * session directly and runAfterLogin is posted 500 ms later whatever the outcome. Otherwise
	 * the comma-separated permissions become a read OpenRequest, and runAfterLogin runs only when
	 * the status callback sees an opened state while a login is pending. Both paths first replace
	 * mFB_Session with a new Session.
	 */
	public static void faceBook_authorizeAndRun(String permissions, final int delegate, final Runnable runAfterLogin)
	{
		if (!mUSE_FACEBOOK)
			return;
		mFB_AuthenticationRequested = true;
		
		mFB_Session = new Session(mContext);
		// getPreferences reads the activity's own private preferences file.
		SharedPreferences prefs = ((Activity)mContext).getPreferences(android.content.Context.MODE_PRIVATE);
		String access_token = prefs.getString("access_token", null);
		if (access_token == null)
		{
			// "email,user_birthday" gives ["email", "user_birthday"]; parts are not trimmed, so
			// "a, b" yields " b".
			final String[] permissionsArray = permissions.split(",");
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs later on the UI thread, so it rechecks that the shared session is
					// present and not already open.
					if (mFB_Session != null && mFB_Session.isOpened() == false) {
						final OpenRequest openRequest = new OpenRequest((Activity)mContext).setCallback(
				        		new StatusCallback() {
									@Override
									public void call(Session session, SessionState state, Exception exception) 
									{
										if (mFB_AuthenticationRequested && state.isOpened())
											mFacebookHandler.postDelayed(runAfterLogin, 500);
										if (exception != null)
										{
											mGLView.queueEvent(new Runnable() {
												public void run()
												{
													mFB_AuthenticationRequested = false;
													// Concatenating with "" turns a null exception
													// message into the text "null" instead of passing
													// null to native code.
													MfacebookLoginFailed(""+exception.getMessage(), 0, 0, delegate);
												}
											});
										}
									}
								});
						
						if (openRequest != null) {
							// Sets the default audience of anything published later through this
							// session.
							openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
							openRequest.setPermissions(Arrays.asList(permissionsArray));

							if (mFORCE_FB_WEB)
								openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
							else
								openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);

							// Starts the login, which may complete through onActivityResult;
							// making it the active session lets the upload and dialog methods,
							// which call Session.getActiveSession(), use it.
							mFB_Session.openForRead(openRequest);
							Session.setActiveSession(mFB_Session);
						}
					}
				}
			});
		}
		else
		{
			// The stored token is used once and cleared from the preferences
			Editor prefsEditor = prefs.edit();
			prefsEditor.putString("access_token", null);
			prefsEditor.commit();
			
			// Only the token string is known; the other four arguments are passed as null.
			final AccessToken accessToken = AccessToken.createFromExistingAccessToken(access_token, null , null , null , null);
			((Activity)mContext).runOnUiThread(new Runnable() {
				public void run() {
					StatusCallback sc = new StatusCallback() {
						public void call(Session session, SessionState state, Exception exception) {}
					};
					// The status callback is empty, so whether this open succeeds is not checked
					// before runAfterLogin is posted.
					mFB_Session.open(accessToken, sc);
					Session.setActiveSession(mFB_Session);
					mFacebookHandler.postDelayed(runAfterLogin, 500);
				}
			});
		}
	}
	
	/**
	 * Asks the open session for extra publish permissions; if the session is not open by the time
	 * the UI thread runs this, nothing happens and native code gets no callback.
	 */
	public static void faceBook_reauthorizeWithPublishPermissions(final String permissions, final int delegate)
	{
		if (!mUSE_FACEBOOK)
			return;
		
		final String[] permissionsArray = permissions.split(",");
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mFB_Session != null && mFB_Session.getState().isOpened() == true) {
					NewPermissionsRequest newPermissionsRequest = new NewPermissionsRequest((Activity)mContext, Arrays.asList(permissionsArray));
					
					// The callback answers this request alone: it takes itself off the session at the
					// first state change and reports either the completion or the failure.
					final StatusCallback callback = new StatusCallback() {
						@Override
						public void call(Session session, SessionState state, Exception exception) 
						{
							session.removeCallback(this);
							if (exception == null)
							{
								mGLView.queueEvent(new Runnable() {
									public void run()
									{
										if (faceBook_hasPermission("publish_actions") == 1)
										{
										}
										// Completion is reported whether or not publish_actions is
										// among the granted permissions.
										MfacebookLoginComplete(delegate);
									}
								});
							}
							
							if (exception != null)
							{
								mGLView.queueEvent(new Runnable() {
									public void run()
									{
										MfacebookLoginFailed(""+exception.getMessage(), 0, 0, delegate);
									}
								});
							}
						}
					};
					mFB_Session.addCallback(callback);
					
					try
					{
						// Exceptions thrown while requesting permissions are reported as a login
						// failure; no state change will answer the callback then, so it goes too.
						mFB_Session.requestNewPublishPermissions(newPermissionsRequest);
					} catch (final Exception exception)
					{
						mFB_Session.removeCallback(callback);
						mGLView.queueEvent(new Runnable() {
							public void run()
							{
								MfacebookLoginFailed(""+exception.getMessage(), 0, 0, delegate);
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Builds the Graph request callback shared by the request, upload and Open Graph methods. On
	 * success native code gets the response JSON as bytes; on error it gets the error type, code
	 * and subcode.
	 */
	public static Callback facebookRequestCallback(final int delegate)
	{
		return new Request.Callback() {
			public void onCompleted(Response response) {
				Log.i("FACEBOOK","facebookRequestHelper REQUEST COMPLETE " + response);
		        String data = "";
		        try {
			    	// Any exception here, including a response with no graph object, leaves data
			    	// as the empty string, so native code gets a length of 0.
			    	data = response.getGraphObject().getInnerJSONObject().toString();
		        } catch (Exception e) { } 
		        final String data_str = data;
		        Log.i("FACEBOOK", "Facebook: request: response: " + data_str);
				if (response.getError() == null) {
					mGLView.queueEvent(new Runnable() {
						public void run()
						{
							// The length is a byte count in the default charset, not a character
							// count: "é" in UTF-8 gives 2.
							MfacebookRequestComplete(delegate, data_str.getBytes().length, data_str.getBytes());
						}
					});
				} else {
					final int errorCode = response.getError().getErrorCode();
					final int errorSubcode = response.getError().getSubErrorCode();
					final String errorType = response.getError().getErrorType();
					mGLView.queueEvent(new Runnable() {
						public void run()
						{
							// The error type string is passed in the message slot.
							MfacebookRequestFailed(errorType, errorCode, errorSubcode, delegate);
						}
					});
				}
			}
		};
	}
	
	/**
	 * Sends a Graph request on mFB_Session with the shared callback; it has no mUSE_FACEBOOK
	 * check, so its callers guard it.
	 */
	public static void facebookRequestHelper(final String path, final Bundle params, final int delegate, final HttpMethod httpMethod)
	{
		Log.i("FACEBOOK","facebookRequestHelper " + path + " " + params);
		Callback c = facebookRequestCallback(delegate);
		final Request r;
		Log.i("FACEBOOK","facebookRequestHelper WITH params " + params);
		// params may be null, as the GET and DELETE callers pass.
		r = new Request(mFB_Session, path, params, httpMethod, c);   
		r.executeAsync();
	}

	/**
	 * The request id itself is the Graph path deleted with HTTP DELETE.
	 */
	public static void faceBook_deleteRequest(final String inRequestId, final int delegate)
	{
		if (!mUSE_FACEBOOK)
			return;
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				facebookRequestHelper(inRequestId, null, delegate, HttpMethod.DELETE);
			}
		});
	}
	
	public static void faceBook_request(final String graphPath, final int delegate)
	{
		if (!mUSE_FACEBOOK)
			return;
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				facebookRequestHelper(graphPath, null, delegate, HttpMethod.GET);
			}
		});
	}
	
	/**
	 * fields is sent unchanged as the "fields" parameter, e.g. "id,name".
	 */
	public static void faceBook_requestFields(final String graphPath, final String fields, final int delegate)
	{
		if (!mUSE_FACEBOOK)
			return;
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle params =	new Bundle();
				params.putString("fields", fields);
				facebookRequestHelper(graphPath, params, delegate, HttpMethod.GET);
			}
		});
	}
	
	/**
	 * byteData holds raw ARGB_8888 pixels, four bytes each, so a 2x2 image needs at least 16
	 * bytes. The bitmap is built before the switch check, and objParams is only logged. The image
	 * is uploaded to the active session's staging resources and the JSON response goes to native
	 * code.
	 */
	public static void facebook_postOpenGraphImage(final String objParams, final int delegate, byte[] byteData,
			final int imageWidth, int imageHeight) {
		Log.i("FACEBOOK", "facebook_postOpenGraphImage params: " + objParams + " delegate: " + delegate +
				" imageWidth: " + imageWidth + " imageHeight: " + imageHeight);

		final Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(byteData));

		if (!mUSE_FACEBOOK)
			return;
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
        		Callback c = facebookRequestCallback(delegate);
        		final Request imageRequest = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(),
        				bitmap, c);
	    		imageRequest.executeAsync();
			}
		});
	}
	
	public static void facebook_postOpenGraphImageWithPath(final String imagePath,
			final int delegate) {
		Log.i("FACEBOOK", "facebook_postOpenGraphImageWithPath: " + imagePath + " delegate: " + delegate);

		// decodeFile returns null when the file cannot be decoded.
		final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

		if (!mUSE_FACEBOOK)
			return;
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
        		Callback c = facebookRequestCallback(delegate);
        		final Request imageRequest = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(),
        				bitmap, c);
	    		imageRequest.executeAsync();
			}
		});
	}
	
	/**
	 * Reads objParams as a JSON object: "type" chooses the object type, "title" becomes the title,
	 * and "image" becomes the single image URL and is removed. Every other key, type and title
	 * included, is also copied as a data property, so {"type":"t","title":"x","score":5} gives
	 * properties type=t, title=x, score=5.
	 */
	public static void facebook_postOpenGraphObject(final String objParams, final String objPath, final int delegate)
	{
		Log.i("FACEBOOK", "facebook_postOpenGraphObject " + objParams + " " + objPath + " " + delegate);
		if (mUSE_FACEBOOK)
		{
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle params =	new Bundle();
					JSONObject json = null;
					// If objParams is not valid JSON, json stays null.
					try {json = new JSONObject(objParams);} catch (Exception e) {}
					Iterator<String> keys = json.keys();
					while (keys.hasNext())
					{
						String key = keys.next();
						String value = null;
						// getString converts numbers and booleans to text, so 5 becomes "5"; if it
						// throws, the key is stored with a null value.
						try {value = json.getString(key);} catch (Exception e) {}
						params.putString(key, value);
					}
					
					final OpenGraphObject graphObj = OpenGraphObject.Factory.createForPost(params.getString("type"));
					graphObj.setTitle(params.getString("title"));
					String imgUrl = params.getString("image");
					if (imgUrl != null)
					{
						graphObj.setImageUrls(Arrays.asList(imgUrl));
						params.remove("image");
					}
					Iterator<String> it = params.keySet().iterator();
					while (it.hasNext())
					{
						final String key = it.next();
						graphObj.getData().setProperty(key, params.getString(key));
					}
					
					Log.i("FACEBOOK", "graph object is " + graphObj);
					
	        		Callback c = facebookRequestCallback(delegate);
		    		final Request objectRequest = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), graphObj, c);
		    		objectRequest.executeAsync();
				}
			});
		}
	}
	
	/**
	 * Posts an action with one parameter named objKey holding objId; objKey "level" with objId
	 * "123" sends level=123 to actionPath.
	 */
	public static void facebook_postOpenGraphAction(final String objId, final String objKey, final String actionPath, final int delegate)
	{
		if (mUSE_FACEBOOK)
		{
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("FACEBOOK", "graph object id and key " + objId + " " + objKey + " actionPath " + actionPath);
					Bundle params =	new Bundle();
					params.putString(objKey, objId);
					facebookRequestHelper(actionPath, params, delegate, HttpMethod.POST);
				}
			});
		}
	}
	
	public static void faceBook_invite(String title, String text, String to)
	{
		// Packs the arguments into the key#value format of faceBook_requestsDialog with delegate
		// 0; a '#' inside text or title shifts the pairs.
		faceBook_requestsDialog("message#"+text+"#"+"title#"+title+"#to#"+to, 0);
	}
	
	/**
	 * parameters alternate key and value around '#'. The loop runs length/2 times, so an unpaired
	 * last item is dropped: "message#hi#to" gives only message=hi.
	 */
	public static void faceBook_requestsDialog(String parameters, final int delegate)
	{
		if (!mUSE_FACEBOOK)
			return;
		Log.i("FACEBOOK", "faceBook_requestsDialog");
		final Bundle parBundle = new Bundle();
		String[] individualItems = parameters.split("#");
		for (int i = 0; i < individualItems.length/2; i++)
		{
			parBundle.putString(individualItems[i*2], individualItems[(i*2)+1]);
		}
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				parBundle.putString("frictionless", "1");
				WebDialog requestsDialog = (
					    new WebDialog.RequestsDialogBuilder((Activity)mContext,
					        Session.getActiveSession(),
					        parBundle))
					        .setOnCompleteListener(new OnCompleteListener() {
					            @Override
					            public void onComplete(Bundle values,FacebookException error) {
					        		// Any error, cancellation included, is reported with the
					        		// message "cancel"; success needs a "request" id in the
					        		// returned values, and without one the dialog counts as not
					        		// sent.
					        		if (error != null) {
					        			mGLView.queueEvent(new Runnable() {
									        public void run()
									        {
							        	        MfacebookInviteFailed("cancel", 0, 0, delegate);
									        }
								        });
					        		} else {
					                    final String requestId = values.getString("request");
					                    
					                    if (requestId != null) {
					        			mGLView.queueEvent(new Runnable() {
									        public void run()
									        {
							        	        MfacebookInviteComplete(delegate);
									        }
								        });
					                    } else {
		        			mGLView.queueEvent(new Runnable() {
						        public void run()
						        {
				        	        MfacebookInviteFailed("cancel", 0, 0, delegate);
						        }
					        });
					                    }
					        		}
					            }       
					        })
					        .build();
				requestsDialog.show();
			}
		});
	}
	/**
	 * Null or empty arguments are left out of the dialog parameters; the completion listener is
	 * empty, so native code gets no result.
	 */
	public static void faceBook_feedDialog(final String name, final String caption, final String description,	final String link, final String picture)
	{
		if (!mUSE_FACEBOOK)
			return;
		Log.i("FACEBOOK", "faceBook_feedDialog");
		final Bundle parBundle = new Bundle();
		if (name != null && !name.isEmpty()){parBundle.putString("name", name);}
		if (caption != null && !caption.isEmpty()){parBundle.putString("caption", caption);}
		if (description != null && !description.isEmpty()){parBundle.putString("description", description);}
		if (link != null && !link.isEmpty()){parBundle.putString("link", link);}
		if (picture != null && !picture.isEmpty()){parBundle.putString("picture", picture);}
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				parBundle.putString("frictionless", "1");
				WebDialog feedDialog = (
					    new WebDialog.FeedDialogBuilder((Activity)mContext,
					        Session.getActiveSession(),
					        parBundle))
					        .setOnCompleteListener(new OnCompleteListener() {
					            @Override
					            public void onComplete(Bundle values,FacebookException error) {
					            }       
					        })
				        .build();
				feedDialog.show();
			}
		});
	}
	
	/**
	 * Exact string match against the session's granted permissions; 1 if present, otherwise 0, and
	 * 0 whenever the switch is off.
	 */
	public static int faceBook_hasPermission(String permission){
		int ret = 0;
		if (!mUSE_FACEBOOK)
			return ret;
		List<String> permissions = mFB_Session.getPermissions();
		if (permissions.contains(permission))
			ret = 1;
		return ret;
	}
	
	/**
	 * Logs in with the fixed read permissions "email,user_birthday", then reports login success
	 * and opens the dialog once the session is ready.
	 */
	public static void faceBook_dialogWithLogin(final String action, final String parameters, final int delegate)
	{
		faceBook_authorizeAndRun("email,user_birthday", delegate, new Runnable() {
			public void run() {
				facebookLoginSuccess(delegate);
				faceBook_dialog(action, parameters);
			}
		});
	}
	
	/**
	 * Parses parameters in the same key#value format as faceBook_requestsDialog and builds the
	 * dialog on mFB_Session rather than the active session. A returned "post_id" or "request"
	 * counts as completion; cancellation, other errors and results without either id all go to
	 * MfacebookShareCanceled.
	 */
	public static void faceBook_dialog(final String action, String parameters)
	{
		if (!mUSE_FACEBOOK)
			return;
		Log.i("FACEBOOK", "faceBook_dialog");
		final Bundle parBundle = new Bundle();
		String[] individualItems = parameters.split("#");
		for (int i = 0; i < individualItems.length/2; i++)
		{
			parBundle.putString(individualItems[i*2], individualItems[(i*2)+1]);
		}
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebDialog dialog = (
				    new WebDialog.Builder((Activity)mContext, mFB_Session, action, parBundle))
				    .setOnCompleteListener(new OnCompleteListener() {

				        @Override
				        public void onComplete(Bundle values,
				            FacebookException error) {
							boolean didComplete = false;
							if (error == null) {
						            final String postId = values.getString("post_id");
						            final String request = values.getString("request");
						            if (postId != null || request != null) {
						    			didComplete = true;
						            } else {
						            	didComplete = false;
						            }
							} else if (error instanceof FacebookOperationCanceledException) {
						            didComplete = false;
						    } else  {
						    	didComplete = false;
						    }
							
							if (didComplete) {
			        			mGLView.queueEvent(new Runnable() {
									public void run()
									{
										MfacebookShareComplete();
									}
								});
							} else {
			        			mGLView.queueEvent(new Runnable() {
									public void run()
									{
										MfacebookShareCanceled();
									}
								});
							}
				        }}).build();
				dialog.show();
			}
		});
	};
	
	/**
	 * Sink for the Runnables that call native callbacks; the implementation set in mGLView decides
	 * which thread runs them.
	 */
	public interface QueueEvent
	{
		public void queueEvent(Runnable event);
	}
}
