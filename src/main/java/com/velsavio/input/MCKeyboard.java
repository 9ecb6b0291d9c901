/*
 * Runs one EditText that stands in for the game's soft-keyboard input, either as a 1x1 hidden
 * field or on screen, and connects it to native code running on the GL thread. init builds the
 * field once, wires its Back-key, text-change and editor-action listeners, and adds it to the
 * activity's main layout. Most later static calls hand their widget work to the UI thread through
 * activity.queueEvent. Each text change sends the whole current text to MkeyboardInputResponse,
 * and an editor action sends the final text to MkeyboardInputClosed, both on the GL thread. Most
 * option flags are read only while init first builds the field, so set them before that call;
 * mKEYBOARD_OVERRIDE_VISIBILITY is also checked each time the field would be hidden.
 */
package com.velsavio.input;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;

public class MCKeyboard extends AbstractActivityListener {

    static public boolean mSHOW_KEYBOARD_INPUT = false; // option to show input field on game screen or hidden somewhere (so invisible) in the layout, showing only the keyboard.
    static public boolean mKEYBOARD_INPUT_SINGLE_LINE = false; // force single line input.
    static public boolean mKEYBOARD_INPUT_HIDE = true; // force hidden input by shrinking the input field to 1x1.
    static public boolean mKEYBOARD_OVERRIDE_VISIBILITY = false; // don't hide the input field automatically.
    /**
     * When false, init adds IME_FLAG_NO_EXTRACT_UI to the IME options; like most flags here, it is
     * read only while the field is being built.
     */
    static public boolean mKEYBOARD_FULLSCREEN = true;
    static public boolean mKEYBOARD_CUSTOM_BACKGROUND = false; // use the "roundsquare" drawable as input background.


    /**
     * A no-argument Handler binds to the Looper of the thread that loads this class; only
     * setKeyboardInputVisibleDelayed posts through it.
     */
    private static Handler mKeyboardHandler = new Handler();
    /**
     * The one field every method works on; it and activity are dereferenced without checks, so
     * init must run before any other static call.
     */
    private static EditText mEditText = null;

    private static final String TAG = MCKeyboard.class.getSimpleName();

    /**
     * Only the first init sets instance and activity, so all queued work targets the first
     * activity even if init is later called with another.
     */
    private static MCKeyboard instance = null;
    private static VelsavioAndroidActivity activity = null;

    // private constructor
    private MCKeyboard() {
    }

    /**
     * Calling init again reuses the existing instance and field, but it still registers the
     * listener with the activity passed in on that call.
     */
    public static void init(VelsavioAndroidActivity activityIn) {
        if (instance == null) {
            instance = new MCKeyboard();
            activity = activityIn;
        }

        if (mEditText == null) {
            // A subclass is needed because onKeyPreIme sees Back before the IME uses it to close
            // itself.
            mEditText = new EditText(activity) {

                // this catches the back button when the keyboard inout is showing
                @Override
                public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                    // Back hides the keyboard and is consumed; every other key goes on to the IME
                    // and the field.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // hide user confirmation
                        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(this.getWindowToken(), 0);
                        // Closing with Back never calls MkeyboardInputClosed, so native code gets
                        // no final text this way; only the editor-action listener sends it.
                        if(!mKEYBOARD_OVERRIDE_VISIBILITY) {
                            mEditText.setVisibility(View.INVISIBLE);
                        }
                        return true;
                    }
                    return super.onKeyPreIme(keyCode, event);
                }
            };

            //set invisible positing
            if (mKEYBOARD_INPUT_HIDE) {
                // One pixel by one pixel lets the field hold focus and take IME input while it
                // takes up almost no screen.
                mEditText.setLayoutParams(new RelativeLayout.LayoutParams(1,1));
            }

