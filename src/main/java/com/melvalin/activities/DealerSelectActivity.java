/*
 * Loads the dealer list in the background, lets the user filter and pick a dealer, then fetches
 * that dealer's Flurry API key and saves the dealer before opening the main screen. onCreate looks
 * up the views first and then starts GetDealersTask. Both background tasks report back only
 * through the shared handler. Its message codes decide whether the dealers are shown, an error
 * alert appears, or the app moves on. The chosen dealer is kept in mSelectedDealer between the
 * list click and the key task's reply, and cancelTasks stops any task still running when the
 * screen is destroyed.
 */
package com.melvalin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvalin.AppConstants;
import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.adapter.DealerListAdapter;
import com.melvalin.dealer.Dealer;
import com.melvalin.service.DealerService;
import com.melvalin.tasks.GetDealersTask;
import com.melvalin.tasks.GetFlurryApiKeyTask;

import java.util.List;

public class DealerSelectActivity extends Activity {
    public static final String LOG_TAG = DealerSelectActivity.class.getSimpleName();

    /**
     * Filled only from a GET_DEALERS_TASK_SUCCEEDED message and handed to a new adapter in
     * displayDealers.
     */
    private List<Dealer> mDealers;

    private DealerListAdapter mDealerListAdapter;
    private ListView mDealerListView;
    private ImageView mSelectYourDealerHere, mMyDealerLogo;
    /**
     * Set by the list click before the key task starts, then read by both key-task cases of
     * handler, which save it as the app dealer.
     */
    protected Dealer mSelectedDealer;

    private GetDealersTask mGetDealersTask;
    /**
     * Stays null until the first dealer click, while mGetDealersTask is set as soon as data
     * loading begins; cancelTasks therefore checks each task for null.
     */
    protected GetFlurryApiKeyTask mGetFlurryApiKeyTask;

    private RelativeLayout searchBoxContainer;

    private DealerService mDealerService;

    private RelativeLayout rootLayout;
    
