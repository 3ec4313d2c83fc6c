package com.elvetec.burgerconnect;

/*
 * The sign-in services that posted to Twitter and Facebook for the user (their SDKs, app keys and
 * OAuth flows) are not rebuilt here. Sharing goes through each service's public share page,
 * opened in the browser, where the user signs in (if needed) and confirms the post there.
 */

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Shares a message on Twitter or Facebook by opening the service's public share page for it.
 */
public class SocialPoster
{
    //PRIVATE CONSTANTS
    private static final String TAG = "SocialPoster";

    /**
     * The encoded message is appended directly, so the constant must end with the parameter's '='.
     */
    private static final String TWITTER_SHARE_URL = "https://twitter.com/intent/tweet?text=";

    /**
     * Facebook's sharer takes a link in u, not free text; postOnFacebook picks that link out of
     * the message.
     */
    private static final String FACEBOOK_SHARE_URL = "https://www.facebook.com/sharer/sharer.php?u=";

    /** The first web address in a message. */
    private static final Pattern URL_PATTERN = Pattern.compile("https?://\\S+");

    //PRIVATE FIELDS
    private final Activity activity;

    private final String message;

    /**
     * Whether to post straight through the signed-in service, without the user confirming the
     * post. MeldTabScreen passes false: the user confirms it on the share page. The signed-in
     * services are not rebuilt, so the share page is what opens either way.
     */
    private final boolean postWithoutDialog;

    //CONSTRUCTORS
    /**
     * @param activity the activity that opens the share page
     * @param message the message to share
     * @param postWithoutDialog whether to post without the user confirming it (see the field)
     */
    public SocialPoster(Activity activity, String message, boolean postWithoutDialog)
    {
        this.activity = activity;
        // A null message becomes "", so encode and the matcher never see null.
        this.message = (message == null) ? "" : message;
        this.postWithoutDialog = postWithoutDialog;
    }

    //PUBLIC METHODS
    /** Opens Twitter's share page with the message as the tweet's text. */
    public void postOnTwitter()
    {
        openSharePage(TWITTER_SHARE_URL + encode(message));
    }

    /**
     * Opens Facebook's share page for the web address in the message (Facebook shares a link),
     * or for the whole message when it holds none.
     */
    public void postOnFacebook()
    {
        Matcher matcher = URL_PATTERN.matcher(message);
        // Only the first address is shared. \S+ runs to the next whitespace, so a full stop right
        // after the address becomes part of the link.
        String shared = matcher.find() ? matcher.group() : message;

        openSharePage(FACEBOOK_SHARE_URL + encode(shared));
    }

    /**
     * Takes the result of an activity that the Facebook sign-in would have started. The share
     * page needs no sign-in, so no result is waited for; the result is only logged.
     *
     * @param requestCode the request code of the finished activity
     * @param resultCode its result code
     * @param data its result data, or null
     */
    public void authorizeFaceBookCallback(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "Activity result " + requestCode + "/" + resultCode
                + " ignored: no Facebook sign-in is pending (share page used"
                + (postWithoutDialog ? ", posting without dialog is not available)" : ")"));
    }

    //PRIVATE METHODS
    private void openSharePage(String url)
    {
        // Uri.parse does not validate the address; failures only show up when an activity tries to
        // open it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try
        {
            // Started from an Activity, so no FLAG_ACTIVITY_NEW_TASK is needed.
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            // Without a browser the share does nothing visible; only this log line records it.
            Log.w(TAG, "No activity can open " + url, ex);
        }
    }

    private static String encode(String text)
    {
        try
        {
            // URLEncoder writes spaces as '+', which query strings read back as spaces.
            return URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException ex)
        {
            // UTF-8 is always supported.
            throw new IllegalStateException(ex);
        }
    }
}
