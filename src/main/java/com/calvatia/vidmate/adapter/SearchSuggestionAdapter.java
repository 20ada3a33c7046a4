package com.calvatia.vidmate.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.vidmate.databinding.ItemSearchSuggestionBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of search suggestions. A tap hands the row's text to the listener.
 */
public class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.Holder> {

    public interface Listener {
        void onSuggestionClick(String text);
    }

    private final List<String> items = new ArrayList<>();
    private final Listener listener;

    public SearchSuggestionAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Copies the list. Null leaves it empty. Every row is rebound.
     */
    public void submitList(List<String> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemSearchSuggestionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String text = items.get(position);
        holder.binding.suggestionText.setText(text);
        holder.binding.getRoot().setOnClickListener(v -> listener.onSuggestionClick(text));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ItemSearchSuggestionBinding binding;

        Holder(ItemSearchSuggestionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
