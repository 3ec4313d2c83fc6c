/*
 * Shows a news tab with two pages: a list of either news items or announcements, and a web view
 * that shows one item. onCreate inflates both pages, wires the segmented control and the page
 * animator, and starts LoadNieuwsTask, which fetches the list on a background thread and binds a
 * NewsListAdapter to it. Tapping a row starts LoadNieuwsItemTask, which fetches that item, loads
 * its HTML into the web view and animates to the item page. The back key and the back-button
 * broadcast both go through onDeviceBackButtonClick, which uses currentPage to choose between
 * returning to the list and finishing. The tasks share newsItems, is_news, currentPage,
 * taskCompleteState and a single progress dialog field with the activity.
 */
package com.elvetec.burgerconnect.view.screens.tabs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvetec.burgerconnect.Cache;
import com.elvetec.burgerconnect.ColorizeViews;
import com.elvetec.burgerconnect.ImageLoader;
import com.elvetec.burgerconnect.NewsModel;
import com.elvetec.burgerconnect.R;
import com.elvetec.burgerconnect.SegmentedRadioGroup;
import com.elvetec.burgerconnect.logic.backend.IWebServicesManager;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagerLoader;
import com.elvetec.burgerconnect.logic.backend.WebServicesManagersTypes;
import com.elvetec.burgerconnect.utilities.ApplicationConstants;
import com.elvetec.burgerconnect.view.InformationActivity;
import com.elvetec.burgerconnect.view.TasksCompleteState;
import com.elvetec.burgerconnect.view.listeners.InformationDialogButtonsClickAdapter;
import com.elvetec.burgerconnect.view.navigation.INavigationBarButtonsStates;
import com.elvetec.burgerconnect.view.navigation.NavigationBarController;
import com.elvetec.burgerconnect.view.navigation.NavigationPage;
import com.elvetec.burgerconnect.view.navigation.NavigationPagesAnimator;
import com.elvetec.burgerconnect.view.navigation.listeners.NavigationPagesEventAdapter;

import java.util.List;

public class NieuwsTabScreen extends InformationActivity implements RadioGroup.OnCheckedChangeListener {
    
    /**
     * Set by each task's onPostExecute to record the outcome of the last load; it starts as NONE
     * until a task completes.
     */
    private TasksCompleteState taskCompleteState = TasksCompleteState.NONE;
    
    private IntentFilter backButtonBroadcastIntentFilter;
    
    private NavigationBarController navigationBarController;
    
    private FrameLayout pagesContentFrame;
    
    private NavigationPagesAnimator navigationPagesAnimator;
    
    private NavigationPage homePage;
    private NavigationPage nieuwsItemPage;
    
    /**
     * The page now in front; it is reassigned right after every animator call so the back handling
     * can tell the list page from the item page.
     */
    private NavigationPage currentPage;
    
    private View homePageView;
    private View nieuwsItemView;
    
    private SharedPreferences preferences;
    
    private SharedPreferences.Editor preferencesEditor;
    
    /**
     * Replaced only when a list load succeeds; the adapter reads this field directly on every
     * call, so it always shows the most recently loaded list.
     */
    private List<NewsModel> newsItems;
    
    private Context context;
    
    ListView newsListView;
    
    WebView webContent;
    
    /**
     * Shared by both tasks: each onPreExecute stores a new dialog here and the matching
     * onPostExecute dismisses whatever this field holds at that moment.
     */
    private ProgressDialog loadingProgressDialog;
    
    SegmentedRadioGroup radioGroup;
    
    /**
     * True selects news and false selects announcements; LoadNieuwsTask passes it to getNewsItems
     * when its background work runs.
     */
    private boolean is_news;
    
