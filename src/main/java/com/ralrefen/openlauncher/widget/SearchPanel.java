/*
 * Builds its contents lazily: the first open() inflates the layout and wires an apps list and a
 * contacts list, each in its own RecyclerView. Every text change runs search(), which empties both
 * adapters' lists in place, refills them from the installed apps and, when permitted, the contacts
 * provider, then notifies both adapters. A click on an app or a contact closes the panel through
 * close(), which also hides the keyboard.
 */
package com.ralrefen.openlauncher.widget;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.databinding.SearchPanelBinding;
import com.ralrefen.openlauncher.model.App;
import com.ralrefen.openlauncher.model.ContactItem;

import java.util.ArrayList;
import java.util.List;

import app.adapter.AppsActionListener;
import app.adapter.AppsAdapter;
import app.adapter.ContactAdapter;
import app.core.AppDatabase;
import app.core.AppLauncher;
import app.util.DimenUtils;

/**
 * The home screen's search panel, pulled over the desktop: as the user types, the matching apps
 * and contacts. "Show more" lets each list show more rows.
 */
public class SearchPanel extends FrameLayout {

    /**
     * Null until the first open(); the two adapters are created alongside it in setUp().
     */
    private SearchPanelBinding binding;
    private AppsAdapter appsAdapter;
    private ContactAdapter contactAdapter;

    public SearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the panel with an empty search, the keyboard up. */
    public void open() {
        // setUp() runs only once; its text watcher is already registered when the text is cleared
        // next, so the previous results are emptied too.
        if (binding == null) setUp();
        binding.searchInput.setText("");
        setVisibility(VISIBLE);
        AppLauncher.showKeyboard(getContext(), binding.searchInput);
    }

    public void close() {
        setVisibility(GONE);
        // close() may come before any open(), when there is no input field yet to take the
        // keyboard from.
        if (binding != null) AppLauncher.hideKeyboard(getContext(), binding.searchInput);
    }

    private void setUp() {
        binding = SearchPanelBinding.inflate(LayoutInflater.from(getContext()), this, true);
        // AppsAdapter takes a Home, so the panel must live in a Home activity.
        appsAdapter = new AppsAdapter((Home) getContext(), new AppsActionListener() {
            @Override
            public void onAppLongPressed() {
            }

            @Override
            public void onAppsChanged() {
                // The installed apps changed, so the current query runs again against the new
                // list.
                search(binding.searchInput.getText().toString());
            }

            @Override
            public void onAppClicked() {
                close();
            }
        });
        binding.searchApps.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.searchApps.setAdapter(appsAdapter);
        contactAdapter = new ContactAdapter(getContext());
        contactAdapter.setListener(this::close);
        binding.searchContacts.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.searchContacts.setAdapter(contactAdapter);
        binding.searchShowMore.setOnClickListener(v -> {
            appsAdapter.toggleShowMore();
            contactAdapter.toggleShowAll();
        });
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(String query) {
        // Apps are matched on the normalized query against their search label; contacts get the
        // trimmed raw text because the provider does the name matching itself.
        String normalized = DimenUtils.normalizeText(query, true, true);
        appsAdapter.getApps().clear();
        contactAdapter.getContacts().clear();
        // A blank query leaves both lists empty and hides the contacts title.
        if (!TextUtils.isEmpty(normalized)) {
            // The apps are copied to an array first, so the loop does not walk the collection
            // getApps() returns.
            for (App app : AppDatabase.getInstance(getContext()).getApps().toArray(new App[0])) {
                if (app.get_labelSearch().contains(normalized)) appsAdapter.getApps().add(app);
            }
            contactAdapter.getContacts().addAll(findContacts(query.trim()));
        }
        // The adapters' lists were changed in place, so the adapters must be told to redraw.
        appsAdapter.notifyDataSetChanged();
        contactAdapter.notifyDataSetChanged();
        binding.searchContactsTitle.setVisibility(contactAdapter.getContacts().isEmpty() ? GONE : VISIBLE);
    }

    /** The contacts with a phone number whose name holds the query, when contacts may be read. */
    private List<ContactItem> findContacts(String query) {
        List<ContactItem> contacts = new ArrayList<>();
        // Without the contacts permission no query is made and the result is empty.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return contacts;
        }
        String[] columns = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
        // Rows come from the phone-number table, so a contact with two numbers appears twice; the
        // pattern %query% matches the text anywhere in the name, and rows are sorted by name.
        try (Cursor c = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?", new String[]{"%" + query + "%"},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
            while (c != null && c.moveToNext()) {
                // Column indexes follow the order of columns: 0 id, 1 name, 2 number, 3 photo
                // thumbnail, which may be null.
                String photo = c.getString(3);
                contacts.add(new ContactItem(c.getString(1), c.getString(2), photo == null ? null : Uri.parse(photo),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0))));
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // On a provider error the contacts read so far are returned.
            return contacts;
        }
        return contacts;
    }
}
