/*
 * Runs a full-screen friend-invite screen. It signs the user in through the Facebook SDK, loads
 * the friend list, lets the user pick friends and send them app requests, then reports the invites
 * to a game server and shows tiered gift rewards. Loading runs login, then fbFriendCount (total
 * from /me/friends), then fbFriendInvite (/me/invitable_friends), then CallWebServerFriendAmount,
 * which rebuilds the grid and may start CallWebServerGetReward, whose reply can open
 * showGiftDialog. Sending runs fbSendRequestion, then the apprequests WebDialog, then
 * CallWebServerInviteFriend, then a reward request. The friend lists, adapter, selection list and
 * preferences are static so the static helpers can reach them, so onCreate must run before any of
 * those helpers.
 */
package th.zenbeno.invitefb;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.R;
import th.zenbeno.loginsdk.WebActivity;

/**
 * Activity that is its own click listener for the buttons and gift icons, its own animation
 * listener for the claim animation, and the soft-keyboard listener of the root layout, so all
 * these callbacks land in the methods of this class.
 */
@SuppressLint({"NewApi", "InflateParams"})
public class InviteFriendSDK extends Activity implements View.OnClickListener, Animation.AnimationListener, LinearLayoutThatDetectsSoftKeyboard.Listener {
    private final String TAG = "InviteFriendSDK";
    Context mContext;
    ActionBar mActionBar;
    GridView mGvFriend;
    ProgressBar mPbGetFriend;
    Button mBtSendInvitation, mBtShare, mBtTryAgain, mBtClose, mBtGoFacebook;
    ImageView mIvGift5, mIvGift20, mIvGift50, mIvGift100, mIvGift150, mIvGift200;
    private ImageView mIvClaim;
    RelativeLayout mRlTryAgain;
    TextView mTvInvitedFriend;
    LinearLayout mLlGiftBox;
    EditText mEtSearch;
    // listFriend holds every friend loaded from the Graph response and is refilled in place;
    // listFriendSearch holds the result of the last search and shares the same FriendInfo objects,
    // so a bCheck change on one entry shows in both lists. Both are created in setObject.
    private static ArrayList<FriendInfo> listFriend, listFriendSearch;
    // Adapter bound to the grid; it is replaced by a new instance whenever the search text
    // changes, and getJsonInviteFriend and CallWebServerFriendAmount call notifyDataSetChanged on
    // whichever instance is current at that moment.
    private static FriendAdapter friendAdapter;
    // Static so the static JSON builders can read the invite user id; it is assigned in onCreate,
    // so those builders need an activity to have been created first.
    static AppPreferences appPrefs;
    ShareDialog shareDialog;
    AccessToken accessToken;
    LoginManager loginManager;
    CallbackManager callbackManager;
    List<String> permissions;
    // Built against this activity when the field is initialised; showGiftDialog uses it to load
    // each reward item picture into a 200 by 200 image view.
    ImageLoader imageLoader = new ImageLoader(this);
    // Separate helper object used for server messages in some branches; it is distinct from the
    // customAlertDialog method of this activity, whose OK button reloads the friend count.
    CustomAlertDialog customAlertDialog = new CustomAlertDialog();
    LinearLayoutThatDetectsSoftKeyboard mLlRoot;
    // Rebuilt by each fbSendRequestion call and joined with commas into the "to" parameter of the
    // request dialog.
    private List<String> friendIdsToInvite;
    // Allows one automatic logout and fresh login after a Graph error or parse failure; while it
    // is already true the next failure shows the try-again panel instead. It is reset to false in
    // onCreate and by the try-again button, each reset granting one more automatic retry.
    private boolean bRefreshLogin = false;
    // Data array of the invitable-friends response, handed to CallWebServerFriendAmount together
    // with the server payload.
    JSONArray jsonArrayFriend = null;
    // Public and static so selections can be recorded from outside through addFriendSelect and
    // removeFriendSelect; recreated in onCreate and cleared after the server accepts an invite
    // report.
    public static ArrayList<String> listCheckSelectFriend;
    // Names taken from the server's friend_list; a Graph friend whose name appears here is loaded
    // with bActive false.
    private static ArrayList<String> listCheckFriend;

    // References to the latest server tasks; each call site builds a new task before executing,
    // since an AsyncTask instance can be executed only once.
    CallWebServerInviteFriend callWebServerInviteFriend = null;
    CallWebServerGetReward callWebServerGetReward = null;
    private Dialog dialogShowGift;
    CallWebServerFriendAmount callWebServerFriendAmount = null;
    // mBtOk and mIvClaim are assigned only in showGiftDialog and read in onAnimationEnd, so they
    // refer to the views of the most recently opened gift dialog.
    private Button mBtOk;
    // Filled from the optional KEY_INVITE_MESSAGE extra; the request dialog takes its message from
    // the preferences.
    private String strInviteMessage = "";

    // Loaded once in onCreate and shared. CallWebServerGetReward starts it on gift icons that are
    // not in gift_list, showGiftDialog starts it on the claim image, and onAnimationEnd compares
    // the finished animation against this instance.
    Animation animShowClaim;

