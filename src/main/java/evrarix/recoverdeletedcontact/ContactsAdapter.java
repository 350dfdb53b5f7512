/*
 * Backs a list of contacts with one checkbox per row and deletes the checked ones. The constructor
 * stores the contact list and builds a parallel list of false flags, one per contact. getView
 * binds a row and writes each checkbox change into that flag list by position. deleteSelectedItems
 * walks the flags, calls deleteContact for each checked entry, and drops only the rows whose
 * deletion reported success. The activity sits in a static field, which the static deleteContact
 * also reads for its first query.
 */
package evrarix.recoverdeletedcontact;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import evrarix.recoverdeletedcontact.utils.Contact;

public class ContactsAdapter extends BaseAdapter {
    /**
     * The constructor stores the caller's list reference, so sorting and removals here act on that
     * same list.
     */
    private List<Contact> items;
    private List<Contact> itemsBackup;
    /**
     * Holds the checked state for the entry of items at the same index; deleteSelectedItems
     * removes from both lists together to keep their lengths equal.
     */
    private List<Boolean> checkedItems = new ArrayList<>();
    /**
     * Static so the static deleteContact can reach a ContentResolver; each new adapter overwrites
     * it for every adapter.
     */
    public static Activity activity;

    public ContactsAdapter(List<Contact> items, Activity activity) {
        this.items = items;
        this.activity = activity;
        // initialize checked status
        for (Contact item : items) {
            checkedItems.add(false);
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Contact getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolderLista holder;
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflates the row and caches its four views only when no recycled view is given; a
        // recycled view brings its holder back through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lista_contactos, null);
            holder = new ViewHolderLista();
            holder.contactName = convertView.findViewById(R.id.txtContactName);

            holder.contactNumber = convertView.findViewById(R.id.txtContactNumber);
            holder.img_sim = convertView.findViewById(R.id.img_sim);
            holder.cbErase = convertView.findViewById(R.id.cbErase);

            convertView.setTag(holder);
        } else holder = (ViewHolderLista) convertView.getTag();

        // Sorts the backing list by display name, ignoring case, on each bind, so position indexes
        // the sorted order.
        Collections.sort(items, new Comparator<Contact>() {
            @Override
            public int compare(Contact contact_one, Contact contact_two) {
                return contact_one.getDisplayName().compareToIgnoreCase(contact_two.getDisplayName());
            }
        });
        Contact item = items.get(position);
        holder.contactName.setText(item.getDisplayName());
        try {
            // Numbers read from the SIM end with an appended "sim" marker, which selects the SIM
            // icon; if choosing throws, the icon is left as it was.
            if (item.getNumber().endsWith("sim")) {
                holder.img_sim.setImageResource(R.drawable.sim);
            }
            else {
                holder.img_sim.setImageResource(R.drawable.phone);
            }
        }
        catch (Exception w){

        }
        // Replaces the marker with a space before display, e.g. "12345sim" shows as "12345 ".
        holder.contactNumber.setText(item.getNumber().replace("sim", " "));
        // The listener is replaced before setChecked on purpose: on a recycled row, the old
        // listener is bound to another position and would otherwise receive this row's restored
        // state.
        holder.cbErase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedItems.set(position, isChecked);
            }
        });
        holder.cbErase.setChecked(checkedItems.get(position));

        convertView.setTag(holder);
        return convertView;
    }

    static class ViewHolderLista {
        public TextView contactName;
        public ImageView img_sim;
        public TextView contactNumber;
        public CheckBox cbErase;
    }

    /**
     * Deletes each checked contact through deleteContact, then removes from the list only those
     * that were really deleted, leaving failed ones in place and still checked.
     */
    public void deleteSelectedItems() {
        List<Integer> indexesToBeDeleted = new ArrayList<>();
        for (int i = 0; i < checkedItems.size(); i++) {

            if (checkedItems.get(i)){

                if (deleteContact(activity, items.get(i).getNumber(), items.get(i).getDisplayName()))
                    indexesToBeDeleted.add(i);
            }

        }
        // Removes from the highest index down so earlier removals do not shift later ones; e.g.
        // checked indexes 1 and 3 are removed as 3, then 1.
        Collections.sort(indexesToBeDeleted, Collections.reverseOrder());
        for (Integer index : indexesToBeDeleted) {
            // intValue selects List.remove(int), which removes by position, rather than
            // remove(Object).
            items.remove(index.intValue());
            checkedItems.remove(index.intValue());
        }

        notifyDataSetChanged();
    }

    /**
     * First scans all phone contacts for a display name equal to contactName, ignoring case, and
     * deletes the first match by its lookup key, returning true. If none matches, it takes the
     * first SIM entry with that name and deletes it by its tag and number. It returns true only
     * when the resolver reports a deleted row. An exception returns false.
     */
    public static boolean deleteContact(Context ctx, String phone, String contactName) {
        Cursor phones = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        Cursor c = ctx.getContentResolver().query(Uri.parse("content://icc/adn"),
                null, "name=?", new String[]{contactName}, null);

        Uri uri = Uri.parse("content://icc/adn/");
        try {


            if (phones.moveToFirst()) {
                // walks forward until the name matches or the cursor runs past its end
                while (!phones.isAfterLast() && !phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).equalsIgnoreCase(contactName)) {
                    phones.moveToNext();
                }
            }
            // An empty cursor also counts as after last, so no match and no rows both fall through
            // to the SIM path.
            if (!phones.isAfterLast()) {
                String lookupKey = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                // Deleting through the lookup URI removes the whole aggregated contact, not a
                // single phone row.
                Uri deleteUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                ctx.getContentResolver().delete(deleteUri, null, null);
                phones.close();
                return true;
            }
            int deleted = 0;
            if (c.moveToFirst()) {
                String name = c.getString(c.getColumnIndex("name"));
                String number = c.getString(c.getColumnIndex("number"));
                // Matches the SIM row on its tag and number, e.g. name A and number 1 give tag='A'
                // AND number='1'.
                deleted = ctx.getContentResolver().delete(uri, "tag='" + name + "' AND number='" + number + "'", null);
            }
            c.close();
            // deleted stays 0 when the SIM query found no row, giving false.
            return deleted > 0;
        } catch (Exception Ex) {
            Ex.printStackTrace();
        } catch (Throwable t) {
            phones.close();
        }

        return false;

    }


}
