/*
 * Lets the user start an external streaming client as a background service for a channel link or
 * numeric id, then opens its local stream in a video player once the service reports playback.
 * Typed input, a favorites entry or an external link all reach TrytoStartSopClient, which
 * normalizes the id and hands it to an AsyncTask that starts SopClientService with a
 * SopClientReceiver attached. The receiver maps the service's numeric result codes to status text,
 * button resets or the player launch. The startedThread flag and the service Intent are shared by
 * the UI handlers, the task and the receiver, and TryToStopSopClient resets both.
 */
package com.fenrivan.movies32.v1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.security.NetworkSecurityPolicy;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.fenrivan.movies32.v1.favorite.FavoriteAdapter;
import com.fenrivan.movies32.v1.favorite.FavoriteDataBase;
import com.fenrivan.movies32.v1.favorite.FavoriteItem;
import com.fenrivan.movies32.v1.helpers.FileHelper;
import com.fenrivan.movies32.v1.helpers.SopHelper;
import com.fenrivan.movies32.v1.helpers.ToastHelper;
import com.fenrivan.movies32.v1.services.SopClientService;

public class MainActivity extends AppCompatActivity {

    /**
     * Callback handed to the service inside the start Intent; dropped together with that Intent on
     * stop.
     */
    private SopClientReceiver sopClientReceiver=null;
    /**
     * Intent of the running client service; non-null only between StartSopClient and
     * TryToStopSopClient, and reused to stop that same service.
     */
    private Intent intentSopClientService = null;
    private TextView stateTextView;
    private Button playButton;
    private Button favoriteButton;
    private EditText sopUrlTextEdit;
    private EditText channelNameEditText;
    private ProgressBar progressBar;
    private FrameLayout mainContent;
    private FrameLayout favoriteContent;
    private ListView favoriteListView;
    private FrameLayout helpContent;
    private BottomNavigationView navigation;
    private FavoriteAdapter favoriteAdapter;
    /**
     * Asset chosen in onCreate by API level; it is always installed under the single name
     * SOPCLIENT.
     */
    private String sopClientFileName = "";
    /**
     * True from the moment a start is requested until ChangeToPlay; decides whether the play
     * button starts or stops, and lets a queued start task give up after Stop.
     */
    private boolean startedThread = false;
    private AdLayout amazonAdView;
    private InterstitialAd interstitialAd;

