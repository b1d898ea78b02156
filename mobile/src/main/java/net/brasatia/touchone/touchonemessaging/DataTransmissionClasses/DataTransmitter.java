package net.brasatia.touchone.touchonemessaging.DataTransmissionClasses;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Per-node queue of outgoing items; adding an item starts sending when the transmitter is IDLE.
 */
public class DataTransmitter {

    // declare variables
    private String watchName;
    private Node node;
    private String transmissionStatus = "IDLE";
    private ConcurrentLinkedQueue<DataItem> dataQueue;
    private GoogleApiClient mGoogleApiClient;

    // variable to show if watch is chosen or not
    private boolean isChosen;

    // this is needed to fire the event on PropertyChangeListener
    private PropertyChangeSupport dataQueueChangeSupport = new PropertyChangeSupport(this);

    public DataTransmitter(Node node, GoogleApiClient googleApiClient, String watchName) {
        this.watchName = watchName;
        this.node = node;
        dataQueue = new ConcurrentLinkedQueue<>();
        this.mGoogleApiClient = googleApiClient;

        // listens for changes in dataQueue and launches transfer data method if there is action needed
        PropertyChangeListener dataQueueChangeListener = new PropertyChangeListener() {
            // Runs on every added item; it does nothing while status is TRANSMITTING, since the
            // running loop also drains items added meanwhile. Synchronized, so that an add from
            // another thread waits for a running loop to end and is then sent.
            @Override
            public synchronized void propertyChange(PropertyChangeEvent event) {

                // check if transmitter is IDLE and dataQueue is not empty
                if (getTransmissionStatus().equals("IDLE") && dataQueue.size() != 0) {
                    // connect() does not block, so the transfer below may start before the client
                    // is connected.
                    if (!mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                    // activate transfer data method
                    transferData(mGoogleApiClient);
                }
            }
        };

        // attach listener to the PropertyChangeSupport
        dataQueueChangeSupport.addPropertyChangeListener(dataQueueChangeListener);
    }

    public String getTransmissionStatus() {
        return transmissionStatus;
    }

    public void setTransmissionStatus(String transmissionStatus) {
        this.transmissionStatus = transmissionStatus;
    }

    // get data transmitter's node
    public Node getNode() {
        return node;
    }

    public boolean getIsChosen() {
        return isChosen;
    }

    // set Chosen to true for data transmitter
    public void setIsChosen(String nodeId) {

        // Only changes the flag when the given id matches this transmitter's node, so callers can
        // pass the same id to every transmitter.
        if (nodeId.equals(this.getNode().getId())) {
            this.isChosen = true;
        }
    }

    // set isChosen to false for data transmitter
    public void setUnChosen(String nodeId) {
        if (nodeId.equals(this.getNode().getId())) {
            this.isChosen = false;
        }
    }

    // adds DataItem to the dataQueue and notifies the listener
    public void addDataItemToQueue(DataItem dataItem) {

        // check whether it's DATABASE FILE and if watch is chosen
        if (dataItem.getTypeOfData().equals("DATABASE_FILE") && this.getIsChosen()) {
            // The new value is the boolean from add(), never equal to the queue, so
            // firePropertyChange always notifies. The item is added before the listener runs, so
            // the listener sees it in the queue.
            dataQueueChangeSupport.firePropertyChange("dataQueue", dataQueue, dataQueue.add(dataItem));
        } else if (dataItem.getTypeOfData().equals("UPDATE_MESSAGE")) {
            dataQueueChangeSupport.firePropertyChange("dataQueue", dataQueue, dataQueue.add(dataItem));
        }
    }


    // launcher of data transmission process
    public void transferData(final GoogleApiClient googleApiClient) {

        // keep launching data transfer while queue is NOT empty
        while (dataQueue.size() != 0) {

            // in the beginning the transmission status of all data transmitters is IDLE
            setTransmissionStatus("TRANSMITTING");
            // The loop checks the queue size first, so poll does not return null here when this
            // method is the only one taking items.
            DataItem dataItem = dataQueue.poll();

            if (dataItem.getTypeOfData().equals("DATABASE_FILE")) {
                // The open and send calls only start work and return; status goes back to IDLE
                // once the queue is empty, not when delivery ends, and their results are not
                // checked.
                Wearable.ChannelApi.openChannel(
                        mGoogleApiClient, getNode().getId(), "/message_db_path")
                        .setResultCallback(
                                new ResultCallback<ChannelApi.OpenChannelResult>() {
                                    @Override
                                    public void onResult(@NonNull ChannelApi.OpenChannelResult openChannelResult) {
                                        // If the channel fails to open, the file is dropped
                                        // without a retry.
                                        if (openChannelResult.getStatus().isSuccess()) {

                                            Channel channel = openChannelResult.getChannel();
                                            channel.sendFile(googleApiClient, Uri.fromFile(dataItem.getDbFile()))
                                                    .setResultCallback(
                                                            new ResultCallback<Status>() {
                                                                @Override
                                                                public void onResult(@NonNull Status status) {
                                                                }
                                                            }
                                                    );

                                        }
                                    }
                                }
                        );
            } else if (dataItem.getTypeOfData().equals("UPDATE_MESSAGE")) {
                // sending message
                Wearable.MessageApi.sendMessage(
                        googleApiClient, getNode().getId(), "/communication_wearable_mobile", dataItem.getUpdateMessage())
                        .setResultCallback(
                                new ResultCallback<MessageApi.SendMessageResult>() {
                                    @Override
                                    public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult) {
                                    }
                                }
                        );
            }
        }

        // when the dataQueue is empty, it means that we are done with transmittings
        setTransmissionStatus("IDLE");
    }
}
