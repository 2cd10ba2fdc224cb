/*
 * Shows incoming push messages as a paged panel, either in a dialog or as an inline layout that
 * slides up, and keeps up to ten of them in shared preferences. addMessage parses each message's
 * XML into an InstantMessage and prepends it unless its id is already listed. It then saves the
 * list and schedules refreshViews, which rebuilds the pager and shows the panel. The inner
 * MessagePagerAdapter reads the outer mInstantMessageObjList directly for its page count and
 * content. That list is reloaded from storage while mIsClearData is set, which is true at
 * construction and after every dismiss. While updatePendingDisplay's counter is above zero, the
 * panel stays hidden until the counter drops back.
 */
package com.garnebex.djappbase.controller.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnebex.djappbase.AppResources;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.PushMessage;
import com.garnebex.djcore.util.DateUtils;
import com.garnebex.djcore.util.NoOpListener;
import com.garnebex.djcore.util.PrefsEditorWriter;
import com.garnebex.djcore.util.ReflectiveXmlParser;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class InstantMessageView extends LinearLayout implements
		ViewPager.OnPageChangeListener {

	private static final Logger logger = LoggerFactory.getLogger(InstantMessageView.class);
	/**
	 * Slide-in distance in density-independent units. showMessage multiplies it by the screen
	 * density, so a density of 2.0 gives 520 pixels.
	 */
	private static final int KEY_InstantMessageView_Height = 260;
	/**
	 * Cap on the stored list. addMessage trims the list back to this size after prepending a new
	 * message.
	 */
	private static final int KEY_MESSAGE_STORE_MAX_SIZE = 10;
    /**
     * Base name for the preferences file. getPrefName passes it through
     * AppPreferences.getUserKeyFor, so the file name comes from that call.
     */
    private static final String KEY_SharedPreferences_Name = "InstantMessageViewSharedPref";
    private static final String KEY_SharedPreferences_Json = "MsgListJson";

	
	private Activity mActivity;
	private View mInstantMessageView;
	/**
	 * Set only in dialog mode. In inline mode it stays null, and isMessageShowing then checks
	 * mInstantMessageView instead.
	 */
	Dialog mDialog = null;
	private TextView mTextView_Title;
	private ImageButton mImageButton_Close;
	private Button mActionBtn;
	private ViewPager mViewPager_Content;
	/**
	 * Newest message first. The pager adapter reads this field on every call, so replacing the
	 * reference in initAdapter or resetState changes what the pager sees.
	 */
	private ArrayList<InstantMessage> mInstantMessageObjList = new ArrayList<InstantMessage>();
	private Handler mHandler = new Handler();
	/**
	 * When true, the next addMessage or pending-display release reloads the list from storage and
	 * builds a fresh adapter first. initAdapter clears it and resetState sets it again.
	 */
	private boolean mIsClearData = true;
	/**
	 * Controls whether updateTitle appends the position and total to the title. It is false while
	 * the non-RT prompt group is shown.
	 */
	private boolean mIsAppendMsgCount = true;
	private boolean mIsBlockRTMsg = false;
	private MessagePagerAdapter mInstantMessagePagerAdapter;
	
	private LinearLayout mNonRTMsgGroup;
	private TextView mNonRTMsgContent;
	/**
	 * Set by refreshViews when it could not show the panel because displays were pending. It lets
	 * updatePendingDisplay redo the refresh once the counter drops to zero.
	 */
	private boolean mIsRTMsgInPending = false;
	/**
	 * Count of other displays that must finish before this panel may appear. It is atomic because
	 * callers may change it from any thread.
	 */
	private AtomicInteger mPendingDisplayCount = new AtomicInteger(0);
	/**
	 * Overwritten in initViews with makeMessageShelteredBackground. showMessage uses it to choose
	 * between the dialog and the inline slide-in.
	 */
	boolean startAsDialog = true;

	/**
	 * Default used when no config is passed: a dialog window with WebView content.
	 */
	MessageUiConfig mUiConfig = new MessageUiConfig() {{
		makeMessageInWebView = true;
		makeMessageShelteredBackground = true;
	}};

	public InstantMessageView(Activity activity) {
		this(activity, null);
	}

	/**
	 * A null config keeps the defaults. The config must be in place before initViews, because
	 * initViews reads it to build either the dialog or the inline layout.
	 */
	public InstantMessageView(Activity activity, MessageUiConfig uiConfig) {
		super(activity);


		if (uiConfig != null) mUiConfig = uiConfig;
		mActivity = activity;
		initViews();
	}
	
	/**
	 * Adding raises the counter. Removing lowers it, and at zero or below, if a refresh was held
	 * back, it clears the non-RT prompt, reloads the list when needed and refreshes so the panel
	 * can show. The counter is not clamped, so unbalanced removals push it below zero, and later
	 * additions then need to climb back above zero before they hold the panel.
	 */
	public void updatePendingDisplay(boolean isAdding) {
		int pendingDisplay;
		if (isAdding) {
			pendingDisplay = mPendingDisplayCount.incrementAndGet();
		} else {
			pendingDisplay = mPendingDisplayCount.decrementAndGet();
			if (pendingDisplay <= 0 && mIsRTMsgInPending){
				setNonRtMessage(false, "", "", null);
				if (mIsClearData){
					initAdapter();
				}
				refreshViews();
			}
		}
		logger.debug("pendingDisplayMessage {}", pendingDisplay);
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Assigns and tests in one step, so startAsDialog always matches the config. Dialog mode
		// takes its views from the dialog's content. Inline mode inflates the same layout into
		// this LinearLayout and starts hidden.
		if(startAsDialog = mUiConfig.makeMessageShelteredBackground) {

			mDialog = new Dialog(getContext(),
					AppResources.AppStyle.InstantMessageDialog);
			mDialog.setContentView(AppResources.AppLayout.layout_instant_message);
			mDialog.setCanceledOnTouchOutside(false);

			mTextView_Title = (TextView) mDialog.findViewById(AppResources.AppId.TextView_Title);
			mImageButton_Close = (ImageButton) mDialog.findViewById(AppResources.AppId.ImageButton_Close);
			mViewPager_Content = (ViewPager) mDialog.findViewById(AppResources.AppId.ViewPager_Content);
			mActionBtn = (Button) mDialog.findViewById(AppResources.AppId.action_btn);
			mNonRTMsgGroup = (LinearLayout) mDialog.findViewById(AppResources.AppId.nonRTMsgGroup);
			mNonRTMsgContent = (TextView) mDialog.findViewById(AppResources.AppId.nonRTMsgContent);

		}
		else {
			mInstantMessageView = inflater.inflate(AppResources.AppLayout.layout_instant_message, this);
			mTextView_Title = (TextView) mInstantMessageView.findViewById(AppResources.AppId.TextView_Title);
			mImageButton_Close = (ImageButton) mInstantMessageView.findViewById(AppResources.AppId.ImageButton_Close);
			mViewPager_Content = (ViewPager) mInstantMessageView.findViewById(AppResources.AppId.ViewPager_Content);
			mActionBtn = (Button) mInstantMessageView.findViewById(AppResources.AppId.action_btn);
			mNonRTMsgGroup = (LinearLayout) mInstantMessageView.findViewById(AppResources.AppId.nonRTMsgGroup);
			mNonRTMsgContent = (TextView) mInstantMessageView.findViewById(AppResources.AppId.nonRTMsgContent);

			mInstantMessageView.setVisibility(View.GONE);
		}

		// Prevent the title container from being clicked.
		mTextView_Title.setOnClickListener(new NoOpListener());

		// One listener serves both the close button and the action button, so both end in dismiss.
		// setNonRtMessage may later replace the action button's listener.
		OnClickListener closeListener = new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				dismiss();
			}
		};
        mImageButton_Close.setOnClickListener(closeListener);
        // action_btn also closes the message when clicked
        mActionBtn.setOnClickListener(closeListener);

	}
	
    /**
     * Loads the stored messages and attaches a new adapter. This view is registered as page
     * listener so the title follows the selected page.
     */
    private void initAdapter(){
        mIsClearData = false;
        mInstantMessageObjList = loadSavedMessages(mActivity);
        mInstantMessagePagerAdapter = new MessagePagerAdapter(mActivity);
        mViewPager_Content.setAdapter(mInstantMessagePagerAdapter);
        mViewPager_Content.addOnPageChangeListener(this);
    }
    
    /**
     * Returns to the state after construction: the list is empty, mIsClearData is true and the
     * page listener is removed. The next message therefore reloads the stored list. The dialog is
     * dismissed when there is one.
     */
    private void resetState(){
        mIsClearData = true;
        mIsAppendMsgCount = true;
        mViewPager_Content.removeAllViews();
        mViewPager_Content.removeOnPageChangeListener(this);   
        mInstantMessageObjList = new ArrayList<InstantMessage>();
		mInstantMessagePagerAdapter = null;
        if (mDialog != null) mDialog.dismiss();
    }

	/**
	 * With isDelayTaskExist true, the pager is hidden and the prompt group is shown. The action
	 * button gets the given text and listener, and the title drops its count. With false, the
	 * pager comes back and the group is hidden again.
	 */
	private void setNonRtMessage(boolean isDelayTaskExist, String wrongPswPrompt, String stopShowRTMsg, OnClickListener stopShowRTMsgListener){
		if (isDelayTaskExist){
			mViewPager_Content.setVisibility(View.GONE);
			mActionBtn.setText(stopShowRTMsg);
			mActionBtn.setVisibility(View.VISIBLE);
			mActionBtn.setOnClickListener(stopShowRTMsgListener);
			mNonRTMsgGroup.setVisibility(View.VISIBLE);
			mNonRTMsgContent.setText(wrongPswPrompt);
			mIsAppendMsgCount = false;
		} else {
			mViewPager_Content.setVisibility(View.VISIBLE);
			mNonRTMsgGroup.setVisibility(View.GONE);
			mIsAppendMsgCount = true;
		}

	}
	
	/**
	 * Also clears mIsBlockRTMsg, so addMessage accepts messages again after a dismiss.
	 */
	public void dismiss(){
		mIsBlockRTMsg = false;
		setNonRtMessage(false, "", "", null);
		if (mInstantMessageView != null)
			mInstantMessageView.setVisibility(View.GONE);
		resetState();
	}
	
	public void addMessage(PushMessage message) {
        if (message != null && !mIsBlockRTMsg){
		
            InstantMessage instantMessage = buildMessage(message);
            	// buildMessage returns null when the XML cannot be parsed or has no RTMsg2
            	// element, and such messages are dropped.
            	if (null != instantMessage) {
            		setNonRtMessage(false, "", "", null);
					logger.debug("getMsg - {} new message coming in {} : {} \n{}", mIsClearData, instantMessage.msgId, instantMessage.title, instantMessage.content);
					if (mIsClearData){
						initAdapter();
					}
					logger.debug("getMsg - {} ", mInstantMessageObjList.size());
					boolean hasMsg=false;
					// A message whose id matches one already in the list is ignored entirely.
					// Nothing is saved and the view is not refreshed.
					for (int i=0; i < mInstantMessageObjList.size(); i++){
						if (mInstantMessageObjList.get(i).msgId.equals(instantMessage.msgId))
							hasMsg=true;
					}
					if (!hasMsg){
						mInstantMessageObjList.add(0, instantMessage);

						// Example: with ten messages listed, prepending makes eleven, and removing
						// index ten drops the oldest one.
						while (mInstantMessageObjList.size() > KEY_MESSAGE_STORE_MAX_SIZE)
							mInstantMessageObjList.remove(KEY_MESSAGE_STORE_MAX_SIZE);
						saveMessages(mActivity, mInstantMessageObjList);
						refreshViews();
					}
                }
        }
    }

    /**
     * Replaces the stored messages with an empty list.
     */
    public static void clearStoredMessages(Context context) {
        saveMessages(context, new ArrayList<InstantMessage>());
    }
    
    private void refreshViews(){
		// Runs on the handler's thread, so callers may come from elsewhere. If resetState has
		// already cleared the adapter, nothing happens.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mIsRTMsgInPending = false;
				if (mInstantMessagePagerAdapter == null) return;
				mInstantMessagePagerAdapter.notifyDataSetChanged();
				//detect if finish the adapter data loading, need to update the page
				mViewPager_Content.removeAllViews();
				mViewPager_Content.setAdapter(mInstantMessagePagerAdapter);
				updateTitle(0);
				if (!isMessageShowing()) {
					// With displays still pending, the panel is not shown now. The flag lets
					// updatePendingDisplay show it later.
					if(mPendingDisplayCount.intValue() <= 0) {
						showMessage();
					} else {
						mIsRTMsgInPending = true;
					}
				}
			}
		});
    }

    private InstantMessage buildMessage(PushMessage message) {
        String msgId = "";
        String prompt = "";
        String content = "";
        
        InstantMessage instantMessage = null;
        
        Document doc = parseXml(message.mContent);
        if(doc != null){
            // Only the first RTMsg2 element is used. The id joins FrameTime, SourceID and SeqNo
            // with underscores, so the values A, B and C give "A_B_C", and missing tags give "__".
            Element root = (Element)doc.getElementsByTagName("RTMsg2").item(0);
            if (root == null) return null;
            prompt = getChildText(root, "Title");
            content = getChildText(root, "Text");
            msgId = getChildText(root, "FrameTime") + "_"+
                    getChildText(root, "SourceID") + "_" +
                    getChildText(root, "SeqNo");
            // The time shown on the page comes from the push message's own time field, not from
            // the XML.
            String time = DateUtils.getDateFormat("yyyy/MM/dd-HH:mm:ss").format(message.mTime);


	        logger.debug("msgId = " + msgId);
	        logger.debug("title = " + prompt);
	        logger.debug("time = " + time);
	        logger.debug("content = " + content);

            instantMessage = new InstantMessage();
            instantMessage.title = prompt;
            instantMessage.content = linkifyContent(content);
            instantMessage.msgId = msgId;
	        instantMessage.time = time;
        }
        
        return instantMessage;
    }

    private String linkifyContent(String contentHTML) {
        // Only the first "#Link" marker is turned into an anchor. For "#LinkHelp(http-page)",
        // group 1 is "Help" and group 2 is "http-page", giving an anchor with href "http-page" and
        // text "Help". Any text between "#Link" and "(", spaces included, becomes the link text.
        Pattern pattern = Pattern.compile("#Link([^(]+)\\((http[^)]+)\\)");
        Matcher matcher = pattern.matcher(contentHTML);
        String matchText = null;
        String matchLink = null;
        if(matcher.find()) {
            matchText = matcher.group(0);
            String textContent = matcher.group(1);
            String urlContent = matcher.group(2);
            if(textContent != null && urlContent != null){
                matchLink = "<a href=\"" + urlContent + "\">" + textContent + "</a>";
            }
        }

        if (matchLink != null && matchText != null) {
            // Replaces every occurrence of the exact matched text, so repeats of the same marker
            // all become the same anchor.
            return contentHTML.replace(matchText, matchLink);
        }
        else {
            return contentHTML;
        }
    }
    
    private void updateTitle(int index){
		StringBuilder builder = new StringBuilder();
		// Example: on the first page of three messages the title reads the string resource
		// followed by " 1-3". The index is zero-based, hence the +1.
		if (mIsAppendMsgCount) {
			builder.append( mActivity.getString(AppResources.AppString.instant_message_title))
					.append(" ")
					.append(index + 1)
					.append("-")
					.append(mInstantMessageObjList.size());
		} else {
			builder.append( mActivity.getString(AppResources.AppString.instant_message_title));
		}

		final String showTitle = builder.toString();
		// The text is built now but set through the handler, keeping the view change on that
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTextView_Title.setText(showTitle);
			}
		});
	}
	
	/**
	 * Inline mode is showing when its view is visible, and dialog mode when the dialog is showing.
	 */
	private boolean isMessageShowing() {

		if (mInstantMessageView != null) {
			return (mInstantMessageView.getVisibility() == View.VISIBLE);
		} else if (mDialog != null){
			return mDialog.isShowing();
		}

		return false;
	}
	
	private void showMessage() {
		if (startAsDialog) {
			DialogTracker.show(mDialog, null);
		} else {

			DisplayMetrics metrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			// The view starts one panel height below its place and slides up over 500 ms.
			float height = KEY_InstantMessageView_Height * metrics.density;
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					height, 0);
			animation.setDuration(500);
			mInstantMessageView.setAnimation(animation);

			mInstantMessageView.setVisibility(View.VISIBLE);
			animation.startNow();

		}
	}


    private static String getPrefName(Context context) {
        AppPreferences prefs = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        return prefs.getUserKeyFor(KEY_SharedPreferences_Name);
    }

    private static void saveMessages(Context context, List<InstantMessage> messageList) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                getPrefName(context), Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String messageJson = gson.toJson(messageList);
        // The whole list is written as one JSON string under a single key, replacing what was
        // stored before.
        PrefsEditorWriter.putString(sharedPrefs.edit(), KEY_SharedPreferences_Json, messageJson).commit();
    }

    private static ArrayList<InstantMessage> loadSavedMessages(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                getPrefName(context), Context.MODE_PRIVATE);

        String messageJson = sharedPrefs.getString(KEY_SharedPreferences_Json, null);
        Gson gson = new Gson();
        ArrayList<InstantMessage> savedMsgs =
                gson.fromJson(messageJson, new TypeToken<ArrayList<InstantMessage>>(){}.getType());

        if(savedMsgs == null) savedMsgs = new ArrayList<InstantMessage>();
        return savedMsgs;
    }

    /**
     * Returns null on any builder or parse failure after logging it, and buildMessage treats null
     * as no message.
     */
    private Document parseXml(String xmlStr) {
        Document doc = null;

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations where the parser supports it, to keep external entities out
        try {
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
            // feature not supported by this parser
        }
        documentBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xmlStr));  
            doc = ReflectiveXmlParser.parse(documentBuilder, inputSource);


        } catch (Exception e) {
            logger.debug("Error: " + e.getMessage());
        }
        
        return doc;
    }
    
    private String getChildText(Element parent, String tagName) {
        String text = "";
        
        // getElementsByTagName searches all descendants, not only direct children. A missing tag
        // makes item(0) null, which getNodeText turns into an empty string.
        NodeList tmpList = parent.getElementsByTagName(tagName);
        Node tmpNode = tmpList.item(0);
        text = getNodeText(tmpNode);
        
        return text;
    }
    
    private final String getNodeText(Node node) {    
        if (node == null || !node.hasChildNodes())
            return "";

        Node child = node.getFirstChild();
        // Returns the first text or CDATA child only, so for "a<b/>c" the result is "a". An
        // element without such a child yields an empty string.
        while (child != null) {        
            if (child.getNodeType() == Node.TEXT_NODE) {
                return child.getNodeValue();
            } else if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
                return child.getNodeValue();
            }
            child = child.getNextSibling();
        }
        return "";
    }
    
    public class MessagePagerAdapter extends PagerAdapter {
        private Context mContext;

        public MessagePagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
        	logger.debug("getCount = " + mInstantMessageObjList.size());
            // Reads the outer list each time, so the count follows whichever list is current after
            // initAdapter or resetState.
            return mInstantMessageObjList.size();
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            logger.debug("destroyItem, index = " + position);
			final ViewGroup container1 = container;
			final View itemView = (View) object;

			// Removal is posted to the handler, like the adding in instantiateItem. A WebView page
			// is destroyed after removal, and a failure there is only logged.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					container1.removeView(itemView);

					// Release the WebView of the removed page.
					try {
						View aView = itemView.findViewById(AppResources.AppId.TextView_Content);
						if (aView instanceof WebView) {
							((WebView) aView).destroy();
						}
					} catch (Exception e) {
						logger.info("destroy content view of InstantMessage fail {}", e.getMessage());
					}

				}
			});
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            logger.debug("instantiateItem, index = " + position);
			final View itemView = createItemView(position);
			final ViewGroup container1 = container;
			// The view is returned at once but added to the container in a later handler post.
			// isViewFromObject can match them because the view itself is the key object.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					container1.addView(itemView);
				}
			});

            return itemView;
        }
        
        private View createItemView(int position) {
            logger.debug("getView, index = " + position);
    		View itemView = null;
            
            InstantMessage instantMessage = mInstantMessageObjList.get(position);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // WebView pages load the content as HTML with no base URL. TextView pages render it
            // with Html.fromHtml, using the compact mode on API 24 and up, and the link movement
            // method makes anchors tappable.
            if (mUiConfig.makeMessageInWebView) {
                itemView = inflater.inflate(AppResources.AppLayout.layout_instant_message_webview, null);
                ((WebView) itemView.findViewById(AppResources.AppId.TextView_Content)).loadDataWithBaseURL(null, instantMessage.content, "text/html", "utf-8", null);
            } else {
                itemView = inflater.inflate(AppResources.AppLayout.layout_instant_message_content, null);
                TextView textView = (TextView) itemView.findViewById(AppResources.AppId.TextView_Content);

                if (Build.VERSION.SDK_INT >= 24) {
                    textView.setText(Html.fromHtml(instantMessage.content, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    textView.setText(Html.fromHtml(instantMessage.content));
                }
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
			TextView title = (TextView) itemView.findViewById(AppResources.AppId.TextView_Title);
			TextView timeView = (TextView) itemView.findViewById(AppResources.AppId.TextView_Time);
			// An empty title leaves whatever the layout already holds in the title view.
			if(instantMessage.title != null && !instantMessage.title.isEmpty()){
				title.setText(instantMessage.title);
			}
			timeView.setText(instantMessage.time);

            return itemView;
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Nothing to do.
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Nothing to do.
    }

    /**
     * Keeps the "n-total" title in step with the page the user swipes to.
     */
    @Override
    public void onPageSelected(int position) {
        updateTitle(position);
    }
    
    /**
     * Plain record that Gson stores and loads. All fields start as empty strings, and msgId is the
     * key addMessage uses to spot duplicates.
     */
    public class InstantMessage {
    	public String title = "";
    	public String time = "";
        public String content = "";
        public String msgId = "";
    }
}