    /**
     * Shows exactly one of the three content panes for the selected tab; returning false for an
     * unknown id tells BottomNavigationView not to select that item.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    helpContent.setVisibility(View.GONE);
                    favoriteContent.setVisibility(View.GONE);
                    mainContent.setVisibility(View.VISIBLE);
                    break;
                case R.id.navigation_dashboard:
                    helpContent.setVisibility(View.GONE);
                    mainContent.setVisibility(View.GONE);
                    favoriteContent.setVisibility(View.VISIBLE);
                    break;
                case R.id.navigation_notifications:
                    favoriteContent.setVisibility(View.GONE);
                    mainContent.setVisibility(View.GONE);
                    helpContent.setVisibility(View.VISIBLE);
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        stateTextView=findViewById(R.id.stateTextView);
        playButton=findViewById(R.id.playButton);
        favoriteButton=findViewById(R.id.favoriteButton);
        sopUrlTextEdit=findViewById(R.id.sopUrlTextEdit);
        progressBar=findViewById(R.id.progressBar);
        mainContent =findViewById(R.id.content);
        favoriteContent =findViewById(R.id.contentFavorite);
        favoriteListView=findViewById(R.id.listViewFavorite);
        helpContent =findViewById(R.id.contentHelp);

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


        // The same button acts as Play or Stop depending on startedThread, not on its label text.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!startedThread) {
                    TrytoStartSopClient();

                }
                else {
                    TryToStopSopClient();
                    // TryToStopSopClient has just written "Channel Stopped"; since this handler
                    // already runs on the UI thread, this update runs at once and replaces that
                    // text and hides the progress bar.
                    runOnUiThread(new UpdateUI("Canceled by user",View.GONE));
                }
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the channel field is checked here; the display name is asked for in the
                // dialog and may be left blank.
                String favSoplink=sopUrlTextEdit.getText().toString();
                if(TextUtils.isEmpty(favSoplink)){
                    String toastMessage=getString(R.string.noChannel);
                    ToastHelper.ShowToastNotification(MainActivity.this,toastMessage, Toast.LENGTH_LONG);
                }
                else{
                    showAddToFavPopUp();
                }

            }
        });


        sopUrlTextEdit.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Reacts only to the key-down half of Enter so one press starts the client once;
                // returning true keeps the Enter key from reaching the field.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    TrytoStartSopClient();
                    sopUrlTextEdit.clearFocus();
                    hideKeyboard(MainActivity.this);
                    return true;
                }
                return false;
            }
        });



        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The pane is switched to home and the stored ChannelId is started exactly as if
                // it had been typed.
                FavoriteItem item=(FavoriteItem) favoriteListView.getItemAtPosition(position);

                if (item!=null)
                {
                    favoriteContent.setVisibility(View.GONE);
                    mainContent.setVisibility(View.VISIBLE);
                    sopUrlTextEdit.setText(item.ChannelId);
                    // Keeps the highlighted tab in step with the panes that were just switched by
                    // hand.
                    navigation.setSelectedItemId(R.id.navigation_home);
                    TrytoStartSopClient();
                }
            }
        });

        //Newer Android versions use the PIE build of sopclient
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH){
            sopClientFileName=GlobalVariables.SOPCLIENTPIE;
        }
        else {
            sopClientFileName=GlobalVariables.SOPCLIENT;
        }


        //Copy the sopclient binary if it is not there yet
        if(!FileHelper.checkIfFileExist(this,GlobalVariables.SOPCLIENT)){
            // Existence is checked under the target name SOPCLIENT, so once either build has been
            // copied it is not copied again, even if the API level would now pick the other one.
            FileHelper.copyFile(this,sopClientFileName,GlobalVariables.SOPCLIENT,true);
        }

        //Load the favorite list
        if(!FavoriteDataBase.isLoaded()){
            // FavoriteDataBase is used through static calls, so after the first load a recreated
            // activity only wraps the already loaded list in a new adapter.
            FavoriteDataBase.InitDataBase(this);
            FavoriteDataBase.LoadFavoriteDataBase();
            favoriteAdapter=new FavoriteAdapter(this,FavoriteDataBase.getFavoriteList());
            favoriteListView.setAdapter(favoriteAdapter);
        }
        else{
            favoriteAdapter=new FavoriteAdapter(this,FavoriteDataBase.getFavoriteList());
            favoriteListView.setAdapter(favoriteAdapter);
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            NetworkSecurityPolicy.getInstance();
        }

        //Add ads.
        AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
        amazonAdView = findViewById(R.id.amazonAdView);
        AdTargetingOptions adOptions = new AdTargetingOptions();
        amazonAdView.loadAd(adOptions);


        //Interstial ad
        interstitialAd = new InterstitialAd(this);
        // Loaded up front so it can be shown when the player returns in onActivityResult.
        interstitialAd.loadAd();

        Log.d(GlobalVariables.TAGDEVELOPER,"onCreate");
     }



    @Override
    protected void onDestroy() {
        Log.d(GlobalVariables.TAGDEVELOPER,"onDestroy");
        // Stops the client service along with the activity; the ad view is released after that.
        TryToStopSopClient();

        if (amazonAdView != null) {
            amazonAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(GlobalVariables.TAGDEVELOPER,"onResume");


        //Try to start the sopclient if the App is opened from external link.
        Intent intent = getIntent();

        if(intent!=null){
            if(intent.getStringExtra("externalUrl")!=null){
                String url=intent.getStringExtra("externalUrl");

                Log.v(GlobalVariables.TAGDEVELOPER,url);
                // Clearing the intent makes the link run only once; a later resume without a new
                // link finds no extra.
                setIntent(null);
                sopUrlTextEdit.setText(url);
                TrytoStartSopClient();

            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new link intent so the onResume that follows picks up its externalUrl.
        setIntent(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
        // The player was started with this request code when the service reported playback, so its
        // return means the user left the player and the client is stopped.
        if(requestCode == GlobalVariables.PLAYERINTENTID){

            // Shown only if loading has finished; otherwise nothing is shown.
            if (interstitialAd.isReady()) {
                interstitialAd.showAd();
            }

            TryToStopSopClient();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(GlobalVariables.TAGDEVELOPER,"onStart");
    }

    @Override
    protected void onStop() {
        Log.d(GlobalVariables.TAGDEVELOPER,"onStop");
        super.onStop();
    }

    /**
     * Asks for a display name in a dialog that back or an outside touch cannot dismiss, so it
     * closes only through Add, Cancel or Enter.
     */
    private void showAddToFavPopUp(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_to_favorite_layout);
        Button addButton=dialog.findViewById(R.id.addButton);
        Button cancelButton=dialog.findViewById(R.id.cancelButton);
        // Kept in a field so the listeners below read this dialog's input; each call replaces it.
        channelNameEditText=dialog.findViewById(R.id.channelNameEditText);

