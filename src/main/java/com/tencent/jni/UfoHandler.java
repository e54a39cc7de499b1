/*
 * Handles messages that create, move, resize, change and remove text-entry fields and web views
 * for the activity. Each message's what code picks a case; msg.obj usually carries the target
 * view, and msg.getData() supplies named arguments such as x, y, flag or textSize. Created views
 * are stored under the hex string of their hashCode in mMapViews, and edit texts also in
 * mMapEditTexts. MyTextWatcher and the webview cases use that same key to find them. Results stay
 * in fields read through the getters, and notify() ends every message so a thread waiting on this
 * handler can read them.
 */
package com.tencent.jni;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.gles.GLThread;
import com.tencent.main.ActivityMain;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UfoHandler extends Handler
{
	/**
	 * Values of msg.what dispatched by handleMessage; a value with no matching case does nothing
	 * except the closing notify().
	 */
	public static final int UFO_SHOW_VIEW = 0;
	public static final int UFO_HIDE_VIEW = 1;
	public static final int UFO_REMOVE_VIEW = 2;
	public static final int UFO_SET_VIEW_POSITION = 3;
	public static final int UFO_SET_VIEW_WIDTH = 4;
	public static final int UFO_SET_VIEW_HEIGHT = 5;
	public static final int UFO_CREATE_EDITTEXT = 6;
	
	public static final int UFO_CLEAR_TEXT = 8;
	public static final int UFO_SET_TEXT = 9;
	public static final int UFO_GET_TEXT = 10;
	public static final int UFO_SET_TEXTSIZE = 11;
	public static final int UFO_SET_TEXTCOLOR = 12;
	public static final int UFO_SET_BRIGHTNESS = 13;
	public static final int UFO_HIDE_KEYBOARD = 14;
	public static final int UFO_SET_MAXTEXT = 15;
	
	public static final int UFO_WEBVIEW_CREATE = 16;
	public static final int UFO_WEBVIEW_LOAD_URL = 17;
	public static final int UFO_WEBVIEW_GOFORWARD = 18;
	public static final int UFO_WEBVIEW_GOBACK = 19;
	public static final int UFO_WEBVIEW_STOP = 20;
	public static final int UFO_WEBVIEW_CLOSE = 21;
	public static final int UFO_WEBVIEW_SET_BG = 22;
	public static final int UFO_WEBVIEW_SET_SCROLLBAR = 23;
	public static final int UFO_WEBVIEW_SET_VISIBLE = 24;
	public static final int UFO_WEBVIEW_ISVISIBLE = 25;
	public static final int UFO_WEBVIEW_REFRESH = 26;
	public static final int UFO_WEBVIEW_REFRESH_WITHOUT_FOCUS = 27;

	/**
	 * Values of the keyboardType bundle entry in UFO_CREATE_EDITTEXT, mapped there to Android
	 * InputType classes; isPassword takes precedence over them.
	 */
	public static final int UFO_KEYBOARD_DEFAULT = 0;
	public static final int UFO_KEYBOARD_NUMBER = 1;
	public static final int UFO_KEYBOARD_ASCII = 2;
	public static final int UFO_KEYBOARD_PHONE = 3;

	/**
	 * Parent for every addView and removeView here, and the source of system services and the
	 * window.
	 */
	private ActivityMain 	mActivityMain;
	/**
	 * Every created view, edit texts and web views alike, keyed by
	 * Integer.toHexString(view.hashCode()).
	 */
	private Map<String, View> mMapViews;
	/**
	 * Only edit texts, under the same key as in mMapViews, so removal has to update both maps.
	 */
	private Map<String, MyEditText> mMapEditTexts;
    /**
     * Key of the most recently created view, read back through getViewString after a create
     * message.
     */
    private String mViewString;	
    /**
     * Created on the first UFO_CREATE_EDITTEXT and reused by every later one.
     */
    private EditText mEditTextForFocus;
    /**
     * Text captured by UFO_GET_TEXT for getEditTextValue.
     */
    private String mEditTextValue;
    /**
     * True when the last UFO_HIDE_KEYBOARD hid the soft keyboard for at least one field.
     */
    private boolean mHasKeyboardHided;
	
	/** Edit text with a flag that is true once its text has changed. */
	class MyEditText
	{
		public EditText mEditText;
		/**
		 * Set by MyTextWatcher.afterTextChanged and cleared by UFO_SET_TEXT, so it reports edits
		 * made since the text was last set by message.
		 */
		public boolean mTextChanged;
	}
	
	public UfoHandler(Context context)
	{
		// Throws ClassCastException if the context is not an ActivityMain.
		mActivityMain = (ActivityMain)context;
		mMapViews = new HashMap<String, View>();
		mMapEditTexts = new HashMap<String, MyEditText>();
		mEditTextForFocus = null;
	}
	
	/**
	 * Returns null for an unknown key; the key is the hex hashCode string handed out at creation.
	 */
	public MyEditText findMyEditText(String name)
	{
		return mMapEditTexts.get(name);
	}
	
	public View findView(String name)
	{
		return mMapViews.get(name);
	}
	
	public String getEditTextValue()
	{
		return mEditTextValue;
	}
	
    public String getViewString()
    {
        return mViewString;
    }

	/**
	 * The whole dispatch runs under this handler's monitor, which the closing notify() requires
	 * and which keeps the result fields consistent for a reader synchronizing on the same object.
	 */
	public void handleMessage(Message msg)
	{
		synchronized(this)
		{
			switch(msg.what)
			{
			//show view
			case UFO_SHOW_VIEW:
			{
				View v = (View)msg.obj;
                v.setVisibility(View.VISIBLE);
                v.requestLayout();
				break;
			}
			
			//hide view
			case UFO_HIDE_VIEW:
			{
				View v = (View)msg.obj;
				v.setVisibility(View.INVISIBLE);
				break;
			}
			
			//remove edit text
			case UFO_REMOVE_VIEW:
			{
				// Expects msg.obj to be the EditText and the viewFlag entry to be its key; the
				// keyboard is hidden before the view leaves the window, while its window token is
				// still available.
				InputMethodManager imm = (InputMethodManager)
						mActivityMain.getSystemService(Context.INPUT_METHOD_SERVICE);
				Bundle b = msg.getData();
				String name = b.getString("viewFlag");
				EditText e = (EditText)msg.obj;
				imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
				e.setVisibility(View.INVISIBLE);
				mActivityMain.removeView(e);
				mMapEditTexts.remove(name);
				mMapViews.remove(name);
				break;
			}
			
			//set location
			case UFO_SET_VIEW_POSITION:
			{
				View view = ((View)msg.obj);
                Bundle b = msg.getData();
				// The new params keep the current width and height but replace the margins,
				// dropping any other layout rules on the old params; a missing x or y gives 0.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						view.getLayoutParams().width, view.getLayoutParams().height);
                int x = b.getInt("x", 0);
                int y = b.getInt("y", 0);
				layoutParams.leftMargin = x;
				layoutParams.topMargin = y;
				view.setLayoutParams(layoutParams);
				break;
			}

			//set width
			case UFO_SET_VIEW_WIDTH:
			{
				View view = ((View)msg.obj);
				Bundle b = msg.getData();
				int w = b.getInt("viewWidth", 0);
				// Copies the margins from the current params, which must be
				// RelativeLayout.LayoutParams; e.g. a 100x40 view at (10,20) given viewWidth 200
				// becomes 200x40, still at (10,20).
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						w, view.getLayoutParams().height);
				layoutParams.leftMargin = ((RelativeLayout.LayoutParams)view.getLayoutParams()).leftMargin;
				layoutParams.topMargin = ((RelativeLayout.LayoutParams)view.getLayoutParams()).topMargin;
				view.setLayoutParams(layoutParams);
				break;
			}

			//set height
			case UFO_SET_VIEW_HEIGHT:
			{
				View view = ((View)msg.obj);
				Bundle b = msg.getData();
				int h = b.getInt("viewHeight", 0);
				// Same as the width case with the height replaced; a missing viewHeight gives 0.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						view.getLayoutParams().width, h);
				layoutParams.leftMargin = ((RelativeLayout.LayoutParams)view.getLayoutParams()).leftMargin;
				layoutParams.topMargin = ((RelativeLayout.LayoutParams)view.getLayoutParams()).topMargin;
				view.setLayoutParams(layoutParams);
				break;
			}

			//create editText
			case UFO_CREATE_EDITTEXT:
		    {		    	
		    	// A missing x, y, w or h gives 0, textSize defaults to 12 pixels and textColor to
		    	// opaque white.
		    	Bundle b = msg.getData();
		        int x = b.getInt("x", 0);
		        int y = b.getInt("y", 0);
		        int w = b.getInt("w", 0);
		        int h = b.getInt("h", 0);
		        int textSize = b.getInt("textSize", 12);
		        int textColor = b.getInt("textColor", 0xFFFFFFFF);
		        boolean bIsVisible = b.getBoolean("isVisible", true);
		        boolean bIsSingle = b.getBoolean("isSingleLine", false);
		        String defaultText = b.getString("defaultString");
		        boolean bIsPassword = b.getBoolean("isPassword", false);
		        int keyType = b.getInt("keyboardType", UFO_KEYBOARD_DEFAULT);
				int keyInputType = 0;
		        
		        // e.g. keyboardType 1 without a password gives TYPE_CLASS_NUMBER, while any
		        // keyboardType outside 0 to 3 leaves the type as 0, which is TYPE_NULL.
		        if(bIsPassword)
		        {
		        	keyInputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		        	keyInputType |= InputType.TYPE_CLASS_TEXT;
		        }
		        else if(keyType == UFO_KEYBOARD_DEFAULT || keyType == UFO_KEYBOARD_ASCII)
		        {
		        	keyInputType |= InputType.TYPE_CLASS_TEXT;
		        }
		        else if(keyType == UFO_KEYBOARD_NUMBER)
		        {
		        	keyInputType |= InputType.TYPE_CLASS_NUMBER;
		        }
		        else if(keyType == UFO_KEYBOARD_PHONE)
		        {
		        	keyInputType |= InputType.TYPE_CLASS_PHONE;
		        }
				
		        View view = null;
		        
		        EditText editText = new EditText(mActivityMain);
		        // Alpha is 0, so the field has no visible background and only its text shows.
		        editText.setBackgroundColor(0x00FFFFFF);
		        editText.setText(defaultText);
		        // Size is in raw pixels here.
		        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		        editText.setTextColor(textColor);
		        editText.setSingleLine(bIsSingle);
		        editText.setPadding(0, 0, 0, 0);
		        if(bIsSingle)
		        {
		            // swallow move events so a single-line field does not scroll
		            editText.setOnTouchListener(new View.OnTouchListener()
		            {
		            	public boolean onTouch(View view, MotionEvent motionevent)
		            	{
		            		int action = motionevent.getAction();
		            		if(action == MotionEvent.ACTION_MOVE)
		            			return true;
		            		else
		            			return false;
		            	}
		            });
		        }
		        editText.setInputType(keyInputType);
		        // The watcher is added after setText, so the default text is not counted as a
		        // change and becomes the watcher's starting text.
		        editText.addTextChangedListener(new MyTextWatcher(editText));
		        if(bIsSingle)
		        {
		        	editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		        }
		        else
		        {
		        	editText.setGravity(Gravity.LEFT|Gravity.TOP);
		        }
		        view = editText;
		        if(bIsVisible)
		            view.setVisibility(View.VISIBLE);
		        else
		            view.setVisibility(View.INVISIBLE);
		        
		        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
				layoutParams.leftMargin = x;
				layoutParams.topMargin = y;
				 mActivityMain.addView(view, layoutParams);
				 
				 // Uses the same identity-hash formula MyTextWatcher uses to find the field again;
				 // getViewString returns this key.
				 mViewString = Integer.toHexString(view.hashCode());
				 mMapViews.put(mViewString, view);
				 MyEditText myEditText = new MyEditText();
				 myEditText.mEditText = editText;
				 myEditText.mTextChanged = false;
				 mMapEditTexts.put(mViewString, myEditText);
				 
                InputMethodManager imm = (InputMethodManager)mActivityMain.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // hidden, disabled field that takes the focus away from the new edit text
                if(mEditTextForFocus == null)
                {
                    mEditTextForFocus = new EditText(mActivityMain);
                    mEditTextForFocus.setBackgroundColor(0x00FFFFFF);
                	mEditTextForFocus.setSingleLine(true);
                	mEditTextForFocus.setPadding(0, 0, 0, 0);
                	mEditTextForFocus.setVisibility(View.VISIBLE);
                	mEditTextForFocus.setEnabled(false);
        			mEditTextForFocus.setInputType(InputType.TYPE_NULL);
            		// Zero size at the top-left corner, so it is never seen.
            		RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(0, 0);
            		relativeLayout.leftMargin = 0;
            		relativeLayout.topMargin = 0;
            		mActivityMain.addView(mEditTextForFocus, relativeLayout);
                }
                mEditTextForFocus.requestFocus();
		        
		        break;
			}

			case UFO_CLEAR_TEXT:
		    {
		        EditText editText = (EditText)msg.obj;
		        editText.setText("");
		        break;
		    }
		    
			case UFO_SET_TEXT:
			{
				Bundle b = msg.getData();
				String strValue = b.getString("strValue");
				// Here msg.obj is the MyEditText wrapper, not the bare EditText as in the other
				// text cases.
				MyEditText myEditText = (MyEditText)msg.obj;
				myEditText.mEditText.setText(strValue);
			    // Cleared after setText because setText fires the watcher, which would otherwise
			    // mark this change made by message as an edit.
			    myEditText.mTextChanged = false;

			    Editable editable = myEditText.mEditText.getText();
			    // Puts the cursor at the end of the new text.
			    Selection.setSelection(editable, editable.length());
			    
			    InputMethodManager imm = (InputMethodManager)mActivityMain.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(myEditText.mEditText.getWindowToken(), 0);
				break;
			}

			case UFO_GET_TEXT:
		    {
		        EditText editText = (EditText)msg.obj;                
		        // Stored rather than returned; the sender reads it through getEditTextValue after
		        // this message has been handled.
		        mEditTextValue = editText.getText().toString();
		        break;
		    }
			
			case UFO_SET_TEXTSIZE:
			{
				Bundle b = msg.getData();
				int textSize = b.getInt("textSize");
				EditText v = (EditText)msg.obj;
				// setTextSize with one argument uses scaled-pixel units, while creation used raw
				// pixels, so the same number can draw at a different size.
				v.setTextSize(textSize);
				break;
			}

			case UFO_SET_TEXTCOLOR:
			{
				Bundle b = msg.getData();
				int textColor = b.getInt("textColor");
				EditText v = (EditText)msg.obj;
				v.setTextColor(textColor);
				break;
			}
			
			case UFO_SET_BRIGHTNESS:
            {
            	Bundle b = msg.getData();
            	// Goes into the window's screenBrightness, which Android reads in the range 0 to
            	// 1; a missing entry gives 1.0, full brightness.
            	float fBright = b.getFloat("brightness", 1.0f);
            	WindowManager.LayoutParams wm = mActivityMain.getWindow().getAttributes();
            	wm.screenBrightness = fBright;
            	mActivityMain.getWindow().setAttributes(wm);
            	break;
            }
				
			case UFO_HIDE_KEYBOARD:
		    {
		        InputMethodManager imm = (InputMethodManager)mActivityMain.getSystemService(Context.INPUT_METHOD_SERVICE);
		        Iterator<Map.Entry<String, MyEditText>> iterEntry = mMapEditTexts.entrySet().iterator();
		        // Reset first, then set when any field's hide call returns true; with no edit
		        // texts registered it stays false.
		        mHasKeyboardHided = false;
		        while(iterEntry.hasNext())
		        {
		            Map.Entry<String, MyEditText> entry = iterEntry.next();
		            MyEditText pEditText = entry.getValue();
		            if(imm.hideSoftInputFromWindow(pEditText.mEditText.getWindowToken(), 0))
		                mHasKeyboardHided = true;
		        }
		        break;
		    }
			
			case UFO_SET_MAXTEXT:
			{
				EditText ed = (EditText)msg.obj;
				InputFilter f[] = new InputFilter[1];
				// msg.arg1 is the maximum character count, and the new one-element array replaces
				// any filters already on the field.
				int param = msg.arg1;
				f[0] = new InputFilter.LengthFilter(param);
			      ed.setFilters(f);
				break;
			}
			
			/**
			 * WebView
			 */
			case UFO_WEBVIEW_CREATE:
			{
				Bundle b = msg.getData();
				int x = b.getInt("x", 0);
				int y = b.getInt("y", 0);
				int w = b.getInt("w", 0);
				int h = b.getInt("h", 0);
				String url = b.getString("url");
				// WebViewItem lays itself out, loads the url if it is not null and adds itself to
				// the activity inside its constructor.
				WebViewItem view = new WebViewItem(mActivityMain, x, y, w, h, url);
				// Stored only in mMapViews, so the edit-text cases and the keyboard loop never see
				// it.
				mViewString = Integer.toHexString(view.hashCode());
				mMapViews.put(mViewString, view);
				break;
			}
			//webview: load url
			case UFO_WEBVIEW_LOAD_URL:
			{
				Bundle b = msg.getData();
				// Each webview case finds the view by the flag entry, ignores an unknown key and
				// casts to WebViewItem, so the key must come from UFO_WEBVIEW_CREATE.
				String id = b.getString("flag");
				String url = b.getString("url");
				// A null url is ignored.
				if (mMapViews.containsKey(id) && url != null)
					((WebViewItem)mMapViews.get(id)).loadUrl(url);
				break;
			}
			//webview goforward
			case UFO_WEBVIEW_GOFORWARD:
			{
				Bundle b = msg.getData();
				String id = b.getString("flag");
				if (mMapViews.containsKey(id))
					((WebViewItem)mMapViews.get(id)).goForward();
				break;
			}
			//webview: goback
			case UFO_WEBVIEW_GOBACK:
			{
				Bundle b = msg.getData();
				String id = b.getString("flag");
				if (mMapViews.containsKey(id))
					((WebViewItem)mMapViews.get(id)).goBack();
				break;
			}
			//webview: stop
			case UFO_WEBVIEW_STOP:
			{
				Bundle b = msg.getData();
				String id = b.getString("flag");
				if (mMapViews.containsKey(id))
					((WebViewItem)mMapViews.get(id)).stopLoading();
				break;
			}
			//webview: close
			case UFO_WEBVIEW_CLOSE:
			{
				Bundle b = msg.getData();
				String id = b.getString("flag");
				if (mMapViews.containsKey(id))
				{
					((WebViewItem)mMapViews.get(id)).close(mActivityMain);
					// Dropped from the map after close, so later messages with this key do
					// nothing.
					mMapViews.remove(id);
				}
				break;
			}
			case UFO_WEBVIEW_SET_VISIBLE:
			{
				Bundle b = msg.getData();
				String id = b.getString("flag");
				// A missing bVisible entry reads as false and hides the view.
				boolean bFlag = b.getBoolean("bVisible");
				int visibility = bFlag ? View.VISIBLE : View.INVISIBLE;
				if (mMapViews.containsKey(id))
				{
					((WebViewItem)mMapViews.get(id)).setVisibility(visibility);
				}
				break;
			}
			//webview: refresh
			case UFO_WEBVIEW_REFRESH:
			{
				Bundle b = msg.getData();
				String id = b.getString("flag");
				if (mMapViews.containsKey(id))
					((WebViewItem)mMapViews.get(id)).refresh();
				break;
			}
			default:
				break;
			}
			
			// Wakes one thread waiting on this handler after every message, unknown codes
			// included.
			notify();
		}
	}
	
    /**
     * Result of the latest UFO_HIDE_KEYBOARD.
     */
    public boolean hasKeyboardHided()
    {
        return mHasKeyboardHided;
    }
	
	/**
	 * Attached to each created edit text; reports every change with its previous and current text
	 * and flags the matching MyEditText.
	 */
	class MyTextWatcher implements TextWatcher
	{
	    private EditText mEditText;
	    private String mOldText;
	    /**
	     * mNewText holds the text after the last change and becomes mOldText at the next one.
	     */
	    private String mNewText;	 
	    
	    MyTextWatcher(EditText editText)
        {
            mEditText = editText;
            mOldText = new String("");
            // Starts from the field's current text, the default text set before the watcher was
            // attached.
            mNewText = new String(mEditText.getText().toString());
        }
	    
	    public void afterTextChanged(Editable editable)
        {
            // Finds its wrapper by the same hex hashCode key used at creation; after
            // UFO_REMOVE_VIEW the lookup gives null and the flag is skipped.
            MyEditText pedit = findMyEditText(Integer.toHexString(mEditText.hashCode()));
            if(pedit != null)
                pedit.mTextChanged = true;
        }

	    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
        {
        }
	    
	    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
        {
            Log.v("onTextChanged", "Begin in UfoHandler.java");
            mOldText = mNewText;
            mNewText = charsequence.toString();

            // Passes the field's key with the new and old text; e.g. typing b after a reports ab
            // as new and a as old.
            GLThread.ufoOnTextChanged(Integer.toHexString(mEditText.hashCode()), mNewText, mOldText);
        }		
	}
}
