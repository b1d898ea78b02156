/*
 * Holds one watch row for the list dialog: name, id and availability are fixed at construction,
 * while chosen starts false and only setChosen changes it.
 */
package net.brasatia.touchone.touchonemessaging.AlertDialogClasses;

public class AlertDialogArrayItem {

    private String watchName;
    private String watchId;
    private boolean availability;
    private boolean chosen = false;

    public AlertDialogArrayItem(String watchName, String watchId, boolean availability) {
        this.watchName = watchName;
        this.watchId = watchId;
        this.availability = availability;
    }

    public String getWatchName() {
        return watchName;
    }

    public String getWatchId() {
        return watchId;
    }

    public boolean getAvailability() {
        return availability;
    }

    public boolean isChosen() {
        return chosen;
    }

    /**
     * The adapter shows this flag only while the item is available.
     */
    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
