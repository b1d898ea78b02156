/*
 * Runs the phone-side start screen where a user picks nearby wearable nodes and starts sending the
 * phone's message database to them. onCreate loads item counts from shared preferences into
 * MobileSmsConstants, starts a cycling background, and registers a receiver for SIM and Bluetooth
 * changes; only when Bluetooth is on does it build a GoogleApiClient and the sync button listener.
 * A sync click queries connected nodes, then the nodes advertising the capability, fills a list
 * for a chooser dialog, and keeps a capability listener that refreshes that list while the dialog
 * is open. Dialog choices set flags on the DataTransmitter objects held by the static
 * CapableNodesConnection, and Synchronize loads the database and hands it to those transmitters,
 * while lifecycle methods reconnect the client, check permissions and pause the background cycle.
 */
package net.brasatia.touchone.touchonemessaging;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.brasatia.touchone.touchonemessaging.AlertDialogClasses.AlertDialogArrayAdapter;
import net.brasatia.touchone.touchonemessaging.AlertDialogClasses.AlertDialogArrayItem;
import net.brasatia.touchone.touchonemessaging.DataTransmissionClasses.CapableNodesConnection;
import net.brasatia.touchone.touchonemessaging.DataTransmissionClasses.DataTransmitter;
import net.brasatia.touchone.touchonemessaging.MobileDbHelpers.MobileDatabaseLoader;
import net.brasatia.touchone.touchonemessaging.SupportClasses.MobileSmsConstants;

/**
 * Implements ViewSwitcher.ViewFactory so the background ImageSwitcher can call makeView for each
 * of its frames.
 */
public class MainActivity extends FragmentActivity implements ViewSwitcher.ViewFactory {

    /**
     * Set at the start of onCreate, before setSimStateVariables reads it to reach the telephony
     * service.
     */
    private static Context mContext;
    private static TextView mProgressTextView; // shows the current setup status text
    /**
     * The same string is used to query reachable nodes and to add and remove capabilityListener; a
     * remove with a different string would not match the registered listener.
     */
    private final String capability = "TOUCHONE_SMS";
    // declare nodes variables
    private ArrayList<Node> mConnectedNodes, mCapableNodes;
    /**
     * alertDialogArrayList backs the dialog adapter and is rebuilt on each node query;
     * mChosenWatch holds the items the user ticked and is what startDataSync checks for emptiness.
     */
    private ArrayList<AlertDialogArrayItem> mChosenWatch = new ArrayList<>(), alertDialogArrayList = new ArrayList<>();
    /**
     * Wraps alertDialogArrayList itself, so clearing or refilling that list shows up once the
     * adapter is set on the list view again.
     */
    private AlertDialogArrayAdapter alertDialogArrayAdapter;
    private ListView alertDialogListView;
    /**
     * Kept in a field so it can be removed before a new click registers another, when the dialog
     * is cancelled and when sync starts.
     */
    private CapabilityApi.CapabilityListener capabilityListener;
    /**
     * Root of the inflated dialog content; it is filled by initializeAlertDialogArrayListView and
     * passed to the dialog builder by showAlertDialog.
     */
    private LinearLayout view;
    private ImageButton SynButton;
    private int simState;
    // Variables to Prompt for Runtime Permission for various function
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Static, so the shared preferences loaded here stay reachable from outside this activity.
     */
    public static SharedPreferences preferences;
    //Receiver viable to detect bluetooth state changed and sim state changed
    private BroadcastReceiver mServiceStateReceiver = null;

    // Animated background
    private final int[] bgImgs = {R.drawable.main_page_img_01, R.drawable.main_page_img_02, R.drawable.main_page_img_03};
    /**
     * Index into bgImgs; the runnable walks it 0, 1, 2 and back to 0.
     */
    private int bgImgIndex = 0;
    private Handler bgImgHandler;
    private Runnable bgImgRunnable;
    /**
     * Milliseconds between background changes, used as the postDelayed delay.
     */
    private int bgImgChangeInterval = 5000; // background image change interval
    /**
     * Gates the background runnable: when false, the next run neither changes the image nor
     * reposts itself, which ends the chain.
     */
    private boolean running = true;

    // All static variables
    public static CapableNodesConnection mCapableNodesConnection;
    public static boolean gIsInMainActivity = false; // static variable for other part of codes to explore whether the current activity is the main activity
    /**
     * Dismissed and cleared in onDestroy.
     */
    public static ProgressDialog ringProgressDialog = null;

