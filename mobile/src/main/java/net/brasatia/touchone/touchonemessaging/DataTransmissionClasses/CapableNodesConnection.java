package net.brasatia.touchone.touchonemessaging.DataTransmissionClasses;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Keeps one DataTransmitter per capable node, all sharing one GoogleApiClient.
 */
public class CapableNodesConnection {

    // arrayList of all Capable nodes and their info
    public static ArrayList<DataTransmitter> dataTransmitterList = new ArrayList<>();
    // instance of GoogleApiClient
    private GoogleApiClient mGoogleApiClient;

    // constructor of the class
    public CapableNodesConnection(Context context, ArrayList<Node> obtainedCapableNodesList) {
        // initialise GoogleApiClient
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();

        // connect to Google Play Service to be able to perform data transfer operations
        if (!mGoogleApiClient.isConnected()) {
            // connect() returns before the connection is up, so transmitters may be built before
            // it finishes.
            mGoogleApiClient.connect();
        }

        // clear up the dataTransmitterList to keep it with correct data
        if (!dataTransmitterList.isEmpty()) {
            // The list is static and shared by every instance, so creating a new instance wipes
            // transmitters made by an earlier one, including their queues and chosen flags.
            dataTransmitterList.clear();
        }

        // assign obtained input list of capable nodes to the created arrayList dataTransmitterList
        for (Node node : obtainedCapableNodesList) {
            // The node's display name becomes the transmitter's watch name.
            dataTransmitterList.add(new DataTransmitter(node, mGoogleApiClient, node.getDisplayName()));
        }
    }

    // method to get the arrayList of all data transmitters
    public ArrayList<DataTransmitter> getDataTransmitterList() {
        return dataTransmitterList;
    }

    // adds transmitters for newly found nodes and removes those whose nodes are gone
    public void updateDataTransmittersList(ArrayList<Node> updatedCapableNodeList) {
        // checks if all nodes are in dataTransmitterList
        ListIterator<Node> nodeListIterator = updatedCapableNodeList.listIterator();
        // First pass: add a transmitter for each node whose id has no match, compared ignoring
        // case; a node that already has one keeps its existing transmitter and queue.
        while(nodeListIterator.hasNext()) {

            Node node = nodeListIterator.next();
            String nodeId = node.getId();
            String nodeName = node.getDisplayName();
            boolean newNode = true;

            ListIterator<DataTransmitter> transmitterListIterator = dataTransmitterList.listIterator();
            while(transmitterListIterator.hasNext()) {
               DataTransmitter dataTransmitter = transmitterListIterator.next();
               String dataTransmitterNodeId = dataTransmitter.getNode().getId();
               if(dataTransmitterNodeId.equalsIgnoreCase(nodeId)) {
                   newNode = false;
               }
            }

            if(newNode) {
                dataTransmitterList.add(new DataTransmitter(node, mGoogleApiClient, nodeName));
            }
        }

        // check if all data transmitters same as in updated list of nodes
        ListIterator<DataTransmitter> transmitterListIterator = dataTransmitterList.listIterator();

        // Second pass: drop transmitters whose node id is not in the updated list, so an empty
        // list removes them all. The iterator's own remove is used so the list can shrink while it
        // is walked.
        while (transmitterListIterator.hasNext()) {
            DataTransmitter dataTransmitter = transmitterListIterator.next();
            String transmitterNodeId = dataTransmitter.getNode().getId();

            boolean disconnected = true;

            nodeListIterator = updatedCapableNodeList.listIterator();
            while(nodeListIterator.hasNext()) {
                Node node = nodeListIterator.next();
                String nodeId = node.getId();

                if(nodeId.equalsIgnoreCase(transmitterNodeId)) {
                    disconnected = false;
                }
            }

            if(disconnected) {
                transmitterListIterator.remove();
            }
        }
    }

    public void addDatabaseFileForDataTransmitters(Context context) {
        // The same database file is queued to every transmitter; the transmitter itself drops it
        // unless its watch is chosen.
        File dbFile = context.getDatabasePath("wear_messenger_db");

        Iterator<DataTransmitter> dataTransmitterIterator = dataTransmitterList.iterator();
        while(dataTransmitterIterator.hasNext()) {
            DataTransmitter dataTransmitter = dataTransmitterIterator.next();
            dataTransmitter.addDataItemToQueue(new DataItem(dbFile, null));
        }
    }

    /**
     * Every transmitter gets the same byte array, not a copy.
     */
    public void addUpdateMessageForDataTransmitters(byte[] updateMessage) {
        Iterator<DataTransmitter> dataTransmitterIterator = dataTransmitterList.iterator();
        while(dataTransmitterIterator.hasNext()) {
            DataTransmitter dataTransmitter = dataTransmitterIterator.next();
            dataTransmitter.addDataItemToQueue(new DataItem(null, updateMessage));
        }
    }

}
