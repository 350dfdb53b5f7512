/*
 * Lists raw contacts that the contacts provider still keeps with the DELETED flag set, and lets
 * the user restore one by tapping it or all of them at once. onCreateView binds the views and
 * fills the phone and SIM count labels. It then calls showDeletedContats, which checks
 * READ_CONTACTS and loads rows through getDeletedContacts into a DeletedAdapter. Restores write
 * DELETED=0 through the ContentResolver and reload the list, and SearchTextWatcher filters the
 * deletedContacts field into a fresh adapter on each keystroke. Tap and refresh actions run after
 * a 2000 ms delay behind the static progressDialog.
 */
package evrarix.recoverdeletedcontact.recoverdeletedcontact;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import evrarix.recoverdeletedcontact.R;
import evrarix.recoverdeletedcontact.recoverdeletedcontact.entity.ContactEntity;

public class DeletedContactFrag extends Fragment {
    AppCompatActivity activity;
    /**
     * restoreAll adds one for each update call that changes at least one row; it is never reset.
     */
    int count=0;
    ListView lvDeletedContacts;
    EditText etSearch;
    TextView tvshow;
    /**
     * Holds the last loaded deleted contacts; the search filter reads from it, and single and bulk
     * restores clear it before reloading.
     */
    ArrayList<ContactEntity>deletedContacts=new ArrayList<>();
    DeletedAdapter deletedAdapter;
    /**
     * Static, so it holds whichever dialog showProgressDialog created last; the delayed runnables
     * hide or dismiss that one.
     */
    public static ProgressDialog progressDialog;
    LinearLayout lin;
    TextView restore,txtPhoneContact,tvTap,txtSimContact;
    int getCountValuePhone;
    int getCountValueSim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deleted_contacts, container, false);
        activity= (AppCompatActivity) getActivity();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        lin=view.findViewById(R.id.lin);
        txtSimContact=view.findViewById(R.id.txtSimContact);
        txtPhoneContact=view.findViewById(R.id.txtPhoneContact);
        restore=view.findViewById(R.id.recoverall_llout);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreAll();
            }
        });
        // Both counts are read when the view is created and again when READ_CONTACTS is granted
        // (0 until then), and are not refreshed after a restore.
        getCountValueSim=allSIMContact();
        getCountValuePhone=allPhoneContact();
        String getcontPhone="PHONE CONTACTS :   "+"<b>"+ getCountValuePhone+"</b>";
        String str = "SIM CONTACTS :   "+"<b>"+ getCountValueSim+"</b>";
        txtPhoneContact.setText(Html.fromHtml(getcontPhone));
        txtSimContact.setText(Html.fromHtml(str));
        Toolbar toolbar= view.findViewById(R.id.toolbarMain);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // mappingWidgets must run before showDeletedContats, because getDeletedContacts writes to
        // tvshow, etSearch and tvTap.
        mappingWidgets(view);
        showDeletedContats();
        // Row clicks depend on the tag that DeletedAdapter.getView sets on each row.
        lvDeletedContacts.setOnItemClickListener(new ItemClickListener());
        etSearch.addTextChangedListener(new SearchTextWatcher());
        setHasOptionsMenu(true);
        return view;
    }

    public void mappingWidgets(View view)
    {
        etSearch=view.findViewById(R.id.etSearch);
        tvshow=view.findViewById(R.id.tvshow);
        lvDeletedContacts=view.findViewById(R.id.lvDeletedContacts);
        tvTap=view.findViewById(R.id.tvTap);
    }
    /**
     * Reloads the list from the provider when READ_CONTACTS is held; otherwise it asks for it with
     * request code 100, and onRequestPermissionsResult calls back here once it is granted.
     */
    @SuppressLint("WrongConstant")
    public void showDeletedContats() {
        // A refresh or restore that ends after the screen has closed has nothing to show.
        if (getActivity() == null) return;
        // Below Android 6.0 the permission is granted at install time, so the load runs without a
        // runtime check.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            if(activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            {
                deletedContacts=getDeletedContacts();
                deletedAdapter=new DeletedAdapter(deletedContacts);
                lvDeletedContacts.setAdapter(deletedAdapter);
                deletedAdapter.notifyDataSetChanged();
            }else
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},100);
        }else
        {
            deletedContacts=getDeletedContacts();
            deletedAdapter=new DeletedAdapter(deletedContacts);
            lvDeletedContacts.setAdapter(deletedAdapter);
            deletedAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled. On grant both labels are recomputed, because both
        // count methods return 0 while the permission is missing.
        if(requestCode==100)
        {
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                txtPhoneContact.setText(Html.fromHtml("PHONE CONTACTS :   "+"<b>"+ allPhoneContact()+"</b>"));
                txtSimContact.setText(Html.fromHtml("SIM CONTACTS :   "+"<b>"+ allSIMContact()+"</b>"));
                showDeletedContats();
            }
            else
                Toast.makeText(activity,"Until you grant the permission, we cannot display contacts",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the DELETED flag on raw contacts marked deleted and reloads the list. It then forces
     * the empty-state text and disables search, even when the cursor had no rows.
     */
    public void restoreAll(){
        String where = null;
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, "0");

        ContentResolver cr = activity.getContentResolver();
        // The selection is only the DELETED column name, so SQL keeps the rows whose flag is
        // non-zero.
        Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, null,
                ContactsContract.RawContacts.DELETED, null, null);
        Log.i("count", "" + c.getCount());
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                // The where clause matches every row still marked deleted, not only the current
                // one, so the first matching row's update restores all of them.
                if (c.getString(c.getColumnIndex(ContactsContract.RawContacts.DELETED)).equals("1")) {
                    where = ContactsContract.RawContacts.DELETED + "=1";
                    if (cr.update(ContactsContract.RawContacts.CONTENT_URI, values, where, null) > 0)
                        count++;
                }
            } while (c.moveToNext());
            Toast.makeText(activity, "All Contacts Restored...", Toast.LENGTH_LONG).show();
            // Cleared before the reload because getDeletedContacts appends to this list.
            deletedContacts.clear();
            showDeletedContats();
        }
        c.close();
        // The slide_down animation moves tvTap away, and RestoreAnimationListener hides it when
        // the animation ends.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

        tvshow.setVisibility(View.VISIBLE);
        tvTap.startAnimation(anim);
        anim.setAnimationListener(new RestoreAnimationListener());
        tvshow.setBackgroundColor(getResources().getColor(R.color.white));
        etSearch.setHint(getResources().getString(R.string.no_contact));
        tvshow.setText(getResources().getString(R.string.no_contact));
        etSearch.setEnabled(false);


    }

    /**
     * Builds one ContactEntity per deleted raw contact, holding its id, its first phone number or
     * an empty string, and its display name. It also switches the screen between the list and the
     * empty state.
     */
    public ArrayList<ContactEntity> getDeletedContacts() {
        ArrayList<ContactEntity>contacts=new ArrayList<>();

        ContentResolver cr = activity.getContentResolver();
        Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, null,ContactsContract.RawContacts.DELETED, null, null);
        // An empty cursor skips the loop; moveToFirst is needed so the do-while reads the first
        // row.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                    ContactEntity contactEntity=new ContactEntity();
                    String id = c.getString(c.getColumnIndex(ContactsContract.RawContacts._ID));
                    contactEntity.setId(id);
                    // RawContactsEntity._ID is the raw contact id. DATA1 of its first phone row is
                    // the number.
                    Cursor phones = cr.query(ContactsContract.RawContactsEntity.CONTENT_URI, null, ContactsContract.RawContactsEntity._ID + " = "
                            + id + " AND " + ContactsContract.RawContactsEntity.MIMETYPE + " = ?",
                            new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
                    if (phones != null&&phones.moveToFirst()) {
                        String phone = phones.getString(phones.getColumnIndex(ContactsContract.RawContactsEntity.DATA1));
                        contactEntity.setNumber(phone);
                    }else
                        contactEntity.setNumber("");
                    // The number lookup is closed on each pass, so only the outer cursor stays
                    // open across the loop.
                    phones.close();
                     String name = c.getString(c.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
                     contactEntity.setName(name);
                     contacts.add(contactEntity);
                     // Each entity is also appended to the deletedContacts field, and
                     // showDeletedContats then replaces that field with the returned list.
                     deletedContacts.add(contactEntity);
            } while (c.moveToNext());
        }
        c.close();
        // size() is never negative, so this is the no-contacts case: the list and search box are
        // hidden, the message is shown and tvTap slides away.
        if(contacts.size()<=0)
        {
            lin.setVisibility(View.GONE);
            tvshow.setVisibility(View.VISIBLE);
            etSearch.setVisibility(View.GONE);
            Animation   anim = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

            tvTap.startAnimation(anim);
            // The listener hides tvTap only when the slide finishes, so the animation stays
            // visible while it runs.
            anim.setAnimationListener(new EmptyAnimationListener());

            tvshow.setBackgroundColor(getResources().getColor(R.color.white));
            tvshow.setText(getResources().getString(R.string.no_contact));
            etSearch.setEnabled(false);
            etSearch.setHint(getResources().getString(R.string.no_contact));
        }
        else
        {

            lin.setVisibility(View.VISIBLE);
            etSearch.setVisibility(View.VISIBLE);
            tvshow.setVisibility(View.GONE);
            etSearch.setEnabled(true);
            etSearch.setHint(getResources().getString(R.string.search_contact));
            etSearch.setHintTextColor(getResources().getColor(R.color.colorAccent));
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
            // Here tvTap is set GONE before its slide_up animation starts.
            tvTap.setVisibility(View.GONE);
            tvTap.startAnimation(anim);
        }
        return  contacts;
    }

    /**
     * Only onAnimationEnd does anything: it hides the tap hint once its slide-down ends.
     * RestoreAnimationListener below does the same for the restoreAll path.
     */
    class EmptyAnimationListener implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            tvTap.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
    class RestoreAnimationListener implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            tvTap.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
    /**
     * contactId is the raw contact _ID read from the tapped row's tag and is concatenated into the
     * where clause, so the update targets that one row. When the update succeeds, the list is
     * reloaded and the dialog dismissed.
     */
    public void restoreContact(String contactId)
    {
        Log.i("ID","::"+contactId);
        String where = ContactsContract.RawContacts._ID+"="+contactId;

        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DELETED, "0");
        ContentResolver cr = activity.getContentResolver();
        if (cr.update(ContactsContract.RawContacts.CONTENT_URI, values, where,null) > 0)
        {
            Toast.makeText(activity, "Restored Successfully...", Toast.LENGTH_LONG).show();
            deletedContacts.clear();
            showDeletedContats();
            progressDialog.dismiss();
        }
        // Runs whether or not the update succeeded. Empty text passes SearchTextWatcher's filter
        // for every non-null name, because a length of 0 fits any name and contains("") is true,
        // so the list shows all loaded contacts that have a name.
        etSearch.setText("");
    }



    /**
     * Wraps the list it is given without copying it. The search builds a new instance for each
     * keystroke.
     */
    public class DeletedAdapter extends BaseAdapter {
        ArrayList<ContactEntity>contacts=new ArrayList<>();
        TextView tvName,tvNumber;
        public DeletedAdapter(ArrayList<ContactEntity>list){
            this.contacts=list;
        }
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int i) {
            return contacts.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id; the raw contact id is kept in the row's tag
            // instead.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ContactEntity entity=contacts.get(i);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows are reused, and only a null view is inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.contact_row, null);
            }
            tvName=view.findViewById(R.id.tvName);
            tvNumber=view.findViewById(R.id.tvNumber);
            tvName.setText(entity.getName());
            // The number line is hidden for null or empty numbers, and an empty number is what
            // getDeletedContacts stores when a contact has no phone row.
            if(entity.getNumber()!=null&&!entity.getNumber().equals("")) {
                tvNumber.setVisibility(View.VISIBLE);
                tvNumber.setText(entity.getNumber());
            }
            else
                tvNumber.setVisibility(View.GONE);

            // ItemClickListener reads this tag to find which raw contact to restore.
            view.setTag(entity.getId());
            return view;
        }
    }
    /**
     * Shows the spinner, waits 2000 ms on a Handler created on the main thread, and then restores
     * the contact of the tapped row.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
            showProgressDialog();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // view is final so the delayed runnable can still read its tag.
                    restoreContact(view.getTag().toString());
                    Log.e("id","======="+view.getTag().toString());
                    progressDialog.hide();
                }
            }, 2000);
        }
    }
    /**
     * Case-insensitive substring match on names. Names shorter than the query are skipped because
     * they cannot contain it: typing "ann" keeps "Anna" and skips "An".
     */
    class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            int textlength=charSequence.length();
            ArrayList<ContactEntity> tempSearchContacts = new ArrayList<>();
            for(ContactEntity c: deletedContacts){
                if(c.getName() != null && textlength <= c.getName().length()){
                    if(c.getName().toLowerCase().contains(charSequence.toString().toLowerCase()))
                    {
                        tempSearchContacts.add(c);

                    }
                }
            }
            // A new adapter replaces deletedAdapter on each change, and deletedContacts itself
            // stays unchanged.
            deletedAdapter = new DeletedAdapter(tempSearchContacts);
            lvDeletedContacts.setAdapter(deletedAdapter);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        activity.getMenuInflater().inflate(R.menu.deleted_contacts, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads the list after the same 2000 ms spinner, and the item is still passed on
        // to super.
        if(item.getItemId()==R.id.refresh)
        {

            showProgressDialog();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showDeletedContats();
                    progressDialog.hide();
                }
            }, 2000);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Each call builds a new dialog and stores it in the static field.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
    }

    // Counts the contacts stored on the SIM card
    public int allSIMContact(){
        // Returns 0 without READ_CONTACTS, and onRequestPermissionsResult calls this again after
        // the grant.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return 0;

        ContentResolver resolver=activity.getContentResolver();
        // The count returned comes from the icc/adn cursor; the sim/adn cursor is only logged and
        // shown in a toast.
        Cursor iccContacts=resolver.query(Uri.parse("content://icc/adn"),null,null,null,null);
        try{
            Cursor phones = activity.getContentResolver().query(Uri.parse("content://sim/adn"), null, null, null, null);

            Log.d("PhoneContactss", "total: " +phones.getCount());
            Log.d("PhoneContacts11", "totalsss: " +iccContacts.getCount());

            Toast.makeText(activity.getApplicationContext(), "SIIIIIIIIIIIIIm"+phones.getCount(), Toast.LENGTH_LONG).show();
            Toast.makeText(activity.getApplicationContext(), "IIIIIIIIIIICCCC"+iccContacts.getCount(), Toast.LENGTH_LONG).show();

            while (iccContacts.moveToNext()) {
                String name = iccContacts.getString(iccContacts
                        .getColumnIndex("name"));
                String phoneNumber = iccContacts.getString(iccContacts
                        .getColumnIndex("number"));

                // \D removes every non-digit, so "+1 (555) 010" becomes "1555010". The loop only
                // logs each entry.
                phoneNumber = phoneNumber.replaceAll("\\D","");
                phoneNumber = phoneNumber.replaceAll("&","");
                Log.i("PhoneContact","name: " + name.replace("|","")+" "+ "phone: " +phoneNumber);
            }



        }catch (Exception e){
            e.printStackTrace();

        }

        // A null cursor counts as 0.
        return iccContacts == null ? 0 : iccContacts.getCount();

    }
    public int allPhoneContact()
    {
        // Phone.CONTENT_URI has one row per stored number, so a contact with two numbers counts
        // twice. managedQuery leaves the cursor to the activity to manage.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return 0;
        Cursor phones = activity.managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        return  phones.getCount();
    }


}