     @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.common_tab_content);
        ColorizeViews.changeDefault(findViewById(R.id.top_wrapper), 0);
        context = this;
        
        // Routes the buttons of the information dialogs shown by the tasks to the adapter declared
        // below.
        setInformationDialogButtonsClickListener(informationDialogButtonsOnClickAdapter);
        
        findViewById(R.id.steps_progress_root_layout).setVisibility(View.GONE);
        
        navigationBarController = new NavigationBarController(findViewById(R.id.navigation_bar_layout));
        
        pagesContentFrame = (FrameLayout) findViewById(R.id.pages_content_frame);
        // The animator drives page transitions inside this frame and is given the navigation bar
        // controller.
        navigationPagesAnimator = new NavigationPagesAnimator(pagesContentFrame, navigationBarController);
        
        navigationPagesAnimator.setNavigationPagesEventListener(navigationPagesEventAdapter);
        
        preferences = getSharedPreferences(ApplicationConstants.APPLICATION_PREFERENCES_FILE_NAME, MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        
        // The pages must be inflated before loadNavigationPagesWidgets, which looks up its widgets
        // inside the inflated page views.
        createNavigationPages();
        loadNavigationPagesWidgets();
        
        // Only the filter is built here; the receiver is registered in onResume and unregistered
        // in onPause, so broadcasts are handled only while the screen is in the foreground.
        backButtonBroadcastIntentFilter = new IntentFilter(ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION);
        
        // Initieer de homepage.
        navigationPagesAnimator.goToHomePage(homePage);
        currentPage = homePage;
        
        // Set before the first load so that it fetches news, matching the segment the guards in
        // onCheckedChanged treat as selected.
        is_news = true;
        
        new LoadNieuwsTask().execute();
    }

    /**
     * Reloads only when the selection actually changes: picking news while is_news is already
     * true, or announcements while it is false, does nothing, so re-checking the current segment
     * triggers no extra network call.
     */
    public void onCheckedChanged(RadioGroup segment_text, int checkedId) {
        if(segment_text.getId() == R.id.segment_text){
            switch (checkedId){
                case R.id.button_nieuws:
                    if(!is_news) {
                        is_news = true;
                        new LoadNieuwsTask().execute();
                    }
                break;
                case R.id.button_bekendmakingen:
                    if(is_news) {
                        is_news = false;
                        new LoadNieuwsTask().execute();
                    }
                break;
            }
        }
    }
     
    @Override
    protected void onResume() {
        super.onResume();
        
        registerReceiver(backButtonBroadcastReceiver, backButtonBroadcastIntentFilter);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        unregisterReceiver(backButtonBroadcastReceiver);
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final boolean returnValue;
        
        // The back key is consumed here and returns true, so the default back behaviour never runs
        // and navigation is decided by onDeviceBackButtonClick.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onDeviceBackButtonClick();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        
        return returnValue;
    }
    
    @Override
    protected void onDestroy() {
        // Called before super.onDestroy so that any task cleanup happens while the activity is
        // still intact.
        cancelTasks();
        super.onDestroy();
    }
    
    private void cancelTasks() {

    }
    
    /**
     * Back presses are ignored while a page transition is animating, so the currentPage field and
     * the visible page cannot drift apart.
     */
    private void onDeviceBackButtonClick() {
        if (!navigationPagesAnimator.isAnimating()) {
            hideVirtualKeyboard();
            
            // An open information dialog takes priority: the first back press only closes it.
            if (isInformationDialogShowing()) {
                dismissInformationDialog();
            } else {
                // The IDs compared here are the layout resource IDs given to the pages in
                // createNavigationPages. On the item web view page it animates back to the list
                // and returns; the list page matches no case and falls through to finish().
                switch (currentPage.getID()) {
                    case R.layout.news_item:
                        NieuwsTabScreen.this.finish();
                    break;
                    case R.layout.news_item_webview:
                        navigationPagesAnimator.animateToPreviousPage(currentPage, homePage);
                        currentPage = homePage;
                    return;
                }
                
                finish();
            }
        }
    }
    
    /**
     * Lets other components ask for back navigation; it runs exactly the same logic as the
     * hardware back key.
     */
    private BroadcastReceiver backButtonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (ApplicationConstants.BACK_BUTTON_PRESSED_INTENT_ACTION.equals(intent.getAction())) {
                onDeviceBackButtonClick();
            }
        }
    };
    
    /**
     * Each page uses its layout resource ID as its page ID, which is the value
     * onDeviceBackButtonClick switches on. Both views are inflated without a parent and handed to
     * NavigationPage.
     */
    private void createNavigationPages() {
        homePageView = layoutInflater.inflate(R.layout.news_list, null);
        homePage = new NavigationPage(R.layout.news_list, homePageView, "Nieuws",
                INavigationBarButtonsStates.NO_NAVIGATION_BAR_BUTTONS, null, null,
                null);
        
        nieuwsItemView = layoutInflater.inflate(R.layout.news_item_webview, null);
        nieuwsItemPage = new NavigationPage(R.layout.news_item_webview, nieuwsItemView, "Nieuws item",
                INavigationBarButtonsStates.NO_NAVIGATION_BAR_BUTTONS, null, null,
                null);
    }
    
    private void loadNavigationPagesWidgets() {
        // The list and the segmented control live in the list page view, and the web view lives in
        // the item page view, so each is found in its own inflated view rather than in the
        // activity layout.
        newsListView  = (ListView) homePageView.findViewById(R.id.news_list);
        radioGroup = (SegmentedRadioGroup) homePageView.findViewById(R.id.segment_text);
        // This activity's onCheckedChanged receives segment changes, which switch is_news and
        // reload the list.
        radioGroup.setOnCheckedChangeListener(this);
        
        webContent = (WebView) nieuwsItemView.findViewById(R.id.webcontent);
    }
    
    /**
     * Receives the retry button of the network error dialog; its switch on taskCompleteState has
     * only a default branch and takes no action for any state.
     */
    private final InformationDialogButtonsClickAdapter informationDialogButtonsOnClickAdapter = new InformationDialogButtonsClickAdapter() {
        
        @Override
        public void onTryAgainButtonClick() {
            
            switch (taskCompleteState) {
                default:
                    
            }
        }
    };
    
    /**
     * Registered with the animator in onCreate; every callback switches on the page ID but has no
     * cases, so no page-specific work is done on transitions.
     */
    private final NavigationPagesEventAdapter navigationPagesEventAdapter = new NavigationPagesEventAdapter() {
        
        @Override
        public void onFrontPageStartShowing(final NavigationPage frontNavigationPage) {
            switch (frontNavigationPage.getID()) {
            
            }
        }
        
        @Override
        public void onFrontPageEndShowing(final NavigationPage frontNavigationPage) {
            switch (frontNavigationPage.getID()) {
                
            }
        }
        
        @Override
        public void onBackPageEndShowing(final NavigationPage backNavigationPage) {
            switch (backNavigationPage.getID()) {
            
            }
        }
    };
    
    // Nieuws item
    private class LoadNieuwsItemTask extends AsyncTask<Integer, Void, Integer> {
        /**
         * Filled in by doInBackground and read in onPostExecute on the UI thread; it is reset to
         * null before each run.
         */
        NewsModel newsItem;
        
        /**
         * Progress dialog tonen want laden kan even duren.
         */
        @Override
        protected void onPreExecute() {     
            // The dialog is indeterminate and not cancelable, so the user has to wait until
            // onPostExecute dismisses it.
            loadingProgressDialog = ProgressDialog.show(NieuwsTabScreen.this, null, res.getString(R.string.loading_operation_progress_dialog_message), true, false);
            
            newsItem = null;
            // Clears the web view before the fetch so the previous item's content is not left
            // showing.
            webContent.clearView();
        }
        
        /**
         * Haal het nieuws item op.
         */
        @Override
        protected Integer doInBackground(final Integer... newsItemId) {
            // Return codes: SUCCESS means the item was fetched; NO_NETWORK means any exception
            // occurred, and every failure is shown as a network error.
            Integer returnValue = null;
            
            try {
                IWebServicesManager webServicesManager = WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);
                // Only the first argument is used: a row click calls execute(news.id), so tapping
                // an item with id 42 leads to getNewsItem(42).
                newsItem = webServicesManager.getNewsItem(newsItemId[0]);
                
                returnValue = ApplicationConstants.SUCCESS;
            } catch (Exception exception) {
                returnValue = ApplicationConstants.NO_NETWORK;
            }
            
            return returnValue;
        }
        
        @Override
        protected void onPostExecute(final Integer returnCode) {
            // Dismissed before the switch, so the dialog closes on success and on failure alike.
            loadingProgressDialog.dismiss();
            
            switch (returnCode) {
                case ApplicationConstants.SUCCESS:
                    // Indicate that the task completed successfully.
                    taskCompleteState = TasksCompleteState.LOAD_NEWS_SUCCESS;
                    
                    // Change the page title
                    nieuwsItemPage.setTitle(newsItem.title);
                    // With a base URL the HTML is taken as it is; loadData would read % and # as
                    // URL encoding.
                    webContent.loadDataWithBaseURL(null, newsItem.content, "text/html", "utf-8", null);
                    webContent.loadDataWithBaseURL(null, newsItem.content, "text/html", "utf-8", null);
                    // The title is set before the page is shown; the animation starts from
                    // whichever page is current, normally the list.
                    navigationPagesAnimator.animateToNextPage(currentPage, nieuwsItemPage);
                    // Recorded so the next back press animates from the item page back to the
                    // list.
                    currentPage = nieuwsItemPage;
                    break;
                // Any exception in doInBackground ends up here as a network error, and the item
                // page is not shown.
                case ApplicationConstants.NO_NETWORK:
                    // Indicate that the task failed because there is no
                    // network connection.
                    taskCompleteState = TasksCompleteState.LOAD_NEWS_NO_NETWORK;
                
                    // Show information dialog with network error.
                    showInformationDialog(res
                            .getString(R.string.information_dialog_network_error_title), res
                            .getString(R.string.information_dialog_network_error_content), false, true, true, false,
                            null);
                    break;
                default:
                    break;
            }
        }
    }
    
    // Laadt de nieuws lijst (nieuws of bekendmakingen)
    private class LoadNieuwsTask extends AsyncTask<Void, Void, Integer> {
        
        /** The loaded list; the adapter's list is replaced with it on the UI thread. */
        private List<NewsModel> loadedNewsItems;
        
        /**
         * Progress dialog tonen want laden kan even duren.
         */
        @Override
        protected void onPreExecute() {
            // Same non-cancelable indeterminate dialog as the item task; it is stored in the
            // shared field that onPostExecute dismisses.
            loadingProgressDialog = ProgressDialog.show(NieuwsTabScreen.this, null, res.getString(R.string.loading_operation_progress_dialog_message), true, false);
        }
        
        /**
         * Haal de nieuws op.
         */
        @Override
        protected Integer doInBackground(final Void... ignoredParams) {
            // Same return codes as LoadNieuwsItemTask: SUCCESS on success, NO_NETWORK on any
            // exception.
            Integer returnValue = null;
            
            try {
                IWebServicesManager webServicesManager = WebServicesManagerLoader.load(WebServicesManagersTypes.REAL_WEB_SERVICES_MANAGER);
                // The authority comes from the cached skin, and is_news is read at the moment this
                // runs, so the value selected just before execute() decides which list is fetched.
                loadedNewsItems = webServicesManager.getNewsItems(Cache.skin.authority_id, is_news);
                
                returnValue = ApplicationConstants.SUCCESS;
            } catch (Exception exception) {
                returnValue = ApplicationConstants.NO_NETWORK;
            }
            
            return returnValue;
        }
        
        @Override
        protected void onPostExecute(final Integer returnCode) {
            loadingProgressDialog.dismiss();
            
            switch (returnCode) {
                case ApplicationConstants.SUCCESS:
                    // Indicate that the task completed successfully.
                    taskCompleteState = TasksCompleteState.LOAD_NEWS_SUCCESS;
                
                    // Show the news list
                    newsItems = loadedNewsItems;
                    // A new adapter is bound on each successful load, so the list view picks up
                    // the replaced newsItems; on failure the previous list stays in place.
                    newsListView.setAdapter(new NewsListAdapter(context));
                    break;
                // The list is left unchanged and only the error dialog is shown.
                case ApplicationConstants.NO_NETWORK:
                    // Indicate that the task failed because there is no
                    // network connection.
                    taskCompleteState = TasksCompleteState.LOAD_NEWS_NO_NETWORK;
                
                    // Show information dialog with network error.
                    showInformationDialog(res
                            .getString(R.string.information_dialog_network_error_title), res
                            .getString(R.string.information_dialog_network_error_content), false, true, true, false,
                            null);
                    break;
                default:
                    break;
            }
        }
    }
        
    // Nieuws lijst adapter
    private class NewsListAdapter extends BaseAdapter { 
        /**
         * Obtained once in the constructor and reused for every row this adapter inflates.
         */
        private LayoutInflater mInflater;
        private ImageLoader mImageLoader;
        
        public NewsListAdapter(final Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            // A new ImageLoader is created for every adapter, so one is made per successful list
            // load.
            mImageLoader = new ImageLoader(context);
        }
        
        /**
         * Make a view to hold each row.
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A ViewHolder keeps references to children views to
            // avoid unneccessary calls to findViewById() on each row.
            ViewHolder holder;
            
            // When convertView is not null, we can reuse it directly, there is
            // no need to reinflate it. We only inflate a new View when the
            // convertView
            // supplied by ListView is null.
            if (convertView == null) {
                // Only new rows are inflated; a recycled row keeps its ViewHolder in the tag,
                // which the else branch reads back.
                convertView = mInflater.inflate(R.layout.news_list_row, null);
                
                // Creates a ViewHolder and store references to the three children
                // views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.news_list_row_image);
                holder.title = (TextView) convertView.findViewById(R.id.news_list_row_title);
                holder.date = (TextView) convertView.findViewById(R.id.news_list_row_date);
                
                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the child views.
                holder = (ViewHolder) convertView.getTag();
            }
            
            // Positions map one to one onto newsItems, the same list that getCount measures.
            final NewsModel news = newsItems.get(position);
            
            // ImageLoader: laad de foto's
            if (news.image_url != null) {
                // Rows whose item has an image URL are handed to the ImageLoader together with the
                // row's image view.
                mImageLoader.DisplayImage(news.image_url, holder.image);
            } else {
                // A recycled row must not keep the image of the item it showed before.
                holder.image.setTag(null);
                holder.image.setImageDrawable(null);
            }
            
            // Set title.
            holder.title.setText(news.title);
            
            // Set date.
            holder.date.setText(news.date);
            
            // Load the news item once clicked
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // news is final and captured per bind, so each click fetches the id of the
                    // item now shown in that row.
                    new LoadNieuwsItemTask().execute(news.id);
                }
            });
            
            return convertView;
        }
        
        /**
         * Nieuws lijst row.
         */
        private class ViewHolder {
            /**
             * Filled once per inflated row and stored as the row's tag.
             */
            ImageView image;
            TextView title;
            TextView date;
        }

        /**
         * Counts the list currently held by the activity; the adapter keeps no copy of its own.
         */
        public int getCount() {
            return newsItems.size();
        }
        
        public Object getItem(int position) {
            return newsItems.get(position);
        }
        
        public long getItemId(int position) {
            // Uses the news item id rather than the position, which is the same id a row click
            // passes to LoadNieuwsItemTask.
            return newsItems.get(position).id;
        }
    }
    
   
}
