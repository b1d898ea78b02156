package net.brasatia.touchone.touchonemessaging.Models;

/**
 * One entry of the recent call list; the phone writes a list of these with Gson and the watch
 * reads it back, so both apps build with this one class.
 */
public class RecentCall {

    /**
     * Gson reads and writes these private fields by their names, so renaming a field changes the
     * JSON that both apps exchange.
     */
    private int id;
    private String phoneNumber;
    private String normalizedNumber;
    private long time;

    public RecentCall(int id, String phoneNumber, String normalizedNumber, long time) {
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.normalizedNumber = normalizedNumber;
        this.time = time;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public long getTime() {
        return time;
    }
}
