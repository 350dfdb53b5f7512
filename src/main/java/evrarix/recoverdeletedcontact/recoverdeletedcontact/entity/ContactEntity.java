package evrarix.recoverdeletedcontact.recoverdeletedcontact.entity;

/**
 * A raw contact flagged deleted: its raw contact id, name and number.
 */
public class ContactEntity {
    private String id;
    private String name;
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