    //Google API Client
    private GoogleApiClient mGoogleApiClient;
    /**
     * A new loader is made for each sync started with at least one chosen watch.
     */
    private MobileDatabaseLoader mobileDatabaseLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // mContext must be set before setSimStateVariables runs below.
        mContext = this;
        gIsInMainActivity = true;
        running = true;

        // Numbers of Conversations, Messages, and Recent Contacts & Notification Vibrate Set Up
        setContentView(R.layout.activity_main);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each read falls back to the value MobileSmsConstants already holds, so a key missing
        // from preferences leaves the current default in place.
        MobileSmsConstants.CONVERSATION_ITEM_COUNT = preferences.getInt("CONVERSATION_NUMBER", MobileSmsConstants.CONVERSATION_ITEM_COUNT);

        MobileSmsConstants.MESSAGE_ITEM_COUNT = preferences.getInt("MSG_NUMBER", MobileSmsConstants.MESSAGE_ITEM_COUNT);

        MobileSmsConstants.RECENT_CONTACT_ITEM_COUNT = preferences.getInt("CONTACT_NUMBER", MobileSmsConstants.RECENT_CONTACT_ITEM_COUNT);

        MobileSmsConstants.VIBRATE_NOTIFICATION = preferences.getString("NOTIFICATION_VIBRATE", MobileSmsConstants.VIBRATE_NOTIFICATION);

        // Must follow setContentView, because setBgAnimation finds the ImageSwitcher in the
        // inflated layout.
        setBgAnimation();

        //Button Instantiation 
        SynButton = (ImageButton) findViewById(R.id.Sync_data_button);
        // Starts disabled; setBluetoothStateVariables enables it only when the adapter reports
        // STATE_ON.
        SynButton.setEnabled(false);