            // prepare ime options
            mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // monitor edit text changes and call native with changes
            mEditText.addTextChangedListener(new TextWatcher() {

                // Sends the whole current text, not the delta, as it stands at this edit; it is
                // read here on the UI thread, not later on the GL thread.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    final String text = s.toString();
                    // Typing "a" and then "b" queues two calls with "a" and then "ab"; setText in
                    // the show methods also fires this, so native code receives the default text
                    // as well.
                    activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
                        @Override
                        public void run() {
                            MkeyboardInputResponse(text);
                        }
                    });
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }

            });

            // monitor ime actions and hide user confirmation
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done, Next, or an Enter key event closes the field and the keyboard; any
                    // other action skips that but still falls through and sends the final text.
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            || actionId == EditorInfo.IME_ACTION_NEXT) {
                        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
                            @Override
                            public void run() {
                                if(!mKEYBOARD_OVERRIDE_VISIBILITY) {
                                    mEditText.setVisibility(View.INVISIBLE);
                                }

                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                            }
                        });
                    }

                    // The text is read now, on the UI thread, so the GL thread receives it as it
                    // was when the action fired.
                    final String text = mEditText.getText().toString();
                    activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
                        @Override
                        public void run() {

                            MkeyboardInputClosed(text);
                        }
                    });

                    // Returning false tells the framework the action was not consumed, so the
                    // default handling for it also runs.
                    return false;
                }

            });


            mEditText.setWidth(2000);

            // The field starts invisible; keyboardInput_Show, the max-length variant or
            // setKeyboardInputVisible makes it visible.
            if(!mKEYBOARD_OVERRIDE_VISIBILITY) {
                mEditText.setVisibility(View.INVISIBLE);
            }

            // When shown, the field goes straight into the main layout; otherwise it is wrapped in
            // its own wrap-content RelativeLayout first.
            if (mSHOW_KEYBOARD_INPUT) {
                activityIn.getMainLayout().addView(mEditText);
            } else {
                // The single-line flag takes effect only in this branch at init;
                // setKeyboardInputSingleLine can still apply it later in either case.
                if (mKEYBOARD_INPUT_SINGLE_LINE == true)
                    mEditText.setMaxLines(1);

                {
                    {
                        RelativeLayout hideEditText = new RelativeLayout(activityIn);

                        RelativeLayout.LayoutParams hideEditTextParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        hideEditText.setLayoutParams(hideEditTextParams);
                        hideEditText.addView(mEditText);

                        activityIn.getMainLayout().addView(hideEditText);
                    }
                }

            }
            // disable the fullscreen (extract UI) keyboard
            if (!mKEYBOARD_FULLSCREEN) {
                // This replaces the earlier options with Done plus the no-extract flag, combined
                // by OR.
                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            }

            mEditText.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                }
            });

            if(mKEYBOARD_CUSTOM_BACKGROUND) {
                // getIdentifier returns 0 if no drawable named "roundsquare" exists, and
                // getDrawable(0) then throws Resources.NotFoundException.
                int resourceIdInputBackground = activityIn.getResources().getIdentifier("roundsquare", "drawable", activityIn.getPackageName());
                mEditText.setBackgroundDrawable(activityIn.getResources().getDrawable(resourceIdInputBackground));
            }

        }

        // Registering the listener is what lets onPause below hide the keyboard when the activity
        // pauses.
        activityIn.addListener(instance);
    }

    /**
     * Returns null until init has run.
     */
    public static MCKeyboard getInstance() {
        return instance;
    }

    // SHOWS KEYBOARD WITH DEFAULT VALUE
    public static void keyboardInput_Show(final String text) {

        // setText fires the text watcher, so native code receives the default text as a response
        // before the user types.
        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {
                mEditText.setText(text);
                mEditText.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Shows the keyboard for the field (it stays open if it already is).
                mEditText.requestFocus();
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);

                // Moves the caret to the end: a default of "hello" puts it at 5.
                mEditText.setSelection(mEditText.getText().length());
            }
        });

    }

    public static void setCaretPosition(final int position) {

        // position must lie between 0 and the text length, or setSelection throws
        // IndexOutOfBoundsException on the UI thread.
        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {
                mEditText.setSelection(position);
                Log.i("KeyboardInput", String.format("setCaretPosition position: %d", position));
            }
        });

    }

    /**
     * Reads the selection directly on the calling thread instead of queueing, so it misses changes
     * still waiting in the UI queue; it returns -1 when there is no selection.
     */
    public static int getCaretPosition() {
        int position = 0;

        position = mEditText.getSelectionStart();
        Log.i("KeyboardInput", String.format("getCaretPosition position: %d", position));

        return position;
    }

    //SHOW KEYBOARD WITH DEFAULT VALUE AND MAX NUMBER OF CHARACTERS
    public static void keyboardInput_Show_withMaxLengthLocked(final String text, final int maxLength) {

        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {

                mEditText.setText(text);
                mEditText.setVisibility(View.VISIBLE);

                // These filters replace any earlier ones and stay in place after this call,
                // including for later keyboardInput_Show calls, until another filter call replaces
                // them. The text is set before the filter, so a longer default is not cut.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);
                mEditText.setFilters(FilterArray);

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mEditText.requestFocus();
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);

                mEditText.setSelection(mEditText.getText().length());
            }
        });
    }

    public static void setKeyboardInputPosition(final float x, final float y, final float width, final float height, final float anchorX, final float anchorY) {

        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {

                // if the user does not set a heigth value, it is automatically fit to lowest-size
                float newHeight = height;
                // A height of 0 falls back to the field's current measured height.
                if (height == 0)
                    newHeight = mEditText.getHeight();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, (int)newHeight);

                // The anchor fractions move the origin: x 100, width 200 and anchorX 0.5 give
                // leftMargin 100 - 100 = 0.
                params.leftMargin = (int) (x - (width * anchorX));
                params.topMargin = (int) (y - (newHeight * anchorY));

                Log.i("setKeyboardInputPos", String.format("newHeight: %f, anchorY: %f", newHeight, anchorY));
            }
        });
    }

    public static void setKeyboardInputStyle(final int backgroundColor, final int textColor, final float size) {

        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {

                mEditText.setBackgroundColor(backgroundColor);
                mEditText.setTextColor(textColor);
                mEditText.setTextSize(size);
            }
        });
    }

    public static void setKeyboardInputVisible(final int visible) {

        Log.i("setKeyboardInputVisible", String.format("visible: %d", visible));

        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {

                // 0 hides the field; any other value shows it.
                if (visible == 0 )
                    mEditText.setVisibility(View.INVISIBLE);
                else
                    mEditText.setVisibility(View.VISIBLE);
            }
        });

    }

    // sets the input visibility after a delay
    public static void setKeyboardInputVisibleDelayed(final int visible, int millisecs) {

        // The task runs on the Handler's thread after the delay, and setKeyboardInputVisible then
        // queues the actual change onto the UI thread.
        mKeyboardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setKeyboardInputVisible(visible);
            }
        }, millisecs);

    }

    public static void setKeyboardInputText(final String text) {

        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {
                mEditText.setText(text);
            }
        });
    }

    // HIDES KEYBOARD
    public static void keyboardInput_Hide() {

        // Only the IME is hidden: the field's visibility is left as it is, and no final text is
        // sent to native code.
        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {
                // hide user confirmation
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        });
    }


    public static void setKeyboardInputSingleLine(final int singleLine) {

        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {
                // 1 limits the field to one line; any other value caps it at 100 lines.
                mEditText.setMaxLines(singleLine == 1 ? 1 : 100);
            }
        });
    }

    public static void setKeyboardInputTypePassword(final int password) {

        Log.i("cocojava", String.format("setKeyboardInputTypePassword: %d", password));

        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {
                // 0 selects the visible-password variation, which shows the characters; any other
                // value masks them.
                if(password == 0)
                    mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                else
                    mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });
    }

    public static void setKeyboardInputMaxLength(final int maxLength) {

        Log.i("cocojava", String.format("setKeyboardInputMaxLength: %d", maxLength));

        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {
                // This replaces every existing filter, including one set by
                // keyboardInput_Show_withMaxLengthLocked.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(maxLength);

                mEditText.setFilters(FilterArray);
            }
        });
    }

    public static void setImeOptions(final int options) {

        Log.i("cocojava", String.format("setImeOptions: %d", options));

        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {
                // This overwrites the whole options value, so the Done action and no-extract flag
                // set by init are lost unless they are included in options.
                mEditText.setImeOptions(options);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Queues the IME hide so the keyboard does not stay up while the activity is paused.
        keyboardInput_Hide();
    }

    /**Native interface
     @param Text: the temporary text todisplay
     */
    private static native void MkeyboardInputResponse(String Text);

    /**Native interface
     @param Text: the closure of the keyboard, this provides the final text input
     */
    private static native void MkeyboardInputClosed(String Text);
}