    // Runs the start-up sequence: picks a layout, binds views, then checks the launching intent.
    // Only when every required extra is present does it wire the Facebook callbacks and start the
    // friend load; otherwise it finishes at once.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens even though the search box is present,
        // so the gift box row, which onSoftKeyboardShown hides while the keyboard is up, stays
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        animShowClaim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.scale_up);

        bRefreshLogin = false;
        // Read permissions passed to every login call, including the automatic re-login after a
        // failure and the try-again button.
        permissions = new ArrayList<String>();
        permissions.add("email");
        permissions.add("user_friends");

        // Initialises the SDK only when it has not been set up yet, before the ShareDialog and
        // LoginManager below are created.
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        // Layout choice by display width: 480 or less selects the small layout; otherwise tablets
        // get the tablet layout and other devices the regular one. A width of 480 gives
        // invite_friend_sdk_s, and a phone 720 wide gives invite_friend_sdk. All three layouts
        // must provide the view ids bound in setObject.
        if (ConstsInvite.getDisplayWidth(InviteFriendSDK.this) <= 480) {
            setContentView(R.layout.invite_friend_sdk_s);
        } else {
            if (ConstsInvite.isTablet(InviteFriendSDK.this)) {
                setContentView(R.layout.invite_friend_sdk_tab_let);
            } else {
                setContentView(R.layout.invite_friend_sdk);
            }
        }

        // Preferences must exist before the intent is checked, since the extras are saved into
        // them and the static JSON builders read them later.
        appPrefs = new AppPreferences(InviteFriendSDK.this);
        mContext = InviteFriendSDK.this;
        // A fresh selection list for each activity instance; because the field is static it
        // replaces any list left behind by an earlier instance.
        listCheckSelectFriend = new ArrayList<String>();
        listCheckSelectFriend.clear();

        // checkScreen only writes debug logs. setObject must run before any login or Graph
        // callback, because those callbacks touch the try-again panel, progress bar and send
        // button that it binds.
        checkScreen();
        setObject();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Computes the SHA digest of each signing certificate of the th.zenbeno.invitefb package
        // and logs it in Base64 through the debug helper; a missing package or digest algorithm is
        // ignored so start-up carries on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("th.zenbeno.invitefb", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                ConstsInvite.debug("MY KEY HASH:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        // All eight extras tested here are required; KEY_INVITE_MESSAGE is read but not required
        // and may be null. A missing required extra clears the stored ids and closes the screen,
        // and a null intent closes it too.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("game_id") != null &&
                    intent.getStringExtra("invite_user_id") != null &&
                    intent.getStringExtra("country") != null &&
                    intent.getStringExtra("KEY_URL_FACEBOOK_FANPAGE") != null &&
                    intent.getStringExtra("KEY_URL_SEND_INVITE_FRIEND") != null &&
                    intent.getStringExtra("KEY_URL_GET_FRIEND_AMOUNT") != null &&
                    intent.getStringExtra("KEY_URL_GIFT_REWARD") != null &&
                    intent.getStringExtra("KEY_URL_GET_REWARD") != null) {

                // The stored ids are read later by getJsonFriendAmount, getJsonInviteFriend and
                // getJsonGetReward, so they must be saved before any request starts.
                appPrefs.saveGameId(intent.getStringExtra("game_id"));
                appPrefs.saveInviteUserId(intent.getStringExtra("invite_user_id"));
                appPrefs.saveCountry(intent.getStringExtra("country"));
                strInviteMessage = intent.getStringExtra("KEY_INVITE_MESSAGE");

                // Server endpoints go into static ConstsInvite fields that the three AsyncTasks
                // read when they run; the fan-page link is the page the Go Facebook button opens.
                ConstsInvite.LINK_FACEBOOK = intent.getStringExtra("KEY_URL_FACEBOOK_FANPAGE");
                ConstsInvite.URL_SEND_INVITE_FRIEND = intent.getStringExtra("KEY_URL_SEND_INVITE_FRIEND");
                ConstsInvite.URL_GET_FRIEND_AMOUNT = intent.getStringExtra("KEY_URL_GET_FRIEND_AMOUNT");
                ConstsInvite.URL_GET_GIFT_REWARD = intent.getStringExtra("KEY_URL_GIFT_REWARD");
                ConstsInvite.URL_GET_REWARD = intent.getStringExtra("KEY_URL_GET_REWARD");

                // One CallbackManager is shared by the share dialog and the login manager;
                // onActivityResult forwards results into it so the callbacks below can fire.
                callbackManager = CallbackManager.Factory.create();
                shareDialog = new ShareDialog(this);
                // Share outcomes only log and toast; a cancel shows nothing to the user.
                shareDialog.registerCallback(
                        callbackManager, new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                Consts.Log("InviteFriendSDKFacebook share onSuccess "+result.getPostId());
                                Toast.makeText(InviteFriendSDK.this, "Share message success.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Consts.Log("InviteFriendSDKFacebook share  onError "+error.getMessage());
                                Toast.makeText(InviteFriendSDK.this, "Share message failed.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel() {
                                Consts.Log("InviteFriendSDKFacebook share  onCancel");
                            }
                        });

                // Login success records the token and user id and starts the friend load; login
                // error shows the try-again panel. The same callback serves the first login, the
                // automatic re-login after a Graph failure and the try-again button.
                loginManager = LoginManager.getInstance();
                loginManager.registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                ConstsInvite.debug(TAG, "FACEBOOK LOGIN SUCCESS");
                                ConstsInvite.debug(TAG, "FACEBOOK USER ID: " + loginResult.getAccessToken().getUserId());
                                ConstsInvite.debug(TAG, "FACEBOOK TOKEN RECEIVED");
                                accessToken = loginResult.getAccessToken();
                                // The stored Facebook id carries an fb@ prefix, so a user id of
                                // 12345 is saved as fb@12345 and sent that way as
                                // user_facebook_id.
                                appPrefs.saveUserFacebookId("fb@" + loginResult.getAccessToken().getUserId());
                                appPrefs.saveUserFacebookAccessToken(accessToken.getToken());
                                fbFriendCount();
                            }

                            @Override
                            public void onCancel() {
                                ConstsInvite.debug(TAG, "LOGIN CANCEL");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                ConstsInvite.debug(TAG, "LOGIN ERROR: " + exception.getMessage());
                                ConstsInvite.debug(TAG, "ERROR: 1");
                                mRlTryAgain.setVisibility(View.VISIBLE);
                                mPbGetFriend.setVisibility(View.GONE);
                                Toast.makeText(mContext,
                                        "Cannot connect facebook, Please try again later.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                ConstsInvite.debug(TAG, "CHECK LOGIN: " + isLoggedIn());
                // Without a current token the login flow starts and the callback above continues
                // the chain; with one, the token and id are saved again and the friend load starts
                // directly.
                if (!isLoggedIn()) {
                    loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
                } else {
                    accessToken = AccessToken.getCurrentAccessToken();
                    appPrefs.saveUserFacebookId("fb@" + accessToken.getUserId());
                    appPrefs.saveUserFacebookAccessToken(accessToken.getToken());
                    fbFriendCount();
                }
            } else {
                // Clearing these keeps ids from an earlier launch from being sent by a later one.
                appPrefs.saveGameId("");
                appPrefs.saveInviteUserId("");
                appPrefs.saveCountry("");
                ConstsInvite.debug(TAG, "Don't set game id or coount or your not put url to sdk, please set it.");
                InviteFriendSDK.this.finish();
            }
        } else {
            // A null intent has nothing to configure the screen with, so it closes.
            InviteFriendSDK.this.finish();
        }
    }

    // Shows the share dialog with a link card built from the title, description and link; when the
    // dialog cannot show link content nothing happens. The outcome reaches the share callback
    // registered in onCreate.
    public void facebookShareDialog(String strMessage, String strDescription, String strLink, String strPictureUrl) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(strMessage)
                    .setContentDescription(strDescription)
                    .setContentUrl(Uri.parse(strLink))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    // Treats any current access token as logged in; it checks only for null.
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    // Maps ConstsInvite.strSetLanguage to a locale, makes it the default locale and pushes it into
    // the base context's resources; any value other than TH, SC or TC falls through to English.
    private void setLanguage() {
        if (ConstsInvite.strSetLanguage.equals(ConstsInvite.TH)) {
            Locale locale = new Locale("th");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else if (ConstsInvite.strSetLanguage.equals(ConstsInvite.SC)) {
            Locale locale = new Locale("it");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else if (ConstsInvite.strSetLanguage.equals(ConstsInvite.TC)) {
            Locale locale = new Locale("zh_TW");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    // Only logs the screen size category and density bucket; layout selection in onCreate works
    // from display width instead.
    private void checkScreen() {
        // Log the screen size category
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            ConstsInvite.debug("Screen Size: ", "LARGE");
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            ConstsInvite.debug("Screen Size: ", "NORMAL");
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            ConstsInvite.debug("Screen Size: ", "SMALL");
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            ConstsInvite.debug("Screen Size: ", "XLARGE");
        } else {
            ConstsInvite.debug("Screen Size: ", "UNKNOWN_CATEGORY_SCREEN_SIZE");
        }

        // densityDpi is compared with the listed buckets only, so a device with an in-between
        // value such as 420 dpi logs UNKNOWN_CATEGORY.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        if (density == DisplayMetrics.DENSITY_HIGH) {
            ConstsInvite.debug("Screen Density: ", "HIGH");
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            ConstsInvite.debug("Screen Density: ", "MEDIUM");
        } else if (density == DisplayMetrics.DENSITY_LOW) {
            ConstsInvite.debug("Screen Density: ", "LOW");
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            ConstsInvite.debug("Screen Density: ", "XHIGH");
        } else if (density == DisplayMetrics.DENSITY_XXHIGH) {
            ConstsInvite.debug("Screen Density: ", "XXHIGH");
        } else {
            ConstsInvite.debug("Screen Density: ", "UNKNOWN_CATEGORY");
        }
    }

    // Hides the gift box row while the soft keyboard is up and restores it when the keyboard
    // closes, leaving the search box and grid more room.
    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        if (isShowing) {
            mLlGiftBox.setVisibility(View.GONE);
        } else {
            mLlGiftBox.setVisibility(View.VISIBLE);
        }
    }

    // Binds every view, applies the asset font, registers listeners and creates the friend lists
    // and adapter; it runs once in onCreate before any network work.
    private void setObject() {
        Typeface typeFaceFont = Typeface.createFromAsset(getAssets(),
                "fonts/RSU_light.ttf");

        TextView mTvHeader = (TextView) findViewById(R.id.mTvHeader);
        mTvHeader.setTypeface(typeFaceFont);


        // The try-again panel stays hidden until a login or load failure shows it.
        mRlTryAgain = (RelativeLayout) findViewById(R.id.mRlTryAgain);
        mRlTryAgain.setVisibility(View.GONE);
        mBtTryAgain = (Button) findViewById(R.id.mBtTryAgain);
        mBtTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting bRefreshLogin gives this retry one automatic re-login again. When a
                // token exists only the field is refreshed before reloading; the preferences keep
                // the id and token saved earlier.
                bRefreshLogin = false;
                mRlTryAgain.setVisibility(View.GONE);

                ConstsInvite.debug(TAG, "CHECK LOGIN: " + isLoggedIn());
                if (!isLoggedIn()) {
                    loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
                } else {
                    accessToken = AccessToken.getCurrentAccessToken();
                    fbFriendCount();
                }
            }
        });
        //Monitoring LinearLayout KeyBoard
        mLlRoot = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.mLlRoot);
        // The root layout reports keyboard changes to onSoftKeyboardShown on this activity.
        mLlRoot.setListener(this);
        mLlGiftBox = (LinearLayout) findViewById(R.id.mLlGiftBox);
        mTvInvitedFriend = (TextView) findViewById(R.id.mTvInvitedFriend);
        mBtSendInvitation = (Button) findViewById(R.id.mBtSendInvitation);
        mBtSendInvitation.setOnClickListener(this);
        // Send stays invisible until CallWebServerFriendAmount has filled the grid; fbFriendCount
        // and fbFriendInvite hide it again at the start of each reload.
        mBtSendInvitation.setVisibility(View.INVISIBLE);
        mBtClose = (Button) findViewById(R.id.mBtClose);
        mBtClose.setOnClickListener(this);
        mBtGoFacebook = (Button) findViewById(R.id.mBtGoFacebook);
        mBtGoFacebook.setOnClickListener(this);
        mBtShare = (Button) findViewById(R.id.mBtShare);
        mBtShare.setOnClickListener(this);

        mGvFriend = (GridView) findViewById(R.id.mGvFriend);
        mPbGetFriend = (ProgressBar) findViewById(R.id.mPbGetFriend);
        // The progress bar is hidden here and shown by fbFriendCount when loading begins.
        mPbGetFriend.setVisibility(View.GONE);

        mEtSearch = (EditText) findViewById(R.id.mEtSearch);

        TextView mTvGift5, mTvGift20, mTvGift50, mTvGift100, mTvGift150, mTvGift200;
        mTvGift5 = (TextView) findViewById(R.id.mTvGift5);
        mTvGift20 = (TextView) findViewById(R.id.mTvGift20);
        mTvGift50 = (TextView) findViewById(R.id.mTvGift50);
        mTvGift100 = (TextView) findViewById(R.id.mTvGift100);
        mTvGift150 = (TextView) findViewById(R.id.mTvGift150);
        mTvGift200 = (TextView) findViewById(R.id.mTvGift200);

        mTvGift5.setTypeface(typeFaceFont);
        mTvGift20.setTypeface(typeFaceFont);
        mTvGift50.setTypeface(typeFaceFont);
        mTvGift100.setTypeface(typeFaceFont);
        mTvGift150.setTypeface(typeFaceFont);
        mTvGift200.setTypeface(typeFaceFont);
        mTvInvitedFriend.setTypeface(typeFaceFont);
        mBtSendInvitation.setTypeface(typeFaceFont);
        mBtGoFacebook.setTypeface(typeFaceFont);
        mBtShare.setTypeface(typeFaceFont);
        mEtSearch.setTypeface(typeFaceFont);

        mIvGift5 = (ImageView) findViewById(R.id.mIvGift5);
        mIvGift20 = (ImageView) findViewById(R.id.mIvGift20);
        mIvGift50 = (ImageView) findViewById(R.id.mIvGift50);
        mIvGift100 = (ImageView) findViewById(R.id.mIvGift100);
        mIvGift150 = (ImageView) findViewById(R.id.mIvGift150);
        mIvGift200 = (ImageView) findViewById(R.id.mIvGift200);
        mIvGift5.setOnClickListener(this);
        mIvGift20.setOnClickListener(this);
        mIvGift50.setOnClickListener(this);
        mIvGift100.setOnClickListener(this);
        mIvGift150.setOnClickListener(this);
        mIvGift200.setOnClickListener(this);

        // Every gift icon starts on its claim variant; the server's gift_list later switches
        // listed gifts to the plain variant.
        mIvGift5.setImageResource(R.drawable.selector_gift_box_5_claim);
        mIvGift20.setImageResource(R.drawable.selector_gift_box_20_claim);
        mIvGift50.setImageResource(R.drawable.selector_gift_box_50_claim);
        mIvGift100.setImageResource(R.drawable.selector_gift_box_100_claim);
        mIvGift150.setImageResource(R.drawable.selector_gift_box_150_claim);
        mIvGift200.setImageResource(R.drawable.selector_gift_box_200_claim);

        // The adapter is first bound to listFriend itself, which CallWebServerFriendAmount clears
        // and refills in place, so notifyDataSetChanged on this adapter shows the new rows.
        listFriend = new ArrayList<FriendInfo>();
        listFriendSearch = new ArrayList<FriendInfo>();
        friendAdapter = new FriendAdapter(InviteFriendSDK.this, listFriend);
        mGvFriend.setAdapter(friendAdapter);
        // Drives the global ConstsInvite.bAnimation flag. Idle scrolling sets it true and active
        // scrolling false, while onScroll sets it true and, whenever the first visible cell is at
        // position 0, clears each friend's own bAnimation.
        mGvFriend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ConstsInvite.bAnimation = true;
                } else {
                    ConstsInvite.bAnimation = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    ConstsInvite.bAnimation = true;
                    for (int i = 0; i < listFriend.size(); i++) {
                        listFriend.get(i).bAnimation = false;
                    }
                } else {
                    ConstsInvite.bAnimation = true;
                }
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty search box binds a new adapter over the full list; any other text
                // rebuilds listFriendSearch and binds an adapter over it, so the grid gets a new
                // adapter on each keystroke.
                if (mEtSearch.getText().length() == 0) {
                    friendAdapter = new FriendAdapter(InviteFriendSDK.this, listFriend);
                    mGvFriend.setAdapter(friendAdapter);
                } else {
                    searchFriend(mEtSearch.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Refills listFriendSearch with friends whose name contains the key. It compares in lower case
    // and upper case, and also against the key with only its first letter capitalised. For
    // example, key "jo" matches "John" since "john" contains "jo". Any exception is logged and
    // leaves the grid as it was.
    public void searchFriend(String strKey) {
        try {
            if (listFriend != null) {
                listFriendSearch.clear();
                for (FriendInfo dataSearch : listFriend) {
                    if (dataSearch.strFriendName.toLowerCase().contains(strKey.toLowerCase()) ||
                            dataSearch.strFriendName.toUpperCase().contains(strKey.toUpperCase()) ||
                            dataSearch.strFriendName.contains(strKey) ||
                            dataSearch.strFriendName.toLowerCase().contains(strKey.toLowerCase()) ||
                            dataSearch.strFriendName.toUpperCase().contains(strKey.toUpperCase()) ||
                            dataSearch.strFriendName.contains(strKey) ||
                            dataSearch.strFriendName.contains(strKey.substring(0, 1).toUpperCase() + strKey.substring(1).toLowerCase())) {
                        listFriendSearch.add(dataSearch);
                    }
                }
                // The filtered list is kept after the search box is emptied; fbSendRequestion
                // reads it together with listFriend when it gathers checked friends.
                friendAdapter = new FriendAdapter(InviteFriendSDK.this, listFriendSearch);
                mGvFriend.setAdapter(friendAdapter);
            }
        } catch (Exception e) {
            ConstsInvite.debug(TAG, "ERROR: " + e);
        }


    }

    // Appends without a duplicate check; needs listCheckSelectFriend to have been created in
    // onCreate.
    public static void addFriendSelect(String strFriendId) {
        listCheckSelectFriend.add(strFriendId);
    }

    // Walks the selection list by index and removes entries equal to the given id.
    public static void removeFriendSelect(String strFriendId) {
        for (int i = 0; i < listCheckSelectFriend.size(); i++) {
            if (listCheckSelectFriend.get(i).equals(strFriendId)) {
                listCheckSelectFriend.remove(i);
            }
        }
    }

    // Marks the first friend whose id matches as checked or unchecked. The jump in the loop index
    // ends the scan: with 10 friends and a match at 3, i becomes 3 + 10 + 1 = 14, then 15 after
    // the increment, which fails the bound. An unknown id changes nothing.
    public static void updateFriendCheck(String strFriendId, boolean bCheck) {
        try {
            if (listFriend != null) {
                for (int i = 0; i < listFriend.size(); i++) {
                    if (listFriend.get(i).strFriendId.equals(strFriendId)) {
                        listFriend.get(i).bCheck = bCheck;
                        ConstsInvite.debug("TAG", "UPDATE: " + listFriend.get(i).strFriendName);
                        // Leave the loop after the first match
                        i = i + listFriend.size() + 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Dispatches clicks by view id for the send, Go Facebook, share, close and gift-icon views.
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mBtSendInvitation) {
            // Sending needs at least one friend that is both active and checked. Friends already
            // reported to the server are inactive and do not count here.
            boolean bCheck = false;
            for (int i = 0; i < listFriend.size(); i++) {
                if (listFriend.get(i).bActive && listFriend.get(i).bCheck) {
                    bCheck = true;
                }
            }
            if (!bCheck) {
                Toast.makeText(InviteFriendSDK.this, "Please select your friend for invite message.", Toast.LENGTH_SHORT).show();
            } else {
                fbSendRequestion();
            }
        } else if (v.getId() == R.id.mBtGoFacebook) {
            // Setting ConstsInvite.bIntent makes the next onPause or onResume apply the fade
            // transition once.
            ConstsInvite.bIntent = true;
            Intent goFacebook = new Intent(InviteFriendSDK.this, WebActivity.class);
            goFacebook.putExtra("url", ConstsInvite.LINK_FACEBOOK);
            startActivity(goFacebook);
        } else if (v.getId() == R.id.mBtShare) {
            // Share reads the text, invite message and link from the preferences, which
            // CallWebServerFriendAmount fills from the server reply.
            facebookShareDialog(appPrefs.getShareMessage(), appPrefs.getInviteMessage(), appPrefs.getFacebookLink(), "");
        } else if (v.getId() == R.id.mBtClose) {
            InviteFriendSDK.this.finish();
        } else if (v.getId() == R.id.mIvGift5 ||
                v.getId() == R.id.mIvGift20 ||
                v.getId() == R.id.mIvGift50 ||
                v.getId() == R.id.mIvGift100 ||
                v.getId() == R.id.mIvGift150 ||
                v.getId() == R.id.mIvGift200) {
            ConstsInvite.bIntent = true;
            Intent goShowGift = new Intent(InviteFriendSDK.this, ShowGiftActivity.class);
            startActivity(goShowGift);
        }
    }

    // Logs out only when the login manager was created in onCreate; any exception is printed and
    // swallowed.
    public void fbLogOut() {
        try {
            if (loginManager != null) {
                loginManager.logOut();
                FacebookSdk.clearLoggingBehaviors();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Whichever of onPause or onResume runs first after bIntent is set applies the fade transition
    // and clears the flag, so a single navigation animates once.
    @Override
    protected void onResume() {
        super.onResume();
        if (ConstsInvite.bIntent) {
            ConstsInvite.bIntent = false;
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ConstsInvite.bIntent) {
            ConstsInvite.bIntent = false;
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ConstsInvite.debug(TAG, "onActivityResult: " + requestCode + " : " + resultCode);
        // A cancelled result from any activity started for a result, the login screen included,
        // closes this screen.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == RESULT_OK && requestCode == 64206) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            ConstsInvite.debug(TAG, "ERROR: 2x");
            mRlTryAgain.setVisibility(View.VISIBLE);
            mPbGetFriend.setVisibility(View.GONE);
            Toast.makeText(mContext,
                    "Cannot connect facebook, Please try again later.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Collects ids of checked friends, first from the last search result and then from the full
    // list, skipping ids already taken, so a friend checked in both appears once. For example,
    // checked search list [A] and checked full list [A, B] give "A,B". It then opens the
    // apprequests dialog with the stored invite message addressed to those ids.
    private void fbSendRequestion() {
        friendIdsToInvite = new ArrayList<String>();
        friendIdsToInvite.clear();
        // listFriendSearch is created in setObject, so after onCreate this branch is the one
        // taken; the else branch covers a null list.
        if (listFriendSearch != null) {
            for (int i = 0; i < listFriendSearch.size(); i++) {
                if (listFriendSearch.get(i).bCheck) {
                    friendIdsToInvite.add(listFriendSearch.get(i).strFriendId);
                }
            }
            for (int i = 0; i < listFriend.size(); i++) {
                if (listFriend.get(i).bCheck && !friendIdsToInvite.contains(listFriend.get(i).strFriendId)) {
                    friendIdsToInvite.add(listFriend.get(i).strFriendId);
                }
            }
        } else {
            for (int i = 0; i < listFriend.size(); i++) {
                if (listFriend.get(i).bCheck) {
                    friendIdsToInvite.add(listFriend.get(i).strFriendId);
                }
            }
        }

        Bundle params = new Bundle();
        params.putString("message", appPrefs.getInviteMessage());
        params.putString("to", TextUtils.join(",", friendIdsToInvite));

        // The request dialog reports through onComplete, which either shows the error or sends the
        // invite report to the server.
        WebDialog requestsDialog = (
                new WebDialog.Builder(InviteFriendSDK.this, "apprequests", params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        // A user cancel is silent; any other SDK error prints its trace and shows
                        // the system error text.
                        if (error != null) {

                            if (!(error instanceof FacebookOperationCanceledException)) {
                                error.printStackTrace();
                                Toast.makeText(
                                        InviteFriendSDK.this,
                                        mContext.getString(R.string.system_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Only a result carrying a request id counts as sent; a result without
                            // one does nothing further.
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                                Toast.makeText(
                                        InviteFriendSDK.this,
                                        mContext.getString(R.string.invite_sented),
                                        Toast.LENGTH_SHORT).show();

                                // getJsonInviteFriend also marks each checked friend inactive and
                                // unchecked and refreshes the grid before the post starts, so
                                // those friends no longer pass the send check in onClick.
                                callWebServerInviteFriend = new CallWebServerInviteFriend(getJsonInviteFriend(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId()));
                                callWebServerInviteFriend.execute();
                            }
                        }
                    }

                }).build();
        requestsDialog.show();
    }

    // Loads invitable friends with the given limit and 100 by 100 pictures; setGraphPath below
    // replaces the me path with /me/invitable_friends/. On a Graph error or any exception, the
    // first failure logs out and logs in again and a second shows the try-again panel. On success,
    // the data array goes to CallWebServerFriendAmount along with the server payload.
    public void fbFriendInvite(String strFriendCount) {
        ConstsInvite.debug(TAG, "FACEBOOK GET FRIEND");
        mBtSendInvitation.setVisibility(View.INVISIBLE);
        mPbGetFriend.setVisibility(View.VISIBLE);

        Bundle params = new Bundle();
        // The limit is the total_count string read by fbFriendCount, so a total of 250 requests up
        // to 250 rows in one page.
        params.putString("limit", strFriendCount);
        params.putString("fields", "id,name,picture.width(100).height(100)");
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                ConstsInvite.debug(TAG, "ERROR: " + error.toString());
                                // bRefreshLogin limits this to one retry: after logOut the login
                                // callback runs fbFriendCount again, and a further failure falls
                                // to the else branch.
                                if (!bRefreshLogin) {
                                    mRlTryAgain.setVisibility(View.GONE);
                                    mPbGetFriend.setVisibility(View.VISIBLE);
                                    bRefreshLogin = true;
                                    loginManager.logOut();
                                    loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
                                } else {
                                    ConstsInvite.debug(TAG, "ERROR: 3");
                                    mRlTryAgain.setVisibility(View.VISIBLE);
                                    mPbGetFriend.setVisibility(View.GONE);
                                    Toast.makeText(mContext,
                                            "Cannot connect facebook, Please try again later.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                mRlTryAgain.setVisibility(View.GONE);
                                mPbGetFriend.setVisibility(View.VISIBLE);

                                ConstsInvite.debug(TAG, "RESPONSE FRIEND: " + response);
                                ConstsInvite.debug(TAG, "OBJECT FRIEND: " + object.toString());

                                // A reply without a data array throws into the catch below and
                                // follows the same retry rule. The token is saved from the
                                // accessToken field, which the login callback or onCreate set.
                                jsonArrayFriend = object.getJSONArray("data");
                                appPrefs.saveUserFacebookAccessToken(accessToken.getToken());

                                callWebServerFriendAmount = new CallWebServerFriendAmount(getJsonFriendAmount(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId()), jsonArrayFriend);
                                callWebServerFriendAmount.execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ConstsInvite.debug(TAG, "ERROR GET FACEBOOK FRIEND");
                            if (!bRefreshLogin) {
                                mRlTryAgain.setVisibility(View.GONE);
                                mPbGetFriend.setVisibility(View.VISIBLE);
                                bRefreshLogin = true;
                                loginManager.logOut();
                                loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
                            } else {
                                ConstsInvite.debug(TAG, "ERROR: 4");
                                mRlTryAgain.setVisibility(View.VISIBLE);
                                mPbGetFriend.setVisibility(View.GONE);
                                Toast.makeText(mContext,
                                        "Cannot connect facebook, Please try again later.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        // Method, path and parameters are all set before executeAsync; the callback runs once the
        // response arrives.
        request.setHttpMethod(HttpMethod.GET);
        request.setGraphPath("/me/invitable_friends/");
        request.setParameters(params);
        request.executeAsync();
    }

    // Reads the friend total from summary.total_count of /me/friends and passes it to
    // fbFriendInvite as the page limit, so the invitable list comes in one request. Errors follow
    // the same one-retry rule as fbFriendInvite.
    public void fbFriendCount() {
        ConstsInvite.debug(TAG, "FACEBOOK GET FRIEND");
        mBtSendInvitation.setVisibility(View.INVISIBLE);
        mPbGetFriend.setVisibility(View.VISIBLE);

        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                ConstsInvite.debug(TAG, "ERROR: " + error.toString());
                                if (!bRefreshLogin) {
                                    mRlTryAgain.setVisibility(View.GONE);
                                    mPbGetFriend.setVisibility(View.VISIBLE);
                                    bRefreshLogin = true;
                                    loginManager.logOut();
                                    loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
                                } else {
                                    ConstsInvite.debug(TAG, "ERROR: 5");
                                    mRlTryAgain.setVisibility(View.VISIBLE);
                                    mPbGetFriend.setVisibility(View.GONE);
                                    Toast.makeText(mContext,
                                            "Cannot connect facebook, Please try again later.",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                mRlTryAgain.setVisibility(View.GONE);
                                mPbGetFriend.setVisibility(View.VISIBLE);
                                // A missing summary or total_count throws into the catch below and
                                // is handled like a Graph error.
                                JSONObject jsonSummary = object.getJSONObject("summary");
                                fbFriendInvite(jsonSummary.getString("total_count"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!bRefreshLogin) {
                                mRlTryAgain.setVisibility(View.GONE);
                                mPbGetFriend.setVisibility(View.VISIBLE);
                                bRefreshLogin = true;
                                loginManager.logOut();
                                loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
                            } else {
                                ConstsInvite.debug(TAG, "ERROR: 6");
                                mRlTryAgain.setVisibility(View.VISIBLE);
                                mPbGetFriend.setVisibility(View.GONE);
                                Toast.makeText(mContext,
                                        "Cannot connect facebook, Please try again later.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        request.setHttpMethod(HttpMethod.GET);
        request.setGraphPath("/me/friends/");
        request.executeAsync();
    }

    // Builds the invite-report payload from every checked friend in listFriend, then clears those
    // friends' check and active flags and refreshes the adapter. Each friend_invite row carries
    // the friend's display name, matching how CallWebServerFriendAmount compares friend_list
    // entries with names. The invite user id comes from the static preferences. It notifies the
    // adapter, so it belongs on the main thread.
    public static JSONObject getJsonInviteFriend(String strAppId, String strCountry, String strUserFacebookId) {
        JSONObject json = new JSONObject();

        JSONArray jsArray = new JSONArray();

        try {
            for (int i = 0; i < listFriend.size(); i++) {
                if (listFriend.get(i).bCheck) {
                    JSONObject jRow = new JSONObject();
                    jRow.put("friend_id", listFriend.get(i).strFriendName);
                    jsArray.put(jRow);

                    listFriend.get(i).bActive = false;
                    listFriend.get(i).bCheck = false;

                    Log.e("TAG", "NAME " + listFriend.get(i).strFriendName + " CHECK " + listFriend.get(i).bCheck);
                    Log.e("TAG", "NAME " + listFriend.get(i).strFriendName + " ACTIVE " + listFriend.get(i).bActive);
                }
            }
            friendAdapter.notifyDataSetChanged();

            json.put("friend_invite", jsArray);
            json.put("app_id", strAppId);
            json.put("user_id", appPrefs.getInviteUserId());
            json.put("country", strCountry);
            json.put("user_facebook_id", strUserFacebookId);
            ConstsInvite.debug("TAG", "json: " + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    // Posts the invite-report JSON to URL_SEND_INVITE_FRIEND while a loading dialog is shown. When
    // the server answers with code "000", it clears the selection list, shows the new invite count
    // and requests the reward for the tier that count falls in.
    public class CallWebServerInviteFriend extends AsyncTask<String, Void, String> {
        private final String TAG = getClass().getSimpleName();
        /**
         * The while loop in doInBackground runs its body at most once, because both the success
         * path and the catch set bRunning to false.
         */
        boolean bRunning = true;
        StringBuffer strResponseResult = null;
        int intResponseCode = 0;
        JSONObject json_data;
        Dialog builder;

        public CallWebServerInviteFriend(JSONObject json_data) {
            this.json_data = json_data;
            strResponseResult = new StringBuffer();
        }

        /**
         * Inflates the shared loading layout into a dialog that the back key and outside touches
         * cannot dismiss; onPostExecute closes it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom_process_dialog, null);
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText("Loading...");

            builder = new Dialog(mContext);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(layout);
            builder.setCancelable(false);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CallWebServerInviteFriend.this.cancel(true);
                    dialog.cancel();
                }
            });
            builder.show();
        }

        @Override
        protected void onCancelled() {
            bRunning = false;
            builder.show();
        }

        /**
         * Writes the JSON body as UTF-8, then reads the whole reply line by line into
         * strResponseResult with line breaks dropped. An exception keeps whatever was read before
         * it, usually nothing, and onPostExecute treats an empty reply as a system error.
         */
        @Override
        protected String doInBackground(String... params) {
            while (bRunning && !isCancelled()) {
                try {
                    URL obj = new URL(ConstsInvite.URL_SEND_INVITE_FRIEND);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("POST");
                    con.setReadTimeout(Consts.READ_TIME_OUT);
                    con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setDoOutput(true);

                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());

                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
                    writer.write(json_data.toString());
                    writer.close();

                    wr.flush();
                    wr.close();
                    intResponseCode = con.getResponseCode();
                    Consts.Log(TAG + " Sending 'POST' request to URL : " + ConstsInvite.URL_GET_GIFT_REWARD);
                    Consts.Log(TAG + " Post parameters : " + json_data.toString());
                    Consts.Log(TAG + " Response Code : " + intResponseCode);

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String response = null;
                    while ((response = in.readLine()) != null) {
                        strResponseResult.append(response);
                    }
                    in.close();
                    Consts.Log(strResponseResult.toString());
                    bRunning = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    bRunning = false;
                }
            }
            return strResponseResult.toString();
        }

        /**
         * Dismisses the loading dialog first, then branches on the reply. Empty text shows a
         * system-error alert whose OK reloads the friend count; code "000" updates the count and
         * may request a reward; any other code shows the server message. A parse failure shows the
         * try-again panel.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                ConstsInvite.debug(TAG, TAG + ": CODE = " + intResponseCode);
                ConstsInvite.debug(TAG, TAG + ": RESPON = " + strResponseResult.toString());

                builder.dismiss();
                if (!strResponseResult.toString().equals("")) {
                    JSONObject json = new JSONObject(strResponseResult.toString());
                    if (json.get("code").equals("000")) {
                        listCheckSelectFriend.clear();

                        int intCountFriend = Integer.parseInt(json.get("count").toString());
                        mTvInvitedFriend.setText(getString(R.string.invite_friends) + " " + intCountFriend);

                        // Tier from the invite count: 5–19 asks for "5", 20–49 for "20", 50–99 for
                        // "50", 100–149 for "100", 150–199 for "150", and 200 or more for "200". A
                        // count of 37 requests tier "20", and a count below 5 requests nothing.
                        if (intCountFriend >= 5 && intCountFriend < 20) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "5"), "5");
                            callWebServerGetReward.execute();
                        } else if (intCountFriend >= 20 && intCountFriend < 50) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "20"), "20");
                            callWebServerGetReward.execute();
                        } else if (intCountFriend >= 50 && intCountFriend < 100) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "50"), "50");
                            callWebServerGetReward.execute();
                        } else if (intCountFriend >= 100 && intCountFriend < 150) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "100"), "100");
                            callWebServerGetReward.execute();
                        } else if (intCountFriend >= 150 && intCountFriend < 200) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "150"), "150");
                            callWebServerGetReward.execute();
                        } else if (intCountFriend >= 200) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "200"), "200");
                            callWebServerGetReward.execute();
                        }
                    } else {
                        customAlertDialog(InviteFriendSDK.this, json.get("message").toString(), "OK");
                    }
                } else {
                    customAlertDialog(InviteFriendSDK.this, "System error.", "OK");
                }
            } catch (Exception e) {
                // A reply that is not JSON or lacks code or count lands here: the loading dialog
                // closes and the try-again panel replaces the progress bar.
                builder.dismiss();
                e.printStackTrace();
                mRlTryAgain.setVisibility(View.VISIBLE);
                mPbGetFriend.setVisibility(View.GONE);
            }
        }
    }

    // Posts the friend-amount payload to URL_GET_FRIEND_AMOUNT. On code "000" it merges the reply
    // with the Graph friends: it stores the share text, link and invite message, rebuilds the
    // grid, updates the gift icons and invite count, and requests the reward for the current tier.
    public class CallWebServerFriendAmount extends AsyncTask<String, Void, String> {
        private final String TAG = getClass().getSimpleName();
        boolean bRunning = true;
        StringBuffer strResponseResult = null;
        int intResponseCode = 0;
        JSONObject json_data;
        /**
         * The Graph invitable-friends array, kept until onPostExecute builds the grid rows from
         * it.
         */
        JSONArray json_friend;
        Dialog builder;

        public CallWebServerFriendAmount(JSONObject json_data, JSONArray json_friend) {
            this.json_data = json_data;
            this.json_friend = json_friend;
            strResponseResult = new StringBuffer();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom_process_dialog, null);
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText("Loading...");

            builder = new Dialog(mContext);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(layout);
            builder.setCancelable(false);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CallWebServerFriendAmount.this.cancel(true);
                    dialog.cancel();
                }
            });
            builder.show();
        }

        /**
         * Cancelling ends the request loop and closes the loading dialog.
         */
        @Override
        protected void onCancelled() {
            bRunning = false;
            builder.dismiss();
        }

        /**
         * Single pass: the loop ends after one attempt whether it succeeds or throws, and the
         * reply lines are joined without line breaks.
         */
        @Override
        protected String doInBackground(String... params) {
            while (bRunning && !isCancelled()) {
                try {
                    Consts.Log(ConstsInvite.URL_GET_FRIEND_AMOUNT);
                    URL obj = new URL(ConstsInvite.URL_GET_FRIEND_AMOUNT);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("POST");
                    con.setReadTimeout(Consts.READ_TIME_OUT);
                    con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setDoOutput(true);

                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    wr.writeBytes(json_data.toString());

                    wr.flush();
                    wr.close();
                    intResponseCode = con.getResponseCode();
                    Consts.Log(TAG + " Sending 'POST' request to URL : " + ConstsInvite.URL_GET_GIFT_REWARD);
                    Consts.Log(TAG + " Post parameters : " + json_data.toString());
                    Consts.Log(TAG + " Response Code : " + intResponseCode);

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String response = null;
                    while ((response = in.readLine()) != null) {
                        strResponseResult.append(response);
                    }
                    in.close();
                    Consts.Log(strResponseResult.toString());
                    bRunning = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    bRunning = false;
                }
            }
            return strResponseResult.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                ConstsInvite.debug(TAG, TAG + ": CODE = " + intResponseCode);
                ConstsInvite.debug(TAG, TAG + ": RESPON = " + strResponseResult.toString());

                // A new name list is built for each reply, so names from an earlier load do not
                // carry over.
                listCheckFriend = new ArrayList<String>();
                listCheckFriend.clear();
                JSONObject jRowFriendImageData;
                if (!strResponseResult.toString().equals("")) {
                    JSONObject json = new JSONObject(strResponseResult.toString());
                    if (json.get("code").equals("000")) {
                        // friend_list entries are stored as strings and later compared with Graph
                        // names, not with ids.
                        JSONArray jsonFriendList = json.getJSONArray("friend_list");
                        for (int i = 0; i < jsonFriendList.length(); i++) {
                            ConstsInvite.debug(TAG, "FRIEND INVITED: " + jsonFriendList.get(i).toString());
                            listCheckFriend.add(jsonFriendList.get(i).toString());
                        }

                        Log.e(TAG, "text: " + json.get("text").toString());
                        Log.e(TAG, "facebook_link: " + json.get("facebook_link").toString());
                        Log.e(TAG, "invite_message: " + json.get("invite_message").toString());

                        // These three values feed the share button and the apprequests message.
                        appPrefs.saveShareMessage(json.get("text").toString());
                        appPrefs.saveFacebookLink(json.get("facebook_link").toString());
                        appPrefs.saveInviteMessage(json.get("invite_message").toString());

                        ConstsInvite.debug(TAG, "callWebServerFriendAmount FRIEND: " + json_friend.toString());
                        // listFriend is cleared and refilled in place rather than replaced, so the
                        // adapter created in setObject keeps pointing at it.
                        listFriend.clear();
                        if (json_friend.length() > 0) {
                            for (int i = 0; i < json_friend.length(); i++) {
                                JSONObject jRow = json_friend.getJSONObject(i);
                                boolean bActive = false;
                                // A friend is active unless the server already lists the name:
                                // with friend_list ["Ann"], a Graph row named Ann gets bActive
                                // false and one named Ben gets true. Every row starts unchecked.
                                if (!listCheckFriend.contains(jRow.get("name").toString())) {
                                    bActive = true;
                                }
                                // Each row must carry picture.data.url; a missing field throws
                                // into the catch, which shows the try-again panel.
                                jRowFriendImageData = jRow.getJSONObject("picture").getJSONObject("data");

                                listFriend.add(new FriendInfo(jRow.getString("id"), jRow.getString("name"), jRowFriendImageData.getString("url"), false, bActive));
                            }
                        }
                        Log.e(TAG, "FRIEND COUNT: " + listFriend.size());
                        friendAdapter.notifyDataSetChanged();

                        // The grid is ready, so the progress bar gives way to the send button.
                        mPbGetFriend.setVisibility(View.GONE);
                        mBtSendInvitation.setVisibility(View.VISIBLE);

                        //Set Reward Icon Via API
                        JSONArray jsonArrayGiftList = json.getJSONArray("gift_list");

                        // Each gift named in gift_list switches its icon from the claim variant to
                        // the plain variant; names outside the six tiers are ignored.
                        for (int i = 0; i < jsonArrayGiftList.length(); i++) {
                            if (jsonArrayGiftList.get(i).toString().equals("gift_5")) {
                                mIvGift5.setImageResource(R.drawable.selector_gift_box_5);
                            } else if (jsonArrayGiftList.get(i).toString().equals("gift_20")) {
                                mIvGift20.setImageResource(R.drawable.selector_gift_box_20);
                            } else if (jsonArrayGiftList.get(i).toString().equals("gift_50")) {
                                mIvGift50.setImageResource(R.drawable.selector_gift_box_50);
                            } else if (jsonArrayGiftList.get(i).toString().equals("gift_100")) {
                                mIvGift100.setImageResource(R.drawable.selector_gift_box_100);
                            } else if (jsonArrayGiftList.get(i).toString().equals("gift_150")) {
                                mIvGift150.setImageResource(R.drawable.selector_gift_box_150);
                            } else if (jsonArrayGiftList.get(i).toString().equals("gift_200")) {
                                mIvGift200.setImageResource(R.drawable.selector_gift_box_200);
                            }
                        }

                        // Same tier rule as CallWebServerInviteFriend: a count of 120 requests
                        // tier "100".
                        int intCountFriend = Integer.parseInt(json.get("count").toString());
                        mTvInvitedFriend.setText(getString(R.string.invite_friends) + " " + intCountFriend);

                        if (intCountFriend >= 5 && intCountFriend < 20) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "5"), "5");
                            callWebServerGetReward.execute();
                        } else if (intCountFriend >= 20 && intCountFriend < 50) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "20"), "20");
                            callWebServerGetReward.execute();
                        } else if (intCountFriend >= 50 && intCountFriend < 100) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "50"), "50");
                            callWebServerGetReward.execute();
                        } else if (intCountFriend >= 100 && intCountFriend < 150) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "100"), "100");
                            callWebServerGetReward.execute();
                        } else if (intCountFriend >= 150 && intCountFriend < 200) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "150"), "150");
                            callWebServerGetReward.execute();
                        } else if (intCountFriend >= 200) {
                            callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "200"), "200");
                            callWebServerGetReward.execute();
                        }
                    } else {
                        // A code other than "000" shows the server message through the
                        // CustomAlertDialog helper object, not through this activity's
                        // customAlertDialog method.
                        customAlertDialog.customAlertDialog(InviteFriendSDK.this, json.getString("message"), "OK");
                    }
                } else {
                    // An empty reply, as after a failed connection in doInBackground, shows the
                    // system-error alert whose OK reloads the friend chain.
                    customAlertDialog(InviteFriendSDK.this, "System error.", "OK");
                }
                // The loading dialog closes after the grid and icons are updated; the catch closes
                // it as well.
                builder.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                builder.dismiss();
                mRlTryAgain.setVisibility(View.VISIBLE);
                mPbGetFriend.setVisibility(View.GONE);
            }
        }
    }

    // Shows a themed alert with one button whose click reloads the whole friend chain through
    // fbFriendCount; the message view is centred and given a minimum height of 120 pixels.
    public void customAlertDialog(Context context, String strMessage, String strOkButton) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
        builder.setMessage(strMessage);
        builder.setPositiveButton(strOkButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fbFriendCount();
            }
        });
        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        messageText.setMinHeight(120);
        alert.show();
    }


    // Builds the reward request from the game id, the invite user id from the static preferences,
    // the country, the prefixed Facebook id, the access token, and the tier string under
    // gift_rate, for example "50". JSON errors are printed and the object built so far is
    // returned.
    public static JSONObject getJsonGetReward(String strAppId, String strCountry, String strUserFacebookId, String strUserFacebookAccessToken, String strRewardId) {
        JSONObject json = new JSONObject();

        try {

            json.put("app_id", strAppId);
            json.put("user_id", appPrefs.getInviteUserId());
            json.put("country", strCountry);
            json.put("user_facebook_id", strUserFacebookId);
            json.put("token", strUserFacebookAccessToken);
            json.put("gift_rate", strRewardId);
            ConstsInvite.debug("TAG", "json: " + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    // Builds the friend-amount request with the same identity fields as the reward request but
    // without the token or tier.
    public static JSONObject getJsonFriendAmount(String strAppId, String strCountry, String strUserFacebookId) {
        JSONObject json = new JSONObject();

        try {

            json.put("app_id", strAppId);
            json.put("user_id", appPrefs.getInviteUserId());
            json.put("country", strCountry);
            json.put("user_facebook_id", strUserFacebookId);
            ConstsInvite.debug("TAG", "json: " + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    // Posts a reward request for one tier to URL_GET_REWARD. Codes "000" and "210" both refresh
    // the count and gift icons, but only "000" also opens the gift dialog for strGift; other codes
    // show the server message before the same refresh.
    public class CallWebServerGetReward extends AsyncTask<String, Void, String> {
        private final String TAG = getClass().getSimpleName();
        /**
         * Tier string such as "20", used after the reply to pick the matching item_detail entry
         * and gift dialog.
         */
        String strGift = "";
        boolean bRunning = true;
        StringBuffer strResponseResult = null;
        int intResponseCode = 0;
        JSONObject json_data;
        Dialog builder;

        public CallWebServerGetReward(JSONObject json_data, String strGift) {
            this.json_data = json_data;
            this.strGift = strGift;
            strResponseResult = new StringBuffer();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom_process_dialog, null);
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText("Loading...");

            builder = new Dialog(mContext);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(layout);
            builder.setCancelable(false);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CallWebServerGetReward.this.cancel(true);
                    dialog.cancel();
                }
            });
            builder.show();
        }

        @Override
        protected void onCancelled() {
            bRunning = false;
            builder.dismiss();
        }

        /**
         * Same single-pass request as the other tasks: one attempt, reply lines joined without
         * breaks, and an empty result after a failure.
         */
        @Override
        protected String doInBackground(String... params) {
            while (bRunning && !isCancelled()) {
                try {
                    URL obj = new URL(ConstsInvite.URL_GET_REWARD);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("POST");
                    con.setReadTimeout(Consts.READ_TIME_OUT);
                    con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setDoOutput(true);

                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    wr.writeBytes(json_data.toString());

                    wr.flush();
                    wr.close();
                    intResponseCode = con.getResponseCode();
                    Consts.Log(TAG + " Sending 'POST' request to URL : " + ConstsInvite.URL_GET_GIFT_REWARD);
                    Consts.Log(TAG + " Post parameters : " + json_data.toString());
                    Consts.Log(TAG + " Response Code : " + intResponseCode);

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String response = null;
                    while ((response = in.readLine()) != null) {
                        strResponseResult.append(response);
                    }
                    in.close();
                    Consts.Log(strResponseResult.toString());
                    bRunning = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    bRunning = false;
                }
            }
            return strResponseResult.toString();
        }

        /**
         * Closes the loading dialog, then refreshes the invite count and all six gift icons from
         * count and gift_list, and for code "000" opens the gift dialog for the requested tier.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                ConstsInvite.debug(TAG, TAG + ": CODE = " + intResponseCode);
                ConstsInvite.debug(TAG, TAG + ": RESPON = " + strResponseResult.toString());
                builder.dismiss();
                if (!strResponseResult.toString().equals("")) {
                    JSONObject json = new JSONObject(strResponseResult.toString());
                    if (json.get("code").equals("000")) {
                        int intCountFriend = Integer.parseInt(json.get("count").toString());
                        mTvInvitedFriend.setText(getString(R.string.invite_friends) + " " + intCountFriend);

                        JSONArray jsonArrayGiftList = json.getJSONArray("gift_list");

                        ConstsInvite.debug(TAG, "jsonArrayGiftList: " + jsonArrayGiftList.toString());
                        // gift_list is flattened into one string with each name wrapped as space,
                        // name, underscore: ["gift_5", "gift_50"] becomes " gift_5_ gift_50_". The
                        // trailing underscore keeps gift_5 from matching inside gift_50, and
                        // gift_20 from matching inside gift_200.
                        String strCheckGift = "";
                        for (int i = 0; i < jsonArrayGiftList.length(); i++) {
                            strCheckGift = strCheckGift + " " + jsonArrayGiftList.get(i).toString() + "_";
                        }
                        ConstsInvite.debug(TAG, "gift_list: " + strCheckGift);

                        // A listed gift gets its plain icon; an unlisted one replays the shared
                        // animation and gets its claim icon.
                        if (strCheckGift.contains("gift_5_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_5");
                            mIvGift5.setImageResource(R.drawable.selector_gift_box_5);
                        } else {
                            mIvGift5.startAnimation(animShowClaim);
                            mIvGift5.setImageResource(R.drawable.selector_gift_box_5_claim);
                        }
                        if (strCheckGift.contains("gift_20_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_20");
                            mIvGift20.setImageResource(R.drawable.selector_gift_box_20);
                        } else {
                            mIvGift20.startAnimation(animShowClaim);
                            mIvGift20.setImageResource(R.drawable.selector_gift_box_20_claim);
                        }
                        if (strCheckGift.contains("gift_50_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_50");
                            mIvGift50.setImageResource(R.drawable.selector_gift_box_50);
                        } else {
                            mIvGift50.startAnimation(animShowClaim);
                            mIvGift50.setImageResource(R.drawable.selector_gift_box_50_claim);
                        }
                        if (strCheckGift.contains("gift_100_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_100");
                            mIvGift100.setImageResource(R.drawable.selector_gift_box_100);
                        } else {
                            mIvGift100.startAnimation(animShowClaim);
                            mIvGift100.setImageResource(R.drawable.selector_gift_box_100_claim);
                        }
                        if (strCheckGift.contains("gift_150_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_150");
                            mIvGift150.setImageResource(R.drawable.selector_gift_box_150);
                        } else {
                            mIvGift150.startAnimation(animShowClaim);
                            mIvGift150.setImageResource(R.drawable.selector_gift_box_150_claim);
                        }
                        if (strCheckGift.contains("gift_200_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_200");
                            mIvGift200.setImageResource(R.drawable.selector_gift_box_200);
                        } else {
                            mIvGift200.startAnimation(animShowClaim);
                            mIvGift200.setImageResource(R.drawable.selector_gift_box_200_claim);
                        }

                        // item_detail must hold an array under gift_ plus the tier, for example
                        // gift_20 when strGift is "20"; a missing key throws into the catch, which
                        // shows the connection-failed alert.
                        JSONObject jsonRow = json.getJSONObject("item_detail");
                        if (strGift.equals("5")) {
                            JSONArray jsonArray = jsonRow.getJSONArray("gift_5");
                            showGiftDialog(intCountFriend, jsonArray, "gift_5");
                        } else if (strGift.equals("20")) {
                            JSONArray jsonArray = jsonRow.getJSONArray("gift_20");
                            showGiftDialog(intCountFriend, jsonArray, "gift_20");
                        } else if (strGift.equals("50")) {
                            JSONArray jsonArray = jsonRow.getJSONArray("gift_50");
                            showGiftDialog(intCountFriend, jsonArray, "gift_50");
                        } else if (strGift.equals("100")) {
                            JSONArray jsonArray = jsonRow.getJSONArray("gift_100");
                            showGiftDialog(intCountFriend, jsonArray, "gift_100");
                        } else if (strGift.equals("150")) {
                            JSONArray jsonArray = jsonRow.getJSONArray("gift_150");
                            showGiftDialog(intCountFriend, jsonArray, "gift_150");
                        } else if (strGift.equals("200")) {
                            JSONArray jsonArray = jsonRow.getJSONArray("gift_200");
                            showGiftDialog(intCountFriend, jsonArray, "gift_200");
                        }

                    } else if (json.get("code").equals("210")) {
                        // Code "210" refreshes the count and icons in the same way but opens no
                        // gift dialog.
                        int intCountFriend = Integer.parseInt(json.get("count").toString());
                        mTvInvitedFriend.setText(getString(R.string.invite_friends) + " " + intCountFriend);

                        JSONArray jsonArrayGiftList = json.getJSONArray("gift_list");

                        ConstsInvite.debug(TAG, "jsonArrayGiftList: " + jsonArrayGiftList.toString());
                        String strCheckGift = "";
                        for (int i = 0; i < jsonArrayGiftList.length(); i++) {
                            strCheckGift = strCheckGift + " " + jsonArrayGiftList.get(i).toString() + "_";
                        }
                        ConstsInvite.debug(TAG, "gift_list: " + strCheckGift);

                        if (strCheckGift.contains("gift_5_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_5");
                            mIvGift5.setImageResource(R.drawable.selector_gift_box_5);
                        } else {
                            mIvGift5.startAnimation(animShowClaim);
                            mIvGift5.setImageResource(R.drawable.selector_gift_box_5_claim);
                        }
                        if (strCheckGift.contains("gift_20_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_20");
                            mIvGift20.setImageResource(R.drawable.selector_gift_box_20);
                        } else {
                            mIvGift20.startAnimation(animShowClaim);
                            mIvGift20.setImageResource(R.drawable.selector_gift_box_20_claim);
                        }
                        if (strCheckGift.contains("gift_50_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_50");
                            mIvGift50.setImageResource(R.drawable.selector_gift_box_50);
                        } else {
                            mIvGift50.startAnimation(animShowClaim);
                            mIvGift50.setImageResource(R.drawable.selector_gift_box_50_claim);
                        }
                        if (strCheckGift.contains("gift_100_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_100");
                            mIvGift100.setImageResource(R.drawable.selector_gift_box_100);
                        } else {
                            mIvGift100.startAnimation(animShowClaim);
                            mIvGift100.setImageResource(R.drawable.selector_gift_box_100_claim);
                        }
                        if (strCheckGift.contains("gift_150_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_150");
                            mIvGift150.setImageResource(R.drawable.selector_gift_box_150);
                        } else {
                            mIvGift150.startAnimation(animShowClaim);
                            mIvGift150.setImageResource(R.drawable.selector_gift_box_150_claim);
                        }
                        if (strCheckGift.contains("gift_200_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_200");
                            mIvGift200.setImageResource(R.drawable.selector_gift_box_200);
                        } else {
                            mIvGift200.startAnimation(animShowClaim);
                            mIvGift200.setImageResource(R.drawable.selector_gift_box_200_claim);
                        }
                    } else {
                        // Any other code first shows the server message, then still reads count
                        // and gift_list; if either is missing the catch shows the
                        // connection-failed alert.
                        customAlertDialog.customAlertDialog(InviteFriendSDK.this, json.get("message").toString(), "OK");

                        int intCountFriend = Integer.parseInt(json.get("count").toString());
                        mTvInvitedFriend.setText(getString(R.string.invite_friends) + " " + intCountFriend);

                        JSONArray jsonArrayGiftList = json.getJSONArray("gift_list");

                        ConstsInvite.debug(TAG, "jsonArrayGiftList: " + jsonArrayGiftList.toString());
                        String strCheckGift = "";
                        for (int i = 0; i < jsonArrayGiftList.length(); i++) {
                            strCheckGift = strCheckGift + " " + jsonArrayGiftList.get(i).toString() + "_";
                        }
                        ConstsInvite.debug(TAG, "gift_list: " + strCheckGift);

                        if (strCheckGift.contains("gift_5_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_5");
                            mIvGift5.setImageResource(R.drawable.selector_gift_box_5);
                        } else {
                            mIvGift5.startAnimation(animShowClaim);
                            mIvGift5.setImageResource(R.drawable.selector_gift_box_5_claim);
                        }
                        if (strCheckGift.contains("gift_20_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_20");
                            mIvGift20.setImageResource(R.drawable.selector_gift_box_20);
                        } else {
                            mIvGift20.startAnimation(animShowClaim);
                            mIvGift20.setImageResource(R.drawable.selector_gift_box_20_claim);
                        }
                        if (strCheckGift.contains("gift_50_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_50");
                            mIvGift50.setImageResource(R.drawable.selector_gift_box_50);
                        } else {
                            mIvGift50.startAnimation(animShowClaim);
                            mIvGift50.setImageResource(R.drawable.selector_gift_box_50_claim);
                        }
                        if (strCheckGift.contains("gift_100_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_100");
                            mIvGift100.setImageResource(R.drawable.selector_gift_box_100);
                        } else {
                            mIvGift100.startAnimation(animShowClaim);
                            mIvGift100.setImageResource(R.drawable.selector_gift_box_100_claim);
                        }
                        if (strCheckGift.contains("gift_150_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_150");
                            mIvGift150.setImageResource(R.drawable.selector_gift_box_150);
                        } else {
                            mIvGift150.startAnimation(animShowClaim);
                            mIvGift150.setImageResource(R.drawable.selector_gift_box_150_claim);
                        }
                        if (strCheckGift.contains("gift_200_")) {
                            ConstsInvite.debug(TAG, "contains GIFT_REWARD_200");
                            mIvGift200.setImageResource(R.drawable.selector_gift_box_200);
                        } else {
                            mIvGift200.startAnimation(animShowClaim);
                            mIvGift200.setImageResource(R.drawable.selector_gift_box_200_claim);
                        }
                    }
                } else {
                    customAlertDialog(InviteFriendSDK.this, "System error.", "OK");
                }
            } catch (Exception e) {
                // On a parse failure the loading dialog closes and the alert's OK reloads the
                // friend chain.
                e.printStackTrace();
                builder.dismiss();
                customAlertDialog(InviteFriendSDK.this, "Connection to server failed.", "OK");
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    // When the shared claim animation ends, the claim image and OK button of the last gift dialog
    // appear. Both fields are assigned only in showGiftDialog, so this expects that dialog to have
    // been opened.
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == animShowClaim) {
            mIvClaim.setVisibility(View.VISIBLE);
            mBtOk.setVisibility(View.VISIBLE);
            animShowClaim.cancel();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    // Plays the reward sound and opens a gift dialog that cannot be cancelled, with the tier's box
    // and text, one row per item in the array, and a claim image shown after a short delay. Close
    // only dismisses. OK dismisses and sends a reward request again for the tier the invite count
    // falls in. Any exception, such as a missing item field, is printed and the dialog may not
    // open.
    private void showGiftDialog(final int intCountFriendInvite, final JSONArray jsonArray, final String strGift) {
        try {
                    MediaPlayer mPlayer = MediaPlayer.create(mContext, R.raw.sound_reward);
                    mPlayer.start();

                    Typeface typeFaceFont = Typeface.createFromAsset(getAssets(),
                            "fonts/RSU_light.ttf");

                    dialogShowGift = new Dialog(InviteFriendSDK.this, R.style.CustomDialogTheme);
                    dialogShowGift.setContentView(R.layout.dialog_show_gift);
                    dialogShowGift.setCancelable(false);
                    mBtOk = (Button) dialogShowGift.findViewById(R.id.mBtOk);
                    mIvClaim = (ImageView) dialogShowGift.findViewById(R.id.mIvClaim);
                    ImageView mIvGiftBox = (ImageView) dialogShowGift.findViewById(R.id.mIvGift);
                    mBtOk.setTypeface(typeFaceFont);
                    mIvClaim.setVisibility(View.GONE);

                    // A 500 ms total with a 1000 ms interval acts as a plain delay: onTick is
                    // empty and onFinish starts the claim animation half a second after the dialog
                    // is built.
                    new CountDownTimer(500, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            mIvClaim.startAnimation(animShowClaim);
                            mIvClaim.setVisibility(View.VISIBLE);
                        }
                    }.start();

                    TextView mTvGiftPerson = (TextView) dialogShowGift.findViewById(R.id.mTvGift);
                    TextView mTvHeader = (TextView) dialogShowGift.findViewById(R.id.mTvHeader);
                    mTvHeader.setTypeface(typeFaceFont);
                    mTvGiftPerson.setTypeface(typeFaceFont);

                    if (strGift.equals("gift_5")) {
                        mIvGiftBox.setImageResource(R.drawable.selector_gift_box_5);
                        mTvGiftPerson.setText(getResources().getString(R.string.persons5));
                    } else if (strGift.equals("gift_20")) {
                        mIvGiftBox.setImageResource(R.drawable.selector_gift_box_20);
                        mTvGiftPerson.setText(getResources().getString(R.string.persons20));
                    } else if (strGift.equals("gift_50")) {
                        mIvGiftBox.setImageResource(R.drawable.selector_gift_box_50);
                        mTvGiftPerson.setText(getResources().getString(R.string.persons50));
                    } else if (strGift.equals("gift_100")) {
                        mIvGiftBox.setImageResource(R.drawable.selector_gift_box_100);
                        mTvGiftPerson.setText(getResources().getString(R.string.persons100));
                    } else if (strGift.equals("gift_150")) {
                        mIvGiftBox.setImageResource(R.drawable.selector_gift_box_150);
                        mTvGiftPerson.setText(getResources().getString(R.string.persons150));
                    } else if (strGift.equals("gift_200")) {
                        mIvGiftBox.setImageResource(R.drawable.selector_gift_box_200);
                        mTvGiftPerson.setText(getResources().getString(R.string.persons200));
                    }

                    JSONObject jsonDataGift;
                    LinearLayout mLlRoot = (LinearLayout) dialogShowGift.findViewById(R.id.mLlRoot);

                    // A null array gives a dialog with no item rows.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonDataGift = jsonArray.getJSONObject(i);

                            ConstsInvite.debug(TAG, "DATA: " + jsonDataGift);

                            LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            paramsRoot.weight = 1.0f;
                            paramsRoot.setMargins(5, 5, 5, 5);
                            paramsRoot.gravity = Gravity.CENTER;
                            LinearLayout root = new LinearLayout(InviteFriendSDK.this);
                            root.setOrientation(LinearLayout.HORIZONTAL);
                            root.setLayoutParams(paramsRoot);

                            LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            paramsText.gravity = Gravity.CENTER;
                            paramsText.setMargins(0, 0, 0, 0);
                            TextView mTvGift = new TextView(InviteFriendSDK.this);
                            // Row text is a 1-based index, name and quantity: the first item with
                            // item_name Gem and item_qty 10 reads "1.Gem 10".
                            mTvGift.setText((i + 1) + "." + jsonDataGift.getString("item_name") + " " + jsonDataGift.getString("item_qty"));
                            mTvGift.setLayoutParams(paramsText);
                            mTvGift.setTextSize(16);
                            mTvGift.setTypeface(typeFaceFont);
                            mTvGift.setTypeface(null, Typeface.BOLD);

                            // Each item picture is 200 by 200 pixels with a 10 pixel right margin,
                            // loaded by imageLoader from item_picture_path.
                            LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(200, 200);
                            paramsImage.gravity = Gravity.CENTER;
                            paramsImage.setMargins(0, 0, 10, 0);
                            ImageView mIvGift = new ImageView(InviteFriendSDK.this);
                            mIvGift.setLayoutParams(paramsImage);
                            imageLoader.DisplayImage(jsonDataGift.getString("item_picture_path"), mIvGift);

                            root.addView(mIvGift);
                            root.addView(mTvGift);
                            mLlRoot.addView(root);
                        }
                    }

                    Button mBtClose = (Button) dialogShowGift.findViewById(R.id.mBtClose);
                    mBtClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogShowGift.dismiss();
                        }
                    });
                    mBtOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogShowGift.dismiss();
                            // The tier is recomputed from the count captured when the dialog was
                            // built: 75 invites send tier "50" again, and a count under 5 sends
                            // nothing.
                            if (intCountFriendInvite >= 5 && intCountFriendInvite < 20) {
                                callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "5"), "5");
                                callWebServerGetReward.execute();
                            } else if (intCountFriendInvite >= 20 && intCountFriendInvite < 50) {
                                callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "20"), "20");
                                callWebServerGetReward.execute();
                            } else if (intCountFriendInvite >= 50 && intCountFriendInvite < 100) {
                                callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "50"), "50");
                                callWebServerGetReward.execute();
                            } else if (intCountFriendInvite >= 100 && intCountFriendInvite < 150) {
                                callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "100"), "100");
                                callWebServerGetReward.execute();
                            } else if (intCountFriendInvite >= 150 && intCountFriendInvite < 200) {
                                callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "150"), "150");
                                callWebServerGetReward.execute();
                            } else if (intCountFriendInvite >= 200) {
                                callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(), appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "200"), "200");
                                callWebServerGetReward.execute();
                            }
                        }
                    });
                    dialogShowGift.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