        ImageButton googlePlayBtn = (ImageButton) findViewById(R.id.googlePlayBtn);
        googlePlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The store app's URI scheme is tried first; when no activity handles it,
                    // startActivity throws ActivityNotFoundException and the same page opens
                    // through a web intent instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.brasatia.touchone.touchone")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=net.brasatia.touchone.touchone")));
                }
            }
        });

        // Register Bluetooth & SIM State Receiver
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mServiceStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String serviceStateChangeEvent = intent.getAction();
                // Both broadcasts reach this one receiver, so the action string decides which
                // state is refreshed.
                if (serviceStateChangeEvent.equalsIgnoreCase("android.intent.action.SIM_STATE_CHANGED")) {
                    setSimStateVariables();
                } else if (serviceStateChangeEvent.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    setBluetoothStateVariables();
                    // Bluetooth came on after a start without it: created again, the activity
                    // builds its client and sync listener.
                    if (mGoogleApiClient == null && SynButton.isEnabled()) {
                        recreate();
                    }
                }
            }
        };
        // Registered once per creation and unregistered in onDestroy; the two calls must stay
        // paired or the receiver leaks or unregistering throws.
        registerReceiver(mServiceStateReceiver, mIntentFilter);

        // Must be found before setBluetoothStateVariables runs, since that method writes its
        // result into this view.
        mProgressTextView = (TextView) findViewById(R.id.progress);

        // Set Up sim state
        mProgressTextView.setText(R.string.check_sim_card);
        // The SIM check text is replaced right away by the Bluetooth status text below.
        setSimStateVariables();

        // Check Bluetooth state
        mProgressTextView.setText(R.string.check_bluetooth);
        setBluetoothStateVariables();

        // The Google API client is built only when Bluetooth was on at creation time, because
        // setBluetoothStateVariables is what enabled the button. If Bluetooth was off,
        // mGoogleApiClient stays null, and the null checks in onStart, onResume and onStop skip
        // all client work until Bluetooth comes on and the receiver recreates the activity.
        if (SynButton.isEnabled()) {
            // Instantiate Google Api Client 
            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    // Disabling the button keeps clicks from reaching Wearable calls on a client
                    // that never connected.
                    SynButton.setEnabled(false);
                    mProgressTextView.setText(R.string.google_api_client_disconnect);
                    Toast googleApiClientDisconnectToast = Toast.makeText(getApplicationContext(), "Google Api Client Connect Failed", Toast.LENGTH_LONG);
                    googleApiClientDisconnectToast.show();
                }

            }).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    // Connection is asynchronous; this callback is what turns the button back on
                    // once the client is usable.
                    SynButton.setEnabled(true);
                    mProgressTextView.setText(R.string.ready_to_synchronize);
                }

                @Override
                public void onConnectionSuspended(int i) {
                    SynButton.setEnabled(false);
                    mProgressTextView.setText(R.string.google_api_client_disconnect);
                    Toast googleApiClientDisconnectToast = Toast.makeText(getApplicationContext(), "Google Api Client Connect Failed", Toast.LENGTH_LONG);
                    googleApiClientDisconnectToast.show();
                }
            }).addApiIfAvailable(Wearable.API).addApi(AppIndex.API).build();

            // connect only starts the connection; the callbacks above update the button and status
            // when it finishes or fails.
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }

        // The sync click listener is attached only under the same condition.
        if (SynButton.isEnabled()) {
            SynButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the query chain with INITIALIZATION: connected nodes, then capable
                    // nodes, then the item list and the chooser dialog.
                    obtainConnectedNodes(mGoogleApiClient, "INITIALIZATION");
                    // a listener left by an earlier click is removed before its reference is replaced
                    if (capabilityListener != null) {
                        Wearable.CapabilityApi.removeCapabilityListener(mGoogleApiClient, capabilityListener, capability);
                    }
                    // set up sync watch button when capability listener
                    capabilityListener =
                            new CapabilityApi.CapabilityListener() {
                                @Override
                                public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
                                    // UPDATE rebuilds the items and refreshes the open list
                                    // without showing a second dialog.
                                    obtainConnectedNodes(mGoogleApiClient, "UPDATE");
                                }
                            };
                    // add capability listener for dynamic update method
                    Wearable.CapabilityApi.addCapabilityListener(
                            mGoogleApiClient,
                            capabilityListener,
                            capability);
                }
            });
        }
    }


    // set up sim state variables
    private void setSimStateVariables() {
        // Reads the current SIM state from the telephony service through mContext.
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        simState = tm.getSimState();
    }

    // set up bluetooth connection
    private void setBluetoothStateVariables() {
        // Three cases: no adapter means the device lacks Bluetooth and the button is left as is;
        // STATE_ON enables it; any other state, such as STATE_TURNING_ON, disables it until a
        // later broadcast reports ON.
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            mProgressTextView.setText(R.string.bluetooth_not_support);
        } else if (ba.getState() == BluetoothAdapter.STATE_ON) {
            SynButton.setEnabled(true);
            mProgressTextView.setText(R.string.ready_to_synchronize);
        } else {
            SynButton.setEnabled(false);
            mProgressTextView.setText(R.string.turn_on_bluetooth);
        }
    }

    // obtain connected node one by one 
    private void obtainConnectedNodes(final GoogleApiClient mGoogleApiClient, final String Command) {
        // The result arrives in the callback, so the capability query is chained from there rather
        // than run after this call returns.
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(@NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        // A fresh list replaces the previous result, so nodes that left drop out.
                        mConnectedNodes = new ArrayList<Node>();
                        for (Node node : getConnectedNodesResult.getNodes()) {
                            // Keeps only nearby nodes whose display name is not "cloud" in any
                            // letter case; a node named "Cloud" is skipped.
                            if (!node.getDisplayName().equalsIgnoreCase("cloud") && node.isNearby()) {
                                mConnectedNodes.add(node);
                            }
                        }
                        // Runs only after mConnectedNodes is filled, because building the item
                        // list walks mConnectedNodes and checks each node against mCapableNodes.
                        obtainCapableNodes(mGoogleApiClient, capability, Command);
                    }
                }
        );
    }

    // obtain capable nodes 
    private void obtainCapableNodes(final GoogleApiClient mGoogleApiClient, String capability, final String Command) {
        // FILTER_REACHABLE limits the result to nodes that currently advertise the capability and
        // can be reached.
        Wearable.CapabilityApi.getCapability(
                mGoogleApiClient, capability,
                CapabilityApi.FILTER_REACHABLE).setResultCallback(
                new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                    @Override
                    public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
                        // A null capability shows a toast and stops there: no list is built, no
                        // dialog appears and the connection object is left unchanged.
                        if (getCapabilityResult.getCapability() == null) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Please download Android Wear App first", Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            mCapableNodes = new ArrayList<Node>(
                                    getCapabilityResult.getCapability().getNodes());
                            // INITIALIZATION makes a new CapableNodesConnection; UPDATE calls into
                            // the existing one, so an UPDATE only works after an INITIALIZATION
                            // has completed.
                            if (Command.equals("INITIALIZATION")) {
                                initializeAlertDialogArrayList(Command);
                                // Created right after the dialog is shown, in the same callback,
                                // so it exists before any item tap reads it.
                                mCapableNodesConnection = new CapableNodesConnection(getApplicationContext(), mCapableNodes);
                            } else if (Command.equals("UPDATE")) {
                                updateAlertDialogArrayList(Command);
                                mCapableNodesConnection.updateDataTransmittersList(mCapableNodes);
                            }
                        }
                    }
                }
        );
    }

    // initialization for alert dialog array list items 
    private void initializeAlertDialogArrayList(String Command) {
        // Cleared first so repeated queries do not pile duplicate rows into the adapter's list.
        if (alertDialogArrayList.size() > 0) {
            alertDialogArrayList.clear();
        }
        // An UPDATE keeps the chosen watches, so updateAlertDialogArrayList can check them again.
        if (Command.equals("INITIALIZATION") && mChosenWatch.size() > 0) {
            mChosenWatch.clear();
        }
        // Each connected node becomes one row, marked available only when it is also capable; with
        // connected A and B and capable A, the rows are A available and B unavailable, and a
        // capable node that is not connected gets no row.
        for (Node node : mConnectedNodes) {
            if (mCapableNodes.contains(node)) {
                alertDialogArrayList.add(new AlertDialogArrayItem(node.getDisplayName(),
                        node.getId(), true));
            } else {
                alertDialogArrayList.add(new AlertDialogArrayItem(node.getDisplayName(),
                        node.getId(), false));
            }
        }
        // Only INITIALIZATION opens the dialog; an UPDATE leaves the caller to redraw the list
        // that is already showing.
        if (Command.equals("INITIALIZATION")) {
            showAlertDialog();
        }
    }

    // initialization for alert dialog array list view of the adapter 
    private void initializeAlertDialogArrayListView() {
        // Inflated with no parent, so the LinearLayout root stands alone until the dialog builder
        // takes it as its view.
        view = (LinearLayout)
                LayoutInflater
                        .from(this).inflate(R.layout.alertdialog_listview, null);
        alertDialogArrayAdapter = new AlertDialogArrayAdapter(this, alertDialogArrayList);
        alertDialogListView = (ListView) view.findViewById(R.id.alertDialogListView);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) alertDialogListView.getLayoutParams();
        // setMargins takes pixel values, so these margins do not scale with screen density.
        marginLayoutParams.setMargins(65, 40, 40, 20);
        alertDialogListView.setLayoutParams(marginLayoutParams);
        alertDialogListView.setAdapter(alertDialogArrayAdapter);
        // Rows may hold focusable children, and this lets them take focus while item clicks still
        // reach the listener below.
        alertDialogListView.setItemsCanFocus(true);
        // check whether the multiple items in the alert dialog are selected or not
        alertDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // change the chosen items in the list
                final boolean isAvailable = alertDialogArrayList.get(position).getAvailability();
                if (isAvailable) {
                    alertDialogArrayList.get(position).setChosen(!alertDialogArrayList
                            .get(position).isChosen());
                    // Setting the adapter again redraws every row so the toggled tick shows.
                    alertDialogListView.setAdapter(alertDialogArrayAdapter);
                    if (alertDialogArrayList.get(position).isChosen()) {
                        boolean chosenWatchContainsItem = false;
                        // Compares by watch id, so a watch already in mChosenWatch is not added a
                        // second time.
                        for (AlertDialogArrayItem arrayItem : mChosenWatch) {
                            if (arrayItem.getWatchId().equals(alertDialogArrayList.get(position).getWatchId())) {
                                chosenWatchContainsItem = true;
                            }
                        }
                        if (!chosenWatchContainsItem) {
                            mChosenWatch.add(alertDialogArrayList.get(position));
                            ListIterator<DataTransmitter> dataTransmitterListIterator =
                                    mCapableNodesConnection.getDataTransmitterList().listIterator();
                            while (dataTransmitterListIterator.hasNext()) {
                                DataTransmitter dataTransmitter = dataTransmitterListIterator.next();
                                // The watch id goes to every transmitter in the connection's list
                                // rather than to one looked-up transmitter.
                                dataTransmitter.setIsChosen(alertDialogArrayList.get(position).getWatchId());
                            }
                        }
                    } else {
                        // Removal uses the item object from the row, so it matches only an entry
                        // held as that same item in mChosenWatch.
                        mChosenWatch.remove(alertDialogArrayList.get(position));
                        ListIterator<DataTransmitter> dataTransmitterListIterator =
                                mCapableNodesConnection.getDataTransmitterList().listIterator();
                        while (dataTransmitterListIterator.hasNext()) {
                            DataTransmitter dataTransmitter = dataTransmitterListIterator.next();
                            // As with choosing, the id goes to every transmitter in the list.
                            dataTransmitter.setUnChosen(alertDialogArrayList.get(position).getWatchId());
                        }
                    }
                }
            }
        });
        // With this set, add and clear calls made through the adapter refresh the list view.
        alertDialogArrayAdapter.setNotifyOnChange(true);
    }

    // for Dynamic change 
    private void updateAlertDialogArrayList(String Command) {
        //change the original list first then update the chosen watch list;
        initializeAlertDialogArrayList(Command);
        // For each chosen item, the rebuilt list is searched by watch id: found and available
        // means ticked again, found but unavailable stays in mChosenWatch without a tick, and not
        // found removes it; with chosen {A, B}, A available and B gone, A is ticked and B dropped.
        Iterator<AlertDialogArrayItem> mChosenWatchIterator = mChosenWatch.iterator();
        while (mChosenWatchIterator.hasNext()) {
            AlertDialogArrayItem arrayItem = mChosenWatchIterator.next();
            boolean chosenIsStillAvailable = false;
            ListIterator<AlertDialogArrayItem> alertDialogArrayIterator = alertDialogArrayList.listIterator();
            while (alertDialogArrayIterator.hasNext()) {
                AlertDialogArrayItem alertDialogArrayItem = alertDialogArrayIterator.next();
                if (arrayItem.getWatchId().equals(alertDialogArrayItem.getWatchId())) {
                    chosenIsStillAvailable = true;
                    if (alertDialogArrayItem.getAvailability()) {
                        alertDialogArrayItem.setChosen(true);
                        alertDialogArrayIterator.set(alertDialogArrayItem);
                    }
                }
            }
            if (!chosenIsStillAvailable) {
                // Removing through the iterator is the only removal that does not break the
                // running iteration over mChosenWatch.
                mChosenWatchIterator.remove();
            }
        }
        // Needs the list view created by initializeAlertDialogArrayListView, so an UPDATE must
        // come after the dialog has been built once.
        alertDialogListView.setAdapter(alertDialogArrayAdapter);
    }

    // build up alert dialog for the connected watches 
    private void showAlertDialog() {
        // The content view must exist before setView is called below.
        initializeAlertDialogArrayListView();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Choose Watches to Sync").setView(view)
                .setPositiveButton("Synchronize", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startDataSync runs before cancel because cancelling fires the
                        // OnCancelListener, which empties mChosenWatch.
                        startDataSync();
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops UPDATE queries once the user backs out of the dialog.
                        Wearable.CapabilityApi.removeCapabilityListener(mGoogleApiClient, capabilityListener, capability);
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Remove all the elements in the listview
                        if (alertDialogArrayList.size() > 0) {
                            // Runs on every cancel, including after Synchronize, so the next click
                            // starts from empty lists.
                            alertDialogArrayList.clear();
                        }
                        if (mChosenWatch.size() > 0) {
                            mChosenWatch.clear();
                        }
                        alertDialogListView.setAdapter(alertDialogArrayAdapter);
                    }
                });

        // setCanceledOnTouchOutside applies to the dialog returned by show, so a tap outside no
        // longer closes it.
        alertDialog.show().setCanceledOnTouchOutside(false);
    }

    // once items chosen didn't contain anything -> warning 
    public void startDataSync() {
        // With nothing ticked, a centred toast asks for a choice and no loading or transfer
        // starts.
        if (mChosenWatch.isEmpty()) {
            Toast emptyChosenListMessage = Toast.makeText(getApplicationContext(),
                    "Please chose one watch to synchronize", Toast.LENGTH_LONG);
            emptyChosenListMessage.setGravity(Gravity.CENTER, 0, 0);
            emptyChosenListMessage.show();
        } else {
            // Start Synchronization, set up 
            mobileDatabaseLoader = new MobileDatabaseLoader(getApplicationContext());
            // The database is obtained before its file is handed to the transmitters on the next
            // line.
            mobileDatabaseLoader.ObtainDatabase();
            mCapableNodesConnection.addDatabaseFileForDataTransmitters(getApplicationContext());
            // After sync starts, capability changes no longer rebuild the chooser list.
            Wearable.CapabilityApi.removeCapabilityListener(mGoogleApiClient, capabilityListener, capability);
        }
    }

    // Set up background images animated 
    private void setBgAnimation() {
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // Both fades last one second, well inside the 5000 ms change interval.
        fadeIn.setDuration(1000);

        Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOut.setDuration(1000);

        final ImageSwitcher bgImgSwitcher = (ImageSwitcher) findViewById(R.id.bgImageSwitcher);
        bgImgSwitcher.setInAnimation(fadeIn);
        bgImgSwitcher.setOutAnimation(fadeOut);
        // The factory must be set before setImageResource so the switcher has views to show the
        // first image.
        bgImgSwitcher.setFactory(this);
        bgImgSwitcher.setImageResource(bgImgs[bgImgIndex]);
        bgImgHandler = new Handler();
        bgImgRunnable = new Runnable() {

            @Override
            public void run() {
                if (running) {
                    // Cycles 0, 1, 2, 0; the bound 2 is the last index of the three-image bgImgs
                    // array.
                    if (bgImgIndex < 2) {
                        bgImgIndex++;
                    } else {
                        bgImgIndex = 0;
                    }
                    bgImgSwitcher.setImageResource(bgImgs[bgImgIndex]);
                    // Reposts itself, so one post keeps the cycle going until running becomes
                    // false.
                    bgImgHandler.postDelayed(this, bgImgChangeInterval);
                }
            }
        };
        // The first change comes one interval after creation; onResume drops this post and posts
        // again.
        bgImgHandler.postDelayed(bgImgRunnable, bgImgChangeInterval);
    }

    @Override
    public View makeView() {
        // Each frame is a fresh ImageView that fills the switcher and fits the image inside it.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = true;
        Intent intent;
        int id = item.getItemId();
        // About and settings open their pages and report the item as handled; any other item goes
        // to the superclass.
        if (id == R.id.about_us) {
            intent = new Intent(this, AboutPage.class);
            startActivity(intent);
        } else if (id == R.id.settings) {
            intent = new Intent(this, SettingsPage.class);
            startActivity(intent);
        } else {
            // The community item opens its page and still falls through, so the superclass result
            // is what gets returned.
            if (id == R.id.community) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/u/0/communities/102757695168193850049")));
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is null when Bluetooth was off at creation, so connecting and app indexing
        // are both skipped.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    "Main Page",
                    Uri.parse("http://host/path"),
                    Uri.parse("android-app://net.brasatia.touchone.touchonemessaging/http/host/path")
            );
            // Started here and ended in onStop with an action built from the same values.
            AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);
        }
        // Re-arms the background gate; the runnable itself is reposted in onResume.
        running = true;
        // Permissions are checked each time the activity comes back to the foreground, not on
        // every resume: closing the system prompt resumes the activity, and asking there again
        // would repeat a denied prompt at once.
        checkPermission();
    }

    // Request Permission For Android 6.0 Runtime Permission
    public void checkPermission() {
        // permissionNeeded holds display labels, permissionList holds the permission names to
        // request.
        List<String> permissionNeeded = new ArrayList<String>();
        final List<String> permissionList = new ArrayList<String>();

        // Each call adds a missing permission to permissionList and returns true only when it is
        // missing and no rationale is to be shown.
        if (needAddPermission(permissionList, Manifest.permission.SEND_SMS, this)) {
            permissionNeeded.add("Send SMS");
        }
        if (needAddPermission(permissionList, Manifest.permission.RECEIVE_SMS, this)) {
            permissionNeeded.add("Receive SMS");
        }
        if (needAddPermission(permissionList, Manifest.permission.READ_SMS, this)) {
            permissionNeeded.add("Read SMS");
        }
        if (needAddPermission(permissionList, Manifest.permission.READ_PHONE_STATE, this)) {
            permissionNeeded.add("Read Phone State");
        }
        if (needAddPermission(permissionList, Manifest.permission.READ_CONTACTS, this)) {
            permissionNeeded.add("Read Contact");
        }
        if (needAddPermission(permissionList, Manifest.permission.READ_CALL_LOG, this)) {
            permissionNeeded.add("Read Call Log");
        }
        if (needAddPermission(permissionList, Manifest.permission.PROCESS_OUTGOING_CALLS, this)) {
            permissionNeeded.add("Process Outgoing");
        }
        if (needAddPermission(permissionList, Manifest.permission.GET_ACCOUNTS, this)) {
            permissionNeeded.add("Get Account");
        }

        // Nothing happens when all eight permissions are granted.
        if (permissionList.size() > 0) {
            if (permissionNeeded.size() > 0) {
                // Labels are joined with a comma and line break; with Send SMS and Read SMS needed
                // the message lists both, one per line.
                String message = "You need to grant access to: \n" + permissionNeeded.get(0);
                for (int i = 1; i < permissionNeeded.size(); i++) {
                    message = message + ", \n" + permissionNeeded.get(i);
                }
                showMessageOKCancel(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK requests every missing permission, including those left off the label
                        // list.
                        ActivityCompat.requestPermissions(MainActivity.this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }
                });
                // Returning here keeps the request below from running in addition to the one
                // behind the dialog's OK.
                return;
            }
            // Reached when every missing permission has a rationale to show, so the system prompt
            // is opened with no explanation dialog first.
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // Each entry starts as PackageManager.PERMISSION_GRANTED, so a permission left out
                // of the request, because it was already granted, counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CALL_LOG, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.PROCESS_OUTGOING_CALLS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED);

                // permissions and grantResults are parallel arrays; each answer overwrites the
                // granted default for its name.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // All granted does nothing; any denial shows one short toast, and an empty answer,
                // such as an interrupted request, leaves every default granted so no toast
                // appears.
                if (perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
            // Answers to other request codes go to the superclass.
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    private boolean needAddPermission(List<String> permissionList, String permission, Context context) {
        // Adds the permission to the request list whenever it is not granted, and returns true
        // only when no rationale is to be shown for it.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            // The rationale check uses this activity rather than the context argument.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return true;
        }
        return false;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener, so it only closes the dialog and no permission request is made.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects when the activity comes back; the client exists only if Bluetooth was on at
        // creation.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        // Refreshes the SIM state and the Bluetooth status text and button on every resume.
        setSimStateVariables();
        setBluetoothStateVariables();
        running = true;
        // one chain at a time: the chain posted in onCreate or before a pause is dropped first
        bgImgHandler.removeCallbacks(bgImgRunnable);
        bgImgHandler.postDelayed(bgImgRunnable, bgImgChangeInterval);

        // Reset Preferences
        MobileSmsConstants.CONVERSATION_ITEM_COUNT = preferences.getInt("CONVERSATION_NUMBER", MobileSmsConstants.CONVERSATION_ITEM_COUNT);

        MobileSmsConstants.MESSAGE_ITEM_COUNT = preferences.getInt("MSG_NUMBER", MobileSmsConstants.MESSAGE_ITEM_COUNT);

        MobileSmsConstants.RECENT_CONTACT_ITEM_COUNT = preferences.getInt("CONTACT_NUMBER", MobileSmsConstants.RECENT_CONTACT_ITEM_COUNT);

        MobileSmsConstants.VIBRATE_NOTIFICATION = preferences.getString("NOTIFICATION_VIBRATE", MobileSmsConstants.VIBRATE_NOTIFICATION);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the one registration made in onCreate.
        this.unregisterReceiver(mServiceStateReceiver);
        super.onDestroy();
        // Cleared so other code reading the flag sees that this activity is gone.
        gIsInMainActivity = false;
        // Dismissing a dialog still on screen avoids leaking its window; the static reference is
        // then dropped.
        if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
            ringProgressDialog.dismiss();
        }
        ringProgressDialog = null;
        // Any background post still queued runs once, sees false and stops.
        running = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The background chain stops at its next run; onResume restarts it.
        running = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Built even when there is no client, but used only inside the null check below.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://net.brasatia.touchone.touchonemessaging/http/host/path")
        );
        if (mGoogleApiClient != null) {
            AppIndex.AppIndexApi.end(mGoogleApiClient, viewAction);
            // Disconnects while stopped; onStart and onResume connect again.
            mGoogleApiClient.disconnect();
        }
        running = false;
    }
}
