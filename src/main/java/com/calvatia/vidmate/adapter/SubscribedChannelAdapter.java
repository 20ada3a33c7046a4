/*
 * Lists subscribed channels, each row showing a name, a fixed subtitle, an avatar and an
 * unsubscribe button, and forwards row taps and unsubscribe presses to the Listener. submitList
 * copies the given channels and rebinds every row. The avatar is either an image loaded with Glide
 * and cropped to a circle or, when there is no URL, the first letter of the name.
 */
package com.calvatia.vidmate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.data.SubscribedChannelStore;

import java.util.ArrayList;
import java.util.List;

public class SubscribedChannelAdapter extends RecyclerView.Adapter<SubscribedChannelAdapter.Holder> {

    public interface Listener {
        void onChannelClick(SubscribedChannelStore.Channel channel);
        void onUnsubscribeClick(SubscribedChannelStore.Channel channel);
    }

    private final List<SubscribedChannelStore.Channel> items = new ArrayList<>();
    private final Listener listener;

    public SubscribedChannelAdapter(Listener listener) {
        this.listener = listener;
    }

    public void submitList(List<SubscribedChannelStore.Channel> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscribed_channel, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SubscribedChannelStore.Channel channel = items.get(position);

        // A null or blank name falls back to a fixed label, so name is never empty and taking its
        // first character below cannot fail. Surrounding spaces are trimmed, so " news " shows as
        // news with avatar letter N.
        String name = channel.name == null || channel.name.trim().isEmpty()
                ? "YouTube Channel"
                : channel.name.trim();

        holder.name.setText(name);
        holder.subtitle.setText("Subscribed channel • Tap to view videos");
        // toUpperCase without an argument uses the device's default locale.
        holder.avatarText.setText(name.substring(0, 1).toUpperCase());

        // Exactly one of the image and the letter is visible. Both visibilities are set in each
        // branch because holders are recycled.
        if (channel.avatarUrl != null && !channel.avatarUrl.trim().isEmpty()) {
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.avatarText.setVisibility(View.GONE);
            Glide.with(holder.avatarImage.getContext())
                    .load(channel.avatarUrl)
                    .placeholder(R.drawable.channel_avatar_bg)
                    .error(R.drawable.channel_avatar_bg)
                    .circleCrop()
                    .into(holder.avatarImage);
        } else {
            // Clearing cancels any Glide load still pending on a recycled view, so an earlier
            // channel's avatar cannot appear here later.
            Glide.with(holder.avatarImage.getContext()).clear(holder.avatarImage);
            holder.avatarImage.setVisibility(View.GONE);
            holder.avatarText.setVisibility(View.VISIBLE);
        }

        // Taps are ignored when the adapter was created with a null listener.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onChannelClick(channel);
        });

        holder.unsubscribe.setOnClickListener(v -> {
            if (listener != null) listener.onUnsubscribeClick(channel);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        TextView avatarText;
        TextView name;
        TextView subtitle;
        TextView unsubscribe;

        Holder(@NonNull View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.channelAvatarImage);
            avatarText = itemView.findViewById(R.id.channelAvatarText);
            name = itemView.findViewById(R.id.channelName);
            subtitle = itemView.findViewById(R.id.channelSubtitle);
            unsubscribe = itemView.findViewById(R.id.unsubscribeButton);
        }
    }
}
