/*
 * Lists the device's phone and SIM contacts with checkboxes and deletes the checked ones when
 * MainActivity1 reports a delete action. onCreateView registers this fragment as that activity's
 * delete callback. If READ_CONTACTS is already granted, it fills a ContactsAdapter synchronously,
 * otherwise with an empty list. It then reloads the same data on a background task, which replaces
 * the adapter whenever the result is non-empty. Without the permission it requests read and write
 * access, and a grant of the first one starts the same background load. getAllContacts and the
 * task build the list identically: phone rows first, then SIM rows with "sim" appended to the
 * number.
 */
package evrarix.recoverdeletedcontact;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import evrarix.recoverdeletedcontact.utils.Contact;

public class FragmentContactList extends Fragment implements MainActivity1.ActionDeleteCallback {
    private ListView mListView;
    private ContactsAdapter mAdapter;
    TextView Deletedcontactlist;
    /**
     * Both counts stay 0 because allSIMContact and allPhoneContact return 0.
     */
    int getCountValueSim;
    int getCountValuePhone;
    AppCompatActivity activity;

    LinearLayout restore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        activity = (AppCompatActivity) getActivity();

        // Delete actions reach actionDeleteClicked only through this registration, which happens
        // only when the activity instance exists.
        if (MainActivity1.getInstance() != null)
            MainActivity1.getInstance().setInterfaz(this);
        this.mListView = view.findViewById(R.id.contactslist);

        getCountValueSim = allSIMContact();
        getCountValuePhone = allPhoneContact();

        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        // The synchronous load shows data at once; the background task below then swaps in a fresh
        // adapter whose flags all start false, so checks made before that are lost.
        this.mAdapter = new ContactsAdapter(granted ? getAllContacts() : new ArrayList<Contact>(), getActivity());

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("itemclick", mAdapter.getItem(i).toString());
            }
        });
        // With READ_CONTACTS granted the list is reloaded off the main thread; otherwise both
        // permissions are requested with code 1, and loading waits for onRequestPermissionsResult.
        if (granted)
            new AsyncGetPhoneContacts().execute();
        else
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 1);
        return view;


    }

    /**
     * Builds one Contact per phone-number row, so a person with two numbers gives two entries,
     * then adds the SIM's adn rows. A SIM entry keeps its raw number with "sim" appended, e.g.
     * "555 12" becomes "555 12sim", and its name with every '|' removed. A SIM row that throws is
     * logged and skipped.
     */
    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<Contact>();
        // query all phones numbers of contact
        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);


        while (phones.moveToNext()) {
            String displayName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            contacts.add(new Contact(displayName, phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))));
            Log.d("contacts", "recoverdeletedcontact added " + displayName);
        }
        phones.close();
        // query the simcard
        String uriString = "content://icc/adn";
        Cursor phone = getActivity().getContentResolver().query(Uri.parse(uriString), null, null, null, null);
        // The SIM query may return null, so both the loop and the close check for it.
        while (phone != null && phone.moveToNext()) {
            String name = null;
            try {
                name = phone.getString(phone.getColumnIndex("name"));
                String phoneNumber = phone.getString(phone.getColumnIndex("number"));
                phoneNumber = phoneNumber.replaceAll("\\D", "");
                phoneNumber = phoneNumber.replaceAll("&", "");
                contacts.add(new Contact(name.replace("|", ""), phone.getString(phone.getColumnIndex("number")) + "sim", phone.getString(phone.getColumnIndex("_id"))));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        if (phone != null) phone.close();


        return contacts;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, READ_CONTACTS in the order requested, decides whether to load.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            new AsyncGetPhoneContacts().execute();
    }

    @Override
    public void actionDeleteClicked() {
        // Guards against a delete action arriving before onCreateView has built the adapter.
        if (mAdapter != null) {
            this.mAdapter.deleteSelectedItems();
        }
    }

    public int allSIMContact() {

        return 0;

    }

    public int allPhoneContact() {

        return 0;
    }

    /**
     * Repeats getAllContacts' two queries on a worker thread through the activity field set in
     * onCreateView, and hands the list to the main thread.
     */
    public class AsyncGetPhoneContacts extends AsyncTask<String, List<Contact>, List<Contact>> {
        @Override
        protected List<Contact> doInBackground(String... strings) {
            List<Contact> contacts = new ArrayList<Contact>();
            // query all phones numbers of contact
            Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);


            while (phones.moveToNext()) {
                String displayName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                contacts.add(new Contact(displayName, phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))));
                Log.d("contacts", "recoverdeletedcontact added " + displayName);
            }
            phones.close();
            // query the simcard
            String uriString = "content://icc/adn";
            Cursor phone = activity.getContentResolver().query(Uri.parse(uriString), null, null, null, null);
            while (phone != null && phone.moveToNext()) {
                String name = null;
                try {
                    name = phone.getString(phone.getColumnIndex("name"));
                    String phoneNumber = phone.getString(phone.getColumnIndex("number"));
                    phoneNumber = phoneNumber.replaceAll("\\D", "");
                    phoneNumber = phoneNumber.replaceAll("&", "");
                    contacts.add(new Contact(name.replace("|", ""), phone.getString(phone.getColumnIndex("number")) + "sim", phone.getString(phone.getColumnIndex("_id"))));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            if (phone != null) phone.close();


            return contacts;
        }

        @Override
        protected void onPostExecute(List<Contact> contactList) {
            super.onPostExecute(contactList);
            // A null or empty result, or a fragment no longer attached, keeps the current adapter
            // and its checks.
            if (contactList != null && contactList.size() > 0 && getActivity() != null) {
                // Looks the list view up again from the fragment's view if the field was never
                // set.
                if (getView() != null && mListView == null) {
                    mListView = getView().findViewById(R.id.contactslist);
                }
                mAdapter = new ContactsAdapter(contactList, getActivity());
                mListView.setAdapter(mAdapter);
            }
        }
    }
}
