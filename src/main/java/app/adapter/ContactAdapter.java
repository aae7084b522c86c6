/*
 * Shows up to three contacts, or up to six once expanded, each with an avatar, name, phone number
 * and call and message buttons. Callers fill the list through getContacts, and toggleShowAll
 * switches the cap and redraws. Avatars load through Glide with a circular crop; when no thumbnail
 * loads, the first letter of the name shows instead. Each tap opens the contact, the dialer or a
 * messaging app when some activity can handle it, and then reports to the ContactListener.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.ContactItem;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.ralrefen.openlauncher.databinding.ContactItemBinding;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomViewTarget;

import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public, and also flipped by toggleShowAll; getItemCount reads it on every layout to pick the
     * cap of 3 or 6 rows.
     */
    public boolean showAll = false;
    private Context context;
    private ArrayList<ContactItem> contacts = new ArrayList<>();
    private ContactListener listener;

    public ContactAdapter(Context context) {
        this.context = context;
    }

    /**
     * notifyDataSetChanged is needed because the row count changes with the flag. Returns the new
     * value of the flag.
     */
    public boolean toggleShowAll() {
        showAll = !showAll;
        notifyDataSetChanged();
        return showAll;
    }

    @Override
    public int getItemCount() {
        // The cap never exceeds the list size: 10 contacts give 3 rows, or 6 when expanded, while
        // 2 contacts give 2 either way.
        if (showAll) {
            return Math.min(contacts.size(), 6);
        }
        return Math.min(contacts.size(), 3);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        ContactItem item = contacts.get(position);
        // Both the disk and memory caches are skipped, so each bind reads the thumbnail again from
        // its URI rather than reusing an earlier image.
        Glide.with(context)
                .load(item.getUriThumbnail())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(new RequestOptions().circleCrop().placeholder(R.drawable.ic_contact_placeholder))
                // A target bound to the avatar view: binding the row again cancels the earlier
                // contact's load, so it cannot land in the rebound row.
                .into(new CustomViewTarget<ImageView, Drawable>(contactViewHolder.binding.avatar) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        contactViewHolder.binding.avatar.setImageDrawable(resource);
                        contactViewHolder.binding.initial.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        contactViewHolder.binding.avatar.setImageDrawable(null);
                        contactViewHolder.binding.initial.setVisibility(View.VISIBLE);
                        try {
                            // substring throws on an empty or null name; the initial is then left
                            // empty.
                            contactViewHolder.binding.initial.setText(item.getName().substring(0, 1));
                        } catch (Exception e) {
                            contactViewHolder.binding.initial.setText("");
                        }
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {

                    }
                });
        contactViewHolder.binding.name.setText(item.getName());
        contactViewHolder.binding.phone.setText(item.getPhoneNumber());

        // Hides the divider on the last row shown, which depends on the cap: with 10 contacts that
        // is row 2 when collapsed and row 5 when expanded.
        if (position == getItemCount() - 1) {
            contactViewHolder.binding.divider.setVisibility(View.GONE);
        } else {
            contactViewHolder.binding.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the live list; callers that change it must notify the adapter before the rows
     * reflect the change.
     */
    public ArrayList<ContactItem> getContacts() {
        return contacts;
    }

    public void setListener(ContactListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ContactViewHolder(ContactItemBinding.inflate(inflater, parent, false));
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private ContactItemBinding binding;

        public ContactViewHolder(@NonNull ContactItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position -1 means the holder is not bound, and the size check guards a list
                    // that shrank since binding.
                    if (getBindingAdapterPosition() >= 0 && contacts.size() > getBindingAdapterPosition()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, contacts.get(getBindingAdapterPosition()).getUriPerson());
                        // startActivity would throw when no app handles the contact URI, so in
                        // that case the tap only reaches the listener.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }
                    // Called on every tap, even when no activity was started.
                    if (listener != null) {
                        listener.onContactClicked();
                    }
                }
            });
            binding.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getBindingAdapterPosition() >= 0) {
                        if (contacts.size() > getBindingAdapterPosition()) {
                            // Builds a tel: URI from the stored number; ACTION_DIAL opens the
                            // dialer with the number filled in, without placing the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contacts.get(getBindingAdapterPosition()).getPhoneNumber(), null));
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            }
                        }
                    }

                    if (listener != null) {
                        listener.onContactClicked();
                    }
                }
            });
            binding.sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBindingAdapterPosition() >= 0) {
                        if (contacts.size() > getBindingAdapterPosition()) {
                            // An sms: URI with ACTION_VIEW asks a messaging app to open a
                            // conversation with the number.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", contacts.get(getBindingAdapterPosition()).getPhoneNumber(), null));
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            }
                        }
                    }

                    if (listener != null) {
                        listener.onContactClicked();
                    }
                }
            });
        }
    }
}
