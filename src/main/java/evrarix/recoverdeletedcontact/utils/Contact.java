package evrarix.recoverdeletedcontact.utils;

/**
 * A phone or SIM contact of the contact list; a SIM contact's number ends in "sim".
 */
public class Contact {
    private String displayName;
    private String number;
    private String id;

    public Contact(String displayName, String number, String id) {
        this.displayName = displayName;
        this.number = number;
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNumber() {
        return number;
    }
}