        //Enter key listener
        channelNameEditText.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                   AddToFav(channelNameEditText.getText().toString());
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(MainActivity.this);
                AddToFav(channelNameEditText.getText().toString());
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(MainActivity.this);
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Builds a favorite from the dialog name and the current channel field; a blank name falls
     * back to the channel text, so the field "123456" with no name stores ("123456","123456").
     * When addToFavorite returns false, the matching stored item is looked up and its own name is
     * shown, which may differ from the one just typed.
     */
    private void AddToFav(String channelName){
        if(TextUtils.isEmpty(channelName)){
            channelName=sopUrlTextEdit.getText().toString();
        }
        String channelId=sopUrlTextEdit.getText().toString();

        FavoriteItem item=new FavoriteItem(channelName,channelId);
        if(FavoriteDataBase.addToFavorite(item)){
            favoriteAdapter.notifyDataSetChanged();
            String toastMesssge = channelName + " " + getString(R.string.addedInList);
            ToastHelper.ShowToastNotification(MainActivity.this, toastMesssge, Toast.LENGTH_SHORT);
        }
        else {
            FavoriteItem oldItem = FavoriteDataBase.getFavoriteItem(item);
            if(oldItem!=null){
                String toastMesssge = getString(R.string.isOnList) + " " + oldItem.Name;
                ToastHelper.ShowToastNotification(MainActivity.this, toastMesssge, Toast.LENGTH_SHORT);
            }
        }
    }

   /**
    * Hides the soft keyboard for the focused view; with nothing focused, a new unattached View
    * stands in so there is still a view to take a window token from.
    */
   public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void TrytoStartSopClient(){
        playButton.setText("STOP");
        startedThread=true;
        String url =sopUrlTextEdit.getText().toString();
        if(url.matches("\\d+(?:\\.\\d+)?")){
            new StartSopClientTask().execute(url);
        }
        else {
            if(SopHelper.ValidateUrl(url)) {
                int index = url.lastIndexOf('/');
                // A '/' at position 0, or no '/' at all (-1), counts as bad input.
                if (index > 0) {
                    String channelId = url.substring(index + 1);
                    sopUrlTextEdit.setText(channelId);
                    new StartSopClientTask().execute(channelId);
                } else {
                    ChangeToPlay();
                    ToastHelper.ShowToastNotification(this, "Bad url or channel id!", Toast.LENGTH_SHORT);
                }
            }
            else {
                ChangeToPlay();
                ToastHelper.ShowToastNotification(this, "Bad url or channel id!", Toast.LENGTH_SHORT);
            }
        }
    }

