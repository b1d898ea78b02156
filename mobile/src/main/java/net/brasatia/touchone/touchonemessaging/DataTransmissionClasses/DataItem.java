/*
 * Carries one queued payload, either a database file or an update message.
 */
package net.brasatia.touchone.touchonemessaging.DataTransmissionClasses;

import java.io.File;

public class DataItem {

    private File dbFile;
    private byte[] updateMessage;

    public DataItem(File dbFile, byte[] updateMessage) {
        this.dbFile = dbFile;
        this.updateMessage = updateMessage;
    }

    public File getDbFile() {
        return dbFile;
    }

    public byte[] getUpdateMessage() {
        return updateMessage;
    }


    /**
     * Derives the type from which field is set: (file, null) gives DATABASE_FILE, (null, bytes)
     * gives UPDATE_MESSAGE, and both or neither give NULL.
     */
    public String getTypeOfData() {

        if(dbFile != null && updateMessage == null) {
            return "DATABASE_FILE";
        } else if(dbFile == null && updateMessage != null) {
            return "UPDATE_MESSAGE";
        } else {
            return "NULL";
        }

    }
}