    private View dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        
        setContentView(R.layout.dealer_select);
        // Views are looked up before initializeData starts the task, because the handler's replies
        // call displayDealers and hideDialog, which use these fields.
        initializeViews();
        initializeData();
    }

    private void initializeViews() {
    	rootLayout = (RelativeLayout) findViewById(R.id.dealer_select_layout);
        rootLayout.setBackgroundResource(R.drawable.dealer_select_background);

        dialog = findViewById(R.id.progress);

        searchBoxContainer = (RelativeLayout) findViewById(R.id.search_box);

        EditText searchBox = (EditText) findViewById(R.id.enter_dealer_name);
        // Each text change swaps the intro images for the list on a gray background and narrows
        // the list through the adapter's filter. It uses mDealerListAdapter, which is created in
        // displayDealers, and the image and list fields assigned further down, which are set
        // before onCreate returns.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSelectYourDealerHere.setVisibility(View.INVISIBLE);
                mMyDealerLogo.setVisibility(View.INVISIBLE);
                rootLayout.setBackgroundResource(R.drawable.gray);
                mDealerListView.setVisibility(View.VISIBLE);
                
                mDealerListAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        mSelectYourDealerHere = (ImageView) findViewById(R.id.select_your_dealer_here_image);
        mMyDealerLogo = (ImageView) findViewById(R.id.my_dealer_logo);

        mDealerListView = (ListView) findViewById(R.id.dealer_list);
        mDealerListView.setTextFilterEnabled(true);
    }

    private void initializeData() {
    	// The progress view stays visible until handler receives the dealer task's result.
    	showDialog();
        mGetDealersTask = new GetDealersTask(this, handler);
        mGetDealersTask.execute();
    }

    @Override
    protected void onDestroy() {
        // The tasks go on while the screen is paused, so a brief leave still lists the dealers.
        cancelTasks();
        super.onDestroy();
    }

    private void cancelTasks() {
        // Putting both tasks in one array cancels whichever of them exists. cancel(true) also
        // interrupts a task's worker thread if it is running at that moment.
        for (AsyncTask<?, ?, ?> task : new AsyncTask[] {mGetDealersTask, mGetFlurryApiKeyTask}) {
            if (task != null) {
                task.cancel(true);
            }
        }
    }

    /**
     * Built during activity construction on the main thread, so this no-argument Handler binds to
     * the main looper and every case runs on the UI thread, where views may be changed.
     */
    final Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // GET_DEALERS_TASK_SUCCEEDED carries the dealer list and GET_DEALERS_TASK_FAILED an
                // Exception. Both hide the progress view first.
                case AppConstants.GET_DEALERS_TASK_SUCCEEDED:
                	hideDialog();
                    // The unchecked cast assumes the dealer task puts a List<Dealer> in msg.obj;
                    // any other type would throw ClassCastException at this point.
                    mDealers = (List<Dealer>) msg.obj;
                    displayDealers();
                    break;
                case AppConstants.GET_DEALERS_TASK_FAILED:
                	hideDialog();
                    Exception e = (Exception) msg.obj;
                    handleException(e);
                    break;
                // GET_FLURRY_API_KEY_TASK_SUCCESSFUL carries a key string for the selected dealer,
                // while GET_FLURRY_API_KEY_TASK_FAILED saves the dealer without setting a key. Both
                // rely on mSelectedDealer having been set by the item click that started the key task.
                case AppConstants.GET_FLURRY_API_KEY_TASK_SUCCESSFUL:
                	hideDialog();
                    String flurryApiKey = (String) msg.obj;
                    mSelectedDealer.setFlurryApiKey(flurryApiKey);
                    BaseApplication.getDealerService().setAppDealer(DealerSelectActivity.this, mSelectedDealer);
                    startMainActivity();
                    break;
                case AppConstants.GET_FLURRY_API_KEY_TASK_FAILED:
                	hideDialog();
                    BaseApplication.getDealerService().setAppDealer(DealerSelectActivity.this, mSelectedDealer);
                    startMainActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the progress view and shows the error alert; the alert's OK button then closes this
     * screen.
     */
    protected void handleException(Exception e) {
    	hideDialog();
    	showError(e.getLocalizedMessage());
    }

    protected void displayDealers() {
        searchBoxContainer.setVisibility(View.VISIBLE);
        mSelectYourDealerHere.setVisibility(View.VISIBLE);
        mMyDealerLogo.setVisibility(View.VISIBLE);
        // A fresh adapter is built over the received list on each call. Clicks resolve the dealer
        // through this adapter's getItem at the clicked position.
        mDealerListAdapter = new DealerListAdapter(this, mDealers);
        mDealerListView.setAdapter(mDealerListAdapter);
        mDealerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dealer is stored before the task starts because the handler reads
                // mSelectedDealer when the key reply arrives. A second click before that reply
                // replaces the dealer and starts another task.
                mSelectedDealer = mDealerListAdapter.getItem(position);
                mGetFlurryApiKeyTask = new GetFlurryApiKeyTask(DealerSelectActivity.this, handler);
                mGetFlurryApiKeyTask.execute(mSelectedDealer);
            }
        });
    }

    protected void startMainActivity() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        // The extra is set to false for the main screen to read. finish then drops this screen, so
        // Back does not return to the dealer list.
        mainActivity.putExtra(AppConstants.EXTRA_SHOW_SPLASH, false);
        startActivity(mainActivity);
        finish();
    }

    protected void showError(final String message) {
        // runOnUiThread lets this be called from any thread; when already on the UI thread, the
        // runnable runs at once.
        this.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(DealerSelectActivity.this);
                alert.setTitle(getString(R.string.error));
                alert.setMessage(getString(R.string.error_loading_dealers));
                alert.setNeutralButton(getString(R.string.ok_button_label), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogClick, int which) {
                        // OK ends the activity rather than retrying the load.
                        DealerSelectActivity.this.finish();
                    }
                });
                alert.show();
            }
        });
    }
    
    /**
     * Both helpers do nothing when the layout has no progress view. INVISIBLE hides the view but
     * keeps its space in the layout.
     */
    private void showDialog() {
        if (dialog != null) {
        	dialog.setVisibility(View.VISIBLE);
        }
    }

    private void hideDialog() {
        if (dialog != null) {
        	dialog.setVisibility(View.INVISIBLE);
        }
    }
}