     /**
      * Runs StartSopClient off the main thread; only the first argument is used.
      */
     class StartSopClientTask extends AsyncTask<String,Void,Void>{

        @Override
        protected Void doInBackground(String... strings) {
            StartSopClient(strings[0]);
            return null;
        }
    }


    /**
     * Builds the service Intent with the channel id and a fresh receiver, then starts the service.
     * The receiver gets a null Handler, so its results arrive on whatever thread delivers them,
     * which is why every view change in it goes through runOnUiThread.
     */
    private void StartSopClient(String sopUrl){
            // Stop was pressed before this background task ran
            if(!startedThread) return;
            intentSopClientService=new Intent(this, SopClientService.class);
            sopClientReceiver =new SopClientReceiver(null);
            intentSopClientService.putExtra("receiver", sopClientReceiver);
            intentSopClientService.putExtra("sopUrl", sopUrl);
            startService(intentSopClientService);
    }

     /**
      * Carries a status text and a progress bar visibility (View.VISIBLE or View.GONE), applied
      * together on the UI thread.
      */
     class UpdateUI implements Runnable{

        String updateString;
        int progressBarVisibility;
            public UpdateUI(String updateString,int progressBarVisibility){
                this.updateString=updateString;
                this.progressBarVisibility=progressBarVisibility;
            }

            @Override
            public void run() {
                stateTextView.setText(updateString);
                progressBar.setVisibility(progressBarVisibility);

            }
    }


    /**
     * Codes not handled in the switch are ignored.
     */
    public class SopClientReceiver extends ResultReceiver{


        public SopClientReceiver(Handler handler) {
            super(handler);
        }


        //Result codes sent by SopClientService
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode){

                // Code 0 only logs the service's message.
                case 0:
                    Log.d(GlobalVariables.TAGDEVELOPER,resultData.getString("Message"));
                    break;
                // Code 100 shows the text sent by the service itself; the other codes use fixed
                // text.
                case 100:
                    runOnUiThread(new UpdateUI(resultData.getString("Message"), View.VISIBLE));
                    break;
                case 200:
                    runOnUiThread(new UpdateUI("Connecting... ",View.VISIBLE));
                    break;
                case 400:
                    runOnUiThread(new UpdateUI("Buffering... ",View.VISIBLE));
                    break;
                // Code 500 means the stream is ready: the local address is opened with
                // ACTION_VIEW, and PLAYERINTENTID lets onActivityResult stop the client when the
                // player returns.
                case 500:

                    runOnUiThread(new UpdateUI("Playing... ", View.GONE));
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalVariables.LOCALSTREAMURL));
                    // setDataAndType sets the URI and the MIME type together, since setData alone
                    // would clear the type.
                    i.setDataAndType(Uri.parse(GlobalVariables.LOCALSTREAMURL), "video/mp4");
                    startActivityForResult(i,GlobalVariables.PLAYERINTENTID);
                    break;
                // Codes 700 and 300 also reset the button to PLAY; code 600 only changes the text
                // and leaves startedThread set, so the next button press stops rather than starts.
                case 700:
                    runOnUiThread(new UpdateUI("Canceled by user", View.GONE));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChangeToPlay();
                        }
                    });

                    break;
                case 600:
                    runOnUiThread(new UpdateUI("Timeout", View.GONE));
                    break;
                case 300:


                    runOnUiThread(new UpdateUI("Offline", View.GONE));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChangeToPlay();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Resets only the label and the flag; stopping the service is left to TryToStopSopClient.
     */
    private void ChangeToPlay(){
        playButton.setText("PLAY");
        startedThread =false;
    }

    /**
     * Can be called repeatedly: after the first call the Intent is null, so later calls only reset
     * the button and the status text.
     */
    private void TryToStopSopClient(){
        ChangeToPlay();
        if (intentSopClientService!=null){
            stopService(intentSopClientService);
            intentSopClientService =null;
            sopClientReceiver=null;
        }
        stateTextView.setText("Channel Stopped");
    }



}
